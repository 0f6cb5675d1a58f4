/*
 * Binds saved-list products to rows that offer a remove button, a quantity picker and a unit
 * price, and tracks which rows have a quantity chosen. The checked map holds row positions as
 * strings. The picker adds a position when a quantity above zero is picked and drops it for zero.
 * Removing a row shifts later positions down so they stay aligned with the rows. Each change is
 * reported to the Fragment_MeinListe passed in through its sum-section, checkout-button and delete
 * methods, and the adapter edits the same list it gives to ArrayAdapter.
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
import com.seldevel.android.models.meinelistemodels.ProductM;
import com.seldevel.android.windelbar.Fragment_MeinListe;
import com.seldevel.android.ws_api.RestUtils;
import com.shawnlin.numberpicker.NumberPicker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment passed in must be a Fragment_MeinListe, because the handlers cast it to that type.
 */
public class ListAdapterMeineListe extends ArrayAdapter<ProductM> {
    /**
     * Kept as a strong reference and used for the dialog strings and for Picasso.
     */
    Context mContext;
    /**
     * Replaced by the constructor's list, which is also the list ArrayAdapter shows, so edits made
     * here change the rows.
     */
    List<ProductM> mItems = new ArrayList<>();
    Fragment mFrag;
    /**
     * Set to the current row's product on each getView, so after binding it holds whichever row
     * was bound last; the handlers use their own captured copy.
     */
    ProductM product;
    int fPosition = 0;


    public ListAdapterMeineListe(Context context, Fragment context_frag, List<ProductM> items) {
        super(context, 0, items);
        mContext = context;
        mFrag = context_frag;
        mItems = items;
    }

    private static class ViewHolder {
        public TextView remove;
        public ImageView thumbnail;
        public TextView brand;
        public TextView quantityDialog;
        public OpenSansTextView size;
        public OpenSansTextView color;
        public OpenSemiBoldTextView productName;
        public OpenSemiBoldTextView price;
    }

    /**
     * Keys and values are both the row position as a decimal string; because entries are keyed by
     * position and not by product, the remove handler shifts them when a row above them is
     * removed.
     */
    public HashMap<String, String> checked = new HashMap<>();

    public void setCheckedItem(int pos) {
        checked.put(String.valueOf(pos), String.valueOf(pos));
    }

    public void removeCheckedItem(int pos) {
        checked.remove(String.valueOf(pos));
    }

    /**
     * Returns the live map, so a caller's changes affect the adapter's checked state.
     */
    public HashMap<String, String> getCheckedItems() {
        return checked;
    }

    /**
     * Returns the whole item list, checked or not, as the same object the adapter shows.
     */
    public List<ProductM> getCheckedProducts() {
        return mItems;
    }

    static boolean userClicked = false;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        // With no recycled row, the row is inflated and its views cached once; a recycled row
        // reuses its holder, so every view set below is overwritten on each bind.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_meineliste, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) v.findViewById(R.id.shoppingItem_thumbnail);
            holder.brand = (TextView) v.findViewById(R.id.shoppingItem_brand);
            holder.productName = (OpenSemiBoldTextView) v.findViewById(R.id.shoppingItem_productName);
            holder.size = (OpenSansTextView) v.findViewById(R.id.shoppingItem_farbe);
            holder.color = (OpenSansTextView) v.findViewById(R.id.shoppingItem_grobe);
            holder.price = (OpenSemiBoldTextView) v.findViewById(R.id.shoppingItem_price);
            holder.remove = (TextView) v.findViewById(R.id.removeFromMeineListe);
            holder.quantityDialog = (TextView) v.findViewById(R.id.shoppingItem_amount_dialog);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        product = mItems.get(position);
        // The field is overwritten by every row, so the remove action keeps this row's product
        final ProductM rowProduct = product;

