/*
 * Runs a wallet screen whose mode comes from the "from" intent extra: adding funds, withdrawing to
 * a bank account, or showing request history. onCreate binds the views and fetches the wallet
 * balance and deposit limits, and every onResume runs init again to set the mode, visibility and
 * click handlers. A deposit starts at btnGooglePay and goes through payUsingUpi or collectPayment.
 * It comes back in onActivityResult and ends in queryPayment, which either reports the transaction
 * with autoPaymentApi or polls the order held in mId until it settles or two minutes pass. A
 * withdrawal goes from validateWithdrawRequest to profileDetailApi, which needs saved bank details
 * before it picks one of two send methods. Network callbacks fill shared fields such as
 * walletAmount, the deposit and withdraw limits, adminUpiID and mId that later steps read, and the
 * last_id and upi_name preferences carry UPI details from getUpiFromAdmin to autoPaymentApi.
 */
package com.Talrerix.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.Talrerix.R
import com.Talrerix.RazorpayPaymentWebview
import com.Talrerix.adapter.FundHistoryPaginationAdapter
import com.Talrerix.constant.Constant
import com.Talrerix.modal.FundAmountData
import com.Talrerix.modal.GetPayemtData
import com.Talrerix.modal.TransactionDetails
import com.Talrerix.modal.WithdrawText
import com.Talrerix.modal.fund_pagination.RecordsItem
import com.Talrerix.modal.profile_details_modal.Data
import com.Talrerix.modal.profile_details_modal.ProfileDetailsModal
import com.Talrerix.retrofit_provider.AuthHeaderRetrofitService
import com.Talrerix.retrofit_provider.RetrofitApiClient
import com.Talrerix.retrofit_provider.RetrofitService
import com.Talrerix.retrofit_provider.WebResponse
import com.Talrerix.ui.PayementWeb
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.AppPreference
import com.Talrerix.utils.BaseActivity
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson

import dev.shreyaspatil.easyupipayment.listener.PaymentStatusListener
import dev.shreyaspatil.easyupipayment.model.TransactionStatus

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Also acts as the PaymentStatusListener for the easyupipayment library, whose callbacks here only
 * show a toast per status; the UPI flows started by this screen report back through
 * onActivityResult instead.
 */
