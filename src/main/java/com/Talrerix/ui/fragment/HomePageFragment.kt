/*
 * Drives the home dashboard: a list of games from the server, call and chat contact numbers, a
 * scrolling headline, and shortcuts to the Starline, Jackpot, chat and fund screens. onViewCreated
 * binds the views, registers this fragment as the click listener, restores the contact numbers and
 * headline from preferences and loads the game list; onResume and pull-to-refresh load it again.
 * Contact numbers arrive either from walletContact or from a "wallet_data" fragment result, and
 * both write the same preference keys that onViewCreated reads. The add and withdraw buttons fetch
 * the payment modes, keep the visible ones of the right type, pick one by priority and open
 * FundsActivity. Every network method checks ConnectionDetector first and does nothing offline; cd
 * and retrofitApiClient are only set in onViewCreated, so these methods must not run before it.
 */
package com.Talrerix.ui.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.Talrerix.R
import com.Talrerix.adapter.kuberdashboard_adapter.KuberDashboardGameAdapter
import com.Talrerix.chat.ui.ChatBoardActivity
import com.Talrerix.modal.dashboard_gamelist.DashBoardGames
import com.Talrerix.modal.kuber_dashboard_games.OpenCloseTime
import com.Talrerix.modal.kuber_dashboard_games.Provider
import com.Talrerix.modal.static_data.walletcontact.WalletContactData
import com.Talrerix.retrofit_provider.AuthHeaderRetrofitService
import com.Talrerix.retrofit_provider.RetrofitApiClient
import com.Talrerix.retrofit_provider.WebResponse
import com.Talrerix.ui.activity.FundsActivity
import com.Talrerix.ui.activity.JackpotDashBoardActivity
import com.Talrerix.ui.activity.StarlineDashboardActivity
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.AppPreference
import com.Talrerix.utils.ConnectionDetector
import com.Talrerix.utils.Helper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

class HomePageFragment : Fragment(), View.OnClickListener {
    /**
     * Holds the inflated layout returned from onCreateView; the views themselves are looked up
     * from the view passed to onViewCreated.
     */
    private var rootView: View? = null
    lateinit var cvKuberStarline: LinearLayout
    lateinit var cardStarline: LinearLayout
    lateinit var swipPage: SwipeRefreshLayout
    lateinit var cvKuberJackpot: LinearLayout
    lateinit var cardJackpot: LinearLayout
    lateinit var llContactCall: LinearLayout
    lateinit var llChat: LinearLayout
    lateinit var llWhatsApp: LinearLayout
    lateinit var tvWalletContactCall: TextView
    lateinit var homeAddFund: LinearLayout
    lateinit var homeWithdrawFund: LinearLayout
    lateinit var tvWalletContactWA: TextView
    lateinit var layoutNoData: View
    lateinit var cvItem1: CardView
    lateinit var tvTextRunning: TextView
    /**
     * Replaced by a new adapter on every successful loadGame response, so it stays null until the
     * first list arrives.
     */
    var dashboardAdapter: KuberDashboardGameAdapter? = null
    private var gameList = ArrayList<Provider>()
    private var bidOpenCloseTime = ArrayList<OpenCloseTime>()
    /**
     * Set to the host activity in onViewCreated; it is null before then, and the Intents and
     * alerts in this class depend on it.
     */
    var mContext: Context? = null
    lateinit var tvNoDataText: TextView
    private var retrofitApiClient: RetrofitApiClient? = null
    private var cd: ConnectionDetector? = null
    lateinit var rvKuberMorningDashboard: RecyclerView
    private var colorName: ArrayList<String> = ArrayList()
    /**
     * Only set in onAttach when the host activity implements the interface; otherwise it stays
     * null.
     */
    private var updateWalletAmountListener: UpdateWalletAmountListener? = null

    /**
     * Implemented by the host activity; onUpdateWallet is called on every pull-to-refresh, next to
     * walletContact and loadGame.
     */
    interface UpdateWalletAmountListener {
        fun onUpdateWallet()
    }

