// Stand-in for the store's HTTP API (its servers can't be had here): a small working HTTPS server
// that answers the app's calls from the data folder beside it. See the README, "Store replacement".
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import crypto.BookCipher;

/**
 * Stands in for the store's HTTP API, which can't be had here: an HTTPS server (JDK httpserver)
 * answering every host the app calls (the JVM's hosts file sends them to 127.0.0.1), routed by
 * Host header and path. Answers are computed from the data folder (users, libraries, books and
 * their files, reviews, promotions) and from the requests; book, page and chapter files go out
 * encrypted with crypto.BookCipher under the book's Book-Key and the user's encrypt_key.
 */
public class StoreServer {
    public static final String KEYSTORE_PASSWORD = "storepass";
    static final String FILES = "https://apiv2.ebookstore.example/legacy/book/";

    private final File dataDir;
    private final HttpsServer server;
    private final String secret = hex(random(16));
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> libraries;
    private final List<Map<String, Object>> books;
    private final List<Map<String, Object>> reviews;
    private final List<Map<String, Object>> promos;
    private final Map<String, String> loginKeys = new ConcurrentHashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private final Map<String, String> messagingTokens = new ConcurrentHashMap<>();

    /** Args: [port] (default 443); -Dstoreserver.data and -Dstoreserver.keystore name the files. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        File data = new File(System.getProperty("storeserver.data", "stubs/storeserver/data"));
        File keyStore = new File(System.getProperty("storeserver.keystore", "stubs/storeserver/store.p12"));
        start(data, keyStore, port);
        System.out.println("Store replacement answering on https://127.0.0.1:" + port + " from " + data);
    }

    public static StoreServer start(File dataDir, File keyStore, int port) throws Exception {
        return new StoreServer(dataDir, keyStore, port);
    }

    @SuppressWarnings("unchecked")
    private StoreServer(File dataDir, File keyStore, int port) throws Exception {
        this.dataDir = dataDir;
        users = new CopyOnWriteArrayList<>((List<Map<String, Object>>) Json.parse(read("users.json")));
        libraries = (List<Map<String, Object>>) Json.parse(read("libraries.json"));
        books = (List<Map<String, Object>>) Json.parse(read("books.json"));
        reviews = new CopyOnWriteArrayList<>((List<Map<String, Object>>) Json.parse(read("reviews.json")));
        promos = (List<Map<String, Object>>) Json.parse(read("promos.json"));

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "store-replacement");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The messaging token last sent for the user, or null. */
    public String messagingToken(String userId) {
        return messagingTokens.get(userId);
    }

    /** For tests: a reading record of today for the user, as users.json holds them. */
    @SuppressWarnings("unchecked")
    public void addReading(String userId, String bookId, int pages) {
        Map<String, Object> user = byId(users, "id", userId);
        List<Object> reading = new ArrayList<>((List<Object>) user.getOrDefault("reading", List.of()));
        reading.add(map("book_id", bookId, "date", LocalDate.now().toString(), "pages", pages, "progress", 0));
        user.put("reading", reading);
    }

    // ---- HTTP ----

    private static final class Reply {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(String text) {
            body = text.getBytes(StandardCharsets.UTF_8);
        }

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply text(String text) {
        return new Reply(text);
    }

    private static Reply json(Object value) {
        Reply reply = new Reply(Json.write(value));
        reply.type = "application/json; charset=utf-8";
        return reply;
    }

