/*
 * Holds the string tags that name the app's fragments, one constant per screen. DefaultFragment
 * stores such a tag through setFragmentTag, and its removeFragment passes that tag to
 * MainActivity.removeFragment. The 28 values are all distinct, so each tag points to a single
 * screen.
 */
package com.seldevel.android.helpers;

public class FragmentsTagsConstants {

    public static final String FRAG_DEFAULT_FRAGMENT_TAG = "DefaultFragment";
    public static final String FRAG_HOME_SCREEN_TAG = "Fragment_Home";
    public static final String FRAG_SHOP_MAIN_TAG = "Fragment_Shop";
    /**
     * Constant names and values do not always match: this one holds "Fragment_MyOrders", and
     * FRAG_MENU_CATEGORIES_TAG holds "Fragment_LandingPages". Code comparing tags compares these
     * strings, not the constant names.
     */
    public static final String FRAG_ALL_ORDERS_TAG = "Fragment_MyOrders";
    public static final String FRAG_OUTLET_SALE_TAG = "Fragment_OutletSale";
    public static final String FRAG_GENERAL_INFO_BROWSER_TAG = "Fragment_GeneralInfoBrowser";
    public static final String FRAG_GENERAL_INFO_OPTIONS_TAG = "Fragment_GeneralInfoOptions";
    /**
     * Changing any value also changes the tag that existing fragments are stored and removed
     * under.
     */
    public static final String FRAG_ADD_FAMILY_MEMBER_TAG = "AddFamilyMemberFragment";
    public static final String FRAG_MY_FAMILY_TAG = "MyFamilyFragment";
    public static final String FRAG_MY_FAMILY_COMPACT_TAG = "Fragment_MyFamilyCompact";
    public static final String FRAG_MESSAGES_TAG = "MessagesFragment";
    public static final String FRAG_SETTINGS_TAG = "SettingsFragment";
    public static final String FRAG_ORDER_DETAILS_TAG = "Fragment_OrderDetails";
    public static final String FRAG_MY_ACCOUNT_TAG = "Fragment_MyAccount";
    public static final String FRAG_MY_CONTACT_DATA_TAG = "Fragment_MyContactData";
    public static final String FRAG_MY_ADDRESS_TAG = "Fragment_MyAddress";
    public static final String FRAG_FAQ_SERVICE_TAG = "Fragment_FAQService";
    public static final String FRAG_FAQ_CONTACT_TAG = "Fragment_FAQContact";
    public static final String FRAG_FAQ_CHILD_TAG = "Fragment_FAQChild";
    public static final String FRAG_BASE_BACK_TAG = "Fragment_BaseBack";
    public static final String FRAG_SHOPPING_LIST_TAG = "Fragment_ShoppingList";
    public static final String FRAG_CATEGORIES_TAG = "Fragment_Categories";
    public static final String FRAG_PRODUCT_DETAILS_TAG = "Fragment_ProductDetails";
    public static final String FRAG_ZOOM_PRODUCT_DETAILS_TAG = "Fragment_ZoomProductDetails";
    public static final String FRAG_OVERVIEW_FILTERS_TAG = "Fragment_FiltersOverview";
    public static final String FRAG_PRODUCTS_OVERVIEW_TAG = "Fragment_ProductsOverview";
    public static final String FRAG_MEIN_LISTE_TAG = "Fragment_MeinListe";
    public static final String FRAG_MENU_CATEGORIES_TAG = "Fragment_LandingPages";
}
