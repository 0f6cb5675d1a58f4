/*
 * Binds a shopping cart's CartItemM entries to list rows and handles each row's actions. getView
 * fills a recycled row from its item, then wires four actions: a remove button that asks for
 * confirmation, a thumbnail and a title that open product details through MainActivity, and an
 * amount field that opens a number picker. Both confirmations store the change in PersonM.UserM
 * for a logged-in user or in SharedPreferenceCart otherwise. They then refresh the
 * Fragment_ShoppingList footer and PersonM's menu count. The adapter edits the same list it hands
 * to ArrayAdapter, so changing mItems and calling notifyDataSetChanged redraws the rows.
 */
package com.seldevel.android.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldTextView;
import com.seldevel.android.R;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.SharedPreferenceCart;
import com.seldevel.android.models.CartItemM;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.ProductM;
import com.seldevel.android.windelbar.Fragment_ShoppingList;
import com.seldevel.android.windelbar.MainActivity;
import com.seldevel.android.ws_api.RestUtils;
import com.shawnlin.numberpicker.NumberPicker;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment passed in must be a Fragment_ShoppingList and the context a MainActivity, because
 * the click handlers cast them to those types.
 */
public class ListAdapter extends ArrayAdapter<CartItemM> {
    /**
     * Held weakly so the adapter does not keep the context alive by itself; the remove handler
     * builds no dialog once it has been cleared, while the detail handlers and the image load read
     * it without that check.
     */
    WeakReference<Context> wref_ctx;
    /**
     * The same list object that is handed to ArrayAdapter, so removing from it changes what
     * getItem and getCount return.
     */
    List<CartItemM> mItems;
    Fragment mFrag;

