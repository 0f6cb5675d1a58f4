/*
 * Shows the signed-in user's orders in a list with two tabs, Open and All, and opens an order's
 * details when a row is tapped. onCreateView binds the views, prepares the loading dialog and
 * starts one fetch, and fetchServerData fills both lists from a single server reply. The tab
 * buttons swap adapters over lists that are already loaded. A local broadcast receiver, armed on
 * each row tap, rebuilds both lists and fetches again when the details screen asks for a refresh.
 */
package com.seldevel.android.windelbar;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.CustomUI.OpenSemiBoldTextView;
import com.seldevel.android.R;
import com.seldevel.android.helpers.CustomLoadingDialog;
import com.seldevel.android.models.GenericListDto;
import com.seldevel.android.models.OrderM;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.ws_api.wsApi;

import java.util.ArrayList;
import java.util.List;

public class Fragment_MyOrders extends Fragment_BaseBack {
    @BindView(R.id.orders_list)
    ObservableListView mList;
    @BindView(R.id.orders_showOpen)
    OpenSemiBoldButton mOpen;
    @BindView(R.id.orders_showAll)
    OpenSemiBoldButton mAll;
    @BindView(R.id.textView2)
    TextView mEmptyOrders;

    OpenSansTextView mHeader;
    ImageView logo;
    private ImageView mBackNavigation;
    private ProgressDialog dialog;

    /**
     * Created in onCreateView and registered only from a row tap, so unregistering in onReceive or
     * onDestroyView may find it not registered.
     */
    BroadcastReceiver ordersReceiver;
    /**
     * mListOpen is always a subset of mListAll, since both are filled in the same pass over one
     * server reply.
     */
    List<OrderM> mListOpen = new ArrayList<>();
    List<OrderM> mListAll = new ArrayList<>();

