/*
 * Holds the current user's state and the shopping basket for the whole app, through the static
 * UserM instance and the static ShoppingList. Login and logout set Id, and persist flags and
 * credentials through SharedPreferencesHelper. Basket edits send reservation requests with
 * Retrofit. Each HTTP response, but not a network failure, triggers syncGetBasket, which merges
 * the server basket into ShoppingList and then redraws the footer badge through
 * updateMenuItemsCount. Two Runnables repeat the badge refresh and the basket sync every 60
 * seconds, once initHandler has created their Handlers and shoppingListScheduleChecks has started
 * them. With nobody logged in, the badge counts the cart stored locally by SharedPreferenceCart
 * instead.
 */
package com.seldevel.android.models;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.seldevel.android.R;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.JWTGenerator;
import com.seldevel.android.helpers.LoginNotifyInterface;
import com.seldevel.android.helpers.SharedPreferenceCart;
import com.seldevel.android.helpers.SharedPreferencesHelper;
import com.seldevel.android.models.meinelistemodels.UpdateBulkDto;
import com.seldevel.android.windelbar.App_Seldevel;
import com.seldevel.android.ws_api.RestUtils;
import com.seldevel.android.ws_api.wsApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Mixes per-user data fields with static, app-wide basket state. The static members are shared by
 * every instance, so basket code goes through UserM.
 */
@SuppressWarnings("All")
public class PersonM
{

    /**
     * Handlers for the two repeating tasks. They stay null until initHandler runs, and each task
     * re-posts itself on its own Handler.
     */
    static Handler mHandlerMenuItem;
    static Handler mHandlerSyncGet;

    /**
     * "0" is the logged-out value tested by isLoggedIn. Login copies AuthEmail here and logout
     * writes "0" back.
     */
    public String Id = "0";
    public String AuthEmail = "";
    public String AuthPass = "";
    public int CustomerId = 0;
    public int ShoeSize;
    public int DressSize;

    public List<PersonM> FamilyMembers = new ArrayList<PersonM>();

    /**
     * Static, so UserM.ShoppingList and ShoppingList are the same list. It holds the basket as
     * last merged from the server.
     */
    public static List<CartItemM> ShoppingList = new ArrayList<CartItemM>();

    public SettingsDto Settings = new SettingsDto();

    public String PageCheckoutUrl = "";
    public String FacebookId = "";
    public String CheckoutFacebookToken = "";

    public String AvatarUrl;
    public boolean IsMale;

    public static final String ARG_MEMBER_ID = "member_id";



    /**
     * Save the last shared contact.
     */
    public String LastSharedContact;
    public String FirstName;
    public String MiddleName;
    public String LastName;
    public Calendar DateOfBirth;
    public boolean IsAddNewPerson;
    public int NrOfNotifications;


    /**
     * While true, both timers skip their work but still reschedule themselves.
     */
    public static boolean applicationPaused;

    /**
     * Footer view that contains the badge. updateMenuItemsCount does nothing while it is null.
     */
    public static RelativeLayout footerMenu;

    /**
     * Adapter for ShoppingList, notified after each successful server sync so the list view
     * redraws.
     */
    public static ArrayAdapter<CartItemM> refShoppingListAdapter;
    /**
     * Guards shoppingListScheduleChecks so the timers are started only once per process.
     */
    static boolean doOnce = true;

    /**
     * Badge TextView, looked up again in the footer on every count update.
     */
    public static TextView icon;

    /**
     * Created when the class loads, and starts logged out because Id begins as "0".
     */
    public static PersonM UserM = new PersonM(true);
    /**
     * Set to false to pause only the badge timer; the basket sync keeps running.
     */
    public static boolean iconFlagCheck = true;

    /**
     * Every 60000 ms (one minute) refreshes the badge if a user is logged in, the badge check is
     * on and the app is not paused. It re-posts itself even when it skips the work, so skipping
     * does not end the loop.
     */
    static Runnable taskUpdateMenuItem = new Runnable() {

        @Override
        public void run() {

            if (UserM.isLoggedIn()) {
                if (iconFlagCheck && !applicationPaused) {

                    PersonM.updateMenuItemsCount();

                }
            }

            // Throws NullPointerException if initHandler has not run yet.
            mHandlerMenuItem.postDelayed(this, 60000);

        }
    };

    /**
     * Every 60000 ms pulls the basket from the server while logged in and not paused, re-posting
     * itself whether or not it synced.
     */
    public static Runnable taskSyncGetBasket = new Runnable() {

        @Override
        public void run() {

            if (UserM.isLoggedIn()) {
                if (!applicationPaused) {
                    PersonM.syncGetBasket();
                }
            }

            mHandlerSyncGet.postDelayed(this, 60000);
        }
    };


