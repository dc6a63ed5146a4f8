package com.quavizo.app.network;

import com.google.gson.Gson;
import com.quavizo.app.core.data.model.BaseResponseVo;
import com.quavizo.app.core.inner.OnNetWorkListener;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Retrofit instance for IApiService (RxJava 2 calls, Gson bodies), and the way the view
 * models run a call. The base URL is the setting quavizo.api.base_url (a system property).
 */
public final class ApiClient {
    private static final Gson GSON = new Gson();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private ApiClient() {
    }

    public static IApiService create() {
        // Each call builds a new Retrofit over the shared client; the base URL must end with a
        // slash, or build fails.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("quavizo.api.base_url", "http://127.0.0.1:8080/"))
                .client(CLIENT)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .build()
                .create(IApiService.class);
    }

    /**
     * The "data" field of a call: its parameters as a JSON object.
     */
    public static String data(Map<String, ?> params) {
        // For example, a map holding uid 12 becomes {"uid":12}.
        return GSON.toJson(params);
    }

    /**
     * Runs the call off the main thread and reads its answer as the given VO. The listener hears
     * onBefore at once, then onSuccess, or onFailure on a network or parse error, then onAfter, on
     * the main thread.
     */
    public static <T> void request(Flowable<BaseResponseVo> call, Class<T> type, OnNetWorkListener<T> listener) {
        // Runs on the caller's thread, before the call is subscribed.
        listener.onBefore();
        // The body is turned back into JSON and read as the VO, so only fields whose names match
        // the VO survive.
        call.subscribeOn(Schedulers.io())
                .map(response -> GSON.fromJson(GSON.toJsonTree(response), type))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onSuccess, error -> {
                    // The message may be null; onAfter follows here too, so a failure also ends
                    // with onAfter.
                    listener.onFailure(error.getMessage());
                    listener.onAfter();
                }, listener::onAfter);
    }
}
