// Stand-in for the Bonree app-monitoring SDK's WebView tracing; it does nothing.
package com.bonree.agent.android.engine.external;

import android.webkit.WebView;

public class WebViewInstrumentation {
    public static void setProgressChanged(WebView webView, int progress) {
    }
}