    private static Reply status(int status, Object value) {
        Reply reply = json(value);
        reply.status = status;
        return reply;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> params = params(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            reply = route(host, path, exchange.getRequestMethod(), params);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", ("Server Error: " + e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String host, String path, String method, Map<String, String> p) throws Exception {
        switch (host + path) {
            case "apiv2.ebookhub.example/legacy/login": return login(p, false);
            case "apiv2.ebookhub.example/legacy/metro_login": return login(p, true);
            case "api.ebookhub.example/index.php/api2/login_check": return loginCheck(p);
            case "apiv2.ebookhub.example/legacy/verifyFblogin": return facebookLogin(p);
            case "apiv2.ebookhub.example/legacy/google_api_verify_token": return googleLogin(p);
            case "apiv2.ebookhub.example/legacy/register": return register(p);
            case "api.ebookhub.example/index.php/api/logout": return logout(p);
            case "api.bookstore.example/index.php/auth/api_forgot_password": return forgotPassword(p);
            case "api.shelfapp.example/legacy/logincheck":
                return text(userByKey(p.get("login_key")) != null ? "valid" : "Login key not valid");
            case "apiv2.bookshelf.example/legacy/get_library_synopsis": return librarySynopsis(p);
            case "api.bookshelf.example/index.php/tabdata": return tabData(p);
            case "api.bookshelf.example/index.php/tabdata/editors_choice": return editorsChoice(p);
            case "api.bookshelf.example/index.php/beacon/e_library": return beaconBooks(p);
            case "api.ebookstore.example/index.php/api/get_reviews": return getReviews(p);
            case "api.ebookstore.example/index.php/api/send_review": return sendReview(p);
            case "apiv2.ebookstore.example/legacy/book/download/": return download(p);
            default:
        }
        if (host.equals("apiv2.ebookstore.example") && path.startsWith("/legacy/book/file/")) {
            return bookFile(path.substring("/legacy/book/file/".length()).split("/"));
        }
        if (host.equals("apiv2.ebookstore.example") && path.startsWith("/legacy/book/sections/")) {
            return sections(path.substring("/legacy/book/sections/".length()).split("/"));
        }
        // Retrofit calls: the path under whatever base URL ApiClient holds at the time.
        if (method.equals("POST")) {
            if (path.endsWith("/audiobook")) return audiobook(p);
            if (path.endsWith("/jwt_login")) return jwt(p);
            if (path.endsWith("/messaging_token")) return messagingToken(p);
            if (path.endsWith("/user_profile")) return profile(p);
            if (path.endsWith("/users/photo")) return photo(p, false);
            if (path.endsWith("/users/photo/upload")) return photo(p, true);
        }
        if (path.endsWith("/promotions")) return promotions();
        if (host.equals("images.example") && path.startsWith("/photos/")) {
            byte[] photo = photos.get(path.substring("/photos/".length()).replaceAll("\\.jpg$", ""));
            return photo == null ? status(404, "no photo") : new Reply(200, "image/jpeg", photo);
        }
        return staticFile(host, path);
    }

    // ---- login, account ----

    private Reply login(Map<String, String> p, boolean metro) {
        Map<String, Object> user = userByName(p.get("username"));
        if (user == null || !str(user, "password").equals(p.get("password"))
                || metro && list(user, "libraries").stream().noneMatch(id -> Boolean.TRUE.equals(byId(libraries, "lib_id", id).get("metro")))) {
            return json(message("error", "Invalid Username or Password"));
        }
        if (Boolean.FALSE.equals(user.get("active"))) {
            return json(message("error", "This account is deactivated. Please contact your library."));
        }
        return json(session(user));
    }

    private Reply loginCheck(Map<String, String> p) {
        Map<String, Object> user = userByName(p.get("username"));
        return text(String.valueOf(user != null && !Boolean.FALSE.equals(user.get("active"))
                && str(user, "password").equals(p.get("password"))));
    }

    private Reply facebookLogin(Map<String, String> p) {
        for (Map<String, Object> user : users) {
            if (p.get("user_fbid") != null && p.get("user_fbid").equals(user.get("facebook_id"))) {
                return json(session(user));
            }
        }
        return text(userByName(p.get("user_email")) != null ? "full login" : "failed");
    }

    private Reply googleLogin(Map<String, String> p) {
        for (Map<String, Object> user : users) {
            if (p.get("token_id") != null && p.get("token_id").equals(user.get("google_id"))) {
                return json(session(user));
            }
        }
        return json(message("error", "Invalid Username or Password"));
    }

    private Reply register(Map<String, String> p) throws Exception {
        String email = p.getOrDefault("email", "");
        String error = null;
        if (!email.contains("@") || p.getOrDefault("password", "").length() < 4) {
            error = "Email and a password of at least 4 characters are needed.";
        } else if (userByName(email) != null || userByName(p.get("username")) != null) {
            error = "This email is already registered.";
        } else if (p.containsKey("library_id") && (byId(libraries, "lib_id", p.get("library_id")) == null || !libraryHashOk(p))) {
            error = "The library signature does not match.";
        }
        if (error != null) {
            return json(map("status", "failed", "message", error, "error", error));
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", String.valueOf(2000 + users.size()));
        user.put("username", p.getOrDefault("username", email));
        user.put("password", p.get("password"));
        user.put("fullname", p.getOrDefault("fullname", email));
        user.put("email", email);
        user.put("contact_no", p.getOrDefault("contact_no", ""));
        user.put("encrypt_key", hex(random(8)));
        user.put("libraries", p.containsKey("library_id") ? new ArrayList<>(List.of(p.get("library_id"))) : new ArrayList<>());
        users.add(user);
        // The app reads a sign-up's message under "error" whether it failed or succeeded.
        String created = "Account created for " + email + ".";
        return json(map("status", "success", "message", created, "error", created));
    }

    /** Library sign-ups sign their query: hash = SHA-256("LIBRARY_API_KEY" + query with = as ":"). */
    private boolean libraryHashOk(Map<String, String> p) throws Exception {
        String query = p.get("\u0000raw").replaceAll("&hash=[^&]*$", "");
        return sha256("LIBRARY_API_KEY" + query.replace("=", "\":\"").replace("[", "{").replace("]", "}")).equals(p.get("hash"));
    }

    private Reply logout(Map<String, String> p) {
        Map<String, Object> user = userByKey(p.get("login_key"));
        if (user == null) {
            return text("Login key not valid");
        }
        loginKeys.remove(str(user, "id"));
        return text("success");
    }

    private Reply forgotPassword(Map<String, String> p) {
        Map<String, Object> user = userByName(p.get("login"));
        if (user == null) {
            return json(message("errors", "No account uses " + p.get("login") + "."));
        }
        return json(message("success", "A link to reset your password was sent to " + str(user, "email") + "."));
    }

    /** The login answer; the login key is made at the first login and kept until logout. */
    private Map<String, Object> session(Map<String, Object> user) {
        String id = str(user, "id");
        loginKeys.computeIfAbsent(id, k -> hex(random(16)));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id);
        out.put("username", str(user, "username"));
        out.put("login_key", loginKeys.get(id));
        out.put("encrypt_key", str(user, "encrypt_key"));
        out.put("fullname", str(user, "fullname"));
        out.put("email", str(user, "email"));
        out.put("contact_no", str(user, "contact_no"));
        out.put("subscribed", String.valueOf(Boolean.TRUE.equals(user.get("subscribed"))));
        out.put("is_premium", String.valueOf(Boolean.TRUE.equals(user.get("premium"))));
        out.put("premium_age", user.get("premium_age") == null ? 0L : user.get("premium_age"));
        out.put("store_access", String.valueOf(Boolean.TRUE.equals(user.get("store_access"))));
        out.put("promotions_enabled", String.valueOf(Boolean.TRUE.equals(user.get("promotions_enabled"))));
        List<Object> libs = new ArrayList<>();
        for (String libId : list(user, "libraries")) {
            Map<String, Object> lib = byId(libraries, "lib_id", libId);
            libs.add(map("lib_id", libId, "name", lib.get("name"), "url", lib.get("url")));
        }
        out.put("lib", libs);
        return out;
    }

    // ---- book lists ----

    private Reply librarySynopsis(Map<String, String> p) {
        Map<String, Object> user = userByKey(p.get("login_key"));
        if (user == null || !str(user, "id").equals(p.get("user_id"))) {
            return text("invalid");
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> book : books) {
            if (visible(user, book)) {
                items.add(item(user, book));
            }
        }
        return json(items);
    }

    /** bestseller: the store's books by number of reviews, then rating; shelf: the user's libraries' books. */
    private Reply tabData(Map<String, String> p) {
        Map<String, Object> user = userByKey(p.get("login_key"));
        if (user == null) {
            return text("invalid");
        }
        List<Map<String, Object>> store = new ArrayList<>();
        List<Object> shelf = new ArrayList<>();
        for (Map<String, Object> book : books) {
            if (book.get("library") == null && visible(user, book)) {
                store.add(book);
            } else if (list(user, "libraries").contains(book.get("library"))) {
                shelf.add(item(user, book));
            }
        }
        store.sort((a, b) -> {
            double[] ra = rating(str(a, "id"));
            double[] rb = rating(str(b, "id"));
            return ra[0] != rb[0] ? Double.compare(rb[0], ra[0]) : Double.compare(rb[1], ra[1]);
        });
        List<Object> bestseller = new ArrayList<>();
        for (Map<String, Object> book : store) {
            bestseller.add(item(user, book));
        }
        return json(map("bestseller", bestseller, "shelf", shelf));
    }

    private Reply editorsChoice(Map<String, String> p) {
        Map<String, Object> user = userByKey(p.get("login_key"));
        if (user == null) {
            return text("invalid");
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> book : books) {
            if (Boolean.TRUE.equals(book.get("editors_choice")) && visible(user, book)) {
                items.add(item(user, book));
            }
        }
        return json(map("editors_choice", items));
    }

    private Reply beaconBooks(Map<String, String> p) {
        Map<String, Object> user = byId(users, "id", p.get("user_id"));
        if (user == null) {
            return text("invalid");
        }
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> book : books) {
            for (String beacon : list(book, "beacons")) {
                if (beacon.equalsIgnoreCase(p.get("beacon_id"))) {
                    items.add(item(user, book));
                }
            }
        }
        return json(items);
    }