    /**
     * Per instance. It is false while a result dialog is showing, so a second response cannot open
     * another dialog until OK is pressed.
     */
    boolean onlyOnceDisplay = true;

    /**
     * Callback saved by shoppingListAddProducts and called from the result dialog's OK button.
     */
    private LoginNotifyInterface notifyInterface;

    public PersonM(boolean register_schedules) {
    }

    /**
     * The null check comes first, so a null Id cannot throw. Example: after logout Id is "0",
     * giving false; after login with an empty AuthEmail, Id is "", also false.
     */
    public boolean isLoggedIn() {
        return Id != null && !Id.equals("0") && Id.length() > 0;
    }

    /**
     * Uses AuthEmail as the user Id, so AuthEmail must be set before calling. An empty AuthEmail
     * leaves isLoggedIn false even after this runs.
     */
    public void login(boolean usingFacebook) {
        Id = AuthEmail;
        SharedPreferencesHelper.userLoggedIn(true);
        SharedPreferencesHelper.userLoggedOut(false);
        SharedPreferencesHelper.userSetHasSkippedToDeal(false);

        SharedPreferencesHelper.userSaveCredentials(AuthEmail, AuthPass, usingFacebook);
    }

    /**
     * Order matters here. Id is reset and the list cleared before the first badge update, so that
     * update takes the logged-out path and reads the local cart. The second update runs after the
     * local cart is cleared, so the badge matches the emptied local cart.
     */
    public void logout(Context context) {
        //clear user settings
        Id = "0";
        ShoppingList.clear();

        //update GUI
        PersonM.updateMenuItemsCount();

        //clear persistant settings
        SharedPreferencesHelper.userLoggedOut(true);
        SharedPreferencesHelper.userSaveFacebookCredentials("", "", "", "");

        //clear stored token
        JWTGenerator.clearToken();

        //flush facebook lib
        LoginManager.getInstance().logOut();

        SharedPreferenceCart cartPrefs = new SharedPreferenceCart();
        cartPrefs.clearLocalProducts(context);
        PersonM.updateMenuItemsCount();

    }

    /**
     * Makes ShoppingList match serverCartList, keyed by Product.Id alone. Matching local items
     * take the server's amount, fast-shipping flag, timestamp and Size object. Unmatched server
     * items are added as the server's own objects, and local items missing from the server list
     * are removed. A null list throws NullPointerException.
     */
    public void shoppingListSyncFromServer(List<CartItemM> serverCartList) {

        //add missing items
        for (CartItemM serverItem : serverCartList) {
            boolean is_new = true;

            // Only the first local item with a given Product.Id is updated; the size is not
            // compared.
            for (CartItemM cartItem : UserM.ShoppingList) {
                if (cartItem.Product.Id.equals(serverItem.Product.Id)) {
                    is_new = false;

                    cartItem.Amount = serverItem.Amount;
                            cartItem.Product.FastShipping = serverItem.Product.FastShipping;
                    cartItem.TimeStamp = serverItem.TimeStamp;

                    // The whole Size object is replaced by the server's.
                    cartItem.Size = serverItem.Size;
                    cartItem.Size.Stock = serverItem.Size.Stock;

                    break;
                }
            }

            if (is_new) {
                UserM.ShoppingList.add(serverItem);
            }
        }

        //delete not used items
        for (int i = 0; i < UserM.ShoppingList.size(); ) {
            boolean removable = true;
            CartItemM cartItem = UserM.ShoppingList.get(i);

            for (CartItemM serverItem : serverCartList) {
                if (serverItem.Product.Id.equals(cartItem.Product.Id)) {
                    removable = false;
                    break;
                }
            }

            if (removable) {
                UserM.ShoppingList.remove(cartItem);
            } else {
                i++;
            }

        }

        PersonM.updateMenuItemsCount();
    }

