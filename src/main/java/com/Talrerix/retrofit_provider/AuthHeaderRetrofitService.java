package com.Talrerix.retrofit_provider;

import android.app.Dialog;

import retrofit2.Call;

public class AuthHeaderRetrofitService {
    public static RetrofitApiClient getRetrofit() {
        return RetrofitService.getRetrofit();
    }

    public static RetrofitApiClient getRetrofitReg() {
        return RetrofitService.getRetrofit();
    }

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
