package com.qiniu.android.storage;

/** Stand-in for the Qiniu Android SDK's (not served) cancel check (kept for UploadOptions' form). */
public interface UpCancellationSignal {
    boolean isCancelled();
}
