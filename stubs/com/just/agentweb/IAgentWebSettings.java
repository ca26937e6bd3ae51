package com.just.agentweb;

import android.webkit.WebSettings;

/** Stand-in for AgentWeb's settings access (com.just.agentweb.IAgentWebSettings). */
public interface IAgentWebSettings {
    WebSettings getWebSettings();
}
