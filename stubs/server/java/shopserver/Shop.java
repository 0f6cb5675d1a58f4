package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The in-memory shop of the server replacement: range, content pages and customers with their
 * addresses, children, settings, baskets and orders. Seeded from shop.json; every change the app
 * makes is kept here, so tests can read it back.
 */
public class Shop {

    //region customer data
    public static class Address {
        public String title = "";
        public String firm = "";
        public String firstName = "";
        public String lastName = "";
        public String phoneNr = "";
        public String streetAndHouseNr = "";
        public String address = "";
        public String post = "";
        public String city = "";
        public String country = "";
    }

    public static class Child {
        public String id;
        public String userId = "";
        public String firstName;
        public String gender = "";
        public String dateOfBirth;
    }

    public static class Settings {
        public boolean pushNotifications = true;
        public int newsletterFrequency = 1;
        public boolean touchId;
        public boolean newsletter;
    }

    public static class BasketLine {
        public String ean;
        public int quantity;
        public long reserved;
    }

    public static class OrderLine {
        public String ean;
        public String title;
        public String brand;
        public String image;
        public int quantity;
        public double price;
    }

    public static class Order {
        public String id;
        public long created;
        public String paymentStatus;
        public String deliveryStatus;
        public String deliveryEstimation = "";
        public List<OrderLine> lines = new ArrayList<>();

        public boolean isOpen() {
            return !deliveryStatus.startsWith("5-") && !deliveryStatus.startsWith("6-")
                    && !deliveryStatus.startsWith("8-") && !deliveryStatus.startsWith("9-");
        }

        public double total() {
            double sum = 0;
            for (OrderLine l : lines) {
                sum += l.price * l.quantity;
            }
            return Math.round(sum * 100) / 100.0;
        }
    }

    public static class User {
        public int customerId;
        public String email;
        public String password;
        public String title = "";
        public String firm = "";
        public String firstName = "";
        public String lastName = "";
        public Address delivery = new Address();
        public Address billing = new Address();
        public boolean useDeliveryAddressAsBilling = true;
        public List<Child> children = new ArrayList<>();
        public Settings settings = new Settings();
        public List<BasketLine> basket = new ArrayList<>();
        public List<Order> orders = new ArrayList<>();
        /** EANs taken off Meine Liste. */
        public Set<String> myListRemoved = new HashSet<>();
    }
    //endregion

    /** Seed file layout. */
    private static class Data {
        String requiredVersion;
        JsonArray navigation;
        Map<String, String> genders;
        List<Catalog.Brand> brands;
        List<Catalog.Category> categories;
        List<Catalog.Product> products;
        Map<String, List<String>> widgets;
        JsonArray home;
        JsonArray help;
        Map<String, String> information;
        List<User> users;
    }

    /** Results of a basket change. */
    public static final int ADDED_NONE = 0, ADDED_PARTLY = 1, ADDED_ALL = 2;

    public static final long CANCEL_WINDOW_MS = 30 * 60 * 1000L;

    public final Catalog catalog;
    public final JsonArray navigation;
    public final JsonArray home;
    public final JsonArray help;
    public final Map<String, String> information;
    public final Map<String, List<String>> widgets;
    public final List<User> users;
    /** E-mails a password reset was requested for, in order. */
    public final List<String> passwordResets = new ArrayList<>();
    private volatile String requiredVersion;

    Shop(InputStream seed) {
        Data d = new Gson().fromJson(new InputStreamReader(seed, StandardCharsets.UTF_8), Data.class);
        catalog = new Catalog(d.categories, d.brands, d.products, d.genders);
        navigation = d.navigation;
        home = d.home;
        help = d.help;
        information = d.information;
        widgets = d.widgets;
        users = d.users;
        requiredVersion = d.requiredVersion;
        for (User u : users) {
            for (Order o : u.orders) {
                for (OrderLine l : o.lines) {
                    fillLine(l, catalog.size(l.ean));
                }
            }
        }
    }

    private void fillLine(OrderLine l, Catalog.Size s) {
        if (s == null) {
            return;
        }
        l.title = s.product.title;
        l.brand = catalog.brandName(s.product);
        l.image = s.images.isEmpty() ? "" : s.images.get(0);
    }

