package com.netease.android.cloudgame.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.cloud.game.client.notify.NotifyCenter;
import app.mobile.menu.MobileMenuHandler;

/** The app's web view: a frame around one WebView, which get() returns. */
public class NWebView extends FrameLayout {
    private final Web web;

    public NWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        web = new Web(context);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Web get() {
        return web;
    }

    public static class Web extends WebView {
        public Web(Context context) {
            super(context);
        }

        /** Runs scripts with DOM storage and keeps followed links in this view; a loaded page is told (LoadHtmlEvent). */
        public void initSettings() {
            WebSettings settings = getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    NotifyCenter.instance.post(new MobileMenuHandler.LoadHtmlEvent());
                }
            });
        }
    }
}