    public ListAdapter(Context context, Fragment context_frag, List<CartItemM> items) {
        super(context, 0, items);
        mItems = items;
        wref_ctx = new WeakReference<>(context);
        mFrag = context_frag;
        // Publishes this adapter in a static field of PersonM; each new instance replaces the one
        // stored there before.
        PersonM.refShoppingListAdapter = this;
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row is filled without repeating
     * the findViewById lookups.
     */
    private static class ViewHolder {
        public ImageView remove;
        public ImageView thumbnail;
        public TextView brand;
        public TextView quantityDialog;
        public OpenSansTextView size;
        public OpenSansTextView color;
        public OpenSemiBoldTextView productName;
        public OpenSemiBoldTextView price;

    }

    static boolean userClicked = false;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        // A null convertView means no row is free for reuse, so a new row is inflated and its
        // holder built once; otherwise the reused holder still shows its earlier item, and every
        // view set below must be overwritten or hidden on each call.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_shopping, null);
            holder = new ViewHolder();

            holder.remove = (ImageView) v.findViewById(R.id.shoppingItem_remove);
            holder.thumbnail = (ImageView) v.findViewById(R.id.shoppingItem_thumbnail);
            holder.brand = (TextView) v.findViewById(R.id.shoppingItem_brand);
            holder.productName = (OpenSemiBoldTextView) v.findViewById(R.id.shoppingItem_productName);
            holder.size = (OpenSansTextView) v.findViewById(R.id.shoppingItem_farbe);
            holder.color = (OpenSansTextView) v.findViewById(R.id.shoppingItem_grobe);
            holder.quantityDialog = (TextView) v.findViewById(R.id.shoppingItem_amount_dialog);
            holder.price = (OpenSemiBoldTextView) v.findViewById(R.id.shoppingItem_price);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The listeners below capture this item, so they are set again on every bind and a
        // recycled row never acts on the item it showed before.
        final CartItemM cartItem = getItem(position);


        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is built only while the context is still reachable.
                if(wref_ctx.get() != null) {
                    View dialoglayout = LayoutInflater.from(getContext()).inflate(R.layout.logout_popup, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    Button logout = (Button) dialoglayout.findViewById(R.id.bLogoutSignOut);
                    Button cancel = (Button) dialoglayout.findViewById(R.id.bLogoutCancel);
                    // The layout's own buttons are hidden and the dialog's standard positive and
                    // negative buttons carry the actions, so the texts set on the hidden buttons
                    // are not seen.
                    logout.setVisibility(View.GONE);
                    cancel.setVisibility(View.GONE);
                    TextView title = (TextView) dialoglayout.findViewById(R.id.tvLogoutPopup);
                    title.setText(wref_ctx.get().getString(R.string.message_shopping_list));
                    logout.setText(wref_ctx.get().getString(R.string.btn_yes));
                    cancel.setText(wref_ctx.get().getString(R.string.btn_cancel));
                    title.setTextSize(16);
                    builder.setView(dialoglayout);


                    builder.setPositiveButton(getContext().getResources().getString(R.string.btn_yes).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Guests keep their cart in shared preferences and the entry is
                            // matched by Size.ProductId, as the cart stores it. Logged-in users
                            // have the product's amount set to 0 on their shopping list instead.
                            if (!PersonM.UserM.isLoggedIn()) { // remove from sharedPreferences
                                SharedPreferenceCart mCartItems = new SharedPreferenceCart();
                                // Stays -1 when no stored entry has the same product id; the loop
                                // stops at the first match.
                                int arrayPositionToRemove = -1;
                                for (int i = 0; i < mCartItems.getCartItems(getContext()).size(); i++) {
                                    if (mCartItems.getCartItems(getContext()).get(i).Size.ProductId.equals(cartItem.Size.ProductId)) {
                                        arrayPositionToRemove = i;
                                        break;
                                    }
                                }
                                mCartItems.removeProduct(getContext(), arrayPositionToRemove);
                            } else { // User is logged in, remove from the user's shopping list
                                PersonM.UserM.shoppingListUpdateProduct(cartItem.Product, cartItem.Size, 0);
                            }
                            // The stored cart is changed first and the shown list second, and only
                            // after that are the fragment's footer and content state refreshed and
                            // the rows redrawn.
                            mItems.remove(cartItem); // remove from local table views
                            ((Fragment_ShoppingList) mFrag).setPageFooterData();
                            ((Fragment_ShoppingList) mFrag).updateContentsState(100);
                            notifyDataSetChanged();

                            dialog.dismiss();
                            // Refreshes the item count in the menu once the change has been
                            // stored.
                            PersonM.updateMenuItemsCount();
                        }

                    });


                    builder.setNegativeButton(getContext().getResources().getString(R.string.btn_cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    AlertHelper.customiseDialogButton(alertDialog, getContext(), true);
                    alertDialog.show();


                }
            }
        });

        // Place data from cartItem to the layout
        final ProductM product = cartItem.Product;

        // The product's first picture is used, or the chosen size's first picture when the product
        // has none; in either case "_s_" in the address becomes "_m_" before
        // RestUtils.replaceImagesURLChina is applied.
        String imageUrl = "";
        if (product.ImageList.size() != 0) {
            imageUrl = product.ImageList.get(0).replace("_s_", "_m_");
        } else {
            imageUrl = cartItem.Size.ImagesList.get(0).replace("_s_", "_m_");
        }

        // Picasso loads the picture into the thumbnail asynchronously; the load is started on
        // every bind so a reused row gets its current item's image.
        Picasso.with(wref_ctx.get())
                .load(RestUtils.replaceImagesURLChina(imageUrl))
                .into(holder.thumbnail);

        // Thumbnail and title open the same product details, passing the product's Id and GroupEan
        // under the same two keys.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle PDbundle = new Bundle();
                PDbundle.putString("arg_product_id", cartItem.Product.Id);
                PDbundle.putString("arg_groupEan", cartItem.Product.GroupEan);
                ((MainActivity) wref_ctx.get()).openProductDetails(PDbundle);
            }
        });

        holder.productName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle PDbundle = new Bundle();
                PDbundle.putString("arg_product_id", cartItem.Product.Id);
                PDbundle.putString("arg_groupEan", cartItem.Product.GroupEan);
                ((MainActivity) wref_ctx.get()).openProductDetails(PDbundle);
            }
        });

        holder.brand.setText(product.Brand);
        if (product.Brand.equals("")) {
        }

        holder.productName.setText(product.Title);
        // The amount is shown as plain digits, which the picker later reads back with
        // Integer.parseInt.
        holder.quantityDialog.setText(String.valueOf(cartItem.Amount));


        // Size
        String strSize;
        // The concatenation turns the size value into a string; a null value becomes "null", which
        // is not empty, so the label is hidden only for an empty value.
        strSize = "" + cartItem.Size.Size;
        if(!TextUtils.isEmpty(strSize)) {
            holder.size.setVisibility(View.VISIBLE);
            holder.size.setText(getContext().getResources().getString(R.string.lbl_filters_size) + " " + strSize);
        } else {
            // A recycled row must not keep the label of the item it showed before.
            holder.size.setVisibility(View.GONE);
        }

        // Color
        if(!TextUtils.isEmpty(cartItem.Size.Variante2)) {
            holder.color.setVisibility(View.VISIBLE);
            holder.color.setText(getContext().getResources().getString(R.string.lbl_fitlers_color) + " " + cartItem.Size.Variante2);
        } else {
            holder.color.setVisibility(View.GONE);
        }

        // One entry per selectable amount, from "1" to the size's maximum stock; e.g. a maximum of
        // 5 gives "1".."5", size 5, and that size becomes the picker's upper bound, with 1 as its
        // lower bound.
        final List<String> mArrItemAmounts = new ArrayList<String>();
        for (int n = 1; n <= cartItem.Size.getMaxStock(); n++) {
            mArrItemAmounts.add(n + "");
        }


        final int selectedPosition = 0;
        // On quantity dropDown change
        holder.quantityDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list size is passed as the picker's maximum.
                showQuantitySpinnerPicker(mArrItemAmounts.size(), selectedPosition, cartItem, holder.quantityDialog);
            }
        });


        // Line total is unit price times amount, shown with two decimals and a comma; e.g. Price
        // "4.99" and Amount 3 give 14.97, shown as "14,97". String.format uses the default locale,
        // so the replace changes the output only where that locale writes a dot.
        double totalPriceToSet = Double.parseDouble(cartItem.Size.Price) * (cartItem.Amount);

        holder.price.setText("" + String.format("%.2f", totalPriceToSet).replace(".", ","));

        // FB initiated-checkout event

        Bundle parameters = new Bundle();
        // The Facebook event is logged each time the row is bound, with the product's Price as its
        // value and the row's amount as fb_num_items.
        parameters.putString("fb_currency", "EUR");
        parameters.putString("fb_content_type", product.Title);
        parameters.putString("fb_content_id", product.Id);
        parameters.putString("fb_num_items", "" + cartItem.Amount);
        // A failure while logging is printed and ignored, so the row is still returned.
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(wref_ctx.get());
            logger.logEvent("fb_mobile_initiated_checkout", product.Price, parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Shows a number picker from 1 to maxValue that starts at the amount in Result. On OK the
     * picked value becomes the item's Amount and is stored through PersonM.UserM or
     * SharedPreferenceCart, then the footer, the row text, the list and the menu count are
     * refreshed. Cancel only closes the dialog.
     */
    public void showQuantitySpinnerPicker(int maxValue, final int selectedPosition, CartItemM cartItem, TextView Result) {
        final CartItemM cartItemToBeEdited = cartItem;
        AlertDialog dialog;
        View dialog_layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_picker_quantity, null);
        NumberPicker np;
        np = (NumberPicker) dialog_layout.findViewById(R.id.npSpinnerDialog);

        AlertDialog.Builder db = new AlertDialog.Builder(getContext());
        dialog = db.setView(dialog_layout)
                .setTitle(getContext().getString(R.string.lbl_choose_amount))
                .setPositiveButton(getContext().getResources().getString(R.string.btn_ok).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The item is changed in place; it is the same object held in the
                        // adapter's list, so the redraw from notifyDataSetChanged computes the new
                        // line total from it.
                        cartItemToBeEdited.Amount = np.getValue();

                        if (PersonM.UserM.isLoggedIn()) {
                            // update product amount
                            PersonM.UserM.shoppingListUpdateProduct(cartItemToBeEdited.Product, cartItemToBeEdited.Size, cartItemToBeEdited.Amount);
                        } else {
                            SharedPreferenceCart mCartItems = new SharedPreferenceCart();
                            mCartItems.updateProduct(getContext(), cartItemToBeEdited);
                        }

                        ((Fragment_ShoppingList) mFrag).setPageFooterData();
                        Result.setText(String.valueOf(np.getValue()));
                        notifyDataSetChanged();
                        PersonM.updateMenuItemsCount();
                        dialog.dismiss();

                    }
                })
                .setNegativeButton(getContext().getResources().getString(R.string.btn_cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        // An AlertDialog's buttons exist only once it is shown, so their colour, bold face and
        // size are set in the show listener.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.PR_01));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);

                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.PR_01));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16);
            }
        });
        dialog.show();

        // The range is set after show and before the value; the value is parsed from the row's
        // amount text, so that text must hold a whole number.
        np.setMaxValue(maxValue);
        np.setMinValue(1);
        np.setValue(Integer.parseInt(Result.getText().toString()));
        np.setWrapSelectorWheel(true);
    }
}