    /**
     * Sends one reservation for the chosen size without changing ShoppingList locally. The list
     * changes only when the follow-up syncGetBasket merges in the server basket.
     */
    public void shoppingListAddProduct(final Context context, final ProductM newProduct, final SizeM newSize, int units) {
        // Caps the amount at 5; zero or negative values pass through unchanged.
        if (units > 5) {
            units = 5;
        }

        //sync with server
        ReserveReqDto reserveDto = new ReserveReqDto();
        reserveDto.productId = newSize.ProductId;
        reserveDto.groupEan = newProduct.GroupEan;
        // The amount is sent as a decimal string; for example, units 3 gives "3.0".
        reserveDto.amount = units + ".0";
        reserveDto.sum = false;
        // The service is created on first use and reused by later calls on this instance.
        if (networkService == null) {
            networkService = RestUtils.createService(wsApi.RetrofitRequestService.class, wsApi.getWa2_base());
        }
        Call<ResponseDto> call = networkService.basketUpdate(reserveDto);
        call.enqueue(new Callback<ResponseDto>() {
            @Override
            public void onResponse(Call<ResponseDto> call, Response<ResponseDto> response) {
                try {
                    if (response.isSuccessful()) {
                        String respstring = "" + response.body().Message
                                + response.body().IsSuccessful + response.body().IsTokenValid;
                        Log.d("respstring", respstring);
                    } else {
                        AlertHelper.buildToast(context, "Err Update Basket for item :" + newProduct.Brand, "long");
                    }
                } catch (Exception ex) {
                    AlertHelper.buildToast(context, "Err Update Basket:" + ex.getMessage(), "long");
                }

                // Runs after both a success and an HTTP error so the local basket follows the
                // server; onFailure does no resync.
                PersonM.syncGetBasket();
            }

            @Override
            public void onFailure(Call<ResponseDto> call, Throwable t) {
                AlertHelper.buildToast(context, "Fail Update Basket:" + t.getMessage(), "long");

            }
        });

    }

    /**
     * Retrofit service, created lazily by the basket methods.
     */
    wsApi.RetrofitRequestService networkService;

    /**
     * Sends several reservations in one request. With login true, a success response opens the
     * result dialog, which later calls mNotifyInterface. On an HTTP error or exception,
     * notifyLogin is called straight away, as it is after onFailure, which does no resync.
     */
    public void shoppingListAddProducts(final Context context, List<ReserveReqDto> reserveDto, final boolean login,
                                        final LoginNotifyInterface mNotifyInterface) {
        UpdateBulkDto updateBulkDto = new UpdateBulkDto();
        updateBulkDto.setItems(reserveDto);
        if (networkService == null) {
            networkService = RestUtils.createService(wsApi.RetrofitRequestService.class, wsApi.getWa2_base());
        }
        // Saved on the instance because the dialog's click listener reads the field; a later call
        // on the same instance replaces it. With login false, a successful response calls no
        // callback at all.
        this.notifyInterface = mNotifyInterface;
        Call<ResponseDto> call = networkService.basketUpdateBulk(updateBulkDto);
        call.enqueue(new Callback<ResponseDto>() {
            @Override
            public void onResponse(Call<ResponseDto> call, Response<ResponseDto> response) {
                try {
                    if (response.isSuccessful()) {
                        String respstring = "" + response.body().Message
                                + response.body().IsSuccessful + response.body().IsTokenValid;
                        Log.d("respstring", respstring);
                        if (login) {
                            // A message other than the three known keys opens no dialog, so
                            // notifyLogin is not called. A null message throws inside this try and
                            // ends in the toast and notifyLogin below.
                            addProductDialogErrors(context, response.body().Message);
                        }
                    } else {
                        AlertHelper.buildToast(context, "Fail Update Basket", "long");
                        mNotifyInterface.notifyLogin();
                    }
                } catch (Exception ex) {
                    AlertHelper.buildToast(context, "Fail Update Basket:" + ex.getMessage(), "long");
                    mNotifyInterface.notifyLogin();
                }

                PersonM.syncGetBasket();
            }

            @Override
            public void onFailure(Call<ResponseDto> call, Throwable t) {
                AlertHelper.buildToast(context, "Fail Update Basket:" + t.getMessage(), "long");
                mNotifyInterface.notifyLogin();
            }
        });

    }

