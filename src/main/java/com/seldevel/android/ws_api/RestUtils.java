package com.seldevel.android.ws_api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.seldevel.android.helpers.JWTGenerator;
import com.seldevel.android.models.OAuthReqDto;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services (wsApi.RetrofitRequestService) with the same headers as the loopj
 * calls in wsApi, and holds the image URL hook used before every image load.
 */
public class RestUtils {

    /**
     * Set by the product list before each fetch: true for the first page after a filter change.
     */
    public static boolean newRequest;

    //region Retrofit

    /**
     * One client for every service, so its connections and threads are shared.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(wsApi.TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(wsApi.TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(wsApi.TIMEOUT, TimeUnit.MILLISECONDS)
            .addInterceptor(new HeadersInterceptor())
            .build();

    /**
     * Gson converter for the DTOs, RxJava 1 adapter for the Observable methods. Call callbacks
     * are delivered on the main thread.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT)
                .callbackExecutor(new MainThreadExecutor())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return retrofit.create(serviceClass);
    }

    /**
     * The headers wsApi adds with JWT on: a fresh token per request, the basic access token and
     * the Android user agent.
     */
    private static class HeadersInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request().newBuilder()
                    .header("AppAPIAuthentication", "APIBaerer " + JWTGenerator.getUserJWTToken(true))
                    .header("Authorization", "Basic " + OAuthReqDto.AccessToken)
                    .header("User-Agent", "Android")
                    .build();
            return chain.proceed(request);
        }
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            mHandler.post(runnable);
        }
    }
    //endregion

    //region Images

    /**
     * Hook for every image URL before it is loaded. The shop serves its images from the URLs it
     * sends, so the URL is returned unchanged (null stays null).
     */
    public static String replaceImagesURLChina(String url) {
        return url;
    }
    //endregion
}
