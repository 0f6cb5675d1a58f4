/*
 * Lists the general-info entries and opens a browser fragment for the one tapped. onCreateView
 * binds the list, sets up the shared toolbar and fills the adapter. Each row's click maps the row
 * label to a page path and passes it on as the "pageUrl" argument. onFragmentVisible re-applies
 * the toolbar when the screen returns, and back navigation leads to the More screen.
 */
package com.seldevel.android.windelbar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.R;
import com.seldevel.android.adapters.TypefaceUtils;
import com.seldevel.android.models.PersonM;

import java.util.ArrayList;
import java.util.List;

public class Fragment_GeneralInfoOptions extends Fragment_BaseBack {

    ImageView logo;
    OpenSansTextView mHeader;
    private ImageView mBackNavigation;
    @BindView(R.id.account_list)
    ListView mList;

    /**
     * Row labels in display order. The click handler identifies a row by comparing its label with
     * these same string resources.
     */
    private List<String> mItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_my_account, container, false);
        ButterKnife.bind(this, v);
        initToolbar();
        dataLoad();
        return v;
    }

    void initToolbar() {

        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();
        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        // Shows the header and hides the logo, the reverse of what the browser fragment sets on
        // the same shared views.
        mHeader.setText(getResources().getString(R.string.lbl_more_general_info));

        mBackNavigation = getOwner().getmBackNavigation();
        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Appends to mItems without clearing it, so it expects to run once per fragment instance.
     */
    void dataLoad() {
        mItems.add(getString(R.string.item_genInfo_contact));
        mItems.add(getString(R.string.item_genInfo_account));
        mItems.add(getString(R.string.item_genInfo_pay));
        // Both flavour tests compare constant literals: the first is always true, and "misatra"
        // does not contain "bebitus". So all five entries are added, in the order contact,
        // account, pay, versand, orders.
        if ("misatra".equals("misatra") || "misatra".equals("seldevel"))
            mItems.add(getString(R.string.item_genInfo_versand));
        if (!"misatra".contains("bebitus"))
            mItems.add(getString(R.string.item_genInfo_orders));

        mList.setAdapter(new ListAdapter(getOwner(), mItems));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The cart item syncs the basket and home goes back, and both report the item as handled;
        // any other item is left to the base class.
        if (id == R.id.action_shoppingCart) {
            PersonM.syncGetBasket();
        } else if (id == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onBackPressed() {

        // Opens the More screen, then returns whatever the base class reports.
        getOwner().openMore();
        return super.onBackPressed();
    }

    @Override
    public void onFragmentVisible() {
        mBackNavigation = getOwner().getmBackNavigation();
        mHeader = getOwner().getmHeader();
        logo = getOwner().getLogo();

        logo.setVisibility(View.GONE);
        mHeader.setVisibility(View.VISIBLE);
        mHeader.setText(getOwner().getResources().getString(R.string.lbl_more_general_info));

        mBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        super.onFragmentVisible();
    }

    private class ListAdapter extends ArrayAdapter<String> {

        /**
         * Context given at construction, used for the label lookups and the row typeface.
         */
        Context mContext;

        public ListAdapter(Context context, List<String> items) {
            super(context, 0, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // Rows are recycled, so a new one is inflated only when no old view is supplied.
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.item_my_account, null);
            }

            TextView txt = (TextView) v.findViewById(R.id.myAccount_itemText);
            txt.setText(getItem(position));

            txt.setTypeface(TypefaceUtils.semibold(mContext));
            // Stores the label view on the row, so the click handler can read the label through a
            // view's tag rather than by position.
            v.setTag(txt);
            LinearLayout ll = (LinearLayout) v.findViewById(R.id.myAccount_itemWrapper);
            // A new listener is attached on every getView call, so a recycled row does not keep a
            // handler from its earlier use.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    String text = ((TextView) v.getTag()).getText().toString();
                    String pageUrl = "";
                    String pageUrlCH = "";
                    String pageUrlChinaAPP = "";
                    String pageUrlBebitusSpain ="";
                    String pageUrlBebitusPortugal ="";
                    String pageUrlBebitusFrance = "";
                    String pageUrlPanolini = "";

                    // Labels are matched by text against the string resources, so if two resources
                    // had the same text, the first matching branch would win. A label that matches
                    // none leaves every path empty.
                    if (text.equals(mContext.getString(R.string.item_genInfo_contact))) {
                        pageUrl = "setting/information/AGB";
                        pageUrlCH = "agb/";
                        pageUrlChinaAPP = "agb-und-datenschutz/";
                        pageUrlBebitusSpain ="condicones-generales/";
                        pageUrlBebitusPortugal ="termos-e-condicoes/";
                        pageUrlBebitusFrance = "modalities-et-conditions/";
                        pageUrlPanolini = "condizioni-generali/";
                    } else if (text.equals(mContext.getString(R.string.item_genInfo_account))) {
                        pageUrl = "setting/information/dataProtection";
                        pageUrlCH = "datenschutz/";
                        pageUrlChinaAPP = "agb-und-datenschutz/";
                        pageUrlBebitusSpain ="politica-de-privacidad/";
                        pageUrlBebitusPortugal ="politica-de-privacidade/";
                        pageUrlBebitusFrance = "politique-de-confidentialite/";
                        pageUrlPanolini = "protezione-dati/";
                    } else if (text.equals(mContext.getString(R.string.item_genInfo_orders))) {
                        pageUrl = "setting/information/imprint";
                        pageUrlCH = "impressum/";
                        pageUrlChinaAPP = "imprint/";
                        pageUrlBebitusSpain ="condiciones-de-uso/";
                        pageUrlBebitusPortugal ="condicoes-de-uso/";
                        pageUrlBebitusFrance="conditions-d-utilisation/";
                        pageUrlPanolini = "impressum/";
                    } else if (text.equals(mContext.getString(R.string.item_genInfo_pay))) {
                        pageUrl = "setting/information/withdrawal";
                        pageUrlCH = "agb/#widerrufsrecht";
                        pageUrlChinaAPP = "agb-und-datenschutz/#widerrufsrecht";
                        pageUrlBebitusSpain ="politica-de-devoluciones/";
                        pageUrlBebitusPortugal ="termos-e-condicoes/";
                        pageUrlBebitusFrance="modalities-et-conditions/";
                        pageUrlPanolini = "revoca/";
                    } else if (text.equals(mContext.getString(R.string.item_genInfo_versand))) {
                        pageUrl = "setting/information/batteries";
                    }

                    Fragment_GeneralInfoBrowser fragment_generalInfoBrowser = new Fragment_GeneralInfoBrowser();
                    fragment_generalInfoBrowser.setFragmentTag("Fragment_GeneralInfoBrowser");
                    fragment_generalInfoBrowser.setHasCustomAnimation(true);
                    Bundle generalBrowserBundle = new Bundle();

                    // With the constant "misatra" none of these comparisons match, so the generic
                    // path is always sent. Example: tapping the entry labelled item_genInfo_orders
                    // sends "setting/information/imprint", which the browser fragment opens in an
                    // external browser, while the other entries are fetched through the API.
                    if ("misatra".equals("china"))
                        generalBrowserBundle.putString("pageUrl", pageUrlChinaAPP);
                    else if ("misatra".equals("bebituses"))
                        generalBrowserBundle.putString("pageUrl", pageUrlBebitusSpain);
                    else if ("misatra".equals("bebitusfr"))
                        generalBrowserBundle.putString("pageUrl", pageUrlBebitusFrance);
                    else if ("misatra".equals("bebituspt"))
                        generalBrowserBundle.putString("pageUrl", pageUrlBebitusPortugal);
                    else if ("misatra".equals("panolini"))
                        generalBrowserBundle.putString("pageUrl", pageUrlPanolini);
                    else if("misatra".equals("windelnch"))
                        generalBrowserBundle.putString("pageUrl", pageUrlCH);
                    else
                        generalBrowserBundle.putString("pageUrl", pageUrl);

                    fragment_generalInfoBrowser.setArguments(generalBrowserBundle);
                    getOwner().openMoreLevel1SubScreens(fragment_generalInfoBrowser);
                }
            });


            return v;
        }

    }
}
