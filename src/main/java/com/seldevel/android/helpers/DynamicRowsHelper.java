package com.seldevel.android.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldevex.engine.DYPageContext;
import com.weldevex.engine.DYRecommendationListenerItf;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldevel.android.CustomUI.OpenSansTextView;
import com.seldevel.android.CustomUI.OpenSemiBoldTextView;
import com.seldevel.android.R;
import com.seldevel.android.adapters.AdapterHomeCells;
import com.seldevel.android.adapters.BannerAdapter;
import com.seldevel.android.adapters.ProductRecomandationAdapter;
import com.seldevel.android.models.CellM;
import com.seldevel.android.models.DealOrOutlet;
import com.seldevel.android.models.ProductRecommandationModel;
import com.seldevel.android.windelbar.Fragment_LandingPages;
import com.seldevel.android.windelbar.MainActivity;
import com.seldevel.android.ws_api.RestUtils;
import com.seldevel.android.ws_api.wsApi;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the JSON row definitions for the home screen and landing pages into views. Each row
 * becomes a banner pager, a top-brand strip, a category banner, a search banner, a recommendation
 * slider or a grid of cells.
 */
public class DynamicRowsHelper {
    private DYRecommendationListenerItf DYListener;

    /**
     * Builds the home screen from the JSON in data. Each entry of "homeRows" becomes one child
     * view of mMainCells. Any previous children are removed first. A row's type is chosen from its
     * cells' names and links. Any exception during parsing or building ends the whole build
     * silently, and rows already added stay.
     */
    @SuppressLint("StaticFieldLeak")
    @Nullable
    public static void generateCells(final MainActivity context, LayoutInflater inflater, LinearLayout mMainCells, String data, int screenWidth, ScrollView mScrollView) {
        try {
            mMainCells.removeAllViews();
            JSONObject mainObject = new JSONObject(data);
            JSONArray mainRows = mainObject.getJSONArray("homeRows");
            for (int r = 0; r < mainRows.length(); r++) {
                JSONObject jo = mainRows.getJSONObject(r);
                JSONArray homeRows = jo.getJSONArray("row");
                ArrayList<CellM> rowCells = new ArrayList();
                for (int hrow = 0; hrow < homeRows.length(); hrow++) {
                    JSONObject rowObject = homeRows.getJSONObject(hrow);
                    CellM rowCell = new CellM();
                    rowCell = wsApi.Instance().getCellDetails(rowObject);
                    if (!rowObject.isNull("name")) {
                        rowCell.setName(rowObject.getString("name"));
                    }
                    if (!rowObject.isNull("description")) {
                        rowCell.setDescription(rowObject.getString("description"));
                    }
                    if (!rowObject.isNull("style")) {
                        if (!rowObject.getString("style").equals("")) {
                            rowCell.setStyle(rowObject.getString("style"));
                        }
                    }
                    if (!rowObject.isNull("widgetId")) {
                        if (!rowObject.getString("widgetId").equals("")) {
                            rowCell.setWidgetId(rowObject.getString("widgetId"));
                        }
                    }

                    // A cell without landingPageCells ends the scan of this row. Cells after it
                    // are never parsed, and only the cells collected so far are rendered.
                    if (rowObject.isNull("landingPageCells")) {
                        break;
                    }
                    JSONArray landingCells_array = rowObject.getJSONArray("landingPageCells");
                    ArrayList<CellM> landingPagesCells = new ArrayList<>();

                    for (int l = 0; l < landingCells_array.length(); l++) {
                        JSONObject rowobject = landingCells_array.getJSONObject(l);
                        JSONArray row = rowobject.getJSONArray("row");
                        for (int j = 0; j < row.length(); j++) {
                            JSONObject finalRow = row.getJSONObject(j);

                            CellM cellObject = wsApi.Instance().getCellDetails(finalRow);
                            landingPagesCells.add(cellObject);
                        }
                    }
                    // A cell with no nested landing cells but with a link redirects straight to
                    // the products overview for that link.
                    if (landingPagesCells.size() == 0 && !rowObject.isNull("link")) {
                        rowCell.setProductsOverviewLink(rowObject.getString("link"));
                        rowCell.setRedirectProducts(true);
                    }
                    // The nested cells are kept both as raw JSON text and as the parsed list, so
                    // either form can be handed on later.
                    rowCell.setLandingPageCell(landingCells_array.toString());
                    rowCell.setLandingPageCells(landingPagesCells);
                    rowCells.add(rowCell);
                }

                boolean isBanner = false;
                boolean isDYBanner = false;
                boolean isRecomandation = false;
                boolean isTopBrands = false, isCategory = false, isSearch = false, isRedirectProduct = false;
                int bannerPosition = 0, categoryPosition = 0, searchPosition = 0, squarecellPosition = 0, dyRecommendProductPosition = 0;

                // Classify the row by scanning every cell; later cells override earlier ones, so
                // order matters. A plain cell clears the banner, category, top-brand, DY and
                // recommendation flags set before it, but it does not clear isSearch. A search
                // cell anywhere in the row therefore keeps it a search row unless a flag tested
                // earlier in the chain below is still set.
                for (int loopCells = 0; loopCells < rowCells.size(); loopCells++) {
                    if (rowCells.get(loopCells).getName().contains("Banners")) {
                        isBanner = true;
                        bannerPosition = loopCells;
                    } else if (rowCells.get(loopCells).getName().contains("APPS_DY_BANNER")) {
                        isDYBanner = true;
                    } else if (rowCells.get(loopCells).getName().contains("APPS_DY_RECOMMEND_PRODUCTS")) {
                        isRecomandation = true;
                        dyRecommendProductPosition = loopCells;
                    } else if (rowCells.get(loopCells).getName().contains("Top Marken")) {
                        isTopBrands = true;
                    } else if (rowCells.get(loopCells).getLink().equals("deeplink://category_menu")) {
                        isCategory = true;
                        categoryPosition = loopCells;
                    } else if (rowCells.get(loopCells).getLink().equals("deeplink://search_box_products_page")) {
                        isSearch = true;
                        searchPosition = loopCells;
                    } else if (!TextUtils.isEmpty(rowCells.get(loopCells).getProductsOverviewLink()) && rowCells.get(loopCells).isRedirectProducts()) {
                        squarecellPosition = loopCells;
                        isTopBrands = isBanner = isCategory = isDYBanner = isRecomandation = false;
                        isRedirectProduct = true;
                    } else {
                        squarecellPosition = loopCells;
                        isTopBrands = isBanner = isCategory = isDYBanner = isRecomandation = isRedirectProduct = false;
                    }
                }

                if (isBanner) {
                    // The banner cell must have at least one landing cell. get(0) throws on an
                    // empty list, and the outer catch then stops all remaining rows.
                    final int finalBannerPosition = bannerPosition;
                    View bannerView = inflater.inflate(R.layout.viewpager_banner, null);
                    ViewPager viewPager = (ViewPager) bannerView.findViewById(R.id.pager);
                    CirclePageIndicator circleIndicator = (CirclePageIndicator) bannerView.findViewById(R.id.indicator);
                    // The pager shows one page per landing cell of the banner cell. Its height is
                    // derived from the first image, so the pager is set up inside the height
                    // helper rather than here.
                    BannerAdapter bannerAdapter = new BannerAdapter(context, rowCells.get(bannerPosition).getLandingPageCells().size(), rowCells);
                    String imageUrlBanner = rowCells.get(finalBannerPosition).getLandingPageCells().get(0).getCellPicture();
                    ImageHeightHelper.getHeightFromUrlForBannerPager(context, imageUrlBanner, bannerPosition, screenWidth, viewPager, circleIndicator, bannerAdapter, mScrollView);

                    if (mMainCells.getChildCount() > 0) {
                        // Insert at the row index so the view keeps the row's order. Index r
                        // matches the row's position only while every earlier row has added
                        // exactly one child. DY banner rows and failed grid rows add none, so the
                        // index is capped at the child count.
                        mMainCells.addView(bannerView, Math.min(r, mMainCells.getChildCount()));
                    } else {
                        mMainCells.addView(bannerView);
                    }

                } else if (isDYBanner) {
                    // Dynamic Yield banner rows are not rendered
                } else if (isTopBrands) {
                    View topbrandsView = inflater.inflate(R.layout.cellview_topbrands, null);
                    LinearLayout topBrandsLL = (LinearLayout) topbrandsView.findViewById(R.id.topBrandsLL);
                    // Every cell in a top-brand row becomes one brand item, not just the cell that
                    // matched.
                    for (int img = 0; img < rowCells.size(); img++) {
                        final ImageView imageView = new ImageView(context);
                        final int finalImg = img;
                        final LinearLayout.LayoutParams vpi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        new AsyncTask<Integer, Void, Void>() {
                            // Each brand's task keeps its own image size.
                            int width = 0;
                            int height = 0;

                            @Override
                            protected Void doInBackground(Integer... params) {
                                try {
                                    URL url = new URL(RestUtils.replaceImagesURLChina(rowCells.get(finalImg).getCellPicture()));
                                    InputStream in = url.openConnection().getInputStream();
                                    Bitmap bmp = BitmapFactory.decodeStream(in);
                                    in.close();
                                    width = bmp.getWidth();
                                    height = bmp.getHeight();
                                } catch (Exception e) {}
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                View actionBrand;
                                try {
                                    // The view is sized to the measured pixel size, and Picasso
                                    // then loads the same URL into it.
                                    LinearLayout.LayoutParams vpiAfterLoad = new LinearLayout.LayoutParams(width, height);
                                    imageView.setLayoutParams(vpiAfterLoad);
                                    Picasso.with(context).load(RestUtils.replaceImagesURLChina(rowCells.get(finalImg).getCellPicture())).into(imageView);
                                    imageView.setAdjustViewBounds(true);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    imageView.setPadding(15, 0, context.getResources().getDimensionPixelSize(R.dimen.dim_20), 0);
                                    actionBrand = imageView;
                                } catch (Exception ioException) {
                                    ioException.printStackTrace();
                                    TextView tvImagefail = new TextView(context);
                                    tvImagefail.setLayoutParams(vpi);
                                    tvImagefail.setGravity(Gravity.CENTER);
                                    tvImagefail.setTextSize(25);
                                    tvImagefail.setText(rowCells.get(finalImg).getName());
                                    tvImagefail.setPadding(15, 0, context.getResources().getDimensionPixelSize(R.dimen.dim_20), 0);
                                    actionBrand = tvImagefail;
                                }
                                actionBrand.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DealOrOutlet.Instance().headerName = rowCells.get(finalImg).getName();
                                        // Tapping a brand stores its name as the overview header
                                        // and opens the products overview for its link.
                                        MainActivity.navigateToProductsOverview(context, rowCells.get(finalImg).getLink(), "");
                                    }
                                });
                                topBrandsLL.addView(actionBrand);
                            }
                        }.execute(img);
                    }

                    if (mMainCells.getChildCount() > 0) {
                        mMainCells.addView(topbrandsView, Math.min(r, mMainCells.getChildCount()));
                    } else {
                        mMainCells.addView(topbrandsView);
                    }

                } else if (isCategory) {
                    View categoryView = inflater.inflate(R.layout.cellviewcategory, null);
                    ImageView categoryImage = (ImageView) categoryView.findViewById(R.id.categoryImageBanner);
                    TextView categoryText = (TextView) categoryView.findViewById(R.id.textCellView);

                    categoryText.setText(rowCells.get(categoryPosition).getName());

                    // The style field holds a text colour for Color.parseColor, for example
                    // "#FF0000". A missing or unparsable value throws here and the layout's
                    // default colour stays.
                    try {
                        categoryText.setTextColor(Color.parseColor(rowCells.get(categoryPosition).getStyle()));
                    } catch (Exception ex) {
                        Log.d("font color exception", ex.toString());
                    }

                    String imageUrlCategories = rowCells.get(categoryPosition).getCellPicture();
                    ImageHeightHelper.getHeightFromUrl(context, categoryImage, imageUrlCategories, categoryPosition, screenWidth);

                    categoryImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.openCategories();
                        }
                    });
                    if (mMainCells.getChildCount() > 0) {
                        mMainCells.addView(categoryView, Math.min(r, mMainCells.getChildCount()));
                    } else {
                        mMainCells.addView(categoryView);
                    }

                } else if (isSearch) {
                    View searchView = inflater.inflate(R.layout.cellviewsearch, null);
                    RelativeLayout layout = (RelativeLayout) searchView.findViewById(R.id.searchLL);
                    ImageView categoryImage = (ImageView) searchView.findViewById(R.id.searchImageBanner);
                    AutoCompleteTextView view = (AutoCompleteTextView) searchView.findViewById(R.id.searchHome);
                    OpenSemiBoldTextView mUserText = (OpenSemiBoldTextView) searchView.findViewById(R.id.homeScreenSearchUserText);
                    OpenSansTextView mSearchText = (OpenSansTextView) searchView.findViewById(R.id.homeScreenSearchText);

                    mUserText.setText(rowCells.get(searchPosition).getName());
                    mSearchText.setText(rowCells.get(searchPosition).getDescription());

                    boolean isException = false;
                    Exception ex = null;
                    try {
                        mSearchText.setTextColor(Color.parseColor(rowCells.get(searchPosition).getStyle()));
                    } catch (Exception exception) {
                        isException = true;
                        ex = exception;
                    }
                    if (isException) {
                        Log.d("font color exception", ex.toString());
                    }

                    // The same style colour is applied to both the description text and the name
                    // text of the search row.
                    try {
                        mUserText.setTextColor(Color.parseColor(rowCells.get(searchPosition).getStyle()));
                    } catch (Exception ex1) {
                        Log.d("font color exception", ex1.toString());
                    }

                    String imageUrlSearch = rowCells.get(searchPosition).getCellPicture();
                    ImageHeightHelper.getHeightFromUrl(context, categoryImage, imageUrlSearch, searchPosition, screenWidth);

                    if (mMainCells.getChildCount() > 0) {
                        mMainCells.addView(searchView, Math.min(r, mMainCells.getChildCount()));
                    } else {
                        mMainCells.addView(searchView);
                    }

                } else if (isRecomandation && "misatra".equals("misatra")) {
                    final View recomandationView = inflater.inflate(R.layout.products_recomandation_layout, null);

                    final RecyclerView mRecomandations = (RecyclerView) recomandationView.findViewById(R.id.rvProductsRecomandations);
                    final LinearLayoutManager lmRecyclerView = new LinearLayoutManager(context);
                    lmRecyclerView.setOrientation(LinearLayoutManager.HORIZONTAL);

                    String widgetId = rowCells.get(dyRecommendProductPosition).getWidgetId();
                    // The recommendations arrive asynchronously. The layout manager and adapter
                    // are attached only when they arrive, so the list is empty until then.
                    getRecommandation(mRecomandations, context, lmRecyclerView, widgetId);

                    final ImageView leftArror = (ImageView) recomandationView.findViewById(R.id.ivLeftRecomandationSlide);
                    final ImageView rightArror = (ImageView) recomandationView.findViewById(R.id.ivRightRecomandationSlide);
                    // The list starts at item 0, so there is nothing to scroll back to yet.
                    leftArror.setVisibility(View.INVISIBLE);

                    leftArror.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rightArror.setVisibility(View.VISIBLE);
                            // Step back by one item. At the start, snap to 0 and hide the left
                            // arrow.
                            if (lmRecyclerView.findFirstVisibleItemPosition() > 0) {
                                mRecomandations.smoothScrollToPosition(lmRecyclerView.findFirstVisibleItemPosition() - 1);

                            } else {
                                mRecomandations.smoothScrollToPosition(0);
                                leftArror.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    rightArror.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            leftArror.setVisibility(View.VISIBLE);
                            mRecomandations.smoothScrollToPosition(lmRecyclerView.findLastVisibleItemPosition() + 1);

                            try {
                                // The scroll target is the item after the last visible one. When
                                // that target is the final adapter item, the right arrow is
                                // hidden. Example: with 10 items and item 8 as the last visible,
                                // the target is 9, which equals 10 - 1. Until the recommendations
                                // arrive there is no adapter, and the arrow stays.
                                if (mRecomandations.getAdapter() != null && (lmRecyclerView.findLastVisibleItemPosition() + 1) == mRecomandations.getAdapter().getItemCount() - 1) {
                                    rightArror.setVisibility(View.INVISIBLE);
                                }
                            } catch (IndexOutOfBoundsException exception) {
                                Log.e("recomandation list", "hide arrow invalid index");
                            }
                        }
                    });

                    mRecomandations.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);

                            try {
                                if (lmRecyclerView.findFirstVisibleItemPosition() == 0) {
                                    leftArror.setVisibility(View.INVISIBLE);
                                } else {
                                    leftArror.setVisibility(View.VISIBLE);
                                }

                                // When the last visible item is the final one (last + 1 == count),
                                // there is nothing further to the right, so the right arrow is
                                // hidden.
                                if ((lmRecyclerView.findLastVisibleItemPosition() + 1) == mRecomandations.getAdapter().getItemCount()) {
                                    rightArror.setVisibility(View.INVISIBLE);
                                } else {
                                    rightArror.setVisibility(View.VISIBLE);
                                }
                            } catch (IndexOutOfBoundsException exception) {
                                Log.e("recomandation list", "hide arrow invalid index");
                            }
                        }
                    });

                    if (mMainCells.getChildCount() > 0) {
                        mMainCells.addView(recomandationView, Math.min(r, mMainCells.getChildCount()));
                    } else {
                        mMainCells.addView(recomandationView);
                    }

                } else if (isRedirectProduct && "misatra".contains("china")) {
                    final View cellView = inflater.inflate(R.layout.cellview, null);
                    ObservableGridView mGridCells = (ObservableGridView) cellView.findViewById(R.id.activity_testmenu_gv_cells);

                    // One grid column per cell, so all cells of the row sit side by side.
                    mGridCells.setNumColumns(rowCells.size());
                    AdapterHomeCells mCellsAdapter = new AdapterHomeCells(context, rowCells);
                    mGridCells.setAdapter(mCellsAdapter);

                    if (mMainCells.getChildCount() > 0) {
                        mMainCells.addView(cellView, Math.min(r, mMainCells.getChildCount()));
                    } else {
                        mMainCells.addView(cellView);
                    }
                } else {
                    // Default grid row. The cell height is derived from one cell's image, and the
                    // height helper wires the adapter to the grid.
                    try {
                        final View cellView = inflater.inflate(R.layout.cellview, null);
                        int squareCell = squarecellPosition;
                        ObservableGridView mGridCells = (ObservableGridView) cellView.findViewById(R.id.activity_testmenu_gv_cells);
                        final AdapterHomeCells mCellsAdapter = new AdapterHomeCells(context, rowCells);

                        String imageUrlCell = rowCells.get(squareCell).getCellPicture();
                        ImageHeightHelper.getHeightFromUrlForCells(imageUrlCell, squareCell, screenWidth, mGridCells, mCellsAdapter);
                        // Appended without an index, unlike the other row types.
                        mMainCells.addView(cellView);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Builds a landing page from landingPageCells, a JSON array of {"row": [...]} entries, into
     * mMainCells after clearing it. Only the name is read directly from each cell's JSON; other
     * fields come from getCellDetails. As on the home screen, an exception stops building the
     * remaining rows.
     */
    @SuppressLint("StaticFieldLeak")
    @Nullable
    public static void generateCellsLandingPages(final String style, final MainActivity context, LayoutInflater inflater, LinearLayout mMainCells, final String landingPageCells, int screenWidth, ScrollView mScrollView, boolean isBestSeller) {
        try {
            mMainCells.removeAllViews();

            JSONArray mainRows = new JSONArray(landingPageCells);
            for (int r = 0; r < mainRows.length(); r++) {
                JSONObject jo = mainRows.getJSONObject(r);
                JSONArray homeRows = jo.getJSONArray("row");
                ArrayList<CellM> rowCells = new ArrayList();
                for (int hrow = 0; hrow < homeRows.length(); hrow++) {
                    JSONObject rowObject = homeRows.getJSONObject(hrow);
                    CellM rowCell = new CellM();
                    rowCell = wsApi.Instance().getCellDetails(rowObject);

                    if (!rowObject.isNull("name")) {
                        rowCell.setName(rowObject.getString("name"));
                    }

                    rowCells.add(rowCell);
                }

                boolean isBanner = false, isTopBrands = false, isCategory = false, isSearch = false;
                int bannerPosition = 0, categoryPosition = 0, searchPosition = 0;

                for (int loopCells = 0; loopCells < rowCells.size(); loopCells++) {
                    if (rowCells.get(loopCells).getName().contains("Banners")) {
                        isBanner = true;
                        bannerPosition = loopCells;
                    } else if (rowCells.get(loopCells).getName().contains("Top Marken")) {
                        isTopBrands = true;
                    } else if (rowCells.get(loopCells).getLink().equals("deeplink://category_menu")) {
                        isCategory = true;
                        categoryPosition = loopCells;
                    } else if (rowCells.get(loopCells).getLink().equals("deeplink://search_box_products_page")) {
                        isSearch = true;
                        searchPosition = loopCells;
                    } else {
                        // isSearch is not cleared by a plain cell, so a search cell anywhere in
                        // the row makes it a search row unless a flag tested earlier is still set.
                        isTopBrands = isBanner = isCategory = false;
                    }
                }

                if (isBanner) {
                    final int finalBannerPosition = bannerPosition;
                    View bannerView = inflater.inflate(R.layout.viewpager_banner, null);
                    ViewPager viewPager = (ViewPager) bannerView.findViewById(R.id.pager);
                    CirclePageIndicator circleIndicator = (CirclePageIndicator) bannerView.findViewById(R.id.indicator);
                    BannerAdapter bannerAdapter = new BannerAdapter(context, rowCells.get(bannerPosition).getLandingPageCells().size(), rowCells);
                    String imageUrlBanner = rowCells.get(finalBannerPosition).getLandingPageCells().get(0).getCellPicture();
                    ImageHeightHelper.getHeightFromUrlForBannerPager(context, imageUrlBanner, bannerPosition, screenWidth, viewPager, circleIndicator, bannerAdapter, mScrollView);
                    if (mMainCells.getChildCount() > 0) {
                        mMainCells.addView(bannerView, r);
                    } else {
                        mMainCells.addView(bannerView);
                    }

                } else if (isTopBrands) {
                    View topbrandsView = inflater.inflate(R.layout.cellview_topbrands, null);
                    LinearLayout topBrandsLL = (LinearLayout) topbrandsView.findViewById(R.id.topBrandsLL);
                    for (int img = 0; img < rowCells.size(); img++) {
                        final ImageView imageView = new ImageView(context);
                        final int finalImg = img;
                        final LinearLayout.LayoutParams vpi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

                        new AsyncTask<Integer, Void, Void>() {
                            // Each brand's task keeps its own image size.
                            int width = 0;
                            int height = 0;

                            @Override
                            protected Void doInBackground(Integer... params) {
                                try {
                                    URL url = new URL(RestUtils.replaceImagesURLChina(rowCells.get(finalImg).getCellPicture()));
                                    InputStream in = url.openConnection().getInputStream();
                                    Bitmap bmp = BitmapFactory.decodeStream(in);
                                    in.close();
                                    width = bmp.getWidth();
                                    height = bmp.getHeight();
                                } catch (Exception e) {
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                View actionBrand;
                                try {
                                    LinearLayout.LayoutParams vpiAfterLoad = new LinearLayout.LayoutParams(width, height);
                                    imageView.setLayoutParams(vpiAfterLoad);
                                    Picasso.with(context).load(RestUtils.replaceImagesURLChina(rowCells.get(finalImg).getCellPicture())).into(imageView);
                                    imageView.setAdjustViewBounds(true);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    imageView.setPadding(15, 0, context.getResources().getDimensionPixelSize(R.dimen.dim_20), 0);
                                    actionBrand = imageView;
                                } catch (Exception ioException) {
                                    ioException.printStackTrace();
                                    TextView tvImagefail = new TextView(context);
                                    tvImagefail.setLayoutParams(vpi);
                                    tvImagefail.setGravity(Gravity.CENTER);
                                    tvImagefail.setTextSize(25);
                                    tvImagefail.setText(rowCells.get(finalImg).getName());
                                    tvImagefail.setPadding(15, 0, context.getResources().getDimensionPixelSize(R.dimen.dim_20), 0);
                                    actionBrand = tvImagefail;

                                }
                                // style and landingPageCells are passed on along with the brand
                                // name, so the overview opened from a landing page gets this
                                // page's data.
                                actionBrand.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DealOrOutlet.Instance().headerName = rowCells.get(finalImg).getName();
                                        MainActivity.navigateToProductsOverview(context, rowCells.get(finalImg).getLink(), rowCells.get(finalImg).getName(), style, landingPageCells);
                                    }
                                });
                                topBrandsLL.addView(actionBrand);
                            }
                        }.execute(img);
                    }
                    if (mMainCells.getChildCount() > 0) {
                        mMainCells.addView(topbrandsView, r);
                    } else {
                        mMainCells.addView(topbrandsView);
                    }
                } else if (isCategory) {
                    View categoryView = inflater.inflate(R.layout.cellviewcategory, null);
                    ImageView categoryImage = (ImageView) categoryView.findViewById(R.id.categoryImageBanner);
                    TextView categoryText = (TextView) categoryView.findViewById(R.id.textCellView);

                    categoryText.setText(rowCells.get(categoryPosition).getName());

                    try {
                        categoryText.setTextColor(Color.parseColor(rowCells.get(categoryPosition).getStyle()));
                    } catch (Exception ex) {
                        Log.d("font color exception", ex.toString());
                    }

                    String imageUrlCategories = rowCells.get(categoryPosition).getCellPicture();
                    ImageHeightHelper.getHeightFromUrl(context, categoryImage, imageUrlCategories, categoryPosition, screenWidth);

                    categoryImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.openCategories();
                        }
                    });
                    if (mMainCells.getChildCount() > 0) {
                        mMainCells.addView(categoryView, r);
                    } else {
                        mMainCells.addView(categoryView);
                    }

                } else if (isSearch) {
                    View searchView = inflater.inflate(R.layout.cellviewsearch, null);
                    RelativeLayout layout = (RelativeLayout) searchView.findViewById(R.id.searchLL);
                    ImageView categoryImage = (ImageView) searchView.findViewById(R.id.searchImageBanner);
                    AutoCompleteTextView view = (AutoCompleteTextView) searchView.findViewById(R.id.searchHome);
                    OpenSemiBoldTextView mUserText = (OpenSemiBoldTextView) searchView.findViewById(R.id.homeScreenSearchUserText);
                    OpenSansTextView mSearchText = (OpenSansTextView) searchView.findViewById(R.id.homeScreenSearchText);

                    mUserText.setText(rowCells.get(searchPosition).getName());
                    mSearchText.setText(rowCells.get(searchPosition).getDescription());

                    boolean isException = false;
                    Exception ex = null;
                    try {
                        mSearchText.setTextColor(Color.parseColor(rowCells.get(searchPosition).getStyle()));
                    } catch (Exception exception) {
                        isException = true;
                        ex = exception;
                    }
                    if (isException) {
                        Log.d("font color exception", ex.toString());
                    }

                    try {
                        mUserText.setTextColor(Color.parseColor(rowCells.get(searchPosition).getStyle()));
                    } catch (Exception ex1) {
                        Log.d("font color exception", ex1.toString());
                    }

                    String imageUrlSearch = rowCells.get(searchPosition).getCellPicture();
                    ImageHeightHelper.getHeightFromUrl(context, categoryImage, imageUrlSearch, searchPosition, screenWidth);

                    if (mMainCells.getChildCount() > 0) {
                        mMainCells.addView(searchView, r);
                    } else {
                        mMainCells.addView(searchView);
                    }

                } else {
                    View cellView = inflater.inflate(R.layout.cellview, null);
                    ObservableGridView mGridCells = (ObservableGridView) cellView.findViewById(R.id.activity_testmenu_gv_cells);

                    // A single-cell row uses the horizontal item layout in one column. Two or more
                    // cells use a two-column grid. For example, 3 cells give 2 columns and 2 grid
                    // rows.
                    int celllayout = 0;
                    if (rowCells.size() == 1) {
                        celllayout = R.layout.item_categoryhorizontal;
                        mGridCells.setNumColumns(1);
                    } else {
                        celllayout = R.layout.item_category;
                        mGridCells.setNumColumns(2);
                    }
                    // isBestSeller is handed to the adapter unchanged.
                    Fragment_LandingPages.Adapter_Categories mCellsAdapter = new Fragment_LandingPages.Adapter_Categories(context, rowCells, celllayout, isBestSeller);
                    mGridCells.setAdapter(mCellsAdapter);

                    mMainCells.addView(cellView);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Requests Dynamic Yield recommendations for widgetId and shows them in listDisplay as a
     * horizontal list. mContext must be an Activity, because the result is posted with
     * runOnUiThread. A result that cannot be parsed is only logged, and the list stays empty.
     */
    private static void getRecommandation(final RecyclerView listDisplay, final Context mContext, final LinearLayoutManager lm, String widgetId) {
        DYPageContext context = new DYPageContext("en_GB", 1, null);
        MainActivity.getWeldeVexInstance().sendRecommendationsRequest(widgetId, context, false, new DYRecommendationListenerItf() {
            @Override
            @SuppressLint("LongLogTag")
            public void onRecommendationResult(JSONArray jsonArray) {
                try {

                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<ProductRecommandationModel>>() {
                    }.getType();
                    // Gson maps each element of the result array to one
                    // ProductRecommandationModel. The TypeToken keeps the generic list type.
                    final ArrayList<ProductRecommandationModel> productsList = gson.fromJson(jsonArray.toString(), listType);
                    Log.d("product recomandation sdk array", jsonArray.toString());

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listDisplay.setLayoutManager(lm);
                            listDisplay.setAdapter(new ProductRecomandationAdapter(productsList, mContext));
                        }
                    });
                } catch (Exception e) {
                    Log.e("prod recommandation", "cannot parse jsonarray and display in list");
                }
            }
        });
    }

}
