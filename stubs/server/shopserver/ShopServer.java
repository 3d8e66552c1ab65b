/*
 * Stand-in for the shop's server, which can't be had here: a small HTTP server that answers the
 * app's three calls (config version, config, latest app version of each device type) from a JSON
 * data file that maps each call's path to its answer, read anew on each call. A path the file
 * does not hold answers 404. The tests and the launch class start it in-process on this machine's
 * loopback address and store its address in the app's "url" setting.
 */
package shopserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ShopServer implements Closeable {
    /** The data file beside this class, from the project's root. */
    public static final Path DATA_FILE = Paths.get("stubs", "server", "shopserver", "shop-server.json");

    private final HttpServer server;

    public ShopServer(Path dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            String body;
            try {
                JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
                JSONObject answer = data.optJSONObject(exchange.getRequestURI().getPath());
                if (answer == null) {
                    status = 404;
                    body = "{}";
                } else {
                    body = answer.toString();
                }
            } catch (Exception e) {
                status = 500;
                body = "{}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** The server's base address, for the app's "url" setting. */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
