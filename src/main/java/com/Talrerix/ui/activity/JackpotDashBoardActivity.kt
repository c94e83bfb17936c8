package com.Talrerix.ui.activity

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.Talrerix.R
import com.Talrerix.adapter.jackpot_adapter.JackpotAdapter
import com.Talrerix.retrofit_provider.AuthHeaderRetrofitService
import com.Talrerix.retrofit_provider.WebResponse
import com.Talrerix.ui.fragment.jackpot_fragments.modal.Result
import com.Talrerix.utils.Alerts
import com.google.gson.Gson
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

/** Jackpot markets from the server with their betting status; a running one opens its jodi board. */
class JackpotDashBoardActivity : AppCompatActivity() {
    lateinit var rvJackpotProviders: RecyclerView
    lateinit var tvNoDataText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jackpot_dashboard)
        rvJackpotProviders = findViewById(R.id.rvJackpotProviders)
        tvNoDataText = findViewById(R.id.tvNoDataText)
        rvJackpotProviders.layoutManager = LinearLayoutManager(this)
        AuthHeaderRetrofitService.getServerResponse(Dialog(this), AuthHeaderRetrofitService.getRetrofit().jackpotProviders(), object : WebResponse {
            override fun onResponseSuccess(result: Response<*>?) {
                val json = JSONObject((result!!.body() as ResponseBody).string())
                val providers = if (json.optInt("status") == 1)
                    Gson().fromJson(json.getJSONArray("result").toString(), Array<Result>::class.java).toList() else listOf()
                tvNoDataText.visibility = if (providers.isEmpty()) View.VISIBLE else View.GONE
                rvJackpotProviders.adapter = JackpotAdapter(this@JackpotDashBoardActivity, providers)
            }

            override fun onResponseFailed(error: String?) {
                Alerts.serverError(this@JackpotDashBoardActivity, getString(R.string.internet_connection_error_nplease_try_again_later))
            }
        })
    }

    fun onBackClick(view: View) = finish()
}
