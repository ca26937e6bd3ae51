/*
 * Checks FileDownloader.saveResponse, which writes a body to a path and reports to a
 * DownloadListener. Log records each callback as text, and its success entry carries the file's
 * length read at that moment. A success reported before all bytes are on disk would therefore show
 * a smaller number. The second test uses the overload that takes a File, an InputStream and a
 * total length.
 */
package download;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import listener.DownloadListener;
import okhttp3.ResponseBody;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import retrofit2.Response;

public class FileDownloaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static class Log implements DownloadListener {
        final List<String> events = new ArrayList<>();
        @Override public void onStart() { events.add("start"); }
        @Override public void onProgress(int progress) { events.add("" + progress); }
        @Override public void onFail(String message) { events.add("fail:" + message); }
        @Override public void onSuccess(String savePath) { events.add("ok:" + savePath + "#" + new File(savePath).length()); }
    }

    /** The listener is told of the file once all of it is on disk. */
    @Test
    public void writesBodyAndReportsPercentThenPath() throws Exception {
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        // The mt53_firm folder does not exist in the fresh temporary root, so passing shows that
        // saveResponse creates missing parent folders.
        File out = new File(tmp.getRoot(), "mt53_firm/fw.bin");
        Log log = new Log();
        FileDownloader.INSTANCE.saveResponse(out.getPath(), Response.success(ResponseBody.create(null, data)), log);
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
        // 40 and 81 are 8192 and 16384 of the 20000 bytes, cut to whole percents (40.96, 81.92).
        // The expected list thus assumes progress is reported after each 8192-byte step.
        assertEquals(Arrays.asList("start", "40", "81", "100", "ok:" + out.getAbsolutePath() + "#20000"), log.events);

        Log again = new Log();  // an existing file is overwritten from the start
        FileDownloader.INSTANCE.saveResponse(out.getPath(), Response.success(ResponseBody.create(null, new byte[]{9})), again);
        assertArrayEquals(new byte[]{9}, Files.readAllBytes(out.toPath()));
        // A single byte yields no intermediate percent, only 100.
        assertEquals(Arrays.asList("start", "100", "ok:" + out.getAbsolutePath() + "#1"), again.events);
    }

    @Test
    public void percentIsOfTheGivenLengthAndReadErrorIsReported() {
        File out = new File(tmp.getRoot(), "part.bin");
        // This stream reads normally until its 4096 bytes run out. It then throws where a plain
        // stream would return -1, so the save fails right after the first chunk.
        InputStream broken = new FilterInputStream(new ByteArrayInputStream(new byte[4096])) {
            @Override public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n == -1) throw new IOException("lost");
                return n;
            }
        };
        Log log = new Log();
        FileDownloader.INSTANCE.saveResponse(out, broken, 16384, log);
        // The percent is taken of the length passed in (16384), not of the stream's size, so 4096
        // bytes gives 25. onFail receives the text IOException, not the exception's message lost.
        assertEquals(Arrays.asList("start", "25", "fail:IOException"), log.events);
    }
}
