package com.Talrerix.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.Talrerix.R
import com.Talrerix.adapter.FundHistoryPaginationAdapter
import com.Talrerix.modal.fund_pagination.RecordsItem
import com.Talrerix.retrofit_provider.AuthHeaderRetrofitService
import com.Talrerix.retrofit_provider.WebResponse
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.AppPreference
import com.google.gson.Gson

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

/** The signed-in user's account statement from the server, newest first; the empty text shows only when it has no entries. */
class AccountStatementFragment : Fragment(R.layout.fragment_account_statement) {
    lateinit var rvAccountStatement: RecyclerView
    lateinit var tvNoDataText: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvAccountStatement = view.findViewById(R.id.rvAccountStatement)
        tvNoDataText = view.findViewById(R.id.tvNoDataText)
        val mContext = view.context
        rvAccountStatement.layoutManager = LinearLayoutManager(mContext)
        val mBody = JSONObject().put("id", AppPreference.getStringPreference(mContext, "userLoginId")).toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        AuthHeaderRetrofitService.getServerResponse(Dialog(mContext), AuthHeaderRetrofitService.getRetrofit().accountStatement(mBody), object : WebResponse {
            override fun onResponseSuccess(result: Response<*>?) {
                val json = JSONObject((result!!.body() as ResponseBody).string())
                val entries = if (json.optInt("status") == 1)
                    Gson().fromJson(json.getJSONArray("data").toString(), Array<RecordsItem>::class.java).toList() else listOf()
                if (json.optInt("status") != 1) tvNoDataText.text = json.optString("message")
                tvNoDataText.visibility = if (entries.isEmpty()) View.VISIBLE else View.GONE
                rvAccountStatement.adapter = FundHistoryPaginationAdapter(mContext, entries)
            }

            override fun onResponseFailed(error: String?) {
                Alerts.serverError(mContext, mContext.getString(R.string.internet_connection_error_nplease_try_again_later))
            }
        })
    }
}