    /** A book the user may read: a library's book of theirs, bought, free, or under their subscription. */
    private boolean access(Map<String, Object> user, Map<String, Object> book) {
        String subscription = str(book, "subscription");
        return list(user, "libraries").contains(book.get("library")) || list(user, "purchased").contains(book.get("id"))
                || Boolean.TRUE.equals(book.get("free"))
                || subscription.equals("1") && (Boolean.TRUE.equals(user.get("subscribed")) || Boolean.TRUE.equals(user.get("premium")))
                || subscription.equals("2") && Boolean.TRUE.equals(user.get("premium"));
    }

    private boolean visible(Map<String, Object> user, Map<String, Object> book) {
        return access(user, book) || number(book, "preview_pages") > 0;
    }

    /** One list item, as model.Book(Context, UserSession, JSONObject) reads it. */
    private Map<String, Object> item(Map<String, Object> user, Map<String, Object> book) {
        String id = str(book, "id");
        boolean access = access(user, book);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("book_id", id);
        for (String key : new String[]{"uuid", "title", "author", "user", "year", "code", "publisher", "subject", "synopsis", "section", "tracking_tag"}) {
            out.put(key, book.get(key));
        }
        out.put("subtitle", book.getOrDefault("subtitle", ""));
        out.put("tags", Json.write(book.get("tags")));
        out.put("format", book.get("format"));
        out.put("cover", "https://cdn.example/covers/" + id + ".png");
        out.put("extractable", isPackage(book));
        out.put("featured", Boolean.TRUE.equals(book.get("featured")));
        out.put("tagged", !list(book, "beacons").isEmpty());
        out.put("library_id", book.get("library"));
        out.put("subscription_type", book.get("subscription") == null ? "false" : book.get("subscription"));
        out.put("purchased", list(user, "purchased").contains(id));
        out.put("free", Boolean.TRUE.equals(book.get("free")));
        out.put("preview", !access);
        out.put("preview_page_limit", String.valueOf(access ? 0 : number(book, "preview_pages")));
        return out;
    }

