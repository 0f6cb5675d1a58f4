package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Replacement of the app's shop server, which can't be had: a small HTTP server on loopback that
 * keeps a baby shop in memory (seeded from shop.json) and answers every endpoint the app calls
 * under /appapi/, in the shapes the client reads, plus the checkout
 * page, placeholder images under /img/ and the recommendation endpoint /rcom/recommend used by
 * the personalisation SDK's stand-in.
 * <p>
 * The caller is taken from the JWT in header AppAPIAuthentication ("APIBaerer &lt;jwt&gt;"); its
 * HS512 signature is checked with the app's own secret (JWTGenerator.secret, read at run time).
 * Identity CLIENT_APP is the guest; any other identity must be a customer e-mail with its
 * password (claims IDENTITY / IDENTITYPASSWORD).
 */
public class ShopServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String API = "appapi";

    private final HttpServer mHttp;
    private final ExecutorService mExecutor;
    private final Shop mShop;
    private final String mSecret;
    private final String mBase;
    private final Map<String, byte[]> mImages = new ConcurrentHashMap<>();

    //region life cycle
    private ShopServer(int port) throws IOException {
        InputStream seed = ShopServer.class.getResourceAsStream("/shop.json");
        if (seed == null) {
            throw new IOException("shop.json not on the class path");
        }
        mShop = new Shop(seed);
        mSecret = appSecret();
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", this::handle);
        InetSocketAddress at = mHttp.getAddress();
        mBase = "http://" + at.getAddress().getHostAddress() + ":" + at.getPort() + "/";
    }

    /** Starts a fresh shop on loopback; port 0 picks a free port. */
    public static ShopServer start(int port) throws IOException {
        ShopServer s = new ShopServer(port);
        s.mHttp.start();
        return s;
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    /** The stored shop, for tests to look at what the app changed. */
    public Shop shop() {
        return mShop;
    }

    /** The HMAC secret the app signs its JWTs with (a Base64 key, as jjwt reads it). */
    private static String appSecret() throws IOException {
        try {
            Class<?> gen = Class.forName("com.seldevel.android.helpers.JWTGenerator", true, ShopServer.class.getClassLoader());
            Field f = gen.getDeclaredField("secret");
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IOException("JWT secret not readable", e);
        }
    }
    //endregion

    //region plumbing
    /** A reply that ends a handler early. */
    private static class Reply extends RuntimeException {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /** Who calls: a guest, a customer, or nobody valid. */
    private static class Caller {
        boolean signed;
        String identity;
        Shop.User user;

        boolean guest() {
            return "CLIENT_APP".equals(identity) || identity == null;
        }
    }

    private static class Call {
        HttpExchange ex;
        String method;
        List<String> seg;
        Map<String, String> query;
        String body;
        List<String> args = new ArrayList<>();
        Caller caller;

        JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(body);
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (RuntimeException ignored) {
            }
            throw new Reply(400, flags(false, true, "Ungültige Anfrage"));
        }

        /** Matches "METHOD a/b/*"; '*' takes any one segment, kept in args. */
        boolean is(String pattern) {
            String[] p = pattern.split(" ");
            if (!p[0].equals(method)) {
                return false;
            }
            List<String> want = p.length > 1 ? Arrays.asList(p[1].split("/")) : Collections.emptyList();
            if (want.size() != seg.size()) {
                return false;
            }
            List<String> got = new ArrayList<>();
            for (int i = 0; i < want.size(); i++) {
                if (want.get(i).equals("*")) {
                    got.add(seg.get(i));
                } else if (!want.get(i).equals(seg.get(i))) {
                    return false;
                }
            }
            args = got;
            return true;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call();
            c.ex = ex;
            c.method = ex.getRequestMethod();
            c.seg = new ArrayList<>();
            for (String s : ex.getRequestURI().getPath().split("/")) {
                if (!s.isEmpty()) {
                    c.seg.add(s);
                }
            }
            c.query = query(ex.getRequestURI().getRawQuery());
            c.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            c.caller = caller(ex.getRequestHeaders().getFirst("AppAPIAuthentication"));
            Object out;
            try {
                out = route(c);
            } catch (Reply r) {
                sendJson(ex, r.status, r.body);
                return;
            }
            if (out != null) {
                sendJson(ex, 200, out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, flags(false, true, "Serverfehler"));
        } finally {
            ex.close();
        }
    }

    private Caller caller(String header) {
        Caller who = new Caller();
        if (header == null) {
            who.signed = true;
            return who;
        }
        String jwt = header.startsWith("APIBaerer ") ? header.substring("APIBaerer ".length()).trim() : header.trim();
        try {
            Claims claims = Jwts.parser().setSigningKey(mSecret).parseClaimsJws(jwt).getBody();
            who.signed = true;
            who.identity = claims.get("IDENTITY", String.class);
            String password = claims.get("IDENTITYPASSWORD", String.class);
            if (!who.guest()) {
                who.user = mShop.authenticate(who.identity, password);
            }
        } catch (RuntimeException e) {
            who.signed = false;
        }
        return who;
    }

    /** Shop content: any token the app signed (guest or customer); a bad signature gets IsTokenValid false. */
    private static void requireToken(Call c) {
        if (!c.caller.signed) {
            throw new Reply(200, flags(false, false, "Token ungültig"));
        }
    }

    /** The logged-in customer; else IsTokenValid false (bad credentials) or a not-logged-in answer. */
    private static Shop.User requireUser(Call c, int failStatus) {
        if (!c.caller.signed || (!c.caller.guest() && c.caller.user == null)) {
            throw new Reply(failStatus, flags(false, false, "Token ungültig"));
        }
        if (c.caller.user == null) {
            throw new Reply(failStatus, flags(false, true, "Bitte melde dich an."));
        }
        return c.caller.user;
    }

    static Map<String, Object> flags(boolean ok, boolean tokenValid, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("IsSuccessful", ok);
        m.put("IsTokenValid", tokenValid);
        m.put("Message", message);
        return m;
    }

    private static Map<String, Object> ok() {
        return flags(true, true, "");
    }

    private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static void sendHtml(HttpExchange ex, int status, String title, String html) throws IOException {
        String page = "<!DOCTYPE html><html lang=\"de\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + html + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsString());
            }
        }
        return out;
    }

    private static int amount(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            throw new Reply(400, flags(false, true, "Ungültige Menge"));
        }
    }

    static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        f.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        return f.format(new Date(ms));
    }

    private static String price(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** Absolute address of a path the data names relative to this server. */
    private String abs(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return mBase + (path.startsWith("/") ? path.substring(1) : path);
    }

    private List<String> abs(List<String> paths) {
        List<String> out = new ArrayList<>();
        for (String p : paths) {
            out.add(abs(p));
        }
        return out;
    }
    //endregion

    //region routing
    private Object route(Call c) throws IOException {
        if (!c.seg.isEmpty() && c.seg.get(0).equals(API)) {
            c.seg = new ArrayList<>(c.seg.subList(1, c.seg.size()));
            return api(c);
        }
        if (c.is("POST rcom/recommend")) return recommend(c);
        if (c.method.equals("GET") && !c.seg.isEmpty() && c.seg.get(0).equals("img")) {
            send(c.ex, 200, "image/png", image(String.join("/", c.seg)));
            return null;
        }
        if (c.is("POST checkout")) {
            checkout(c);
            return null;
        }
        if (c.is("GET checkout/confirm/*")) {
            sendHtml(c.ex, 200, "Bestellung abgeschlossen", "<h1>Vielen Dank für deine Bestellung!</h1><p>Bestellnummer: "
                    + c.args.get(0) + "</p>");
            return null;
        }
        if (c.is("GET checkout/exception")) {
            sendHtml(c.ex, 200, "Bestellung fehlgeschlagen", "<h1>Die Bestellung konnte nicht abgeschlossen werden.</h1>");
            return null;
        }
        if (c.is("GET impressum")) {
            sendHtml(c.ex, 200, "Impressum", mShop.information.getOrDefault("imprint", ""));
            return null;
        }
        if (c.is("GET hilfe")) {
            sendHtml(c.ex, 200, "Hilfe", helpPage());
            return null;
        }
        throw new Reply(404, flags(false, true, "Nicht gefunden"));
    }

    private Object api(Call c) {
        // accounts
        if (c.is("GET auth/login")) return login(c);
        if (c.is("GET auth/resetPass/*")) return resetPassword(c);
        if (c.is("POST auth/register")) return register(c);
        if (c.is("POST Auth/FbLogin")) return facebookLogin(c);
        if (c.is("GET account/getContactData")) return contactData(c);
        if (c.is("POST account/updateContactData")) return updateContactData(c);
        if (c.is("GET account/getAddress")) return address(c);
        if (c.is("POST account/updateAddress")) return updateAddress(c);
        if (c.is("POST Settings/Update")) return updateSettings(c);
        if (c.is("GET family/getAll")) return children(c);
        if (c.is("POST family/addChild")) return addChild(c);
        if (c.is("POST family/delete/*")) return deleteChild(c);
        if (c.is("POST family/update")) return updateChild(c);
        // shop
        if (c.is("GET v2/navigation-bar")) return navigation(c);
        if (c.is("GET v3/home")) return home(c);
        if (c.is("GET category/main")) return categories(c);
        if (c.is("POST v2/products")) return products(c);
        if (c.is("GET v2/products/*")) return productDetails(c);
        if (c.is("GET v2/suggestion")) return suggestions(c);
        if (c.is("GET v2/help")) return help(c);
        if (c.is("GET setting/information/*")) return information(c);
        // basket, orders, Meine Liste
        if (c.is("GET basket/getItems")) return basket(c);
        if (c.is("POST basket/update")) return updateBasket(c);
        if (c.is("POST basket/update/bulk")) return updateBasketBulk(c);
        if (c.is("GET basket/checkout")) return checkoutPage(c);
        if (c.is("GET orders/getAll")) return orders(c);
        if (c.is("GET orders/getDetails/*")) return orderDetails(c);
        if (c.is("POST orders/cancel")) return cancelOrder(c);
        if (c.is("GET v2/mylist")) return myList(c);
        if (c.is("POST v2/mylist")) return removeFromMyList(c);
        throw new Reply(404, flags(false, true, "Unbekannte Adresse"));
    }
    //endregion

    //region accounts
    /** The credentials travel only in the JWT (sub PW: IDENTITY = e-mail, IDENTITYPASSWORD = password). */
    private Object login(Call c) {
        Map<String, Object> m;
        if (!c.caller.signed) {
            m = flags(false, false, "Token ungültig");
        } else if (c.caller.user == null) {
            m = flags(false, true, "E-Mail-Adresse oder Passwort ist falsch.");
        } else {
            m = ok();
        }
        m.put("CustomerId", c.caller.user == null ? 0 : c.caller.user.customerId);
        return m;
    }

    private Object resetPassword(Call c) {
        requireToken(c);
        boolean known = mShop.requestPasswordReset(c.args.get(0));
        return flags(known, true, known ? "Wir haben dir eine E-Mail zum Zurücksetzen geschickt."
                : "Diese E-Mail-Adresse ist uns nicht bekannt.");
    }

    /** Body {email, passHash (the plain password), facebookId}; a taken e-mail is a 409. */
    private Object register(Call c) {
        requireToken(c);
        JsonObject b = c.json();
        String email = str(b, "email");
        String password = str(b, "passHash");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null || password.isEmpty()) {
            Map<String, Object> m = flags(false, true, "E-Mail-Adresse oder Passwort fehlt.");
            m.put("CustomerId", 0);
            throw new Reply(400, m);
        }
        Shop.User u = mShop.register(email, password);
        if (u == null) {
            Map<String, Object> m = flags(false, true, "Diese E-Mail-Adresse ist bereits registriert.");
            m.put("CustomerId", 0);
            throw new Reply(409, m);
        }
        Map<String, Object> m = ok();
        m.put("CustomerId", u.customerId);
        return m;
    }

    /** No customer here has linked a Facebook account: every Facebook login is refused. */
    private Object facebookLogin(Call c) {
        Map<String, Object> m = flags(false, true, "Kein Konto zu dieser Facebook-Anmeldung.");
        m.put("CustomerId", 0);
        return m;
    }

    private Object contactData(Call c) {
        Shop.User u = requireUser(c, 200);
        Map<String, Object> m = ok();
        m.put("userId", u.email);
        m.put("title", u.title);
        m.put("firm", u.firm);
        m.put("firstName", u.firstName);
        m.put("lastName", u.lastName);
        m.put("email", u.email);
        return m;
    }

    /** Body MyContactDto; a non-empty password changes it when oldPassword is right. */
    private Object updateContactData(Call c) {
        Shop.User u = requireUser(c, 200);
        JsonObject b = c.json();
        String error = mShop.updateContact(u, str(b, "title"), str(b, "firm"), str(b, "firstName"), str(b, "lastName"),
                str(b, "oldPassword"), str(b, "password"));
        return error == null ? ok() : flags(false, true, error);
    }

    private Object address(Call c) {
        Shop.User u = requireUser(c, 200);
        Map<String, Object> m = ok();
        m.put("userId", u.email);
        m.put("useDeliveryAddressAsBilling", u.useDeliveryAddressAsBilling);
        m.put("delivery", u.delivery);
        m.put("billing", u.billing);
        return m;
    }

    /** Body MyAddressDto; a bad post code answers Message "Post code is invalid". */
    private Object updateAddress(Call c) {
        Shop.User u = requireUser(c, 200);
        JsonObject b = c.json();
        Shop.Address delivery = b.has("delivery") && b.get("delivery").isJsonObject()
                ? GSON.fromJson(b.get("delivery"), Shop.Address.class) : null;
        Shop.Address billing = b.has("billing") && b.get("billing").isJsonObject()
                ? GSON.fromJson(b.get("billing"), Shop.Address.class) : null;
        boolean same = b.has("useDeliveryAddressAsBilling") && b.get("useDeliveryAddressAsBilling").getAsBoolean();
        String error = mShop.updateAddress(u, delivery, billing, same);
        return error == null ? ok() : flags(false, true, error);
    }

    /** Sent without JWT: body {userId: e-mail, payload: SettingsDto}. */
    private Object updateSettings(Call c) {
        JsonObject b = c.json();
        Shop.Settings s = b.has("payload") && b.get("payload").isJsonObject()
                ? GSON.fromJson(b.get("payload"), Shop.Settings.class) : null;
        boolean done = mShop.updateSettings(str(b, "userId"), s);
        return flags(done, true, done ? "" : "Unbekannter Kunde");
    }

    private Object children(Call c) {
        Shop.User u = requireUser(c, 200);
        Map<String, Object> m = ok();
        synchronized (mShop) {
            m.put("Children", new ArrayList<>(u.children));
        }
        return m;
    }

    /** Body ChildDto {userId "", gender boy|girl, firstName, dateOfBirth d/M/yyyy}. */
    private Object addChild(Call c) {
        Shop.User u = requireUser(c, 200);
        JsonObject b = c.json();
        String name = str(b, "firstName");
        String born = str(b, "dateOfBirth");
        if (name == null || name.trim().isEmpty() || born == null || !born.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
            return flags(false, true, "Name oder Geburtsdatum fehlt.");
        }
        String gender = str(b, "gender");
        mShop.addChild(u, name.trim(), "boy".equals(gender) || "girl".equals(gender) ? gender : "", born);
        return ok();
    }

    /** Body {UserId, Payload: PersonDto {Id, FirstName, DateOfBirth d/M/yyyy, ...}}; answers UpdateMemberDto {Id}. */
    private Object updateChild(Call c) {
        Shop.User u = requireUser(c, 200);
        JsonObject p = c.json().getAsJsonObject("Payload");
        synchronized (mShop) {
            for (Shop.Child child : u.children) {
                if (child.id.equals(str(p, "Id"))) {
                    child.firstName = str(p, "FirstName");
                    child.dateOfBirth = str(p, "DateOfBirth");
                    Map<String, Object> m = ok();
                    m.put("Id", child.id);
                    return m;
                }
            }
        }
        return flags(false, true, "Familienmitglied nicht gefunden");
    }

    private Object deleteChild(Call c) {
        Shop.User u = requireUser(c, 200);
        boolean done = mShop.deleteChild(u, c.args.get(0));
        return flags(done, true, done ? "" : "Familienmitglied nicht gefunden");
    }
    //endregion

    //region shop
    private Object navigation(Call c) {
        requireToken(c);
        Map<String, Object> m = ok();
        m.put("items", mShop.navigation);
        return m;
    }

    /** The home rows with absolute image addresses, and the app version the shop requires. */
    private Object home(Call c) {
        requireToken(c);
        JsonArray rows = mShop.home.deepCopy();
        absImages(rows);
        Map<String, Object> m = ok();
        String version = mShop.getRequiredVersion();
        if (version != null) {
            m.put("requiredVersion", version);
        }
        m.put("homeRows", rows);
        return m;
    }

    private void absImages(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                absImages(x);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                if (entry.getKey().equals("images") && entry.getValue().isJsonArray()) {
                    JsonArray urls = new JsonArray();
                    for (JsonElement u : entry.getValue().getAsJsonArray()) {
                        urls.add(abs(u.getAsString()));
                    }
                    entry.setValue(urls);
                } else {
                    absImages(entry.getValue());
                }
            }
        }
    }

    private Object categories(Call c) {
        requireToken(c);
        Map<String, Object> m = ok();
        synchronized (mShop) {
            m.put("Categories", categoryList(mShop.catalog.categories, mShop.catalog.products, false));
        }
        return m;
    }

    /** CategoryM trees with product counts over the given products; prune drops the empty ones. */
    private List<Map<String, Object>> categoryList(List<Catalog.Category> list, List<Catalog.Product> in, boolean prune) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Catalog.Category cat : list) {
            int count = mShop.catalog.count(in, cat);
            if (prune && count == 0) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Name", cat.name);
            m.put("Count", String.valueOf(count));
            m.put("Link", "kategorie/" + cat.path());
            m.put("OutletLink", "outlet/" + cat.path());
            m.put("Image", abs(cat.image));
            m.put("Icon", abs(cat.icon));
            m.put("SaleImage", abs(cat.saleImage));
            List<Map<String, Object>> brands = new ArrayList<>();
            for (String code : cat.topBrands) {
                Catalog.Brand b = mShop.catalog.brand(code);
                if (b != null) {
                    Map<String, Object> bm = new LinkedHashMap<>();
                    bm.put("name", b.name);
                    bm.put("image", abs(b.image));
                    bm.put("link", "marke/" + b.code + "/");
                    brands.add(bm);
                }
            }
            m.put("TopBrands", brands);
            m.put("Children", categoryList(cat.children, in, prune));
            out.add(m);
        }
        return out;
    }

    /**
     * POST v2/products/: one answer for both readers, the filter lists (ProductOverviewDto) and the
     * product page (ProductOverviewFilter). The filter lists cover every product behind the link or
     * keyword; Products is the requested page after the filter codes, price range and sorting.
     */
    private Object products(Call c) {
        requireToken(c);
        JsonObject b = c.json();
        String keyword = str(b, "keyword");
        Map<String, Object> m = ok();
        synchronized (mShop) {
            Catalog cat = mShop.catalog;
            List<Catalog.Product> base = keyword != null && !keyword.trim().isEmpty()
                    ? cat.byKeyword(keyword) : cat.byLink(str(b, "link"));
            List<Catalog.Product> hits = Catalog.filter(base, strings(b, "brandCodes"), strings(b, "sizeCodes"),
                    strings(b, "colorCodes"), strings(b, "genderCodes"), str(b, "minPrice"), str(b, "maxPrice"));
            Catalog.sort(hits, str(b, "sort"));
            int offset = Math.max(0, parseInt(str(b, "offset"), 0));
            int size = Math.max(0, parseInt(str(b, "pageSize"), 10));
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = offset; i < hits.size() && i < offset + size; i++) {
                page.add(productJson(hits.get(i)));
            }
            m.put("Products", page);

            double min = Double.MAX_VALUE, max = 0;
            Map<String, String> brands = new LinkedHashMap<>();
            Set<String> genders = new LinkedHashSet<>();
            for (Catalog.Product p : base) {
                for (Catalog.Size s : p.sizes) {
                    min = Math.min(min, s.price);
                    max = Math.max(max, s.price);
                }
                brands.putIfAbsent(p.brand, cat.brandName(p));
                genders.addAll(p.genders);
            }
            m.put("MinPriceFilter", String.valueOf(base.isEmpty() ? 0 : (int) Math.floor(min)));
            m.put("MaxPriceFilter", String.valueOf((int) Math.ceil(max)));
            m.put("CategoriesFilter", categoryList(cat.categories, base, true));
            List<Map<String, Object>> brandFilter = new ArrayList<>();
            brands.entrySet().stream().sorted(Map.Entry.comparingByValue())
                    .forEach(e -> brandFilter.add(filterObject(e.getValue(), e.getKey())));
            m.put("BrandFilter", brandFilter);
            List<Map<String, Object>> genderFilter = new ArrayList<>();
            for (String g : genders) {
                genderFilter.add(filterObject(cat.genderNames.getOrDefault(g, g), g));
            }
            m.put("GendersFilter", genderFilter);
            List<Map<String, Object>> colorFilter = new ArrayList<>();
            Catalog.colors(base).forEach((hex, name) -> colorFilter.add(filterObject(hex, name)));
            m.put("ColorFilter", colorFilter);
            List<Map<String, Object>> sizeFilter = new ArrayList<>();
            for (String sizeText : Catalog.sizes(base)) {
                sizeFilter.add(filterObject(sizeText, sizeText));
            }
            m.put("SizeFilter", sizeFilter);
        }
        return m;
    }

    /** FilterObject: name is shown (for colours the hex value), code goes back in the *Codes lists. */
    private static Map<String, Object> filterObject(String name, String code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("code", code);
        return m;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private Object productDetails(Call c) {
        requireToken(c);
        Map<String, Object> m = ok();
        synchronized (mShop) {
            Catalog.Product p = mShop.catalog.product(c.args.get(0));
            if (p == null) {
                throw new Reply(404, flags(false, true, "Produkt nicht gefunden"));
            }
            m.put("ShareLink", mBase + "produkt/" + p.groupEan + "/");
            m.put("Product", productJson(p));
        }
        return m;
    }

    /** A product in the shape of models.ProductM, with every key Product_GetDetails reads. */
    private Map<String, Object> productJson(Catalog.Product p) {
        Map<String, Object> m = new LinkedHashMap<>();
        double minPrice = Double.MAX_VALUE, maxPrice = 0, minOld = Double.MAX_VALUE, maxOld = 0;
        int minRebate = 100, maxRebate = 0;
        String basePrice = null, baseUnit = null;
        List<String> hexes = new ArrayList<>();
        Catalog.Size cheapest = p.cheapest();
        for (Catalog.Size s : p.sizes) {
            minPrice = Math.min(minPrice, s.price);
            maxPrice = Math.max(maxPrice, s.price);
            minOld = Math.min(minOld, s.priceOld);
            maxOld = Math.max(maxOld, s.priceOld);
            minRebate = Math.min(minRebate, rebate(s));
            maxRebate = Math.max(maxRebate, rebate(s));
            if (s.colorHex != null && !s.colorHex.isEmpty() && !hexes.contains(s.colorHex)) {
                hexes.add(s.colorHex);
            }
            if (s.basePriceUnit != null && (basePrice == null || Double.parseDouble(s.basePrice) < Double.parseDouble(basePrice))) {
                basePrice = s.basePrice;
                baseUnit = s.basePriceUnit;
            }
        }
        List<String> genders = new ArrayList<>();
        for (String g : p.genders) {
            genders.add(mShop.catalog.genderNames.getOrDefault(g, g));
        }
        List<Map<String, Object>> sizes = new ArrayList<>();
        for (Catalog.Size s : p.sizes) {
            sizes.add(sizeJson(s));
        }
        int stock = p.stock();
        m.put("Id", p.id);
        m.put("GroupEan", p.groupEan);
        m.put("Title", p.title);
        m.put("Brand", mShop.catalog.brandName(p));
        m.put("Description", p.description);
        m.put("ImageList", abs(p.images));
        m.put("ProductTags", p.tags);
        m.put("SizeProductList", sizes);
        m.put("CategoryIdList", p.categories);
        m.put("Price", cheapest.price);
        m.put("PriceOld", cheapest.priceOld);
        m.put("FastShipping", p.fastShipping);
        m.put("Rebate", maxRebate);
        m.put("ColorHex", hexes);
        m.put("ColorHexList", hexes);
        m.put("Genders", genders);
        m.put("MinPrice", price(minPrice));
        m.put("MaxPrice", price(maxPrice));
        m.put("MinPriceOld", price(minOld));
        m.put("MaxPriceOld", price(maxOld));
        m.put("MinRebate", String.valueOf(minRebate));
        m.put("MaxRebate", String.valueOf(maxRebate));
        m.put("AvailableTime", stock > 0 ? "Sofort lieferbar" : "Derzeit nicht lieferbar");
        m.put("StockUnits", stock);
        if (baseUnit != null) {
            m.put("minBasePrice", basePrice);
            m.put("basePriceUnit", baseUnit);
        }
        m.put("FastDeliveryText", p.fastShipping ? "Expressversand möglich" : "");
        m.put("RatingScore", p.rating);
        return m;
    }

    private static int rebate(Catalog.Size s) {
        return s.priceOld > s.price ? (int) Math.round((s.priceOld - s.price) / s.priceOld * 100) : 0;
    }

    /** A size in the shape of SizeM (its annotated keys). */
    private Map<String, Object> sizeJson(Catalog.Size s) {
        Catalog.Product p = s.product;
        List<String> sizes = new ArrayList<>(), variants = new ArrayList<>();
        for (Catalog.Size x : p.sizes) {
            if (!sizes.contains(x.size)) {
                sizes.add(x.size);
            }
            if (!variants.contains(x.variant)) {
                variants.add(x.variant);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Size", s.size);
        m.put("Variante2", s.variant);
        m.put("ProductId", s.ean);
        m.put("Stock", s.stock);
        m.put("ImagesList", abs(s.images));
        m.put("Price", price(s.price));
        m.put("PriceOld", price(s.priceOld));
        m.put("Rebate", String.valueOf(rebate(s)));
        m.put("RatingScore", p.rating);
        m.put("Sizesort", String.valueOf(sizes.indexOf(s.size) + 1));
        m.put("Variante2Sort", String.valueOf(variants.indexOf(s.variant) + 1));
        m.put("Color", s.color);
        m.put("Tags", p.tags);
        m.put("IsAvailable", s.stock > 0);
        m.put("ColorHex", s.colorHex);
        if (s.basePriceUnit != null) {
            m.put("basePriceUnit", s.basePriceUnit);
            m.put("basePrice", s.basePrice);
        }
        m.put("DeliveryDate", s.stock > 0 ? "Lieferung bis " + date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L) : "");
        m.put("DeliveryTime", s.stock > 0 ? "1-3 Werktage" : "Ausverkauft");
        m.put("DirectDelivery", true);
        return m;
    }

    /** GET v2/suggestion/?keyword=... answers {"keyword": [hints]}. */
    private Object suggestions(Call c) {
        requireToken(c);
        Map<String, Object> m = ok();
        synchronized (mShop) {
            m.put("keyword", mShop.catalog.suggestions(c.query.getOrDefault("keyword", ""), 10));
        }
        return m;
    }

    /** FaqM: the contact group comes first, as the app takes cell 0 for the contact page. */
    private Object help(Call c) {
        requireToken(c);
        Map<String, Object> m = ok();
        m.put("faqItems", mShop.help);
        return m;
    }

    private String helpPage() {
        StringBuilder sb = new StringBuilder("<h1>Hilfe</h1>");
        for (JsonElement group : mShop.help) {
            sb.append("<h2>").append(group.getAsJsonObject().get("name").getAsString()).append("</h2>");
            for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) {
                sb.append(item.getAsJsonObject().get("text").getAsString());
            }
        }
        return sb.toString();
    }

    /** AGB, dataProtection, withdrawal, batteries. */
    private Object information(Call c) {
        requireToken(c);
        String html = mShop.information.get(c.args.get(0));
        if (html == null) {
            throw new Reply(404, flags(false, true, "Seite nicht gefunden"));
        }
        Map<String, Object> m = ok();
        m.put("Information", html);
        return m;
    }

    /** Body {widgetId, context, itemsIdOnly}; answers {slots: [{strId, item: {sku, name, image_url, displayPrice, originalPrice}}]}. */
    private Object recommend(Call c) {
        JsonObject b = c.json();
        boolean idsOnly = b.has("itemsIdOnly") && b.get("itemsIdOnly").getAsBoolean();
        List<Map<String, Object>> slots = new ArrayList<>();
        synchronized (mShop) {
            for (Catalog.Product p : mShop.recommendations(str(b, "widgetId"))) {
                Map<String, Object> slot = new LinkedHashMap<>();
                slot.put("strId", p.id);
                if (!idsOnly) {
                    Catalog.Size cheapest = p.cheapest();
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("sku", p.groupEan);
                    item.put("name", p.title);
                    item.put("image_url", abs(p.images.get(0)));
                    item.put("displayPrice", price(cheapest.price).replace('.', ','));
                    item.put("originalPrice", price(cheapest.priceOld).replace('.', ','));
                    slot.put("item", item);
                }
                slots.add(slot);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("slots", slots);
        return m;
    }
    //endregion

    //region basket and checkout
    private Object basket(Call c) {
        Shop.User u = requireUser(c, 200);
        List<Map<String, Object>> items = new ArrayList<>();
        synchronized (mShop) {
            for (Shop.BasketLine line : u.basket) {
                Catalog.Size s = mShop.catalog.size(line.ean);
                if (s == null) {
                    continue;
                }
                Map<String, Object> m = sizeLineJson(s);
                m.put("PriceOld", s.priceOld);
                m.put("ReservedTimeStamp", line.reserved);
                m.put("Quantity", line.quantity);
                m.put("DealId", "0");
                items.add(m);
            }
        }
        Map<String, Object> m = ok();
        m.put("Products", items);
        return m;
    }

    /** The keys a basket line and a Meine Liste line share; the callers add their own. */
    private Map<String, Object> sizeLineJson(Catalog.Size s) {
        Catalog.Product p = s.product;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", s.ean);
        m.put("GroupEan", p.groupEan);
        m.put("Title", p.title);
        m.put("Description", p.description);
        m.put("Brand", mShop.catalog.brandName(p));
        m.put("FastShipping", p.fastShipping);
        m.put("AvailableTime", s.stock > 0 ? "Sofort lieferbar" : "Derzeit nicht lieferbar");
        m.put("Price", s.price);
        m.put("Size", sizeJson(s));
        m.put("SizeName", s.size);
        m.put("Thumbnail", s.images.isEmpty() ? "" : abs(s.images.get(0)));
        m.put("StockUnits", s.stock);
        return m;
    }

    private static String addedMessage(int result) {
        return result == Shop.ADDED_ALL ? "basket.added.all"
                : result == Shop.ADDED_PARTLY ? "basket.added.partly" : "basket.added.none";
    }

    /** Body ReserveReqDto {groupEan, productId (the size's EAN), amount "3.0", sum}; amount 0 removes. */
    private Object updateBasket(Call c) {
        Shop.User u = requireUser(c, 401);
        JsonObject b = c.json();
        String ean = str(b, "productId");
        if (ean == null || mShop.catalog.size(ean) == null) {
            throw new Reply(404, flags(false, true, "Artikel nicht gefunden"));
        }
        boolean sum = b.has("sum") && b.get("sum").getAsBoolean();
        int result = mShop.setBasket(u, ean, amount(str(b, "amount")), sum);
        return flags(result != Shop.ADDED_NONE, true, addedMessage(result));
    }

    /** Body {items: [ReserveReqDto]}; Message basket.added.all / .partly / .none. */
    private Object updateBasketBulk(Call c) {
        Shop.User u = requireUser(c, 401);
        JsonObject b = c.json();
        JsonArray items = b.has("items") && b.get("items").isJsonArray() ? b.getAsJsonArray("items") : new JsonArray();
        int all = 0, none = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            boolean sum = item.has("sum") && item.get("sum").getAsBoolean();
            int result = mShop.setBasket(u, str(item, "productId"), amount(str(item, "amount")), sum);
            if (result == Shop.ADDED_ALL) {
                all++;
            } else if (result == Shop.ADDED_NONE) {
                none++;
            }
        }
        int result = all == items.size() ? Shop.ADDED_ALL : none == items.size() ? Shop.ADDED_NONE : Shop.ADDED_PARTLY;
        return flags(result != Shop.ADDED_NONE, true, addedMessage(result));
    }

    /** GET basket/checkout: the checkout page's address (CheckoutRespM.pageUrl). */
    private Object checkoutPage(Call c) {
        requireUser(c, 200);
        Map<String, Object> m = ok();
        m.put("pageUrl", mBase + "checkout/");
        return m;
    }

    /**
     * The checkout page, POSTed by the app's WebView with loginEmail/loginPassword (query and JSON
     * body): places the order from the basket and redirects to checkout/confirm/{order}/, or to
     * checkout/exception/ when the login fails or nothing can be ordered.
     */
    private void checkout(Call c) throws IOException {
        String email = c.query.get("loginEmail");
        String password = c.query.get("loginPassword");
        if (email == null || password == null) {
            try {
                JsonObject b = new JsonParser().parse(c.body).getAsJsonObject();
                email = str(b, "loginEmail");
                password = str(b, "loginPassword");
            } catch (RuntimeException ignored) {
            }
        }
        Shop.User u = mShop.authenticate(email, password);
        Shop.Order o = u == null ? null : mShop.placeOrder(u);
        redirect(c.ex, o == null ? mBase + "checkout/exception/" : mBase + "checkout/confirm/" + o.id + "/");
    }
    //endregion

    //region orders and Meine Liste
    private Map<String, Object> orderJson(Shop.Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", o.id);
        m.put("DateStamp", date(o.created));
        m.put("DateTimeCreated", String.valueOf(o.created));
        m.put("Price", o.total());
        m.put("PaymentStatus", o.paymentStatus);
        m.put("DeliveryStatus", o.deliveryStatus);
        m.put("DeliveryEstimation", o.deliveryEstimation);
        m.put("IsOpen", o.isOpen());
        return m;
    }

    /** Newest first (the app shows the first open one after a checkout). */
    private Object orders(Call c) {
        Shop.User u = requireUser(c, 200);
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (mShop) {
            List<Shop.Order> orders = new ArrayList<>(u.orders);
            orders.sort((a, b) -> Long.compare(b.created, a.created));
            for (Shop.Order o : orders) {
                list.add(orderJson(o));
            }
        }
        Map<String, Object> m = ok();
        m.put("Orders", list);
        return m;
    }

    /** The order as one object under Orders, its lines under Products. */
    private Map<String, Object> orderWithLines(Shop.Order o) {
        Map<String, Object> m = ok();
        m.put("Orders", orderJson(o));
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Shop.OrderLine l : o.lines) {
            Map<String, Object> lm = new LinkedHashMap<>();
            lm.put("Id", l.ean);
            lm.put("Thumbnail", abs(l.image));
            lm.put("Title", l.title);
            lm.put("Brand", l.brand);
            lm.put("Quantity", l.quantity);
            lm.put("Price", l.price);
            lines.add(lm);
        }
        m.put("Products", lines);
        return m;
    }

    /** Served as orders/getDetails/{id}; a doubled slash finds nothing. */
    private Object orderDetails(Call c) {
        if (c.ex.getRequestURI().getPath().contains("//")) {
            throw new Reply(404, flags(false, true, "Nicht gefunden"));
        }
        Shop.User u = requireUser(c, 200);
        synchronized (mShop) {
            Shop.Order o = mShop.order(u, c.args.get(0));
            return o == null ? flags(false, true, "Bestellung nicht gefunden") : orderWithLines(o);
        }
    }

    /** Body CancelOrderDTO {orderId, customerId, reason}; possible within 30 minutes. */
    private Object cancelOrder(Call c) {
        Shop.User u = requireUser(c, 200);
        String id = str(c.json(), "orderId");
        synchronized (mShop) {
            String error = mShop.cancelOrder(u, id);
            return error != null ? flags(false, true, error) : orderWithLines(mShop.order(u, id));
        }
    }

    /** ListResult: sizes bought before with their last quantity (key IsSuccesfull as ListResult spells it). */
    private Map<String, Object> myListJson(Shop.User u, boolean ok) {
        List<Map<String, Object>> items = new ArrayList<>();
        synchronized (mShop) {
            for (Map.Entry<String, Integer> e : mShop.myList(u).entrySet()) {
                Catalog.Size s = mShop.catalog.size(e.getKey());
                Map<String, Object> m = sizeLineJson(s);
                m.put("ReservedTimeStamp", 0);
                m.put("DealId", 0);
                m.put("ColorHex", s.colorHex);
                m.put("Quantity", String.valueOf(e.getValue()));
                items.add(m);
            }
        }
        Map<String, Object> m = flags(ok, true, "");
        m.put("IsSuccesfull", ok);
        m.put("Products", items);
        return m;
    }

    private Object myList(Call c) {
        return myListJson(requireUser(c, 401), true);
    }

    /** POST v2/mylist/?productId={EAN} takes it off the list. */
    private Object removeFromMyList(Call c) {
        Shop.User u = requireUser(c, 401);
        String ean = c.query.get("productId");
        return myListJson(u, ean != null && mShop.removeFromMyList(u, ean));
    }
    //endregion

    //region images
    /** A solid-colour PNG; size by kind (banner, brand, category, icon, product), colour by name. */
    private byte[] image(String path) {
        // Each image path gets a generated single-colour PNG, cached per path in mImages, where
        // the shop's real image addresses would return actual pictures. The size comes from the
        // folder named in the path (400 by 400 when none matches). The colour comes from the
        // path's hash after size markers such as _m_ or _xl_ are dropped, so every size of one
        // picture gets the same colour. OR-ing with 0x808080 keeps each channel at 128 or above,
        // so the colours stay light.
        return mImages.computeIfAbsent(path, p -> {
            int w = 400, h = 400;
            if (p.contains("/banner/")) { w = 800; h = 360; }
            else if (p.contains("/marken/")) { w = 240; h = 120; }
            else if (p.contains("/kategorien/")) { w = 720; h = 240; }
            else if (p.contains("/icons/")) { w = 48; h = 48; }
            else if (p.contains("/home/")) { w = 600; h = 300; }
            int hash = p.replaceAll("_(xl|l|m|s)_", "_").hashCode();
            return png(w, h, 0x808080 | (hash & 0x7f7f7f));
        });
    }

    static byte[] png(int w, int h, int rgb) {
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        Deflater deflater = new Deflater();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int y = 0; y < h; y++) {
            deflater.setInput(row);
            while (!deflater.needsInput()) {
                packed.write(buf, 0, deflater.deflate(buf));
            }
        }
        deflater.finish();
        while (!deflater.finished()) {
            packed.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        long c = crc.getValue();
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }
    //endregion
}
