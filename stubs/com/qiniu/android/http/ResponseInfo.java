package com.qiniu.android.http;

/**
 * Stand-in for the Qiniu Android SDK's (not served) upload reply: HTTP status (-1: no reply) and the error text,
 * null when the upload was taken.
 */
public final class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
