package com.seldevel.android.helpers;

import android.util.Log;

import com.seldevel.android.models.CartItemM;
import com.seldevel.android.models.SizeM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

/**
 * Builds the properties of the custom events the app sends with DYApi.trackEvent (purchase,
 * signup, login, add to cart). Not the SDK's dispatcher enum com.weldevex.eventsdispatcher.DYEvents.
 * E-mail addresses are only sent as a SHA-256 hash.
 */
public class DYEvents {

    private static final String TAG = "DYEvents";
    private static final String CURRENCY = "EUR";

    //region Events

    /**
     * The cart as it goes to checkout. totalText is the total as shown, e.g. "15,50".
     */
    public static JSONObject purchaseEvent(List<CartItemM> cartItems, String totalText) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", "purchase");
            event.put("value", parsePrice(totalText));
            event.put("currency", CURRENCY);

            JSONArray cart = new JSONArray();
            if (cartItems != null) {
                for (CartItemM item : cartItems) {
                    JSONObject line = new JSONObject();
                    line.put("productId", productId(item));
                    line.put("quantity", item.Amount);
                    line.put("itemPrice", item.Size != null ? parsePrice(item.Size.Price) : 0d);
                    cart.put(line);
                }
            }
            event.put("cart", cart);
        } catch (JSONException e) {
            Log.e(TAG, "purchase event: " + e);
        }
        return event;
    }

    public static JSONObject registerEvent(String email) {
        return userEvent("signup", email);
    }

    public static JSONObject loginEvent(String email) {
        return userEvent("login", email);
    }

    /**
     * One size added quantity times; value is the unit price times the quantity.
     */
    public static JSONObject addToCartEvent(SizeM size, int quantity) {
        JSONObject event = new JSONObject();
        try {
            double unitPrice = parsePrice(size.Price);
            event.put("type", "add-to-cart");
            event.put("productId", size.ProductId);
            event.put("quantity", quantity);
            event.put("value", unitPrice * quantity);
            event.put("currency", CURRENCY);
        } catch (JSONException e) {
            Log.e(TAG, "add to cart event: " + e);
        }
        return event;
    }
    //endregion

    //region Helpers

    private static JSONObject userEvent(String type, String email) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type);
            if (email != null && !email.isEmpty()) {
                event.put("hashedEmail", sha256(email.trim().toLowerCase(Locale.ROOT)));
            }
        } catch (JSONException e) {
            Log.e(TAG, type + " event: " + e);
        }
        return event;
    }

    private static String productId(CartItemM item) {
        if (item.Size != null && item.Size.ProductId != null) {
            return item.Size.ProductId;
        }
        return item.Product != null ? item.Product.Id : null;
    }

    /**
     * Reads a price as the app shows or stores it: "15,50", "15.5" or "12.5 €". Anything without a
     * number gives 0.
     */
    private static double parsePrice(String text) {
        if (text == null) {
            return 0d;
        }
        String number = text.replaceAll("[^0-9,.\\-]", "").replace(",", ".");
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    private static String sha256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
    //endregion
}