    // ---- reviews ----

    private Reply getReviews(Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> review : reviews) {
            if (review.get("book_id").equals(p.get("book_id"))) {
                Map<String, Object> item = new LinkedHashMap<>(review);
                Map<String, Object> user = byId(users, "id", str(review, "user_id"));
                item.put("fullname", user == null ? "" : user.get("fullname"));
                out.add(item);
            }
        }
        return out.isEmpty() ? text("false") : json(out);
    }

    private Reply sendReview(Map<String, String> p) {
        Map<String, Object> user = byId(users, "id", p.get("user_id"));
        double star;
        try {
            star = Double.parseDouble(p.get("star"));
        } catch (Exception e) {
            star = 0;
        }
        if (user == null || byId(books, "id", p.get("book_id")) == null) {
            return text("Unknown user or book.");
        }
        if (star < 1 || star > 5 || p.getOrDefault("title", "").trim().isEmpty() || p.getOrDefault("content", "").trim().isEmpty()) {
            return text("A rating of 1 to 5 stars, a title and a comment are needed.");
        }
        synchronized (reviews) {
            for (Map<String, Object> review : reviews) {
                if (review.get("book_id").equals(p.get("book_id")) && review.get("user_id").equals(p.get("user_id"))) {
                    return text("You have already reviewed this book.");
                }
            }
            reviews.add(map("book_id", p.get("book_id"), "user_id", p.get("user_id"), "title", p.get("title"),
                    "content", p.get("content"), "star", star,
                    "date_created", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        }
        return text("success");
    }

    /** {review count, average star} of a book. */
    private double[] rating(String bookId) {
        double count = 0;
        double sum = 0;
        for (Map<String, Object> review : reviews) {
            if (review.get("book_id").equals(bookId)) {
                count++;
                sum += ((Number) review.get("star")).doubleValue();
            }
        }
        return new double[]{count, count == 0 ? 0 : sum / count};
    }

    // ---- downloads ----

    /** Body: the URL of the book's file (of its section list for an audiobook); header Book-Key. */
    private Reply download(Map<String, String> p) throws Exception {
        Map<String, Object> user = userByKey(p.get("login_key"));
        if (user == null || !str(user, "username").equalsIgnoreCase(p.get("username"))) {
            return text("Login key not active. Please login again.");
        }
        Map<String, Object> book = byId(books, "id", p.get("book_id"));
        if (book == null || !visible(user, book)) {
            return text("This book is not available to this account.");
        }
        String id = str(book, "id");
        Reply reply = text(("audio".equals(book.get("format")) ? FILES + "sections/" : FILES + "file/") + str(user, "id") + "/" + token(user, id) + "/" + id);
        if (isPackage(book) || "audio".equals(book.get("format"))) {
            reply.headers.put("Book-Key", str(book, "book_key"));
        }
        return reply;
    }

    private Reply audiobook(Map<String, String> p) throws Exception {
        Map<String, Object> user = userByKey(p.get("login_key"));
        Map<String, Object> book = byId(books, "id", p.get("book_id"));
        if (user == null || book == null || !visible(user, book) || !"audio".equals(book.get("format"))) {
            return status(401, message("error", "user not valid"));
        }
        return text(FILES + "sections/" + str(user, "id") + "/" + token(user, str(book, "id")) + "/" + book.get("id"));
    }

    /** user id / token / book id: the audiobook's chapters. */
    @SuppressWarnings("unchecked")
    private Reply sections(String[] parts) throws Exception {
        Map<String, Object> user = parts.length == 3 ? byId(users, "id", parts[0]) : null;
        Map<String, Object> book = user == null ? null : byId(books, "id", parts[2]);
        if (book == null || !token(user, parts[2]).equals(parts[1])) {
            return status(403, message("error", "link not valid"));
        }
        List<Object> sections = new ArrayList<>();
        for (Object chapter : (List<?>) book.get("chapters")) {
            String file = str((Map<String, Object>) chapter, "file");
            String url = FILES + "file/" + parts[0] + "/" + parts[1] + "/" + parts[2] + "/" + file;
            sections.add(map("title", ((Map<?, ?>) chapter).get("title"), "duration", wavMillis(new File(bookDir(book), file)),
                    "files", map("remote_path", url, "audio_path", file)));
        }
        return json(map("sections", sections));
    }

    /** user id / token / book id [/ chapter file]: the book (zip package or single file) or one chapter. */
    private Reply bookFile(String[] parts) throws Exception {
        Map<String, Object> user = parts.length >= 3 ? byId(users, "id", parts[0]) : null;
        Map<String, Object> book = user == null ? null : byId(books, "id", parts[2]);
        if (book == null || !token(user, parts[2]).equals(parts[1])) {
            return status(403, message("error", "link not valid"));
        }
        String bookKey = str(book, "book_key");
        String userKey = str(user, "encrypt_key");
        File dir = bookDir(book);
        if (parts.length == 4) {
            for (Object chapter : (List<?>) book.getOrDefault("chapters", List.of())) {
                if (parts[3].equals(((Map<?, ?>) chapter).get("file"))) {
                    return new Reply(200, "application/octet-stream",
                            BookCipher.encrypt(Files.readAllBytes(new File(dir, parts[3]).toPath()), bookKey, userKey));
                }
            }
            return status(404, message("error", "no such chapter"));
        }
        if (!isPackage(book)) {
            return new Reply(200, "application/pdf", Files.readAllBytes(dir.listFiles()[0].toPath()));
        }
        Set<String> encrypted = encryptedFiles(dir);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File mimetype = new File(dir, "mimetype");
            if (mimetype.isFile()) {
                byte[] data = Files.readAllBytes(mimetype.toPath());
                ZipEntry entry = new ZipEntry("mimetype");
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
            }
            for (String name : filesUnder(dir, "")) {
                if (!name.equals("mimetype")) {
                    byte[] data = Files.readAllBytes(new File(dir, name).toPath());
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(encrypted.contains(name) ? BookCipher.encrypt(data, bookKey, userKey) : data);
                }
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    /** The files a package sends encrypted: an EPUB's spine documents, a page folder's pages. */
    private Set<String> encryptedFiles(File dir) throws IOException {
        Set<String> out = new HashSet<>();
        File metadata = new File(dir, "metadata.json");
        if (metadata.isFile()) {
            for (Object page : (List<?>) ((Map<?, ?>) Json.parse(read(metadata))).get("toc")) {
                out.add(String.valueOf(page));
            }
            return out;
        }
        Matcher rootfile = Pattern.compile("full-path=\"([^\"]+)\"").matcher(read(new File(dir, "META-INF/container.xml")));
        if (!rootfile.find()) {
            return out;
        }
        String opfPath = rootfile.group(1);
        String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
        String opf = read(new File(dir, opfPath));
        Map<String, String> hrefs = new LinkedHashMap<>();
        Matcher item = Pattern.compile("<item\\s[^>]*>").matcher(opf);
        while (item.find()) {
            hrefs.put(attribute(item.group(), "id"), attribute(item.group(), "href"));
        }
        Matcher itemref = Pattern.compile("<itemref\\s[^>]*idref=\"([^\"]+)\"").matcher(opf);
        while (itemref.find()) {
            out.add(base + hrefs.get(itemref.group(1)));
        }
        return out;
    }

    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    private static List<String> filesUnder(File dir, String prefix) {
        List<String> out = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            java.util.Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    out.addAll(filesUnder(child, prefix + child.getName() + "/"));
                } else {
                    out.add(prefix + child.getName());
                }
            }
        }
        return out;
    }

    private boolean isPackage(Map<String, Object> book) {
        return "epub".equals(book.get("format")) || new File(bookDir(book), "metadata.json").isFile();
    }

    private File bookDir(Map<String, Object> book) {
        return new File(dataDir, "books/" + book.get("id"));
    }

    /** A download link's token: valid for this user and book while the user's login key stands. */
    private String token(Map<String, Object> user, String bookId) throws Exception {
        return sha256(secret + ":" + user.get("id") + ":" + bookId + ":" + loginKeys.get(str(user, "id"))).substring(0, 32);
    }

    private static long wavMillis(File wav) throws IOException {
        byte[] head = new byte[44];
        try (InputStream in = new FileInputStream(wav)) {
            in.read(head);
        }
        long byteRate = (head[28] & 0xff) | (head[29] & 0xff) << 8 | (head[30] & 0xff) << 16 | (long) (head[31] & 0xff) << 24;
        return (wav.length() - 44) * 1000 / byteRate;
    }

    // ---- Retrofit API: token, messaging, promotions, profile ----

    private Reply jwt(Map<String, String> p) throws Exception {
        Map<String, Object> user = userByKey(p.get("login_key"));
        if (user == null) {
            return json(map("token", "", "message", "user not valid"));
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(Json.write(map("uid", user.get("id"), "iat", System.currentTimeMillis() / 1000)).getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return json(map("token", unsigned + "." + b64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)))));
    }

