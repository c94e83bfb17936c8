/*
 * Static entry points for API calls. getRetrofit returns a client whose requests carry the stored
 * user id, and getRetrofitReg returns one without it. The named helpers all hand their call to
 * RetrofitService.enqueue, so each shows the dialog and reports through WebResponse in the same
 * way.
 */
package com.Talrerix.retrofit_provider;

import android.app.Dialog;
import android.text.TextUtils;

import com.Talrerix.chat.ChatApplication;
import com.Talrerix.utils.AppPreference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;

/**
 * CLIENT is derived with newBuilder, so it shares RetrofitService.CLIENT's timeouts and connection
 * pool and only adds the header interceptor.
 */
public class AuthHeaderRetrofitService {
    /** Each call carries the signed-in user (AppPreference "userLoginId") in its Authorization header. */
    private static final OkHttpClient CLIENT = RetrofitService.CLIENT.newBuilder().addInterceptor(chain -> {
        // The preference is read on every request, so a new sign-in applies to the next call
        // without rebuilding anything. TextUtils.isEmpty also treats null as empty, and such
        // requests go out unchanged.
        String user = AppPreference.getStringPreference(ChatApplication.context, "userLoginId");
        Request r = chain.request();
        return chain.proceed(TextUtils.isEmpty(user) ? r : r.newBuilder().header("Authorization", user).build());
    }).build();

    public static RetrofitApiClient getRetrofit() {
        return RetrofitService.getRetrofit(CLIENT);
    }

    /**
     * Uses the base client, so requests made through it carry no Authorization header.
     */
    public static RetrofitApiClient getRetrofitReg() {
        return RetrofitService.getRetrofit();
    }

    /**
     * From here down, each helper has the same body; the method name only marks which screen or
     * data the caller is loading.
     */
    public static void getServerResponse(Dialog dialog, Call<?> call, WebResponse webResponse) {
        RetrofitService.enqueue(dialog, call, webResponse);
    }

    public static void bankDetailsList(Dialog dialog, Call<?> call, WebResponse webResponse) {
        RetrofitService.enqueue(dialog, call, webResponse);
    }

    public static void walletContact(Dialog dialog, Call<?> call, WebResponse webResponse) {
        RetrofitService.enqueue(dialog, call, webResponse);
    }

    public static void getKuberDashboardMainData(Dialog dialog, Call<?> call, WebResponse webResponse) {
        RetrofitService.enqueue(dialog, call, webResponse);
    }

    public static void profileData(Dialog dialog, Call<?> call, WebResponse webResponse) {
        RetrofitService.enqueue(dialog, call, webResponse);
    }
}
