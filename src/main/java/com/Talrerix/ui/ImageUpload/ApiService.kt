/*
 * Declares a single Retrofit multipart POST to "upload", resolved against the calling Retrofit's
 * base URL; it sends one image part plus amount, userId, upiId and utrNumber text parts and
 * returns the raw response body.
 */
package com.Talrerix.ui.ImageUpload

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiService {
    @Multipart
    @POST("upload")
    fun uploadImage(
        @Part image: MultipartBody.Part,
        @Part("amount") amount: RequestBody,
        @Part("userId") userId: RequestBody,
        @Part("upiId") upiId: RequestBody,
        @Part("utrNumber") utrNumber: RequestBody
    ): Call<ResponseBody>
}