    /**
     * Routes taps from the views registered in onViewCreated by their ids. The Starline card, the
     * Jackpot card, the Jackpot item and chat open activities directly, while the fund buttons go
     * through a payment mode request first.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
               R.id.llWhatsApp -> {
                  openWhatsApp()
                }
                R.id.cvKuberStarline -> {
                    // No action for this card
                }

                R.id.cardStarline -> {

                    startActivity(
                        Intent(
                            mContext,
                            StarlineDashboardActivity::class.java
                        )
                    )
                }
                R.id.cvKuberJackpot -> {
                    startActivity(
                        Intent(
                            mContext,
                            JackpotDashBoardActivity::class.java
                        )
                    )
                }

                R.id.cardJackpot -> {
                    startActivity(
                        Intent(
                            mContext,
                            JackpotDashBoardActivity::class.java
                        )
                    )
                }

                R.id.llChat -> {
                     startActivity(
                         Intent(
                             mContext,
                             ChatBoardActivity::class.java
                         )
                     )
                }

                // true selects the add-fund type codes ("maf"/"gaf"), and false selects the
                // withdraw codes ("mwf"/"gwf").
                R.id.homeAddFund -> {
                    fundModeApiAndOpenWallet(true)

                }

                R.id.homeWithdrawFund -> {
                    fundModeApiAndOpenWallet(false)
                }

                R.id.llContactCall -> {
                    // Dials whatever text the call TextView holds. That is the stored number, the
                    // number from walletContact, or the server message that walletContact writes
                    // when its status is not 1.
                    val phoneNo = tvWalletContactCall.text.toString()
                    if (phoneNo.isNotEmpty()) {
                        try {
                            // ACTION_DIAL only opens the dialer with the number filled in and
                            // places no call, so no call permission is involved. An
                            // ActivityNotFoundException when nothing can handle it lands in the
                            // catch below.
                            val dialIntent = Intent(Intent.ACTION_DIAL)
                            dialIntent.data = Uri.parse("tel:$phoneNo")
                            requireActivity().startActivity(dialIntent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Alerts.AlertDialogWarning(context, "No Sim Card Found!!!")
                        }
                    } else {
                        Alerts.AlertDialogWarning(mContext, "No contact information provided!!!")
                    }
                }


            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_home_page, container, false)
        return rootView
    }

    /**
     * Reloads the game list each time the fragment returns to the foreground, for example after
     * coming back from an activity opened in onClick.
     */
    override fun onResume() {
        super.onResume()
        loadGame()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutNoData = view.findViewById(R.id.layoutNoData)
        tvNoDataText = view.findViewById(R.id.tvNoDataText)
        cvItem1 = view.findViewById(R.id.cvItem1)
        cvKuberStarline = view.findViewById(R.id.cvKuberStarline)
        cvKuberJackpot = view.findViewById(R.id.cvKuberJackpot)
        cardJackpot = view.findViewById(R.id.cardJackpot)
        llWhatsApp = view.findViewById(R.id.llWhatsApp)
        llChat = view.findViewById(R.id.llChat)
        cardStarline = view.findViewById(R.id.cardStarline)
        llContactCall = view.findViewById(R.id.llContactCall)
        swipPage = view.findViewById(R.id.swipPage)
        tvWalletContactWA = view.findViewById(R.id.tvWalletContactWA)
        rvKuberMorningDashboard = view.findViewById(R.id.rvKuberMorningDashboard)
        tvWalletContactCall = view.findViewById(R.id.tvWalletContactCall)
        tvTextRunning = view.findViewById(R.id.tvTextRunning)
        homeAddFund = view.findViewById(R.id.homeAddFund)
        homeWithdrawFund = view.findViewById(R.id.homeWithdrawFund)
        // Must be assigned before the click listeners and network calls below use mContext for
        // Intents, dialogs and alerts.
        mContext = activity
        cd = ConnectionDetector(activity)
        // Shared by loadGame, walletContact, HeaderText and fundModeApiAndOpenWallet. getAppBanner
        // fetches its own instance instead.
        retrofitApiClient = AuthHeaderRetrofitService.getRetrofit()
        layoutNoData.visibility = View.GONE
        cvItem1.setOnClickListener(this@HomePageFragment)
        cvKuberStarline.setOnClickListener(this@HomePageFragment)
        cvKuberJackpot.setOnClickListener(this@HomePageFragment)
        cardJackpot.setOnClickListener(this@HomePageFragment)
        cardStarline.setOnClickListener(this@HomePageFragment)
        llChat.setOnClickListener(this@HomePageFragment)
        llWhatsApp.setOnClickListener(this@HomePageFragment)
        homeAddFund.setOnClickListener(this@HomePageFragment)
        homeWithdrawFund.setOnClickListener(this@HomePageFragment)
        llContactCall.setOnClickListener(this@HomePageFragment)

        // A preference never stored reads as "" (AppPreference), so these show empty until
        // walletContact stores the numbers; the placeholder is not reached.
        val phone = AppPreference.getStringPreference(context, "PHONE") ?: "XXXXXXXXX"
        // These keys are the same ones written by walletContact and by the "wallet_data" result
        // listener below, so the last saved numbers appear before any request returns.
        val phoneWA = AppPreference.getStringPreference(context, "PHONEWA") ?: "XXXXXXXXX"
        val headline = AppPreference.getStringPreference(requireContext(), "HEADLINE") ?: ""

        Log.d("WalletContactFallback", "PHONE = $phone")

        tvWalletContactCall.text = phone
        tvWalletContactWA.text = phoneWA
        tvTextRunning.text = headline

        // Selecting the TextView lets a marquee ellipsize, if the layout sets one, scroll the
        // headline. A marquee runs only while its view is selected.
        tvTextRunning.isSelected = true
        loadGame()

        // A pull refreshes the contact numbers, asks the host to update the wallet and reloads the
        // games. If the host does not implement the listener, the !! throws and the empty catch
        // swallows it, so the other two calls still run.
        swipPage.setOnRefreshListener {
            walletContact()
            try {
                updateWalletAmountListener!!.onUpdateWallet()
            } catch (ignored: Exception) {
            }

            loadGame()
            // The indicator is cleared here in the listener and not in any response callback.
            swipPage.isRefreshing = false
        }
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides a soft keyboard that may still be open for this window when the home page appears.
        imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        // Bound to viewLifecycleOwner, so results are delivered only while this view exists.
        // Missing keys become empty strings, which then overwrite the stored preferences as well
        // as the TextViews.
        parentFragmentManager.setFragmentResultListener(
            "wallet_data",
            viewLifecycleOwner
        ) { _, result ->
            // fetch values
            val contact = result.getString("wallet_contact") ?: ""
            val contactWA = result.getString("wallet_contactWA") ?: ""
            val headline = result.getString("headline") ?: ""
            // update UI
            tvWalletContactCall.text = contact
            tvWalletContactWA.text = contactWA
            tvTextRunning.text = headline

            // Save to SharedPreferences
            AppPreference.setStringPreference(context, "PHONEWA", contactWA)
            AppPreference.setStringPreference(context, "PHONE", contact)
            AppPreference.setStringPreference(context, "HEADLINE", headline)
        }
    }

