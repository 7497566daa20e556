/*
 * Creates Retrofit service instances that use RxJava 2 call adapters and Gson conversion, on a new
 * OkHttp client each time. For the fleet server, the session's token map is fetched once when the
 * API is created, and an interceptor sets each of its entries as a header on every request. The
 * base URL for either server comes from the session.
 */
package com.mivitra.taxidriver.library.network;

import android.content.Context;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.SessionPreferences;

/** Builds the REST APIs: the fleet server's (with the session's token map as headers) or the web service's. */
public class QUpRestAdapter {

    public static <T> T createApi(Context context, Class<T> api) {
        // Defaults to the fleet server, with the token headers.
        return createApi(context, api, true);
    }

    public static <T> T createApi(Context context, Class<T> api, boolean fleetServer) {
        SessionPreferences session = SessionPreferences.getInstance(context);
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (fleetServer) {
            Map<String, String> tokenMap = session.getTokenMap();
            client.addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                for (Map.Entry<String, String> header : tokenMap.entrySet()) {
                    // header replaces any value of the same name already on the request instead of
                    // adding a second one.
                    request.header(header.getKey(), header.getValue());
                }
                return chain.proceed(request.build());
            });
        }
        return new Retrofit.Builder()
                .baseUrl(session.getApiUrl(fleetServer))
                .client(client.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(api);
    }
}
