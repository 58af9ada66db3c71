/*
 * Stand-in for the app's backend (test code, not the real server), written from the app's calls in
 * app.api and app.network.request (BaseApi, JsonApiRequest, MultipartRequest). This file is the
 * HTTP side: it reads requests the way the app sends them, answers in the app's JSON envelope, and
 * serves the store_image/ and images/ paths and the card registration pages. The endpoints are in
 * State.
 *
 * Run: java -cp <classes>:<gson jar> backend.StubBackend [port], then point the app's api.base.url
 * and api.es.base.url at the printed URL. Tests call StubBackend.start(0) and stop().
 */
package backend;

import backend.Model.Call;
import backend.Model.Upload;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class StubBackend {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern DISPOSITION_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final State state;
    private final byte[] placeholder = placeholderPng();

    private StubBackend(int port) throws IOException {
        state = new State(Paths.get(System.getProperty("stub.backend.seed", "stubs/server/backend/seed.json")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static StubBackend start(int port) {
        try {
            return new StubBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String url = "http://127.0.0.1:" + backend.getPort() + "/";
        System.out.println("Stub backend running. Set api.base.url=" + url + " (and api.es.base.url=" + url + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/customer/")) {
                Call call = read(exchange, path.substring("/api/customer/".length()));
                send(exchange, 200, "application/json; charset=utf-8",
                        GSON.toJson(state.call(call)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/store_image/")) {
                Upload picture;
                synchronized (state) {
                    picture = state.pictures.get(path.substring("/store_image/".length()));
                }
                if (picture == null) send(exchange, 200, "image/png", placeholder);
                else send(exchange, 200, URLConnection.guessContentTypeFromName(picture.fileName), picture.bytes);
            } else if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", placeholder);
            } else if (path.equals("/walletpay.example/register")) {
                String card = query(exchange.getRequestURI().getRawQuery()).getOrDefault("lw_card_id", "");
                String link = base(exchange) + "walletpay.example/%spayment?lw_card_id=" + card;
                page(exchange, "Register your card", "<p>Card registration " + card + "</p>"
                        + "<p><a id=\"success\" href=\"" + String.format(link, "success") + "\">Register the card</a></p>"
                        + "<p><a id=\"error\" href=\"" + String.format(link, "error") + "\">Simulate an error</a></p>"
                        + "<p><a id=\"cancel\" href=\"" + String.format(link, "cancel") + "\">Cancel</a></p>");
            } else if (path.equals("/walletpay.example/successpayment")) {
                page(exchange, "Card registered", "");
            } else if (path.equals("/walletpay.example/errorpayment")) {
                page(exchange, "Card registration failed", "");
            } else if (path.equals("/walletpay.example/cancelpayment")) {
                page(exchange, "Card registration canceled", "");
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject error = new JsonObject();
            error.addProperty("status", false);
            error.addProperty("error", String.valueOf(e));
            send(exchange, 500, "application/json; charset=utf-8", GSON.toJson(error).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * GET/DELETE parameters follow a second "?" after "?format=..." and are not URL-encoded; POST/PUT
     * parameters come form-urlencoded in the body, update_profile as multipart/form-data.
     */
    private Call read(HttpExchange exchange, String resource) throws IOException {
        Call call = new Call();
        call.resource = resource;
        call.city = header(exchange, "city");
        call.base = base(exchange);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null)
            call.bearer = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) call.params.putAll(query(query.substring(query.indexOf('?') + 1)));

        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = header(exchange, "Content-Type");
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), call);
        } else if (body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) call.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return call;
    }

    /** a=b&c=d as raw text, blank values kept. */
    private static Map<String, String> query(String raw) {
        Map<String, String> pairs = new java.util.HashMap<>();
        if (raw == null) return pairs;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) pairs.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return pairs;
    }

    /** Text parts become parameters, parts with a filename become uploads. */
    private static void multipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = DISPOSITION_NAME.matcher(headers);
            Matcher file = DISPOSITION_FILE.matcher(headers);
            if (name.find()) {
                if (file.find()) call.files.put(name.group(1), new Upload(file.group(1), content));
                else call.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value.trim();
    }

    /** The root URL as the client addressed it, so absolute URLs in replies reach this server. */
    private String base(HttpExchange exchange) {
        String host = header(exchange, "Host");
        return "http://" + (host.isEmpty() ? "127.0.0.1:" + getPort() : host) + "/";
    }

    private static void page(HttpExchange exchange, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1>" + body + "</body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** One plain grey square for every image the seed names. */
    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, 0xB0BEC5);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
