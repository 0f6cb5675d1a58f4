/*
 * Wraps the shop server's HTTP API for the app's screens: login and registration, deals, home
 * cells, product details, messages, orders, favourites, family members, settings, basket and
 * search hints. Most methods build a fresh loopj client with the shared 40-second timeout, add
 * authorization headers according to the static JWT flag, call a path appended to wa2_base, and
 * parse the reply with Gson and org.json. Results come back through the small callback interfaces
 * at the bottom; most handlers first read the ResponseDto envelope (IsTokenValid, IsSuccessful)
 * and only then the payload. Instance() reloads wa2_base from shared preferences, so it should run
 * before requests. A Retrofit interface declares further endpoints.
 */
package com.seldevel.android.ws_api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.seldevel.android.R;
import com.seldevel.android.helpers.AlertHelper;
import com.seldevel.android.helpers.FileHelper;
import com.seldevel.android.helpers.JWTGenerator;
import com.seldevel.android.models.AuthenticationRespDto;
import com.seldevel.android.models.BrandM;
import com.seldevel.android.models.CancelOrderDTO;
import com.seldevel.android.models.CartItemM;
import com.seldevel.android.models.CellM;
import com.seldevel.android.models.CheckoutProductM;
import com.seldevel.android.models.CheckoutReqDto;
import com.seldevel.android.models.CheckoutRespM;
import com.seldevel.android.models.ChildDto;
import com.seldevel.android.models.DealM;
import com.seldevel.android.models.FacebookLoginDto;
import com.seldevel.android.models.FavoritesM;
import com.seldevel.android.models.GalleryM;
import com.seldevel.android.models.GeneralInfoResponseDTO;
import com.seldevel.android.models.GenericListDto;
import com.seldevel.android.models.MessageM;
import com.seldevel.android.models.MyAddressDto;
import com.seldevel.android.models.MyContactDto;
import com.seldevel.android.models.OAuthReqDto;
import com.seldevel.android.models.OrderM;
import com.seldevel.android.models.OrderProductDto;
import com.seldevel.android.models.PersonDto;
import com.seldevel.android.models.PersonM;
import com.seldevel.android.models.PhotoUploadRespDto;
import com.seldevel.android.models.PreloadItemDTO;
import com.seldevel.android.models.ProductM;
import com.seldevel.android.models.ProductOverviewDto;
import com.seldevel.android.models.ProductOverviewFilter;
import com.seldevel.android.models.RegisterReqDtoFirst;
import com.seldevel.android.models.ReserveReqDto;
import com.seldevel.android.models.ResponseDto;
import com.seldevel.android.models.ResponseDtoCategories;
import com.seldevel.android.models.ResponseDtoProductAll;
import com.seldevel.android.models.SettingsDto;
import com.seldevel.android.models.SizeM;
import com.seldevel.android.models.UpdateMemberDto;
import com.seldevel.android.models.UserIdWrapperDto;
import com.seldevel.android.models.faqmodels.FaqM;
import com.seldevel.android.models.meinelistemodels.ListResult;
import com.seldevel.android.models.meinelistemodels.UpdateBulkDto;
import com.seldevel.android.models.productsoverviewmodels.ListResultPO;
import com.seldevel.android.windelbar.App_Seldevel;
import com.seldevel.android.windelbar.Fragment_FiltersOverview;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

import rx.Observable;

// Web api implementation for the shop server
public class wsApi {




    //region global variables


    // Outlet products grid page size
    public static final int OutletProductsPageSize = 10;
    /**
     * Held only weakly, so this static field does not keep a list view alive after its screen goes
     * away; any reader must check get() for null before use.
     */
    public static WeakReference<RecyclerView> wref_prodsList;
    /**
     * Read directly by refilterProducts() and filterapiProducts(), which call get() on it without
     * a null check. It must therefore be assigned before either of them runs. A collected fragment
     * simply yields null and is skipped.
     */
    public static WeakReference<Fragment_FiltersOverview> wref_frag_filters;
    // Server base URL
    public static String wa2_base = "https://www.shop.example/appapi/";

    // Instance for singleton access

    public static wsApi instance = new wsApi();

    // API constants

    private static final String getWA2_hints = "v2/suggestion/?keyword=";
    /**
     * Home endpoint fetched by Home_GetCellTypes; the raw JSON text is handed back to the caller
     * rather than parsed here.
     */
    private static final String getWa2_home = "v3/home/";

    /**
     * Family paths are used in two forms: with JWT the user comes from headers and only "/" is
     * appended; otherwise "/<userId>/" is appended.
     */
    private static final String wa2_family_getAll = "family/getAll";

    private static final String wa2_family_addChild = "family/addChild";
    /**
     * Product details need the group EAN appended plus a trailing "/", so the final URL looks like
     * v2/products/<groupEan>/ after Product_GetDetails encodes spaces.
     */
    private static final String getWa2_products_getDetails_2 = "v2/products/";


    private static final String wa2_family_delete = "family/delete";
    private static final String wa2_family_update = "family/update";

    /**
     * Every path constant is appended verbatim to wa2_base, so casing and slashes go to the server
     * exactly as written; each caller adds its own trailing "/" or id segments.
     */
    private static final String wa2_family_updatePhoto = "Family/UpdatePhoto";
    private static final String wa2_favorites = "Account/GetFavouriteBrands";


    /**
     * Message endpoints always put the user id in the URL and send only the Basic header, whatever
     * the JWT flag says.
     */
    private static final String wa2_messages_getAll = "Messages/GetAll";
    private static final String wa2_messages_delete = "Messages/Delete";
    private static final String wa2_messages_seen = "Messages/Seen";
    /**
     * Only the "GetAllNew" deals path is requested in this class, by DealsNew_Get.
     */
    private static final String wa2_deals_getAll = "Deals/GetAll";
    private static final String wa2_deals_getAllNew = "Deals/GetAllNew";

    private static final String wa2_orders_getAll = "orders/getAll";
    /**
     * The order id is concatenated straight after the trailing slash, giving
     * orders/getDetails/<orderId> with no slash at the end.
     */
    private static final String getWa2_orders_getDetails_2 = "orders/getDetails/";
    private static final String wa2_orders_cancel = "orders/cancel";

    /**
     * Settings reads and writes send only the Basic header and always carry the user id, in the
     * URL for reads and in a wrapper body for updates.
     */
    private static final String wa2_settings_getAll = "Settings/GetAll";
    private static final String wa2_settings_update = "Settings/Update";
    /**
     * With JWT these account paths get a bare trailing "/"; without it "/<userId>/" is appended.
     */
    private static final String wa2_settings_GetAddress = "account/getAddress";
    private static final String wa2_settings_UpdateAddress = "account/updateAddress";
    private static final String wa2_settings_GetContactData = "account/getContactData";
    private static final String wa2_settings_UpdateContactData = "account/updateContactData";


    /**
     * Passed to setTimeout on each client; loopj counts in milliseconds, so requests give up after
     * 40 seconds.
     */
    static final int TIMEOUT = 40000;
    /**
     * Flipped by stopCurrentFetch() and startCurrentFetch(); it is static, so one call affects
     * every caller of this class.
     */
    private static boolean stopFetch = false;
    /**
     * When true, most requests carry the AppAPIAuthentication token header in addition to Basic,
     * and user ids are left out of URLs or blanked in payloads. When false, only Basic is sent and
     * ids travel in paths.
     */
    static boolean JWT = true;


    /**
     * Chooses between the three-argument loopj constructor and the default one in each request
     * method. Instance() sets it back to false on every call.
     */
    private static boolean isPrelive = false;
    /**
     * Shared static buffer for search hints. getSearchHints clears it before the request, fills
     * it, hands this same list to onSuccess and clears it again right after, so callers must copy
     * the contents if they need them later.
     */
    static List<String> productsListHints = new ArrayList<>();
    /**
     * Makes the memory query in Instance() run only on the first call in the process.
     */
    static boolean doOnceReadRam = true;

    //endregion


    //region server url
    public static String getWa2_base() {
        // Reads the stored server domain from the app's private preferences file, so a domain
        // saved earlier overrides the compiled default.
        SharedPreferences sharedPref = App_Seldevel.Instance.getSharedPreferences(
                "app_sharedPrefs", Context.MODE_PRIVATE);
        // The current wa2_base is the default, so a missing key leaves the base unchanged. Unlike
        // Instance(), an empty stored string is accepted here and would become the base.
        String domain = sharedPref.getString("server_domain", wa2_base);
        if (domain != null)
            wa2_base = domain;
        return wa2_base;
    }

    //endregion

    //region constructors
    private wsApi() {

    }