    /**
     * Sets the matching item's Amount locally at once, then sends that amount to the server; the
     * later syncGetBasket may overwrite it with the server's value. A match needs the same product
     * id, availability flag and size text. With no match nothing is sent, and units are not capped
     * here.
     */
    public void shoppingListUpdateProduct(final ProductM p, SizeM s, int units) {
        for (CartItemM item : ShoppingList) {
            if (item.Product.Id.equals(p.Id) && item.Size.IsAvailable == s.IsAvailable && item.Size.Size.equals(s.Size)) {
                item.Amount = units;

                //sync with server
                ReserveReqDto reserveDto = new ReserveReqDto();
                reserveDto.productId = item.Size.ProductId;
                reserveDto.groupEan = p.GroupEan;
                // Takes the amount from the item just updated; for example, 2 gives "2.0".
                reserveDto.amount = item.Amount + ".0";
                reserveDto.sum = false;
                // Both branches send the same request; this one first creates the service.
                if (networkService == null) {
                    networkService = RestUtils.createService(wsApi.RetrofitRequestService.class, wsApi.getWa2_base());
                    Call<ResponseDto> call = networkService.basketUpdate(reserveDto);
                    call.enqueue(new Callback<ResponseDto>() {
                        @Override
                        public void onResponse(Call<ResponseDto> call, Response<ResponseDto> response) {
                            try {
                                if (response.isSuccessful()) {
                                    String respstring = "" + response.body().Message
                                            + response.body().IsSuccessful + response.body().IsTokenValid;
                                    Log.d("respstring", respstring);
                                } else {
                                    AlertHelper.buildToast(App_Seldevel.Instance, "Err Update Basket for item :"
                                            + p.Brand, "long");
                                }
                            } catch (Exception ex) {
                                AlertHelper.buildToast(App_Seldevel.Instance, "Err Update Basket:" +
                                        ex.getMessage(), "long");
                            }

                            PersonM.syncGetBasket();
                        }

                        @Override
                        public void onFailure(Call<ResponseDto> call, Throwable t) {
                            AlertHelper.buildToast(App_Seldevel.Instance, "Err Update Basket:" +
                                    t.getMessage(), "long");
                        }
                    });
                } else {
                    Call<ResponseDto> call = networkService.basketUpdate(reserveDto);
                    call.enqueue(new Callback<ResponseDto>() {
                        @Override
                        public void onResponse(Call<ResponseDto> call, Response<ResponseDto> response) {
                            try {
                                if (response.isSuccessful()) {
                                    String respstring = "" + response.body().Message
                                            + response.body().IsSuccessful + response.body().IsTokenValid;
                                    Log.d("respstring", respstring);
                                } else {
                                    AlertHelper.buildToast(App_Seldevel.Instance, "Err Update Basket for item :"
                                            + p.Brand, "long");
                                }
                            } catch (Exception ex) {
                                AlertHelper.buildToast(App_Seldevel.Instance, "Fail Update Basket:" +
                                        ex.getMessage(), "long");
                            }

                            PersonM.syncGetBasket();
                        }

                        @Override
                        public void onFailure(Call<ResponseDto> call, Throwable t) {
                            AlertHelper.buildToast(App_Seldevel.Instance, "Fail Update Basket:" +
                                    t.getMessage(), "long");
                        }
                    });
                }

                // Stops after the first match, so each call updates one item and sends one
                // request.
                break;
            }

        }
    }

