/*
 * Generic callback passing a name of type T with a value V.
 */
package com.evbelor.lib_colorprt.listener;

public interface SingleCallback<T, V> {
    void onSingleCallback(T callbackName, V value);
}