    /**
     * Refreshes wa2_base from preferences and resets isPrelive before returning the single shared
     * instance; callers should go through this accessor so the stored domain is applied before any
     * request builds its URL.
     */
    public static wsApi Instance() {

        // read last stored server url

        SharedPreferences sharedPref = App_Seldevel.Instance.getSharedPreferences(
                "app_sharedPrefs", Context.MODE_PRIVATE);
        String domain = sharedPref.getString("server_domain", wa2_base);
        // An empty stored value is ignored, so clearing the preference keeps the previous base
        // instead of producing relative URLs.
        if (domain != null && !domain.equals(""))
            wa2_base = domain;
        isPrelive = false;
        // Cleared before the query runs, so even if the memory lookup throws, later calls do not
        // try it again.
        if (doOnceReadRam) {
            doOnceReadRam = false;
            ActivityManager actManager = (ActivityManager) App_Seldevel.Instance.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills the passed MemoryInfo in place; totalMem is in bytes, hence the
            // division by 1048576 (1024 × 1024) below, e.g. 3221225472 bytes gives 3072 MB.
            actManager.getMemoryInfo(memInfo);
            // total device RAM in MB
            long totalRamMb = memInfo.totalMem / 1048576L;
        }
        // Always the same object created in the static initializer; the constructor is private, so
        // no other instance can exist.
        return instance;
    }
    //endregion

    //region Authentication

    public void Auth_Login(final iGeneric<AuthenticationRespDto> callbacks) {

        // Logs in the user held in PersonM.UserM. In JWT mode the credentials are handed to
        // JWTGenerator and travel inside the token; otherwise email and password are put into the
        // URL path. Any failure, whether HTTP error, parse error or IsSuccessful false, ends in
        // onFailure followed by clearing the token.
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }

        client.setTimeout(TIMEOUT);
        client.addHeader("Content-Type", "application/json");
        String methodURL;

        if (JWT) {
            // Calls isEmpty() on AuthEmail, so AuthEmail must not be null here. An empty email
            // leaves whatever credentials JWTGenerator already holds.
            if (!PersonM.UserM.AuthEmail.isEmpty()) {
                JWTGenerator.setLoginCredentials(PersonM.UserM.AuthEmail, PersonM.UserM.AuthPass);
            }
            // The token is produced at request-build time, after setLoginCredentials, so it
            // reflects the credentials just set.
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            methodURL = wa2_base + "auth/login";
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            // Email and password are inserted by String.format without URL encoding; characters
            // such as "/" or "?" in them would change the path.
            methodURL = wa2_base + String.format("auth/login/%s/%s", PersonM.UserM.AuthEmail, PersonM.UserM.AuthPass);
        }

