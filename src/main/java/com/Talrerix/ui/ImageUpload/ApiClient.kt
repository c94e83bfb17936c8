/*
 * Builds one Retrofit instance on first access, with Gson conversion and a base URL of
 * Constant.BASE_URL plus the manual-payment path, and returns that same instance on every later
 * access.
 */
package com.Talrerix.ui.ImageUpload

import com.Talrerix.constant.Constant

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private var retrofit: Retrofit? = null

    val client: Retrofit
        get() {
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .baseUrl(Constant.BASE_URL + "manualPayment/addManualPayment/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            // Non-null here because the branch above assigns it when it was unset.
            return retrofit!!
        }
}