        // Set again on each bind so a recycled row's handler acts on its current product and
        // position.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialoglayout = LayoutInflater.from(getContext()).inflate(R.layout.logout_popup, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                Button yes = (Button) dialoglayout.findViewById(R.id.bLogoutSignOut);
                Button cancel = (Button) dialoglayout.findViewById(R.id.bLogoutCancel);
                // The layout's own buttons are hidden; the dialog's standard buttons carry the
                // actions.
                yes.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                TextView title = (TextView) dialoglayout.findViewById(R.id.tvLogoutPopup);
                title.setText(mContext.getString(R.string.message_meine_list));
                title.setTextSize(16);
                yes.setText(mContext.getString(R.string.ja_dialog_meineliste));
                cancel.setText(mContext.getString(R.string.btn_cancel));

                builder.setPositiveButton(getContext().getResources().getString(R.string.ja_dialog_meineliste).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the captured product, refreshes the sum section, then deletes it
                        // from the list by its Id. The checked positions after the row move up by
                        // one, as the rows do.
                        mItems.remove(rowProduct);
                        removeCheckedItem(position);
                        // Example: four rows with positions 1 and 3 checked. Removing row 1 leaves
                        // three items, so pos runs from 2 to 3; key "2" is absent, and key "3"
                        // becomes "2", which leaves checked as {"2"}.
                        for (int pos = position + 1; pos <= mItems.size(); pos++) {
                            if (checked.remove(String.valueOf(pos)) != null) {
                                setCheckedItem(pos - 1);
                            }
                        }
                        ((Fragment_MeinListe) mFrag).updateSummeSection();
                        ((Fragment_MeinListe) mFrag).deleteFromMylist(rowProduct.Id);
                        // Redraws the rows from the shortened list.
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(getContext().getResources().getString(R.string.btn_cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setView(dialoglayout);
                AlertDialog alertDialog = builder.create();
                AlertHelper.customiseDialogButton(alertDialog, getContext(), true);
                alertDialog.show();
            }
        });

        // The size's first picture is used, with "_s_" replaced by "_m_" before
        // RestUtils.replaceImagesURLChina is applied.
        if (product.Size.ImagesList.size() > 0) {
            String imageUrl = product.Size.ImagesList.get(0).replace("_s_", "_m_");

            Picasso.with(mContext)
                    .load(RestUtils.replaceImagesURLChina(imageUrl))
                    .into(holder.thumbnail);

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        } else {
            // A recycled row must not keep, or still receive, another product's picture.
            Picasso.with(mContext).cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }
        holder.brand.setText(product.Brand);
        if (product.Brand.equals("")) {
        }
        holder.productName.setText(product.Title);

        // Size
        String strSize;
        // The concatenation turns the size value into a string; a null value becomes "null", which
        // is not empty, so the label is hidden only for an empty value.
        strSize = "" + product.Size.Size;
        if (!TextUtils.isEmpty(strSize)) {
            holder.size.setVisibility(View.VISIBLE);
            holder.size.setText(getContext().getResources().getString(R.string.lbl_filters_size) + " " + strSize);
        } else {
            // A recycled row must not keep the label of the item it showed before.
            holder.size.setVisibility(View.GONE);
        }

        // Color
        if (!TextUtils.isEmpty(product.Size.Variante2)) {
            holder.color.setVisibility(View.VISIBLE);
            holder.color.setText(getContext().getResources().getString(R.string.lbl_fitlers_color) + " " + product.Size.Variante2);
        } else {
            holder.color.setVisibility(View.GONE);
        }

        final List<String> mArrItemAmounts = new ArrayList<>();
        // Starts at 0 so a quantity of 0 can be picked. The list holds maxStock + 1 entries, e.g.
        // maxStock 3 gives "0".."3", size 4, so the picker's maximum is its size minus one. It is
        // empty only when maxStock is negative, and then no picker listener is set.
        for (int n = 0; n <= product.Size.getMaxStock(); n++) {
            mArrItemAmounts.add(n + "");
        }