    /**
     * Requests the headline and shows its "headline" field in the scrolling TextView. Unlike the
     * "wallet_data" listener, it does not save the value to preferences.
     */
    private fun HeaderText(){
        if (cd!!.isNetworkAvailable) {
            val mprogressDialog = Dialog(requireContext())
            AuthHeaderRetrofitService.getServerResponse(
                mprogressDialog,
                retrofitApiClient!!.hearderText(),
                object : WebResponse {
                    @SuppressLint("SetTextI18n", "NewApi")
                    override fun onResponseSuccess(result: Response<*>?) {

                        val responseBody = result!!.body() as ResponseBody?
                        val myResponse = JSONObject(responseBody!!.string())
                        // optString returns an empty string when the key is missing, so an absent
                        // headline blanks the text instead of throwing.
                        tvTextRunning.text = myResponse.optString("headline")
                    }

                    override fun onResponseFailed(error: String?) {
                        Alerts.serverError(
                            context,
                            getString(R.string.internet_connection_error_nplease_try_again_later)
                        )
                    }
                })
        }


    }

    private fun fundModeApiAndOpenWallet(isAddFund: Boolean) {
        // Offline taps return silently, with no alert, unlike the failure callback below.
        if (!cd!!.isNetworkAvailable) return

        val progressDialog = Dialog(requireActivity())

        AuthHeaderRetrofitService.getServerResponse(
            progressDialog,
            retrofitApiClient!!.getPaymentModeStatus(),
            object : WebResponse {
                override fun onResponseFailed(error: String?) {
                    Alerts.serverError(
                        mContext,
                        getString(R.string.internet_connection_error_nplease_try_again_later)
                    )
                }

                override fun onResponseSuccess(result: Response<*>?) {
                    // A null response or a body that is not a ResponseBody ends the flow quietly,
                    // with no alert.
                    val responseBody = result?.body() as? ResponseBody ?: return
                    handlePaymentModeResponse(responseBody, isAddFund)
                }
            }
        )
    }

