/*
 * Stand-in for the API server, for tests and the example: serves /profiles/ and /update-ua-token/
 * from memory. Run: java stubs/stub/ApiServer.java <port> [clock offset in seconds]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer implements HttpHandler {
    // Kept across a stop and a start in one process.
    public static final Map<String, String> profileIds = new ConcurrentHashMap<String, String>();
    public static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    private final HttpServer server;
    private final long clockOffsetMillis;

    public ApiServer(int port, long clockOffsetSeconds) throws IOException {
        clockOffsetMillis = clockOffsetSeconds * 1000;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/profiles/", this);
        server.createContext("/update-ua-token/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for(String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if(parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        long now = System.currentTimeMillis() + clockOffsetMillis;
        String timestamp = form.get("timestamp");
        int status = 200;
        String body = "{}";
        if(timestamp == null || !timestamp.matches("-?\\d+") || Math.abs(Long.parseLong(timestamp) - now) > 60000) {
            status = 422;
            body = "{\"timestamp\": " + now + "}";
        } else if(exchange.getRequestURI().getPath().equals("/profiles/")) {
            String identifier = form.get("identifier");
            if(identifier == null || identifier.isEmpty()) {
                status = 400;
            } else {
                profileIds.putIfAbsent(identifier, UUID.randomUUID().toString());
                body = "{\"id\": \"" + profileIds.get(identifier) + "\"}";
            }
        } else if(!profileIds.containsValue(String.valueOf(form.get("profile-id")))) {
            status = 404;
        } else {
            tokens.put(form.get("profile-id"), String.valueOf(form.get("token")));
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(Integer.parseInt(args[0]), args.length > 1 ? Long.parseLong(args[1]) : 0);
        System.out.println("API server stand-in on port " + args[0]);
    }
}
