/*
 * Gson-mapped result of a feedback list request: unread and total counters plus a list of Item
 * records, each holding one feedback entry with its reply state and timestamps. Common response
 * fields come from SimpleHttp.Response. Items are Serializable so one can be put in a Bundle, as
 * FaqActivity.openFaqDetail does. The accessors read and write the public fields directly, except
 * that setReplyStatus rejects null and getReply substitutes a fallback text.
 */
package com.netease.android.cloudgame.gaming.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.io.Serializable;
import java.util.List;

import app.util.ext.ExtFunctionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbacksResponse extends SimpleHttp.Response {
  /**
   * Gson builds an Item with its implicit no-arg constructor, so when reply_status is missing from
   * the JSON the field keeps its "pending" initial value.
   */
  public static final class Item implements Serializable {
    /**
     * 反馈ID
     */
    @SerializedName("feedback_id")
    public String feedbackId;
    /**
     * 创建时间
     */
    @SerializedName("create_time")
    public long createTime;
    /**
     * 更新时间
     */
    @SerializedName("update_time")
    public long updateTime;
    /**
     * 回复状态
     */
    @SerializedName("reply_status")
    public String replyStatus = "pending";
    /**
     * 回复时间
     */
    @SerializedName("reply_time")
    public long replyTime;
    /**
     * 反馈信息
     */
    @SerializedName("description")
    public String description;
    /**
     * 回复信息
     */
    @SerializedName("reply")
    public String reply;

    public final String getFeedbackId() {
      return this.feedbackId;
    }

    public final void setFeedbackId(String feedbackId) {
      this.feedbackId = feedbackId;
    }

    public final long getCreateTime() {
      return this.createTime;
    }

    public final void setCreateTime(long createTime) {
      this.createTime = createTime;
    }

    public final long getUpdateTime() {
      return this.updateTime;
    }

    public final void setUpdateTime(long updateTime) {
      this.updateTime = updateTime;
    }

    public final String getReplyStatus() {
      return this.replyStatus;
    }

    public final void setReplyStatus(String replyStatus) {
      // Throws NullPointerException on a null argument, although assigning the public field
      // directly can still store null.
      Intrinsics.checkNotNullParameter(replyStatus, "<set-?>");

      this.replyStatus = replyStatus;
    }

    public final long getReplyTime() {
      return this.replyTime;
    }

    public final void setReplyTime(long replyTime) {
      this.replyTime = replyTime;
    }

    public final String getDescription() {
      return this.description;
    }

    public final void setDescription(String description) {
      this.description = description;
    }

    public final String getReply() {
      // Passes the stored reply through emptyToDefault with a fixed acknowledgement text as the
      // fallback, and leaves the field as it was, so code that reads the field directly sees the
      // raw server value.
      return ExtFunctionsKt.emptyToDefault(this.reply, "您好，你的问题我们已经收到了解，并会尽快处理给您一个满意答复。");
    }

    public final void setReply(String reply) {
      this.reply = reply;
    }
  }

  /**
   * 未读取数量
   */
  @SerializedName("no_read_num")
  public int noReadNum;
  /**
   * 总数量
   */
  @SerializedName("total")
  public int total;
  /**
   * 结果集
   */
  @SerializedName("items")
  public List<FeedbacksResponse.Item> items;

  public final int getNoReadNum() {
    return this.noReadNum;
  }

  public final void setNoReadNum(int noReadNum) {
    this.noReadNum = noReadNum;
  }

  public final int getTotal() {
    return this.total;
  }

  public final void setTotal(int total) {
    this.total = total;
  }

  /**
   * Returns null when the response JSON has no items key, because Gson leaves the field
   * unassigned.
   */
  public final List<FeedbacksResponse.Item> getItems() {
    return this.items;
  }

  public final void setItems(List<FeedbacksResponse.Item> items) {
    this.items = items;
  }
}
