package stubs;

import com.brinedor.weather.widget.R;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the widget catalogue server: an HTTP server on this machine, at the address of the
 * setting widgets_url, that serves the JSON file it is given. Stop it with stop(0).
 */
public final class CatalogueServer {

    public static HttpServer start(Path catalogue) throws IOException {
        URI address = URI.create(RuntimeEnvironment.getApplication().getString(R.string.widgets_url));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext(address.getPath(), exchange -> {
            byte[] body = Files.readAllBytes(catalogue);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