    /** Handle API Response **/
    private fun handlePaymentModeResponse(response: ResponseBody, isAddFund: Boolean) {
        try {
            val res = JSONObject(response.string())

            if (res.getInt("status") != 1) {
                Alerts.show(mContext, res.getString("message"))
                return
            }

            val dataArray = res.getJSONArray("data")
            val eligibleModes = findEligiblePaymentModes(dataArray, isAddFund)

            if (eligibleModes.isEmpty()) {
                showNoPaymentModeAvailable()
                return
            }

            openAppropriateFundActivity(eligibleModes, isAddFund)

        } catch (e: Exception) {
            e.printStackTrace()
            Alerts.show(mContext, e.message ?: "Error occurred")
        }
    }

    /** Filter only visible modes & correct types **/
    private fun findEligiblePaymentModes(
        dataArray: JSONArray,
        isAddFund: Boolean
    ): List<JSONObject> {

        // Entries are kept in the order the server sent them, which openAppropriateFundActivity
        // relies on to break ties.
        val eligibleModes = mutableListOf<JSONObject>()

        val allowedTypes = if (isAddFund)
            listOf("maf", "gaf")     // Add fund modes
        else
            listOf("mwf", "gwf")     // Withdraw modes

        for (i in 0 until dataArray.length()) {
            val item = dataArray.getJSONObject(i)

            val type = item.getString("type")
            val visible = item.getBoolean("visible")

            // An entry needs both a matching type and visible true. For a withdraw tap,
            // {"type":"mwf","visible":false} is dropped, and {"type":"gaf","visible":true} is
            // dropped because of its type.
            if (type in allowedTypes && visible) {
                eligibleModes.add(item)
            }
        }

        return eligibleModes
    }

    /** Choose best option by priority **/
    private fun openAppropriateFundActivity(
        eligibleModes: List<JSONObject>,
        isAddFund: Boolean
    ) {
        // A lower number wins, so the "g" codes take precedence over the "m" codes for both
        // directions.
        val priority = if (isAddFund) mapOf("gaf" to 1, "maf" to 2)
        else mapOf("gwf" to 1, "mwf" to 2)

        // sortedBy is stable, so two entries with the same type keep their array order and the
        // first one wins. Example: an add-fund list of [maf, gaf] sorts to [gaf, maf], so "gaf"
        // opens FundsActivity with from = "addFundTwo". Types missing from the map would sort last
        // with Int.MAX_VALUE, but the caller has already filtered to the two known codes.
        val best = eligibleModes.sortedBy {
            priority[it.getString("type")] ?: Int.MAX_VALUE
        }.firstOrNull() ?: return

        val type = best.getString("type")
        // The entry's "name" becomes the "title" extra. getString throws if it is missing, and the
        // catch in handlePaymentModeResponse handles that.
        val name = best.getString("name")

        val params = getIntentParameters(type, name)

        startActivity(
            Intent(mContext, FundsActivity::class.java)
                .putExtra("from", params.first)
                .putExtra("title", params.second)
        )
    }

