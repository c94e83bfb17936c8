/*
 * Shows a one-column list of fund actions and opens the matching screen when one is tapped. When
 * the view is created, the adapter is bound to an empty list and a payment-mode request runs. That
 * request decides which catalogue items appear and may rename them. Only after it succeeds is the
 * wallet balance fetched and stored in preferences. Both requests run only when the connection
 * detector reports a network, and the visible list is cleared and refilled in place rather than
 * replaced, then the adapter is notified.
 */
package com.Talrerix.ui.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.Talrerix.R
import com.Talrerix.adapter.FundGridAdapter
import com.Talrerix.modal.FundItem
import com.Talrerix.retrofit_provider.AuthHeaderRetrofitService
import com.Talrerix.retrofit_provider.RetrofitApiClient
import com.Talrerix.retrofit_provider.WebResponse
import com.Talrerix.ui.activity.AddManualFundActivity
import com.Talrerix.ui.activity.AddManualUSDTActivity
import com.Talrerix.ui.activity.BankDetailActivity
import com.Talrerix.ui.activity.BankDetailsHistoryDetailsListActivity
import com.Talrerix.ui.activity.BidsHistoryActivity
import com.Talrerix.ui.activity.FundsActivity
import com.Talrerix.ui.activity.FundsRequestHistoryActivity
import com.Talrerix.ui.activity.WithdrawRequestList
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.AppPreference
import com.Talrerix.utils.ConnectionDetector

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

class FundsFragment : Fragment() {

    /**
     * Both stay null until onCreateView sets them; the !! uses in the request methods depend on
     * onCreateView having run first.
     */
    private var cd: ConnectionDetector? = null
    private var retrofitApiClient: RetrofitApiClient? = null
    private lateinit var mContext: Context
    private lateinit var recyclerFunds: RecyclerView

    /**
     * The full catalogue in display order. Each type string must match a branch in handleClick and
     * the type values the payment-mode response sends. "maf" and "gaf" (and "mwf" and "gwf") share
     * a title and icon, so only a server-supplied name tells them apart on screen.
     */
    private val allFundItems = listOf(
        FundItem("maf", "Add Fund", "Deposit funds to your wallet", R.drawable.add_fund_icon),
        FundItem("gaf", "Add Fund", "Deposit funds to your wallet", R.drawable.add_fund_icon),
        FundItem(
            "mwf",
            "Withdraw Fund",
            "Withdraw funds to your  bank account",
            R.drawable.withdraw_funds_icon
        ),
        FundItem(
            "gwf",
            "Withdraw Fund",
            "Withdraw funds to your  bank account",
            R.drawable.withdraw_funds_icon
        ),
        FundItem(
            "appmf",
            "Manual Deposit",
            "Deposit Manual funds to bank account",
            R.drawable.add_bank_details_icon
        ),
        FundItem("usdt", "USDT Deposit", "Deposit USDT funds to account", R.drawable.usdc_logo),
        FundItem(
            "bank",
            "Add Bank Details",
            "Add your Bank details",
            R.drawable.add_bank_details_icon
        ),
        FundItem(
            "bankH",
            "Bank Details History",
            "View your Bank details History",
            R.drawable.ic_bank_details_history
        ),
        FundItem(
            "credit",
            "Deposit History",
            "View your deposit history",
            R.drawable.deposit_history_icon
        ),
        FundItem(
            "debit",
            "Withdrawal History",
            "View your withdraw history",
            R.drawable.withdraw_history_icon
        ),
        FundItem("reqHis", "Fund Request History", "view your history", R.drawable.fund_request_history)
    )

    /**
     * Starts empty, so the grid shows nothing until fundModeApi gets a status 1 reply.
     */
    private val visibleFundItems = mutableListOf<FundItem>()
    private lateinit var adapter: FundGridAdapter

