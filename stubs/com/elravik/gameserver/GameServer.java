// Stand-in for the game's own login and order server, on the JDK's built-in HTTP server, bound to
// 127.0.0.1 on a free port. It trusts every Downjoy token and hands out order ids from a counter.
package com.elravik.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {
    private final HttpServer server;
    private final AtomicInteger nextOrder = new AtomicInteger(1);

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                String mid = form.get("mid");
                if (isEmpty(mid) || isEmpty(form.get("token"))) {
                    reply(exchange, "{\"status\":\"fail\",\"error_no\":101,\"error\":\"mid and token are required\"}");
                } else {
                    reply(exchange, "{\"status\":\"ok\",\"common\":{\"uid\":" + JSONObject.quote("dj_" + mid)
                            + "},\"ext\":" + JSONObject.quote("welcome " + mid) + "}");
                }
            }
        });
        server.createContext("/order", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                if (isEmpty(form.get("uid")) || isEmpty(form.get("Product_Price"))) {
                    reply(exchange, "{\"status\":\"fail\"}");
                } else {
                    String orderId = form.get("uid") + "-" + nextOrder.getAndIncrement();
                    reply(exchange, "{\"status\":\"ok\",\"data\":{\"order_id\":" + JSONObject.quote(orderId) + "}}");
                }
            }
        });
        server.start();
    }

    /** The base URL, such as http://127.0.0.1:PORT; the endpoints are /login and /order. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
