package com.just.agentweb;

import android.webkit.WebView;

/** Stand-in for AgentWeb's WebView access (com.just.agentweb.WebCreator). */
public interface WebCreator {
    WebView getWebView();
}