    private fun showNoPaymentModeAvailable() {
        Alerts.show(mContext, "No payment mode available at the moment")
    }

    /**
     * Turns a payment type code into the "from" extra passed to FundsActivity, keeping the title
     * unchanged. Any code outside the four maps to "unknown".
     */
    private fun getIntentParameters(type: String, title: String): Pair<String, String> =
        when (type) {
            "maf" -> Pair("addFund", title)
            "mwf" -> Pair("withdrawFund", title)
            "gaf" -> Pair("addFundTwo", title)
            "gwf" -> Pair("withdrawFundTwo", title)
            else -> Pair("unknown", title)
        }

    /**
     * Public, but it still needs onViewCreated to have run, because cd and mContext are set there.
     * The request uses a separately fetched Retrofit instance, which may be null, and the call is
     * passed on as retrofit?.getAppBanner().
     */
    fun getAppBanner() {
        if (cd!!.isNetworkAvailable) {
            val jsonObject = JSONObject()
            jsonObject.put("id", AppPreference.getStringPreference(mContext, "userLoginId"))
            val body = "$jsonObject".toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            val mprogressDialog = Dialog(requireActivity())
            val retrofit = AuthHeaderRetrofitService.getRetrofit()
            AuthHeaderRetrofitService.getServerResponse(mprogressDialog, retrofit?.getAppBanner(), object : WebResponse {
                @SuppressLint("SetTextI18n")
                override fun onResponseSuccess(result: Response<*>?) {
                    val responseBody = result!!.body() as ResponseBody?
                    val myResponse = JSONObject(responseBody!!.string())
                    Log.e("Response", myResponse.toString())
                    // "imagePath" is read only when status is 1. A missing key throws
                    // JSONException, which is caught and printed to stdout.
                    if (myResponse.getInt("status") == 1) {
                        try {
                            myResponse.getString("imagePath")
                        } catch (e: Exception) {
                            println("Something went wrong.")
                        }
                    }
                }

                override fun onResponseFailed(error: String?) {
                    Alerts.serverError(context, getString(R.string.internet_connection_error_nplease_try_again_later))
                }
            })
        }
    }

