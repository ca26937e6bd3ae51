package com.qiniu.android.storage;

import java.util.Map;

/**
 * Stand-in for the Qiniu Android SDK's (not served) upload options; of them only the progress handler is used,
 * the others keep the SDK's constructor form.
 */
public final class UploadOptions {
    final UpProgressHandler progressHandler;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.progressHandler = progressHandler;
    }
}