    /**
     * Posts the stored login id as JSON. On status 1 it saves the balance twice: as a double, and
     * truncated to an int. For example, 125.75 is stored as 125.75 and as 125.
     */
    private fun userWalletCheck() {
        // With no network the method returns without any alert.
        if (cd!!.isNetworkAvailable()) {
            val mObject = JSONObject().apply {
                put("id", AppPreference.getStringPreference(mContext, "userLoginId"))
            }

            val mBody = mObject.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

            AuthHeaderRetrofitService.getServerResponse(
                Dialog(mContext),
                retrofitApiClient!!.userWalletBalance(mBody),
                object : WebResponse {
                    override fun onResponseSuccess(result: Response<*>?) {
                        try {
                            // A null response or body makes this cast throw. The catch only prints
                            // the trace, so bad replies leave the stored balance unchanged.
                            val mObject = JSONObject((result?.body() as ResponseBody).string())
                            val status = mObject.getInt("status")

                            // Status 1 stores the balance and 55 triggers the session logout. Any
                            // other status is ignored without a message.
                            if (status == 1) {
                                val data = mObject.getJSONObject("data")
                                val newBalance = data.getDouble("wallet_balance")
                                AppPreference.setDoublePreference(
                                    mContext,
                                    "userWalletBalanceFloat",
                                    newBalance
                                )
                                AppPreference.setIntegerPreference(
                                    mContext,
                                    "userWalletBalance",
                                    newBalance.toInt()
                                )
                            } else if (mObject.getInt("status") == 55) {
                                val message = mObject.optString("message")
                                Log.e("WalletCheck", "Session logout triggered. Message: $message")
                                Alerts.SessionLogout(mContext, requireActivity(), message)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Shows the generic connection message; the error text passed in is not used.
                    override fun onResponseFailed(error: String?) {
                        Alerts.show(mContext, mContext.getString(R.string.internet_connection_error_nplease_try_again_later))
                    }
                }
            )
        }
    }


    /**
     * Fetches which payment modes are enabled and rebuilds the visible list from the local
     * catalogue. On success it chains into userWalletCheck.
     */
    private fun fundModeApi() {
        if (cd!!.isNetworkAvailable()) {
            AuthHeaderRetrofitService.getServerResponse(
                Dialog(mContext),
                retrofitApiClient!!.getPaymentModeStatus(),
                object : WebResponse {
                    override fun onResponseSuccess(result: Response<*>?) {
                        // A missing body or one of another type returns silently, with no alert
                        // and the list left as it was.
                        val body = result?.body() as? ResponseBody ?: return
                        try {
                            val res = JSONObject(body.string())
                            if (res.getInt("status") == 1) {
                                val modesArray = res.getJSONArray("data")

                                val updatedList = allFundItems.toMutableList()
                                // Every item is visible unless the server says otherwise
                                val visibilityMap = allFundItems.associateBy({ it.type }, { true }).toMutableMap()

                                // Example: the data
                                // [{type:"gaf",visible:false},{type:"usdt",visible:true,name:"Crypto"}]
                                // hides "gaf", shows "usdt" titled "Crypto", and leaves every
                                // other item visible. A type not in the catalogue only adds a map
                                // entry that no item reads.
                                for (i in 0 until modesArray.length()) {
                                    val item = modesArray.getJSONObject(i)
                                    val type = item.getString("type")
                                    // A missing "visible" key throws here, which aborts the whole
                                    // loop. The catch below then shows the error and leaves the
                                    // visible list unchanged.
                                    val isVisible = item.getBoolean("visible")
                                    visibilityMap[type] = isVisible

                                    // A name only relabels an existing item. The description and
                                    // icon always come from the local catalogue.
                                    if (item.has("name")) {
                                        val apiName = item.getString("name")
                                        // Catalogue types are unique, so the first match is the
                                        // only one.
                                        val index = updatedList.indexOfFirst { it.type == type }
                                        if (index != -1) {
                                            val existingItem = updatedList[index]
                                            updatedList[index] = FundItem(
                                                type,
                                                apiName,
                                                existingItem.description,
                                                existingItem.iconRes
                                            )
                                        }
                                    }
                                }

                                visibleFundItems.clear()
                                // Filtering updatedList keeps the catalogue's order whatever order
                                // the server lists the modes in.
                                visibleFundItems.addAll(updatedList.filter { visibilityMap[it.type] == true })
                                adapter.notifyDataSetChanged()

                                // Called here so the balance is requested only after a status 1
                                // mode reply, never when that request fails.
                                userWalletCheck()
                            } else {
                                // For a status other than 1 the server's message is shown and the
                                // list is not touched.
                                Alerts.show(mContext, res.getString("message"))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Alerts.show(mContext, e.message)
                        }
                    }

                    // A transport failure leaves the visible list as it was, empty on first load.
                    override fun onResponseFailed(error: String?) {
                        Alerts.serverError(mContext, mContext.getString(R.string.internet_connection_error_nplease_try_again_later))
                    }
                }
            )
        }
    }

    private fun handleClick(item: FundItem) {
        // Maps each catalogue type to its screen and a "from" extra. An unknown type gives null,
        // so the apply block is skipped and the tap does nothing.
        val intent = when (item.type) {
            "maf" -> Intent(mContext, FundsActivity::class.java).putExtra("from", "addFund")
            "gaf" -> Intent(mContext, FundsActivity::class.java).putExtra("from", "addFundTwo")
            "mwf" -> Intent(mContext, FundsActivity::class.java).putExtra("from", "withdrawFund")
            "gwf" -> Intent(mContext, FundsActivity::class.java).putExtra("from", "withdrawFundTwo")
            "bank" -> Intent(mContext, BankDetailActivity::class.java)
            "usdt" -> Intent(mContext, AddManualUSDTActivity::class.java).putExtra("from", "Add Manual USDT")
            "appmf" -> Intent(mContext, AddManualFundActivity::class.java).putExtra("from", "Add Manual Fund")
            "bankH" -> Intent(mContext, BankDetailsHistoryDetailsListActivity::class.java)
            "credit" -> Intent(mContext, BidsHistoryActivity::class.java).putExtra("from", "creditHistory")
            "debit" -> Intent(mContext, WithdrawRequestList::class.java).putExtra("from", "debitHistory")
            "reqHis" -> Intent(mContext, FundsRequestHistoryActivity::class.java).putExtra("from", "requestHistory")
            else -> null
        }?.apply {
            // Every launched screen gets the item's title. That title is the server-supplied name
            // when one was sent.
            putExtra("title", item.title)
            startActivity(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_funds, container, false)

        // The context, detector and client must be set before fundModeApi runs, because the
        // request code dereferences them with !!.
        mContext = requireContext()
        cd = ConnectionDetector(mContext)
        retrofitApiClient = AuthHeaderRetrofitService.getRetrofit()

        recyclerFunds = view.findViewById(R.id.recyclerFunds)
        // A span count of 1 lays the grid out as a single column.
        recyclerFunds.layoutManager = GridLayoutManager(mContext, 1)
        // The adapter receives the shared visibleFundItems list. Taps are routed to handleClick
        // with the tapped item.
        adapter = FundGridAdapter(mContext, visibleFundItems) { item -> handleClick(item) }
        recyclerFunds.adapter = adapter

        // Runs on every view creation, so the modes and then the balance are fetched again
        // whenever the view is rebuilt.
        fundModeApi()

        return view
    }
}