    /**
     * The host activity is the only listener candidate checked. Parent fragments are not
     * considered.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is UpdateWalletAmountListener) {
            updateWalletAmountListener = context
        }
    }

    private fun walletContact() {
        if (cd!!.isNetworkAvailable) {
            // The progress dialog is created only when mContext is set, otherwise null is passed
            // on. The pull-to-refresh caller always runs after onViewCreated has set mContext.
            var mprogressDialog : Dialog? = null
            if(mContext != null)
            {
             mprogressDialog = Dialog(mContext!!)
            }

            AuthHeaderRetrofitService.walletContact(

                mprogressDialog,
                retrofitApiClient!!.walletContact(),
                object : WebResponse {
                    override fun onResponseFailed(error: String?) {
                        Alerts.serverError(
                            context,
                            getString(R.string.internet_connection_error_nplease_try_again_later)
                        )
                    }

                    override fun onResponseSuccess(result: Response<*>?) {
                        // Unlike the other callbacks, this body is cast straight to the
                        // WalletContactData model and not parsed from raw JSON.
                        val data: WalletContactData = result?.body() as WalletContactData
                        if (data.status == 1) {
                            // Only the first entry of data is used. An empty list leaves the
                            // current numbers and preferences unchanged.
                            if (data.data.size > 0) {
                                try {
                                    tvWalletContactCall.text = data.data[0].number
                                    tvWalletContactWA.text = data.data[0].whatsAppNumber
                                    // Saving under "PHONE" and "PHONEWA" makes these numbers the
                                    // ones shown on the next onViewCreated, until the
                                    // "wallet_data" result or another refresh replaces them.
                                    AppPreference.setStringPreference(
                                        context,
                                        "PHONE",
                                        data.data[0].number
                                    )
                                    AppPreference.setStringPreference(
                                        context,
                                        "PHONEWA",
                                        data.data[0].whatsAppNumber
                                    )
                                }catch (e:Exception){

                                }
                            }

                        } else {
                            // When status is not 1, the server message is written into the call
                            // TextView, which is the text the llContactCall tap then tries to
                            // dial.
                            tvWalletContactCall.text =
                                data.message.toString()
                            tvWalletContactCall.text =
                                data.message.toString()
                        }
                    }
                })
        }
    }

    /**
     * Called from onViewCreated, onResume and pull-to-refresh. Each successful call builds a new
     * adapter, not an update to the old one.
     */
    private fun loadGame() {
        if (cd!!.isNetworkAvailable) {
            val mprogressDialog = Dialog(requireActivity())
            AuthHeaderRetrofitService.getKuberDashboardMainData(
                mprogressDialog,
                retrofitApiClient!!.kuberMorningDashboardData(),
                object : WebResponse {
                    @SuppressLint("SetTextI18n", "NewApi")
                    override fun onResponseSuccess(result: Response<*>?) {

                        // A null response or body throws here, before any view is touched.
                        val responseBody = result!!.body() as ResponseBody?
                        val myResponse = JSONObject(responseBody!!.string())
                        Log.e("OnResponse", "$myResponse\n\nResponse Body : $responseBody")
                        val gson = Gson()
                        val type = object : TypeToken<DashBoardGames>() {}.type
                        // The body is first parsed into a JSONObject and then converted back to a
                        // string, so Gson can map it onto DashBoardGames through the TypeToken.
                        val data = gson.fromJson<DashBoardGames>(myResponse.toString(), type)
                        if (data.status == 1) {
                            // data.result is read through .values, so the list follows the
                            // iteration order of that map.
                            val resultList = listOf(*data.result.values.toTypedArray())
                            Helper(context).getSortedListDashboard(resultList)
                            try {
                                rvKuberMorningDashboard.setHasFixedSize(true)
                                rvKuberMorningDashboard.layoutManager = LinearLayoutManager(mContext)
                                dashboardAdapter = KuberDashboardGameAdapter(mContext, resultList)
                                rvKuberMorningDashboard.adapter = dashboardAdapter
                                rvKuberMorningDashboard.adapter = dashboardAdapter
                                dashboardAdapter!!.notifyDataSetChanged()
                                // An empty result shows the no-data layout, and any non-empty
                                // result hides it again. A status other than 1 leaves the previous
                                // list and layout as they were.
                                if (resultList.isEmpty()) {
                                    layoutNoData.visibility = View.VISIBLE
                                    tvNoDataText.text = "No Data Found"
                                } else {
                                    layoutNoData.visibility = View.GONE
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }

                    // The failure text is shown inside the no-data layout, in addition to the
                    // generic server error alert.
                    override fun onResponseFailed(error: String?) {
                        layoutNoData.visibility = View.VISIBLE
                        tvNoDataText.text = error.toString()
                        Alerts.serverError(
                            context,
                            getString(R.string.internet_connection_error_nplease_try_again_later)
                        )
                    }
                })
        }
    }

    /**
     * Uses the number currently shown in the WhatsApp contact TextView, which comes from the same
     * preferences, request and fragment result as the call number.
     */
    fun openWhatsApp() {
        val phoneNo = tvWalletContactWA.text.toString()
        if (phoneNo.isNotEmpty()) {
            // The number goes into the URL's phone parameter without any formatting or encoding.
            val url = "https://api.whatsapp.com/send?phone=$phoneNo"
            try {
                val pm: PackageManager = requireContext().packageManager
                // getPackageInfo throws NameNotFoundException when the "com.whatsapp" package is
                // missing. That skips the VIEW intent and shows the not-installed warning. A
                // failing startActivity lands in the same catch.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            } catch (e: Exception) {
                Alerts.AlertDialogWarning(context, "Whatsapp app not installed in your phone!!!")
                e.printStackTrace()
            }
        } else {
            Alerts.AlertDialogWarning(mContext, "No contact information provided!!!")
        }
    }
}
