/*
 * Builds Retrofit clients on a shared OkHttpClient and runs calls asynchronously with a progress
 * dialog. AuthHeaderRetrofitService reuses both CLIENT and enqueue, so both paths share the same
 * timeouts and result reporting.
 */
package com.Talrerix.retrofit_provider;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.Talrerix.constant.Constant;
import com.Talrerix.utils.AppProgressDialog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitService {
    /**
     * Allows 30 seconds to connect and 60 seconds for each read or write; past that, the call
     * fails through onFailure.
     */
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();

    public static RetrofitApiClient getRetrofit() {
        return getRetrofit(CLIENT);
    }

    /**
     * Builds a new Retrofit instance and API proxy on every call; only the OkHttpClient is shared.
     */
    static RetrofitApiClient getRetrofit(OkHttpClient client) {
        return new Retrofit.Builder().baseUrl(Constant.BASE_URL).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(RetrofitApiClient.class);
    }

    public static void getServerResponse(Activity activity, Dialog dialog, Call<?> call, WebResponse webResponse) {
        enqueue(dialog, call, webResponse);
    }

    /** Shows the dialog, runs the call, and on the main looper hides it and reports the result. */
    static <T> void enqueue(Dialog dialog, Call<T> call, WebResponse webResponse) {
        Handler main = new Handler(Looper.getMainLooper());
        AppProgressDialog.show(dialog);
        // A null call is reported as a failure at once, on the calling thread, after the dialog
        // has been shown and hidden.
        if (call == null) {
            AppProgressDialog.hide(dialog);
            webResponse.onResponseFailed("Request could not be made");
            return;
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                main.post(() -> {
                    AppProgressDialog.hide(dialog);
                    // Only 2xx codes count as success. A 404 with message "Not Found" is reported
                    // as "Server error 404 Not Found".
                    if (response.isSuccessful()) webResponse.onResponseSuccess(response);
                    else webResponse.onResponseFailed("Server error " + response.code() + " " + response.message());
                });
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                main.post(() -> {
                    AppProgressDialog.hide(dialog);
                    // Network errors and timeouts arrive here, and the message passed on may be
                    // null.
                    webResponse.onResponseFailed(t.getMessage());
                });
            }
        });
    }
}
