/*
 * Gson-mapped FAQ question that is also Parcelable, so it can travel in a Bundle;
 * FaqActivity.openQuestionDetail stores it under "argument_question". writeToParcel and
 * QuestionCreator.createFromParcel form one format and must stay in step whenever a field is
 * added, removed or reordered.
 */
package com.netease.android.cloudgame.gaming.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Question implements Parcelable {
  @SerializedName("question_id")
  public String questionId;
  /**
   * 题目类型
   */
  @SerializedName("question_type")
  public String questionType;
  /**
   * 标题
   */
  @SerializedName("title")
  public String title;
  /**
   * 内容
   */
  @SerializedName("content")
  public String content;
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
   * 排序
   */
  @SerializedName("rank")
  public int rank;

  /**
   * Android looks this static field up by name when it unparcels a Question.
   */
  public static final Parcelable.Creator CREATOR = new QuestionCreator();

  /**
   * Zero means the parcel holds no file descriptors.
   */
  public int describeContents() {
    return 0;
  }

  /**
   * Writes an int marker, then the fields. createFromParcel must read the same values in the same
   * order.
   */
  public void writeToParcel(Parcel parcel, int flag) {
    Intrinsics.checkNotNullParameter(parcel, "parcel");
    // The marker is always 1 here, so data written by this method never takes the null branch in
    // createFromParcel.
    parcel.writeInt(1);
    parcel.writeString(questionId);
    parcel.writeString(questionType);
    parcel.writeString(title);
    parcel.writeString(content);
    parcel.writeLong(createTime);
    parcel.writeLong(updateTime);
    // The full sequence is the int marker, four strings, two longs and one int; a reader that gets
    // this order or these types wrong shifts every later value.
    parcel.writeInt(rank);
  }

  public static final class QuestionCreator implements Parcelable.Creator {
    /**
     * Returns Object because the Creator is declared with a raw type, so callers must cast the
     * result to Question.
     */
    public final Object createFromParcel(Parcel in) {
      Intrinsics.checkNotNullParameter(in, "in");
      // A nonzero marker yields a Question with the written fields, and zero yields null.
      if (in.readInt() == 0) {
        return null;
      }
      Question question = new Question();
      // Reads back in exactly the order writeToParcel wrote the fields.
      question.questionId = in.readString();
      question.questionType = in.readString();
      question.title = in.readString();
      question.content = in.readString();
      question.createTime = in.readLong();
      question.updateTime = in.readLong();
      question.rank = in.readInt();
      return question;
    }

    public final Object[] newArray(int size) {
      return new Question[size];
    }
  }
}
