/*
 * The constructor opens the retriever on the path, parsed as a Uri. Each getter reads one metadata
 * key as an int, and release frees the retriever. The getters must be called before release.
 */
package com.evbelor.lib_colorprt.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

/**
 * Reads a video's size and rotation through MediaMetadataRetriever. Call release when done.
 */
public class ExtractVideoInfoUtil {

    private final MediaMetadataRetriever mMetadataRetriever = new MediaMetadataRetriever();

    public ExtractVideoInfoUtil(Context context, String path) {
        // If the Uri cannot be opened, setDataSource throws, so construction fails.
        mMetadataRetriever.setDataSource(context, Uri.parse(path));
    }

    public int getVideoWidth() {
        return extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public int getVideoHeight() {
        return extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    /**
     * The value is in degrees, as stored in the file.
     */
    public int getVideoDegree() {
        return extractInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    }

    public void release() {
        // From API 29, release is declared to throw IOException, hence the catch.
        try {
            mMetadataRetriever.release();
        } catch (java.io.IOException ignored) {
        }
    }

    private int extractInt(int key) {
        String value = mMetadataRetriever.extractMetadata(key);
        // A missing key gives 0. A non-numeric value throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }
}
