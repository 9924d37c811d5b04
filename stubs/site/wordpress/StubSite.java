/*
 * Stand-in for the WordPress site that the app reads: a small server on this machine that serves the
 * three REST routes the app calls (wp-json/wp/v2/posts, posts/{id}, pages/{id}) from the data file
 * site.json beside it, and the featured images that the posts name.
 *
 * As WordPress does: posts come newest first, `page` and `per_page` page them (HTTP 400 past the last
 * page), `categories` filters them, `_embed` adds the featured media, and an unknown id is a 404.
 * "{site}" in the data stands for this server's own address.
 *
 * Run by itself: StubSite [port] (8080 by default); tests and the start use start(0) and url().
 */
package wordpress;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubSite {

    private static final Pattern ITEM = Pattern.compile("/wp-json/wp/v2/(posts|pages)/(\\d+)");

    private final HttpServer server;
    private final JsonObject data;
    /** Every request's path and query, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StubSite(int port) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                StubSite.class.getResourceAsStream("site.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the site on a port of this machine (0: any free one). */
    public static StubSite start(int port) throws IOException {
        return new StubSite(port);
    }

    /** The site's address, as the app's base URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The requests whose path and query start with a prefix, in the order they came. */
    public List<String> requestsStartingWith(String prefix) {
        synchronized (requests) {
            return requests.stream().filter(request -> request.startsWith(prefix)).collect(Collectors.toList());
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubSite site = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("WordPress stand-in serving at " + site.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        Map<String, String> params = parse(query);
        boolean embed = params.containsKey("_embed");
        Matcher item = ITEM.matcher(path);
        if (path.equals("/wp-json/wp/v2/posts")) {
            listPosts(exchange, params, embed);
        } else if (item.matches()) {
            JsonObject found = find(item.group(1), Integer.parseInt(item.group(2)));
            if (found == null) {
                error(exchange, 404, "rest_post_invalid_id", "Invalid post ID.");
            } else {
                send(exchange, 200, render(found, embed), Collections.emptyMap());
            }
        } else if (path.startsWith("/wp-content/uploads/") && path.endsWith(".png")) {
            sendImage(exchange, path);
        } else {
            error(exchange, 404, "rest_no_route", "No route was found matching the URL and request method.");
        }
    }

    private void listPosts(HttpExchange exchange, Map<String, String> params, boolean embed) throws IOException {
        List<JsonObject> posts = new ArrayList<>();
        String categories = params.get("categories");
        for (JsonElement post : data.getAsJsonArray("posts")) {
            if (categories == null || inCategories(post.getAsJsonObject(), categories.split(","))) {
                posts.add(post.getAsJsonObject());
            }
        }
        // newest first, as WordPress orders by date
        posts.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        int perPage = Integer.parseInt(params.getOrDefault("per_page", "10"));
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int totalPages = (posts.size() + perPage - 1) / perPage;
        if (page < 1 || page > Math.max(totalPages, 1)) {
            error(exchange, 400, "rest_post_invalid_page_number",
                    "The page number requested is larger than the number of pages available.");
            return;
        }
        JsonArray answer = new JsonArray();
        for (JsonObject post : posts.subList((page - 1) * perPage, Math.min(page * perPage, posts.size()))) {
            answer.add(render(post, embed));
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("X-WP-Total", String.valueOf(posts.size()));
        headers.put("X-WP-TotalPages", String.valueOf(totalPages));
        send(exchange, 200, answer, headers);
    }

    private static boolean inCategories(JsonObject post, String[] ids) {
        for (JsonElement category : post.getAsJsonArray("categories")) {
            for (String id : ids) {
                if (category.getAsString().equals(id.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject find(String type, int id) {
        for (JsonElement element : data.getAsJsonArray(type)) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A post or page as the API gives it: with _embed, its featured media goes under "_embedded". */
    private JsonObject render(JsonObject item, boolean embed) {
        JsonObject copy = item.deepCopy();
        int mediaId = item.has("featured_media") ? item.get("featured_media").getAsInt() : 0;
        JsonObject media = find("media", mediaId);
        if (embed && media != null) {
            JsonObject embedded = media.deepCopy();
            // an image's full size is its file; other media (a video file) bring details without sizes
            if (!media.has("media_details")) {
                JsonObject full = new JsonObject();
                full.add("source_url", media.get("source_url"));
                JsonObject sizes = new JsonObject();
                sizes.add("full", full);
                JsonObject details = new JsonObject();
                details.add("sizes", sizes);
                embedded.add("media_details", details);
            }
            JsonArray featured = new JsonArray();
            featured.add(embedded);
            JsonObject embeddedAll = new JsonObject();
            embeddedAll.add("wp:featuredmedia", featured);
            copy.add("_embedded", embeddedAll);
        }
        return copy;
    }

    private void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        JsonObject statusData = new JsonObject();
        statusData.addProperty("status", status);
        body.add("data", statusData);
        send(exchange, status, body, Collections.emptyMap());
    }

    private void send(HttpExchange exchange, int status, JsonElement body, Map<String, String> headers) throws IOException {
        String base = url().substring(0, url().length() - 1);
        byte[] bytes = new Gson().toJson(body).replace("{site}", base).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        write(exchange, status, bytes);
    }

    /** A small image of one colour, which the file name picks. */
    private static void sendImage(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        write(exchange, 200, png.toByteArray());
    }

    private static void write(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
