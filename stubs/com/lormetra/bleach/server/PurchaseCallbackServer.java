// Stand-in for the game server's purchase callback (a server that can't be had here): a plain JDK
// HTTP server on loopback that keeps and prints the body of each order POSTed to it and answers
// {"status":"ok"}.
package com.lormetra.bleach.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PurchaseCallbackServer {
    private final HttpServer mServer;
    private final List<String> mOrders = new ArrayList<>();

    /**
     * Port 0 takes a free one.
     */
    public PurchaseCallbackServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                    return;
                }
                String order = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (mOrders) {
                    mOrders.add(order);
                }
                System.out.println("order " + exchange.getRequestURI() + ": " + order);
                byte[] answer = "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public List<String> getOrders() {
        synchronized (mOrders) {
            return new ArrayList<>(mOrders);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PurchaseCallbackServer server = new PurchaseCallbackServer(Integer.parseInt(args[0]));
        System.out.println("purchase callback listening on http://127.0.0.1:" + server.getPort() + "/");
    }
}
