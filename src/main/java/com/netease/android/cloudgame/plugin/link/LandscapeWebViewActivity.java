package com.netease.android.cloudgame.plugin.link;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.android.cloudgame.web.NWebView;

/** Shows the page at its "URL" extra in a web view; the manifest holds it in landscape. */
@Route(path = "/link/LandscapeWebViewActivity")
public class LandscapeWebViewActivity extends Activity {
    public NWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new NWebView(this, null);
        webView.get().initSettings();
        setContentView(webView);
        webView.get().loadUrl(getIntent().getStringExtra("URL"));
    }
}