    private Reply messagingToken(Map<String, String> p) {
        Map<String, Object> user = userByKey(p.get("login_key"));
        if (user == null || p.get("messaging_token") == null) {
            return status(401, message("error", "user not valid"));
        }
        messagingTokens.put(str(user, "id"), p.get("messaging_token"));
        return json(message("success", "token saved"));
    }

    private Reply promotions() {
        String today = LocalDate.now().toString();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> promo : promos) {
            if (str(promo, "from").compareTo(today) <= 0 && str(promo, "to").compareTo(today) >= 0) {
                out.add(map("id", promo.get("id"), "title", promo.get("title"), "image_url", "https://images.example/" + promo.get("image")));
            }
        }
        return json(map("promos", out));
    }

    /** Counts and reports computed from the user's reading records and reviews. */
    @SuppressWarnings("unchecked")
    private Reply profile(Map<String, String> p) {
        Map<String, Object> user = userByKey(p.get("login_key"));
        if (user == null) {
            return status(401, message("error", "user not valid"));
        }
        LocalDate today = LocalDate.now();
        long todayPages = 0;
        long monthPages = 0;
        long lifetime = 0;
        long weekPages = 0;
        Map<Integer, Long> weeks = new TreeMap<>();
        Map<String, Long> days = new TreeMap<>();
        Map<String, Object> progress = new LinkedHashMap<>();
        for (Object o : (List<Object>) user.getOrDefault("reading", List.of())) {
            Map<String, Object> record = (Map<String, Object>) o;
            LocalDate date = LocalDate.parse(str(record, "date"));
            long pages = number(record, "pages");
            int week = date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
            lifetime += pages;
            todayPages += date.equals(today) ? pages : 0;
            monthPages += date.getYear() == today.getYear() && date.getMonth() == today.getMonth() ? pages : 0;
            if (date.getYear() == today.getYear() && week == today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)) {
                weekPages += pages;
                days.merge(date.toString(), pages, Long::sum);
            }
            weeks.merge(week, pages, Long::sum);
            Map<String, Object> book = byId(books, "id", str(record, "book_id"));
            progress.put(str(record, "book_id"), map("book_id", record.get("book_id"), "title", book.get("title"),
                    "cover", "https://cdn.example/covers/" + record.get("book_id") + ".png", "progress", record.get("progress")));
        }
        List<Object> weekly = new ArrayList<>();
        weeks.forEach((week, pages) -> weekly.add(map("week", week, "pages", pages)));
        List<Object> daily = new ArrayList<>();
        days.forEach((day, pages) -> daily.add(map("date", day, "pages", pages)));
        List<Object> myReviews = new ArrayList<>();
        for (Map<String, Object> review : reviews) {
            if (review.get("user_id").equals(user.get("id"))) {
                myReviews.add(map("book_id", review.get("book_id"), "title", review.get("title"), "star", review.get("star")));
            }
        }
        String rank = lifetime >= 20 ? "bookworm" : "reader";
        Map<String, Object> out = photoAnswer(user);
        out.put("username", user.get("username"));
        out.put("fullname", user.get("fullname"));
        out.put("email", user.get("email"));
        out.put("todayPageReads", todayPages);
        out.put("monthPageReads", monthPages);
        out.put("lifetimePageReads", lifetime);
        out.put("reviews", myReviews);
        out.put("bookProgress", new ArrayList<>(progress.values()));
        out.put("weeklyReport", weekly);
        out.put("thisWeek", map("pages", weekPages, "days", daily));
        out.put("badge", map("title", rank.equals("bookworm") ? "Bookworm" : "Reader", "image_url", "https://images.example/ranks/" + rank + ".png"));
        return json(out);
    }

    private Reply photo(Map<String, String> p, boolean upload) {
        Map<String, Object> user = userByKey(p.get("login_key"));
        if (user == null) {
            return status(401, message("error", "user not valid"));
        }
        if (upload) {
            String photo = p.get("\u0000file:photo_file");
            if (photo == null || photo.isEmpty()) {
                return status(400, map("id", Long.valueOf(str(user, "id")), "status", "error", "error", "no photo_file part"));
            }
            photos.put(str(user, "id"), photo.getBytes(StandardCharsets.ISO_8859_1));
        }
        return json(photoAnswer(user));
    }

    private Map<String, Object> photoAnswer(Map<String, Object> user) {
        String id = str(user, "id");
        // A user with no photo of their own has the default avatar.
        return map("id", Long.valueOf(id), "photo", photos.containsKey(id) ? "https://images.example/photos/" + id + ".jpg" : "https://images.example/_web/avatar.png",
                "status", "success", "error", "");
    }

    // ---- static files ----

    private Reply staticFile(String host, String path) throws IOException {
        File root = new File(dataDir, "static/" + host).getCanonicalFile();
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            return status(404, message("error", "not found: " + host + path));
        }
        String name = file.getName();
        String type = name.endsWith(".png") || name.endsWith(".jpg") ? "image/png" : name.contains(".") ? "application/octet-stream" : "text/html; charset=utf-8";
        return new Reply(200, type, Files.readAllBytes(file.toPath()));
    }

    // ---- helpers ----

    private Map<String, Object> userByName(String name) {
        for (Map<String, Object> user : users) {
            if (name != null && (name.equalsIgnoreCase(str(user, "username")) || name.equalsIgnoreCase(str(user, "email")))) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> userByKey(String loginKey) {
        for (Map.Entry<String, String> entry : loginKeys.entrySet()) {
            if (entry.getValue().equals(loginKey)) {
                return byId(users, "id", entry.getKey());
            }
        }
        return null;
    }

    private static Map<String, Object> byId(List<Map<String, Object>> list, String key, Object id) {
        for (Map<String, Object> item : list) {
            if (id != null && id.equals(item.get(key))) {
                return item;
            }
        }
        return null;
    }

    private static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    private static long number(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? List.of() : (List<String>) value;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return out;
    }

    private static Map<String, Object> message(String status, String message) {
        return map("status", status, "message", message);
    }

    /**
     * Form fields (urlencoded or multipart). The raw body is kept under "\0raw", a multipart file's
     * bytes (as ISO-8859-1 text) under "\0file:" + part name.
     */
    private static Map<String, String> params(String contentType, byte[] body) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        out.put("\u0000raw", raw);
        if (contentType != null && contentType.startsWith("multipart/")) {
            String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : raw.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                if (headers.contains("filename=")) {
                    out.put("\u0000file:" + name.group(1), value);
                } else {
                    out.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (!raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private String read(String name) throws IOException {
        return read(new File(dataDir, name));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] random(int count) {
        byte[] bytes = new byte[count];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    private static String sha256(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
