/*
 * Shows a web page under a native title bar. The WebView is created in code, added to a container
 * and loaded from the url extra, and a plain WebViewClient keeps link navigation inside it. A
 * title extra, when present, wins over the page's own title. Back steps through web history before
 * closing, and the WebView is destroyed along with the activity.
 */
package com.galrero.pbmobile.home;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.h5browser.view.PbWebView;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * 带原生标题栏的网页（页面 900004）：加载 "url"，标题取 "title" 或网页标题
 */
public class PbWebViewWithNativeTitleActivity extends PbBaseActivity {
    private PbWebView webView;
    private TextView titleView;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_webview_with_native_title_activity);
        mPagerId = PbUIPageDef.PBPAGE_ID_H5_NATIVE;

        // The header starts with the title extra, which may be null when none was passed.
        titleView = initPublicHead(getIntent().getStringExtra("title"));

        webView = new PbWebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // The page title replaces the header only when no title extra was passed; each
                // later title received overwrites the previous one.
                if (TextUtils.isEmpty(getIntent().getStringExtra("title")) && !TextUtils.isEmpty(pageTitle)) {
                    titleView.setText(pageTitle);
                }
            }
        });
        FrameLayout container = (FrameLayout) findViewById(R.id.fl_webview_container);
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        String url = getIntent().getStringExtra("url");
        // With no url the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and finishes the activity only when there is none
        // left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroyed before super.onDestroy and then nulled, so the null checks in this class
            // skip it afterwards.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
