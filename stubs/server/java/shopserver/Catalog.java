package shopserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The shop's range for the server replacement: categories, brands and products with their sizes,
 * loaded from shop.json, and the product queries the app sends (link or keyword, filter codes,
 * price range, sorting and paging).
 */
public class Catalog {

    //region data
    public static class Brand {
        public String code;
        public String name;
        public String image;
    }

    public static class Category {
        public String id;
        public String name;
        public String image = "";
        public String icon = "";
        public String saleImage = "";
        public List<String> topBrands = new ArrayList<>();
        public List<Category> children = new ArrayList<>();
        transient Category parent;

        /** Path of ids from the top, e.g. "baby/schlafen/schlafsaecke/". */
        public String path() {
            return (parent == null ? "" : parent.path()) + id + "/";
        }
    }

    public static class Size {
        public String ean;
        public String size;
        public String variant = "";
        public String color = "";
        public String colorHex = "";
        public double price;
        public double priceOld;
        public int stock;
        public String basePrice;
        public String basePriceUnit;
        public List<String> images;
        transient Product product;
    }

    public static class Product {
        public String id;
        public String groupEan;
        public String title;
        public String brand;
        public String description;
        public List<String> categories = new ArrayList<>();
        public List<String> genders = new ArrayList<>();
        public List<String> tags = new ArrayList<>();
        public boolean fastShipping;
        public int rating;
        public int saleCount;
        public List<String> images = new ArrayList<>();
        public List<Size> sizes = new ArrayList<>();

        /** The first size with the lowest price; throws like sizes.get(0) when there is none. */
        public Size cheapest() {
            Size cheapest = sizes.get(0);
            for (Size s : sizes) {
                if (s.price < cheapest.price) {
                    cheapest = s;
                }
            }
            return cheapest;
        }

        public double minPrice() {
            return sizes.stream().mapToDouble(s -> s.price).min().orElse(0);
        }

        public boolean onSale() {
            return sizes.stream().anyMatch(s -> s.priceOld > s.price);
        }

        public int stock() {
            return sizes.stream().mapToInt(s -> s.stock).sum();
        }
    }
    //endregion

    public final List<Category> categories;
    public final List<Brand> brands;
    public final List<Product> products;
    public final Map<String, String> genderNames;

    Catalog(List<Category> categories, List<Brand> brands, List<Product> products, Map<String, String> genderNames) {
        this.categories = categories;
        this.brands = brands;
        this.products = products;
        this.genderNames = genderNames;
        for (Category c : categories) {
            linkParents(c);
        }
        for (Product p : products) {
            for (Size s : p.sizes) {
                s.product = p;
                if (s.images == null) {
                    s.images = p.images;
                }
            }
        }
    }

    private void linkParents(Category c) {
        for (Category child : c.children) {
            child.parent = c;
            linkParents(child);
        }
    }

    //region look-ups
    public Product product(String idOrGroupEan) {
        for (Product p : products) {
            if (p.id.equals(idOrGroupEan) || p.groupEan.equals(idOrGroupEan)) {
                return p;
            }
        }
        return null;
    }

    public Size size(String ean) {
        for (Product p : products) {
            for (Size s : p.sizes) {
                if (s.ean.equals(ean)) {
                    return s;
                }
            }
        }
        return null;
    }

    public Brand brand(String code) {
        for (Brand b : brands) {
            if (b.code.equals(code)) {
                return b;
            }
        }
        return null;
    }

    public String brandName(Product p) {
        Brand b = brand(p.brand);
        return b == null ? p.brand : b.name;
    }

    public Category category(String id) {
        return find(categories, id);
    }

