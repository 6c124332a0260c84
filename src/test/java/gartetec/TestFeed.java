package gartetec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import feedserver.FeedServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/** Serves a test's own content through the feed stand-in and points the app's feedUrl at it. */
public class TestFeed extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();
    private FeedServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        // feedUrl takes the port from getPort, so the app always reaches this test's server.
        server = new FeedServer(0, folder.getRoot());
        System.setProperty("feedUrl", "http://127.0.0.1:" + server.getPort() + "/mobile.php");
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }

    /** Answers REQUEST with the given body. */
    public TestFeed put(String request, String body) throws Exception {
        // A request name is served from NAME.json in the folder, e.g. put("live", ...) writes
        // live.json.
        Files.write(new File(folder.getRoot(), request + ".json").toPath(), body.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** Serves a file, such as an image, under the name. */
    public void putFile(String name, byte[] body) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), body);
    }

    public List<String> requests() {
        return server.getRequests();
    }

    public int count(String request) {
        int n = 0;
        // Only the end of the request is matched, so the text must come right after &get=.
        for (String r : requests()) if (r.endsWith("&get=" + request)) n++;
        return n;
    }

    /** Runs the main looper, with real time passing for the app's threads, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 tries, 20 ms apart, which is about 20 s plus idle time before failing.
        for (int i = 0; i < 1000; i++) {
            // idle runs the tasks queued on the main looper. The sleep gives the app's background
            // threads real time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
