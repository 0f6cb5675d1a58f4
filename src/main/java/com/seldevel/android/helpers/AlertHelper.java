/*
 * Builds the app's AlertDialog popups (product sharing, a quantity picker, order confirmation, a
 * valid/invalid message, two add-to-cart quick-shop pickers and a rate prompt), plus a toast
 * helper and a mapping from sort position to SortingEnum. Most builders inflate a layout into an
 * AlertDialog.Builder and cast the Context to Activity, so callers must pass an Activity. The
 * number picker, success, message and rate builders show their dialog themselves, the rate one
 * after a 300 ms delay. buildShare and both add-to-cart builders only return the dialog, and the
 * caller must show it. The share popup sends every tap through one listener to a private method
 * per channel, and each of those builds an Intent or share content from the product's ShareLink
 * and first image. Both quick-shop builders group the product's in-stock sizes into spinner
 * entries and hand the chosen SizeM, with quantity 1, to iAlertYesNo_AddToCart.
 */
package com.seldevel.android.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.seldevel.android.R;
import com.seldevel.android.adapters.SizeSpinnerQSAdapter;
import com.seldevel.android.adapters.VarianteSpinnerQSAdapter;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.ProductM;
import com.seldevel.android.models.QSSizeM;
import com.seldevel.android.models.SizeM;
import com.seldevel.android.windelbar.App_Seldevel;
import com.seldevel.android.ws_api.RestUtils;
import com.shawnlin.numberpicker.NumberPicker;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlertHelper {

    /**
     * Any duration other than the exact lowercase "long", null included, gives Toast.LENGTH_SHORT.
     * The toast is shown at once and nothing is returned.
     */
    public static void buildToast(Context context, String message, String duration) {
        Toast.makeText(context, message, "long".equals(duration) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the share popup without showing it, so the caller must call show(). The positive
     * button carries the cancel label and only dismisses. The dialog is cancelable, so the back
     * key also closes it.
     */
    public static AlertDialog buildShare(final Context context, String title, final ProductM product) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(true)
                .setPositiveButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // The cast to Activity is needed for getLayoutInflater, so a non-Activity Context fails
        // here with ClassCastException before any view is built.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View v = inflater.inflate(R.layout.popup_share, null);
        LinearLayout message = (LinearLayout) v.findViewById(R.id.share_sms);
        LinearLayout mail = (LinearLayout) v.findViewById(R.id.share_email);
        LinearLayout facebook = (LinearLayout) v.findViewById(R.id.share_facebook);
        LinearLayout whatsapp = (LinearLayout) v.findViewById(R.id.share_whatsapp);
        LinearLayout instagram = (LinearLayout) v.findViewById(R.id.share_instagram);
        LinearLayout pinterest = (LinearLayout) v.findViewById(R.id.share_pinterest);
        LinearLayout copy = (LinearLayout) v.findViewById(R.id.share_copy);
        LinearLayout more = (LinearLayout) v.findViewById(R.id.share_more);
        LinearLayout weibo = (LinearLayout) v.findViewById(R.id.share_weibo); // china
        LinearLayout wechat = (LinearLayout) v.findViewById(R.id.share_wechat); // china

        if ("misatra".equals("china")) {
            wechat.setVisibility(View.VISIBLE);
            weibo.setVisibility(View.VISIBLE);
        } else {
            wechat.setVisibility(View.GONE);
            weibo.setVisibility(View.GONE);
        }
        builder.setView(v);
        dialog = builder.create();

        // One listener serves every share row. It dispatches on the clicked view's id to the
        // matching private share method. An id not listed falls to default and only closes the
        // popup.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.share_weibo:
                        shareWeibo(context, product);
                        break;
                    case R.id.share_wechat:
                        shareWechat(context, product);
                        break;
                    case R.id.share_sms:
                        shareOnSMS(context, product);
                        break;
                    case R.id.share_email:
                        shareOnMail(context, product);
                        break;
                    case R.id.share_facebook:
                        shareOnFacebook(context, product);
                        break;
                    case R.id.share_whatsapp:
                        shareOnWhatsapp(context, product);
                        break;
                    case R.id.share_instagram:
                        shareOnInstagram(context, product);
                        break;
                    case R.id.share_pinterest:
                        shareOnPinterest(context, product);
                        break;
                    case R.id.share_copy:
                        copyToClipTray(context, product);
                        break;
                    case R.id.share_more:
                        shareMore(context, product);
                        break;
                    default:
                        break;
                }
                // Runs after the share call in every branch. The mail and Instagram methods start
                // worker threads, which keep running after the popup has closed.
                dialog.dismiss();
            }
        };
        // All ten rows get the same listener. A row set to GONE cannot be tapped, so its listener
        // never fires while hidden.
        message.setOnClickListener(listener);
        mail.setOnClickListener(listener);
        facebook.setOnClickListener(listener);
        whatsapp.setOnClickListener(listener);
        instagram.setOnClickListener(listener);
        pinterest.setOnClickListener(listener);
        copy.setOnClickListener(listener);
        more.setOnClickListener(listener);
        weibo.setOnClickListener(listener);
        wechat.setOnClickListener(listener);

        return dialog;


    }

    /**
     * Shows the quantity dialog itself and also returns it. The picker offers 1..maxQuantity with
     * wrap-around and starts at currentValue. For example, maxQuantity 5 and currentValue 2 open
     * on 2, and scrolling past 5 wraps to 1.
     */
    public static AlertDialog buildNumberPicker(final Context context, int maxQuantity, final int currentValue, String title, final iAlertNumberPicker callback) {
        AlertDialog dialog;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final List<Integer> values = new ArrayList<>();

        for (int i = 1; i <= maxQuantity; i++) {
            values.add(i);
        }

        View dialog_layout = LayoutInflater.from(context).inflate(R.layout.dialog_picker_quantity, null);

        final NumberPicker np = (NumberPicker) dialog_layout.findViewById(R.id.npSpinnerDialog);


        // Both buttons are added through the builder, so AlertDialog closes the dialog on its own
        // after either button's listener returns.
        AlertDialog.Builder db = new AlertDialog.Builder(context);

        dialog = db.setView(dialog_layout)
                .setTitle(title)
                .setPositiveButton(context.getResources().getString(R.string.btn_ok).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // With a callback, the picked value goes to OnNumberChoosed. A
                        // NullPointerException thrown inside that callback is caught and only
                        // dismisses the dialog. Without a callback, OK just closes the dialog.
                        if (callback != null) {
                            try {
                                callback.OnNumberChoosed(dialog, np.getValue());
                            } catch (NullPointerException e) {
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.btn_cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create();

        // Restyles both buttons to colour PR_01, bold, 16sp. The listener must be set before
        // show(), because the dialog creates its buttons only while it is being shown, and
        // getButton returns them only after that.
        final AlertDialog finalDialog2 = dialog;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                finalDialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.PR_01));
                finalDialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
                finalDialog2.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(16);
                finalDialog2.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.PR_01));
                finalDialog2.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                finalDialog2.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16);
            }
        });
        dialog.show();
        TextView textView = (TextView) dialog.getWindow().findViewById(android.R.id.message);
        textView.setTypeface(null, Typeface.BOLD);

        // The picker is configured after show(). OK reads np.getValue() at click time, so the
        // value passed on starts at currentValue and follows whatever the user scrolls to.
        np.setMaxValue(maxQuantity);
        np.setMinValue(1);
        np.setValue(currentValue);
        np.setWrapSelectorWheel(true);

        return dialog;
    }

    /**
     * Shows the order confirmation at once and returns it. commandNo and deliveryTime are set as
     * plain text. The two message resources go through Html.fromHtml, so markup in them is
     * rendered. callback must be non-null, because the button calls it unconditionally.
     */
    public static AlertDialog buildSuccessPopUp(Context context, String commandNo, String deliveryTime, final iAlertOk callback) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View v = inflater.inflate(R.layout.checkout_popup, null);

        // The button back to promotions is the popup's only exit besides cancelling, and it is the
        // only place the callback is reached.
        Button goToPromotions = (Button) v.findViewById(R.id.backtopromotions);
        TextView orderNumber = (TextView) v.findViewById(R.id.success_order_number);

        TextView checkoutTitleEmployee = (TextView) v.findViewById(R.id.checkout_title_employee);
        if ("misatra".equals("china")) {
            checkoutTitleEmployee.setVisibility(View.GONE);
        }

        TextView deliveryDate = (TextView) v.findViewById(R.id.success_delivery_date);
        orderNumber.setText(commandNo);
        deliveryDate.setText(deliveryTime);

        TextView message = (TextView) v.findViewById(R.id.success_message_tv);
        String string = context.getString(R.string.success_message);
        message.setText(Html.fromHtml(string));


        TextView customer = (TextView) v.findViewById(R.id.success_customer_tv);
        customer.setText(Html.fromHtml(context.getString(R.string.success_customer)));

        TextView customerbebituspt = (TextView) v.findViewById(R.id.confirmation_pt);

        if ("misatra".equals("bebituspt"))
            customerbebituspt.setVisibility(View.VISIBLE);
        else
            customerbebituspt.setVisibility(View.GONE);

        builder.setView(v);

        dialog = builder.create();
        dialog.show();

        final AlertDialog finalDialog = dialog;
        goToPromotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                // onOk receives the dialog after it has been dismissed, so the callback cannot
                // keep the popup open through it.
                callback.onOk(finalDialog);
            }
        });

        // Google Analytics
        App_Seldevel application = App_Seldevel.Instance;
        // Every time this popup is built, it sends one screen view for "/checkout/confirm/" and
        // one Transaction event whose action is the customer id and whose label is the order
        // number. The tracker comes from the static App_Seldevel.Instance, which must be set
        // before this runs or the call throws NullPointerException.
        Tracker mTracker = application.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId));
        mTracker.setScreenName("/checkout/confirm/");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //transaction
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Transaction")
                .setAction(String.valueOf(PersonM.UserM.CustomerId))
                .setLabel(commandNo)
                .build());

        return dialog;
    }

    /**
     * Shows a single-message popup at once: isValid true picks the checkmark drawable and false
     * picks the failed mark. msg is set as plain text. There are no buttons, so the popup closes
     * by cancelling or when the caller dismisses the returned dialog.
     */
    public static AlertDialog alertDialogPopop(Context context, boolean isValid, String msg) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View v = inflater.inflate(R.layout.material_alert, null);

        TextView message = (TextView) v.findViewById(R.id.noitemfindtext);
        ImageView image = (ImageView) v.findViewById(R.id.alertImage);
        message.setText(msg);
        if (isValid) {
            image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.checkmark_alert));
        } else {
            image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.failedmark));
        }

        builder.setView(v);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Static, so it always holds the size adapter most recently built by any quick-shop dialog or
     * by a variant change. The OK button in buildAddToCartSpinner reads its own size spinner's
     * adapter instead.
     */
    static SizeSpinnerQSAdapter sizeAdapter;

    /**
     * Builds the quick-shop dialog without showing it. In-stock sizes are grouped by their Size
     * value into variant entries. The first entry decides whether the size spinner is visible and,
     * when its first Size is empty, which price is shown at open.
     */
    public static AlertDialog buildAddToCartSpinner(final Context context, final String title, final ProductM productM, final iAlertYesNo_AddToCart callbacks) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View v = inflater.inflate(R.layout.dropdown_quick_shop, null);

        final Spinner varianteSpinner = (Spinner) v.findViewById(R.id.spVarianteQS);
        final Spinner sizeSpinner = (Spinner) v.findViewById(R.id.spSizeQS);
        final TextView price = (TextView) v.findViewById(R.id.addToCart_PriceTitle);
        Button cancel = (Button) v.findViewById(R.id.bLogoutCancel);
        Button ok = (Button) v.findViewById(R.id.bLogoutSignOut);

        // Every SizeM is wrapped here, in stock or not, so the stock filter below sees the whole
        // list in product order.
        List<QSSizeM> sizeArr = new ArrayList<>();

        // See if we really need the "productModel" sizeList
        for (SizeM sizeM : productM.SizeProductList) {
            QSSizeM model = new QSSizeM();
            model.SizeModel = sizeM;
            sizeArr.add(model);
        }

        // A product without sizes gets one "n/a" entry carrying the product's StockUnits, so it
        // can still pass the stock filter and show one row, and its price, which the row shows.
        if (productM.SizeProductList.isEmpty()) {
            SizeM sizeM = new SizeM();
            sizeM.IsAvailable = false;
            sizeM.Size = "n/a";
            sizeM.Stock = productM.StockUnits;
            sizeM.Price = String.valueOf(productM.Price);
            QSSizeM model = new QSSizeM();
            model.SizeModel = sizeM;
            model.IsSelected = true;

            sizeArr.add(model);
        }

        // LinkedHashMap keeps keys in first-seen order, so the spinner lists groups in the order
        // their first in-stock size appears. For example, S (stock 2), M (stock 0), L (stock 1)
        // and S (stock 3) give S with both S sizes, then L with one; M is dropped.
        LinkedHashMap<String, ArrayList<QSSizeM>> varianteMap = new LinkedHashMap<>();

        for (int i = 0; i < sizeArr.size(); i++) {
            // Only sizes with Stock > 0 are grouped. The "n/a" placeholder is also dropped when
            // StockUnits is 0 or less. If nothing has stock, varianteItemsForSpinner stays empty
            // and the size spinner is hidden.
            if (sizeArr.get(i).SizeModel.Stock > 0) {
                // Putting an existing key again keeps its original position in a LinkedHashMap, so
                // this re-put does not reorder the groups.
                if (varianteMap.containsKey(sizeArr.get(i).SizeModel.Size)) {
                    ArrayList<QSSizeM> valueForKey = varianteMap.get(sizeArr.get(i).SizeModel.Size);
                    valueForKey.add(sizeArr.get(i));
                    varianteMap.put(sizeArr.get(i).SizeModel.Size, valueForKey);
                } else {
                    ArrayList<QSSizeM> valueForKey = new ArrayList<>();
                    valueForKey.add(sizeArr.get(i));
                    varianteMap.put(sizeArr.get(i).SizeModel.Size, valueForKey);
                }
            }
        }

        // Each group becomes one spinner entry: a fresh SizeM that holds only the group key, in
        // Variante2, plus SizeModelList holding the group's SizeM objects in order. The example
        // above yields two entries, S with two sizes and L with one.
        final ArrayList<QSSizeM> varianteItemsForSpinner = new ArrayList<>();
        for (Map.Entry<String, ArrayList<QSSizeM>> entry : varianteMap.entrySet()) {
            String key = entry.getKey();
            ArrayList<QSSizeM> value = entry.getValue();

            ArrayList<SizeM> sizeMArray = new ArrayList<>();
            for (int i = 0; i < value.size(); i++) {
                sizeMArray.add(value.get(i).SizeModel);
            }

            QSSizeM variantQSSizeM = new QSSizeM();
            SizeM sizeM = new SizeM();

            sizeM.Variante2 = key;
            variantQSSizeM.SizeModel = sizeM;
            variantQSSizeM.SizeModelList = sizeMArray;

            varianteItemsForSpinner.add(variantQSSizeM);
        }

        // Creating adapter for spinner
        final VarianteSpinnerQSAdapter varianteAdapter = new VarianteSpinnerQSAdapter((Activity) context, varianteItemsForSpinner);
        // attaching data adapter to spinner
        varianteSpinner.setAdapter(varianteAdapter);
        // attaching size adapter to spinner

        if (!varianteItemsForSpinner.isEmpty() && varianteItemsForSpinner.get(0).SizeModelList.size() > 0) {
            // This block sets the initial state before any selection event arrives. A grouped
            // entry always holds at least one size, so after the isEmpty guard the size-count
            // check is always true. The else branch handles a product with no in-stock size.
            boolean empty = false;
            for (int i = 0; i < varianteItemsForSpinner.get(0).SizeModelList.size(); i++) {
                if (TextUtils.isEmpty(varianteItemsForSpinner.get(0).SizeModelList.get(0).Size)) {
                    empty = true;

                    // Strips the eur_title text and all spaces, parses the rest as a double,
                    // formats it to two decimals in the default locale and swaps a point for a
                    // comma. For example, "19.9" followed by the eur_title text becomes 19.9, then
                    // "19.90", then "19,90" after the price prefix. Anything left that is not a
                    // number makes parseDouble throw NumberFormatException.
                    double priceNumber = Double.parseDouble(varianteItemsForSpinner.get(0).SizeModelList.get(0).Price.replace(context.getString(R.string.eur_title), "").replace(" ", ""));
                    String decimalPriceString = String.format("%.2f", priceNumber);

                    price.setText(context.getString(R.string.lbl_orderProduct_pricePrefix) + decimalPriceString.replace(".", ","));
                }
            }

            if (!empty) {
                sizeSpinner.setVisibility(View.VISIBLE);
                // Replaces the shared static sizeAdapter with one over the first entry's sizes.
                // sizesDinamicArray is not filled here; only the variant listener fills it.
                sizeAdapter = new SizeSpinnerQSAdapter((Activity) context, varianteItemsForSpinner.get(0).SizeModelList);
                sizeSpinner.setAdapter(sizeAdapter);
            } else {
                sizeSpinner.setVisibility(View.GONE);
            }
        } else {
            sizeSpinner.setVisibility(View.GONE);
        }

        // Holds the selected variant's sizes in the same order as the size adapter built from the
        // same list, so size position N maps to element N here. It is cleared on each variant
        // selection and refilled only when the size spinner becomes visible.
        final ArrayList<SizeM> sizesDinamicArray = new ArrayList<>();

        // Spinner click listener
        varianteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Spinner also reports its initial selection once it is laid out, so this runs when
            // the dialog first appears and again on every variant change. Each run repeats the
            // empty-Size test on the selected entry's first size, rebuilds sizeAdapter when sizes
            // are shown, and refills sizesDinamicArray.
            @Override
            public void onItemSelected(final AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                // Get selected row data to show on screen

                sizesDinamicArray.clear();

                // A grouped entry always has at least one size, so this branch is the normal path.
                // The else branch only hides the size spinner.
                if (varianteItemsForSpinner.get(position).SizeModelList.size() > 0) {
                    boolean empty = false;
                    for (int i = 0; i < varianteItemsForSpinner.get(position).SizeModelList.size(); i++) {
                        if (TextUtils.isEmpty(varianteItemsForSpinner.get(position).SizeModelList.get(0).Size)) {
                            empty = true;
                        }
                    }

                    if (!empty) {
                        sizeSpinner.setVisibility(View.VISIBLE);
                        sizeAdapter = new SizeSpinnerQSAdapter((Activity) context, varianteItemsForSpinner.get(position).SizeModelList);
                        sizeSpinner.setAdapter(sizeAdapter);

                        sizesDinamicArray.addAll(varianteItemsForSpinner.get(position).SizeModelList);
                    } else {
                        sizeSpinner.setVisibility(View.GONE);
                    }

                } else {
                    sizeSpinner.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }
        });

        // Updates the price label whenever a size is picked, including the spinner's initial
        // selection after its adapter is set.
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentViewSpin, View selectedItemViewSpin, final int positionSpin, long idSpin) {

                // Reads the price at the chosen position from sizesDinamicArray and applies the
                // same strip, two-decimal and comma steps as above. For example, position 1 of [S
                // at 10.0, S at 12.5] shows the prefix followed by "12,50".
                double priceNumber = Double.parseDouble(sizesDinamicArray.get(positionSpin).Price.replace(context.getString(R.string.eur_title), "").replace(" ", ""));
                String decimalPriceString = String.format("%.2f", priceNumber);

                price.setText(context.getString(R.string.lbl_orderProduct_pricePrefix) + decimalPriceString.replace(".", ","));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });


        builder.setView(v);
        dialog = builder.create();

        final AlertDialog finalDialog = dialog;
        // Looks up the entry of this dialog's size adapter whose Variante2 equals the selected
        // one; the first match wins. With the size spinner hidden, the selected entry's first size is taken, whose
        // price the dialog shows. The quantity is always 1. When no entry matches, onYes is
        // skipped but the dialog still closes. A null callbacks only closes the dialog.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callbacks != null) {

                    SizeM sizeM = null;
                    if (sizeSpinner.getVisibility() != View.VISIBLE) {
                        // getSelectedItem returns null only when the variant spinner has no
                        // entries. sizeM then stays null and onYes is skipped.
                        QSSizeM variante = (QSSizeM) varianteSpinner.getSelectedItem();
                        if (variante != null)
                            sizeM = variante.SizeModelList.get(0);
                    } else {
                        // The cast holds because only SizeSpinnerQSAdapter instances are ever set
                        // on sizeSpinner in this method.
                        for (SizeM item : ((SizeSpinnerQSAdapter) sizeSpinner.getAdapter()).mList) {
                            if (TextUtils.equals(item.Variante2, ((SizeM) sizeSpinner.getSelectedItem()).Variante2)) {
                                sizeM = item;
                                break;
                            }
                        }
                    }

                    int qt = 1;
                    if (sizeM != null)
                        callbacks.onYes(finalDialog, sizeM, qt);

                    finalDialog.dismiss();
                } else {
                    finalDialog.dismiss();
                }
            }
        });

        // Cancel reports onNo before dismissing. With no callbacks it only dismisses.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onNo(finalDialog);
                    finalDialog.dismiss();
                } else {
                    finalDialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * Variant of the quick-shop dialog that never shows the size spinner. In-stock sizes are
     * grouped by Variante2 instead of Size, and each spinner entry stands for one Variante2 value.
     * That entry's first size supplies both the shown price and the item passed to onYes.
     */
    public static AlertDialog buildAddToCartSpinnerNoSize(final Context context, final String title, final ProductM productM, final iAlertYesNo_AddToCart callbacks) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View v = inflater.inflate(R.layout.dropdown_quick_shop, null);

        final Spinner varianteSpinner = (Spinner) v.findViewById(R.id.spVarianteQS);
        final Spinner sizeSpinner = (Spinner) v.findViewById(R.id.spSizeQS);
        // Hidden up front and never made visible anywhere in this method, so only the variant
        // spinner and the price label react to the user.
        sizeSpinner.setVisibility(View.GONE);
        final TextView price = (TextView) v.findViewById(R.id.addToCart_PriceTitle);
        Button cancel = (Button) v.findViewById(R.id.bLogoutCancel);
        Button ok = (Button) v.findViewById(R.id.bLogoutSignOut);

        List<QSSizeM> sizeArr = new ArrayList<>();

        // See if we really need the "productModel" sizeList
        for (SizeM sizeM : productM.SizeProductList) {
            QSSizeM model = new QSSizeM();
            model.SizeModel = sizeM;
            sizeArr.add(model);
        }

        // Same placeholder as in buildAddToCartSpinner. Its Variante2 keeps whatever a new SizeM
        // holds, and that value becomes its group key below.
        if (productM.SizeProductList.isEmpty()) {
            SizeM sizeM = new SizeM();
            sizeM.IsAvailable = false;
            sizeM.Size = "n/a";
            sizeM.Stock = productM.StockUnits;
            sizeM.Price = String.valueOf(productM.Price);
            QSSizeM model = new QSSizeM();
            model.SizeModel = sizeM;
            model.IsSelected = true;

            sizeArr.add(model);
        }

        // The grouping key is Variante2, and only Stock > 0 counts. LinkedHashMap accepts a null
        // key, so sizes without a Variante2 form one group. For example, red (stock 1, price 10),
        // blue (stock 0) and red (stock 2, price 12) give a single red entry with two sizes.
        LinkedHashMap<String, ArrayList<QSSizeM>> varianteMap = new LinkedHashMap<>();
        for (int i = 0; i < sizeArr.size(); i++) {
            if (sizeArr.get(i).SizeModel.Stock > 0) {
                if (varianteMap.containsKey(sizeArr.get(i).SizeModel.Variante2)) {
                    ArrayList<QSSizeM> valueForKey = varianteMap.get(sizeArr.get(i).SizeModel.Variante2);
                    valueForKey.add(sizeArr.get(i));
                    varianteMap.put(sizeArr.get(i).SizeModel.Variante2, valueForKey);
                } else {
                    ArrayList<QSSizeM> valueForKey = new ArrayList<>();
                    valueForKey.add(sizeArr.get(i));
                    varianteMap.put(sizeArr.get(i).SizeModel.Variante2, valueForKey);
                }
            }
        }

        final ArrayList<QSSizeM> varianteItemsForSpinner = new ArrayList<>();
        for (Map.Entry<String, ArrayList<QSSizeM>> entry : varianteMap.entrySet()) {
            String key = entry.getKey();
            ArrayList<QSSizeM> value = entry.getValue();

            ArrayList<SizeM> sizeMArray = new ArrayList<>();
            for (int i = 0; i < value.size(); i++) {
                sizeMArray.add(value.get(i).SizeModel);
            }

            QSSizeM variantQSSizeM = new QSSizeM();
            SizeM sizeM = new SizeM();

            sizeM.Variante2 = key;
            variantQSSizeM.SizeModel = sizeM;
            variantQSSizeM.SizeModelList = sizeMArray;

            varianteItemsForSpinner.add(variantQSSizeM);
        }

        // Creating adapter for spinner
        final VarianteSpinnerQSAdapter varianteAdapter = new VarianteSpinnerQSAdapter((Activity) context, varianteItemsForSpinner);
        // attaching data adapter to spinner
        varianteSpinner.setAdapter(varianteAdapter);

        // Runs on the initial selection and on every change. There is no size spinner in this
        // dialog, so this listener alone sets the price label.
        varianteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                // Get selected row data to show on screen
                double priceNumber = Double.parseDouble(varianteItemsForSpinner.get(position).SizeModelList.get(0).Price.replace(context.getString(R.string.eur_title), "").replace(" ", ""));
                // The price comes from the selected entry's first size only, formatted as above.
                // In the red example the label shows the prefix followed by "10,00", and the later
                // red size at 12 never affects it.
                String decimalPriceString = String.format("%.2f", priceNumber);

                price.setText(context.getString(R.string.lbl_orderProduct_pricePrefix) + decimalPriceString.replace(".", ","));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }
        });


        builder.setView(v);
        dialog = builder.create();

        final AlertDialog finalDialog = dialog;
        // With callbacks, finds the first adapter entry whose first size's Variante2 equals the
        // selected entry's (TextUtils.equals treats two nulls as equal), then passes that first
        // size with quantity 1 to onYes. Grouping makes the keys unique, so distinct entries carry
        // distinct Variante2 values. The dialog is dismissed either way.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callbacks != null) {

                    SizeM sizeM = null;
                    for (QSSizeM item : varianteAdapter.mList) {
                        if (TextUtils.equals(item.SizeModelList.get(0).Variante2, ((QSSizeM) varianteSpinner.getSelectedItem()).SizeModelList.get(0).Variante2)) {
                            sizeM = item.SizeModelList.get(0);
                            break;
                        }
                    }

                    int qt = 1;
                    if (sizeM != null)
                        callbacks.onYes(finalDialog, sizeM, qt);

                    finalDialog.dismiss();
                } else {
                    finalDialog.dismiss();
                }
            }
        });

        // Same as the other quick-shop dialog: onNo first, then dismiss; with no callbacks it only
        // dismisses.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onNo(finalDialog);
                    finalDialog.dismiss();
                } else {
                    finalDialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * Builds the rate prompt, stores the rated flag, schedules show() for 300 ms later and returns
     * the dialog right away.
     */
    public static AlertDialog buildRatePopUp(final Context context) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View v = inflater.inflate(R.layout.rate_popup, null);

        // The layout's own buttons are hidden, and the dialog's positive and negative buttons take
        // their place.
        Button no = (Button) v.findViewById(R.id.btnRateNo);
        Button yes = (Button) v.findViewById(R.id.btnRateYes);
        no.setVisibility(View.GONE);
        yes.setVisibility(View.GONE);
        builder.setView(v);

        builder.setTitle(context.getString(R.string.ratePopUpMsg));
        builder.setPositiveButton(context.getResources().getString(R.string.ratePopUpYesBtn).toUpperCase(), new DialogInterface.OnClickListener() {
            // Yes dismisses the prompt, logs fb_mobile_rate through the Facebook events logger,
            // then opens the playstore_package_link URI with ACTION_VIEW. If starting that
            // activity throws, a long toast appears and the stack trace is printed.
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Facebook Analytics
                final AppEventsLogger logger = AppEventsLogger.newLogger(context);
                logger.logEvent("fb_mobile_rate");
                try {
                    final Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(context.getString(R.string.playstore_package_link)));
                    context.startActivity(viewIntent);
                } catch (Exception e) {
                    buildToast(context, "Unable to connect.", "long");
                    e.printStackTrace();
                }

            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.ratePopUpNoBtn).toUpperCase(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        // Must run before the dialog is shown, because it installs the on-show listener that
        // colours both buttons.
        AlertHelper.customiseDialogButton(dialog, context, true);
        // USER_RATED/rated is set to "yes" as soon as the prompt is built, whatever button the
        // user later picks. commit() writes synchronously on the calling thread.
        SharedPreferences settings = context.getSharedPreferences("USER_RATED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("rated", "yes");
        editor.commit();
        final AlertDialog finalDialog = dialog;
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread. Because of the 300 ms delay, the returned dialog
        // is not yet showing when the caller receives it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finalDialog.show();
            }
        }, 300);

        return dialog;
    }

    /**
     * Maps a sort position to a SortingEnum and sends one Sorting analytics event: 0 gives
     * no_filter ("Reset Filters"), 1 gives price_asc, 2 gives price_desc and 3 gives bestseller.
     * Any other position returns no_filter and sends nothing. The context must be an Activity
     * whose Application is App_Seldevel.
     */
    public static SortingEnum getSortEnum(int position, Context context) {
        SortingEnum type = SortingEnum.no_filter;

        App_Seldevel application = (App_Seldevel) ((Activity) context).getApplication();
        Tracker mTracker = application.getDefaultTracker(PersonM.UserM.isLoggedIn(), String.valueOf(PersonM.UserM.CustomerId));

        // These are separate ifs rather than else-ifs, but the positions are distinct, so at most
        // one matches and at most one event is sent.
        if (position == 0) {
            type = SortingEnum.no_filter;
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Sorting")
                    .setAction("Reset Filters")
                    .setLabel("Reset Filters")
                    .build());
        }
        if (position == 1) {
            type = SortingEnum.price_asc;
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Sorting")
                    .setAction("Select")
                    .setLabel("Price - Ascending")
                    .build());
        }
        if (position == 2) {
            type = SortingEnum.price_desc;
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Sorting")
                    .setAction("Select")
                    .setLabel("Price - Descending")
                    .build());
        }
        if (position == 3) {
            type = SortingEnum.bestseller;
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Sorting")
                    .setAction("Select")
                    .setLabel("Bestseller")
                    .build());
        }
        return type;
    }

    /**
     * Opens Pinterest's pin-create page through whatever app handles that URL. The share link and
     * the first image URL are URL-encoded before being placed into the query.
     */
    private static void shareOnPinterest(Context context, ProductM product) {
        String productLink;
        if (!product.ShareLink.toLowerCase().contains("https://".toLowerCase())) {
            productLink = "https://" + product.ShareLink;
        } else {
            productLink = product.ShareLink;
        }

        String s1 = context.getResources().getString(R.string.share_message_popup);
        String mainURL = "misatra";
        String s = s1 + mainURL;

        final String sharetUrl = product.ShareLink;
        // ImageList must hold at least one entry, otherwise get(0) throws
        // IndexOutOfBoundsException before any intent is built.
        final String mediaUrl = product.ImageList.get(0);
        final String description = s;

        String pUrl = String.format("https://www.pinterest.com/pin/create/button/?url=%s&media=%s&description=%s",
                urlEncode(sharetUrl),
                urlEncode(mediaUrl),
                description);

        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));

        context.startActivity(sendIntent);
    }

    /**
     * Encodes with form-encoding rules in UTF-8, so spaces become "+" and reserved characters
     * become percent escapes; for example "a b&c" becomes "a+b%26c". UTF-8 is always supported on
     * Java platforms, so the empty-string fallback is not reached for that charset.
     */
    public static String urlEncode(String string) {
        String encodedUrl = "";
        try {
            encodedUrl = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return encodedUrl;
    }

    /**
     * Initialises the Facebook SDK before creating the ShareDialog on the Activity. The
     * description is the share message resource followed by a fixed text and the ShareLink, and
     * the content URL is the raw ShareLink.
     */
    private static void shareOnFacebook(final Context context, ProductM product) {
        FacebookSdk.sdkInitialize(context);
        ShareDialog shareDialog = new ShareDialog((Activity) context);
        String url = product.ShareLink;
        String mainURL = "misatra\n \n";
        String s1 = context.getResources().getString(R.string.share_message_popup);
        String s = s1 + mainURL + url;
        // When the dialog cannot show link content, the method returns without sharing and without
        // any message to the user.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(context.getResources().getString(R.string.share_facebook_title))
                    .setImageUrl(Uri.parse(product.ImageList.get(0)))
                    .setContentDescription(s)
                    .setContentUrl(Uri.parse(url))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    /**
     * A null launch intent sends the user to the Play Store page for Instagram instead.
     */
    private static void shareOnInstagram(final Context context, final ProductM product) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        // Instagram is installed only if it has a launch intent
        if (launchIntent != null) {
            // The download, decode and MediaStore insert run on a new thread, since network I/O on
            // the main thread throws NetworkOnMainThreadException. Any exception is only printed,
            // so a failed download shares nothing and the user sees nothing. startActivity is
            // called from that worker thread.
            final Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setPackage("com.instagram.android");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(RestUtils.replaceImagesURLChina(product.ImageList.get(0)));
                        Bitmap image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), image, "Share on instagram.", "misatra app")));
                        sendIntent.setType("image/jpeg");
                        context.startActivity(sendIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            thread.start();

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            context.startActivity(intent);
        }
    }

    /**
     * Sends the share message and link as plain text straight to the Weibo package.
     */
    private static void shareWeibo(Context context, ProductM product) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.setPackage("com.sina.weibo");

        String url = product.ShareLink;
        String mainURL = "misatra \n \n";
        String s1 = context.getResources().getString(R.string.share_message_popup);
        String s = s1 + mainURL + url;
        intent.putExtra(Intent.EXTRA_TEXT, s);

        // When no activity accepts the targeted intent, a short toast appears and the Play Store
        // page for that package opens with FLAG_ACTIVITY_NEW_TASK.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            AlertHelper.buildToast(context, "Weibo is not installed!", "short");

            final Intent viewIntent2 = new Intent(Intent.ACTION_VIEW);
            viewIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            viewIntent2.setData(Uri.parse("market://details?id=com.sina.weibo"));
            context.startActivity(viewIntent2);

        }
    }

    /**
     * Same flow as shareWeibo, aimed at the WeChat package: a targeted text/plain send, with a
     * toast and the store page as fallback.
     */
    private static void shareWechat(Context context, ProductM product) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.setPackage("com.tencent.mm");

        String url = product.ShareLink;
        String mainURL = "misatra \n \n";
        String s1 = context.getResources().getString(R.string.share_message_popup);
        String s = s1 + mainURL + url;
        intent.putExtra(Intent.EXTRA_TEXT, s);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            AlertHelper.buildToast(context, "Wechat is not installed!", "short");

            final Intent viewIntent2 = new Intent(Intent.ACTION_VIEW);
            viewIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            viewIntent2.setData(Uri.parse("market://details?id=com.tencent.mm"));
            context.startActivity(viewIntent2);

        }
    }

    /**
     * Copies the share message and the product link to the clipboard as plain text with an empty
     * clip label.
     */
    private static void copyToClipTray(final Context context, ProductM product) {
        String productLink;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (!product.ShareLink.toLowerCase().contains("https://".toLowerCase())) {
            productLink = "https://" + product.ShareLink;
        } else {
            productLink = product.ShareLink;
        }

        String mainURL = "misatra\n \n";
        String s1 = context.getResources().getString(R.string.share_message_popup);
        String s = s1 + mainURL + productLink;
        ClipData clip = ClipData.newPlainText("", s);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Opens the default SMS app through the sms: scheme with the message in the "sms_body" extra.
     * No recipient is set, so the user picks one.
     */
    private static void shareOnSMS(Context context, ProductM product) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        String main_url = product.ShareLink;
        sendIntent.setData(Uri.parse("sms:"));
        String smsBody;

        String mainURL = "misatra \n \n";
        String s1 = context.getResources().getString(R.string.share_message_popup);
        smsBody = s1 + mainURL + main_url;

        sendIntent.putExtra("sms_body", smsBody);
        context.startActivity(sendIntent);
    }

    /**
     * Prepares a plain-text mail with the share_email_header subject and the share message. On a
     * worker thread it then tries to attach the product's first image before opening a chooser.
     */
    private static void shareOnMail(final Context context, final ProductM product) {
        final Intent i = new Intent(Intent.ACTION_SEND);

        final String urlF = product.ImageList.get(0);
        final String main_url = product.ShareLink;
        i.setType("text/plain");
        final Bitmap[] b = {null};
        String mainURL = "misatra\n \n";
        String s1 = context.getResources().getString(R.string.share_message_popup);
        String s = s1 + mainURL + main_url;
        // The recipient array holds one empty string, so no address is filled in for the user.
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        i.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_email_header));
        i.putExtra(Intent.EXTRA_TEXT, s);

        // Download and decode failures are printed, and the chooser still opens afterwards,
        // without an attachment.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        URL urlMail = new URL(RestUtils.replaceImagesURLChina(urlF));
                        HttpURLConnection connection = (HttpURLConnection) urlMail.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        b[0] = BitmapFactory.decodeStream(input);

                        Bitmap immutableBpm = b[0];
                        // decodeStream returns an immutable bitmap, so it is copied to a mutable
                        // ARGB_8888 bitmap before a Canvas wraps it. A null decode result makes
                        // copy throw NullPointerException, which the outer catch absorbs.
                        Bitmap mutableBitmap = immutableBpm.copy(Bitmap.Config.ARGB_8888, true);

                        View view = new View(context);
                        Canvas canvas = new Canvas(mutableBitmap);
                        view.draw(canvas);

                        // insertImage stores the bitmap in the shared image store and returns its
                        // content URI string, which becomes EXTRA_STREAM for the mail.
                        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), mutableBitmap, "Nur", null);
                        Uri imageUri = Uri.parse(path);
                        i.putExtra(Intent.EXTRA_STREAM, imageUri);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Runs even after a failed attachment. When no app can handle the chooser
                    // intent, a short toast is shown instead.
                    context.startActivity(Intent.createChooser(i, "Send Mail via:"));
                } catch (ActivityNotFoundException ex) {
                    AlertHelper.buildToast(context, "No email clients installed!", "short");
                }
            }
        });

        thread.start();
    }

    /**
     * Same flow as shareWeibo, aimed at the WhatsApp package, with a toast and the store page as
     * fallback.
     */
    private static void shareOnWhatsapp(final Context context, ProductM product) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String mainURL = "misatra \n \n";
        sendIntent.setPackage("com.whatsapp");
        String url = product.ShareLink;
        String s1 = context.getResources().getString(R.string.share_message_popup);
        String s = s1 + mainURL + url;
        sendIntent.putExtra(Intent.EXTRA_TEXT, s);
        try {
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            AlertHelper.buildToast(context, "WhatsApp is not installed!", "short");

            final Intent viewIntent2 = new Intent(Intent.ACTION_VIEW);
            viewIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            viewIntent2.setData(Uri.parse("market://details?id=com.whatsapp"));
            context.startActivity(viewIntent2);
        }
    }

    private static void shareMore(final Context context, ProductM product) {
        String productLink;
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        if (!product.ShareLink.toLowerCase().contains("https://".toLowerCase())) {
            productLink = "https://" + product.ShareLink;
        } else {
            productLink = product.ShareLink;
        }

        String mainURL = "misatra  \n \n";
        String s1 = context.getResources().getString(R.string.share_message_popup);
        String s = s1 + mainURL + productLink;
        sendIntent.putExtra(Intent.EXTRA_TEXT, s);

        context.startActivity(Intent.createChooser(sendIntent, "Share with"));
    }

    /**
     * Installs an on-show listener that sets the positive button to colour PR_01 at 16sp, and the
     * negative button too when both is true. It replaces any show listener already on the dialog
     * and must be called before show() to affect the first display.
     */
    public static void customiseDialogButton(final AlertDialog dialog, final Context context, final boolean both) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.PR_01));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16);
                if (both) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.PR_01));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(16);
                }
            }
        });

    }

    /**
     * Sort orders handed back by getSortEnum. Positions 0 to 3 map to no_filter, price_asc,
     * price_desc and bestseller, so getSortEnum never returns highest_discount.
     */
    public enum SortingEnum {
        no_filter,
        price_asc,
        price_desc,
        /**
         * Declared between the two price orders and bestseller, so ordinal-based code sees
         * bestseller at 4, not 3.
         */
        highest_discount,
        bestseller,
    }

}
