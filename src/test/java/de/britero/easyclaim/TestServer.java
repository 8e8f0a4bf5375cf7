package de.britero.easyclaim;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A local HTTP server for tests: answers each request by its key parameter with the reply set for
 * that key (404 when none is set) and records what it received.
 */
public class TestServer implements AutoCloseable {

    public static class Received {
        public final String query;
        public final String contentType;
        public final String body;

        Received(String query, String contentType, String body) {
            this.query = query;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static TestServer shared;

    private final HttpServer server;
    private final Map<String, String[]> replies = new ConcurrentHashMap<>();
    public final List<Received> received = new CopyOnWriteArrayList<>();

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = exchange.getRequestBody().readAllBytes();
            received.add(new Received(query, exchange.getRequestHeaders().getFirst("Content-Type"),
                    new String(body, StandardCharsets.ISO_8859_1)));
            String key = query == null ? "" : query.replaceAll("^key=([^&]*).*$", "$1");
            String[] reply = replies.getOrDefault(key, new String[]{"404", "{}"});
            byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /**
     * The one server the app under test talks to: easyclaim.server.url points at it from its first
     * call on, so call this before the app is created (in @BeforeClass). Replies and records start
     * empty on each call.
     */
    public static synchronized TestServer shared() throws IOException {
        if (shared == null) {
            shared = new TestServer();
            System.setProperty("easyclaim.server.url", shared.url());
        }
        shared.replies.clear();
        shared.received.clear();
        return shared;
    }

    /** The handler's address, as EasyClaimBackend takes it from easyclaim.server.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/RoutingHandler.ashx";
    }

    public void reply(String key, int status, String body) {
        replies.put(key, new String[]{String.valueOf(status), body});
    }

    public Received last(String key) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).query.startsWith("key=" + key)) {
                return received.get(i);
            }
        }
        return null;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
