/*
 * Keeps an offline shopping cart as one Gson JSON array of CartItemM under a single key in a
 * private preferences file. Each change reads the whole list with getCartItems, edits it in
 * memory, and writes it all back with saveProducts. Entries count as the same product when their
 * Size.ProductId values are equal.
 */
package com.seldevel.android.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.seldevel.android.models.CartItemM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class SharedPreferenceCart {

    public static final String PREFS_NAME = "PRODUCTs_OFFLINE_CART";
    public static final String CART = "Product_ShoppingCart";

    public SharedPreferenceCart() {
        super();
    }

    public void saveProducts(Context context, List<CartItemM> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        editor = settings.edit();
        // clear() removes every key in this preferences file, so after the save only CART remains.
        editor.clear();


        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(CART, jsonFavorites);

        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }


        /**
         * The new amount replaces the old one rather than adding to it: an entry with amount 2
         * becomes 3 when a product with amount 3 is added. A matching entry is removed and
         * re-added, so it moves to the end of the list.
         */
        public void addProduct(Context context, CartItemM product) {
        List<CartItemM> favorites = getCartItems(context);
        CartItemM existingproduct;

        if (favorites == null)
            favorites = new ArrayList<>();


        if(checkforexistentproduct(product,favorites)) {

            existingproduct = getexistentproduct(product, favorites);

            favorites.remove(existingproduct);

            existingproduct.setAmount(product.getAmount());


            favorites.add(existingproduct);

        }
        else
            favorites.add(product);

        saveProducts(context, favorites);
    }

    /**
     * Unlike addProduct, this keeps the entry in place; if no entry matches, the list is saved
     * back unchanged.
     */
    public void updateProduct(Context context, CartItemM product) {
        List<CartItemM> favorites = getCartItems(context);

        CartItemM existingproduct;

        if (favorites == null)
            favorites = new ArrayList<>();



        if(checkforexistentproduct(product,favorites)) {

            existingproduct = getexistentproduct(product, favorites);

            existingproduct.setAmount(product.getAmount());

        }

        saveProducts(context, favorites);
    }


    /**
     * position indexes the stored order; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void removeProduct(Context context, int position) {
        List<CartItemM> favorites;
        favorites = getCartItems(context);
        if (favorites != null) {
            favorites.remove(position);
            saveProducts(context, favorites);
        }
    }

    /**
     * Counts units rather than entries: amounts 2 and 3 give 5. The result is 0 when nothing is
     * stored.
     */
    public int getNumberItems(Context context){

        int number = 0;

        List<CartItemM> favorites;
        favorites = getCartItems(context);
        if (favorites != null) {
            for (CartItemM model :
                    favorites) {
                number+= model.getAmount();
            }

        }

        return number;
    }

    /**
     * Returns null when the cart was never saved. After clearLocalProducts it returns an empty
     * list instead.
     */
    public List<CartItemM> getCartItems(Context context) {

        SharedPreferences settings;
        List<CartItemM> favorites = null;
        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        if (settings.contains(CART)) {
            String jsonFavorites = settings.getString(CART, null);
            Gson gson = new Gson();
            CartItemM[] favoriteItems = gson.fromJson(jsonFavorites, CartItemM[].class);

            // Copying into an ArrayList makes the list resizable, which add and remove in the
            // other methods need.
            List<CartItemM> favoriteProducts = Arrays.asList(favoriteItems);
            favorites = new ArrayList<>(favoriteProducts);


            // Drop duplicates while keeping the original order
            LinkedHashSet<CartItemM> hs = new LinkedHashSet<>();
            // Duplicate detection here relies on CartItemM's equals and hashCode, not on
            // ProductId.
            hs.addAll(favorites);
            favorites.clear();
            favorites.addAll(hs);
        }

        return favorites;
    }


    public boolean checkforexistentproduct(CartItemM checkProduct, List<CartItemM> favorites){
        boolean check = false;


        if (favorites != null) {

            for (CartItemM product :
                    favorites) {
                // Precondition: Size and Size.ProductId must be non-null on the list entries for
                // this comparison.
                if(product.Size.ProductId.equals(checkProduct.Size.ProductId) ){
                    check = true;
                    break;
                }

            }
        }

        return check;

    }

    /**
     * Never returns null: with no match it returns a new empty CartItemM, so callers check
     * checkforexistentproduct first.
     */
    public CartItemM getexistentproduct(CartItemM checkProduct, List<CartItemM> favorites){
        CartItemM existingproduct = new CartItemM();


        if (favorites != null) {

            for (CartItemM product :
                    favorites) {
                if(product.Size.ProductId.equals(checkProduct.Size.ProductId) ){
                    existingproduct = product;
                    break;
                }

            }
        }

        return  existingproduct;

    }

    /**
     * Saving an empty list keeps the CART key, so later reads get an empty list rather than null.
     */
    public void clearLocalProducts(Context context) {
        List<CartItemM> favorites = new ArrayList<>();
        saveProducts(context, favorites);
    }

}