        client.addHeader("User-Agent", "Android");
        // The handler runs after this method has returned; the callbacks are the only way the
        // result reaches the caller.
        client.get(methodURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AuthenticationRespDto data;

                try {
                    // A null body makes the String constructor throw, which the catch below turns
                    // into onFailure plus a token clear.
                    String serverJsonResp = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    data = gson.fromJson(serverJsonResp, AuthenticationRespDto.class);

                    if (data.IsSuccessful)
                    {
                        callbacks.onSuccess(data);
                    } else {
                        // drop the token after a failed login
                        callbacks.onFailure();
                        // Runs after onFailure returns, so code inside the callback still sees the
                        // token as it was before this login attempt.
                        JWTGenerator.clearToken();
                    }

                } catch (Exception ex) {
                    callbacks.onFailure();
                    JWTGenerator.clearToken();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Non-2xx responses and transport errors take the same path as an unsuccessful
                // login: failure callback, then token cleared.
                callbacks.onFailure();
                JWTGenerator.clearToken();
            }
        });
    }

    /**
     * Posts a FacebookLoginDto as JSON to Auth/FbLogin and reports the parsed
     * AuthenticationRespDto. Unlike Auth_Login, failures here do not clear the JWT token.
     */
    public void Auth_FacebookLogin(final String facebookId, String email, String firstName, String lastName,
                                   final iGeneric<AuthenticationRespDto> callbacks) {
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }

        client.setTimeout(TIMEOUT);
        client.addHeader("Content-Type", "application/json");
        FacebookLoginDto payload = new FacebookLoginDto();
        payload.facebookId = facebookId;
        payload.email = email;
        payload.firstName = firstName;
        payload.lastName = lastName;
        // In JWT mode the id and email are blanked before serialization, so only the name fields
        // carry caller data in the body.
        if (JWT) {
            payload.facebookId = "";
            payload.email = "";
        }
        // If serialization or entity creation throws, entity stays null and the post is still
        // sent, with no body.
        StringEntity entity = null;
        String data = "";
        try {
            data = new GsonBuilder().create().toJson(payload, FacebookLoginDto.class);
            entity = new StringEntity(data, "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (Exception exp) {

        }
        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        }
        client.addHeader("User-Agent", "Android");
        // Uses the application context from App_Seldevel rather than a caller's context, so the
        // request is not tied to any screen.
        client.post(App_Seldevel.Instance, wa2_base + "Auth/FbLogin", entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    AuthenticationRespDto data;
                    String serverJsonResp = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    data = gson.fromJson(serverJsonResp, AuthenticationRespDto.class);

                    if (data.IsSuccessful)
                    {
                        callbacks.onSuccess(data);
                    } else {
                        callbacks.onFailure();
                    }
                } catch (Exception ex) {
                    callbacks.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callbacks.onFailure();
            }
        });

    }

    /**
     * Requests a password reset for the given email. The URL is the same in both modes; only the
     * headers differ. The email goes into the path unencoded.
     */
    public void Auth_PassReset(final String email,
                               final iCallbacks callbacks) {
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);
        client.addHeader("Content-Type", "application/json");

        String methodURL ;
        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            methodURL=wa2_base + String.format("auth/resetPass/%s/", email);
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            methodURL = wa2_base + String.format("auth/resetPass/%s/", email);
        }
        // Logs the full reset URL, including the email, at error level.
        Log.e("URL",methodURL);
        client.addHeader("User-Agent", "Android");
        client.get(methodURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only a non-empty body is parsed; with an empty 2xx body neither callback runs.
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        ResponseDto data;

                        String serverJsonResp = new String(responseBody, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        data = gson.fromJson(serverJsonResp, ResponseDto.class);

                        if (data.IsSuccessful) {
                            callbacks.onSuccess();
                        } else {
                            callbacks.onFailure();
                        }

                    } catch (Exception ex) {
                        callbacks.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callbacks.onFailure();
            }
        });
    }

    /**
     * Registers a new account by posting email and password hash as JSON. On success the parsed
     * AuthenticationRespDto is passed on. An unsuccessful reply is reported to the user as a toast
     * built from the server's Message, using the given context.
     */
    public void Auth_Register(final Context context, String fbid, String email, String passHash,
                              final iGeneric<AuthenticationRespDto> callbacks) {
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);
        client.addHeader("Content-Type", "application/json");


        RegisterReqDtoFirst payload = new RegisterReqDtoFirst();
        payload.facebookId = fbid;
        payload.email = email;
        payload.passHash = passHash;

        // Under JWT the Facebook id is blanked, so registration then goes by email and hash alone.
        if (JWT) {
            payload.facebookId = "";
        }
        // Serialization happens outside the try, so a Gson error here propagates to the caller
        // instead of reaching the callbacks.
        String data = new GsonBuilder().create().toJson(payload, RegisterReqDtoFirst.class);
        StringEntity entity = null;
        try {
            entity = new StringEntity(data, "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (Exception exp) {

        }

        String methodURL = wa2_base + "auth/register";
        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        } else
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);

        client.addHeader("User-Agent", "Android");

        client.post(context, methodURL, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        AuthenticationRespDto data;

                        String serverJsonResp = new String(responseBody, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        data = gson.fromJson(serverJsonResp, AuthenticationRespDto.class);

                        if (data.IsSuccessful) {
                            callbacks.onSuccess(data);
                        } else {
                            // The toast uses the context passed in, so that context must still be
                            // able to show UI when the response arrives.
                            AlertHelper.buildToast(context, data.Message, "long");
                        }

                    } catch (Exception ex) {
                        callbacks.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null && responseBody.length > 0) {
                }
                callbacks.onFailure();
            }
        });
    }
    //endregion

    //region Deals
    public void DealsNew_Get(final iGeneric<GenericListDto<DealM>> callbacks) {
        // Loads the new-deals list. The envelope is read first with Gson; the Deals array is then
        // walked with org.json so each deal can be shaped field by field. Any missing required key
        // throws, and the whole list fails.
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);
        // Empty parameter set; the GET carries no query string.
        RequestParams params = new RequestParams();

        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        }
        client.addHeader("User-Agent", "Android");
        client.get(wa2_base + wa2_deals_getAllNew, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    GenericListDto<DealM> data;
                    String serverStr = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    // The same JSON text is parsed twice: first into ResponseDto for the status
                    // flags, later as a JSONObject for the payload.
                    ResponseDto resp = gson.fromJson(serverStr, ResponseDto.class);

                    // An invalid token triggers a fresh token request for its side effect and
                    // still reports failure, so the caller has to retry the call itself.
                    if (!resp.IsTokenValid) {
                        JWTGenerator.getUserJWTToken(true);
                        callbacks.onFailure();
                    } else {
                        if (!resp.IsSuccessful)
                            callbacks.onFailure();

                        else {
                            List<DealM> list = new ArrayList<>();
                            JSONObject json = new JSONObject(serverStr);
                            // getJSONArray throws if "Deals" is missing, which lands in the catch
                            // and gives onFailure for the whole response.
                            JSONArray arrList = json.getJSONArray("Deals");
                            for (int n = 0; n < arrList.length(); n++) {
                                JSONObject dealJson = arrList.getJSONObject(n);
                                DealM deal = new DealM();
                                deal.Id = dealJson.getLong("Id");
                                deal.DealTime = dealJson.getString("DealTime");
                                deal.Title = dealJson.getString("Title");
                                // Titles longer than 30 characters keep their first 29 characters
                                // plus "...", e.g. a 35-character title becomes 29 + 3 = 32
                                // characters; a 30-character title is kept as is.
                                if (deal.Title != null && deal.Title.length() > 30) {
                                    deal.Title = deal.Title.substring(0, 29) + "...";
                                }
                                // The nested Brand object is re-serialized to text and handed to
                                // Gson, since org.json and Gson do not share object types.
                                deal.Brand = gson.fromJson(dealJson.getJSONObject("Brand").toString(), BrandM.class);
                                deal.Description = dealJson.getString("Description");
                                deal.IsRegistered = dealJson.getBoolean("IsRegistered");
                                deal.IsRegistered = false;
                                deal.Thumbnail = dealJson.getString("Thumbnail");
                                // An anonymous TypeToken subclass is needed to keep the generic
                                // element type, which a plain List.class would lose to erasure.
                                Type listType = new TypeToken<List<DealM.ProductLightM>>() {
                                }.getType();
                                String jsonArr = dealJson.getJSONArray("Products").toString();
                                List<DealM.ProductLightM> products = gson.fromJson(jsonArr, listType);
                                deal.Products.addAll(products);
                                list.add(deal);

                            }

                            // The envelope is kept next to the items so callers can still read its
                            // status fields.
                            data = new GenericListDto<>();
                            data.Response = resp;
                            data.Items = list;
                            callbacks.onSuccess(data);
                        }
                    }

                } catch (Exception ex) {
                    callbacks.onFailure();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callbacks.onFailure();
            }
        });
    }
    //endregion

    //region Home Page
    public void Home_GetCellTypes(final Context mContext, final iCallbackString callbacks) {
        // Fetches the home layout synchronously: SyncHttpClient runs the request on the calling
        // thread and both callbacks fire before get() returns. It therefore has to be called from
        // a background thread, since Android rejects network calls on the main thread.
        try {

            SyncHttpClient client;
            if (isPrelive) {
                client = new SyncHttpClient(true, 80, 443);
            } else {
                client = new SyncHttpClient();
            }
            client.setTimeout(TIMEOUT);

            if (JWT) {
                client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
                client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            } else {
                client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            }
            // Built only for the debug log; the request below rebuilds the same URL.
            String testURL = wa2_base + getWa2_home;

            Log.d("testUrl", testURL);

            client.addHeader("User-Agent", "Android");
            client.get(wa2_base + getWa2_home, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                    try {
                        String serverStr = new String(responseBody, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        ResponseDto resp = gson.fromJson(serverStr, ResponseDto.class);

                        if (!resp.IsTokenValid) {
                            JWTGenerator.getUserJWTToken(true);
                            callbacks.onFailure();
                        } else {
                            if (!resp.IsSuccessful)
                                callbacks.onFailure();

                            else {

                                try {
                                    // Exceptions thrown by the caller's onSuccess are caught here
                                    // and only printed, so they do not fall into the outer catch
                                    // and trigger onFailure as well.
                                    callbacks.onSuccess(serverStr);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                    } catch (Exception ex) {
                        callbacks.onFailure();
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    callbacks.onFailure();
                }
            });
        } catch (Exception exp) {
            // Errors while setting up the client land here and are only printed; neither callback
            // runs in that case.
            exp.printStackTrace();
        }
    }


    /**
     * Turns one home cell JSON object into a CellM. Every optional field is copied only when its
     * key is present and not JSON null, so absent fields keep CellM's defaults. A filter object is
     * always attached, even when the cell has none.
     */
    public CellM getCellDetails(JSONObject cell_object) throws JSONException {
        CellM cell = new CellM();
        if (!cell_object.isNull("name")) {
            cell.setName(cell_object.getString("name"));
        }

        if (!cell_object.isNull("banner")) {
            cell.setBanner(cell_object.getBoolean("banner"));
        }

        if (!cell_object.isNull("cellLinkType")) {
            cell.setCellType(cell_object.getString("cellLinkType"));
        }

        if (!cell_object.isNull("images")) {
            JSONArray images = cell_object.getJSONArray("images");
            // Only the first image of the array is used; an empty array leaves the picture unset.
            if (images.length() != 0) {
                cell.setCellPicture(images.getString(0));
            }
        }

        if (!cell_object.isNull("link")) {
            cell.setLink(cell_object.getString("link"));
        }

        // Created up front so cells without productFilterReqDTO still get a non-null, default
        // filter.
        ProductOverviewFilter filters = new ProductOverviewFilter();

        if (!cell_object.isNull("productFilterReqDTO")) {
            JSONObject filters_object = cell_object.getJSONObject("productFilterReqDTO");

            // Inside a filter object "sort" and "pageSize" are required: getString throws
            // JSONException when the key is missing, and the exception goes to the caller of this
            // method.
            filters.sort = filters_object.getString("sort");
            // Prices are read only when pageSize is non-empty; an empty pageSize string skips
            // minPrice and maxPrice entirely.
            if (filters_object.getString("pageSize").length() != 0) {
                filters.pageSize = filters_object.getString("pageSize");

                if (filters_object.getString("minPrice").length() != 0) {

                    // getInt accepts numbers or numeric strings and truncates, e.g. 19.99 or
                    // "19.99" becomes 19 and is stored as "19".
                    filters.minPrice = String.valueOf(filters_object.getInt("minPrice"));
                }
                if (filters_object.getString("maxPrice").length() != 0) {

                    filters.maxPrice = String.valueOf(filters_object.getInt("maxPrice"));
                }
            }


        }
        cell.setFilters(filters);
        return cell;
    }

    //endregion

    //region Product Overview

    public static void refilterProducts() {
        // Asks the filters fragment, if it is still alive, to re-apply its filters; a collected
        // fragment makes this a no-op.
        Fragment_FiltersOverview frag = wref_frag_filters.get();
        if (frag != null)
            frag.filtersReApply();
    }

    public static void filterapiProducts() {
        // Same lookup as refilterProducts, but triggers the fragment's API-side filtering instead.
        Fragment_FiltersOverview frag = wref_frag_filters.get();
        if (frag != null)
            frag.apiFiltersApply();
    }

    /**
     * Loads one product by group EAN. Runs of whitespace become a single "%20", e.g. "red  shoe x"
     * becomes "red%20shoe%20x"; no other characters are encoded. The reply's Product object is
     * unpacked field by field into one ProductM.
     */
    public void Product_GetDetails(String groupEan, final iGeneric<GenericListDto<ProductM>> callbacks) {
        String encodedGroupEan = groupEan.replaceAll("\\s+", "%20");
        AsyncHttpClient client;

        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);
        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        }
        client.addHeader("User-Agent", "Android");

        client.get(wa2_base + getWa2_products_getDetails_2 + encodedGroupEan + "/", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    String serverStr = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    // The envelope check decides between token refresh, plain failure and parsing;
                    // only the last path calls onSuccess.
                    ResponseDto resp = gson.fromJson(serverStr, ResponseDto.class);

                    if (!resp.IsTokenValid) {
                        JWTGenerator.getUserJWTToken(true);
                        callbacks.onFailure();
                    } else {
                        if (!resp.IsSuccessful)
                            callbacks.onFailure();

                        else {
                            List<ProductM> list = new ArrayList<>();
                            JSONObject json = new JSONObject(serverStr);
                            // The details reply holds one product object, not an array, so the
                            // list built below always has exactly one entry.
                            JSONObject obj = json.getJSONObject("Product");

                            ProductM product = new ProductM();
                            product.Id = obj.getString("Id");
                            Log.e("Resp", product.Id);
                            product.GroupEan = obj.getString("GroupEan");
                            product.Title = obj.getString("Title");
                            product.Description = obj.getString("Description");
                            product.Brand = obj.getString("Brand");
                            Log.e("Descritpion", product.Description);

                            JSONArray arr_sizes = obj.getJSONArray("SizeProductList");

                            for (int j = 0; j < arr_sizes.length(); j++) {

                                // Gson fills the SizeM first, then the listed fields are
                                // overwritten from the same JSON object; each of those getters
                                // throws if its key is missing, which fails the whole call.
                                SizeM size = gson.fromJson(arr_sizes.get(j).toString(), SizeM.class);


                                JSONObject sizeJson = arr_sizes.getJSONObject(j);
                                size.Price = sizeJson.getString("Price");
                                size.Size = sizeJson.getString("Size");
                                size.Stock = sizeJson.getInt("Stock");
                                size.ProductId = sizeJson.getString("ProductId");
                                Log.e("JSON", size.Price + "");
                                size.Variante2 = sizeJson.getString("Variante2");
                                size.PriceOld = sizeJson.getString("PriceOld");
                                // Gson has filled ImagesList already; it is read again from the JSON below.
                                size.ImagesList.clear();
                                JSONArray imagesArray = sizeJson.getJSONArray("ImagesList");

                                for (int k = 0; k < imagesArray.length(); k++) {
                                    size.ImagesList.add(imagesArray.getString(k));
                                }

                                size.DeliveryTime = sizeJson.getString("DeliveryTime");
                                size.DeliveryDate = sizeJson.getString("DeliveryDate");
                                size.RatingScore = sizeJson.getInt("RatingScore");
                                size.ColorHex = sizeJson.getString("ColorHex");
                                size.Rebate = sizeJson.getString("Rebate");
                                size.IsAvailable = sizeJson.getBoolean("IsAvailable");
                                // market check
                                if ("shop".equals("china") && sizeJson.isNull("DirectDelivery")) {
                                    size.DirectDelivery = sizeJson.getBoolean("DirectDelivery");
                                    Log.d("direct", String.valueOf(size.DirectDelivery));
                                }

                                // Sizes are added in server order, so index positions match the
                                // SizeProductList array.
                                product.SizeProductList.add(size);
                            }



                            // Price fields stay strings exactly as the server formatted them; no
                            // numeric parsing is done here.
                            product.AvailableTime = obj.getString("AvailableTime");
                            product.StockUnits = obj.getInt("StockUnits");
                            product.MinPrice = obj.getString("MinPrice");
                            product.MaxPrice = obj.getString("MaxPrice");
                            product.MinPriceOld = obj.getString("MinPriceOld");
                            product.MaxPriceOld = obj.getString("MaxPriceOld");
                            JSONArray genders_array = obj.getJSONArray("Genders");
                            List<String> genders_list = new ArrayList<>();
                            // Genders are copied into a new list that replaces the product's field
                            // instead of being appended to it.
                            for (int j = 0; j < genders_array.length(); j++) {
                                genders_list.add(genders_array.getString(j));

                            }
                            product.Genders = genders_list;
                            product.MaxRebate = obj.getString("MaxRebate");
                            product.MinRebate = obj.getString("MinRebate");
                            product.FastDeliveryText = obj.getString("FastDeliveryText");
                            JSONArray categoryIdList_array = obj.getJSONArray("CategoryIdList");
                            for (int j = 0; j < categoryIdList_array.length(); j++) {
                                // toString() turns numeric ids into text, e.g. 42 becomes "42", so
                                // numeric and string ids end up in the same form.
                                product.CategoryIdList.add(categoryIdList_array.get(j).toString());
                            }
                            product.RatingScore = obj.getInt("RatingScore");


                            JSONArray arr = obj.getJSONArray("ImageList");
                            for (int j = 0; j < arr.length(); j++) {
                                String link = arr.get(j) + "";
                                // Every size marker is rewritten to the medium variant, e.g.
                                // "a_xl_1.jpg" and "a_s_1.jpg" both become "a_m_1.jpg". Each
                                // replace acts on all occurrences in the link.
                                link = link.replace("_xl_", "_m_");
                                link = link.replace("_l_", "_m_");
                                link = link.replace("_s_", "_m_");
                                product.ImageList.add(link);
                            }


                            list.add(product);
                            String shareLink;

                            // ShareLink sits at the top level of the reply, not inside Product;
                            // when it is missing or JSON null a fixed fallback link is used.
                            if (!(json.isNull("ShareLink")))
                            {
                                shareLink=json.getString("ShareLink");

                            }
                                else{
                                 shareLink="www.app.example";
                            }
                            GenericListDto<ProductM> data = new GenericListDto<>();
                            data.ShareLink = shareLink;
                            // The link is stored on both the wrapper and the single product, so
                            // either can be read by the screen.
                            list.get(0).ShareLink = shareLink;

                            data.Response = resp;
                            data.Items = list;
                            // productM points to the same object as Items.get(0); changing one
                            // changes the other.
                            data.productM = product;
                            callbacks.onSuccess(data);
                        }
                    }

                } catch (Exception ex) {
                    callbacks.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("Resp", "Fail fail");
                callbacks.onFailure();
            }
        });
    }
    //endregion

    //region Messages
    public void Messages_Get(final String userId, final iGeneric<GenericListDto<MessageM>> callbacks) {
        // Loads the user's messages. The user id always goes into the path and only the Basic
        // header is sent, yet the reply's token flag is still checked.
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);
        client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        client.addHeader("User-Agent", "Android");

        client.get(wa2_base + wa2_messages_getAll + "/" + userId + "/", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only a non-empty body is parsed; an empty 2xx body produces neither callback.
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        GenericListDto<MessageM> data;

                        String serverStr = new String(responseBody, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        ResponseDto resp = gson.fromJson(serverStr, ResponseDto.class);

                        if (!resp.IsTokenValid) {
                            JWTGenerator.getUserJWTToken(true);
                            callbacks.onFailure();
                        } else {
                            if (!resp.IsSuccessful)
                                callbacks.onFailure();

                            else {
                                List<MessageM> list = new ArrayList<>();
                                JSONObject json = new JSONObject(serverStr);
                                JSONArray arrList = json.getJSONArray("Messages");
                                for (int n = 0; n < arrList.length(); n++) {
                                    JSONObject messageJson = arrList.getJSONObject(n);
                                    MessageM message = new MessageM();
                                    // Ids are longs here, matching the %d used by Message_Delete
                                    // and Message_Seen.
                                    message.Id = messageJson.getLong("Id");
                                    message.DateStamp = messageJson.getString("DateStamp");
                                    message.Title = messageJson.getString("Title");
                                    message.Message = messageJson.getString("Message");
                                    message.IsNew = messageJson.getBoolean("IsNew");
                                    list.add(message);
                                }

                                data = new GenericListDto<>();
                                data.Response = resp;
                                data.Items = list;
                                callbacks.onSuccess(data);
                            }
                        }

                    } catch (Exception ex) {
                        callbacks.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callbacks.onFailure();
            }
        });
    }

    /**
     * Deletes one message with an HTTP DELETE. The path is "/<userId>/<messageId>", e.g. user "u7"
     * and id 15 give ".../Messages/Delete/u7/15"; no trailing slash is added.
     */
    public void Message_Delete(String userId, final long messageId, final iCallbacks callbacks) {
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);

        String params = String.format("/%s/%d", userId, messageId);

        client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        client.addHeader("User-Agent", "Android");
        client.delete(wa2_base + wa2_messages_delete + params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        ResponseDto data;
                        String serverJsonResp = new String(responseBody, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        data = gson.fromJson(serverJsonResp, ResponseDto.class);

                        // Success depends only on the IsSuccessful flag; the token flag is not
                        // looked at here.
                        if (data.IsSuccessful)
                            callbacks.onSuccess();
                        else
                            callbacks.onFailure();


                    } catch (Exception ex) {
                        callbacks.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callbacks.onFailure();
            }
        });
    }

    /**
     * Marks a message as read. It uses GET with the same path shape as Message_Delete, so the
     * server state changes on a GET.
     */
    public void Message_Seen(String userId, final long messageId, final iCallbacks callbacks) {
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);

        String params = String.format("/%s/%d", userId, messageId);
        client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        client.addHeader("User-Agent", "Android");
        client.get(wa2_base + wa2_messages_seen + params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        ResponseDto data;
                        String serverJsonResp = new String(responseBody, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        data = gson.fromJson(serverJsonResp, ResponseDto.class);

                        if (data.IsSuccessful)
                            callbacks.onSuccess();
                        else
                            callbacks.onFailure();


                    } catch (Exception ex) {
                        callbacks.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callbacks.onFailure();
            }
        });
    }

    //endregion

    //region Orders
    public void Orders_Get(final String userId, final iGeneric<GenericListDto<OrderM>> callbacks) {
        // Loads the order list. With JWT the URL is orders/getAll/ and the user comes from the
        // token; otherwise the user id is inserted as a path segment.
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);
        String url;

        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            url = wa2_base + wa2_orders_getAll + "/";
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            url = wa2_base + wa2_orders_getAll + "/" + userId + "/";
        }
        client.addHeader("User-Agent", "Android");
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        GenericListDto<OrderM> data;

                        String serverStr = new String(responseBody, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        ResponseDto resp = gson.fromJson(serverStr, ResponseDto.class);

                        if (!resp.IsTokenValid) {
                            JWTGenerator.getUserJWTToken(true);
                            callbacks.onFailure();
                        } else {
                            if (!resp.IsSuccessful)
                                callbacks.onFailure();

                            else {
                                List<OrderM> list = new ArrayList<>();
                                JSONObject json = new JSONObject(serverStr);
                                JSONArray arrList = json.getJSONArray("Orders");
                                for (int n = 0; n < arrList.length(); n++) {
                                    JSONObject orderJson = arrList.getJSONObject(n);
                                    // Each order is mapped entirely by Gson, so OrderM's field
                                    // names must match the server keys exactly.
                                    OrderM order = gson.fromJson(orderJson.toString(), OrderM.class);
                                    list.add(order);
                                }

                                data = new GenericListDto<>();
                                data.Response = resp;
                                data.Items = list;
                                callbacks.onSuccess(data);
                            }
                        }

                    } catch (Exception ex) {
                        callbacks.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callbacks.onFailure();
            }
        });
    }
    //endregion

    //region Favorites

    public void Favorites_Get(final String userId, final iGeneric<GenericListDto<FavoritesM>> callbacks) {
        // Loads favourite brand names. Both auth headers are added whatever the JWT flag says, and
        // the URL carries no user segment.
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);
        String url;

        client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
        client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);

        client.addHeader("User-Agent", "Android");
        url = wa2_base + wa2_favorites + "/";

        client.get(url, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        GenericListDto<FavoritesM> data;

                        String serverStr = new String(responseBody, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        ResponseDto resp = gson.fromJson(serverStr, ResponseDto.class);

                        if (!resp.IsTokenValid) {
                            JWTGenerator.getUserJWTToken(true);
                            callbacks.onFailure();
                        } else {
                            if (!resp.IsSuccessful)
                                callbacks.onFailure();

                            else {
                                List<FavoritesM> list = new ArrayList<>();
                                JSONObject json = new JSONObject(serverStr);

                                Log.e("JSON", json.toString());


                                // "FavBrands" is an array of plain strings; each name is wrapped
                                // in its own FavoritesM.
                                JSONArray arrList = json.getJSONArray("FavBrands");
                                for (int n = 0; n < arrList.length(); n++) {
                                    String brandName = arrList.getString(n);

                                    FavoritesM favorite = new FavoritesM(brandName);
                                    list.add(favorite);
                                }

                                data = new GenericListDto<>();
                                data.Response = resp;
                                data.Items = list;
                                callbacks.onSuccess(data);
                            }
                        }

                    } catch (Exception ex) {
                        callbacks.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callbacks.onFailure();
            }


        });
    }

    //endregion

    //region Order GetDetails
    public void Order_GetDetails(final String orderId, final iGeneric<GenericListDto<OrderProductDto>> callbacks) {
        // Loads one order with its product lines and works out whether the 30-minute window after
        // creation has passed. The reply holds a single order object under "Orders" and its lines
        // under "Products".
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);
        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        }
        client.addHeader("User-Agent", "Android");
        client.get(wa2_base + getWa2_orders_getDetails_2 + orderId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        GenericListDto<OrderProductDto> data;

                        String serverStr = new String(responseBody, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        ResponseDto resp = gson.fromJson(serverStr, ResponseDto.class);

                        if (!resp.IsTokenValid) {
                            JWTGenerator.getUserJWTToken(true);
                            callbacks.onFailure();
                        } else {
                            if (!resp.IsSuccessful)
                                callbacks.onFailure();

                            else {
                                JSONObject json = new JSONObject(serverStr);
                                JSONObject jsonOrder = json.getJSONObject("Orders");
                                OrderM orderM = gson.fromJson(jsonOrder.toString(), OrderM.class);
                                // DateTimeCreated must be epoch milliseconds as text; anything
                                // Long.parseLong cannot read throws and turns the call into
                                // onFailure.
                                String orderCreated = jsonOrder.getString("DateTimeCreated");
                                String deliveryStatus = jsonOrder.getString("DeliveryStatus");
                                // whether 30 minutes have passed since the order was created
                                Boolean passed;
                                // An order already in status "4-ASKED-STORNO" always reports
                                // false, whatever its age.
                                if (!deliveryStatus.equals("4-ASKED-STORNO")) {
                                    Calendar cl = Calendar.getInstance();
                                    cl.setTimeInMillis(Long.parseLong(orderCreated));

                                    Calendar current = Calendar.getInstance();
                                    Date orderDate = cl.getTime();
                                    // Example: created at 10:00, now 10:31, so 10:30 is before
                                    // 10:31 and the result is true; at 10:20 the result is false.
                                    // Exactly 10:30 also gives false, since before() is strict.
                                    if (DateUtils.addMinutes(orderDate, 30).before(current.getTime()))
                                        passed = true;
                                    else
                                        passed = false;
                                } else {
                                    passed = false;
                                }

                                JSONArray arrList = json.getJSONArray("Products");
                                List<OrderProductDto> list = new ArrayList<>();
                                for (int n = 0; n < arrList.length(); n++) {
                                    JSONObject jsonOrderProduct = arrList.getJSONObject(n);
                                    boolean validProdId = true;
                                    if (validProdId) {
                                        OrderProductDto orderProductDto = gson.fromJson(jsonOrderProduct.toString(), OrderProductDto.class);
                                        list.add(orderProductDto);
                                    } else {
                                        OrderProductDto orderProductDto = new OrderProductDto();
                                        orderProductDto.Id = "";
                                        if (jsonOrderProduct.isNull("Thumbnail"))
                                            orderProductDto.Thumbnail = jsonOrderProduct.getString("Thumbnail");
                                        if (jsonOrderProduct.isNull("Quantity"))
                                            orderProductDto.Quantity = jsonOrderProduct.getInt("Quantity");
                                        if (jsonOrderProduct.isNull("Title"))
                                            orderProductDto.Title = jsonOrderProduct.getString("Title");
                                        if (jsonOrderProduct.isNull("Price"))
                                            orderProductDto.Price = jsonOrderProduct.getDouble("Price");
                                        if (jsonOrderProduct.isNull("Brand"))
                                            orderProductDto.Brand = jsonOrderProduct.getString("Brand");
                                        list.add(orderProductDto);
                                    }

                                }

                                data = new GenericListDto<>();
                                data.Order = orderM;
                                data.Response = resp;
                                data.Items = list;
                                // Exposes the computed flag to the caller next to the order and
                                // its lines.
                                data.orderCPassed = passed;
                                callbacks.onSuccess(data);
                            }
                        }

                    } catch (Exception ex) {
                        callbacks.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callbacks.onFailure();
            }
        });
    }
    //endregion

    //region Util Functions
    public String GetPaymentString(String key) {
        // Maps a payment status key to a localized string from the application's resources; an
        // unknown key gives "" and a null key throws NullPointerException from equals.
        return key.equals("0-PENDING") ? App_Seldevel.Instance.getString(R.string.payment_0) :
                key.equals("1-OK") ? App_Seldevel.Instance.getString(R.string.payment_1) :
                        key.equals("2-REFUND-PENDING") ? App_Seldevel.Instance.getString(R.string.payment_2) :
                                key.equals("3-REFUND") ? App_Seldevel.Instance.getString(R.string.payment_3) :
                                        key.equals("4-SUBMITTED-TO-PROVIDER") ? App_Seldevel.Instance.getString(R.string.payment_4) :
                                                key.equals("5-PAYABLE-WITHIN_14DAYS") ? App_Seldevel.Instance.getString(R.string.payment_5) :
                                                        key.equals("6-WITHDRAWAL-ON-SHIPMENT") ? App_Seldevel.Instance.getString(R.string.payment_6) :
                                                                key.equals("7-NOT-WITHDRAWN") ? App_Seldevel.Instance.getString(R.string.payment_7) : "";
    }

    public String GetDeliveryString(String key) {
        // Same pattern for delivery status, covering keys "0-WAITING" through "9-RETOURE"; any
        // other key yields an empty string.
        return key.equals("0-WAITING") ? App_Seldevel.Instance.getString(R.string.delivery_0) :
                key.equals("1-ACCEPTED") ? App_Seldevel.Instance.getString(R.string.delivery_1) :
                        key.equals("2-PARTIAL-SENT") ? App_Seldevel.Instance.getString(R.string.delivery_2) :
                                key.equals("3-SENT") ? App_Seldevel.Instance.getString(R.string.delivery_3) :
                                        key.equals("4-ASKED-STORNO") ? App_Seldevel.Instance.getString(R.string.delivery_4) :
                                                key.equals("5-CANCELED") ? App_Seldevel.Instance.getString(R.string.delivery_5) :
                                                        key.equals("6-DELIVERED") ? App_Seldevel.Instance.getString(R.string.delivery_6) :
                                                                key.equals("7-PARTIAL-CANCELED") ? App_Seldevel.Instance.getString(R.string.delivery_7) :
                                                                        key.equals("8-REFUND") ? App_Seldevel.Instance.getString(R.string.delivery_8) :
                                                                                key.equals("9-RETOURE") ? App_Seldevel.Instance.getString(R.string.delivery_9) : "";
    }

    //endregion

    //region Family
    public void Family_GetChildren(final String userId, final iGeneric<GenericListDto<ChildDto>> callbacks) {
        // Loads the family members. The URL follows the same JWT rule as Orders_Get, and each
        // child is mapped entirely by Gson.
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);


        String url;

        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            url = wa2_base + wa2_family_getAll + "/";
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            url = wa2_base + wa2_family_getAll + "/" + userId + "/";
        }
        client.addHeader("User-Agent", "Android");
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    GenericListDto<ChildDto> data;

                    String serverStr = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    ResponseDto resp = gson.fromJson(serverStr, ResponseDto.class);

                    if (!resp.IsTokenValid) {
                        JWTGenerator.getUserJWTToken(true);
                        callbacks.onFailure();
                    } else {
                        if (!resp.IsSuccessful)
                            callbacks.onFailure();

                        else {
                            List<ChildDto> list = new ArrayList<>();
                            JSONObject json = new JSONObject(serverStr);
                            JSONArray arrList = json.getJSONArray("Children");
                            for (int n = 0; n < arrList.length(); n++) {

                                // arrList.get(n).toString() re-serializes the element so Gson can
                                // parse it as ChildDto.
                                ChildDto person = gson.fromJson(arrList.get(n).toString(), ChildDto.class);
                                list.add(person);
                            }

                            data = new GenericListDto<>();
                            data.Response = resp;
                            data.Items = list;
                            callbacks.onSuccess(data);
                        }
                    }

                } catch (Exception ex) {
                    callbacks.onFailure();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callbacks.onFailure();
            }
        });
    }

    /**
     * Adds a child by posting the DTO as JSON. Under JWT it blanks userId on the caller's own
     * ChildDto before serializing, so the caller's object is changed by this call.
     */
    public void Family_AddChild(final Context context, ChildDto childDto, final iCallbacks callbacks) {
        Gson gson = new GsonBuilder().create();
        if (JWT)
            childDto.userId = "";
        String data = gson.toJson(childDto, ChildDto.class);
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);

        client.addHeader("Content-Type", "application/json");
        StringEntity entity = null;
        try {
            // On failure entity stays null and the post still goes out, with no body.
            entity = new StringEntity(data, "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (Exception exp) {

        }
        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        } else
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        client.addHeader("User-Agent", "Android");
        client.post(context, wa2_base + wa2_family_addChild, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    ResponseDto data;
                    String serverJsonResp = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    data = gson.fromJson(serverJsonResp, ResponseDto.class);

                    if (data.IsSuccessful)
                        callbacks.onSuccess();
                    else
                        callbacks.onFailure();


                } catch (Exception ex) {
                    callbacks.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callbacks.onFailure();
            }
        });
    }

    /**
     * Removes a family member with a bodiless POST. The path is "/<memberId>/" with JWT, otherwise
     * "/<userId>/<memberId>/", e.g. user "5" and member "9" give ".../family/delete/5/9/".
     */
    public void Family_DeleteChild(String userId, String memberId, final iCallbacks callbacks) {
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);
        String params;


        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            params = String.format("/%s/", memberId);
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            params = String.format("/%s/%s/", userId, memberId);
        }
        client.addHeader("User-Agent", "Android");
        client.post(wa2_base + wa2_family_delete + params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        ResponseDto data;
                        String serverJsonResp = new String(responseBody, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        data = gson.fromJson(serverJsonResp, ResponseDto.class);

                        if (data.IsSuccessful)
                            callbacks.onSuccess();
                        else
                            callbacks.onFailure();


                    } catch (Exception ex) {
                        callbacks.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callbacks.onFailure();
            }
        });
    }

    /**
     * Sends the member's editable fields to the server. On success the server's Id is written back
     * into familyMember, so the caller's object ends up with the server-assigned id.
     */
    public void Family_Update(final Context context, String userId, final PersonM familyMember, final iCallbacks callbacks) {
        Gson gson = new GsonBuilder().create();
        PersonDto payload = new PersonDto();
        payload.Id = familyMember.Id;
        payload.IsMale = familyMember.IsMale;
        payload.FirstName = familyMember.FirstName;
        payload.MiddleName = familyMember.MiddleName;
        payload.LastName = familyMember.LastName;
        // Formats the birth date as day/month/year without padding; MONTH is zero-based, hence +1,
        // e.g. 5 March 2015 gives "5/3/2015". DateOfBirth must not be null.
        payload.DateOfBirth = familyMember.DateOfBirth.get(Calendar.DAY_OF_MONTH) + "/" + (familyMember.DateOfBirth.get(Calendar.MONTH) + 1) + "/" + familyMember.DateOfBirth.get(Calendar.YEAR);
        payload.ShoeSize = familyMember.ShoeSize;
        payload.DressSize = familyMember.DressSize;

        String pay = gson.toJson(payload, PersonDto.class);
        // The outer JSON is built by string concatenation with userId inserted unquoted, so userId
        // must itself be a JSON literal such as a number, e.g. "123" gives
        // {"UserId":123,"Payload":{...}}.
        String data = "{\"UserId\":" + userId + ",\"Payload\":" + pay + "}";
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);

        client.addHeader("Content-Type", "application/json");
        StringEntity entity = null;
        try {
            entity = new StringEntity(data, "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (Exception exp) {

        }
        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        } else
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        client.addHeader("User-Agent", "Android");
        client.post(context, wa2_base + wa2_family_update, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        UpdateMemberDto data;
                        String serverJsonResp = new String(responseBody, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        data = gson.fromJson(serverJsonResp, UpdateMemberDto.class);

                        if (data.IsSuccessful) {
                            // Runs before onSuccess, so the callback already sees the updated id
                            // on familyMember.
                            familyMember.Id = data.Id;
                            callbacks.onSuccess();
                        } else {
                            callbacks.onFailure();
                        }


                    } catch (Exception ex) {
                        // failed to update family member
                        callbacks.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null && responseBody.length > 0) {
                }
                callbacks.onFailure();
            }
        });
    }

    /**
     * Uploads a member's photo: the bitmap is first written to a file by FileHelper, then sent as
     * the multipart field "stream" to a path holding the user id and member id. Only the Basic
     * header is sent.
     */
    public void Family_UploadPhoto(String userId, final PersonM member, GalleryM galleryModel, final iCallbackString callback) {
        String pathThumb = FileHelper.bitmapGetPath(galleryModel.bitmap, "member_thumbnail.jpg");

        AsyncHttpClient client;

        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }

        client.setTimeout(TIMEOUT);
        RequestParams params = new RequestParams();


        File myFile = new File(pathThumb);
        try {
            // put(File) throws if the file does not exist; the exception is only logged and the
            // post is still sent without the file.
            params.put("stream", myFile);
        } catch (Exception exp) {
            Log.i("err", exp.getMessage());
        }
        // Uses member.Id as it stands now, so the member must already have a server id, e.g. from
        // Family_Update.
        String uriParams = String.format("/%s/%s/", userId, member.Id);

        client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        client.addHeader("User-Agent", "Android");
        client.post(wa2_base + wa2_family_updatePhoto + uriParams, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        PhotoUploadRespDto data;
                        String serverJsonResp = new String(responseBody, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        data = gson.fromJson(serverJsonResp, PhotoUploadRespDto.class);

                        if (data.IsSuccessful) {

                            // The callback receives the avatar URL before member.AvatarUrl is set
                            // on the next line, so code inside onSuccess still sees the old value
                            // on the member object.
                            callback.onSuccess(data.Avatar);
                            member.AvatarUrl = data.Avatar;

                        }


                    } catch (Exception ex) {
                        // failed to update image
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
    //endregion

    //region Settings

    public void Settings_Get(final String userId, final iGeneric<SettingsDto> callbacks) {


        // Loads the user's settings. The whole reply maps onto SettingsDto, which carries its own
        // IsSuccessful flag, so no separate envelope parse is needed.
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }

        client.setTimeout(TIMEOUT);
        client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        client.addHeader("User-Agent", "Android");

        client.get(wa2_base + wa2_settings_getAll + "/" + userId + "/", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    SettingsDto data;

                    String serverJsonResp = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    data = gson.fromJson(serverJsonResp, SettingsDto.class);

                    if (data.IsSuccessful)
                    {
                        callbacks.onSuccess(data);
                    } else {
                        callbacks.onFailure();
                    }
                } catch (Exception ex) {
                    callbacks.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callbacks.onFailure();
            }
        });
    }


    /**
     * Posts the settings wrapped with the user id. The method takes no callback, so the caller is
     * not told the outcome.
     */
    public void Settings_Update(final Context context, String userId, SettingsDto settingsDto) {

        // The wrapper nests the DTO under payload next to userId, which is the shape the update
        // body is built from.
        UserIdWrapperDto<SettingsDto> wrapper = new UserIdWrapperDto<>();
        wrapper.userId = userId;
        wrapper.payload = settingsDto;
        StringEntity entity;
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }

        client.setTimeout(TIMEOUT);
        Gson gson = new GsonBuilder().create();

        String data = gson.toJson(wrapper);
        try {
            entity = new StringEntity(data, "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (Exception exp) {
            // With a null entity the post is still issued, with no body.
            entity = null;
        }
        client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        client.addHeader("User-Agent", "Android");
        client.post(context, wa2_base + wa2_settings_update, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        ResponseDto data;
                        String serverJsonResp = new String(responseBody, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        data = gson.fromJson(serverJsonResp, ResponseDto.class);

                        if (data.IsSuccessful) {

                        }


                    } catch (Exception ex) {
                        // failed to update settings
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

        });
    }


    /**
     * Loads the user's address. The reply is parsed once as the envelope and, on success, again as
     * MyAddressDto from the same text.
     */
    public void Setting_GetMyAddress(final String userId, final iGeneric<MyAddressDto> callbacks) {
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);
        String methodURL;
        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            methodURL = wa2_base + wa2_settings_GetAddress + "/";
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            methodURL = wa2_base + wa2_settings_GetAddress + "/" + userId + "/";
        }
        client.addHeader("User-Agent", "Android");
        client.get(methodURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {

                    String serverJson = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    ResponseDto resp = gson.fromJson(serverJson, ResponseDto.class);

                    if (!resp.IsTokenValid) {
                        //If token was invalid refresh it
                        JWTGenerator.getUserJWTToken(true);
                        callbacks.onFailure();
                    } else {
                        if (!resp.IsSuccessful)
                            callbacks.onFailure();
                        else {
                            MyAddressDto myAddressDto = gson.fromJson(serverJson, MyAddressDto.class);

                            callbacks.onSuccess(myAddressDto);

                        }

                    }

                } catch (Exception ex) {
                    callbacks.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callbacks.onFailure();
            }
        });

    }

    /**
     * Updates the address. Under JWT the caller's addressDto has its userId blanked before
     * serialization. The callback's flag tells a rejected post code apart from any other failure.
     */
    public void Setting_UpdateMyAddress(final Context context, MyAddressDto addressDto, final addressWsCallbacks callbacks) {

        Gson gson = new GsonBuilder().create();
        if (JWT)
            addressDto.userId = "";
        String data = gson.toJson(addressDto, MyAddressDto.class);
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }

        client.setTimeout(TIMEOUT);

        client.addHeader("Content-Type", "application/json");
        StringEntity entity = null;
        try {
            entity = new StringEntity(data, "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (Exception exp) {
            callbacks.onFailure(false);
        }
        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        } else
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        client.addHeader("User-Agent", "Android");

        client.post(context, wa2_base + wa2_settings_UpdateAddress, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {    // called when response HTTP status is "200 OK"
                try {
                    String serverJsonResp = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    ResponseDto resp = gson.fromJson(serverJsonResp, ResponseDto.class);
                    if (resp.IsSuccessful)
                        callbacks.onSuccess();
                    else if (resp.Message.equals("Post code is invalid"))
                        callbacks.onFailure(true);
                    else
                        callbacks.onFailure(false);




                } catch (Exception ex) {
                    callbacks.onFailure(false);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                try {
                    // The error body is parsed only to attempt reading it; both the parse-failure
                    // branch and the normal branch report onFailure(false).
                    String serverJsonResp = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    ResponseDto resp = gson.fromJson(serverJsonResp, ResponseDto.class);
                } catch (Exception ex) {
                    callbacks.onFailure(false);
                    return;
                }
                callbacks.onFailure(false);

            }
        });

    }

    /**
     * Loads contact data the same way Setting_GetMyAddress loads the address: envelope first, then
     * the full DTO from the same text.
     */
    public void Setting_GetMyContactData(final String userId, final iGeneric<MyContactDto> callbacks) {
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);
        String methodURL;
        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            methodURL = wa2_base + wa2_settings_GetContactData + "/";
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            methodURL = wa2_base + wa2_settings_GetContactData + "/" + userId + "/";
        }
        client.addHeader("User-Agent", "Android");
        client.get(methodURL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {

                    String serverJson = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    ResponseDto resp = gson.fromJson(serverJson, ResponseDto.class);

                    if (!resp.IsTokenValid) {
                        //If token was invalid refresh it
                        JWTGenerator.getUserJWTToken(true);
                        callbacks.onFailure();
                    } else {
                        if (!resp.IsSuccessful)
                            callbacks.onFailure();
                        else {
                            MyContactDto myContactDto = gson.fromJson(serverJson, MyContactDto.class);

                            callbacks.onSuccess(myContactDto);

                        }

                    }

                } catch (Exception ex) {
                    callbacks.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callbacks.onFailure();
            }
        });

    }

    /**
     * Updates contact data. Under JWT the caller's myContactDto has its email blanked before
     * serialization, so that object is changed by this call.
     */
    public void Setting_UpdateMyContactData(final Context context, MyContactDto myContactDto, final iCallbacks callbacks) {
        Gson gson = new GsonBuilder().create();
        if (JWT)
            myContactDto.email = "";
        String data = gson.toJson(myContactDto, MyContactDto.class);
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }

        client.setTimeout(TIMEOUT);

        client.addHeader("Content-Type", "application/json");
        StringEntity entity = null;
        try {
            entity = new StringEntity(data, "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (Exception exp) {

        }
        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        } else
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        client.addHeader("User-Agent", "Android");

        client.post(context, wa2_base + wa2_settings_UpdateContactData, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {    // called when response HTTP status is "200 OK"
                try {
                    String serverJsonResp = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    ResponseDto resp = gson.fromJson(serverJsonResp, ResponseDto.class);
                    if (resp.IsSuccessful)
                        callbacks.onSuccess();
                    else
                        callbacks.onFailure();


                } catch (Exception ex) {
                    callbacks.onFailure();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                callbacks.onFailure();

            }
        });
    }

    /**
     * Loads the basket. Without JWT the user id is a path segment; with JWT the basket/getItems
     * path is used instead. Each product line becomes a CartItemM holding a ProductM and the
     * chosen SizeM.
     */
    public void Basket_Get(final String userId, final iGeneric<GenericListDto<CartItemM>> callbacks) {
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);
        // This default URL is replaced below when JWT is on.
        String url = wa2_base + "Basket/" + userId + "/";

        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
            url = wa2_base + "basket/getItems";
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        }
        client.addHeader("User-Agent", "Android");
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    GenericListDto<CartItemM> data;

                    String serverStr = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    ResponseDto resp = gson.fromJson(serverStr, ResponseDto.class);

                    if (!resp.IsTokenValid) {
                        JWTGenerator.getUserJWTToken(true);
                        callbacks.onFailure();
                    } else {
                        if (!resp.IsSuccessful)
                            callbacks.onFailure();

                        else {
                            List<CartItemM> list = new ArrayList<>();
                            JSONObject json = new JSONObject(serverStr);
                            JSONArray arrList = json.getJSONArray("Products");
                            for (int n = 0; n < arrList.length(); n++) {
                                JSONObject obj = arrList.getJSONObject(n);
                                ProductM product = new ProductM();
                                product.Id = obj.getString("Id");
                                product.GroupEan = obj.getString("GroupEan");
                                product.Title = obj.getString("Title");
                                product.Description = obj.getString("Description");
                                product.Brand = obj.getString("Brand");
                                product.FastShipping = obj.getBoolean("FastShipping");
                                product.AvailableTime = obj.getString("AvailableTime");
                                // Prices are read as doubles here, unlike the string prices in
                                // Product_GetDetails.
                                product.Price = obj.getDouble("Price");
                                product.PriceOld = obj.getDouble("PriceOld");
                                product.ReservedTimeStamp = obj.getLong("ReservedTimeStamp");

                                // The nested Size object is both stored on the cart item and added
                                // as the product's only size entry.
                                SizeM size = gson.fromJson(obj.getJSONObject("Size").toString(), SizeM.class);
                                product.SizeProductList.add(size);
                                product.SizeName = obj.getString("SizeName");
                                String imgThumbnail = obj.getString("Thumbnail");
                                product.ImageList.add(imgThumbnail);
                                product.StockUnits = obj.getInt("StockUnits");

                                CartItemM cartItem = new CartItemM();
                                cartItem.Product = product;
                                // Quantity arrives as a number and is truncated to int, e.g. 2.0
                                // gives 2 and 2.9 also gives 2.
                                cartItem.Amount = (int) obj.getDouble("Quantity");
                                cartItem.Size = size;
                                cartItem.TimeStamp = product.ReservedTimeStamp;
                                cartItem.cartItemDealId = obj.getString("DealId");

                                // fall back to a title built from the group EAN
                                if (TextUtils.isEmpty(cartItem.Product.Title)) {
                                    // Builds a fallback title from the group EAN: hyphens become
                                    // spaces and the first letter is upper-cased, e.g.
                                    // "baby-shoe-red" gives "Baby shoe red". An empty GroupEan
                                    // makes substring throw, which ends in the catch below.
                                    String groupEan = cartItem.Product.GroupEan.replace("-", " ");
                                    groupEan = groupEan.substring(0, 1).toUpperCase() + groupEan.substring(1);
                                    cartItem.Product.Title = groupEan;
                                }

                                list.add(cartItem);
                            }

                            data = new GenericListDto<>();
                            data.Response = resp;
                            data.Items = list;
                            callbacks.onSuccess(data);
                        }
                    }
                } catch (Exception ex) {
                    // Any parse error is shown to the user as a toast with the exception message
                    // before onFailure runs.
                    AlertHelper.buildToast(App_Seldevel.Instance, "Err Get Basket :" + ex.getMessage(), "long");
                    callbacks.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                AlertHelper.buildToast(App_Seldevel.Instance, "Fail Get Basket :" + error.getMessage(), "long");
                callbacks.onFailure();
            }
        });
    }

    /**
     * Builds a checkout request from the static PersonM.ShoppingList, then calls basket/checkout
     * and stores the returned payment page URL on the current user.
     */
    public void Basket_Checkout(final Context context, final iCallbacks callbacks) {
        CheckoutReqDto reqDto = new CheckoutReqDto();
        // A missing user gives customer id "0"; otherwise the id is turned into text.
        reqDto.customerId = PersonM.UserM != null ? PersonM.UserM.Id + "" : "0";


        for (CartItemM cartItemM : PersonM.ShoppingList) {
            CheckoutProductM prod = new CheckoutProductM();
            prod.ean = cartItemM.Size.ProductId;
            prod.GroupEan = cartItemM.Product.GroupEan;
            // Quantities are sent as text with a ".0" suffix, e.g. an amount of 3 becomes "3.0".
            prod.quantity = cartItemM.Amount + ".0";
            reqDto.cartItemList.add(prod);
        }

        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }

        client.setTimeout(TIMEOUT);
        Gson gson = new GsonBuilder().create();

        String data = gson.toJson(reqDto);
        StringEntity entity = null;

        try {
            entity = new StringEntity(data, "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (Exception exp) {

        }
        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        }
        client.addHeader("User-Agent", "Android");

        client.get(context, wa2_base + "basket/checkout", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {    // called when response HTTP status is "200 OK"

                try {
                    String serverJsonResp = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    CheckoutRespM resp = gson.fromJson(serverJsonResp, CheckoutRespM.class);
                    // Stored before IsSuccessful is checked, so even an unsuccessful reply
                    // overwrites PageCheckoutUrl; a null PersonM.UserM throws here and ends in the
                    // toast plus onFailure.
                    PersonM.UserM.PageCheckoutUrl = resp.pageUrl;

                    if (resp.IsSuccessful) {
                        callbacks.onSuccess();
                    } else {
                        callbacks.onFailure();
                    }


                } catch (Exception ex) {
                    AlertHelper.buildToast(context, "fail product(s) push !", "long");
                    callbacks.onFailure();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                callbacks.onFailure();

            }
        });
    }

    // ProductDetails_GeneralInfo
    public void GeneralInfo_Get(String url, final iGeneric<String> callbacks) {
        // Fetches a product-information text from a path given relative to wa2_base and passes on
        // only its Information field. No status flag is checked, so any parsable 2xx reply counts
        // as success.
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }

        client.setTimeout(TIMEOUT);
        RequestParams params = new RequestParams();

        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        }
        client.addHeader("User-Agent", "Android");
        client.get(wa2_base + url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    String serverStr = new String(responseBody, "UTF-8");
                    Gson gson = new GsonBuilder().create();
                    GeneralInfoResponseDTO resp = gson.fromJson(serverStr, GeneralInfoResponseDTO.class);


                    callbacks.onSuccess(resp.Information);
                } catch (Exception ex) {
                    callbacks.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callbacks.onFailure();
            }
        });


    }

    /**
     * Asks the server to cancel an order and returns the updated order and its lines in the same
     * shape as Order_GetDetails, without the 30-minute flag.
     */
    public void Cancel_Order(String orderId, String customerId, String reason, final iGeneric<GenericListDto<OrderProductDto>> callbacks) {
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }

        client.setTimeout(TIMEOUT);
        client.addHeader("Content-Type", "application/json");

        CancelOrderDTO payload = new CancelOrderDTO();
        payload.orderId = orderId;
        // The customer id in the body is always blank, whatever value is passed in.
        payload.customerId = "";
        payload.reason = reason;

        StringEntity entity = null;
        String data = "";
        try {
            data = new GsonBuilder().create().toJson(payload, CancelOrderDTO.class);
            entity = new StringEntity(data, "UTF-8");
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));


        } catch (Exception exp) {

        }
        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        }
        client.addHeader("User-Agent", "Android");
        client.post(App_Seldevel.Instance, wa2_base + wa2_orders_cancel, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    try {
                        GenericListDto<OrderProductDto> data;

                        String serverStr = new String(responseBody, "UTF-8");
                        Gson gson = new GsonBuilder().create();
                        ResponseDto resp = gson.fromJson(serverStr, ResponseDto.class);

                        if (!resp.IsTokenValid) {
                            JWTGenerator.getUserJWTToken(true);
                            callbacks.onFailure();
                        } else {
                            if (!resp.IsSuccessful)
                                callbacks.onFailure();

                            else {
                                JSONObject json = new JSONObject(serverStr);
                                // As in Order_GetDetails, "Orders" holds one order object, not an
                                // array.
                                JSONObject jsonOrder = json.getJSONObject("Orders");
                                OrderM orderM = gson.fromJson(jsonOrder.toString(), OrderM.class);


                                JSONArray arrList = json.getJSONArray("Products");
                                List<OrderProductDto> list = new ArrayList<>();
                                for (int n = 0; n < arrList.length(); n++) {
                                    JSONObject jsonOrderProduct = arrList.getJSONObject(n);
                                    OrderProductDto orderProductDto = gson.fromJson(jsonOrderProduct.toString(), OrderProductDto.class);
                                    list.add(orderProductDto);

                                }

                                data = new GenericListDto<>();
                                data.Order = orderM;
                                data.Response = resp;
                                data.Items = list;
                                callbacks.onSuccess(data);
                            }
                        }

                    } catch (Exception ex) {
                        callbacks.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                callbacks.onFailure();
            }
        });

    }
    //endregion

    //region Search

    private boolean onlyContainsNumbers(String text) {

        // Tells whether the text parses as a long: "-12" gives true, "12a" or "" gives false, and
        // a value past the long range such as "99999999999999999999" also gives false. A null text
        // throws NumberFormatException inside parseLong and so gives false too.
        boolean ret = false;
        try {
            Long.parseLong(text);
            ret = true;
        } catch (NumberFormatException ex) {

        }
        return ret;
    }

    /**
     * Fetches search suggestions for a keyword. The keyword is appended to the URL without
     * encoding, after removing stray percent signs. Results are passed through the shared
     * productsListHints list.
     */
    public void getSearchHints(String keyword, final iCallbackListString callbacks) {
        productsListHints.clear();
        AsyncHttpClient client;
        if (isPrelive) {
            client = new AsyncHttpClient(true, 80, 443);
        } else {
            client = new AsyncHttpClient();
        }
        client.setTimeout(TIMEOUT);
        RequestParams params = new RequestParams();
        if (JWT) {
            client.addHeader("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true));
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        } else {
            client.addHeader("Authorization", "Basic " + OAuthReqDto.AccessToken);
        }

        // drop '%' signs that do not start a valid escape sequence
        String cleanedKeyword = keyword.replaceAll("%(?![0-9a-fA-F]{2})", "");
        client.addHeader("User-Agent", "Android");
        client.get(wa2_base + getWA2_hints + cleanedKeyword, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {

                    String serverStr = new String(responseBody, "UTF-8");
                    // A malformed or missing "keyword" array is swallowed here, so onSuccess still
                    // runs with whatever hints were gathered, possibly none.
                    try {
                    JSONObject jsonObject= new JSONObject(serverStr);
                        JSONArray keywordsArray=jsonObject.getJSONArray("keyword");
                        for (int k=0;k<keywordsArray.length();k++){
                            String currentHint=keywordsArray.getString(k);
                            productsListHints.add(currentHint);
                        }
                }  catch (Exception ex) {
                    }
                    callbacks.onSuccess(productsListHints);
                    // The list is emptied as soon as the callback returns; a caller that stored
                    // the reference sees it empty afterwards.
                    productsListHints.clear();
                } catch (Exception ex) {
                    callbacks.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callbacks.onFailure();
            }
        });
    }
    //endregion

    public interface RetrofitRequestService {
        /**
         * Retrofit declarations for further endpoints. Paths are relative and no headers are
         * declared here, so base URL and auth must come from whoever builds the Retrofit client.
         */
        @GET("category/main/")
        @Streaming
        Call<ResponseDtoCategories> getCategoriesTree();

        @GET("v2/navigation-bar/")
        Call<PreloadItemDTO> getPreloadItems();

        /**
         * The same v2/products/ path is declared twice: this one as a plain Call with an overview
         * DTO, the next as an rx Observable with a filter body.
         */
        @POST("v2/products/")
        Call<ResponseDtoProductAll> Products_CategoriesFilter(@Body ProductOverviewDto model);

        @POST("v2/products/")
        @Streaming
        Observable<ListResultPO> getProductsList(@Body ProductOverviewFilter model);

        @GET("v2/help/")
        @Streaming
        Call<FaqM> getFaqInfo();

        @GET("v2/mylist/")
        @Streaming
        Observable<ListResult> getMeineListe();

        /**
         * Sends the product id as a query parameter on a POST to the list path; the reply is the
         * updated list result.
         */
        @POST("v2/mylist/")
        Call<ListResult> deleteProduct(@Query("productId") String productId);

        @POST("basket/update/")
        Call<ResponseDto> basketUpdate(@Body ReserveReqDto reserveReqDto);

        @POST("basket/update/bulk/")
        Call<ResponseDto> basketUpdateBulk(@Body UpdateBulkDto updateBulkDto);


    }

    //region Interfaces Callbacks
    public interface iGeneric<T> {

        /**
         * May throw checked exceptions. Inside the handlers above such an exception falls into the
         * surrounding catch, which then calls onFailure, so a throwing onSuccess leads to both
         * callbacks running.
         */
        void onSuccess(T data) throws ParseException, IOException;

        void onFailure();

    }


    /**
     * Used where only the outcome matters and no payload is returned.
     */
    public interface iCallbacks {
        void onSuccess();

        void onFailure();

    }

    public interface iCallbackString {
        void onSuccess(String name);

        void onFailure();
    }

    public interface iCallbackListString {
        void onSuccess(List<String> list) throws ParseException, IOException;

        void onFailure();
    }

    public interface addressWsCallbacks {

        void onSuccess();

        /**
         * The flag is true only when the server rejects the post code; every other failure passes
         * false.
         */
        void onFailure(Boolean isPostCodeInvalid);
    }

    //endregion

    //region Stopping and starting mechanism

    public static void stopCurrentFetch() {
        // Sets the shared static stop flag.
        stopFetch = true;
    }

    public static void startCurrentFetch() {
        // Clears the shared stop flag again.
        stopFetch = false;
    }




    /**
     * Returns false unconditionally, whatever state the class is in.
     */
    public static Boolean isGFOFinished() {
        // no pages available to be fetched
        return false;
    }
    //endregion
}