@Suppress("DEPRECATION")
class FundsActivity : BaseActivity(), View.OnClickListener,
    PaymentStatusListener {
    private lateinit var layoutManger: LinearLayoutManager


    /**
     * Stays null until the first successful userWalletCheck response; while it is null,
     * validateWithdrawRequest skips its balance check entirely.
     */
    private var walletAmount: Double? = null
    /**
     * Withdraw bounds filled from the withdraw-text response; both stay 0 until then, so any
     * positive request exceeds the maximum and is rejected.
     */
    var maximumAmountWithdraw = 0
    var minimumAmountWithdraw = 0
    lateinit var btnGooglePay: Button
    /**
     * Receiver address put in the pa parameter by payUsingUpi; it holds the data field of the last
     * successful getUpiFromAdmin response and is empty before that.
     */
    private var adminUpiID = ""
    /**
     * Request code that matches startActivityForResult in paybyUpi and payUsingUpi to the UPI
     * branch of onActivityResult.
     */
    internal val UPI_PAYMENT = 0
    lateinit var llAddFund: LinearLayout
    lateinit var llWithdrawFund: LinearLayout
    lateinit var tv_title: TextView
    lateinit var tv_username: TextView
    lateinit var rvAmountList: RecyclerView
    lateinit var progressBar: RelativeLayout
    lateinit var tvWalletAmount: TextView
    /**
     * Mode string read from the "from" extra; it selects the layout in init, the deposit path on
     * btnGooglePay, the withdraw endpoint in profileDetailApi and the follow-up in queryPayment.
     */
    private var strFrom = ""
    lateinit var btnWithdrawpopup: CardView

    /**
     * Deposit bounds checked by the btnGooglePay handler; loadAmount raises maximumAmount to
     * 1500000 only when an active funding entry exists and minimumAmount is still 0.
     */
    var minimumAmount = 0
    var maximumAmount = 0
    private var fundHistoryPaginationAdapter: FundHistoryPaginationAdapter? = null
    lateinit var etRequestPoints: EditText
    lateinit var tv_timing: TextView

    /**
     * Kept across activity recreation by onSaveInstanceState and onRestoreInstanceState under the
     * ORDER_ID key; in this class it is otherwise only logged.
     */
    private var mOrderId = ""
    var flagupiIds = false
    /**
     * Assigned only in showProgressDialog, so dismissProgressDialog must not run before a poll has
     * been started through paymentStatus; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Formatted with Double.toString, so an entry of 150 is stored as "150.0" before it is handed
     * to payUsingUpi.
     */
    lateinit var amountdata: String
    lateinit var llCall: LinearLayout
    lateinit var userinfo: LinearLayout

    lateinit var llBalance: LinearLayout
    /**
     * Order id returned by collectPayment under _id; checkPaymentStatusLoop sends it back as id on
     * every status poll.
     */
    private var mId = ""
    lateinit var tv_withdrawFR: TextView

    lateinit var txtNumber: TextView
    lateinit var loader: ProgressBar
    private var mMobile = ""
    var transactionId = ""

    /**
     * Profile from the last successful profileDetailApi call; its bank fields feed the request map
     * built in sendWithdrawRequest.
     */
    var profileData: Data? = null

    private var selectedApp = ""


    /**
     * Reports a UPI result from onActivityResult to the server, combining the transaction ids and
     * status with the stored user id and the upi_name and last_id saved by getUpiFromAdmin. On
     * status 1 it shows success and reloads the balance; any other status shows the server message
     * as a warning.
     */
    private fun autoPaymentApi(
        transactiondId: String,
        reference_id: String,
        amount: String,
        paymentStatus: String
    ) {
        // Without a connection nothing is sent and no message is shown.
        if (cd.isNetworkAvailable) {
            val json = JSONObject()
            json.put("userId", AppPreference.getStringPreference(mContext, "userLoginId"))
            json.put("transactiondId", transactiondId)

            json.put(
                "reference_id", reference_id
            )
            json.put(
                "amount", amount
            )

            json.put(
                "transaction_mode", "UPI"
            )
            json.put(
                "payment_status", paymentStatus
            )
            json.put("app", selectedApp)
            // Both values were written by getUpiFromAdmin, so they describe the receiver the
            // payment was just sent to.
            json.put("UPI_name", AppPreference.getStringPreference(mContext, "upi_name"))
            json.put("UPI_id", AppPreference.getStringPreference(mContext, "last_id"))

            val requestBody = json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            // This local Dialog shadows the progressDialog field and is only handed to the service
            // helper for this one call.
            val progressDialog = Dialog(this)

            AuthHeaderRetrofitService.getServerResponse(
                progressDialog,
                retrofitApiClientAuth.autoPaymentUpi(requestBody),
                object : WebResponse {
                    @SuppressLint("SetTextI18n")
                    override fun onResponseSuccess(result: Response<*>?) {
                        // The body is cast to a raw ResponseBody and read once with string(); a
                        // null body throws here inside the callback.
                        val responseBody = result!!.body() as ResponseBody?
                        val jsonObject = JSONObject(responseBody!!.string())
                        Log.e("OnResponse", jsonObject.toString())
                        val message = jsonObject.optString("message")

                        // A status other than 1, including a missing one that optInt reads as 0,
                        // goes to the warning branch.
                        if (jsonObject.optInt("status") == 1) {
                            Alerts.AlertDialogFundAddSuccess(
                                this@FundsActivity,
                                message,
                                "Amount add successful.!"
                            )
                            // Reloads the balance so tvWalletAmount reflects the added funds; the
                            // same call also clears the amount field.
                            userWalletCheck()
                        } else {
                            Alerts.AlertDialogWarning(this@FundsActivity, message)
                        }
                    }

                    override fun onResponseFailed(error: String?) {
                        Alerts.serverError(
                            this@FundsActivity,
                            getString(R.string.internet_connection_error_nplease_try_again_later)
                        )
                    }
                })
        }
    }

    /**
     * Used in the razorPay payment mode: it checks the amount locally, asks the server to approve
     * it, and on status 1 opens RazorpayPaymentWebview with the amount and closes this screen.
     * amnt must parse as an Int, because toInt runs before any other check.
     */
    private fun getMinMaxFundingAmount(amnt: String) {


        // Bounds are inclusive: "100" and "100000" pass, while "99" or "100001" only show the
        // limits message and send nothing.
        if (amnt.toInt() >= 100 && amnt.toInt() <= 100000) {
            val json = JSONObject()

            json.put("amount", amnt)

            if (cd.isNetworkAvailable) {
                val body =
                    json.toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

                // Sent through the non-auth RetrofitService with the activity as context, unlike
                // the other calls, which go through AuthHeaderRetrofitService.
                RetrofitService.getServerResponse(
                    this,
                    Dialog(this),
                    retrofitApiClient!!.getMinMaxFunding(body),

                    object : WebResponse {
                        override fun onResponseFailed(error: String?) {
                            Alerts.serverError(
                                this@FundsActivity,
                                getString(R.string.internet_connection_error_nplease_try_again_later)
                            )
                        }

                        override fun onResponseSuccess(result: Response<*>?) {
                            val responseBody = result!!.body()

                            try {
                                // The JSON is built from the body's toString() rather than from a
                                // string() read; any parse or key error is caught and only
                                // printed, so the user sees no message.
                                val json = JSONObject(responseBody.toString())
                                if (json.getInt("status") == 1) {
                                    val intent = Intent(
                                        this@FundsActivity,
                                        RazorpayPaymentWebview::class.java
                                    )
                                    intent.putExtra("amount", amnt)
                                    startActivity(intent)
                                    // Calling finish after startActivity takes this screen off the
                                    // back stack, so leaving the payment page does not come back
                                    // here.
                                    finish()
                                } else {
                                    Alerts.AlertDialogWarning(
                                        this@FundsActivity,
                                        "Error " + json.getString("message")
                                    )
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }


                        }

                    }
                )
            }
        }else{
            dialogBoxMessage("Minimum Amount is 100 & Maximum Amount is 100000.","Okay")
        }
    }
    /**
     * Gate for the polling loop; it is cleared on a final status, on timeout and in onDestroy, so
     * callbacks queued with postDelayed return at once afterwards.
     */
    private var isCheckingPayment = true
    /**
     * Set by paymentStatus immediately before the first poll; the timeout is measured from this
     * value.
     */
    private var checkPaymentStartTime = 0L // Keeps track of when we started checking

    /**
     * Polls the server for the status of order mId. A completed or failed order, or 120000 ms
     * passing since checkPaymentStartTime, ends the loop and closes the blocking dialog. Any other
     * answer, a false status flag or a failed call schedules the next poll 5000 ms later on the
     * main looper, so only one poll is outstanding at a time.
     */
    private fun checkPaymentStatusLoop() {
        if (!isCheckingPayment) return  // Stop if payment was completed or the screen is gone

        val currentTime = System.currentTimeMillis()
        // 2 × 60 × 1000 = 120000 ms; a check that runs 121000 ms after the start stops with a
        // Pending alert and sends no request.
        val maxDuration = 2 * 60 * 1000 // 2 minutes in milliseconds

        // Stop if 2 minutes have passed
        if (currentTime - checkPaymentStartTime > maxDuration) {
            isCheckingPayment = false
            dismissProgressDialog()
            Alerts.AlertDialogFundAddSuccess(
                this@FundsActivity,
                "Payment verification time exceeded. Please try again later.",
                "Pending"
            )
            return
        }

        // Call API
        val jsonObject = JSONObject()
        // mId must already hold the order id from collectPayment; with an empty id the server is
        // still asked and the loop keeps going until the timeout.
        jsonObject.put("id", mId)

        val requestBody = jsonObject.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        val progressDialog = Dialog(this)

        AuthHeaderRetrofitService.getServerResponse(
            progressDialog,
            retrofitApiClientAuth.paymentStatus(requestBody),
            object : WebResponse {
                override fun onResponseSuccess(result: Response<*>?) {
                    val responseBody = result?.body() as ResponseBody?
                    val statusResponse = JSONObject(responseBody!!.string())
                    Log.e("PaymentStatus", statusResponse.toString())

                    // The outer status is read as a boolean, unlike the numeric status of the
                    // other endpoints; getBoolean throws if it is missing or not a boolean.
                    if (statusResponse.getBoolean("status")) {
                        val data = statusResponse.getJSONObject("data")

                        // Lowercasing makes "Completed" and "COMPLETED" both finish the loop; any
                        // other value falls through to another poll.
                        when (data.getString("status").lowercase()) {
                            "completed" -> {
                                isCheckingPayment = false
                                dismissProgressDialog()
                                Alerts.AlertDialogFundAddSuccess(
                                    this@FundsActivity,
                                    data.optString("message", "Payment successful."),
                                    "Success"
                                )
                                // Only the completed branch reloads the wallet balance.
                                userWalletCheck()
                            }

                            "failed" -> {
                                isCheckingPayment = false
                                dismissProgressDialog()
                                Alerts.AlertDialogFundAddSuccess(
                                    this@FundsActivity,
                                    data.optString("message", "Payment failed."),
                                    "Failed"
                                )
                            }

                            // Still pending or unknown: check again after 5 sec
                            else -> Handler(Looper.getMainLooper()).postDelayed({ checkPaymentStatusLoop() }, 5000)
                        }
                    } else {
                        // A false top-level status is treated like pending, not as a failure.
                        Handler(Looper.getMainLooper()).postDelayed({ checkPaymentStatusLoop() }, 5000)
                    }
                }

                override fun onResponseFailed(error: String?) {
                    Alerts.serverError(this@FundsActivity, error.toString())
                    // A transport failure shows an error and still retries, so on a lost
                    // connection the user can see one error per retry until the timeout.
                    Handler(Looper.getMainLooper()).postDelayed({ checkPaymentStatusLoop() }, 5000)
                }
            })

    }


    /**
     * Loads the profile to get bank details before a withdrawal. With an account number it calls
     * sendWithdrawRequestTwo in withdrawFundTwo mode and sendWithdrawRequest with type "Bank"
     * otherwise; a null profile or account number only asks the user to add bank details.
     */
    private fun profileDetailApi(withdrawWPoints: Int) {
        if (cd.isNetworkAvailable) {
            val json = JSONObject()
            val stringPreference = AppPreference.getStringPreference(mContext, "userLoginId")
            json.put("id", stringPreference)
            val register: RequestBody =
                json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            val progressDialog = Dialog(this)
            AuthHeaderRetrofitService.profileData(
                progressDialog, retrofitApiClientAuth?.profileData(register),
                object : WebResponse {
                    @SuppressLint("SetTextI18n")
                    override fun onResponseSuccess(result: Response<*>?) {
                        val profileDetailsModal = result?.body() as ProfileDetailsModal
                        if (profileDetailsModal.status == 1) {
                            if (profileDetailsModal.data != null) {
                                profileData = profileDetailsModal.data
                                // Only accountNo is checked; ifscCode, bankName and
                                // accountHolderName are used by sendWithdrawRequest as they are.
                                if (profileData!!.accountNo != null) {
                                    // sendWithdrawRequestTwo hides the loader again right away;
                                    // only the Volley path keeps it until its callback.
                                    loader.visibility = View.VISIBLE
                                    if (strFrom == "withdrawFundTwo") {
                                        sendWithdrawRequestTwo(withdrawWPoints)
                                    } else {
                                        sendWithdrawRequest(
                                            withdrawWPoints,
                                            "Bank", profileData!!
                                        )
                                    }
                                } else {
                                    dialogBoxMessage("Please Add Your Bank Details", "")
                                }
                            } else {
                                dialogBoxMessage("Please Add Your Bank Details", "")
                            }
                        } else {
                            // Status 0 shows the message through Alerts.show, and every non-1
                            // status then also gets the serverError dialog, so status 0 produces
                            // two messages.
                            if (profileDetailsModal.status == 0) {
                                Alerts.show(
                                    mContext,
                                    profileDetailsModal.message
                                )
                            } else {
                                Log.d("SessionLogout", "handleResponse: ")
                            }
                            Alerts.serverError(
                                this@FundsActivity,
                                profileDetailsModal.message.toString()
                            )
                        }
                    }

                    override fun onResponseFailed(error: String?) {
                        Alerts.serverError(
                            this@FundsActivity,
                            error.toString()
                        )
                    }
                })
        }
    }

    /**
     * Turns the response string of a UPI app into a TransactionDetails by looking up fixed keys in
     * the map from getQueryString; a missing key gives null for that field.
     */
    private fun getTransactionDetails(response: String): TransactionDetails {
        Log.e("responce", "getTransactionDetails: $response")

        val values = getQueryString(response)
        val transactionId = values["txnId"]
        val responseCode = values["responseCode"]
        // Keys are matched exactly, so a response with "status" in lower case leaves status null,
        // which onActivityResult then handles as a failure.
        val status = values["Status"]
        val txnRef = values["txnRef"]
        return TransactionDetails(
            transactionId,
            responseCode,
            values["ApprovalRefNo"],
            status,
            txnRef
        )
    }


    /**
     * Splits an ampersand-separated response into a key-value map. For example
     * "txnId=T1&Status=SUCCESS" gives txnId→T1 and Status→SUCCESS; a duplicate key keeps its last
     * value, and in "a=1=2" only the text before the second "=" is kept, so a maps to 1.
     */
    private fun getQueryString(response: String): Map<String, String> {
        val params = response.split("&")
        val map: HashMap<String, String> = HashMap()
        for (param in params) {
            try {
                val name = param.split("=").get(0)
                // A segment without "=", such as "foo", has no second part, so indexing [1] throws
                // and the catch takes over.
                val value = param.split("=")[1]
                map[name] = value
            } catch (e: Exception) {
                e.printStackTrace()
                // Each bad segment stores an empty key with an empty value instead of being
                // skipped.
                map[""] = ""
            }
        }
        return map
    }

    /**
     * Asks the server for the receiving UPI address, sending the last_id saved earlier. On status
     * 1 it stores the address in adminUpiID and the upi_name preference and the returned id as
     * last_id, then shows btnGooglePay; on other statuses it only warns, and a failed call hides
     * the button.
     */
    private fun getUpiFromAdmin() {

        if (cd.isNetworkAvailable) {
            val stringPreference =
                AppPreference.getStringPreference(mContext, "userLoginId")
            val json = JSONObject()
            // The first call sends whatever AppPreference returns for a last_id that has not been
            // saved yet; later calls send the id saved by the previous success.
            json.put("last_id", AppPreference.getStringPreference(mContext, "last_id"))
            json.put("userId", stringPreference)
            Log.e("getUPI", "toRequestBody" + json.toString())
            val register: RequestBody = json.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            val progressDialog = Dialog(this)
            AuthHeaderRetrofitService.getServerResponse(
                progressDialog,
                retrofitApiClientAuth.getUPI(register),
                object : WebResponse {
                    @SuppressLint("SetTextI18n")
                    override fun onResponseSuccess(result: Response<*>?) {
                        val responseBody = result!!.body() as ResponseBody?
                        val jsonObject = JSONObject(responseBody!!.string())
                        Log.e("OnResponse getUPI2", jsonObject.toString())
                        val status = jsonObject.optInt("status")
                        if (status == 1) {
                            flagupiIds = false
                            adminUpiID = jsonObject.optString("data")
                            val last_id = jsonObject.optString("id")
                            Log.d("Upi id", "onResponseSuccess: " + last_id)
                            Log.d("Upi id", "onResponseSuccess: " + adminUpiID)
                            // On success the mobile from this response replaces the user's own
                            // number that onCreate put in txtNumber.
                            txtNumber.text = jsonObject.optString("mobile")
                            AppPreference.setStringPreference(mContext, "last_id", last_id)

                            AppPreference.setStringPreference(mContext, "upi_name", adminUpiID);

                            // init already made the button visible before the response arrives, so
                            // this only matters after an earlier failure had hidden it.
                            btnGooglePay.visibility = View.VISIBLE
                        } else {
                            flagupiIds = true
                            Alerts.AlertDialogWarning(
                                this@FundsActivity,
                                jsonObject.optString("message")
                            )
                        }
                    }

                    override fun onResponseFailed(error: String?) {
                        // Hiding the button on failure stops UPI deposits from this screen until
                        // the next resume runs init again.
                        btnGooglePay.visibility = View.GONE
                        Alerts.show(
                            this@FundsActivity,
                            getString(R.string.internet_connection_error_nplease_try_again_later)
                        )
                    }
                })
        }
    }


    /**
     * Runs on every onResume: sets the title and visible sections for the current mode, fires the
     * network calls that mode needs and sets the click handlers again. The PaymentMode preference
     * is read once here, so a value saved later only takes effect on the next resume.
     */
    @SuppressLint("SetTextI18n")
    private fun init() {

        // getStringExtra returns null when the extra is absent, and toString turns that into
        // "null", which matches no branch and leaves the layout untouched.
        strFrom = intent.getStringExtra("from").toString()
        when (strFrom) {
            "addFund" -> {
                // The UPI address request is sent for addFund only; addFundTwo gets its payment
                // target from collectPayment instead.
                getUpiFromAdmin()
                tv_title.text = "Add Fund"
                llWithdrawFund.visibility = View.GONE
                llAddFund.visibility = View.VISIBLE
                btnGooglePay.visibility = View.VISIBLE
                // onCreate has already asked for the balance, so on first launch every mode except
                // requestHistory sends this request twice.
                userWalletCheck()
            }


            "addFundTwo" -> {
                tv_title.text = "Add Fund"
                llWithdrawFund.visibility = View.GONE
                llAddFund.visibility = View.VISIBLE
                btnGooglePay.visibility = View.VISIBLE
                userWalletCheck()
            }

            "withdrawFundTwo" -> {

                tv_title.text = "Withdraw Fund"
                llWithdrawFund.visibility = View.VISIBLE
                llAddFund.visibility = View.GONE
                btnGooglePay.visibility = View.GONE
                userWalletCheck()
                getWithdrawTextDetails()

            }


            "withdrawFund" -> {
                tv_title.text = "Withdraw Fund"
                llWithdrawFund.visibility = View.VISIBLE
                llAddFund.visibility = View.GONE
                btnGooglePay.visibility = View.GONE

                userWalletCheck()
                getWithdrawTextDetails()


            }

            "requestHistory" -> {
                // History mode hides the user, balance, deposit and withdraw sections and starts
                // no network call.
                tv_title.text = "Fund Request History"
                userinfo.visibility = View.GONE
                llWithdrawFund.visibility = View.GONE
                llAddFund.visibility = View.GONE
                btnGooglePay.visibility = View.GONE
                llBalance.visibility = View.GONE

            }
        }


        // The withdraw card passes the trimmed text; parsing and all limit checks happen in
        // validateWithdrawRequest.
        btnWithdrawpopup.setOnClickListener { v: View? ->
            val amount = etRequestPoints.text.toString().trim()
            validateWithdrawRequest(amount)
        }

        llCall.setOnClickListener(this)

        val paymentMode = AppPreference.getPaymentModePreference(mContext, "PaymentMode")

        Log.e("data_444", "" + paymentMode)

        // Deposit handler: checks the amount against minimumAmount and maximumAmount, then starts
        // collectPayment in addFundTwo mode or a UPI intent otherwise. In razorPay mode it also
        // calls getMinMaxFundingAmount afterwards, whatever the earlier checks decided.
        btnGooglePay.setOnClickListener {


            // An empty field skips parsing and shows the too-low message.
            if (etRequestPoints.text.toString().length > 0) {
                val amt: Int = etRequestPoints.text.toString().replace(" ", "").toInt()

                // The amount is parsed as a Double, so "150" becomes 150.0 and passes when the
                // bounds are, say, 100 and 1500000; before loadAmount answers, maximumAmount is 0
                // and every positive amount gets the too-high warning.
                val enteredAmount = etRequestPoints.text.toString().trim().toDouble()

                if (enteredAmount >= minimumAmount && enteredAmount <= maximumAmount) {
                    amountdata = enteredAmount.toString() // Pass as needed for payment
                    // collectPayment gets the amount truncated to an Int, while payUsingUpi gets
                    // the Double formatted as text, for example "150.0".
                    if (strFrom == "addFundTwo") {
                        collectPayment(enteredAmount.toInt())
                    } else {
                        payUsingUpi(amountdata)
                    }
                } else {
                    // The else-if on the maximum keeps the two limit messages exclusive; exactly
                    // one of them is shown.
                    if (enteredAmount < minimumAmount) {
                        Alerts.AlertDialogWarning(
                            mContext,
                            ("🚫 Deposit Too Low!\n" +
                                    "Minimum Deposit: ₹$minimumAmount\n" +
                                    "न्यूनतम जमा राशि: ₹$minimumAmount है\n" +
                                    "\n🔁 Please try again / कृपया पुनः प्रयास करें")
                        )

                    } else if (enteredAmount > maximumAmount) {
                        Alerts.AlertDialogWarning(
                            mContext,
                            ("🚫 Deposit Too High!\n" +
                                    "Maximum Deposit Allowed: ₹$maximumAmount\n" +
                                    "अधिकतम जमा राशि: ₹$maximumAmount है\n" +
                                    "\n🔁 Please try with a lower amount / कृपया कम राशि से प्रयास करें")
                        )

                    }
                }


            } else {
                Alerts.AlertDialogWarning(
                    mContext,
                    ("🚫 Deposit amount is too low!\n" +
                            "Minimum required: ₹$minimumAmount\n" +
                            "न्यूनतम आवश्यक राशि: ₹$minimumAmount\n" +
                            "\n🔁 Please enter a higher amount / कृपया अधिक राशि दर्ज करें")
                )

            }
            // This check runs after the branch above, so in razorPay mode a valid amount may
            // already have started a UPI or collect flow as well.
            if (paymentMode == "razorPay") {
                getMinMaxFundingAmount(etRequestPoints.text.toString().trim())
            }
        }
    }


    /**
     * Opens a chooser for the payment address returned by collectPayment; the result returns to
     * onActivityResult under UPI_PAYMENT, and without any app that can handle the address only a
     * toast is shown.
     */
    fun paybyUpi(upi: String?) {
        val uri = Uri.parse(upi).buildUpon().build()
        val upiPayIntent = Intent(Intent.ACTION_VIEW)
        upiPayIntent.data = uri
        val chooser = Intent.createChooser(upiPayIntent, "Pay with")
        // resolveActivity on the chooser is checked first, because starting an intent that nothing
        // can handle would throw ActivityNotFoundException.
        if (null != chooser.resolveActivity(packageManager)) {
            startActivityForResult(chooser, UPI_PAYMENT)
        } else {
            Toast.makeText(
                this@FundsActivity,
                "No UPI app found, please install one to continue",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Loads the withdraw information: the notice text, contact number, timing and the withdraw
     * bounds. On status 1 it fills the views, shows the notice in a dialog and sets
     * minimumAmountWithdraw and maximumAmountWithdraw; status 0 shows the message, and parse
     * errors are only logged.
     */
    private fun getWithdrawTextDetails() {
        val stringPreference = AppPreference.getStringPreference(mContext, "userLoginId")
        Log.d("WithdrawRequest", "User ID: $stringPreference")

        val json = JSONObject()
        json.put("id", stringPreference)

        val requestBody = json.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        Log.d("WithdrawRequest", "Request Body: $requestBody")

        val progressDialog = Dialog(this)

        AuthHeaderRetrofitService.getServerResponse(
            progressDialog,
            retrofitApiClientAuth!!.withdrawText(requestBody),
            object : WebResponse {
                override fun onResponseFailed(error: String?) {
                    Log.e("WithdrawResponse", "API Call Failed: $error")
                    Alerts.serverError(
                        this@FundsActivity,
                        getString(R.string.internet_connection_error_nplease_try_again_later)
                    )
                }

                override fun onResponseSuccess(result: Response<*>?) {
                    try {
                        val responseBody = result?.body() as ResponseBody
                        val rawResponse = responseBody.string()

                        Log.d("WithdrawResponse", "Raw Response: $rawResponse")

                        val jsonObject = JSONObject(rawResponse)
                        val status = jsonObject.getInt("status")

                        try {
                            if (status == 1) {
                                val withdrawText = Gson().fromJson(
                                    jsonObject.toString(),
                                    WithdrawText::class.java
                                )
                                Log.d("WithdrawResponse", "Parsed withdrawText: $withdrawText")

                                // Any exception after this point, such as a null field in data,
                                // stops the remaining assignments, so the withdraw bounds can stay
                                // 0.
                                tv_withdrawFR.text = withdrawText.data.textMain
                                tv_username.text = AppPreference.getStringPreference(
                                    this@FundsActivity,
                                    "userLoginUserName"
                                )
                                txtNumber.text = withdrawText.data.number
                                // The notice pops up each time this runs, and since init calls it
                                // on every resume, it reappears whenever the user returns to the
                                // withdraw screen.
                                dialogAlert5Rupee(withdrawText.data.textMain.toString())
                                tv_timing.text = withdrawText.data.timing
                                // Both bounds are converted with toInt, so validateWithdrawRequest
                                // compares whole rupees.
                                minimumAmountWithdraw = withdrawText.data.minwithdraw.toInt()
                                maximumAmountWithdraw =
                                    withdrawText.data.maxwithdrawamount.toInt()

                                Log.d(
                                    "WithdrawResponse",
                                    "MinMax: $minimumAmountWithdraw  $maximumAmountWithdraw"
                                )
                            } else if (jsonObject.getInt("status") == 0) {
                                val message = jsonObject.getString("message")
                                Log.d("WithdrawResponse", "Status 0 Message: $message")
                                Alerts.show(
                                    this@FundsActivity, message
                                )

                            }
                        } catch (e: Exception) {
                            Log.e("WithdrawResponse", "Parsing Exception: ${e.localizedMessage}")
                            e.printStackTrace()
                        }

                    } catch (e: Exception) {
                        Log.e("WithdrawResponse", "Parsing Exception: ${e.localizedMessage}")
                        e.printStackTrace()
                    }
                }
            }
        )
    }

    /**
     * Shows textMain in the term_and_condition layout with one button that closes it; the dialog
     * can also be dismissed by back or by touching outside.
     */
    private fun dialogAlert5Rupee(textMain: String) {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.term_and_condition, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(true)
        val alertDialog = dialogBuilder.create()
        // A transparent window background lets the rounded layout show without the default dialog
        // frame.
        alertDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val btnOk = dialogView.findViewById<Button>(R.id.btn_ok)
        dialogView.findViewById<TextView>(R.id.tv_text).text = textMain
        btnOk.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }


    /**
     * Withdraw path for withdrawFundTwo mode: sends only the amount to the authenticated endpoint,
     * which identifies the user from the auth header. A true status clears the field and shows
     * success; false shows the server message as an error.
     */
    private fun sendWithdrawRequestTwo(withdrawWPoints: Int) {
        // Hides the loader that profileDetailApi has just shown, since this path uses the service
        // dialog instead.
        loader.visibility = View.GONE
        if (cd.isNetworkAvailable) {

            // request for Withdraw to server
            val paramObject = JSONObject()
            paramObject.put("req_amount", withdrawWPoints)
            val requestBody = paramObject.toString().toRequestBody(

                "application/json; charset=utf-8".toMediaTypeOrNull()
            )
            val progressDialog = Dialog(this@FundsActivity)
            AuthHeaderRetrofitService.getServerResponse(
                progressDialog,
                retrofitApiClientAuth.withdrawFund2(requestBody),
                object : WebResponse {
                    @SuppressLint("SetTextI18n")
                    override fun onResponseSuccess(result: Response<*>?) {
                        val responseBody = result!!.body() as ResponseBody?
                        val jsonObject = JSONObject(responseBody!!.string())
                        Log.e("OnResponse", jsonObject.toString())
                        // This endpoint answers with a boolean status, unlike the numeric status
                        // read by sendWithdrawRequest.
                        if (jsonObject.getBoolean("status")) {
                            etRequestPoints.setText("")

                            Alerts.AlertDialogSuccessWithdraw(
                                this@FundsActivity,
                                jsonObject.getString("message")
                            )
                        } else {
                            Alerts.serverError(
                                this@FundsActivity,
                                jsonObject.getString("message")
                            )
                        }
                    }

                    override fun onResponseFailed(error: String?) {
                        Alerts.serverError(
                            this@FundsActivity,
                            getString(R.string.internet_connection_error_nplease_try_again_later)
                        )
                    }
                })
        }
    }

    /**
     * Withdraw path for the other modes: posts user details from preferences, the amount, the
     * current date and time and the bank fields of pData as JSON through Volley. Status 1 clears
     * the field and shows success, status 0 hides the add-fund section and warns, any other status
     * shows an error.
     */
    private fun sendWithdrawRequest(
        withdrawWPoints: Int,
        withdrawWType: String,
        pData: Data
    ) {
        val userId = AppPreference.getStringPreference(mContext, "userLoginId")
        val fullName = AppPreference.getStringPreference(
            mContext, "userLoginFullName"
        )
        val userName = AppPreference.getStringPreference(
            mContext, "userLoginUserName"
        )
        val mobile = AppPreference.getStringPreference(
            mContext, "userLoginMobile"
        )
        // The date uses English digits in day/month/year order; the time uses the device locale
        // with a 12-hour clock and an AM/PM marker, so its text can differ between devices.
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
        val reqDate = sdf.format(Date())
        val sdfT = SimpleDateFormat("hh:mm a", Locale.getDefault())
        val reqTime = sdfT.format(Date())
        val url = Constant.BASE_URL + "fundreq/withdrawFund"
        // A new queue is made on every call and stopped in both callbacks after the one response
        // it serves.
        val queue = Volley.newRequestQueue(this)
        val requestMap: MutableMap<String, String> = HashMap()
        // Each preference is forced non-null, so a missing login value throws before any request
        // is built.
        requestMap["user_id"] = userId!!
        requestMap["fullname"] = fullName!!
        requestMap["username"] = userName!!
        requestMap["mobile"] = mobile!!
        requestMap["req_amount"] = withdrawWPoints.toString()
        requestMap["req_date"] = reqDate
        requestMap["req_time"] = reqTime
        requestMap["withdrawalMode"] = withdrawWType
        requestMap["accNumber"] = pData.accountNo
        requestMap["ifscCode"] = pData.ifscCode
        requestMap["bankName"] = pData.bankName
        requestMap["accName"] = pData.accountHolderName
        Log.e("withdraw Request", "Request: $requestMap")
        val jsonObjectRequest: Request<*> = JsonObjectRequest(
            Request.Method.POST, url, JSONObject(requestMap),
            { response: JSONObject ->
                Log.e("withdraw response", "response: $response")
                // The queue is stopped before the loader is hidden, so this queue carries no
                // further requests.
                queue.stop()
                loader.visibility = View.GONE
                try {
                    if (response.getInt("status") == 1) {
                        Log.e("withdraw response1", "" + response.getString("message"))
                        etRequestPoints.setText("")
                        Alerts.AlertDialogSuccessWithdraw(
                            this@FundsActivity,
                            response.getString("message")
                        )
                    } else if (response.getInt("status") == 0) {
                        Log.e("withdraw response0", "" + response.getString("message"))
                        // Status 0 also hides the add-fund section; the server message is still
                        // shown as a warning.
                        llAddFund.visibility = View.GONE
                        Alerts.AlertDialogWarning(
                            this@FundsActivity,
                            response.getString("message")
                        )
                    } else {
                        Alerts.serverError(this@FundsActivity, response.getString("message"))
                    }
                } catch (e: Exception) {
                    loader.visibility = View.GONE
                    Log.d("Response Withdraw exp:-", e.toString())
                }
            },
            { error: VolleyError ->
                queue.stop()
                loader.visibility = View.GONE
                try {
                    // Reads the JSON error body for its message; when there is no network
                    // response, such as on a timeout, this throws and the catch shows the generic
                    // connection message.
                    val jsonString = String(error.networkResponse.data, Charsets.UTF_8)
                    val errorMessage = JSONObject(jsonString).getString("message")
                    Log.e("withdraw response1", "" + errorMessage)
                    Alerts.AlertDialogWarning(this@FundsActivity, errorMessage)
                } catch (e2: Exception) {
                    Log.e("Volley Error", "onError: " + e2.message)
                    Alerts.serverError(this@FundsActivity, getString(R.string.internet_connection_error_nplease_try_again_later))
                }
            })
        Log.e("withdraw jsonObjectRequest", "Request: $jsonObjectRequest")
        // Caching is turned off so that a repeated withdraw request always reaches the server.
        jsonObjectRequest.setShouldCache(false)
        queue.add(jsonObjectRequest)
    }

    /**
     * Checks a withdraw amount before any network call: first against the wallet balance, then
     * against the withdraw bounds, and only then asks profileDetailApi for bank details. For
     * example, with a balance of 500.0, "600" shows the insufficient-balance message, and "300"
     * continues only if it lies within the bounds.
     */
    private fun validateWithdrawRequest(amount: String) {
        val withdrawWPoints: Int


        withdrawWPoints =
            try {
                // Non-numeric or decimal text, such as "12.5", becomes 0, which then fails the
                // minimum check whenever the minimum is above 0.
                amount.toInt()
            } catch (e: Exception) {
                Log.d("Exception", "validateWithdrawRequest: $e")
                0
            }

        val sdf = SimpleDateFormat("HH", Locale.getDefault())
        val hour = sdf.format(Date()).toInt()

        // The balance test runs first, so an amount over both the balance and the maximum gets
        // only the balance message.
        val showError = walletAmount != null && withdrawWPoints > walletAmount!!
        if (showError) {
            dialogBoxMessage("Insufficient Wallet Balance." , "cancel")
        } else {
            // Both bounds are inclusive; an amount equal to the minimum or the maximum is
            // accepted.
            if (withdrawWPoints < minimumAmountWithdraw || withdrawWPoints > maximumAmountWithdraw) {
                dialogBoxMessage(
                    "💸 You can withdraw a minimum of ₹$minimumAmountWithdraw and a maximum of ₹$maximumAmountWithdraw.",
                    "cancel"
                )
            } else {
                profileDetailApi(withdrawWPoints)
            }
        }
    }

    /**
     * Fetches the wallet balance and username. On status 1 it updates walletAmount, the balance
     * and name views and two cached preferences, and clears the amount field; status 55 goes to
     * Alerts.SessionLogout, and other statuses show the message.
     */
    fun userWalletCheck() {
        if (cd.isNetworkAvailable) {
            val json = JSONObject()
            val stringPreference = AppPreference.getStringPreference(mContext, "userLoginId")
            json.put("id", stringPreference)
            val register: RequestBody =
                json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            val progressDialog = Dialog(this)

            AuthHeaderRetrofitService.getServerResponse(
                progressDialog,
                retrofitApiClientAuth?.userWalletBalance(register), object : WebResponse {
                    @SuppressLint("SetTextI18n")
                    override fun onResponseSuccess(result: Response<*>?) {
                        val responseBody: ResponseBody = result?.body() as ResponseBody
                        val jsonObject = JSONObject(responseBody.string())
                        val status = jsonObject.getInt("status")
                        if (status == 1) {
                            val data = jsonObject.getJSONObject("data")
                            // This value is what validateWithdrawRequest compares withdraw amounts
                            // against.
                            walletAmount = data.getDouble("wallet_balance")
                            val name = data.getString("username")

                            tvWalletAmount.text = "₹ " + walletAmount
                            tv_username.text = "" + name
                            // The amount field is cleared on every successful refresh, including
                            // the refreshes that follow a payment and those run on resume.
                            etRequestPoints.setText("")

                            // The integer copy truncates: a balance of 250.75 is stored as 250
                            // here and as 250.75 under userWalletBalanceFloat.
                            AppPreference.setIntegerPreference(
                                mContext,
                                "userWalletBalance",
                                walletAmount!!.toInt()
                            )

                            AppPreference.setDoublePreference(
                                mContext,
                                "userWalletBalanceFloat",
                                walletAmount!!
                            )

                        } else {
                            // The status is read again from the same JSON; 55 is the only value
                            // that starts a session logout here.
                            if (jsonObject.getInt("status") == 55) {
                                val message = jsonObject.optString("message")
                                Log.e("WalletCheck", "Session logout triggered. Message: $message")
                                Alerts.SessionLogout(mContext, this@FundsActivity, message)
                            } else {
                                Alerts.show(mContext, jsonObject.getString("message"))
                            }
                        }
                    }

                    override fun onResponseFailed(error: String?) {
                        Alerts.show(
                            mContext,
                            getString(R.string.internet_connection_error_nplease_try_again_later)
                        )
                    }
                })
        }
    }

    /**
     * Called from onTransactionCompleted for a SUCCESS status; it shows a toast and passes the
     * current transactionId to VerifyingOrderAtServer.
     */
    private fun onTransactionSuccess() {
        toast("Success")
        VerifyingOrderAtServer(transactionId)
    }

    fun VerifyingOrderAtServer(orderID: String?) {
    }


    private fun dialogBoxMessage(s: String, btnokname: String) {

        Alerts.AlertDialogWarning(this@FundsActivity, s)

    }


    /**
     * Fetches the funding amount list once in onCreate for the addFund modes; it only affects
     * maximumAmount and the amount field and does not fill rvAmountList.
     */
    private fun loadAmount() {
        if (cd.isNetworkAvailable) {
            val progressDialog = Dialog(this)

            AuthHeaderRetrofitService.getServerResponse(
                progressDialog,
                retrofitApiClientAuth.fundAmountData(), object : WebResponse {
                    override fun onResponseSuccess(result: Response<*>?) {

                        val fundAmountDataModal = result?.body() as FundAmountData
                        if (fundAmountDataModal.status == 1) {
                            // data is forced non-null; a null list just leaves maximumAmount as it
                            // is.
                            val fundingAmounts = fundAmountDataModal.data!!.laksh365FundingAmount
                            if (fundingAmounts != null) {
                                for (fundingAmount in fundingAmounts) {
                                    // Entries must be non-null; any active entry while
                                    // minimumAmount is 0 sets the maximum to 1500000, and entries
                                    // after the first match set the same value again.
                                    if (fundingAmount!!.isActive && minimumAmount == 0) {
                                        maximumAmount = 1500000
                                    }
                                }
                            }

                            // Clears the field after the list arrives, which can wipe an amount
                            // the user typed in the meantime.
                            etRequestPoints.setText("")
                        } else {
                            Alerts.show(
                                mContext,
                                fundAmountDataModal.message
                            )
                        }
                    }

                    override fun onResponseFailed(error: String?) {
                        Alerts.show(
                            mContext,
                            getString(R.string.internet_connection_error_nplease_try_again_later)
                        )
                    }
                })
        }
    }

    /**
     * Asks the server for the payment mode without the auth header and saves it under the
     * PaymentMode preference, where init reads it. Any missing part of the response makes a !!
     * throw, and the catch saves an empty mode; a transport failure is only logged and leaves the
     * old value.
     */
    private fun paymentmodecheck() {
        val retrofitAPI = Retrofit.Builder()
            .baseUrl(Constant.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RetrofitApiClient::class.java)
        val call: Call<GetPayemtData> = retrofitAPI.getpaymentdataDetail()
        call.enqueue(object : Callback<GetPayemtData> {
            override fun onResponse(p0: Call<GetPayemtData>, data: Response<GetPayemtData>) {
                try {
                    Log.e("data_1", "" + data.body()!!.statusCode)
                    Log.e("data_2", "" + data.body()!!.message)
                    // The same chain of !! is repeated when saving, so a response that passed
                    // these logs saves normally.
                    Log.e("data_4", "" + data.body()!!.data!!.payMentDetails!!.paymentMode)
                    AppPreference.setPaymentModePreference(
                        this@FundsActivity,
                        "PaymentMode",
                        data.body()!!.data!!.payMentDetails!!.paymentMode
                    )
                } catch (e: Exception) {
                    e.toString()
                    AppPreference.setPaymentModePreference(this@FundsActivity, "PaymentMode", "")
                }
            }

            override fun onFailure(p0: Call<GetPayemtData>, t: Throwable) {
                Log.e("data_5", "" + t)
            }
        })
    }


    /**
     * onActivityResult runs before onResume, so the UPI result handling reads the amount field
     * before init starts the wallet refresh that clears it.
     */
    override fun onResume() {
        super.onResume()
        init()
    }

    override fun onDestroy() {
        // Stops the polling loop so that callbacks already queued on the main looper do nothing
        // after the screen is gone.
        isCheckingPayment = false
        super.onDestroy()
    }

    /**
     * Handles returns from the UPI chooser (UPI_PAYMENT) and from request code 1000. For UPI, a
     * parsed status of success, submitted or pending leads to queryPayment with ids from the
     * response and the amount still in the field; any other status, a missing status or missing
     * data shows a failure or cancel message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UPI_PAYMENT) {
            // Only RESULT_OK and result code 11 are processed; every other result code is just
            // logged with no message to the user.
            if (Activity.RESULT_OK == resultCode || resultCode == 11) {
                if (data != null) {
                    Log.d("respoce", "onActivityResult: " + data.getStringExtra("response"))
                    val trxt = data.getStringExtra("response")
                    // Without a response extra the user is told the payment was cancelled.
                    if (trxt != null) {
                        Log.d("upi payment result", trxt)

                        val transactionDetails = getTransactionDetails(trxt)

                        Log.d("UPI transactionId", transactionDetails.transactionId.toString())

                        try {
                            // Stays "submitted" for submitted and pending results; only success
                            // changes it to "Approved".
                            var status = "submitted"
                            val reference_id: String
                            val amount: String
                            val transactiondId: String
                            // Matching is case-insensitive, so "SUCCESS" and "Success" both count;
                            // a null status throws on !!, and the catch below shows the failure
                            // message.
                            if (transactionDetails.status!!.lowercase(Locale.getDefault()) == "success") {
                                status = "Approved"
                                // Example: "txnId=T1&Status=SUCCESS&txnRef=R1&ApprovalRefNo=A1"
                                // gives transaction T1 and reference A1; without ApprovalRefNo the
                                // reference falls back to R1.
                                if (transactionDetails.approvalRefNo != null) {
                                    // toString turns a missing txnId into the text "null", while
                                    // the other branches throw on a missing id instead.
                                    transactiondId = transactionDetails.transactionId.toString()
                                    reference_id = transactionDetails.approvalRefNo!!
                                    amount = etRequestPoints.text.toString().trim()
                                } else {
                                    transactiondId = transactionDetails.transactionId!!
                                    reference_id = transactionDetails.transactionRefId!!
                                    amount = etRequestPoints.text.toString().trim()
                                }

                            } else if (transactionDetails.status!!.lowercase(Locale.getDefault()) == "submitted") {
                                transactiondId = transactionDetails.transactionId!!
                                reference_id = transactionDetails.transactionRefId!!
                                amount = etRequestPoints.text.toString().trim()
                            } else if (transactionDetails.status!!.lowercase(Locale.getDefault()) == "pending") {
                                transactiondId = transactionDetails.transactionId!!
                                reference_id = transactionDetails.transactionRefId!!
                                amount = etRequestPoints.text.toString().trim()
                            } else {
                                // Any other status, such as failure, returns before queryPayment,
                                // so the server is not told about it.
                                Alerts.AlertDialogWarning(
                                    this,
                                    "Transaction failed.Please try again"
                                )
                                return
                            }

                            queryPayment(transactiondId, reference_id, amount, status)

                        } catch (e: Exception) {
                            // Reached when a required id or the status is missing and !! throws;
                            // the user gets the generic failure warning.
                            Log.e("UPI", e.message.toString())
                            Alerts.AlertDialogWarning(
                                this,
                                "Transaction failed.Please try again"
                            )
                        }
                    } else {
                        // A result without a response string is reported as a user cancel.
                        Alerts.AlertDialogWarning(
                            this,
                            "Payment cancelled by user."
                        )
                        Log.d("UPI", "Response is null")
                    }
                } else {
                    Log.e("UPI", "Intent Data is null. User cancelled")
                    Alerts.AlertDialogWarning(this, "Payment cancelled by user.")
                }

            } else {
                Log.d("payment result ", "onActivityResult: $data")
            }
        } else if (requestCode == 1000) {
            // For request code 1000 the response extra decides the message: "success" shows a
            // success text, "failure" a failure warning, and anything else, including null, a
            // cancel text. A null data intent throws on !! and the exception is only printed.
            try {
                val txnDetail = data!!.getStringExtra("response")
                val resultString: String
                if (txnDetail.equals("success")) {
                    resultString = "Transaction Success.\nPoints Added To Your Wallet"
                } else {
                    if (txnDetail.equals("failure")) {
                        Alerts.AlertDialogWarning(this, "Transaction failed.Please try again")
                        return
                    }
                    resultString = "Transaction Cancelled By User"
                }
                Alerts.AlertDialogWarning(this, resultString)
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        } else {
            Log.e("payment", "payment123")
        }
    }

    /**
     * Builds a UPI pay URI with the admin address from adminUpiID, empty payee name and note, the
     * amount as given and INR currency, then opens it in a chooser. For example, amount "150.0" is
     * sent as am=150.0; an empty adminUpiID still builds the URI with an empty pa.
     */
    fun payUsingUpi(
        amount: String?) {
        val uri = Uri.parse("upi://pay").buildUpon()
            .appendQueryParameter("pa", adminUpiID)
            .appendQueryParameter("pn", "")
            .appendQueryParameter("tn", "")
            .appendQueryParameter("am", amount.toString())
            .appendQueryParameter("cu", "INR")
            .build()
        val upiPayIntent = Intent(Intent.ACTION_VIEW)
        upiPayIntent.data = uri
        val chooser = Intent.createChooser(upiPayIntent, "Pay with")
        // The same resolveActivity check as in paybyUpi prevents an ActivityNotFoundException when
        // no UPI app is installed.
        if (null != chooser.resolveActivity(packageManager)) {
            startActivityForResult(chooser, UPI_PAYMENT)
        } else {
            Toast.makeText(
                this@FundsActivity, "No UPI app found, please install one to continue",
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    override fun onClick(v: View?) {
        val id = v?.id


    }

    /**
     * Maps library transaction statuses to the three handlers; any other status is ignored.
     */
    override fun onTransactionCompleted(transactionDetails: dev.shreyaspatil.easyupipayment.model.TransactionDetails) {
        when (transactionDetails.transactionStatus) {
            TransactionStatus.SUCCESS -> onTransactionSuccess()
            TransactionStatus.FAILURE -> onTransactionFailed()
            TransactionStatus.SUBMITTED -> onTransactionSubmitted()
            else -> {}

        }
    }

    private fun onTransactionFailed() {
        toast("Failed")
    }

    private fun onTransactionSubmitted() {

        Log.e("transcationid", "" + transactionId)
        toast("Pending | Submitted")
    }

    override fun onTransactionCancelled() {
        toast("Cancelled by user")
    }


    private fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }


    /**
     * Only mOrderId is saved; the other fields, such as mId and the polling state, are not
     * restored after the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("ORDER_ID", mOrderId)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mOrderId = savedInstanceState.getString("ORDER_ID", "")
    }

    fun onBackClick(view: View) {
        onBackPressed()
    }


    /**
     * Binds views, reads the mode and starts the loads needed before user input: the funding
     * limits for the addFund modes and the wallet balance for all modes. init runs afterwards from
     * onResume, so the mode-specific setup happens there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_funds)

        progressBar = findViewById(R.id.progressBar2)
        rvAmountList = findViewById(R.id.rvAmountList)
        tvWalletAmount = findViewById(R.id.tvWalletAmount)
        etRequestPoints = findViewById(R.id.etRequestPoints)
        tv_title = findViewById(R.id.tv_title)
        llWithdrawFund = findViewById(R.id.llWithdrawFund)
        llAddFund = findViewById(R.id.llAddFund)
        btnGooglePay = findViewById(R.id.btnGooglePay)
        userinfo = findViewById(R.id.userinfo)
        btnWithdrawpopup = findViewById(R.id.btnWithdrawpopup)
        llCall = findViewById(R.id.llCall)
        tv_withdrawFR = findViewById(R.id.tv_withdrawFR)
        tv_username = findViewById(R.id.tv_username)
        txtNumber = findViewById(R.id.txtNumber)
        tv_timing = findViewById(R.id.tv_timing)
        loader = findViewById(R.id.loader)
        llBalance = findViewById(R.id.llBalance)



        val rowListItem = ArrayList<RecordsItem>()
        fundHistoryPaginationAdapter = FundHistoryPaginationAdapter(this, rowListItem)


        // strFrom is set here as well as in init, because loadAmount below must know the mode
        // before onResume runs.
        strFrom = intent!!.getStringExtra("from").toString()
        layoutManger = LinearLayoutManager(this)


        // Both add-fund modes load the limits; the withdraw modes get their bounds from
        // getWithdrawTextDetails instead.
        if (strFrom == "addFund") {
            loadAmount()
        }
        if (strFrom == "addFundTwo") {
            loadAmount()
        }

        userWalletCheck()

        // The user's own mobile fills txtNumber first; getUpiFromAdmin or getWithdrawTextDetails
        // may replace it later.
        mMobile = AppPreference.getStringPreference(mContext, "userLoginMobile")
        txtNumber.text = mMobile
    }



    /**
     * Shows the payment error layout in the shared Alerts.dialog, first closing any dialog already
     * stored there. OK retries collectPayment with the same amount, so a retry that fails again
     * shows this dialog again; the close icon just dismisses it. context must be non-null.
     */
    fun paymentError(amount: Int, context: Context?, error: String?) {
        // Alerts.dialog is a single shared slot, so only one such dialog is on screen at a time.
        if (Alerts.dialog != null) {
            Alerts.dialog.dismiss()
        }

        Alerts.dialog = Dialog(context!!)
        Alerts.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // setCancelable(false) blocks back and outside touches, leaving OK and the close icon as
        // the only exits.
        Alerts.dialog.setCancelable(false)
        Alerts.dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        Alerts.dialog.setContentView(R.layout.dialog_payment_error)

        Alerts.dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val text = Alerts.dialog.findViewById<TextView>(R.id.txtMessage)
        val close = Alerts.dialog.findViewById<ImageView>(R.id.iv_close)
        val okButton = Alerts.dialog.findViewById<Button>(R.id.btn_ok)

        text.text = error

        okButton.setOnClickListener { view: View? ->
            collectPayment(amount)
            Alerts.dialog.dismiss()
        }

        close.setOnClickListener { view: View? -> Alerts.dialog.dismiss() }
        Alerts.dialog.show()
    }


    /**
     * Asks the server to create a payment order for the amount. On a true status it saves the
     * order id in mId and opens the returned address either in PayementWeb (urlType "webview") or
     * in a UPI chooser; a false status shows the message, and a failed call opens paymentError for
     * a retry.
     */
    private fun collectPayment(paymentAmount: Int) {
        if (cd.isNetworkAvailable) {
            val json = JSONObject()


            json.put("payment_amount", paymentAmount)

            val requestBody =
                json.toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            val progressDialog = Dialog(this)
            AuthHeaderRetrofitService.getServerResponse(



                progressDialog,
                retrofitApiClientAuth.paymentCollect(requestBody),
                object : WebResponse {
                    @SuppressLint("SetTextI18n")
                    override fun onResponseSuccess(result: Response<*>?) {
                        val responseBody = result!!.body() as ResponseBody?
                        val jsonObject = JSONObject(responseBody!!.string())
                        Log.e("OnResponse", jsonObject.toString())

                        if (jsonObject.getBoolean("status")) {
                            val data = jsonObject.getJSONObject("data")
                            // mId must be set here before any poll, because checkPaymentStatusLoop
                            // sends it as the order id.
                            mId = data.getString("_id")

                            val urlType = data.getString("urlType")
                            val url = data.getString("url")

                            // Only the exact value "webview" opens the in-app page; every other
                            // urlType is treated as a UPI address and handled by paybyUpi.
                            if (urlType == "webview") {
                                openPaymentWebView(url)

                            } else {
                                paybyUpi(url)
                            }


                        } else {
                            Toast.makeText(
                                this@FundsActivity,
                                jsonObject.getString("message"), Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onResponseFailed(error: String?) {
                        Log.e("collectPayment", "onResponseFailed error: $error")

                        // The failed amount is kept so that the OK button in paymentError can
                        // repeat the same request.
                        paymentError(
                            paymentAmount, this@FundsActivity, error
                        )
                    }
                }
            )
        }
    }

    /**
     * Starts PayementWeb with either raw markup or an address, decided by a text check, and sets
     * isHtml so the target knows which extra to read.
     */
    private fun openPaymentWebView(content: String) {
        val intent = Intent(this, PayementWeb::class.java)
        // Text that starts with "<html" after trimming, or contains "<script" anywhere, is sent as
        // html; for example "<html><body>…" goes as html, while a plain address goes as url.
        if (content.trim().startsWith("<html") || content.contains("<script")) {
            intent.putExtra("html", content)
            intent.putExtra("isHtml", true)
        } else {
            intent.putExtra("url", content)
            intent.putExtra("isHtml", false)
        }

        startActivity(intent)
    }


    /**
     * Starts polling for the order in mId: it records the start time, re-opens the gate, shows the
     * blocking dialog and runs the first check at once. Without a connection nothing starts and no
     * message is shown.
     */
    private fun paymentStatus() {
        if (cd.isNetworkAvailable) {
            // The start time must be set before the first check, or the elapsed-time test would
            // compare against an old or zero value.
            checkPaymentStartTime = System.currentTimeMillis()
            isCheckingPayment = true
            showProgressDialog()
            checkPaymentStatusLoop() // Start first check
        }
    }


    /**
     * Creates a new non-cancellable dialog each time and replaces the field; it must run before
     * dismissProgressDialog can be used.
     */
    private fun showProgressDialog() {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Please wait... Do not press back.")
        progressDialog.setCancelable(false)
        progressDialog.show()
    }

    /**
     * isShowing guards against dismissing a dialog that is already closed.
     */
    private fun dismissProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Final step after a UPI result: in addFundTwo mode it ignores the given values and polls the
     * server for the order in mId; in every other mode it reports the transaction with
     * autoPaymentApi.
     */
    fun queryPayment(
        transactiondId: String, reference_id: String, amount: String,
        paymentStatus: String
    ) {

        Log.e("mOrderID", "" + mOrderId)

        // addFundTwo payments were created by collectPayment, so the server already knows the
        // order and its status can be polled instead of reported.
        if (strFrom == "addFundTwo") {
            paymentStatus()
        } else {
            autoPaymentApi(transactiondId, reference_id, amount, paymentStatus)
        }
    }
}
