package com.Talrerix.retrofit_provider;

import android.app.Activity;
import android.app.Dialog;

import retrofit2.Call;

public class RetrofitServiceFileUpload {
    public static RetrofitApiClient getRetrofit() {
        return RetrofitService.getRetrofit();
    }

    public static void fileUploadResponse(Dialog dialog, Activity activity, Call<?> call, WebResponse webResponse) {
        RetrofitService.enqueue(dialog, call, webResponse);
    }
}
