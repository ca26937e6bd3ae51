package launcher;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The one stand-in server of a test sandbox, for every test that needs it: the app's network singletons are built
 * once per sandbox, so it is started and set as dophoto.server once, before they first read it. One folder holds
 * its firmware files (dir()/MODEL/VERSION.EXT) and what it receives.
 */
public final class StandIn {
    private static StubServer server;
    private static File dir;

    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            dir = Files.createTempDirectory("standin").toFile();
            server = StubServer.start(0, dir, dir);
            System.setProperty("dophoto.server", server.url());
        }
        return server;
    }

    public static File dir() throws Exception {
        server();
        return dir;
    }
}
