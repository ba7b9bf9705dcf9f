package com.netease.android.cloud.push.data;

import android.text.TextUtils;

/** A push message that pops a web page up over the game being played. */
public class ResponsePlayingPopupTime {
    public String url;

    /** Invalid without a page to show. */
    public boolean isInValidData() {
        return TextUtils.isEmpty(url);
    }
}
