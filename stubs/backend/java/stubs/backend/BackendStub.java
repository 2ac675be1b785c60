/*
 * Stand-in for the ticketing backend, written from the app's calls (api/ExternalApi.kt,
 * login/LoginApi.java, login/ResetPasswordApi.java) and the response classes it reads. It is not
 * the vendor's service: a small HTTP server on 127.0.0.1 answering <server>v1/... from the
 * in-memory state of Store, loaded from the seed file (system property backend.seed, default
 * stubs/backend/seed.json). It also serves placeholder images under /images/ for the seed's
 * thumbnails and logos, and a help page at /help.
 *
 * Run: java -cp <classes>:gson-2.11.0.jar stubs.backend.BackendStub [port]   (default 8080)
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Serves each request on a pool of eight daemon threads: PNG paths under /images/ and /help are
 * answered directly, and any other request has its query and JSON body parsed, then is dispatched
 * while holding the Store's lock, after expired baskets are cleared. route answers 404 for a path
 * without /v1/ or with an unknown call, 405 when the method does not list that call, and 401 when
 * the Authorization header names no user and the call is not open, then hands off to Store. An
 * ApiError becomes its own status and any other runtime failure becomes a 500, both with a message
 * body. Several list calls are paged by offset and limit, with links.next built from the request's
 * own query.
 */
public final class BackendStub {

