/*
 * Three callbacks: trim start, finish with a URL string, and cancellation.
 */
package com.evbelor.lib_colorprt.listener;

public interface VideoTrimListener {

    void onStartTrim();

    void onFinishTrim(String url);

    void onCancel();
}