    private static Category find(List<Category> list, String id) {
        for (Category c : list) {
            if (c.id.equals(id)) {
                return c;
            }
            Category inner = find(c.children, id);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** True if the product sits in the category or below it. */
    public boolean inCategory(Product p, Category c) {
        for (String id : p.categories) {
            for (Category at = category(id); at != null; at = at.parent) {
                if (at == c) {
                    return true;
                }
            }
        }
        return false;
    }
    //endregion

    //region queries
    /**
     * Products behind a link: "" = all, "kategorie/{path}/", "outlet/" or "outlet/{path}/" (only
     * reduced products), "marke/{code}/", "tag/{tag}/". An unknown link gives no products.
     */
    public List<Product> byLink(String link) {
        List<Product> out = new ArrayList<>();
        String[] parts = normalize(link).split("/");
        if (parts.length == 0 || parts[0].isEmpty()) {
            out.addAll(products);
            return out;
        }
        String kind = parts[0];
        String last = parts[parts.length - 1];
        for (Product p : products) {
            boolean match;
            switch (kind) {
                case "kategorie":
                    Category c = category(last);
                    match = c != null && parts.length > 1 && inCategory(p, c);
                    break;
                case "outlet":
                    Category oc = parts.length > 1 ? category(last) : null;
                    match = p.onSale() && (parts.length == 1 || (oc != null && inCategory(p, oc)));
                    break;
                case "marke":
                    match = parts.length > 1 && p.brand.equals(last);
                    break;
                case "tag":
                    match = parts.length > 1 && p.tags.stream().anyMatch(t -> t.equalsIgnoreCase(last));
                    break;
                default:
                    match = false;
            }
            if (match) {
                out.add(p);
            }
        }
        return out;
    }

    private static String normalize(String link) {
        if (link == null) {
            return "";
        }
        String l = link.trim();
        int scheme = l.indexOf("://");
        if (scheme >= 0) {
            int slash = l.indexOf('/', scheme + 3);
            l = slash < 0 ? "" : l.substring(slash);
        }
        while (l.startsWith("/")) {
            l = l.substring(1);
        }
        return l;
    }

    /** Products whose title, brand, categories, colours or EANs contain every word of the keyword. */
    public List<Product> byKeyword(String keyword) {
        List<Product> out = new ArrayList<>();
        String[] words = lower(keyword).trim().split("\\s+");
        for (Product p : products) {
            String text = searchText(p);
            boolean all = true;
            for (String w : words) {
                if (!w.isEmpty() && !text.contains(w)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                out.add(p);
            }
        }
        return out;
    }

    private String searchText(Product p) {
        StringBuilder sb = new StringBuilder(p.title).append(' ').append(brandName(p));
        for (String id : p.categories) {
            for (Category at = category(id); at != null; at = at.parent) {
                sb.append(' ').append(at.name);
            }
        }
        for (Size s : p.sizes) {
            sb.append(' ').append(s.ean).append(' ').append(s.color);
        }
        return lower(sb.toString());
    }

    /** Titles, brands and category names containing the text; those starting with it come first. */
    public List<String> suggestions(String text, int max) {
        String t = lower(text).trim();
        List<String> names = new ArrayList<>();
        if (t.isEmpty()) {
            return names;
        }
        for (Product p : products) {
            names.add(p.title);
        }
        for (Brand b : brands) {
            names.add(b.name);
        }
        collectNames(categories, names);
        List<String> hits = new ArrayList<>();
        for (String n : names) {
            if (lower(n).contains(t) && !hits.contains(n)) {
                hits.add(n);
            }
        }
        hits.sort(Comparator.comparing((String n) -> !lower(n).startsWith(t)));
        return hits.size() > max ? hits.subList(0, max) : hits;
    }

    private static void collectNames(List<Category> list, List<String> names) {
        for (Category c : list) {
            names.add(c.name);
            collectNames(c.children, names);
        }
    }

    /**
     * Keeps the products having a size that fits the size, colour and price choice, and that
     * match the brand and gender codes. Empty lists and empty prices mean no restriction.
     */
    public static List<Product> filter(List<Product> in, List<String> brandCodes, List<String> sizeCodes,
                                       List<String> colorCodes, List<String> genderCodes, String minPrice, String maxPrice) {
        double min = parse(minPrice, Double.NEGATIVE_INFINITY);
        double max = parse(maxPrice, Double.POSITIVE_INFINITY);
        List<Product> out = new ArrayList<>();
        for (Product p : in) {
            if (!empty(brandCodes) && !brandCodes.contains(p.brand)) {
                continue;
            }
            if (!empty(genderCodes) && p.genders.stream().noneMatch(genderCodes::contains)) {
                continue;
            }
            boolean sizeFits = p.sizes.stream().anyMatch(s ->
                    (empty(sizeCodes) || sizeCodes.contains(s.size))
                            && (empty(colorCodes) || colorCodes.contains(s.color))
                            && s.price >= min && s.price <= max);
            if (sizeFits) {
                out.add(p);
            }
        }
        return out;
    }

    /** "sale_count desc", "default_price asc|desc"; anything else keeps the shop's order. */
    public static void sort(List<Product> list, String sort) {
        String s = sort == null ? "" : sort.trim();
        if (s.equals("sale_count desc")) {
            list.sort(Comparator.comparingInt((Product p) -> p.saleCount).reversed());
        } else if (s.equals("default_price asc")) {
            list.sort(Comparator.comparingDouble(Product::minPrice));
        } else if (s.equals("default_price desc")) {
            list.sort(Comparator.comparingDouble(Product::minPrice).reversed());
        }
    }

    /** Distinct sizes in the order they appear; a size's text is also its filter code. */
    public static List<String> sizes(List<Product> in) {
        List<String> out = new ArrayList<>();
        for (Product p : in) {
            for (Size s : p.sizes) {
                if (!out.contains(s.size)) {
                    out.add(s.size);
                }
            }
        }
        return out;
    }

    /** Distinct colours: hex to colour name. */
    public static Map<String, String> colors(List<Product> in) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Product p : in) {
            for (Size s : p.sizes) {
                if (s.colorHex != null && !s.colorHex.isEmpty()) {
                    out.putIfAbsent(s.colorHex, s.color);
                }
            }
        }
        return out;
    }

    /** How many of the products sit in the category or below it. */
    public int count(List<Product> in, Category c) {
        int n = 0;
        for (Product p : in) {
            if (inCategory(p, c)) {
                n++;
            }
        }
        return n;
    }
    //endregion

    //region helpers
    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.GERMAN);
    }

    private static boolean empty(List<String> l) {
        return l == null || l.isEmpty();
    }

    private static double parse(String s, double fallback) {
        try {
            return s == null || s.trim().isEmpty() ? fallback : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
    //endregion
}
