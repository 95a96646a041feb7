/*
 * Keeps every chat message and uploaded image in memory and answers the chat's HTTP calls from
 * them, while the console loop in main adds customer-service replies to the same list. Ids come
 * from the list size plus one, so they run 1, 2, 3 in the order messages are stored, which lets
 * list filter by id. add, list and image lock the server object, and picUpload holds that same
 * lock so its key, "image" plus the coming id, matches the message it stores. With seven messages,
 * position 5 and offset -2 give ids 3 and 4, while offset 2 gives ids 6 and 7.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the LCM customer-service server that the chat (LcmChatFragment) talks to. Plain JDK
 * HTTP on loopback, messages and images kept in memory:
 * GET /cs/list?position=P&offset=N (N < 0: up to -N messages before id P, oldest first; N > 0:
 * up to N messages after id P), POST /cs/ask {"content"}, POST /cs/picUpload (multipart image),
 * GET /cs/picDownload?imageKey=K. Answers are {"chatList":[...]}.
 * Run: main(port); each line typed on its console is stored as a reply from customer service.
 */
public class CustomerServiceServer {

    /** One message as the chat reads it (chatType 0 player, 1 customer service; contentType 0 text, 1 image). */
    public static class Message {
        public int id;
        public int chatType;
        public int contentType;
        public String content;
        public long timeStamp;
    }

    private final List<Message> messages = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Gson gson = new Gson();
    private final int port;
    private HttpServer server;

    public CustomerServiceServer(int port) {
        this.port = port;
    }

    /** Listens on the port; the messages kept so far stay. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cs/list", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                answer(exchange, list(Long.parseLong(query.get("position")), Integer.parseInt(query.get("offset"))));
            }
        });
        server.createContext("/cs/ask", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
                String content = gson.fromJson(body, JsonObject.class).get("content").getAsString();
                answer(exchange, Collections.singletonList(add(0, 0, content, now())));
            }
        });
        server.createContext("/cs/picUpload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                byte[] image = filePart(read(exchange.getRequestBody()), type.substring(type.indexOf("boundary=") + 9));
                Message message;
                synchronized (CustomerServiceServer.this) {
                    String key = "image" + (messages.size() + 1);
                    images.put(key, image);
                    message = add(0, 1, key, now());
                }
                answer(exchange, Collections.singletonList(message));
            }
        });
        server.createContext("/cs/picDownload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] image = image(query(exchange).get("imageKey"));
                if (image == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                send(exchange, image);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores a message with the next id. */
    public synchronized Message add(int chatType, int contentType, String content, long timeStamp) {
        Message message = new Message();
        message.id = messages.size() + 1;
        message.chatType = chatType;
        message.contentType = contentType;
        message.content = content;
        message.timeStamp = timeStamp;
        messages.add(message);
        return message;
    }

    /** offset < 0: up to -offset messages before position, oldest first; else up to offset after it. */
    public synchronized List<Message> list(long position, int offset) {
        List<Message> result = new ArrayList<>();
        for (Message message : messages) {
            if (offset < 0 ? message.id < position : message.id > position) {
                result.add(message);
            }
        }
        if (offset < 0) {
            return new ArrayList<>(result.subList(Math.max(0, result.size() + offset), result.size()));
        }
        return new ArrayList<>(result.subList(0, Math.min(offset, result.size())));
    }

    public synchronized byte[] image(String key) {
        return images.get(key);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void answer(HttpExchange exchange, List<Message> chatList) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("chatList", chatList);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> result = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return result;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The bytes of the first part of a multipart body: after its headers, up to the next boundary. */
    private static byte[] filePart(byte[] body, String boundary) {
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
        byte[] part = new byte[end - start];
        System.arraycopy(body, start, part, 0, part.length);
        return part;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    public static void main(String[] args) throws IOException {
        CustomerServiceServer server = new CustomerServiceServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("customer-service server on http://127.0.0.1:" + args[0]);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            server.add(1, 0, line, now());
        }
    }
}
