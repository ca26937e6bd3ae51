/*
 * Tests ColorPrtRepository's upload path and the token service against the StubServer from
 * StandIn.server(). One test writes two small JPEG files, uploads them through uploadQiNiu and
 * checks that the server holds each file's exact bytes under the keys returned as a
 * comma-separated string, and that an empty list yields an empty string. The other checks that a
 * token request needs the signature atlasSign gives it, and that an upload with a token the server
 * never issued fails and stores nothing.
 */
package com.evbelor.lib_colorprt.data.repository;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evbelor.dophoto.model.protocol.response.AtlasResponse;
import com.evbelor.lib_colorprt.data.protocol.request.QiNiuTokenRequest;
import com.evbelor.lib_colorprt.data.remote.AtlasService;
import com.evbelor.lib_colorprt.data.remote.AtlasServiceExtKt;
import com.evbelor.lib_colorprt.data.remote.NetworkManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import launcher.StandIn;
import stubserver.StubServer;
import upload.QiniuUploader;
import upload.UploadCallback;
import upload.UploadTask;

@RunWith(RobolectricTestRunner.class)
public class ColorPrtRepositoryTest {
    static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StandIn.server();
    }

    static AtlasService service() {
        return NetworkManager.Companion.get().getMAtlasService();
    }

    /** Two images: a token is fetched, both files are uploaded and held by the server under the returned keys. */
    @Test
    public void uploadQiNiuStoresBothImagesUnderReturnedKeys() throws Exception {
        File dir = Files.createTempDirectory("img").toFile();
        List<String> paths = new ArrayList<>();
        // Each pass writes a 40 by 30 bitmap as a JPEG file named after the colour int, and keeps
        // its path in order.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            File f = new File(dir, color + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(f.getPath());
        }
        ColorPrtRepository repo = ColorPrtRepository.Companion.getInstance(service());
        // uploadQiNiu yields the keys joined by commas, for example "a,b" for two files, in the
        // order of the paths; the ten-second timeout keeps a stalled upload from hanging the test.
        String[] keys = repo.uploadQiNiu(paths).timeout(10, TimeUnit.SECONDS).blockingGet().split(",");
        assertEquals(2, keys.length);
        for (int i = 0; i < 2; i++) {
            // Each stored file must match its source byte for byte, with key i belonging to path
            // i.
            assertArrayEquals(Files.readAllBytes(new File(paths.get(i)).toPath()), Files.readAllBytes(server.stored(keys[i]).toPath()));
        }
        assertEquals("", repo.uploadQiNiu(Collections.emptyList()).blockingGet());
    }

    /** A signed token request gets a token, a tampered one the server's code and reason; a forged token's upload fails. */
    @Test
    public void tokenNeedsSignatureAndUploadNeedsIssuedToken() throws Exception {
        QiNiuTokenRequest request = new QiNiuTokenRequest();
        // atlasSign fills the request's signature before qiniuUploadToken sends it, and execute()
        // runs the call on this thread.
        AtlasResponse<String> good = AtlasServiceExtKt.atlasSign(service(), request).qiniuUploadToken(request).execute().body();
        assertEquals(200, good.getCode());
        assertNotNull(good.getData());
        // Every occurrence of the signature's first character is replaced with 'x', and the
        // request is sent again without signing.
        request.setSignature(request.getSignature().replace(request.getSignature().charAt(0), 'x'));
        AtlasResponse<String> bad = service().qiniuUploadToken(request).execute().body();
        assertEquals(401, bad.getCode());
        assertEquals("bad signature", bad.getMsg());
        assertNull(bad.getData());

        File f = File.createTempFile("img", ".jpg");
        String[] failed = new String[2];
        CountDownLatch done = new CountDownLatch(1);
        // The token "forged" was never issued, so the put is rejected: onFailed gets "k1" and "bad
        // token", and onCompleted still follows because the uploader moves on after a failure.
        QiniuUploader.Companion.getInstance().upload(Collections.singletonList(new UploadTask(f.getPath(), "forged", "k1")),
                new UploadCallback() {
                    public void onStart() {}
                    public void onProgress(String key, double progress) {}
                    public void onBlockComplete(String key) { failed[0] = "completed " + key; }
                    public void onFailed(String key, String errorMsg) { failed[0] = key; failed[1] = errorMsg; }
                    public void onCancel() {}
                    public void onCompleted() { done.countDown(); }
                });
        // The latch waits up to ten seconds for onCompleted before the recorded failure is
        // checked.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("k1", failed[0]);
        assertEquals("bad token", failed[1]);
        assertFalse(server.stored("k1").exists());
    }
}
