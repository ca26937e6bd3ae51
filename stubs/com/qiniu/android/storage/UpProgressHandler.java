package com.qiniu.android.storage;

/** Stand-in for the Qiniu Android SDK's (not served) upload progress callback; percent runs from 0 to 1. */
public interface UpProgressHandler {
    void progress(String key, double percent);
}
