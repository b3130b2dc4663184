package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backends (account and voyage web service, trip service, documents,
 * journal, push bindings, FCM send, store catalogue, file hosts, S3), all on one local port:
 * requests are told apart by path, whatever host the app named. Accounts, voyages, a guide
 * catalogue and files come from the seed directory; what the app posts is kept in memory and
 * given back. X-mTrip-Dict payloads are decrypted with the keys the app is configured with (its
 * string resources, read from the app's res/values, system property app.res). One line per
 * request goes to stdout.
 *
 * Usage: java backend.Backend &lt;port&gt; &lt;dataDir&gt;
 */
public final class Backend implements HttpHandler {

    static final class Req {
        String method, path, host;
        Map<String, String> query = new LinkedHashMap<>();
        com.sun.net.httpserver.Headers headers;
        byte[] body;

        String header(String name) {
            return headers.getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        String note = "";

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final File dataDir;
    private final Map<String, String> strings;
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> voyages;
    private final List<Map<String, Object>> journals;
    private final List<Map<String, Object>> reviews;
    private final Map<String, Object> catalog;
    private final Map<String, Map<String, Object>> bindings = new LinkedHashMap<>();
    private final List<Object> pushes = new ArrayList<>();
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    private long nextId = 100000;

    Backend(File dataDir, File resDir) throws IOException {
        this.dataDir = dataDir;
        this.strings = readStrings(resDir);
        this.users = list(readJson("users.json", "[]"));
        this.voyages = list(readJson("voyages.json", "[]"));
        this.journals = list(readJson("journals.json", "[]"));
        this.reviews = list(readJson("reviews.json", "[]"));
        this.catalog = map(readJson("catalog.json", "{}"));
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File res = new File(System.getProperty("app.res", "src/main/res/values"));
        start(port, new File(args[1]), res);
        System.out.println("backend listening on 127.0.0.1:" + port);
    }

    /** Starts the server on 127.0.0.1:port; stop it with server.stop(0). */
    public static HttpServer start(int port, File dataDir, File resDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new Backend(dataDir, resDir));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        r.headers = ex.getRequestHeaders();
        r.host = r.header("X-Forwarded-Host") != null ? r.header("X-Forwarded-Host") : r.header("Host");
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                r.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        Res res;
        try {
            synchronized (this) {
                res = route(r);
            }
        } catch (Exception e) {
            res = text(500, e.toString());
        }
        if (res.type != null) {
            ex.getResponseHeaders().set("Content-Type", res.type);
        }
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean noBody = res.body.length == 0 || res.status == 304 || "HEAD".equals(r.method);
        ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
        System.out.println(r.method + " " + r.host + r.path + (q != null ? "?" + q : "") + " -> " + res.status
                + (res.note.isEmpty() ? "" : " (" + res.note + ")"));
        System.out.flush();
    }

    // ------------------------------------------------------------------ routing

    private Res route(Req r) throws Exception {
        String p = r.path;
        String m = r.method;
        String[] s = p.substring(1).split("/");
        // Account and voyage web service
        if (p.endsWith("/create_new_user_account")) return register(r);
        if (p.endsWith("/verify_user_login")) return login(r, false);
        if (p.endsWith("/verify_user_login_without_password")) return login(r, true);
        if (p.endsWith("/resend_user_confirmation") || p.endsWith("/send_reset_password")) return mailUser(r);
        if (p.endsWith("/get_user_voyages_with_transport")) return userVoyages(r);
        if (p.endsWith("/get_voyage")) return getVoyage(r);
        // Push bindings and FCM
        if (p.startsWith("/v1/bindings")) return binding(r);
        if (p.equals("/fcm/send")) return fcm(r);
        // Sign-in helpers
        if (p.equals("/v1/travelers/get_user_login_mode")) return loginMode(r);
        if (p.equals("/v1/travelers/firebase_auth_token")) return firebaseToken(r);
        if (p.equals("/v1/travelers/claire_token")) return claireToken(r);
        if (p.startsWith("/v1/documents/") && p.endsWith("/presigned_url")) return presignedUrl(r, num(s[2]));
        if (s[0].equals("documents") && s.length == 2) return documentFile(r, num(s[1]));
        // Trip service
        if (s[0].equals("v1") && s.length > 1) return tripService(r, s);
        if (p.equals("/traveler") && m.equals("POST")) return createTraveler(r);
        // Store catalogue
        if (p.endsWith("/in_app/inAppConfig.dat")) return catalogFile();
        if (s.length >= 2 && isNum(s[0])) return voyageService(r, s);
        // S3 objects (path style: /bucket/key) and seed files
        if (m.equals("PUT")) {
            objects.put(p, r.body);
            Res put = note(empty(200), "stored " + r.body.length + " bytes");
            // The S3 client checks the ETag against the MD5 of what it sent.
            put.headers.put("ETag", "\"" + hex(md5(r.body), 16) + "\"");
            return put;
        }
        if (objects.containsKey(p)) return new Res(200, "application/octet-stream", objects.get(p));
        // Virtual-host style: https://bucket/key
        if (objects.containsKey("/" + r.host + p)) return new Res(200, "application/octet-stream", objects.get("/" + r.host + p));
        File f = new File(new File(dataDir, "files"), decode(p).replace("..", ""));
        if (m.equals("GET") && f.isFile()) return new Res(200, "application/octet-stream", !f.getName().equals("data.json") ? Files.readAllBytes(f.toPath())
                : secondsFromToday(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        return text(404, "Not found");
    }

    // ------------------------------------------------------------------ accounts

    private Res register(Req r) throws Exception {
        Map<String, Object> d = dict(r, "GNVBOAKREWQGTEQO");
        String email = str(d.get("email"));
        String password = str(d.get("password"));
        if (email.isEmpty() || password.isEmpty()) return text(400, "email and password required");
        Map<String, Object> u = findUser("email", email);
        if (u != null) {
            // Registering again with the right password answers with the stored account.
            return password.equals(u.get("password")) ? note(json(208, userJson(u)), "already registered") : note(text(409, "email taken"), "email taken");
        }
        u = new LinkedHashMap<>();
        u.put("id", ++nextId);
        u.put("username", str(d.get("username")).isEmpty() ? email.split("@")[0] : d.get("username"));
        u.put("email", email);
        u.put("password", password);
        u.put("first_name", "");
        u.put("last_name", "");
        u.put("phone", "");
        u.put("urlname", str(u.get("username")).toLowerCase());
        u.put("avatar", "");
        u.put("authentication_token", randomToken());
        u.put("confirmed", false);
        u.put("voyages", new ArrayList<>());
        users.add(u);
        return note(json(200, userJson(u)), "registered user " + u.get("id"));
    }

    private Res login(Req r, boolean withoutPassword) throws Exception {
        Map<String, Object> d = dict(r, "GNVBOAKREWQGTEQO");
        Map<String, Object> u = null;
        if (withoutPassword) {
            String ref = str(d.get("booking_reference"));
            for (Map<String, Object> v : voyages) {
                if (!ref.isEmpty() && ref.equalsIgnoreCase(str(v.get("booking_reference")))) {
                    for (Map<String, Object> c : users) {
                        if (list(c.get("voyages")).contains(v.get("id")) && str(d.get("last_name")).equalsIgnoreCase(str(c.get("last_name")))) u = c;
                    }
                }
            }
            if (u == null) return note(text(401, "Unknown booking"), "login refused");
        } else if (!str(d.get("authentication_token")).isEmpty() && d.get("user_password") == null) {
            u = userByToken(str(d.get("authentication_token")));
            if (u == null) return note(text(401, "Invalid token"), "login refused");
        } else {
            String name = str(d.get(d.containsKey("email") ? "email" : "user_name_or_email"));
            u = findUser("email", name);
            if (u == null) u = findUser("username", name);
            if (u == null) return note(text(404, "Unknown user"), "login refused: unknown user");
            // Single sign-on (Azure, Auth0, Okta) sends the provider's token instead of a password.
            String sso = str(d.get("azure_token_2")) + str(d.get("auth0_token")) + str(d.get("okta_token"));
            if (!sso.isEmpty() && !sso.equals(str(u.get("sso_token")))) return note(text(401, "Invalid token"), "login refused: wrong sso token");
            if (sso.isEmpty() && !str(d.get("user_password")).equals(u.get("password"))) return note(text(401, "Wrong password"), "login refused: wrong password");
        }
        Map<String, Object> out = userJson(u);
        List<Object> groups = new ArrayList<>();
        for (Map<String, Object> v : userVoyageList(u)) groups.addAll(list(v.get("group_infos")));
        out.put("group_infos_array", groups);
        out.put("ancillaries", u.containsKey("ancillaries") ? u.get("ancillaries") : new ArrayList<>());
        out.put("group_id", u.containsKey("group_id") ? u.get("group_id") : 0);
        return note(json(200, out), "login user " + u.get("id"));
    }

    private Res mailUser(Req r) throws Exception {
        Map<String, Object> d = dict(r, "GNVBOAKREWQGTEQO");
        Map<String, Object> u = findUser("email", str(d.get("email")));
        return u == null ? note(text(404, "Unknown user"), "unknown email") : note(empty(200), "mail sent to " + u.get("email"));
    }

    private Res loginMode(Req r) {
        Map<String, Object> u = findUser("email", str(r.query.get("email")));
        if (u == null) return text(404, "Unknown user");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("login_mode", u.containsKey("login_mode") ? u.get("login_mode") : "email_password");
        return json(200, out);
    }

    private Res firebaseToken(Req r) {
        Map<String, Object> u = userFromAuth(r);
        if (u == null) return text(401, "Unauthorized");
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String header = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = b64.encodeToString(("{\"uid\":\"" + u.get("id") + "\"}").getBytes(StandardCharsets.UTF_8));
        return text(200, header + "." + payload + "." + b64.encodeToString(md5((header + payload).getBytes(StandardCharsets.UTF_8))));
    }

    private Res claireToken(Req r) {
        Map<String, Object> u = userFromAuth(r);
        if (u == null) return text(401, "Unauthorized");
        return text(200, "claire-" + u.get("id") + "-" + r.query.get("guide_id") + "-" + hex(md5(str(u.get("authentication_token")).getBytes(StandardCharsets.UTF_8)), 4));
    }

    // ------------------------------------------------------------------ voyages

    private Res userVoyages(Req r) throws Exception {
        Map<String, Object> d = dict(r, "PLGRGNNDDAR");
        Map<String, Object> u = userByToken(str(d.get("authentication_token")));
        if (u == null) return note(text(401, "Unauthorized"), "bad token");
        savePushInfo(d, u);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> v : userVoyageList(u)) out.add(voyageJson(v));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("voyages", out);
        return note(json(200, body), out.size() + " voyages");
    }

    private Res getVoyage(Req r) throws Exception {
        Map<String, Object> d = dict(r, "PLGRGNNDDAR");
        Map<String, Object> u = userByToken(str(d.get("authentication_token")));
        if (u == null) return note(text(401, "Unauthorized"), "bad token");
        savePushInfo(d, u);
        Map<String, Object> v = voyage(num(d.get("voyage_id")));
        // A voyage taken off the account answers 203; one locked to another device 423 with the lock time.
        if (v != null && list(u.get("removed_voyages")).contains(v.get("id"))) return note(empty(203), "voyage removed from the account");
        if (v == null || !list(u.get("voyages")).contains(v.get("id"))) return text(404, "Unknown voyage");
        if (!str(v.get("locked_udid")).isEmpty() && !str(v.get("locked_udid")).equals(str(d.get("udid")))) {
            Map<String, Object> lock = new LinkedHashMap<>();
            lock.put("lock_timestamp", v.get("lock_timestamp"));
            return note(json(423, Map.of("voyage", lock)), "voyage locked to device " + v.get("locked_udid"));
        }
        // The app sends the time (seconds) of the copy it holds; last_update is in milliseconds.
        if (d.get("timestamp") != null && num(d.get("timestamp")) * 1000 >= num(v.get("last_update"))) return note(empty(304), "unchanged");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("voyage", voyageJson(v));
        return note(json(200, body), "voyage " + v.get("id"));
    }

    /** The voyage as sent: documents carry fresh presigned URLs. */
    private Map<String, Object> voyageJson(Map<String, Object> v) {
        Map<String, Object> out = new LinkedHashMap<>(v);
        List<Object> docs = new ArrayList<>();
        for (Object o : list(v.get("trip_information_documents"))) {
            Map<String, Object> doc = new LinkedHashMap<>(map(o));
            doc.remove("content");
            doc.put("presigned_url", presign(num(doc.get("id"))));
            docs.add(doc);
        }
        out.put("trip_information_documents", docs);
        return out;
    }

    private void savePushInfo(Map<String, Object> d, Map<String, Object> u) {
        if (d.get("push_notification_info") instanceof Map) {
            u.put("push_notification_info", d.get("push_notification_info"));
        }
    }

    private Res createTraveler(Req r) {
        Map<String, Object> u = userFromAuth(r);
        if (u == null) return text(401, "Unauthorized");
        Map<String, Object> b = Json.obj(r.text());
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", ++nextId);
        v.put("name", b.get("name"));
        v.put("start_date", b.get("start_date"));
        v.put("end_date", b.get("end_date"));
        v.put("voyage_type", b.get("trip_type"));
        if (b.containsKey("agency_id")) v.put("agency_id", b.get("agency_id"));
        v.put("role", "traveler");
        v.put("booking_status", "confirmed");
        v.put("creator_id", u.get("id"));
        v.put("last_update", System.currentTimeMillis());
        v.put("destinations", new ArrayList<>());
        voyages.add(v);
        list(u.get("voyages")).add(v.get("id"));
        return note(json(200, v), "created voyage " + v.get("id"));
    }

    /** https://{ApiConfig.host}/{id}/...: traveler update, tracking, overview, activities, documents. */
    private Res voyageService(Req r, String[] s) throws Exception {
        Map<String, Object> u = userFromAuth(r);
        if (u == null) return text(401, "Unauthorized");
        Map<String, Object> v = voyage(num(s[0]));
        if (v == null || !list(u.get("voyages")).contains(v.get("id"))) return text(404, "Unknown voyage");
        String what = s[1];
        if (what.equals("traveler") && r.method.equals("PUT")) {
            v.putAll(Json.obj(r.text()));
            v.put("last_update", System.currentTimeMillis());
            return note(json(200, v), "updated voyage " + v.get("id"));
        }
        if (what.equals("tracking") || what.equals("other_travellers_overview")) {
            return text(200, "https://" + r.host + "/pages/" + v.get("id") + "/" + what + "?user=" + u.get("id"));
        }
        if (what.equals("activities")) {
            List<Object> acts = listIn(v, "activities");
            if (r.method.equals("POST")) {
                Object b = Json.parse(r.text());
                List<Object> created = new ArrayList<>();
                for (Object o : b instanceof List ? list(b) : List.of(b)) {
                    Map<String, Object> a = new LinkedHashMap<>(map(o));
                    a.put("id", ++nextId);
                    acts.add(a);
                    created.add(a);
                }
                v.put("last_update", System.currentTimeMillis());
                return note(json(200, b instanceof List ? created : created.get(0)), created.size() + " activities added");
            }
            Map<String, Object> a = s.length > 2 ? findIn(acts, "id", num(s[2])) : null;
            if (a == null) return text(404, "Unknown activity");
            if (r.method.equals("PUT")) {
                a.putAll(Json.obj(r.text()));
                a.put("id", num(s[2]));
                return json(200, a);
            }
            if (r.method.equals("DELETE")) {
                acts.remove(a);
                return note(empty(200), "activity deleted");
            }
        }
        if (what.equals("documents")) {
            List<Object> docs = listIn(v, "trip_information_documents");
            if (r.method.equals("POST")) {
                Map<String, Object> doc = multipartDocument(r);
                if (doc == null) return text(400, "document part required");
                doc.put("id", ++nextId);
                docs.add(doc);
                Map<String, Object> out = new LinkedHashMap<>(doc);
                out.remove("content");
                out.put("presigned_url", presign(num(doc.get("id"))));
                return note(json(200, out), "document " + doc.get("id") + " stored");
            }
            Map<String, Object> doc = s.length > 2 ? findIn(docs, "id", num(s[2])) : null;
            if (doc == null) return text(404, "Unknown document");
            if (r.method.equals("DELETE")) {
                docs.remove(doc);
                return note(empty(200), "document deleted");
            }
        }
        return text(405, "Unsupported");
    }

    // ------------------------------------------------------------------ documents

    private String presign(long id) {
        return "https://files.guidebook.example/documents/" + id + "?expires=" + (System.currentTimeMillis() / 1000 + 3600);
    }

    private Res presignedUrl(Req r, long id) {
        if (userFromAuth(r) == null) return text(401, "Unauthorized");
        return findDocument(id) == null ? text(404, "Unknown document") : text(200, presign(id));
    }

    private Res documentFile(Req r, long id) {
        Map<String, Object> doc = findDocument(id);
        if (doc == null) return text(404, "Unknown document");
        long expires = r.query.containsKey("expires") ? num(r.query.get("expires")) : 0;
        if (expires < System.currentTimeMillis() / 1000) return note(text(403, "Link expired"), "expired link");
        Object content = doc.get("content");
        byte[] bytes = content instanceof byte[] ? (byte[]) content : str(content).getBytes(StandardCharsets.UTF_8);
        return new Res(200, str(doc.get("type")).isEmpty() ? "application/octet-stream" : str(doc.get("type")), bytes);
    }

    private Map<String, Object> findDocument(long id) {
        for (Map<String, Object> v : voyages) {
            Map<String, Object> doc = findIn(list(v.get("trip_information_documents")), "id", id);
            if (doc != null) return doc;
        }
        return null;
    }

    /** The "document" file part (kept with its name and type) and the "name" part. */
    private Map<String, Object> multipartDocument(Req r) {
        String type = str(r.header("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        Map<String, Object> doc = new LinkedHashMap<>();
        for (String part : all.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (name.group(1).equals("document")) {
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                Matcher ct = Pattern.compile("(?i)Content-Type: *([^\r\n]*)").matcher(head);
                doc.put("file_name", file.find() ? file.group(1) : "document");
                doc.put("type", ct.find() ? ct.group(1).trim() : "application/octet-stream");
                doc.put("content", content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name.group(1).equals("name")) {
                doc.put("name", new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return doc.containsKey("content") ? doc : null;
    }

    // ------------------------------------------------------------------ trip service /v1

    private Res tripService(Req r, String[] s) throws Exception {
        Map<String, Object> u = userFromAuth(r);
        if (s[1].equals("group") && s.length > 3 && s[3].equals("voyage_list_menu_items")) {
            for (Map<String, Object> v : voyages) {
                Map<String, Object> g = findIn(list(v.get("group_infos")), "id", num(s[2]));
                if (g != null) return json(200, g.containsKey("menu_items") ? g.get("menu_items") : new ArrayList<>());
            }
            return text(404, "Unknown group");
        }
        if (u == null) return text(401, "Unauthorized");
        String m = r.method;
        if (s[1].equals("travelers") && s.length > 3) {
            String what = s[3];
            if (what.equals("guides") && s.length > 5 && s[4].equals("import")) {
                String code = decode(s[5]);
                for (Map<String, Object> v : voyages) {
                    if (code.equalsIgnoreCase(str(v.get("identifier"))) || code.equalsIgnoreCase(str(v.get("booking_reference")))) {
                        if (!list(u.get("voyages")).contains(v.get("id"))) list(u.get("voyages")).add(v.get("id"));
                        list(u.get("removed_voyages")).remove(v.get("id"));
                        return note(json(200, voyageJson(v)), "imported voyage " + v.get("id"));
                    }
                }
                return text(404, "Unknown code");
            }
            if (what.equals("guides") && s.length > 4) {
                Map<String, Object> v = voyage(num(s[4]));
                if (v == null || !list(u.get("voyages")).contains(v.get("id"))) return text(404, "Unknown voyage");
                if (m.equals("DELETE")) {
                    list(u.get("voyages")).remove(v.get("id"));
                    listIn(u, "removed_voyages").add(v.get("id"));
                    return note(empty(200), "voyage " + v.get("id") + " removed");
                }
                if (s.length > 5 && s[5].equals("share_flight_alerts")) {
                    listIn(v, "flight_alerts").add(Json.obj(r.text()).get("flights"));
                    return note(empty(200), "flight alerts shared");
                }
            }
            if (what.equals("location")) {
                listIn(u, "locations").add(Json.obj(r.text()));
                return note(empty(200), "location stored");
            }
            if (what.equals("voyage_approvals")) return json(200, listIn(u, "voyage_approvals"));
            if (what.equals("journal_settings")) {
                if (m.equals("PUT") || m.equals("POST")) u.put("journal_settings", Json.obj(r.text()));
                return json(200, u.containsKey("journal_settings") ? u.get("journal_settings") : new LinkedHashMap<>());
            }
            if (what.equals("user_data")) {
                if (m.equals("PUT") || m.equals("POST")) u.put("user_data", Json.obj(r.text()));
                return json(200, u.containsKey("user_data") ? u.get("user_data") : Json.obj("{\"user_pois\":[],\"favorites\":[]}"));
            }
        }
        if (s[1].equals("voyages") && s.length > 3) {
            Map<String, Object> v = voyage(num(s[2]));
            if (v == null || !list(u.get("voyages")).contains(v.get("id"))) return text(404, "Unknown voyage");
            switch (s[3]) {
                case "journal": {
                    for (Map<String, Object> j : journals) {
                        if (num(j.get("voyage_id")) == num(v.get("id")) && num(j.get("user_id")) == num(u.get("id"))) return json(200, j);
                    }
                    // none yet: a 4xx would tell the app the voyage's journal is gone
                    return empty(204);
                }
                case "expenses": {
                    List<Object> expenses = listIn(v, "expenses");
                    if (m.equals("POST")) {
                        Map<String, Object> e = Json.obj(r.text());
                        e.put("id", ++nextId);
                        expenses.add(e);
                    }
                    Map<String, Object> out = new LinkedHashMap<>();
                    out.put("expenses", expenses);
                    return json(200, out);
                }
                case "user_reviews":
                    return userReviews(r, u, v);
                default:
            }
        }
        if (s[1].equals("journals")) return journal(r, s, u);
        return text(404, "Not found");
    }

    private Res userReviews(Req r, Map<String, Object> u, Map<String, Object> v) {
        if (r.method.equals("POST")) {
            List<Object> ids = new ArrayList<>();
            for (Object o : list(Json.parse(r.text()))) {
                Map<String, Object> in = map(o);
                Map<String, Object> review = null;
                for (Map<String, Object> rv : reviews) {
                    if (num(rv.get("user_id")) == num(u.get("id")) && num(rv.get("voyage_id")) == num(v.get("id"))
                            && num(rv.get("user_poi_id")) == num(in.get("user_poi_id"))) review = rv;
                }
                if (review == null) {
                    review = new LinkedHashMap<>();
                    review.put("id", ++nextId);
                    review.put("user_id", u.get("id"));
                    review.put("voyage_id", v.get("id"));
                    review.put("user_poi_id", in.get("user_poi_id"));
                    reviews.add(review);
                }
                review.put("text", in.get("text"));
                review.put("rating", in.get("rating"));
                review.put("updated_at", System.currentTimeMillis());
                if (Boolean.TRUE.equals(in.get("return_review_id"))) {
                    Map<String, Object> id = new LinkedHashMap<>();
                    id.put(String.valueOf(num(in.get("user_poi_id"))), review.get("id"));
                    ids.add(id);
                }
            }
            return note(json(200, ids), ids.size() + " reviews stored");
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> rv : reviews) {
            if (num(rv.get("user_id")) == num(u.get("id")) && num(rv.get("voyage_id")) == num(v.get("id"))) out.add(rv);
        }
        return json(200, out);
    }

    /** /v1/journals[/local/{localId} | /{id}[/entries[/{eid}[/download_url]]]]. */
    private Res journal(Req r, String[] s, Map<String, Object> u) {
        String m = r.method;
        if (s.length == 2 && m.equals("POST")) {
            Map<String, Object> j = Json.obj(r.text());
            j.put("id", ++nextId);
            j.put("user_id", u.get("id"));
            journals.add(j);
            return note(json(200, j), "journal " + j.get("id") + " created");
        }
        if (s.length == 4 && s[2].equals("local")) {
            for (Map<String, Object> j : journals) {
                if (num(j.get("user_id")) == num(u.get("id")) && num(j.get("id_local")) == num(s[3])) return json(200, j);
            }
            return text(200, "{}");
        }
        Map<String, Object> j = s.length > 2 ? findIn(new ArrayList<>(journals), "id", num(s[2])) : null;
        if (j == null || num(j.get("user_id")) != num(u.get("id"))) return text(404, "Unknown journal");
        if (s.length == 3) {
            if (m.equals("DELETE")) {
                journals.remove(j);
                return note(empty(200), "journal deleted");
            }
            if (m.equals("PUT")) {
                j.putAll(Json.obj(r.text()));
                j.put("id", num(s[2]));
                // the user's journal settings show the journal they name
                Map<String, Object> settings = map(u.get("journal_settings"));
                if (num(settings.get("journal_id")) == num(s[2])) {
                    settings.put("journal_name", j.get("name"));
                    settings.put("journal_privacy", j.get("privacy"));
                }
            }
            if (r.query.containsKey("local_id")) j.put("id_local", num(r.query.get("local_id")));
            return json(200, j);
        }
        if (s[3].equals("entries")) {
            List<Object> entries = listIn(j, "entries");
            if (s.length == 4 && m.equals("POST")) {
                Map<String, Object> e = Json.obj(r.text());
                e.put("id", ++nextId);
                e.put("user_id", u.get("id"));
                entries.add(e);
                return note(json(200, e), "entry " + e.get("id") + " added");
            }
            Map<String, Object> e = s.length > 4 ? findIn(entries, "id", num(s[4])) : null;
            if (e == null) return text(404, "Unknown entry");
            if (s.length > 5 && s[5].equals("download_url")) return text(200, str(e.get("url")));
            if (m.equals("DELETE")) {
                entries.remove(e);
                return note(empty(200), "entry deleted");
            }
            if (m.equals("PUT")) {
                e.putAll(Json.obj(r.text()));
                e.put("id", num(s[4]));
                return note(json(200, e), "entry " + s[4] + " changed");
            }
            return json(200, e);
        }
        return text(404, "Not found");
    }

    // ------------------------------------------------------------------ push

    private Res binding(Req r) throws Exception {
        if (r.method.equals("DELETE")) {
            String address = str(Json.obj(r.text()).get("address"));
            if (userFromAuth(r) == null) return text(401, "Unauthorized");
            return bindings.remove(address) != null ? note(empty(200), "unbound " + address) : text(404, "Unknown binding");
        }
        Map<String, Object> d = decryptDict(r, "YOUR_16_BYTE_KEY");
        String address = str(d.get("address"));
        if (address.isEmpty()) return text(400, "address required");
        d.put("sid", "BS" + hex(md5(address.getBytes(StandardCharsets.UTF_8)), 8));
        bindings.put(address, d);
        return note(json(200, d), "bound " + d.get("identity") + " " + address);
    }

    private Res fcm(Req r) {
        String key = str(r.header("Authorization"));
        if (!key.startsWith("key=") || key.length() <= 4) return text(401, "Missing server key");
        Map<String, Object> msg = Json.obj(r.text());
        pushes.add(msg);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("message_id", ++nextId);
        return note(json(200, out), "push to " + msg.get("condition"));
    }

    // ------------------------------------------------------------------ catalogue

    private Res catalogFile() throws Exception {
        String key = buildKey(key("PLWEFOJRGINGERA_sk"), key("PLWEFOJRGINGERA_em"), key("PLWEFOJRGINGERA_ss"));
        byte[] enc = encrypt(Json.write(catalog).getBytes(StandardCharsets.UTF_8), key);
        return text(200, Base64.getEncoder().encodeToString(enc));
    }

    // ------------------------------------------------------------------ users and auth

    private Map<String, Object> userJson(Map<String, Object> u) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[]{"id", "username", "email", "first_name", "last_name", "phone", "urlname", "avatar", "authentication_token"}) {
            out.put(k, u.get(k));
        }
        out.put("traveler_id", u.get("id"));
        return out;
    }

    private Map<String, Object> findUser(String field, String value) {
        for (Map<String, Object> u : users) {
            if (!value.isEmpty() && value.equalsIgnoreCase(str(u.get(field)))) return u;
        }
        return null;
    }

    /** The user whose token the given credentials text holds (or whose e-mail and password it holds). */
    private Map<String, Object> userByToken(String credentials) {
        if (credentials.isEmpty()) return null;
        for (Map<String, Object> u : users) {
            if (credentials.contains(str(u.get("authentication_token")))
                    || (credentials.contains(str(u.get("email"))) && credentials.contains(str(u.get("password"))))) return u;
        }
        return null;
    }

    /** Authorization: "Basic b64" or bare b64 of the user's credentials. */
    private Map<String, Object> userFromAuth(Req r) {
        String auth = str(r.header("Authorization")).trim();
        if (auth.regionMatches(true, 0, "Basic ", 0, 6)) auth = auth.substring(6).trim();
        try {
            return userByToken(new String(Base64.getDecoder().decode(auth), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return userByToken(auth);
        }
    }

    private List<Map<String, Object>> userVoyageList(Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : list(u.get("voyages"))) {
            Map<String, Object> v = voyage(num(id));
            if (v != null) out.add(v);
        }
        return out;
    }

    private Map<String, Object> voyage(long id) {
        return findIn(new ArrayList<>(voyages), "id", id);
    }

    // ------------------------------------------------------------------ X-mTrip-Dict and keys

    /** The X-mTrip-Dict header decrypted with the key the app builds from the named fragments. */
    private Map<String, Object> dict(Req r, String fragments) throws Exception {
        return decryptDict(r, buildKey(key(fragments + "_sk"), key(fragments + "_em"), key(fragments + "_ss")));
    }

    private Map<String, Object> decryptDict(Req r, String key) throws Exception {
        String header = r.header("X-mTrip-Dict");
        if (header == null) throw new IllegalArgumentException("X-mTrip-Dict missing");
        return Json.obj(decrypt(key, header));
    }

    private String key(String name) {
        String v = strings.get(name);
        if (v == null) throw new IllegalStateException("No string resource " + name);
        return v;
    }

    private static Map<String, String> readStrings(File resDir) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        File[] files = resDir.listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null) return out;
        Pattern p = Pattern.compile("<string name=\"([^\"]+)\"[^>]*>(.*?)</string>", Pattern.DOTALL);
        for (File f : files) {
            Matcher m = p.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            while (m.find()) out.put(m.group(1), m.group(2).replace("\\'", "'"));
        }
        return out;
    }

    // Same scheme as the app's CipherUtils: AES/ECB/PKCS5; the key text's UTF-8 bytes are the AES
    // key when there are 16, 24 or 32 of them, else their SHA-256; buildKey joins the fragments.
    static byte[] encrypt(byte[] data, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, keySpec(key));
        return c.doFinal(data);
    }

    static String decrypt(String key, String base64) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, keySpec(key));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }

    static String buildKey(String a, String b, String c) {
        return a + b + c;
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        if (k.length != 16 && k.length != 24 && k.length != 32) {
            k = MessageDigest.getInstance("SHA-256").digest(k);
        }
        return new SecretKeySpec(k, "AES");
    }

    // ------------------------------------------------------------------ helpers

    private Object readJson(String name, String empty) throws IOException {
        File f = new File(dataDir, name);
        return Json.parse(f.isFile() ? datesFromToday(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : empty);
    }

    /** Seed dates written "today+N" or "today+N hh:mm:ss" (days ahead, so they never pass) become yyyy-MM-dd dates. */
    public static String datesFromToday(String json) {
        Matcher m = Pattern.compile("\"today\\+(\\d+)([ \\d:]*)\"").matcher(json);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, "\"" + java.time.LocalDate.now().plusDays(Long.parseLong(m.group(1))) + m.group(2) + "\"");
        }
        return m.appendTail(out).toString();
    }

    /** Guide packages (data.json) keep dates as Unix seconds: there a seed date "today+N" is the start of that day. */
    static String secondsFromToday(String json) {
        Matcher m = Pattern.compile("\"today\\+(\\d+)\"").matcher(json);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, String.valueOf(java.time.LocalDate.now().plusDays(Long.parseLong(m.group(1)))
                    .atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond()));
        }
        return m.appendTail(out).toString();
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> list(Object o) {
        return o instanceof List ? (List<T>) o : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    /** The list stored under key in m, created when missing. */
    static List<Object> listIn(Map<String, Object> m, String key) {
        if (!(m.get(key) instanceof List)) m.put(key, new ArrayList<>());
        return list(m.get(key));
    }

    static Map<String, Object> findIn(List<?> l, String field, long value) {
        for (Object o : l) {
            if (o instanceof Map && num(((Map<?, ?>) o).get(field)) == value) return map(o);
        }
        return null;
    }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return o == null ? -1 : (long) Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static boolean isNum(String s) {
        return !s.isEmpty() && s.chars().allMatch(Character::isDigit);
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes, int count) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < count; k++) sb.append(String.format("%02x", bytes[k]));
        return sb.toString();
    }

    private static String randomToken() {
        byte[] b = new byte[12];
        new SecureRandom().nextBytes(b);
        return hex(b, 12);
    }

    static Res json(int status, Object body) {
        return new Res(status, "application/json", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    static Res text(int status, String body) {
        return new Res(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static Res empty(int status) {
        return new Res(status, null, new byte[0]);
    }

    static Res note(Res res, String note) {
        res.note = note;
        return res;
    }
}