    /**
     * Update the MainMenu View
     */
    public static void shoppingListScheduleChecks(RelativeLayout menu) {
        // A null menu does nothing and leaves doOnce true, so a later call can still start the
        // timers.
        if (menu != null) {
            try {
                // Stored on every call, so the badge follows the latest menu view.
                PersonM.footerMenu = menu;
                if (doOnce) {
                    doOnce = false;

                    // Running each task directly does its work now and posts the next run 60 s
                    // later. initHandler must have run first; otherwise postDelayed throws, the
                    // catch below logs it, and because doOnce is already false the timers are not
                    // started again.
                    taskUpdateMenuItem.run();
                    taskSyncGetBasket.run();

                    // Also schedules System.gc every 2500 ms on a Handler for the calling thread,
                    // repeating indefinitely.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            System.gc();
                            new Handler().postDelayed(this, 2500);
                        }
                    }, 2500);
                }
            } catch (Exception ex) {
                Log.d("error schedule", "basket personM");
            }
        }
    }

    /**
     * Update the number of items in the cart
     */
    public static void updateMenuItemsCount() {

        // The badge shows total units, not the number of lines. When logged in it sums Amount over
        // ShoppingList; otherwise it sums over the cart stored by SharedPreferenceCart. Example:
        // amounts 2 and 3 show "5". An empty or null cart hides the badge with INVISIBLE, which
        // keeps its layout space.
        if (PersonM.footerMenu != null) {
            if (PersonM.UserM != null && UserM.isLoggedIn()) {
                try {
                    icon = (TextView) PersonM.footerMenu.findViewById(R.id.notificationIcon_amount);

                    if (PersonM.UserM.ShoppingList.size() > 0) {
                        icon.setVisibility(View.VISIBLE);

                        int count = 0;
                        for (CartItemM item : PersonM.UserM.ShoppingList) {
                            count += item.Amount;
                        }

                        icon.setText("" + count);

                    } else {
                        icon.setVisibility(View.INVISIBLE);
                    }

                } catch (Exception ex) {
                    Log.e("Menu Items Count Timer", "" + ex.getMessage());
                }
            } else {
                try {
                    icon = (TextView) PersonM.footerMenu.findViewById(R.id.notificationIcon_amount);
                    SharedPreferenceCart mCartItems = new SharedPreferenceCart();
                    // Uses the application instance as the Context, since this static method
                    // receives none.
                    List<CartItemM> cartitems = mCartItems.getCartItems(App_Seldevel.Instance);
                    if (cartitems != null && cartitems.size() > 0) {
                        icon.setVisibility(View.VISIBLE);

                        int count = 0;
                        for (CartItemM item : cartitems) {
                            count += item.Amount;
                        }

                        icon.setText("" + count);

                    } else {
                        icon.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception ex) {
                    Log.e("Menu Items Count Timer", "" + ex.getMessage());
                }
            }
        }

    }

    /**
     * Get a fresh basket from the server and update the counter
     */
    public static void syncGetBasket() {

        // Delegates to the callback version with a handler that redraws the badge on success and
        // ignores failure.
        syncGetBasket(new wsApi.iCallbacks() {
            @Override
            public void onSuccess() {
                PersonM.updateMenuItemsCount();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Fetches the basket for UserM.Id only when logged in; otherwise it returns without calling
     * either callback. On success it merges response.Items into ShoppingList, notifies the list
     * adapter, then calls callbacks.onSuccess. callbacks may be null.
     */
    public static void syncGetBasket(final wsApi.iCallbacks callbacks) {
        if (PersonM.UserM != null && PersonM.UserM.isLoggedIn()) {
            wsApi.Instance().Basket_Get(PersonM.UserM.Id, new wsApi.iGeneric<GenericListDto<CartItemM>>() {
                @Override
                public void onSuccess(GenericListDto<CartItemM> response) {
                    UserM.shoppingListSyncFromServer(response.Items);
                    if (refShoppingListAdapter != null) {
                        refShoppingListAdapter.notifyDataSetChanged();
                    }

                    if (callbacks != null) {
                        callbacks.onSuccess();
                    }
                }

                @Override
                public void onFailure() {

                    if (callbacks != null) {
                        callbacks.onFailure();
                    }
                }
            });
        }
    }

    /**
     * Maps the server's message key to a string resource and shows it in a dialog that cannot be
     * cancelled; any other key shows nothing. The dialog closes only through its button, which
     * calls notifyInterface.notifyLogin and re-enables the dialog, so notifyInterface must be set
     * before this runs.
     */
    private void addProductDialogErrors(final Context context, String responseMessage) {
        String messageData = "";
        boolean isDisplay = false;
        if (responseMessage.equals("basket.added.partly")) {
            messageData = context.getResources().getString(R.string.basket_added_partly);
            isDisplay = true;
        } else if (responseMessage.equals("basket.added.none")) {
            messageData = context.getResources().getString(R.string.basked_added_none);
            isDisplay = true;
        } else if (responseMessage.equals("basket.added.all")) {
            isDisplay = true;
            messageData = context.getResources().getString(R.string.basket_added_all);
        }
        // A false onlyOnceDisplay means a dialog is already showing, so this response displays
        // nothing.
        if (isDisplay && onlyOnceDisplay) {
            final Dialog dialog = new Dialog(context);

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.force_update_popup);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            onlyOnceDisplay = false;

            TextView tvForceUpdateMessage = (TextView) dialog.findViewById(R.id.tvForceUpdateMessage);
            TextView tvForceUpdateTitle = (TextView) dialog.findViewById(R.id.tvForceUpdateTitle);
            TextView bForceUpdateAction = (TextView) dialog.findViewById(R.id.bForceUpdateAction);
            tvForceUpdateTitle.setVisibility(View.GONE);
            bForceUpdateAction.setText(context.getResources().getString(R.string.btn_ok));
            tvForceUpdateMessage.setText(messageData);
            tvForceUpdateMessage.setTextColor(context.getResources().getColor(R.color.cc_black));
            bForceUpdateAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    notifyInterface.notifyLogin();
                    onlyOnceDisplay = true;
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Creates both timer Handlers. The no-argument Handler binds to the calling thread's Looper,
     * so call this on a thread that has one, such as the main thread, and before
     * shoppingListScheduleChecks.
     */
    public void initHandler(){
        mHandlerMenuItem = new Handler();
        mHandlerSyncGet = new Handler();
    }


}