    /** Calls that need no Authorization header. */
    private static final Set<String> OPEN = Set.of("login", "reset-password", "version-check");
    private static final Set<String> GETS = Set.of("config", "currencies", "events", "sale-items",
            "seating-plan-areas", "customer", "orders", "order", "checkout/connection-token", "version-check");
    private static final Set<String> POSTS = Set.of("login", "reset-password", "basket-items", "basket-items/destroy",
            "basket-items/update", "basket/discounts", "checkout/create-payment-intent",
            "checkout/capture-payment-intent", "orders/complete", "orders/refund", "orders/resend-confirmation",
            "orders/admit-tickets", "tickets/pair", "wallets/nfc-download", "wallets/nfc-download/confirm");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private BackendStub(HttpServer server, ExecutorService executor, Store store) {
        this.server = server;
        this.executor = executor;
        this.store = store;
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static BackendStub start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Path seedPath = Path.of(System.getProperty("backend.seed", "stubs/backend/seed.json"));
            String seed = Files.readString(seedPath, StandardCharsets.UTF_8).replace("{server}", baseUrl);
            Store store = new Store(seed, Boolean.getBoolean("backend.verbose"));
            ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            });
            BackendStub stub = new BackendStub(server, executor, store);
            server.setExecutor(executor);
            server.createContext("/", stub::handle);
            server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        if (System.getProperty("backend.verbose") == null) {
            System.setProperty("backend.verbose", "true");
        }
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + stub.getBaseUrl()
                + "  (sign in as <email>@@" + stub.getBaseUrl() + ")");
    }

    // MARK: - HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        Object body;
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(path));
                return;
            }
            if (path.equals("/help")) {
                send(exchange, 200, "text/plain; charset=utf-8",
                        "Box office help: sign in with your staff email and password.".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonObject json = readBody(exchange);
            synchronized (store) {
                store.expireBaskets();
                body = route(exchange, path.startsWith("/v1/") ? path.substring(4) : null, query, json);
            }
            status = 200;
        } catch (Store.ApiError e) {
            status = e.status;
            body = Store.obj("message", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = Store.obj("message", "Server error: " + e);
        }
        if (store.verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        }
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Object route(HttpExchange exchange, String route, Map<String, String> q, JsonObject body) {
        String method = exchange.getRequestMethod();
        if (route == null || !(GETS.contains(route) || POSTS.contains(route))) {
            throw new Store.ApiError(404, "Not found.");
        }
        if (!(method.equals("GET") ? GETS : method.equals("POST") ? POSTS : Set.of()).contains(route)) {
            throw new Store.ApiError(405, "Method not allowed.");
        }
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Store.User user = store.userForAuthorization(header);
        if (user == null && !OPEN.contains(route)) {
            throw new Store.ApiError(401, "Unauthenticated.");
        }
        boolean kiosk = "true".equals(exchange.getRequestHeaders().getFirst("X-Nu-Kiosk-Mode"));
        switch (route) {
            case "login":
                return store.login(body);
            case "reset-password":
                return store.resetPassword(body);
            case "version-check":
                return store.versionCheck(exchange.getRequestHeaders().getFirst("x-brand"),
                        exchange.getRequestHeaders().getFirst("X-App"),
                        exchange.getRequestHeaders().getFirst("X-App-Version"),
                        exchange.getRequestHeaders().getFirst("X-Device-Id"));
            case "config":
                return store.config(user);
            case "currencies":
                return page(exchange, q, "data", store.currencyList());
            case "events":
                return page(exchange, q, "events", store.events(flag(q, "onlyOnSale"), flag(q, "onlyUnseatedItems")));
            case "sale-items": {
                Map<String, Object> page = page(exchange, q, "saleItems", store.saleItems(q.get("eventId"), q.get("types")));
                page.put("timeslots", store.timeslots(q.get("eventId")));
                return page;
            }
            case "seating-plan-areas":
                return page(exchange, q, "data", store.areas(q.get("eventId"), flag(q, "hasAvailability")));
            case "customer":
                return store.customer(q.get("id"), q.get("include"));
            case "basket-items":
                return store.basketItems(user, body, kiosk);
            case "basket-items/destroy":
                return store.basketItemsDestroy(user, body);
            case "basket-items/update":
                return store.basketItemsUpdate(user, body, kiosk);
            case "basket/discounts":
                return store.addDiscount(user, body);
            case "checkout/create-payment-intent":
                return store.createPaymentIntent(user, body);
            case "checkout/capture-payment-intent":
                return store.capturePaymentIntent(user, body);
            case "checkout/connection-token":
                return store.connectionToken();
            case "orders/complete":
                return store.ordersComplete(user, body);
            case "orders":
                return Store.obj("orders", store.orders(number(q, "limit", 50), q.get("query")));
            case "order":
                return store.order(q.get("orderId"), q.get("include"));
            case "orders/refund":
                return store.refund(body);
            case "orders/resend-confirmation":
                return store.resendConfirmation(body);
            case "orders/admit-tickets":
                return store.admitTickets(body);
            case "tickets/pair":
                return store.pairTicket(body);
            case "wallets/nfc-download":
                return store.walletDownload(body);
            default: // wallets/nfc-download/confirm
                return store.walletDownloadConfirm(body);
        }
    }

    /**
     * One page by offset and limit. links.next is set while more remain and null at the end; the
     * app only checks it for null and asks again with offset = items gathered so far.
     */
    private Map<String, Object> page(HttpExchange exchange, Map<String, String> q, String key, List<Object> all) {
        int offset = Math.max(0, number(q, "offset", 0));
        int limit = Math.max(1, number(q, "limit", store.seed.settings.pageSize));
        List<Object> items = all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
        String next = null;
        if (offset + limit < all.size()) {
            Map<String, String> nextQuery = new LinkedHashMap<>(q);
            nextQuery.put("offset", String.valueOf(offset + limit));
            nextQuery.put("limit", String.valueOf(limit));
            StringBuilder url = new StringBuilder(getBaseUrl()).append(exchange.getRequestURI().getRawPath().substring(1));
            String separator = "?";
            for (Map.Entry<String, String> e : nextQuery.entrySet()) {
                url.append(separator).append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
                separator = "&";
            }
            next = url.toString();
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put(key, items);
        page.put("links", Store.obj("next", next));
        return page;
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
        }
        throw new Store.ApiError(400, "The body must be a JSON object.");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.put(key, value);
        }
        return map;
    }

    private static boolean flag(Map<String, String> q, String key) {
        return "true".equalsIgnoreCase(q.get(key)) || "1".equals(q.get(key));
    }

    private static int number(Map<String, String> q, String key, int fallback) {
        try {
            return q.containsKey(key) ? Integer.parseInt(q.get(key)) : fallback;
        } catch (NumberFormatException e) {
            throw new Store.ApiError(422, "The " + key + " parameter must be a number.");
        }
    }

    /** A plain square in a colour taken from the file name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(path.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
