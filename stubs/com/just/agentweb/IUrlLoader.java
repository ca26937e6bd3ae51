package com.just.agentweb;

/** Stand-in for AgentWeb's page loader (com.just.agentweb.IUrlLoader). */
public interface IUrlLoader {
    void loadUrl(String url);
}
