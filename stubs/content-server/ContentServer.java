// Stand-in for the content server that ContentActivity reads, which can't be had here. It serves
// GET /content with the JSON array held in the file it is given, and 404 for any other path.
// Run it by itself with: java stubs/content-server/ContentServer.java PORT FILE
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ContentServer {

    /** Starts serving the file on the loopback address; port 0 takes a free port. */
    public static HttpServer start(int port, Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            if ("GET".equals(exchange.getRequestMethod())
                    && "/content".equals(exchange.getRequestURI().getPath())) {
                // The file is read on every request, so edits to it show at once.
                respond(exchange, 200, Files.readAllBytes(file));
            } else {
                respond(exchange, 404, "Not found".getBytes("UTF-8"));
            }
        });
        server.start();
        return server;
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java ContentServer.java PORT FILE");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Serving " + args[1] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/content");
    }
}
