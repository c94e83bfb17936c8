/*
 * Lists a user's old bank accounts and lets them mark one as active. onCreate reads the login id
 * from preferences, resets Constant.NotificationCounter and calls bankDetailsListApi. That method
 * fetches oldBankAccHistory and either binds a BankDetailsListAdapter or shows the no-data layout
 * with a message. Picking a radio row calls bankDetailsActiveApi with that row's old_acc_no, which
 * posts it to bankDetailsActive. Whatever status comes back, it reloads the list and then shows a
 * success dialog or a toast. Both network methods do nothing at all when ConnectionDetector
 * reports no network.
 */
package com.Talrerix.ui.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.Talrerix.R
import com.Talrerix.adapter.static_data_adapter.BankDetailsListAdapter
import com.Talrerix.chat.ChatApplication
import com.Talrerix.constant.Constant
import com.Talrerix.modal.static_data.bankHistory.BankDetailsList
import com.Talrerix.modal.static_data.bankHistory.Datum
import com.Talrerix.retrofit_provider.AuthHeaderRetrofitService
import com.Talrerix.retrofit_provider.RetrofitApiClient
import com.Talrerix.retrofit_provider.WebResponse
import com.Talrerix.ui.fragment.dashboard_games_fragment.JsonHelper
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.AppPreference
import com.Talrerix.utils.ConnectionDetector

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

class BankDetailsHistoryDetailsListActivity : AppCompatActivity() {
    /**
     * Kept as a field so bankDetailsActiveApi can reload the list for the same user after
     * activation.
     */
    var userID = ""

    private var cd: ConnectionDetector? = null
    lateinit var iv_back: ImageView
    private var rootView: View? = null
    private var mContext: Context? = null