    //region version
    public String getRequiredVersion() {
        return requiredVersion;
    }

    /** The app version the home page asks for; a higher one than the app's makes it demand an update. */
    public void setRequiredVersion(String version) {
        requiredVersion = version;
    }
    //endregion

    //region accounts
    public synchronized User user(String email) {
        if (email == null) {
            return null;
        }
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    public synchronized User authenticate(String email, String password) {
        User u = user(email);
        return u != null && u.password.equals(password) ? u : null;
    }

    /** Creates the account; null if the e-mail is taken. */
    public synchronized User register(String email, String password) {
        if (user(email) != null) {
            return null;
        }
        User u = new User();
        u.email = email.trim();
        u.password = password;
        u.customerId = users.stream().mapToInt(x -> x.customerId).max().orElse(10000) + 1;
        u.delivery.country = "DE";
        u.billing.country = "DE";
        users.add(u);
        return u;
    }

    public synchronized boolean requestPasswordReset(String email) {
        User u = user(email);
        if (u != null) {
            passwordResets.add(u.email);
        }
        return u != null;
    }

    /** Null on success, otherwise the reason. */
    public synchronized String updateContact(User u, String title, String firm, String firstName, String lastName,
                                             String oldPassword, String password) {
        if (password != null && !password.isEmpty()) {
            if (!u.password.equals(oldPassword)) {
                return "Das alte Passwort ist falsch.";
            }
            if (password.length() < 8) {
                return "Das Passwort muss mindestens 8 Zeichen haben.";
            }
            u.password = password;
        }
        if (title != null) u.title = title;
        if (firm != null) u.firm = firm;
        if (firstName != null) u.firstName = firstName;
        if (lastName != null) u.lastName = lastName;
        return null;
    }

    /** Null on success, otherwise the reason ("Post code is invalid" for a bad post code). */
    public synchronized String updateAddress(User u, Address delivery, Address billing, boolean same) {
        if (delivery == null) {
            return "Lieferadresse fehlt";
        }
        Address bill = same || billing == null ? delivery : billing;
        if (!validPost(delivery) || !validPost(bill)) {
            return "Post code is invalid";
        }
        u.delivery = delivery;
        u.billing = bill;
        u.useDeliveryAddressAsBilling = same;
        return null;
    }

    private static boolean validPost(Address a) {
        String p = a.post == null ? "" : a.post.trim();
        if ("DE".equals(a.country)) {
            return p.matches("\\d{5}");
        }
        if ("AT".equals(a.country) || "BE".equals(a.country) || "LU".equals(a.country) || "DK".equals(a.country)
                || "HU".equals(a.country) || "SI".equals(a.country)) {
            return p.matches("\\d{4}");
        }
        return !p.isEmpty();
    }

    public synchronized boolean updateSettings(String email, Settings s) {
        User u = user(email);
        if (u == null || s == null) {
            return false;
        }
        u.settings = s;
        return true;
    }
    //endregion

    //region family
    public synchronized Child addChild(User u, String firstName, String gender, String dateOfBirth) {
        Child c = new Child();
        int max = 0;
        for (User x : users) {
            for (Child ch : x.children) {
                max = Math.max(max, Integer.parseInt(ch.id));
            }
        }
        c.id = String.valueOf(max + 1);
        c.firstName = firstName;
        c.gender = gender == null ? "" : gender;
        c.dateOfBirth = dateOfBirth;
        u.children.add(c);
        return c;
    }

    public synchronized boolean deleteChild(User u, String id) {
        return u.children.removeIf(c -> c.id.equals(id));
    }
    //endregion

    //region basket
    /**
     * Sets a basket line to amount (or adds amount when sum), within the stock; 0 removes it.
     * Returns ADDED_ALL, ADDED_PARTLY or ADDED_NONE (also for an unknown EAN).
     */
    public synchronized int setBasket(User u, String ean, int amount, boolean sum) {
        Catalog.Size s = catalog.size(ean);
        if (s == null) {
            return ADDED_NONE;
        }
        BasketLine line = null;
        for (BasketLine l : u.basket) {
            if (l.ean.equals(ean)) {
                line = l;
            }
        }
        int want = sum && line != null ? line.quantity + amount : amount;
        if (want <= 0) {
            if (line != null) {
                u.basket.remove(line);
            }
            return ADDED_ALL;
        }
        int got = Math.min(want, s.stock);
        if (got <= 0) {
            return ADDED_NONE;
        }
        if (line == null) {
            line = new BasketLine();
            line.ean = ean;
            u.basket.add(line);
        }
        line.quantity = got;
        line.reserved = System.currentTimeMillis();
        return got == want ? ADDED_ALL : ADDED_PARTLY;
    }

    /** Turns the basket into an order (within stock) and empties it; null if nothing can be ordered. */
    public synchronized Order placeOrder(User u) {
        Order o = new Order();
        for (BasketLine b : u.basket) {
            Catalog.Size s = catalog.size(b.ean);
            int qty = s == null ? 0 : Math.min(b.quantity, s.stock);
            if (qty <= 0) {
                continue;
            }
            s.stock -= qty;
            OrderLine l = new OrderLine();
            l.ean = b.ean;
            l.quantity = qty;
            l.price = s.price;
            fillLine(l, s);
            o.lines.add(l);
        }
        if (o.lines.isEmpty()) {
            return null;
        }
        long max = 100000;
        for (User x : users) {
            for (Order old : x.orders) {
                max = Math.max(max, Long.parseLong(old.id));
            }
        }
        o.id = String.valueOf(max + 1);
        o.created = System.currentTimeMillis();
        o.paymentStatus = "0-PENDING";
        o.deliveryStatus = "0-WAITING";
        o.deliveryEstimation = "Lieferung bis " + ShopServer.date(o.created + 3 * 24 * 3600 * 1000L);
        u.orders.add(o);
        u.basket.clear();
        return o;
    }

    public synchronized Order order(User u, String id) {
        for (Order o : u.orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** Cancels an order within 30 minutes of placing it; null on success, otherwise the reason. */
    public synchronized String cancelOrder(User u, String id) {
        Order o = order(u, id);
        if (o == null) {
            return "Bestellung nicht gefunden";
        }
        if (!o.isOpen() || o.deliveryStatus.startsWith("4-")
                || o.created + CANCEL_WINDOW_MS < System.currentTimeMillis()) {
            return "Die Bestellung kann nicht mehr storniert werden.";
        }
        o.deliveryStatus = "5-CANCELED";
        if (o.paymentStatus.equals("1-OK")) {
            o.paymentStatus = "2-REFUND-PENDING";
        }
        for (OrderLine l : o.lines) {
            Catalog.Size s = catalog.size(l.ean);
            if (s != null) {
                s.stock += l.quantity;
            }
        }
        return null;
    }
    //endregion

    //region Meine Liste
    /** Sizes bought before (not cancelled, not removed), newest order first: EAN to last quantity. */
    public synchronized Map<String, Integer> myList(User u) {
        Map<String, Integer> out = new LinkedHashMap<>();
        List<Order> orders = new ArrayList<>(u.orders);
        orders.sort((a, b) -> Long.compare(b.created, a.created));
        for (Order o : orders) {
            if (o.deliveryStatus.startsWith("5-")) {
                continue;
            }
            for (OrderLine l : o.lines) {
                if (!u.myListRemoved.contains(l.ean) && catalog.size(l.ean) != null) {
                    out.putIfAbsent(l.ean, l.quantity);
                }
            }
        }
        return out;
    }

    public synchronized boolean removeFromMyList(User u, String ean) {
        boolean listed = myList(u).containsKey(ean);
        u.myListRemoved.add(ean);
        return listed;
    }
    //endregion

    /** Products a recommendation widget shows: its configured ones, else the best sellers. */
    public synchronized List<Catalog.Product> recommendations(String widgetId) {
        List<Catalog.Product> out = new ArrayList<>();
        List<String> ids = widgets == null ? null : widgets.get(widgetId);
        if (ids != null) {
            for (String id : ids) {
                Catalog.Product p = catalog.product(id);
                if (p != null) {
                    out.add(p);
                }
            }
        } else {
            out.addAll(catalog.products);
            Catalog.sort(out, "sale_count desc");
            out = new ArrayList<>(out.subList(0, Math.min(8, out.size())));
        }
        return out;
    }
}
