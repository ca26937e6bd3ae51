/*
 * Declares one callback, onDestroy, for implementers to run their teardown.
 */
package com.evbelor.lib_colorprt.listener;

public interface IVideoTrimmerView {

    void onDestroy();
}
