package app.task;

import com.sun.net.httpserver.HttpServer;

import strings.StringTable;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A server on 127.0.0.1 (a free port, or the one given) that answers every request with one JSON reply, marked as
 * the tasks read JSON (entry 5523), and keeps each request's path.
 */
public final class JsonReplyServer implements AutoCloseable {

    public final List<String> paths = new ArrayList<String>();

    private final HttpServer server;

    public JsonReplyServer(String reply) throws IOException {
        this(reply, 0);
    }

    public JsonReplyServer(String reply, int port) throws IOException {
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().set("Content-Type", "application/" + StringTable.get(5523));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** The address of {@code path} on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
