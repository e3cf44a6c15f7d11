/*
 * Stand-in for the handwriting service (POST /rt/ws/v1/hand/single), which no machine here can
 * reach: an HTTP server on 127.0.0.1. Real recognition would outgrow all its callers, so it
 * answers plainly, but from the points it got: one character a stroke, by the stroke's direction
 * (mostly horizontal: 一, mostly vertical: 丨, else 丿; a tap has none), the codes joined by 0. The
 * reply body is the Base64 of the UTF-8 JSON, as the views decode it. It keeps the requests it got.
 */
package com.ixvizo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandwritingService {
    public record Request(String query, String body) {
    }

    public static final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;

    /** Starts the service once, on a free port, and points the "gardanex.server" setting at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/rt/ws/v1/hand/single", HandwritingService::answer);
            server.start();
            System.setProperty("gardanex.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(query, body));
        byte[] reply = Base64.getEncoder().encode(recognize(query, body).getBytes(StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static String recognize(String query, String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        try {
            if (params.getOrDefault("key", "").isEmpty() || params.getOrDefault("code", "").isEmpty()) {
                return new JSONObject().put("code", "1").put("message", "key and code are required").toString();
            }
            String[] numbers = new JSONObject(body).getString("data").split(",");
            List<String> characters = new ArrayList<>();
            int firstX = 0, firstY = 0, lastX = 0, lastY = 0, points = 0;
            for (int i = 0; i + 1 < numbers.length; i += 2) {
                int x = Integer.parseInt(numbers[i]), y = Integer.parseInt(numbers[i + 1]);
                if (x == -1 && y == 0) {
                    int dx = Math.abs(lastX - firstX), dy = Math.abs(lastY - firstY);
                    if (points > 0 && dx + dy > 0) {
                        characters.add(dx >= 2 * dy ? "19968" : dy >= 2 * dx ? "20008" : "20031");
                    }
                    points = 0;
                    continue;
                }
                if (points++ == 0) {
                    firstX = x;
                    firstY = y;
                }
                lastX = x;
                lastY = y;
            }
            if (characters.isEmpty()) {
                return new JSONObject().put("code", "2").put("message", "no stroke recognized").toString();
            }
            return new JSONObject().put("code", "0").put("result", String.join(",0,", characters)).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
