/*
 * Stand-in for the app's backend server, which is not to be had. A small HTTP server on this
 * machine (the JDK's built-in one) that answers every endpoint the app calls (ConstValue's URLs,
 * sent by util/JSONParser as GET requests to <base>/api/<NAME>?<params>) from its own data files
 * in stubs/server/data and from what the app sends, kept in memory (see Store).
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *            -Dexec.mainClass=standin.StandInServer [-Dstandin.port=8080] [-Dstandin.data=DIR]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class StandInServer {

    /** One endpoint: computes its answer (a JSONObject, JSONArray or String) from the request. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    static final Logger LOG = Logger.getLogger("standin");

    public Store store;
    private final Map<String, Endpoint> endpoints = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private HttpServer http;

    public StandInServer(Store store) {
        this.store = store;
        AuthApi.register(this);
        CatalogApi.register(this);
        OrderApi.register(this);
        MyOrdersApi.register(this);
        WalletApi.register(this);
        SubscriptionApi.register(this);
        FarmApi.register(this);
        ProfileApi.register(this);
        ContentApi.register(this);
    }

    /** Starts again from the data files, forgetting what the app sent. */
    public void reset() throws IOException, org.json.JSONException {
        store = Store.load();
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Starts on the given port (0 = any free port) on the loopback interface; returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/img/", this::image);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    private void api(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        Request request = new Request(name, parse(exchange.getRequestURI().getRawQuery()), this);
        Object answer;
        Endpoint endpoint = endpoints.get(name);
        try {
            if (endpoint == null) {
                LOG.warning("no such endpoint: " + name);
                answer = Json.obj("response", "0", "Message", "Unknown request " + name);
            } else {
                synchronized (store) {
                    answer = endpoint.handle(request);
                }
            }
        } catch (Exception e) {
            LOG.warning(name + " failed: " + e);
            answer = Json.obj("response", "0", "Message", "Request failed: " + e.getMessage());
        }
        // Image and page paths of the data files ("img/...") become addresses of this server.
        String body = answer == null ? "" : answer.toString().replace("\"img\\/", "\"" + baseUrl() + "img/")
                .replace("\"img/", "\"" + baseUrl() + "img/");
        LOG.fine(name + " " + request.params + " -> " + body);
        send(exchange, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain square of one colour per image name, so every product picture shows. */
    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(exchange, "image/png", out.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("standin.port", 8080);
        StandInServer server = new StandInServer(Store.load());
        server.start(port);
        System.out.println("Stand-in server at " + server.baseUrl() + " (data: " + Store.dataDir() + ")");
    }
}
