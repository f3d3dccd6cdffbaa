// Stand-in for the content server the app talks to (api.example and apps.example).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's content server: the SNS API at http://api.example/sns/api and the app
 * directory at http://apps.example/picture/. Both names resolve to 127.0.0.1 through stubs/hosts
 * (-Djdk.net.hosts.file=stubs/hosts), so one server on 127.0.0.1:80 answers both. Everything is
 * worked out from {@link #DATA_FILE} (relative to the project root):
 * <ul>
 * <li>POST /sns/api, method=jt:wireless:jqzs.getPostByLhzname: the posts of the topic named by
 * the first element of the JSON array rpcinput, as {"data":{"rpcret":{"data":[...]}}};</li>
 * <li>POST /sns/api, method=_getimage, imname=&lt;id&gt;--W-H-1 or &lt;id&gt;--W--1: a solid PNG
 * of W x H (H = W when absent) for an image id some post carries;</li>
 * <li>GET /picture/services/mobile/guanjia.xml: {"app_list":[...]};</li>
 * <li>GET of an icon URL the app list names: a solid 72x72 PNG.</li>
 * </ul>
 * Anything else is answered 404 (400 for an unknown API method).
 */
public final class ContentServer {

    public static final String DATA_FILE = "stubs/server/content.json";

    private static final int PORT = 80;
    private static final int ICON_SIZE = 72;
    private static final String API_PATH = "/sns/api";
    private static final String APP_LIST_PATH = "/picture/services/mobile/guanjia.xml";
    private static final String METHOD_POSTS = "jt:wireless:jqzs.getPostByLhzname";
    private static final String METHOD_IMAGE = "_getimage";
    /** Image names as ImageCache.genImageFileName builds them. */
    private static final Pattern IMAGE_NAME = Pattern.compile("(.+)--(\\d+)-(\\d*)-1");

    private static final AtomicInteger sRequestCount = new AtomicInteger();
    private static HttpServer sServer;
    private static JsonObject sPosts;
    private static JsonArray sApps;
    private static Set<String> sImageIds;
    private static Set<String> sIconPaths;

    private ContentServer() {
    }

    /**
     * Loads the data file and starts serving on 127.0.0.1:80; a running server is returned as is.
     * The request count starts again from 0.
     */
    public static synchronized HttpServer start() throws IOException {
        if (sServer != null)
            return sServer;
        System.setProperty("java.awt.headless", "true");
        loadData();
        sRequestCount.set(0);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                sRequestCount.incrementAndGet();
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        sServer = server;
        return server;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /**
     * Requests received since the last start, whatever their answer.
     */
    public static int getRequestCount() {
        return sRequestCount.get();
    }

    private static void loadData() throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        sPosts = data.getAsJsonObject("posts");
        sApps = data.getAsJsonArray("app_list");

        sImageIds = new HashSet<String>();
        for (Map.Entry<String, JsonElement> topic : sPosts.entrySet()) {
            for (JsonElement post : topic.getValue().getAsJsonArray()) {
                JsonArray images = post.getAsJsonObject().getAsJsonArray("va_img_info");
                if (images != null) {
                    for (JsonElement image : images)
                        sImageIds.add(image.getAsJsonObject().get("imageid").getAsString());
                }
            }
        }
        sIconPaths = new HashSet<String>();
        for (JsonElement app : sApps)
            sIconPaths.add(URI.create(app.getAsJsonObject().get("icon").getAsString()).getPath());
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();

        if (API_PATH.equals(path) && "POST".equals(method)) {
            Map<String, String> form = parseForm(readBody(exchange));
            String apiMethod = form.get("method");
            if (METHOD_POSTS.equals(apiMethod)) {
                sendJson(exchange, postsOf(form.get("rpcinput")));
            } else if (METHOD_IMAGE.equals(apiMethod)) {
                sendImage(exchange, form.get("imname"));
            } else {
                send(exchange, 400, "text/plain", "unknown method".getBytes(StandardCharsets.UTF_8));
            }
        } else if (APP_LIST_PATH.equals(path) && "GET".equals(method)) {
            JsonObject body = new JsonObject();
            body.add("app_list", sApps);
            sendJson(exchange, body);
        } else if (sIconPaths.contains(path) && "GET".equals(method)) {
            sendPng(exchange, ICON_SIZE, ICON_SIZE, path);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The topic is the first element of the rpcinput array; an unknown topic has no posts.
     */
    private static JsonObject postsOf(String rpcinput) {
        JsonArray posts = new JsonArray();
        if (rpcinput != null) {
            String topic = JsonParser.parseString(rpcinput).getAsJsonArray().get(0).getAsString();
            if (sPosts.has(topic))
                posts = sPosts.getAsJsonArray(topic);
        }
        JsonObject rpcret = new JsonObject();
        rpcret.add("data", posts);
        JsonObject data = new JsonObject();
        data.add("rpcret", rpcret);
        JsonObject body = new JsonObject();
        body.add("data", data);
        return body;
    }

    private static void sendImage(HttpExchange exchange, String name) throws IOException {
        Matcher m = name == null ? null : IMAGE_NAME.matcher(name);
        if (m == null || !m.matches() || !sImageIds.contains(m.group(1))) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int width = Integer.parseInt(m.group(2));
        int height = m.group(3).isEmpty() ? width : Integer.parseInt(m.group(3));
        if (width <= 0 || height <= 0) {
            send(exchange, 404, "text/plain", "bad image size".getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendPng(exchange, width, height, m.group(1));
    }

    /**
     * A solid PNG whose colour follows from the key, so different images look different.
     */
    private static void sendPng(HttpExchange exchange, int width, int height, String key)
            throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(exchange, 200, "image/png", out.toByteArray());
    }

    private static void sendJson(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8",
                body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream is = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int n;
        while ((n = is.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }
}
