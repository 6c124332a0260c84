/*
 * Stand-in for the app's feed server (mobile.php), which can't be had here: a small HTTP server on
 * loopback, on the JDK's own HTTP server. A request "...?siteId=N&get=REQUEST" is answered with
 * <folder>/REQUEST.json if there is one, else with <folder>/WORD.json, WORD being REQUEST up to its
 * first '&', else 404. Any other path is served as a file from the folder (the images the content
 * links to). In JSON answers "{server}" stands for this server's own address, so content can link
 * to its images on whatever port the server has. One line is printed for each request.
 *
 * Run: java stubs/feed-server/FeedServer.java PORT FOLDER
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FeedServer {

    private final HttpServer server;
    private final File folder;
    private final List<String> requests = new ArrayList<>();

    /** Starts serving the folder on 127.0.0.1; port 0 takes a free port. */
    public FeedServer(int port, File folder) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The requests answered so far (path and query), oldest first. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String path = exchange.getRequestURI().getPath();
        File file = null;
        int at = query == null ? -1 : query.indexOf("get=");
        if (at >= 0 && (at == 0 || query.charAt(at - 1) == '&')) {
            String request = query.substring(at + 4);
            file = new File(folder, request + ".json");
            if (!file.isFile()) file = new File(folder, request.split("&", 2)[0] + ".json");
        } else if (path.length() > 1) {
            file = new File(folder, path.substring(1));
        }
        boolean found = file != null && file.isFile() && file.getCanonicalPath().startsWith(folder.getPath() + File.separator);
        synchronized (this) {
            requests.add(exchange.getRequestURI().toString());
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (found ? "200 " + file.getName() : "404"));
        byte[] body;
        if (!found) {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            body = Files.readAllBytes(file.toPath());
            String name = file.getName();
            if (name.endsWith(".json")) {
                String server = "http://127.0.0.1:" + getPort();
                body = new String(body, StandardCharsets.UTF_8).replace("{server}", server).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else if (name.endsWith(".png")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/feed-server/FeedServer.java PORT FOLDER");
            System.exit(2);
        }
        FeedServer feedServer = new FeedServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Feed server on http://127.0.0.1:" + feedServer.getPort() + "/mobile.php serving " + feedServer.folder);
    }
}
