/*
 * Shows one order: the id comes from the fragment arguments, onCreateView inflates and wires the
 * screen, and fetchServerData asks wsApi for the order's products and summary to fill the list and
 * the date, total, payment and delivery labels. The header, logo and back button belong to the
 * owner activity, so they are set again in onFragmentVisible. The cancel button opens a popup
 * whose confirm action calls Cancel_Order and, on success, turns the popup into a notice and
 * refreshes the same labels from the reply. One loading dialog is created once by
 * initSpinnerDialog(false), then shown before each request and dismissed in its callbacks. Going
 * back broadcasts "refreshOrders" and opens Fragment_MyOrders.
 */
package com.seldevel.android.windelbar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldButton;
import com.seldevel.android.CustomUI.OpenSemiBoldTextView;
import com.seldevel.android.R;
import com.seldevel.android.helpers.CustomLoadingDialog;
import com.seldevel.android.models.GenericListDto;
import com.seldevel.android.models.OrderProductDto;
import com.seldevel.android.ws_api.RestUtils;
import com.seldevel.android.ws_api.wsApi;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

public class Fragment_OrderDetails extends Fragment_BaseBack {

	/**
	 * Argument key for the order id; callers store a String under it, which is also appended to
	 * the lbl_orderNrPrefix text in the header.
	 */
	public static final String ARG_OrderId = "arg_orderId";
	/**
	 * Stays null when the arguments lack the key; the header then reads the prefix followed by
	 * "null", and null is what Order_GetDetails receives.
	 */
	String mOrderId = null;
	
	ObservableListView mList;
	OpenSansTextView mDateStamp, mTotalPrice, mDeliveryStatus, mOrderStatus;
	ImageView logo;
	/**
	 * Loading dialog used by both the fetch and the cancel request; it must be created by
	 * initSpinnerDialog(false) before initSpinnerDialog(true) tries to show it.
	 */
	private ProgressDialog dialog;
	OpenSansTextView mHeader;
	private ImageView mBackNavigation;
	private OpenSemiBoldButton mCancelOrder;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		
		View v	= inflater.inflate(R.layout.activity_order_details, container, false);
		ButterKnife.bind(this, v);
		
		// Must run before fetchServerData, which calls initSpinnerDialog(true) and reads this
		// dialog field.
		initSpinnerDialog(false);
		Bundle b = this.getArguments();
		if(b != null && b.getString(ARG_OrderId) != null)
			mOrderId = b.getString(ARG_OrderId);
		
		// initUiRefs has to come first, because initToolbar writes to mHeader and
		// fetchServerData's callback writes to the views found here.
		initUiRefs(v);
		initToolbar();
		initPageHandlers();
		fetchServerData();
		
		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onBackPressed() {

		// Lets receivers registered for "refreshOrders" reload before the orders list is opened
		// again.
		LocalBroadcastManager.getInstance(getOwner()).sendBroadcast(new Intent("refreshOrders"));
		Fragment_MyOrders mFragment = new Fragment_MyOrders();
		mFragment.setFragmentTag("Fragment_MyOrders");
		getOwner().openPreviousScreenWithAnimation(mFragment, true, "Fragment_OrderDetails");

		return super.onBackPressed();
	}	

	@Override
	public void onFragmentVisible() {
		// The owner's header, logo and back button are fetched and set up again on every show,
		// since their state lives in the owner, not in this fragment.
		mBackNavigation = getOwner().getmBackNavigation();
		mHeader = getOwner().getmHeader();
		logo = getOwner().getLogo();
		logo.setVisibility(View.GONE);
		mHeader.setVisibility(View.VISIBLE);
		mHeader.setText(getResources().getString(R.string.lbl_orderNrPrefix) + mOrderId);
		mBackNavigation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		super.onFragmentVisible();
	}
	
