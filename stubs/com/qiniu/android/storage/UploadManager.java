/*
 * Sends one multipart POST with no retries, backup hosts or resumable chunks, which the Qiniu SDK
 * uses for failed or large uploads.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Stand-in for the Qiniu Android SDK's (not served) UploadManager: a form upload (POST / with token, key and
 * file) to the first host of the configured zone, through OkHttp, on a background thread; progress and the
 * result are reported on that thread.
 */
public final class UploadManager {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "qiniu-upload");
        thread.setDaemon(true);
        return thread;
    });
    private final Configuration config;
    private final OkHttpClient client = new OkHttpClient();

    public UploadManager(Configuration config) {
        this.config = config;
    }

    public void put(String filePath, String key, String token, UpCompletionHandler completionHandler,
                    UploadOptions options) {
        EXECUTOR.execute(() -> {
            ResponseInfo info;
            JSONObject json = null;
            try {
                // Only the progress handler is taken from options; the SDK also honours its
                // cancellation signal.
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("token", token)
                        .addFormDataPart("key", key)
                        .addFormDataPart("file", new File(filePath).getName(), fileBody(new File(filePath), key,
                                options == null ? null : options.progressHandler))
                        .build();
                String url = (config.useHttps ? "https://" : "http://") + config.zone.upDomains()[0] + "/";
                try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
                    json = new JSONObject(response.body().string());
                    info = new ResponseInfo(response.code(), response.isSuccessful() ? null : json.optString("error"));
                }
            } catch (Exception e) {
                info = new ResponseInfo(-1, String.valueOf(e));
            }
            // The SDK delivers this on the main thread; here it runs on the upload thread.
            completionHandler.complete(key, info, json);
        });
    }

    private static RequestBody fileBody(File file, String key, UpProgressHandler progress) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    long sent = 0;
                    for (long n; (n = source.read(sink.buffer(), 8192)) != -1; ) {
                        sink.emit();
                        sent += n;
                        if (progress != null) progress.progress(key, (double) sent / Math.max(1, file.length()));
                    }
                }
            }
        };
    }
}
