/*
 * Retrofit declaration of the server endpoints, resolved against Constant.BASE_URL. That value
 * always ends in a slash, so the relative "api/..." paths are appended to it. Replies typed as a
 * model class are parsed by the Gson converter, while ResponseBody replies are left raw for the
 * caller to read. POST bodies are prebuilt RequestBody objects, so the caller sets their content
 * type and encoding.
 */
package com.Talrerix.retrofit_provider

import com.Talrerix.chat.model.MediaFileModel
import com.Talrerix.modal.FundAmountData
import com.Talrerix.modal.GetPayemtData
import com.Talrerix.modal.profile_details_modal.ProfileDetailsModal
import com.Talrerix.modal.static_data.bankHistory.BankDetailsList
import com.Talrerix.modal.static_data.walletcontact.WalletContactData
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface RetrofitApiClient {
    /**
     * userId is placed into the path and URL-encoded by Retrofit; the reply is parsed into
     * BankDetailsList.
     */
    @GET("api/oldBankAccHistory/{userId}")
    fun oldBankAccHistory(@Path("userId") userId: String): Call<BankDetailsList>

    @POST("api/bankDetailsActive")
    fun bankDetailsActive(@Body body: RequestBody): Call<ResponseBody>

    @POST("api/userWalletBalance")
    fun userWalletBalance(@Body body: RequestBody): Call<ResponseBody>

    @POST("api/accountStatement")
    fun accountStatement(@Body body: RequestBody): Call<ResponseBody>

    @GET("api/getPaymentModeStatus")
    fun getPaymentModeStatus(): Call<ResponseBody>

    @GET("api/hearderText")
    fun hearderText(): Call<ResponseBody>

    @GET("api/usdtSetting")
    fun usdtSetting(): Call<ResponseBody>

    @POST("api/addManualPayment")
    fun addManualPayment(@Body body: RequestBody): Call<ResponseBody>

    @GET("api/getAppBanner")
    fun getAppBanner(): Call<ResponseBody>

    /**
     * Parsed straight into WalletContactData; a field missing from the JSON stays null.
     */
    @GET("api/walletContact")
    fun walletContact(): Call<WalletContactData>

    @GET("api/kuberMorningDashboardData")
    fun kuberMorningDashboardData(): Call<ResponseBody>

    @POST("api/verifyOtp")
    fun verifyOtp(@Body body: RequestBody): Call<ResponseBody>

    @POST("api/getMinMaxFunding")
    fun getMinMaxFunding(@Body body: RequestBody): Call<ResponseBody>

    @GET("api/getPaymentMode")
    fun getPaymentMode(): Call<ResponseBody>

    @POST("api/autoPaymentUpi")
    fun autoPaymentUpi(@Body body: RequestBody): Call<ResponseBody>

    @POST("api/getUPI")
    fun getUPI(@Body body: RequestBody): Call<ResponseBody>

    /**
     * Each part brings its own form name and file, so any number of files can go in one request.
     * The reply is parsed into MediaFileModel.
     */
    @Multipart
    @POST("api/uploadMediaFiles")
    fun uploadMediaFiles(@Part files: List<MultipartBody.Part>): Call<MediaFileModel>

    @Multipart
    @POST("api/uploadFundRequest")
    fun uploadFundRequest(
        @Part image: MultipartBody.Part,
        @Part("userId") userId: RequestBody,
        @Part("upiId") upiId: RequestBody,
        @Part("amount") amount: RequestBody,
        @Part("utrNumber") utrNumber: RequestBody
    ): Call<ResponseBody>

    @Multipart
    @POST("api/addUsdtPaymentProof")
    fun addUsdtPaymentProof(
        @Part image: MultipartBody.Part,
        @Part("userId") userId: RequestBody,
        @Part("upiId") upiId: RequestBody,
        @Part("amount") amount: RequestBody,
        @Part("utrNumber") utrNumber: RequestBody
    ): Call<ResponseBody>

    @POST("api/paymentStatus")
    fun paymentStatus(@Body body: RequestBody): Call<ResponseBody>

    /**
     * One of the few POST endpoints with a typed reply; it is parsed into ProfileDetailsModal.
     */
    @POST("api/profileData")
    fun profileData(@Body body: RequestBody): Call<ProfileDetailsModal>

    @POST("api/withdrawText")
    fun withdrawText(@Body body: RequestBody): Call<ResponseBody>

    @POST("api/withdrawFund2")
    fun withdrawFund2(@Body body: RequestBody): Call<ResponseBody>

    /**
     * Takes no body and parses directly into FundAmountData, as getpaymentdataDetail does into
     * GetPayemtData.
     */
    @GET("api/fundAmountData")
    fun fundAmountData(): Call<FundAmountData>

    @GET("api/getpaymentdataDetail")
    fun getpaymentdataDetail(): Call<GetPayemtData>

    @POST("api/paymentCollect")
    fun paymentCollect(@Body body: RequestBody): Call<ResponseBody>

    @GET("api/jackpotProviders")
    fun jackpotProviders(): Call<ResponseBody>

    /**
     * gameDates and submitBids return raw bodies, so date lists and bid results are parsed by the
     * caller.
     */
    @POST("api/gameDates")
    fun gameDates(@Body body: RequestBody): Call<ResponseBody>

    @POST("api/submitBids")
    fun submitBids(@Body body: RequestBody): Call<ResponseBody>
}
