package fleetserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the fleet's server, which is not rebuilt here (a server that commands other
 * machines): socket.io events on one port and REST on another, both on loopback, answering from
 * fleet-data.json and from what earlier requests stored there. Start it alone with
 * {@code mvn -B test-compile exec:java [-Dexec.args=PORT]}: socket.io on PORT (3000 unless given,
 * 0 for a free one), REST on the next port.
 */
public class FleetServer {
    static final ObjectMapper JSON = new ObjectMapper();

    private final SocketIOServer socket;
    private final HttpServer http;
    private final int socketPort;
    /** The data file as loaded, changed by the requests since. */
    ObjectNode data;

    /** How many times each socket event and REST path was asked. */
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();

    interface Event {
        Object answer(SocketIOClient client, JsonNode data) throws Exception;
    }

    interface Rest {
        Object answer(Map<String, String> query, JsonNode body) throws Exception;
    }

    public FleetServer(int port) throws IOException {
        socketPort = port == 0 ? freePort() : port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        socket = new SocketIOServer(config);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port == 0 ? 0 : port + 1), 0);
        reset();
        on("addSignature", (client, request) -> {
            ObjectNode booking = booking(request.path("bookId").asText());
            if (booking == null) {
                return result("returnCode", 404);
            }
            booking.put("signature", request.path("signature").asText());
            return result("returnCode", 200);
        });
        rest("/api/places/autocomplete", (query, body) -> {
            String input = query.getOrDefault("input", "").toLowerCase(Locale.ROOT);
            ArrayNode list = JSON.createArrayNode();
            for (JsonNode place : data.withArray("places")) {
                String name = place.path("name").asText();
                String address = place.path("address").asText();
                if ((name + "\n" + address).toLowerCase(Locale.ROOT).contains(input)) {
                    list.add(result("description", name + ", " + address, "searchDetail", detail(place)));
                }
            }
            return result("autocompleteList", list);
        });
        rest("/api/places/detail", (query, body) -> {
            for (JsonNode place : data.withArray("places")) {
                if (place.path("placeId").asText().equals(query.get("placeId"))) {
                    return result("searchDetail", detail(place));
                }
            }
            return result("searchDetail", null);
        });
    }

    public static void main(String[] args) throws IOException {
        FleetServer server = new FleetServer(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        server.start();
        System.out.println("Fleet server stand-in: socket.io " + server.socketUrl() + ", REST " + server.httpUrl());
    }

    public void start() {
        socket.start();
        http.start();
    }

    public void stop() {
        http.stop(0);
        socket.stop();
    }

    /** Loads the data file again, dropping what requests stored and the hit counts. */
    public synchronized void reset() {
        hits.clear();
        try (InputStream in = FleetServer.class.getResourceAsStream("/fleet-data.json")) {
            data = (ObjectNode) JSON.readTree(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + socketPort;
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void on(String event, Event handler) {
        socket.addEventListener(event, JsonNode.class, (client, request, ack) -> {
            hits.merge(event, 1, Integer::sum);
            Object answer;
            synchronized (this) {
                answer = handler.answer(client, request);
            }
            if (ack.isAckRequested()) {
                ack.sendAckData(answer);
            }
        });
    }

    private void rest(String path, Rest handler) {
        http.createContext(path, exchange -> {
            hits.merge(path, 1, Integer::sum);
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            byte[] response;
            int status = 200;
            try (InputStream in = exchange.getRequestBody()) {
                byte[] body = in.readAllBytes();
                synchronized (this) {
                    response = JSON.writeValueAsBytes(handler.answer(query, body.length == 0 ? null : JSON.readTree(body)));
                }
            } catch (Exception e) {
                status = 500;
                response = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, response.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response);
            }
        });
    }

    /** A place as the app reads it: address, vicinity and geo ([longitude, latitude]). */
    private static ObjectNode detail(JsonNode place) {
        return result("address", place.path("address"), "vicinity", place.path("vicinity"), "geo", place.path("geo"));
    }

    /** The booking with this id, or null. */
    public synchronized ObjectNode booking(String bookId) {
        for (JsonNode booking : data.withArray("bookings")) {
            if (booking.path("bookId").asText().equals(bookId)) {
                return (ObjectNode) booking;
            }
        }
        return null;
    }

    static ObjectNode result(Object... keysAndValues) {
        ObjectNode node = JSON.createObjectNode();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            node.set((String) keysAndValues[i], JSON.valueToTree(keysAndValues[i + 1]));
        }
        return node;
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }
}
