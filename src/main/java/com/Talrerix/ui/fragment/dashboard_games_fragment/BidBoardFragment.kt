package com.Talrerix.ui.fragment.dashboard_games_fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.Talrerix.R
import com.Talrerix.adapter.BidListAdapter
import com.Talrerix.adapter.GameDateAdapter
import com.Talrerix.modal.game_bid_data.BidData
import com.Talrerix.modal.game_date_list.DateObject
import com.Talrerix.retrofit_provider.AuthHeaderRetrofitService
import com.Talrerix.retrofit_provider.WebResponse
import com.Talrerix.ui.fragment.OnSubmitBid
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.AppPreference
import com.Talrerix.utils.DateFormatToDisplay
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/** Shared part of the bid boards: date choice, bid table with totals, confirm dialog and the submitBids call. */
abstract class BidBoardFragment(private val title: String, private val gameType: Int) : Fragment() {
    lateinit var mContext: Context
    lateinit var root: View
    var tvGameDate: TextView? = null
    var selectedDateObject: DateObject? = null
    var etPoints: EditText? = null
    var btnFinalSubmit: Button? = null
    var tv_total_bid: TextView? = null
    var tv_total_points: TextView? = null
    var bidItems: ArrayList<BidData>? = ArrayList()
    var bidAdapter: BidListAdapter? = null
    private val api = AuthHeaderRetrofitService.getRetrofit()

    abstract fun initBoard()
    abstract fun newBids(points: String): List<BidData>?
    abstract fun dateListener(dialog: Dialog): GameDateAdapter.OnSelectDateFromGameDates
    abstract fun submitClick(gameType: Int, dialog: Dialog): View.OnClickListener
    abstract fun submitAnswer(dialog: Dialog): OnSubmitBid

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mContext = requireContext()
        root = inflater.inflate(R.layout.fragment_bid_board, container, false)
        root.findViewById<TextView>(R.id.tvBoardTitle).text = "${arguments?.getString("providerName") ?: ""} $title"
        tvGameDate = root.findViewById(R.id.tvGameDate)
        etPoints = root.findViewById(R.id.etPoints)
        btnFinalSubmit = root.findViewById(R.id.btnFinalSubmit)
        tv_total_bid = root.findViewById(R.id.tv_total_bid)
        tv_total_points = root.findViewById(R.id.tv_total_points)
        bidAdapter = BidListAdapter(bidItems!!)
        val rvBids = root.findViewById<RecyclerView>(R.id.rvBids)
        rvBids.layoutManager = LinearLayoutManager(mContext)
        rvBids.adapter = bidAdapter
        tvGameDate!!.setOnClickListener { loadGameDates() }
        root.findViewById<View>(R.id.btnAddBid).setOnClickListener { addBids() }
        btnFinalSubmit!!.setOnClickListener { confirmBids() }
        initBoard()
        return root
    }

    fun input(id: Int): AutoCompleteTextView = root.findViewById<AutoCompleteTextView>(id).apply { visibility = View.VISIBLE }

    fun text(v: TextView?) = v!!.text.toString()

    fun isDigit(v: TextView?) = text(v).matches(Regex("[0-9]"))

    /** A pana: three digits in rising order, 0 counting as the highest. */
    fun isPanna(v: TextView?) = text(v).let { s -> s.matches(Regex("[0-9]{3}")) && s.map { (it - '0' + 9) % 10 }.zipWithNext().all { it.first <= it.second } }

    fun button(label: String) = Button(mContext).apply { text = label }

    fun dialogOf(dialog: Dialog, vararg views: View) = dialog.apply {
        setContentView(LinearLayout(mContext).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32); views.forEach { addView(it) } })
        show()
    }

    private fun request(call: Call<ResponseBody>, onFail: (String?) -> Unit, onJson: (JSONObject) -> Unit) =
        AuthHeaderRetrofitService.getServerResponse(Dialog(mContext), call, object : WebResponse {
            override fun onResponseSuccess(result: Response<*>?) = onJson(JSONObject((result!!.body() as ResponseBody).string()))
            override fun onResponseFailed(error: String?) = onFail(error)
        })

    private fun body(json: JSONObject) = json.put("providerId", arguments?.getString("providerId")).toString()
        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

    fun loadGameDates() = request(api.gameDates(body(JSONObject())), {
        Alerts.serverError(mContext, getString(R.string.internet_connection_error_nplease_try_again_later))
    }) {
        val dialog = Dialog(mContext)
        val rvDates = RecyclerView(mContext)
        rvDates.layoutManager = LinearLayoutManager(mContext)
        rvDates.adapter = GameDateAdapter(Gson().fromJson(it.getJSONArray("result").toString(), Array<DateObject>::class.java).toList(), dateListener(dialog))
        dialogOf(dialog, rvDates)
    }

    fun addBids() {
        val points = etPoints!!.text.toString().toIntOrNull() ?: 0
        val bids = if (points > 0) newBids(points.toString()) else null
        if (bids.isNullOrEmpty()) Alerts.AlertDialogWarning(mContext, "Please enter valid digits and points")
        else { bidItems!!.addAll(bids); showTotals() }
    }

    fun totalPoints() = bidItems!!.sumOf { it.points.toInt() }

    fun showTotals() {
        bidAdapter!!.notifyDataSetChanged()
        tv_total_bid!!.text = bidItems!!.size.toString()
        tv_total_points!!.text = totalPoints().toString()
        btnFinalSubmit!!.text = if (bidItems!!.isEmpty()) "Submit" else "Submit (${bidItems!!.size})"
    }

    fun resetBidTableOnChangeDateOrSession() {
        selectedDateObject?.let { tvGameDate!!.text = DateFormatToDisplay().parseDateToddMMyyyy(it.date) }
        bidItems!!.clear()
        showTotals()
    }

    open fun confirmBids() {
        if (selectedDateObject == null) return Alerts.AlertDialogWarning(mContext, "Please select a date")
        if (bidItems!!.isEmpty()) return Alerts.AlertDialogWarning(mContext, "Please add a bid")
        val dialog = Dialog(mContext)
        val submit = button("Submit")
        submit.setOnClickListener(submitClick(gameType, dialog))
        dialogOf(dialog, TextView(mContext).apply { text = "$title\nDate: ${selectedDateObject!!.date}\nBids: ${bidItems!!.size}\nPoints: ${totalPoints()}" }, submit)
    }

    fun submitFinalBids(gameType: Int, sessionType: Int, dialog: Dialog) {
        val bids = JSONArray()
        bidItems!!.forEach { bids.put(JSONObject().put("digits", it.digits).put("closeDigits", it.closeDigits).put("points", it.points.toInt())) }
        val answer = submitAnswer(dialog)
        request(api.submitBids(body(JSONObject().put("userId", AppPreference.getStringPreference(mContext, "userLoginId"))
            .put("gameType", gameType).put("session", sessionType).put("date", selectedDateObject!!.date).put("bids", bids))), answer::onFail) {
            // The listeners read status as an int; the server sends a boolean.
            it.put("status", if (it.optBoolean("status") || it.optInt("status") == 1) 1 else 0)
            answer.onSuccess(it.toString())
        }
    }
}