    boolean fromOutlet=false;
    boolean checkstate=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_orders, container, false);
        ButterKnife.bind(this, v);

        // Must run before any fetch: only this call creates the dialog, and
        // initSpinnerDialog(true) calls isShowing on it.
        initSpinnerDialog(false);

        Bundle args = getArguments();

        // The flag is set only when the argument is present and true; in every other case it keeps
        // its false default.
        if (args != null && args.getBoolean("fromOutlet")) {
            fromOutlet = args.getBoolean("fromOutlet", false);
        }

        // Has to come before the next line, because mHeader is only assigned inside initUiRefs.
        initUiRefs();
        mHeader.setText(getResources().getString(R.string.item_my_orders));
        // A signed-out user gets no request, so both lists stay empty and the empty-list text
        // stays as the layout left it.
        if (PersonM.UserM.isLoggedIn())
            fetchServerData();

        init_tabButtons();

        // Reloads the orders once after returning from the order details screen
        ordersReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is registered on every row click and removed here or when the view
                // goes, so each trip to order details reloads the list at most once.
                LocalBroadcastManager.getInstance(getOwner()).unregisterReceiver(ordersReceiver);
                // fetchServerData only appends, so it gets fresh lists or every order would appear
                // twice. The shown adapter keeps its list until the reload sets a new one.
                mListOpen = new ArrayList<>();
                mListAll = new ArrayList<>();
                fetchServerData();
            }
        };

        return v;
    }

    @Override
    public void onDestroyView() {
        // A receiver armed by a row click is released with the list it would reload.
        LocalBroadcastManager.getInstance(getOwner()).unregisterReceiver(ordersReceiver);
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Back always builds a new account screen rather than returning to an earlier instance,
        // and passes this screen's tag to the owner.
        Fragment_MyAccount fragment_myaccount=new Fragment_MyAccount();
        fragment_myaccount.setFragmentTag("Fragment_MyAccount");
        getOwner().openPreviousScreenWithAnimation(fragment_myaccount,true,"Fragment_MyOrders");

        return super.onBackPressed();
    }

    @Override
    public void onFragmentVisible() {
        // The header, logo and back arrow belong to the host and are shared by every screen, so
        // they are fetched and set up again each time this screen becomes visible.
        mBackNavigation=getOwner().getmBackNavigation();
        mHeader=getOwner().getmHeader();
        logo=getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mHeader.setText(getOwner().getResources().getString(R.string.item_my_orders));
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        super.onFragmentVisible();
    }

    void initUiRefs() {
        mHeader = getOwner().getmHeader();
        logo=getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mBackNavigation=getOwner().getmBackNavigation();

        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    void fetchServerData()
    {
        // Shows the dialog created in onCreateView; both callbacks below close it.
        initSpinnerDialog(true);
        wsApi.Instance().Orders_Get(PersonM.UserM.Id, new wsApi.iGeneric<GenericListDto<OrderM>>() {
            @Override
            public void onSuccess(GenericListDto<OrderM> data) {
                // Every order goes into the All list and only the open ones also go into the Open
                // list; a reply with three orders, one of them open, leaves Open with 1 and All
                // with 3.
                for (OrderM item : data.Items) {
                    if (item.IsOpen == true)
                        mListOpen.add(item);
                    mListAll.add(item);
                }

                // The empty text is judged by the Open list alone, because the adapter set below
                // always shows the Open list after a fetch.
                if(mListOpen.isEmpty())
                {
                    mEmptyOrders.setText(getResources().getString(R.string.orders_text));
                    mEmptyOrders.setTextColor(getResources().getColor(R.color.gray_medium));
                    mEmptyOrders.setVisibility(View.VISIBLE);
                }
                else
                {
                    mEmptyOrders.setVisibility(View.GONE);
                }

                // The adapter is given mListOpen itself; a refresh replaces that list instead of
                // clearing it.
                mList.setAdapter(new ListAdapter(getOwner(), mListOpen));
                stopSpinnerDialog();
            }

            @Override
            public void onFailure() {
                // On failure the lists keep whatever they held, which is nothing after a refresh,
                // and the adapter from the last success stays in place.
                stopSpinnerDialog();
            }
        });
    }

    /**
     * Each tab builds a fresh adapter from its list and recolours both buttons, so the active tab
     * is shown in the PR_01 colour and the other in gray.
     */
    void init_tabButtons() {
        mOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Open tab uses the longer orders_text message and the All tab below uses
                // orders_text_short.
                if(mListOpen.isEmpty())
                {
                    mEmptyOrders.setText(getResources().getString(R.string.orders_text));
                    mEmptyOrders.setTextColor(getResources().getColor(R.color.gray_medium));
                    mEmptyOrders.setVisibility(View.VISIBLE);
                }
                else
                {
                    mEmptyOrders.setVisibility(View.GONE);
                }
                mList.setAdapter(new ListAdapter(getOwner(), mListOpen));
                mOpen.setBackgroundColor(getResources().getColor(R.color.PR_01));
                mOpen.setTextColor(getResources().getColor(R.color.cc_white));
                mAll.setBackgroundColor(getResources().getColor(R.color.gray_medium));
                mAll.setTextColor(getResources().getColor(R.color.black_dark));
            }
        });

        mAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListAll.isEmpty())
                {
                    mEmptyOrders.setText(getResources().getString(R.string.orders_text_short));
                    mEmptyOrders.setTextColor(getResources().getColor(R.color.gray_medium));
                    mEmptyOrders.setVisibility(View.VISIBLE);
                }
                else
                {
                    mEmptyOrders.setVisibility(View.GONE);
                }

                // The All tab gets its own copy, so later changes to mListAll do not change the
                // rows already shown.
                List<OrderM> allList=new ArrayList<>();
                allList.addAll(mListAll);

                mList.setAdapter(new ListAdapter(getOwner(), allList));
                mAll.setBackgroundColor(getResources().getColor(R.color.PR_01));
                mAll.setTextColor(getResources().getColor(R.color.cc_white));
                mOpen.setBackgroundColor(getResources().getColor(R.color.gray_medium));
                mOpen.setTextColor(getResources().getColor(R.color.black_dark));
            }
        });
    }

    /**
     * Closes the dialog only when it exists and is showing, so calling it twice or before any show
     * does nothing.
     */
    private void stopSpinnerDialog() {

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * false creates the dialog without showing it; true shows it only when it is not already up
     * and the activity is not finishing.
     */
    private void initSpinnerDialog(boolean show) {

        if (show == false) {
            dialog = new CustomLoadingDialog(getOwner());
            dialog.setCancelable(false);
        } else if (!dialog.isShowing() && !getOwner().isFinishing())
            dialog.show();
    }

    /**
     * Passes 0 as the layout resource because getView inflates item_order itself; getItem reads
     * from the list handed to the constructor.
     */
    private class ListAdapter extends ArrayAdapter<OrderM> {
        List<OrderM> mItems;
        Context mContext;

        public ListAdapter(Context context, List<OrderM> items) {
            super(context, 0, items);
            mItems = items;
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Recycled rows are reused as they are, and only a null convertView costs an
            // inflation.
            if (v == null)
                v = LayoutInflater.from(getContext()).inflate(R.layout.item_order, null);

            OpenSemiBoldTextView title = (OpenSemiBoldTextView) v.findViewById(R.id.orderItem_title);
            OpenSansTextView date = (OpenSansTextView) v.findViewById(R.id.orderItem_date);
            OpenSansTextView cost = (OpenSansTextView) v.findViewById(R.id.orderItem_cost);
            OpenSansTextView deliveryStatus = (OpenSansTextView) v.findViewById(R.id.orderItem_deliveryStatus);
            OpenSansTextView paymentStatus = (OpenSansTextView) v.findViewById(R.id.orderItem_paymentStatus);

            final OrderM model = getItem(position);
            // Copied into a final local so the click listener below can capture the id of this
            // row.
            final String order_id = model.Id;

            title.setText(getResources().getString(R.string.lbl_orderNrPrefix) + ": " +  model.Id);
            deliveryStatus.setText( wsApi.Instance().GetDeliveryString(model.DeliveryStatus));
            paymentStatus.setText(" - " + wsApi.Instance().GetPaymentString(model.PaymentStatus));
            date.setText(model.DateStamp);
            // Formats with two decimals and then swaps the dot for a comma, so a price of 12.5
            // becomes "12.50", then "12,50", followed by the eur_title string.
            String priceString = String.format("%.2f", model.Price);
            cost.setText(priceString.replace(".", ",") + getString(R.string.eur_title));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Armed just before leaving, so a "refreshOrders" broadcast from the details
                    // screen triggers one reload while this view still exists.
                    LocalBroadcastManager.getInstance(getOwner()).registerReceiver(ordersReceiver,
                            new IntentFilter("refreshOrders"));

                    // The details screen gets the order id through its arguments under ARG_OrderId
                    // and is opened as a sub-screen by the owner.
                    Fragment_OrderDetails fragment_orderDetails = new Fragment_OrderDetails();
                    fragment_orderDetails.setFragmentTag("Fragment_OrderDetails");
                    fragment_orderDetails.setHasCustomAnimation(true);
                    Bundle bun=new Bundle();
                    bun.putString(Fragment_OrderDetails.ARG_OrderId, order_id);
                    fragment_orderDetails.setArguments(bun);
                    getOwner().openMoreLevel1SubScreens(fragment_orderDetails);
                }
            });

            return v;
        }
    }
}
