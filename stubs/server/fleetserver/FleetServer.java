package fleetserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import javax.imageio.ImageIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
    public ObjectNode data;

    /** How many times each socket event and REST path was asked. */
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();

    interface Event {
        Object answer(SocketIOClient client, JsonNode data) throws Exception;
    }

    interface Rest {
        Object answer(Map<String, String> query, JsonNode body, Headers headers) throws Exception;
    }

    /** Thrown by a REST handler to answer with another HTTP status than 200. */
    static class Status extends RuntimeException {
        final int code;

        Status(int code) {
            this.code = code;
        }
    }

    /** The last route the direction service answered. */
    public volatile JsonNode lastDirection;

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
        // The location event stores nothing here; every call just answers returnCode 200.
        on("location", (client, request) -> result("returnCode", 200));
        on("getIconMapAndFactor", (client, request) -> {
            JsonNode fleet = find("fleets", "fleetId", request.path("fleetId").asText());
            return result("ft", fleet.path("factor"), "iconOnMap", fleet.path("iconOnMap"));
        });
        on("getMapToken", (client, request) -> result("mapToken", data.path("mapToken")));
        on("getSOSPhoneNumber", (client, request) -> {
            JsonNode zone = zoneAt(request.path("geo"));
            return result("SOSPhoneNumber", zone == null ? "" : zone.path("sosPhone").asText());
        });
        on("sos", (client, request) -> {
            data.withArray("sosAlerts").add(request);
            return result("returnCode", 200);
        });
        on("bookIn", (client, request) -> {
            ObjectNode driver = driver(client);
            // Only the stored workedHours and shiftHours are compared: the driver is refused with
            // 2 once worked reaches shift, otherwise set to status 1. No request here changes
            // workedHours.
            if (driver.path("workedHours").asDouble() >= driver.path("shiftHours").asDouble()) {
                return 2;
            }
            driver.put("status", 1);
            return 1;
        });
        on("bookOff", (client, request) -> {
            driver(client).put("status", 2);
            return 1;
        });
        on("getListQueue", (client, request) -> {
            ArrayNode near = JSON.createArrayNode();
            for (JsonNode queue : data.withArray("queues")) {
                if (near(queue, request)) {
                    near.add(result("id", queue.path("id"), "name", queue.path("name")));
                }
            }
            return near;
        });
        on("joinQueue", (client, request) -> {
            ObjectNode queue = find("queues", "id", request.path("queueId").asText());
            if (queue == null || !near(queue, request)) {
                return result("code", 0);
            }
            String driverId = driver(client).path("driverId").asText();
            if (position(queue, driverId) == 0) {
                queue.withArray("line").add(driverId);
            }
            return result("code", 1, "position", String.valueOf(position(queue, driverId)), "queueId", queue.path("id"));
        });
        on("getPosition", (client, request) -> String.valueOf(position(find("queues", "id", request.path("queueId").asText()),
                driver(client).path("driverId").asText())));
        on("leaveQueue", (client, request) -> {
            ObjectNode queue = find("queues", "id", request.path("queueId").asText());
            int position = queue == null ? 0 : position(queue, driver(client).path("driverId").asText());
            if (position > 0) {
                queue.withArray("line").remove(position - 1);
            }
            return result("code", position > 0 ? 1 : 0);
        });
        on("getBannerAds", (client, request) -> result("response", data.withArray("banners")));
        on("checkDriverBalance", (client, request) -> {
            JsonNode zone = zoneAt(request.path("geo"));
            if (zone == null) {
                return result("code", true);
            }
            for (JsonNode deposit : driver(client).withArray("deposit")) {
                if (deposit.path("currencyISO").asText().equals(zone.path("currency").asText())
                        && deposit.path("value").asDouble() >= zone.path("minBalance").asDouble()) {
                    return result("code", true);
                }
            }
            return result("code", false, "zoneCurrencyISO", zone.path("currency"),
                    "driverDeposit", result("valueByCurrencies", driver(client).withArray("deposit")));
        });
        on("cabHailing", (client, request) -> {
            ObjectNode driver = driver(client);
            if (!find("fleets", "fleetId", driver.path("fleetId").asText()).path("settings").path("carHailing").asBoolean()) {
                return result("code", -1);
            }
            if (driver.path("status").asInt() != 1) {
                return result("code", 2);
            }
            if (zoneAt(request.path("pickup").path("geo")) == null) {
                return result("code", 3);
            }
            // New booking ids continue from the largest stored bookId, starting above 10000. With
            // stored 10001 and 10004, the new id is "10005".
            long lastId = 10000;
            for (JsonNode booking : data.withArray("bookings")) {
                lastId = Math.max(lastId, booking.path("bookId").asLong());
            }
            String bookId = String.valueOf(lastId + 1);
            data.withArray("bookings").add(result("bookId", bookId, "status", 3, "fleetId", driver.path("fleetId"),
                    "driverId", driver.path("driverId"), "pickup", request.path("pickup")));
            // The answer's request part is fixed: serviceActive is false and services is the
            // string "[]", not an array.
            return result("code", 1, "bookId", bookId, "tip", 0, "request", result("serviceActive", false, "services", "[]"));
        });
        on("getPendingReceipts", (client, request) -> {
            ArrayNode receipts = JSON.createArrayNode();
            for (JsonNode booking : data.withArray("bookings")) {
                if (pending(booking, client)) {
                    receipts.add(receipt(booking));
                }
            }
            return receipts;
        });
        on("getReceipt", (client, request) -> receipt(booking(request.path("bookId").asText())));
        on("completePayment", (client, request) -> {
            ObjectNode booking = booking(request.path("bookId").asText());
            if (booking == null || !pending(booking, client)) {
                return result("returnCode", 404);
            }
            booking.set("payment", ((ObjectNode) request).put("date", LocalDate.now().toString()));
            return result("returnCode", 200);
        });
        on("dailyReport", (client, request) -> {
            double[] sums = new double[6];
            int rides = 0;
            for (JsonNode booking : data.withArray("bookings")) {
                JsonNode payment = booking.path("payment");
                JsonNode rates = find("fleets", "fleetId", booking.path("fleetId").asText()).path("rates");
                if (booking.path("driverId").asText().equals(driver(client).path("driverId").asText())
                        && payment.path("date").asText().equals(request.path("date").asText())
                        && rates.path("currencyISO").asText().equals(request.path("currencyISO").asText())) {
                    rides++;
                    double total = payment.path("total").asDouble();
                    boolean cash = payment.path("paymentType").asInt() == 1;
                    double[] adds = {payment.path("subTotal").asDouble(), payment.path("tip").asDouble(), total,
                            cash ? total : 0, cash ? 0 : total * rates.path("transactionFeeRate").asDouble(),
                            total * rates.path("commissionRate").asDouble()};
                    for (int i = 0; i < sums.length; i++) {
                        sums[i] += adds[i];
                    }
                }
            }
            for (int i = 0; i < sums.length; i++) {
                sums[i] = Math.round(sums[i] * 100) / 100.0;
            }
            return result("rides", rides, "ridesPayment", sums[0], "tips", sums[1], "gross", sums[2], "cashReceived", sums[3],
                    "transactionFee", sums[4], "driverDeductions", sums[5], "net", sums[2] - sums[4] - sums[5]);
        });
        on("settlementHistory", (client, request) -> {
            List<JsonNode> tickets = new ArrayList<>();
            double total = 0;
            for (JsonNode ticket : data.withArray("settlements")) {
                if (ticket.path(0).asText().equals(driver(client).path("driverId").asText())
                        && ticket.path(1).asText().equals(request.path("currencyISO").asText())) {
                    tickets.add(result("ticketId", ticket.path(2), "date", ticket.path(3), "amount", ticket.path(4)));
                    total += ticket.path(4).asDouble();
                }
            }
            int offset = request.path("offset").asInt();
            List<JsonNode> page = tickets.subList(Math.min(offset, tickets.size()),
                    Math.min(offset + request.path("limit").asInt(), tickets.size()));
            if (page.isEmpty()) {
                return result("returnCode", 405);
            }
            return result("returnCode", 200, "ticket", page, "total", result("totalAmount", total));
        });
        rest("/api/fleet/checkFleetCode", (query, body, headers) -> {
            JsonNode fleet = find("fleets", "fleetId", body.path("fleetId").asText());
            if (fleet == null) {
                return result("returnCode", 404);
            }
            return result("returnCode", 200, "active", fleet.path("active"), "regBy", fleet.path("regBy"),
                    "password", fleet.path("password"), "smsVerifyDriver", fleet.path("smsVerifyDriver"));
        });
        rest("/api/driver/login", (query, body, headers) -> {
            ObjectNode driver = driverByPhone(body);
            if (driver == null || !driver.path("password").asText().equals(body.path("password").asText())) {
                return result("returnCode", 401, "message", "Wrong phone or password");
            }
            return signedIn(driver);
        });
        rest("/api/driver/requestCode", (query, body, headers) -> {
            ObjectNode driver = driverByPhone(body);
            if (driver == null) {
                return result("returnCode", 404, "message", "No driver of this fleet has that phone");
            }
            // The code is only printed on this console and kept in smsCodes; no SMS is sent.
            String code = String.format("%04d", new java.util.Random().nextInt(10000));
            data.with("smsCodes").put(driver.path("phone").asText(), code);
            System.out.println("SMS to " + driver.path("phone").asText() + ": your code is " + code);
            return result("returnCode", 200);
        });
        rest("/api/driver/verifyCode", (query, body, headers) -> {
            ObjectNode driver = driverByPhone(body);
            if (driver == null || !data.with("smsCodes").path(driver.path("phone").asText()).asText().equals(body.path("code").asText())) {
                return result("returnCode", 401, "message", "Wrong code");
            }
            return signedIn(driver);
        });
        rest("/api/driver/resetPassword", (query, body, headers) -> {
            ObjectNode driver = driverByPhone(body);
            if (driver == null) {
                return result("returnCode", 404, "message", "No driver of this fleet has that phone");
            }
            // Only the phone is appended to passwordResets; the driver's stored password stays as
            // it is.
            data.withArray("passwordResets").add(driver.path("phone"));
            return result("returnCode", 200, "message", "A new password was sent to " + driver.path("phone").asText());
        });
        rest("/api/geocoding", (query, body, headers) -> {
            double[] at = latLng(query.get("latlng"));
            JsonNode nearest = null;
            for (JsonNode place : data.withArray("places")) {
                if (nearest == null || distance(at, position(place)) < distance(at, position(nearest))) {
                    nearest = place;
                }
            }
            return result("searchDetail", detail(nearest));
        });
        rest("/api/direction", (query, body, headers) -> {
            // The mapToken header is the only check; any other or missing value gets a bodiless
            // 401.
            if (!data.path("mapToken").asText().equals(headers.getFirst("mapToken"))) {
                throw new Status(401);
            }
            // The route is straight segments from the origin through each waypoint in the order
            // given, with no road data. Duration is the summed haversine metres over
            // speedMetersPerSecond, rounded to seconds, and the bounds are the extremes of those
            // points.
            List<double[]> points = new ArrayList<>();
            points.add(latLng(query.get("origin")));
            for (String waypoint : query.get("waypoints").split("\\|")) {
                points.add(latLng(waypoint));
            }
            double meters = 0;
            double[] southwest = points.get(0).clone();
            double[] northeast = points.get(0).clone();
            for (int i = 0; i < points.size(); i++) {
                double[] p = points.get(i);
                if (i > 0) {
                    meters += distance(points.get(i - 1), p);
                }
                southwest = new double[] {Math.min(southwest[0], p[0]), Math.min(southwest[1], p[1])};
                northeast = new double[] {Math.max(northeast[0], p[0]), Math.max(northeast[1], p[1])};
            }
            lastDirection = result("duration", Math.round(meters / data.path("speedMetersPerSecond").asDouble()),
                    "overview_polyline", encode(points), "bounds", result("northeast", northeast, "southwest", southwest));
            return lastDirection;
        });
        // Every image path gets a plain 48x48 PNG of one colour. The colour comes from the path's
        // hash with the alpha byte forced to opaque, so the same path always gives the same
        // colour.
        http.createContext("/images/", exchange -> {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new Color(exchange.getRequestURI().getPath().hashCode() | 0xff000000, true));
            g.fillRect(0, 0, 48, 48);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        rest("/api/places/autocomplete", (query, body, headers) -> {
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
        rest("/api/places/detail", (query, body, headers) -> {
            JsonNode place = find("places", "placeId", query.get("placeId"));
            return result("searchDetail", place == null ? null : detail(place));
        });
    }

    public static void main(String[] args) throws IOException {
        FleetServer server = new FleetServer(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        server.start();
        System.out.println("Fleet server stand-in: socket.io " + server.socketUrl() + ", REST " + server.httpUrl());
        System.out.println("Type EVENT JSON to push an event to the app, e.g. paxLocation "
                + "{\"bookId\":\"10001\",\"geo\":[-99.16,19.43],\"shareLocation\":true}");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2) {
                server.push(parts[0], JSON.readTree(parts[1]));
            }
        }
    }

    /** Sends the event to every connected app. */
    public void push(String event, JsonNode payload) {
        socket.getBroadcastOperations().sendEvent(event, payload);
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
        // Requests change only the in-memory tree; nothing is written back to fleet-data.json, so
        // reset() or a new server starts again from the file.
        hits.clear();
        lastDirection = null;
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
            try {
                synchronized (this) {
                    answer = handler.answer(client, request);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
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
                    response = JSON.writeValueAsBytes(handler.answer(query, body.length == 0 ? null : JSON.readTree(body),
                            exchange.getRequestHeaders()));
                }
            } catch (Status e) {
                status = e.code;
                response = new byte[0];
            } catch (Exception e) {
                status = 500;
                response = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, response.length == 0 ? -1 : response.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response);
            }
        });
    }

    /** A place as the app reads it: address, vicinity and geo ([longitude, latitude]). */
    private static ObjectNode detail(JsonNode place) {
        return result("address", place.path("address"), "vicinity", place.path("vicinity"), "geo", place.path("geo"));
    }

    /** The item of the data's array whose key has this value, or null. */
    public synchronized ObjectNode find(String array, String key, String value) {
        for (JsonNode item : data.withArray(array)) {
            if (item.path(key).asText().equals(value)) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    /** The driver the socket signed in as (its "token" query parameter). */
    ObjectNode driver(SocketIOClient client) {
        return find("drivers", "token", client.getHandshakeData().getSingleUrlParam("token"));
    }

    /** The driver of the body's fleetId with the body's phone, or null. */
    ObjectNode driverByPhone(JsonNode body) {
        ObjectNode driver = find("drivers", "phone", body.path("phone").asText());
        return driver != null && driver.path("fleetId").asText().equals(body.path("fleetId").asText()) ? driver : null;
    }

    /** A sign-in's answer: the session, the car and the fleet's settings. */
    ObjectNode signedIn(JsonNode driver) {
        return result("returnCode", 200, "token", driver.path("token"), "mapToken", data.path("mapToken"),
                "imageUrl", httpUrl(), "status", driver.path("status"), "vehicle", driver.path("vehicle"),
                "settings", find("fleets", "fleetId", driver.path("fleetId").asText()).path("settings"));
    }

    /** [latitude, longitude] of an item with geo ([longitude, latitude]). */
    static double[] position(JsonNode item) {
        return new double[] {item.path("geo").path(1).asDouble(), item.path("geo").path(0).asDouble()};
    }

    /** Whether the queue's stand is within 5 km of the request's lat and lon. */
    static boolean near(JsonNode queue, JsonNode request) {
        return distance(position(queue), new double[] {request.path("lat").asDouble(), request.path("lon").asDouble()}) < 5000;
    }

    /** The driver's place in the queue's line, from 1; 0 when not in it. */
    static int position(JsonNode queue, String driverId) {
        int index = 0;
        for (JsonNode id : queue.withArray("line")) {
            index++;
            if (id.asText().equals(driverId)) {
                return index;
            }
        }
        return 0;
    }

    /** A completed booking of the socket's driver, not paid yet. */
    boolean pending(JsonNode booking, SocketIOClient client) {
        return booking.path("status").asInt() == 4 && !booking.has("payment")
                && booking.path("driverId").asText().equals(driver(client).path("driverId").asText());
    }

    /** The receipt of a completed booking: fare from the distance and the fleet's rates. */
    ObjectNode receipt(JsonNode booking) {
        JsonNode fleet = find("fleets", "fleetId", booking.path("fleetId").asText());
        JsonNode rates = fleet.path("rates");
        // The fare uses the straight-line distance from pickup to destination: base plus perKm per
        // kilometre, rounded to cents. With base 3, perKm 1.5 and 4000 m, the fare is 3 + 1.5 × 4
        // = 9.00.
        double meters = distance(position(booking.path("pickup")), position(booking.path("destination")));
        double fare = Math.round((rates.path("base").asDouble() + rates.path("perKm").asDouble() * meters / 1000) * 100) / 100.0;
        ObjectNode receipt = result("bookId", booking.path("bookId"), "pickup", booking.path("pickup").path("address"),
                "destination", booking.path("destination").path("address"), "note", booking.path("note"),
                "duration", Math.round(meters / data.path("speedMetersPerSecond").asDouble() / 60),
                "fare", fare, "tax", Math.round(fare * rates.path("taxRate").asDouble() * 100) / 100.0,
                "promotion", booking.path("promotion").asDouble(), "services", booking.withArray("services"),
                "qrName", fleet.path("name"), "qrImage", httpUrl() + "images/qr-" + booking.path("bookId").asText() + ".png");
        for (String copied : new String[] {"currencyISO", "minimum", "bookingFee", "techFee", "heavyTraffic", "tipActive",
                "taxActive", "paymentTypes"}) {
            receipt.set(copied, rates.path(copied));
        }
        for (JsonNode surcharge : booking.withArray("surcharges")) {
            receipt.set(surcharge.asText(), rates.path(surcharge.asText()));
        }
        return receipt;
    }

    /** The zone whose bounds ([[south, west], [north, east]]) hold geo ([longitude, latitude]). */
    JsonNode zoneAt(JsonNode geo) {
        double lng = geo.path(0).asDouble();
        double lat = geo.path(1).asDouble();
        for (JsonNode zone : data.withArray("zones")) {
            JsonNode b = zone.path("bounds");
            if (lat >= b.path(0).path(0).asDouble() && lat <= b.path(1).path(0).asDouble()
                    && lng >= b.path(0).path(1).asDouble() && lng <= b.path(1).path(1).asDouble()) {
                return zone;
            }
        }
        return null;
    }

    /** "latitude,longitude" as [latitude, longitude]. */
    static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    /** Metres between two [latitude, longitude] points (haversine). */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline of [latitude, longitude] points. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    /** The booking with this id, or null. */
    public ObjectNode booking(String bookId) {
        return find("bookings", "bookId", bookId);
    }

    public static ObjectNode result(Object... keysAndValues) {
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