    private var retrofitApiClient: RetrofitApiClient? = null
    lateinit var layoutNoData: View
    lateinit var tvNoDataText: TextView
    lateinit var rvBankDetails: RecyclerView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_details_history_list)
        iv_back = findViewById(R.id.iv_back)
        layoutNoData = findViewById(R.id.layoutNoData)
        tvNoDataText = findViewById(R.id.tvNoDataText)
        rvBankDetails = findViewById(R.id.rvBankDetails)

        mContext = this@BankDetailsHistoryDetailsListActivity
        cd = ConnectionDetector(mContext)
        retrofitApiClient = AuthHeaderRetrofitService.getRetrofit()
        val userid: String = AppPreference.getStringPreference(
            ChatApplication.context,
            "userLoginId"
        )
        userID = userid
        Log.e("userid", "$userid")
        // Reset both here and in onPause, so the counter reads zero while this screen is open and
        // after leaving it.
        Constant.NotificationCounter = 0
        bankDetailsListApi(userID)

        iv_back.setOnClickListener {
            finish()
        }

    }

    override fun onPause() {
        super.onPause()
        Constant.NotificationCounter = 0
    }

    private fun bankDetailsListApi(userID: String) {
        if (cd!!.isNetworkAvailable) {
            // mContext is set in onCreate before this first call, so the null branch is reached
            // only if the method runs earlier.
            val dialog = if (mContext != null) {
                Dialog(
                    mContext!!
                )
            } else {
                null
            }

            AuthHeaderRetrofitService.bankDetailsList(dialog,
                retrofitApiClient!!.oldBankAccHistory(userID),
                object : WebResponse {
                    @SuppressLint("SetTextI18n")
                    override fun onResponseSuccess(result: Response<*>?) {
                        // The body is taken to be a BankDetailsList; a null or differently typed
                        // body makes this cast throw.
                        val response = result?.body() as BankDetailsList

                        Log.d("BankDetails:-", "onResponseSuccess: $response")
                        // Status 1 means success; any other status shows the server's message in
                        // the no-data layout instead of a list.
                        if (response.status == 1) {
                            if (response.data.size > 0) {
                                layoutNoData.visibility = View.GONE
                                val data = response.data as ArrayList<Datum>

                                // Copy into a new list when there is more than one entry
                                val displayData = if (data.size > 1) {
                                    ArrayList(data)
                                } else {
                                    data
                                }

                                // Every reload builds a new layout manager and adapter, replacing
                                // the previous ones rather than updating them.
                                rvBankDetails.setHasFixedSize(true)
                                val linearLayoutManager = LinearLayoutManager(mContext)
                                linearLayoutManager.requestLayout()
                                rvBankDetails.layoutManager = linearLayoutManager
                                val adapterFixture = BankDetailsListAdapter(mContext, displayData)
                                adapterFixture.setOnRadioClickListener(object :
                                    BankDetailsListAdapter.OnRadioClickListener {
                                    override fun onRadioClicked(active: Datum?, position: Int) {
                                        // The chosen row's old_acc_no is what the server receives
                                        // as account_no.
                                        val bankId = active!!.old_acc_no
                                        bankDetailsActiveApi(userID, bankId)
                                    }
                                })
                                rvBankDetails.adapter = adapterFixture
                            } else {
                                layoutNoData.visibility = View.VISIBLE
                                tvNoDataText.text = "No Bank Details History Found"
                            }
                        } else {
                            layoutNoData.visibility = View.VISIBLE
                            tvNoDataText.text = response.message.toString()
                        }
                    }

                    override fun onResponseFailed(error: String?) {
                        layoutNoData.visibility = View.VISIBLE
                        // A null error makes toString() return the text "null", which is then
                        // shown.
                        tvNoDataText.text = error.toString()

                        Alerts.serverError(
                            this@BankDetailsHistoryDetailsListActivity,
                            getString(R.string.internet_connection_error_nplease_try_again_later)
                        )
                    }
                })
        }
    }


    fun bankDetailsActiveApi(userID: String, bankId: String) {
        if (cd!!.isNetworkAvailable) {
            // The request body is a JSON object with userId and account_no keys, sent as UTF-8
            // JSON.
            val jsonObject =JsonHelper.jsonObjectOf("userId", userID,
                "account_no", bankId)
            val body = jsonObject.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

            // A new dialog is created for each activation request and handed to the service to
            // show while the call runs.
            val mProgressDialog = Dialog(this@BankDetailsHistoryDetailsListActivity)
            AuthHeaderRetrofitService.getServerResponse(mProgressDialog,
                retrofitApiClient?.bankDetailsActive(body),
                object : WebResponse {
                    override fun onResponseFailed(error: String?) {
                        Alerts.serverError(
                            this@BankDetailsHistoryDetailsListActivity,
                            getString(R.string.internet_connection_error_nplease_try_again_later)
                        )
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onResponseSuccess(result: Response<*>?) {
                        val responseBody = result?.body() as ResponseBody

                        // ResponseBody.string() consumes the stream, so the body is read once here
                        // and only jsonObject is used afterwards.
                        val jsonObject = JSONObject(responseBody.string())
                        Log.e("OnResponse", "" + jsonObject)

                        // org.json's getString coerces a numeric 1 to "1", so both forms match; a
                        // missing status or message key throws JSONException.
                        if (jsonObject.getString("status") == "1") {
                            // The list is reloaded on both outcomes, so the radio selection shows
                            // what the server now holds rather than the local tap.
                            bankDetailsListApi(this@BankDetailsHistoryDetailsListActivity.userID)
                            Alerts.AlertDialogSuccessWithdraw(
                                this@BankDetailsHistoryDetailsListActivity,
                                jsonObject.getString("message")
                            )
                        } else {

                            bankDetailsListApi(this@BankDetailsHistoryDetailsListActivity.userID)
                            Toast.makeText(
                                this@BankDetailsHistoryDetailsListActivity,
                                jsonObject.getString("message"),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    }
                })
        }
    }
}
