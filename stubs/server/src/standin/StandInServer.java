// Stand-in for the app's server, which can't be had here: a small working HTTP server answering every endpoint the
// app calls (users/OTP, sessions, catalogue, retailers, discussions, referral, push token, images), plus
// /retailer/reply.json through which a retailer answers a thread; keeps state in memory, seeded from
// stubs/server/seed.json (or the file named by the system property "standin.seed").
// Start it from the project root, as the README says (port 8080 by default; it prints its url):
//   mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInServer
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.stream.Collectors;
import java.util.concurrent.*;

public final class StandInServer {
    private static final Gson GSON = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Seed seed;
    private final byte[] png;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // JSESSIONID -> username
    private final Map<Long, Category> categories = new LinkedHashMap<>();
    private final Map<Long, Brand> brands = new LinkedHashMap<>();
    private final Map<Long, Product> products = new LinkedHashMap<>();
    private final Map<Long, Retailer> retailers = new LinkedHashMap<>();
    private final Map<Long, Discussion> discussions = new LinkedHashMap<>();
    private long lastStamp, nextId = 10000;
    private final long seededAt = stamp();
    private HttpServer server;
    private ExecutorService executor;

    private StandInServer(Path seedFile) throws IOException {
        png = Files.readAllBytes(seedFile.resolveSibling("placeholder.png"));
        seed = GSON.fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);
        seed.users.forEach(u -> users.put(u.username, u));
        seed.categories.forEach(c -> categories.put(c.id, c));
        seed.brands.forEach(b -> brands.put(b.id, b));
        seed.retailers.forEach(r -> retailers.put(r.id, r));
        for (Product p : seed.products) {
            p.catId = brands.get(p.brandId).catId;
            products.put(p.id, p);
        }
    }

    /** Starts a stand-in on 127.0.0.1:port (0 = any free port), seeded from "standin.seed" or stubs/server/seed.json. */
    public static StandInServer start(int port) throws IOException {
        String prop = System.getProperty("standin.seed");
        Path seedFile = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/seed.json").toAbsolutePath();
        if (!Files.isRegularFile(seedFile)) {
            throw new IOException("stand-in seed not found: " + seedFile + " (run from /work/main or set -Dstandin.seed)");
        }
        StandInServer s = new StandInServer(seedFile);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    /** "http://127.0.0.1:<port>" of this stand-in. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops the server at once. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Starts on port args[0] (default 8080), prints the url and runs until killed. */
    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in server listening on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    // ---- read accessors for tests ----

    /** The phone's current 4-digit OTP; null for an unknown phone or a seed user (never issued one). */
    public synchronized String otpOf(String phone) {
        User u = users.get(phone);
        return u == null ? null : u.otp;
    }

    /** The push token last registered by that user, or null. */
    public synchronized String pushTokenOf(String username) {
        User u = users.get(username);
        return u == null ? null : u.pushToken;
    }

    /**
     * The user's discussions, oldest first: "id","topic","productId","type","productSubCatName" (String), "lastModifiedDate"
     * (Long), "retailerIds" (List&lt;String&gt;), "messageCount" (Integer), "messages" (all threads, oldest first: each
     * "id","retailerId","text" (String), "fromRetailer","buyNow" (Boolean), "sentPreviousId" (the previousMessageId that
     * createMessage sent, else null)).
     */
    public synchronized List<Map<String, Object>> discussionsOf(String username) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Discussion d : discussions.values()) {
            if (d.owner.equals(username)) {
                List<Message> all = new ArrayList<>();
                List<String> retailerIds = new ArrayList<>();
                d.threads.forEach((rid, thread) -> {
                    retailerIds.add(String.valueOf(rid));
                    all.addAll(thread);
                });
                all.sort((a, b) -> Long.compare(a.time, b.time));
                List<Map<String, Object>> messages = new ArrayList<>();
                all.forEach(m -> messages.add(map("id", String.valueOf(m.id), "retailerId", String.valueOf(m.retailerId),
                        "text", m.text, "fromRetailer", m.fromRetailer, "buyNow", m.buyNow,
                        "sentPreviousId", m.sentPreviousId)));
                out.add(map("id", String.valueOf(d.id), "topic", d.topic, "productId", String.valueOf(d.productId),
                        "type", d.type, "productSubCatName", d.subCatName, "lastModifiedDate", d.lastModified,
                        "retailerIds", retailerIds, "messageCount", messages.size(), "messages", messages));
            }
        }
        return out;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8", method = ex.getRequestMethod();
        byte[] body;
        try {
            String path = normalize(ex.getRequestURI().toString());
            String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (method.equals("POST")) {
                body = api(path, request, ex).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/images/") && path.endsWith(".png") && method.equals("GET")) {
                type = "image/png";
                body = png;
            } else {
                throw path.endsWith(".json") ? new Fail(405, "MethodNotAllowed") : new Fail(404, "NotFound");
            }
        } catch (RuntimeException e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail(500, "ServerError");
            if (f != e) {
                e.printStackTrace();
            }
            status = f.status;
            body = obj("error", f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The request target without query, repeated slashes collapsed (URI.getPath() would read "//user/x" as host "user"). */
    private static String normalize(String target) {
        return ("/" + target.split("[?#]", 2)[0]).replaceAll("/{2,}", "/");
    }

    private synchronized JsonElement api(String path, String request, HttpExchange ex) {
        User u = path.matches("/(v2/)?useroperation/.*|/product/.*|/brand/getBrandList\\.json|/retailer/getRetailers\\.json")
                ? session(ex) : null;
        JsonObject in = body(request);
        switch (path) {
            case "/user/register.json": return register(in);
            case "/user/verifyOTP.json": return verifyOtp(in);
            case "/user/regenerateOTP.json": issueOtp(user(in, 401)); return success();
            case "/user/login.json": return login(in, ex);
            case "/user/changepassword.json": return changePassword(in);
            case "/retailer/reply.json": return retailerReply(in);
            case "/useroperation/registerClientToken.json": return pushToken(u, in);
            case "/useroperation/applyReferralCode.json": return referral(u, in);
            case "/product/getCategories.json": return categoryList();
            case "/product/getAllProductList.json": return productList(in, false);
            case "/product/filterProducts.json": return productList(in, true);
            case "/product/getProductDetails.json": return productDetails(in);
            case "/brand/getBrandList.json": return brandList(in);
            case "/retailer/getRetailers.json": return retailerList(in);
            case "/v2/useroperation/createDiscussion.json": return createDiscussion(u, in);
            case "/v2/useroperation/createMessage.json": return createMessage(u, in);
            case "/v2/useroperation/inbox.json": return inbox(u, in);
            case "/v2/useroperation/getMessageBetweenUsers.json": return messagesBetween(u, in);
            default: throw new Fail(404, "NotFound");
        }
    }

    private static JsonObject body(String request) {
        try {
            return request.isEmpty() ? new JsonObject() : JsonParser.parseString(request).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "BadRequest");
        }
    }

    private User session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].trim().equals("JSESSIONID") && sessions.containsKey(kv[1].trim())) {
                    return users.get(sessions.get(kv[1].trim()));
                }
            }
        }
        throw new Fail(401, "Unauthorized");
    }

    /** A timestamp strictly greater than every earlier one. */
    private synchronized long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    private String image(String name) {
        return url() + "/images/" + name.replaceAll("\\.png$", "") + ".png";
    }

    private static JsonObject success() {
        return obj("message", "success");
    }

    // ---- users ----

    private JsonElement register(JsonObject in) {
        User u = new User();
        u.name = text(in, "name");
        u.username = text(in, "username");
        u.password = text(in, "password");
        failIf(u.name.isEmpty() || u.username.isEmpty() || u.password.isEmpty(), 400, "BadRequest");
        failIf(users.containsKey(u.username), 409, "UserExists");
        u.id = nextId++;
        u.verified = false;
        users.put(u.username, u);
        issueOtp(u);
        return success();
    }

    private void issueOtp(User u) {
        u.otp = String.format("%04d", random.nextInt(10000));
        System.out.println("OTP for " + u.username + ": " + u.otp);
    }

    private User user(JsonObject in, int status) {
        User u = users.get(text(in, "username"));
        failIf(u == null, status, "UserNotFound");
        return u;
    }

    private JsonElement verifyOtp(JsonObject in) {
        User u = user(in, 401);
        failIf(u.otp == null || !u.otp.equals(text(in, "otp")), 400, "OTPMismatch");
        u.verified = true;
        return success();
    }

    private JsonElement login(JsonObject in, HttpExchange ex) {
        User u = user(in, 401);
        failIf(!u.verified, 401, "OTP_VERIFICATION_REQ");
        failIf(!u.password.equals(text(in, "password")), 401, "InvalidCredentials");
        String sid = String.format("%032X", new BigInteger(128, random));
        sessions.put(sid, u.username);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
        return obj("id", u.id, "name", u.name, "username", u.username);
    }

    private JsonElement changePassword(JsonObject in) {
        User u = user(in, 400);
        String old = text(in, "oldpassword"), fresh = text(in, "newpassword");
        failIf(fresh.isEmpty(), 400, "BadRequest");
        failIf(!old.isEmpty() && !old.equals(u.password), 400, "InvalidCredentials");
        u.password = fresh;
        return success();
    }

    private JsonElement pushToken(User u, JsonObject in) {
        failIf(text(in, "clientoken").isEmpty(), 400, "BadRequest");
        u.pushToken = text(in, "clientoken");
        return success();
    }

    private JsonElement referral(User u, JsonObject in) {
        for (String code : seed.referralCodes) {
            if (code.equalsIgnoreCase(text(in, "referalCode")) && u.referralCode == null) {
                u.referralCode = code;
                return obj("message", "success", "error", "");
            }
        }
        return obj("message", "failure",
                "error", u.referralCode == null ? "Invalid referral code" : "Referral code already applied");
    }

    // ---- catalogue ----

    private JsonElement categoryList() {
        JsonArray out = new JsonArray();
        categories.values().forEach(c -> out.add(obj("id", c.id, "name", c.name, "imageUrl", image("category-" + c.id))));
        return out;
    }

    private JsonElement productList(JsonObject in, boolean search) {
        Category cat = categories.get(id(in, "productCategoryId"));
        failIf(cat == null, 404, "NotFound");
        List<Long> brandIds = idList(in, "brandId"); // "" / "null" / missing -> empty -> no filter
        String needle = text(in, "searchParam").toLowerCase();
        List<Product> matching = new ArrayList<>();
        for (Product p : products.values()) {
            if (p.catId == cat.id && p.name.toLowerCase().contains(needle)
                    && (search || brandIds.isEmpty() || brandIds.contains(p.brandId))) {
                matching.add(p);
            }
        }
        int number = intOf(in, "pageNumber", 0), size = intOf(in, "pageSize", 10);
        JsonArray content = new JsonArray();
        for (Product p : page(matching, number, size)) {
            content.add(obj("id", p.id, "productName", p.name, "thumbnailurl", image(p.images.get(0)), "catId", p.catId,
                    "price", p.price, "productImageUrls", images(p), "brandName", brands.get(p.brandId).name,
                    "noOfRetailers", retailersOf(p, text(in, "locality")).size()));
        }
        return obj("content", content, "page", obj("number", number, "size", size,
                "totalElements", matching.size(), "totalPages", (matching.size() + size - 1) / size));
    }

    private List<String> images(Product p) {
        List<String> urls = new ArrayList<>();
        p.images.forEach(name -> urls.add(image(name)));
        return urls;
    }

    /** Locality "" / "null" = anywhere; else the retailer's locality or address must contain it, ignoring case. */
    private static boolean near(Retailer r, String locality) {
        String l = locality.toLowerCase();
        return l.isEmpty() || l.equals("null") || (r.locality + " " + r.address).toLowerCase().contains(l);
    }

    private List<Retailer> retailersOf(Product p, String locality) {
        return p.retailerIds.stream().map(retailers::get).filter(r -> near(r, locality)).collect(Collectors.toList());
    }

    private static JsonArray retailerJson(List<Retailer> list) {
        JsonArray out = new JsonArray();
        list.forEach(r -> out.add(obj("id", r.id, "shopName", r.shopName, "address", r.address, "mobile", r.mobile)));
        return out;
    }

    private Product product(long id) {
        failIf(!products.containsKey(id), 404, "NotFound");
        return products.get(id);
    }

    private JsonElement productDetails(JsonObject in) {
        Product p = product(id(in, "productId"));
        List<Retailer> near = retailersOf(p, text(in, "locality"));
        JsonArray specs = new JsonArray();
        for (SpecGroup g : p.specifications != null ? p.specifications
                : seed.specifications.getOrDefault(String.valueOf(p.catId), List.of())) {
            JsonArray rows = new JsonArray();
            g.rows.forEach(row -> rows.add(obj("secondaryProductSpecificationName", row.get(0),
                    "secondaryProductSpecificationValue", row.get(1))));
            specs.add(obj("primaryProductSpecificationName", g.name, "secondaryProductSpecifications", rows));
        }
        return obj("id", p.id, "productName", p.name, "brandName", brands.get(p.brandId).name, "price", p.price,
                "noOfRetailers", near.size(), "productCategoryId", p.catId, "productImageUrls", images(p),
                "retailerList", retailerJson(near), "primaryProductSpecification", specs);
    }

    private JsonElement brandList(JsonObject in) {
        long catId = id(in, "catId");
        JsonArray out = new JsonArray();
        for (Brand b : brands.values()) {
            if (products.values().stream().anyMatch(p -> p.brandId == b.id && p.catId == catId)) {
                out.add(obj("id", b.id, "lastModifiedDate", seededAt, "brandName", b.name, "catId", b.catId,
                        "imageUrl", image("brand-" + b.id), "guidedTourUrls", "", "advUrls", ""));
            }
        }
        return out;
    }

    private JsonElement retailerList(JsonObject in) {
        String locality = text(in, "locality");
        if (!text(in, "type").equals("sub_category")) {
            return retailerJson(retailersOf(product(id(in, "productId")), locality));
        }
        Category c = categories.get(id(in, "productId"));
        failIf(c == null, 404, "NotFound");
        return retailerJson(retailers.values().stream().filter(r -> r.categories.contains(c.id) && near(r, locality))
                .collect(Collectors.toList()));
    }

    // ---- discussions ----

    private JsonElement createDiscussion(User u, JsonObject in) {
        Discussion d = new Discussion();
        d.topic = text(in, "discussionTopic");
        d.type = text(in, "type").isEmpty() ? "product" : text(in, "type");
        d.productId = id(in, "productId");
        List<Long> retailerIds = idList(in, "retailerIds");
        Category cat = d.type.equals("sub_category") ? categories.get(d.productId) : d.type.equals("product")
                && products.containsKey(d.productId) ? categories.get(products.get(d.productId).catId) : null;
        failIf(d.topic.isEmpty() || retailerIds.isEmpty() || cat == null || !retailers.keySet().containsAll(retailerIds),
                400, "BadRequest");
        d.id = nextId++;
        d.owner = u.username;
        d.subCatName = text(in, "productSubCatName").isEmpty() ? cat.name : text(in, "productSubCatName");
        for (long rid : retailerIds) {
            d.threads.put(rid, new ArrayList<>());
            addMessage(d, rid, false, d.topic, false);
        }
        discussions.put(d.id, d);
        return obj("id", d.id);
    }

    private JsonElement addMessage(Discussion d, long retailerId, boolean fromRetailer, String text, boolean buyNow) {
        List<Message> thread = d.threads.get(retailerId);
        Message m = new Message();
        m.id = nextId++;
        m.time = stamp();
        m.previousId = thread.isEmpty() ? 0 : thread.get(thread.size() - 1).id;
        m.retailerId = retailerId;
        m.fromRetailer = fromRetailer;
        m.text = text;
        m.buyNow = buyNow;
        thread.add(m);
        d.lastModified = m.time;
        return obj("id", m.id);
    }

    /** The discussion (owned by owner, unless null) that has a thread with the retailer in retailerKey; else 400. */
    private Discussion discussion(String owner, JsonObject in, String retailerKey) {
        Discussion d = discussions.get(id(in, "discussionid"));
        failIf(d == null || (owner != null && !d.owner.equals(owner)) || !d.threads.containsKey(id(in, retailerKey)),
                400, "BadRequest");
        return d;
    }

    private JsonElement createMessage(User u, JsonObject in) {
        Discussion d = discussion(u.username, in, "touserID");
        boolean buyNow = text(in, "buyNow").equalsIgnoreCase("true");
        failIf(text(in, "messageText").isEmpty() && !buyNow, 400, "BadRequest");
        JsonElement answer = addMessage(d, id(in, "touserID"), false, text(in, "messageText"), buyNow);
        List<Message> thread = d.threads.get(id(in, "touserID"));
        thread.get(thread.size() - 1).sentPreviousId = text(in, "previousMessageId");
        return answer;
    }

    private JsonElement retailerReply(JsonObject in) {
        Discussion d = discussion(null, in, "retailerId");
        failIf(text(in, "messageText").isEmpty(), 400, "BadRequest");
        return addMessage(d, id(in, "retailerId"), true, text(in, "messageText"), false);
    }

    private JsonElement inbox(User u, JsonObject in) {
        List<Discussion> mine = discussions.values().stream().filter(d -> d.owner.equals(u.username))
                .sorted((a, b) -> Long.compare(b.lastModified, a.lastModified)).collect(Collectors.toList());
        JsonArray out = new JsonArray();
        for (Discussion d : page(mine, intOf(in, "pageNumber", 0), intOf(in, "pageSize", 10))) {
            JsonObject o = obj("id", d.id, "lastModifiedDate", d.lastModified, "discussionTopic", d.topic,
                    "productSubCatName", d.subCatName, "type", d.type);
            if (d.type.equals("product")) {
                Product p = products.get(d.productId);
                o.add("product", obj("id", p.id, "lastModifiedDate", seededAt, "productName", p.name,
                        "imageurl", image(p.images.get(0))));
            } else {
                Category c = categories.get(d.productId);
                o.add("subCatProduct", obj("id", c.id, "lastModifiedDate", seededAt, "category", c.name,
                        "productName", c.name, "imageurl", image("category-" + c.id)));
            }
            JsonArray threads = new JsonArray();
            d.threads.forEach((rid, thread) -> threads.add(obj("messageCount", thread.size(), "retailer",
                    obj("shopName", retailers.get(rid).shopName, "user", obj("id", rid, "email", retailers.get(rid).email,
                            "mobile", retailers.get(rid).mobile)))));
            o.add("ratilaers", threads);
            out.add(o);
        }
        return out;
    }

    private JsonElement messagesBetween(User u, JsonObject in) {
        Discussion d = discussion(u.username, in, "touserid");
        Retailer r = retailers.get(id(in, "touserid"));
        List<Message> thread = d.threads.get(r.id);
        int number = intOf(in, "pageNumber", 0), size = intOf(in, "pageSize", 10);
        List<Message> slice = page(thread, number, size); // counted from the oldest ("backward":"false")
        if (!text(in, "backward").equalsIgnoreCase("false")) { // counted from the newest, oldest first within the page
            long end = thread.size() - (long) number * size;
            slice = end <= 0 ? List.of() : thread.subList((int) Math.max(0, end - size), (int) end);
        }
        JsonArray out = new JsonArray();
        for (Message m : slice) {
            out.add(obj("id", m.id, "lastModifiedDate", m.time, "previousMessageId", m.previousId,
                    "fromuserId", m.fromRetailer ? r.id : u.id, "fromuser", m.fromRetailer ? r.shopName : u.username,
                    "touserId", m.fromRetailer ? u.id : r.id, "touser", m.fromRetailer ? u.username : r.shopName,
                    "message", m.text, "type", d.type, "productSubCategoryName", d.subCatName, "buyNow", m.buyNow));
        }
        return obj("id", d.id, "messages", out);
    }

    // ---- records (seed ones read by Gson from seed.json) and JSON helpers ----

    /** The layout of seed.json. */
    static final class Seed {
        List<String> referralCodes;
        List<User> users;
        List<Category> categories;
        List<Brand> brands;
        List<Retailer> retailers;
        Map<String, List<SpecGroup>> specifications; // category id -> default specs
        List<Product> products;
    }

    static final class User {
        long id;
        String name, username, password;
        transient String otp, pushToken, referralCode;
        transient boolean verified = true; // seed users are verified; registered ones start unverified
    }

    static final class Category { long id; String name; }

    static final class Brand { long id, catId; String name; }

    static final class SpecGroup { String name; List<List<String>> rows = new ArrayList<>(); } // rows: [name, value]

    static final class Product {
        long id, brandId;
        transient long catId; // the brand's category
        String name;
        BigDecimal price;
        List<String> images; // image names (at least one), served as /images/<name>.png
        List<SpecGroup> specifications; // null = the category's default
        List<Long> retailerIds = new ArrayList<>();
    }

    static final class Retailer {
        long id;
        String shopName, address, locality = "", email, mobile;
        List<Long> categories = new ArrayList<>();
    }

    static final class Message { long id, time, previousId, retailerId; boolean fromRetailer, buyNow; String text, sentPreviousId; } // sentPreviousId: as createMessage was sent it

    static final class Discussion {
        long id, productId, lastModified;
        String owner, topic, type, subCatName;
        final Map<Long, List<Message>> threads = new LinkedHashMap<>(); // retailer id -> thread, oldest first
    }

    /** An answer other than 200: HTTP status and the "error" text. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String error) {
            super(error, null, false, false);
            this.status = status;
        }
    }

    /** Throws the error answer when the condition holds. */
    static void failIf(boolean condition, int status, String error) {
        if (condition) {
            throw new Fail(status, error);
        }
    }

    /** A JSON object from key/value pairs (values: JsonElement, or anything Gson converts). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** A LinkedHashMap from key/value pairs. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A field as trimmed text (strings, numbers, booleans alike); "" when missing or JSON null. */
    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    /** An id field; -1 when missing or not a number. */
    static long id(JsonObject o, String key) {
        return id(text(o, key));
    }

    /** Numeric text as an id; -1 when not a number. */
    static long id(String s) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** An int field (number or numeric text); the default when missing/blank/"null"; 400 when not a number. */
    static int intOf(JsonObject o, String key, int dflt) {
        String s = text(o, key);
        try {
            return s.isEmpty() || s.equals("null") ? dflt : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Fail(400, "BadRequest");
        }
    }

    /** Comma-separated ids ("1,2," or "1"); blanks, "null" and non-numbers are skipped. */
    static List<Long> idList(JsonObject o, String key) {
        List<Long> ids = new ArrayList<>();
        for (String part : text(o, key).split(",")) {
            if (id(part) >= 0 && !ids.contains(id(part))) {
                ids.add(id(part));
            }
        }
        return ids;
    }

    /** Page {@code number} (0-based) of {@code size} items, empty past the end; 400 for a negative page or size < 1. */
    static <T> List<T> page(List<T> all, int number, int size) {
        failIf(number < 0 || size <= 0, 400, "BadRequest");
        long from = (long) number * size;
        return from >= all.size() ? new ArrayList<>()
                : new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }
}