        // A decimal such as "0.0" or "2.0" is cut to its whole part, "0" or "2", because the
        // picker parses this text with Integer.parseInt, which rejects "2.0".
        if (product.Quantity.contains(".")) {
            product.Quantity = product.Quantity.split("\\.")[0];
        }
        holder.quantityDialog.setText(String.valueOf(product.Quantity));

        // On quantity dropDown change
        if (mArrItemAmounts.size() != 0) {
            holder.quantityDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showQuantitySpinnerPicker(mArrItemAmounts.size() - 1, holder.quantityDialog, position);
                }
            });
        }

        // Only the size's unit price is shown, with two decimals and a comma; e.g. "3.5" becomes
        // "3,50". The quantity is not applied.
        double totalPriceToSet = Double.parseDouble(product.Size.Price);
        holder.price.setText("" + String.format("%.2f", totalPriceToSet).replace(".", ","));

        // Logged each time the row is bound, with the product's Price as the event value.
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", "EUR");
        parameters.putString("fb_content_type", product.Title);
        parameters.putString("fb_content_id", product.Id);

        AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
        logger.logEvent("fb_mobile_initiated_checkout", product.Price, parameters);

        return v;
    }


    /**
     * Appends the given products after the current ones and redraws; existing rows are not
     * cleared.
     */
    public void categoryChangedSwitchItems(List<ProductM> productM) {
        mItems.addAll(productM);
        notifyDataSetChanged();
    }

    /**
     * Shows a picker from 0 to maxValue that starts at the row's quantity text. On OK the pick
     * becomes the product's Quantity and the position is marked checked, then the fragment's
     * checkout button and sum section are updated. A pick of 0 unmarks the position, and if no
     * checked rows remain, the fragment is switched back and Quantity is set to "0".
     */
    public void showQuantitySpinnerPicker(int maxValue, final TextView Result, final int position) {
        AlertDialog dialog;
        View dialog_layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_picker_quantity, null);
        final NumberPicker np;
        np = (NumberPicker) dialog_layout.findViewById(R.id.npSpinnerDialog);


        AlertDialog.Builder db = new AlertDialog.Builder(getContext());
        dialog = db.setView(dialog_layout)
                .setTitle(getContext().getString(R.string.lbl_choose_amount))
                .setPositiveButton(getContext().getResources().getString(R.string.btn_ok).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int positionPicker = np.getValue();
                        setCheckedItem(position);
                        mItems.get(position).Quantity = String.valueOf(positionPicker);
                        ((Fragment_MeinListe) mFrag).hideOrShowCheckoutButton(false);
                        ((Fragment_MeinListe) mFrag).showSummeSection(true);
                        ((Fragment_MeinListe) mFrag).updateSummeSection();

                        // Zero means the row is no longer chosen.
                        if (positionPicker == 0) {
                            removeCheckedItem(position);
                        }

                        // This can hold only after a pick of 0, because any other pick has just
                        // added this position to the map.
                        if (getCheckedItems().size() == 0) { // No items selected, but there might be items in the list
                            ((Fragment_MeinListe) mFrag).hideOrShowCheckoutButton(true);
                            ((Fragment_MeinListe) mFrag).showSummeSection(false);
                            ((Fragment_MeinListe) mFrag).updateSummeSection();
                            mItems.get(position).Quantity = String.valueOf(0);
                        }

                        // Only this row's text is updated; the list is not redrawn here.
                        Result.setText(String.valueOf(positionPicker));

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

        TextView textView = (TextView) dialog.getWindow().findViewById(android.R.id.message);
        textView.setTypeface(null, Typeface.BOLD);

        np.setMaxValue(maxValue);
        // The range starts at 0 so a row can be set back to not chosen, matching the "0" entry in
        // getView's amount list.
        np.setMinValue(0);
        // The quantity text must be an integer string, which the decimal handling in getView
        // provides.
        np.setValue(Integer.parseInt(Result.getText().toString()));
        np.setWrapSelectorWheel(true);
    }

}