	void initUiRefs(View v)
	{
		// Same header setup as onFragmentVisible, so the header is already correct when the
		// fragment is first created.
		mHeader = getOwner().getmHeader();
		logo = getOwner().getLogo();
		logo.setVisibility(View.GONE);
		mHeader.setVisibility(View.VISIBLE);
		
		mBackNavigation = getOwner().getmBackNavigation();
		mBackNavigation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
		
		// The order's own labels, list and cancel button come from the inflated layout v, not from
		// the owner.
		mDateStamp = (OpenSansTextView) v.findViewById(R.id.orderDetails_dateStamp);
		mTotalPrice = (OpenSansTextView) v.findViewById(R.id.orderDetails_totalPrice);
		mOrderStatus = (OpenSansTextView) v.findViewById(R.id.orderDetails_orderStatus);
		mDeliveryStatus = (OpenSansTextView) v.findViewById(R.id.orderDetails_deliveryStatus);
		mList = (ObservableListView) v.findViewById(R.id.orderDetails_list);
		mCancelOrder = (OpenSemiBoldButton) v.findViewById(R.id.bCancelOrder);
		mCancelOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showCancelDialog();
				
			}
		});
	}
	
	void initToolbar()
	{
		mHeader.setText(getResources().getString(R.string.lbl_orderNrPrefix) + mOrderId);
	}
	
	
	void initPageHandlers()
	{
		ObservableScrollViewCallbacks mScrollViewCallbacks = new ObservableScrollViewCallbacks() {
			
			@Override
			public void onUpOrCancelMotionEvent(ScrollState scrollState) {
				if (scrollState == ScrollState.UP) {
					
				} else if (scrollState == ScrollState.DOWN) {
					
				}
			}
			
			@Override
			public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
				
			}
			
			@Override
			public void onDownMotionEvent() {
				
			}
		};
	}
	
	void fetchServerData()
	{
		// Shows the loading dialog; both callbacks end by dismissing it.
		initSpinnerDialog(true);
		wsApi.Instance().Order_GetDetails(mOrderId, new wsApi.iGeneric<GenericListDto<OrderProductDto>>() {

			@Override
			public void onSuccess(GenericListDto<OrderProductDto> resp) throws ParseException {
				mList.setAdapter(new ListAdapter(getOwner(), resp.Items));
				mDateStamp.setText(getResources().getString(R.string.lbl_orderDetails_orderFrom) + " " + resp.Order.DateStamp);
				// Two decimals with the dot swapped for a comma, e.g. 12.5 gives "12,50" followed
				// by the eur_title text; String.format uses the default locale, so where that
				// locale already writes a comma there is no dot to replace.
				String priceString = String.format("%.2f", (resp.Order.Price));
				mTotalPrice.setText(getResources().getString(R.string.lbl_orderDetails_amount) + " " + priceString.replace(".", ",") + getResources().getString(R.string.eur_title));
				mOrderStatus.setText(getResources().getString(R.string.lbl_orderDetails_nrStatus) + " " + wsApi.Instance().GetPaymentString(resp.Order.PaymentStatus));
				mDeliveryStatus.setText(getResources().getString(R.string.lbl_orderDetails_deliveryStatus) + " " + wsApi.Instance().GetDeliveryString(resp.Order.DeliveryStatus));
				
				// The button ends up visible only when orderCPassed is false and the delivery
				// status is neither "4-ASKED-STORNO" nor "5-CANCELED"; the second check runs after
				// the first and can hide it again.
				if (resp.orderCPassed) {
					mCancelOrder.setVisibility(View.GONE);
				} else {
					mCancelOrder.setVisibility(View.VISIBLE);
				}
				if (resp.Order.DeliveryStatus.equals("4-ASKED-STORNO") || resp.Order.DeliveryStatus.equals("5-CANCELED"))
					mCancelOrder.setVisibility(View.GONE);
				
				stopSpinnerDialog();
			}

			@Override
			public void onFailure() {
				stopSpinnerDialog();
			}
		});
		
	}
	
	private void showCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
		LayoutInflater mInflater = getOwner().getLayoutInflater();
		View v = mInflater.inflate(R.layout.cancel_order_popup, null);
		// The title and both buttons are handed to cancelOrder so its success callback can rewrite
		// this popup in place; btn_cancel is the confirm button and bCancelOrderPopup the dismiss
		// one.
		final TextView message = (TextView)v.findViewById(R.id.tvTitleCancelOrderPopup);
		final Button cancel = (Button)v.findViewById(R.id.bCancelOrderPopup);
		final Button ok = (Button)v.findViewById(R.id.btn_cancel);
		builder.setView(v);
		final AlertDialog dialog = builder.create();
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The popup stays open while the request runs.
				cancelOrder(message, ok, cancel);
				
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// After a successful cancel this button is relabelled "Ok", so it closes the popup
				// in both states.
				dialog.dismiss();				
			}
		});
		
		dialog.show();
				
	}
	
	/**
	 * Written by the Cancel_Order callbacks: true after onSuccess, false after onFailure.
	 */
	boolean successful;
	private boolean cancelOrder(final TextView message, final Button ok, final Button cancel) {
		initSpinnerDialog(true);
		String customerId = "";
		String reason = "";
		 wsApi.Instance().Cancel_Order(mOrderId, customerId, reason, new wsApi.iGeneric<GenericListDto<OrderProductDto>>() {

				@Override
				public void onSuccess(GenericListDto<OrderProductDto> resp) throws ParseException, IOException {
					// Turns the popup into a confirmation: the confirm button is hidden, the
					// remaining button reads "Ok" and moves to the right edge, and the title shows
					// cancel_order_message.
					ok.setVisibility(View.GONE);
					cancel.setText("Ok");
					// The cast requires the button's parent in cancel_order_popup to be a
					// RelativeLayout.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cancel.getLayoutParams();
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					cancel.setLayoutParams(params);
					message.setText(getString(R.string.cancel_order_message));
					successful = true;
					// The reply carries the updated order, so the list and labels are refreshed
					// with the same formatting as fetchServerData, and the cancel button is hidden
					// without checking any status.
					mList.setAdapter(new ListAdapter(getOwner(), resp.Items));
					mDateStamp.setText(getResources().getString(R.string.lbl_orderDetails_orderFrom) + " " + resp.Order.DateStamp);
					String priceString = String.format("%.2f", (resp.Order.Price));
					mTotalPrice.setText(getResources().getString(R.string.lbl_orderDetails_amount) + " "
							+ priceString.replace(".", ",") + getResources().getString(R.string.eur_title));
					mOrderStatus.setText(getResources().getString(R.string.lbl_orderDetails_nrStatus) + " " + wsApi.Instance().GetPaymentString(resp.Order.PaymentStatus));
					mDeliveryStatus.setText(getResources().getString(R.string.lbl_orderDetails_deliveryStatus) + " " + wsApi.Instance().GetDeliveryString(resp.Order.DeliveryStatus));
					mCancelOrder.setVisibility(View.GONE);
					stopSpinnerDialog();

				}
				@Override
				public void onFailure() {
					successful = false;
					stopSpinnerDialog();
				}
			});
		return successful;
	}

	
	/**
	 * Rows for the order's products; getView reads each product through getItem and inflates with
	 * getContext, so mItems and mContext only keep the constructor arguments.
	 */
	private class ListAdapter extends ArrayAdapter<OrderProductDto>
	{
		List<OrderProductDto> mItems;
		Context mContext;
		
		public ListAdapter(Context context, List<OrderProductDto> items) {
			// Resource id 0 is passed because getView inflates item_order_product itself and never
			// uses ArrayAdapter's default row.
			super(context, 0, items);
			
			mItems = items;
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			// A recycled row is reused; every view below is overwritten, hidden or cleared, so
			// nothing from the row's earlier product stays visible.
			if(v == null)
				v = LayoutInflater.from(getContext()).inflate(R.layout.item_order_product, null);
			
			ImageView thumbnail = (ImageView) v.findViewById(R.id.orderProductItem_thumbnail);
			OpenSemiBoldTextView brand = (OpenSemiBoldTextView) v.findViewById(R.id.orderProductItem_brand);
			OpenSansTextView title = (OpenSansTextView) v.findViewById(R.id.orderProductItem_title);
			OpenSansTextView size = (OpenSansTextView) v.findViewById(R.id.orderProductItem_size);
			OpenSansTextView amount = (OpenSansTextView) v.findViewById(R.id.orderProductItem_amount);
			OpenSemiBoldTextView price = (OpenSemiBoldTextView) v.findViewById(R.id.orderProductItem_price);
			OrderProductDto productDto = getItem(position);

			brand.setText(productDto.Brand);
			title.setText(productDto.Title);
			// The size line is always hidden for order rows.
			size.setVisibility(View.GONE);
			amount.setText(getResources().getString(R.string.lbl_orderProduct_amountPrefix) + " " + productDto.Quantity);
			// Same two-decimal, comma format as the order total, e.g. 3.0 gives "3,00", but with
			// only the price prefix and no currency text.
			String priceString = String.format("%.2f", (productDto.Price));
			price.setText(getResources().getString(R.string.lbl_orderProduct_pricePrefix) + " " + priceString.replace(".", ","));

			
			// Picasso throws for an empty path. The error is logged, the reused row's image is
			// cleared, and the row is still returned with the rest of its data.
			try {
				// The thumbnail path goes through RestUtils.replaceImagesURLChina before Picasso
				// loads it.
				Picasso.with(getContext()).load(RestUtils.replaceImagesURLChina(productDto.Thumbnail)).into(thumbnail);
			}catch (Exception e){
				Log.e("thumbnail order details", "fail to load thumbnail");
				Picasso.with(getContext()).cancelRequest(thumbnail);
				thumbnail.setImageDrawable(null);
			}
			return v;
		}
	}
	
	private void stopSpinnerDialog() {
		// Does nothing when the dialog was never created or is already hidden, so each callback
		// can call it without checks.
		if (dialog != null) {

			if (dialog.isShowing()) {

				dialog.dismiss();
			}
		}
	}
	
	private void initSpinnerDialog(boolean opened) {
		// false builds a new non-cancelable CustomLoadingDialog and replaces the field; true only
		// shows the existing one, skipping it when it is already up or the owner activity is
		// finishing, so no window is shown on an activity that is closing.
		if (!opened) {
			dialog = new CustomLoadingDialog(getOwner());
			dialog.setCancelable(false);

		} else {
			if (!dialog.isShowing() && !getOwner().isFinishing()) {
				dialog.show();
			}
		}

	}
	
}
