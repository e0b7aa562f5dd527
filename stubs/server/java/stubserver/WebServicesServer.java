// Replacement for the servers the app talks to, which can't be had here: the vendor's web services,
// the push registration server, the configuration server and the cover images. One loopback HTTP
// server with its data in stubs/server/data.json; start() also sends the JVM's http and https to it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServicesServer {

    /** The loopback port that http and https go to; a run may point it elsewhere. */
    public static final String PORT_PROPERTY = "stubserver.port";
    private static final Path DATA = Path.of("stubs/server/data.json");
    private static final Path CONFIGURATION = Path.of("src/main/assets/library.json");
    private static WebServicesServer running;

    // What was posted, for a run to read while the server goes on.
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> beaconPosts = new CopyOnWriteArrayList<>();
    public final List<JSONObject> cardForms = new CopyOnWriteArrayList<>();
    private final JSONObject data;
    private final HttpServer server;

    /**
     * Starts the server once, and sends every http and https connection of the JVM to the port
     * that PORT_PROPERTY names, here this server's.
     */
    public static synchronized WebServicesServer start() throws IOException, JSONException {
        if (running == null) {
            running = new WebServicesServer();
        }
        System.setProperty(PORT_PROPERTY, String.valueOf(running.server.getAddress().getPort()));
        if (System.getProperty("stubserver.installed") == null) {
            System.setProperty("stubserver.installed", "true");
            final URL loopback = new URL("http://127.0.0.1/"); // made first: keeps the JDK's handler
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                    : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            String address = "//127.0.0.1:" + System.getProperty(PORT_PROPERTY) + url.getFile();
                            return new URL(loopback, address).openConnection();
                        }
                    });
        }
        return running;
    }

    private WebServicesServer() throws IOException, JSONException {
        data = new JSONObject(Files.readString(DATA));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/configurations/library/")) {
                send(exchange, 200, "application/json", Files.readAllBytes(CONFIGURATION));
            } else if (path.startsWith("/covers/")) {
                send(exchange, 200, "image/png", cover(path.substring("/covers/".length()).replace(".png", "")));
            } else if (path.equals("/v1/register/")) {
                registrations.add(form(body));
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v1/beacons/")) {
                sendJson(exchange, beacon(form(body)));
            } else {
                sendJson(exchange, answer(path, new JSONObject(body)));
            }
        } catch (JSONException | IllegalArgumentException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } catch (SecurityException e) {
            send(exchange, 401, "text/plain", "Wrong barcode or PIN".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        switch (path) {
            case "/v1/patron/": {
                JSONObject patron = patron(request.optString("barcode"), request.optString("password"));
                if (patron == null) {
                    return new JSONObject().put("valid", false);
                }
                boolean expired = LocalDate.parse(patron.getString("expirationDate")).isBefore(LocalDate.now());
                JSONObject account = new JSONObject();
                for (String key : new String[]{"name", "barcode", "expirationDate", "homeLibrary"}) {
                    account.put(key, patron.get(key));
                }
                return new JSONObject().put("valid", !expired).put("patron", account);
            }
            case "/v1/patron/items/": {
                JSONArray items = signedIn(request).optJSONArray(request.getString("type"));
                if (items == null) {
                    throw new IllegalArgumentException("Unknown item type");
                }
                return new JSONObject().put("items", items);
            }
            case "/v1/patron/checkout/":
                return checkout(signedIn(request), request.getString("item"));
            case "/v1/catalog/":
                return new JSONObject().put("results", search(request.getString("terms"), request.optString("material")));
            case "/v1/events/": {
                JSONArray events = new JSONArray();
                for (JSONObject event : objects(data.getJSONArray("events"))) {
                    if (request.isNull("location") || event.getString("library").equalsIgnoreCase(request.getString("location"))) {
                        events.put(event);
                    }
                }
                return new JSONObject().put("events", events);
            }
            case "/v1/cardform/": {
                boolean complete = filled(request.getJSONObject("formData"), "First Name", "Last Name", "Email Address")
                        && filled(request.getJSONObject("formPhotos"), "Photo ID", "Recent Utility Bill");
                if (complete) {
                    cardForms.add(request);
                }
                return new JSONObject().put("success", complete).put("totalRecords", complete ? cardForms.size() : 0);
            }
            default:
                throw new IllegalArgumentException("No service at " + path);
        }
    }

    private JSONObject patron(String barcode, String pin) throws JSONException {
        for (JSONObject patron : objects(data.getJSONArray("patrons"))) {
            if (patron.getString("barcode").equals(barcode) && patron.getString("pin").equals(pin)) {
                return patron;
            }
        }
        return null;
    }

    private JSONObject signedIn(JSONObject request) throws JSONException {
        JSONObject patron = patron(request.optString("barcode"), request.optString("password"));
        if (patron == null) {
            throw new SecurityException();
        }
        return patron;
    }

    /** An item that is out, or unknown, is refused with no items. */
    private JSONObject checkout(JSONObject patron, String itemBarcode) throws JSONException {
        JSONArray checkedOut = new JSONArray();
        for (JSONObject item : objects(data.getJSONArray("items"))) {
            if (item.getString("barcode").equals(itemBarcode) && !item.getBoolean("onLoan")) {
                item.put("onLoan", true);
                JSONObject checkout = new JSONObject().put("title", item.getString("title"))
                        .put("status", "Due: " + LocalDate.now().plusDays(21)).put("isOverdue", false);
                patron.getJSONArray("checkouts").put(checkout);
                checkedOut.put(checkout);
            }
        }
        return new JSONObject().put("items", checkedOut);
    }

    /** Every term must appear in the title, author or publisher; an empty material matches any. */
    private JSONArray search(String terms, String material) throws JSONException {
        JSONArray results = new JSONArray();
        for (JSONObject record : objects(data.getJSONArray("catalog"))) {
            String text = (record.getString("title") + " " + record.getString("author") + " " + record.getString("publisher")).toLowerCase();
            boolean matches = material.isEmpty() || record.getString("material").equalsIgnoreCase(material);
            for (String term : terms.toLowerCase().trim().split("\\s+")) {
                matches &= text.contains(term);
            }
            if (matches) {
                String isbn = record.getString("isbn");
                results.put(new JSONObject(record.toString())
                        .put("coverImage", isbn.isEmpty() ? "" : "https://covers.vendor.example/covers/" + isbn + ".png"));
            }
        }
        return results;
    }

    private JSONObject beacon(Map<String, String> post) throws JSONException {
        beaconPosts.add(post);
        for (JSONObject beacon : objects(data.getJSONArray("beacons"))) {
            if (String.valueOf(beacon.getInt("major")).equals(post.get("major"))
                    && String.valueOf(beacon.getInt("minor")).equals(post.get("minor"))) {
                return new JSONObject().put("messages", beacon.getJSONArray("messages"));
            }
        }
        return new JSONObject().put("messages", new JSONArray());
    }

    /** A cover in its colour for a known ISBN; a 1 x 1 image for an unknown one. */
    private byte[] cover(String isbn) throws IOException, JSONException {
        String colour = data.getJSONObject("covers").optString(isbn, null);
        BufferedImage image = colour == null ? new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)
                : new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        if (colour != null) {
            int rgb = Color.decode(colour).getRGB();
            for (int x = 0; x < 60; x++) {
                for (int y = 0; y < 90; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static boolean filled(JSONObject object, String... keys) {
        for (String key : keys) {
            if (object.optString(key).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            objects.add(array.getJSONObject(i));
        }
        return objects;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                    field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
