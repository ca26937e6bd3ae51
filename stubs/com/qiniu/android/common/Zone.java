package com.qiniu.android.common;

/**
 * Stand-in for the Qiniu Android SDK's (com.qiniu:qiniu-android-sdk, not served) upload region: the hosts that
 * UploadManager sends files to.
 */
public abstract class Zone {
    /** Upload hosts, first is used. */
    public abstract String[] upDomains();
}
