/*
 * Robolectric tests drive the home screen, the funds menu, the add-fund and withdraw screens, the
 * account statement and the APK download receiver against StubServer, checking views, dialogs,
 * started intents and the server's recorded JSON state. Every test starts signed in through the
 * @Before method. Helpers build an activity, poll StubServer.waitUntil until asynchronous
 * responses reach the views, and read StubServer.state() for wallets, the request log and recorded
 * lists. Tests that switch users write the userLoginId preference before building the activity,
 * because the screens read it when they start. Several tests reach private fields and methods by
 * name, so renaming those members breaks the tests.
 */
package com.Talrerix.ui

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.Talrerix.AppLauncher
import com.Talrerix.R
import com.Talrerix.StubServer
import android.view.ViewGroup
import android.webkit.WebView
import com.Talrerix.chat.ui.ChatBoardActivity
import com.Talrerix.ui.activity.AccountStatementActivity
import com.Talrerix.ui.activity.BankDetailActivity
import com.Talrerix.ui.activity.FundsActivity
import com.Talrerix.ui.activity.JackpotDashBoardActivity
import com.Talrerix.ui.activity.NetBankingActivity
import com.Talrerix.ui.activity.StarlineDashboardActivity
import com.Talrerix.retrofit_provider.RetrofitApiClient
import com.Talrerix.ui.fragment.FundsFragment
import com.Talrerix.ui.fragment.HomePageFragment
import com.Talrerix.ui.fragment.dashboard_games_fragment.GameBoardsFragment
import com.Talrerix.utils.AppPreference
import com.Talrerix.utils.AppProgressDialog
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.json.JSONObject
import java.io.File
import java.net.URL
import retrofit2.Retrofit
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeFundsTest {
    /**
     * Read on each access, so every test gets the Application that Robolectric created for that
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // The value is discarded; reading it only makes sure StubServer is initialized before
        // AppLauncher.signIn talks to it.
        StubServer.url
        AppLauncher.signIn(app)
    }

    /**
     * setup() runs the activity through create, start, resume and visible, but the network
     * requests it fires may still be in flight when it returns.
     */
    private fun home() = Robolectric.buildActivity(NavigationMainActivity::class.java).setup().get()
    /**
     * The "from" extra selects the screen's mode; these tests use "addFund", "addFundTwo" and
     * "withdrawFund".
     */
    private fun funds(from: String) =
        Robolectric.buildActivity(FundsActivity::class.java, Intent(app, FundsActivity::class.java).putExtra("from", from)).setup().get()
    /** An add fund screen once its limits and balance (for "addFund" also the admin's UPI id) have come. */
    private fun addFundScreen(from: String) = funds(from).also { a ->
        StubServer.waitUntil { a.maximumAmount > 0 && text(a, R.id.tvWalletAmount).isNotEmpty() && (from != "addFund" || AppPreference.getStringPreference(app, "upi_name").isNotEmpty()) }
        // After the readiness condition holds, this gives responses that are still arriving time
        // to reach the views before the test types or clicks.
        settle()
    }
    /**
     * Registers one activity that resolves ACTION_CHOOSER, so the UPI payment path finds a handler
     * for its chooser intent.
     */
    private fun upiApp() = shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CHOOSER),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "upi"; name = "upi.Pay" } })
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Returns the message of the most recently created AlertDialog, or null if none has been
     * created. It may still return a dialog the user already dismissed, so tests compare against
     * an exact expected message.
     */
    private fun alert() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }
    /**
     * Uses the server's balance, not the screen's. u1001 is the default user; tests that switch
     * userLoginId pass the user they need.
     */
    private fun wallet(user: String = "u1001") = StubServer.state().getJSONObject("users").getJSONObject(user).getDouble("wallet")
    /**
     * Counts logged requests whose path matches exactly. Tests take a count before an action and
     * then wait for it to rise.
     */
    private fun count(path: String) = StubServer.state().getJSONArray("requests").let { r -> (0 until r.length()).count { r.getJSONObject(it).getString("path") == path } }
    /**
     * The newest entry of a named server list. On an empty list, index -1 makes getJSONObject
     * throw.
     */
    private fun last(list: String) = StubServer.state().getJSONArray(list).let { it.getJSONObject(it.length() - 1) }
    /**
     * Waits at least 400 ms of wall-clock time, measured from the call, by giving waitUntil a
     * time-only condition.
     */
    private fun settle() = System.currentTimeMillis().let { t -> StubServer.waitUntil { System.currentTimeMillis() - t > 400 } }
    /**
     * The adapter is typed with a wildcard, so the cast is needed to call createViewHolder and
     * bindViewHolder.
     */
    @Suppress("UNCHECKED_CAST")
    private fun row(rv: RecyclerView, i: Int) = (rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>)
        .let { it.createViewHolder(rv, 0).apply { it.bindViewHolder(this, i) }.itemView }

    /**
     * Covers the first load (balance, headline, contacts, three markets), the alert on a closed
     * market, a pull-to-refresh that refetches markets and balance, and opening an open market.
     */
    @Test
    fun startShowsBalanceHeadlineContactsMarketsAndRefreshes() {
        // Uses Double.toString, so a wallet of 1000.0 must show as "₹ 1000.0".
        val balance = "₹ " + wallet()
        val a = home()
        val rv = a.findViewById<RecyclerView>(R.id.rvKuberMorningDashboard)
        // Balance, contacts and market list come from separate responses, so the test waits for
        // all three together before asserting.
        StubServer.waitUntil { text(a, R.id.tvWalletBalance) == balance && text(a, R.id.tvWalletContactWA) == "9876500009" && rv.adapter?.itemCount == 3 }
        assertEquals(StubServer.state().getString("headline"), text(a, R.id.tvTextRunning))
        assertEquals("9876500000", text(a, R.id.tvWalletContactCall))
        assertEquals("Sridevi Day", row(rv, 0).findViewById<TextView>(R.id.tvProviderName).text)
        assertEquals("Betting Is Closed", row(rv, 2).findViewById<TextView>(R.id.tvBidStatus).text)
        row(rv, 2).performClick()
        assertEquals("Betting is closed for today", alert())
        // Request counts are taken after the first load, so only the refresh can raise them.
        val games = count("api/kuberMorningDashboardData")
        val balances = count("api/userWalletBalance")
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(a.findViewById(R.id.swipPage)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // onRefresh is called through the private listener instead of a swipe gesture. Both counts
        // must rise, which shows one refresh reloads both the markets and the balance.
        StubServer.waitUntil { count("api/kuberMorningDashboardData") > games && count("api/userWalletBalance") > balances }
        row(rv, 0).performClick()
        settle()
        // The open market in row 0 replaces the content with a fragment tagged "boards".
        assertTrue(a.supportFragmentManager.findFragmentByTag("boards") is GameBoardsFragment)
    }

    @Test
    fun homeControlsOpenTheirScreensAndFundModesByPriority() {
        val a = home()
        // nextStartedActivity removes the intent it returns, so each iteration checks only the
        // activity its own click started.
        for ((id, c) in listOf(R.id.cardStarline to StarlineDashboardActivity::class, R.id.cvKuberJackpot to JackpotDashBoardActivity::class,
                R.id.cardJackpot to JackpotDashBoardActivity::class, R.id.llChat to ChatBoardActivity::class)) {
            a.findViewById<View>(id).performClick()
            assertEquals(c.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        // The add button starts its screen only after a response comes back, hence the wait. The
        // expected extras show the gateway route ("addFundTwo") being picked.
        a.findViewById<View>(R.id.homeAddFund).performClick()
        StubServer.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        shadowOf(app).nextStartedActivity.let { assertEquals("addFundTwo" to "Add Fund (Gateway)", it.getStringExtra("from") to it.getStringExtra("title")) }
        a.findViewById<View>(R.id.homeWithdrawFund).performClick()
        StubServer.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("withdrawFund", shadowOf(app).nextStartedActivity.getStringExtra("from"))
        val f = a.supportFragmentManager.findFragmentByTag("home")!!
        // Feeds the home fragment a response where "maf" is not visible and only "mwf" is. Called
        // with true, this yields the no-payment-mode alert.
        HomePageFragment::class.java.getDeclaredMethod("handlePaymentModeResponse", okhttp3.ResponseBody::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(f, """{"status":1,"data":[{"type":"maf","visible":false},{"type":"mwf","visible":true}]}""".toResponseBody(), true)
        assertEquals("No payment mode available at the moment", alert())
    }

    @Test
    fun fundsMenuShowsServerItemsAndOpensTheirScreens() {
        val a = home()
        a.findViewById<View>(R.id.btnFunds).performClick()
        val modes = StubServer.state().getJSONArray("fundModes")
        val visible = (0 until modes.length()).map { modes.getJSONObject(it) }.filter { it.getBoolean("visible") }
        var rv: RecyclerView? = null
        // The RecyclerView is looked up inside the loop because the funds fragment's view may not
        // exist yet when the wait starts.
        StubServer.waitUntil { rv = a.findViewById(R.id.recyclerFunds); rv?.adapter?.itemCount == visible.size }
        // The position is searched among visible entries only, which assumes the adapter lists the
        // visible modes in the server's order.
        val bank = visible.indexOfFirst { it.getString("type") == "bank" }
        row(rv!!, bank).performClick()
        val i = shadowOf(app).nextStartedActivity
        assertEquals(BankDetailActivity::class.java.name, i.component!!.className)
        // The detail screen's title must be the server's name for that mode.
        assertEquals(visible[bank].getString("name"), text(Robolectric.buildActivity(BankDetailActivity::class.java, i).setup().get(), R.id.tv_title))
    }

    @Test
    fun fundsMenuLeftBeforeItsRequestFailsStillWarns() {
        val a = home()
        a.findViewById<View>(R.id.btnFunds).performClick()
        settle()
        val f = a.supportFragmentManager.findFragmentByTag("funds")!!
        // the server answers the next mode request with an error (404)
        FundsFragment::class.java.getDeclaredField("retrofitApiClient").apply { isAccessible = true }
            .set(f, Retrofit.Builder().baseUrl(StubServer.url + "gone/").build().create(RetrofitApiClient::class.java))
        // The client is swapped so it points under "gone/", and the mode request is fired
        // directly. Navigating home right after detaches the fragment before the failing response
        // returns.
        FundsFragment::class.java.getDeclaredMethod("fundModeApi").apply { isAccessible = true }.invoke(f)
        a.findViewById<View>(R.id.btnHome).performClick()
        a.supportFragmentManager.executePendingTransactions()
        assertFalse(f.isAdded)
        // The connection-error alert must still appear after the fragment is gone.
        StubServer.waitUntil { alert() == app.getString(R.string.internet_connection_error_nplease_try_again_later) }
    }

    @Test
    fun expiredSessionLogsOut() {
        // An id the server does not know makes its responses report an expired session.
        AppPreference.setStringPreference(app, "userLoginId", "nobody")
        val a = home()
        StubServer.waitUntil { alert() == "Session expired, please login again" }
        // Confirming the dialog must clear the stored login id and finish the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("", AppPreference.getStringPreference(app, "userLoginId"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun addFundByUpiCreditsWallet() {
        upiApp()
        val before = wallet()
        val a = addFundScreen("addFund")
        val amount = a.findViewById<EditText>(R.id.etRequestPoints)
        // 2000000 is above the 1500000 limit, so the click only shows an alert and starts no
        // payment.
        amount.setText("2000000")
        a.btnGooglePay.performClick()
        assertTrue(alert()!!.contains("Maximum Deposit Allowed: ₹1500000"))
        amount.setText("500")
        a.btnGooglePay.performClick()
        // The chooser wraps the UPI link. The amount is written as a Double ("500.0") and the
        // payee pa is the stored upi_name.
        val pay = shadowOf(a).nextStartedActivityForResult
        val upi = pay.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!
        assertEquals("500.0" to AppPreference.getStringPreference(app, "upi_name"), upi.getQueryParameter("am") to upi.getQueryParameter("pa"))
        // A SUCCESS response credits the wallet, and its ApprovalRefNo is recorded as the
        // payment's reference_id.
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, Intent().putExtra("response", "txnId=T1&responseCode=00&Status=SUCCESS&txnRef=R1&ApprovalRefNo=A1"))
        StubServer.waitUntil { text(a, R.id.tvWalletAmount) == "₹ " + (before + 500) }
        assertEquals("A1", last("upiPayments").getString("reference_id"))
        assertEquals("₹500 added to your wallet.", alert())
        // A FAILURE response, including a token with no '=', ends in the failure alert.
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, Intent().putExtra("response", "txnId=T2&Status=FAILURE&junk"))
        assertEquals("Transaction failed.Please try again", alert())
        // PENDING shows a "Warning" dialog. The assert that follows checks the wallet still holds
        // only the first 500.
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, Intent().putExtra("response", "txnId=T4&Status=PENDING&txnRef=R4"))
        StubServer.waitUntil { alert() == "Payment submitted; nothing was added." }
        assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertEquals(before + 500, wallet(), 0.0)
    }

    @Test
    fun gatewayDepositCreditsTheSignedInUserAndNetBankingAlwaysAnswers() {
        // Switching to u1002 before building the screen checks that the deposit credits the
        // signed-in user and leaves u1001 unchanged.
        AppPreference.setStringPreference(app, "userLoginId", "u1002")
        val (mine, other) = wallet("u1002") to wallet()
        val a = addFundScreen("addFundTwo")
        val amount = a.findViewById<EditText>(R.id.etRequestPoints)
        // Appending "250.5" leaves "2505", so the field drops the decimal point and keeps only the
        // digits.
        amount.text.append("250.5")
        assertEquals("2505", amount.text.toString())
        amount.setText("320")
        a.btnGooglePay.performClick()
        StubServer.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val i = shadowOf(app).nextStartedActivity
        assertTrue(i.getStringExtra("url")!!.startsWith(StubServer.url + "pay/"))
        // PayementWeb's only content view is a WebView, and it must load exactly the url it was
        // given.
        val web = Robolectric.buildActivity(PayementWeb::class.java, i).setup().get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(i.getStringExtra("url"), shadowOf(web).lastLoadedUrl)
        // Fetching "/complete" stands in for the user finishing payment on the gateway page, and
        // the server credits the wallet.
        URL(shadowOf(web).lastLoadedUrl + "/complete").readText() // the page's "Complete payment" link
        assertEquals(mine + 320 to other, wallet("u1002") to wallet())
        // null stands for pressing back. For "netbanking/success", substringAfter('/') gives
        // "success" and the result is RESULT_OK. "failure" and "cancelled" both give
        // RESULT_CANCELED.
        for (url in listOf("netbanking/success", "netbanking/failure", null)) {
            val c = Robolectric.buildActivity(NetBankingActivity::class.java, Intent(app, NetBankingActivity::class.java).putExtra("URL", StubServer.url + "netbanking")).setup()
            val w = c.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
            if (url == null) c.get().onBackPressed() else shadowOf(w).webViewClient.onPageStarted(w, StubServer.url + url, null)
            assertEquals(url?.substringAfter('/') ?: "cancelled", shadowOf(c.get()).resultIntent.getStringExtra("response"))
            assertEquals(if (url == "netbanking/success") Activity.RESULT_OK else Activity.RESULT_CANCELED, shadowOf(c.get()).resultCode)
        }
    }

    @Test
    fun gatewayUpiLinkIsPolledToCompletionAndCreditedOnce() {
        upiApp()
        AppPreference.setStringPreference(app, "userLoginId", "u1002")
        // Switches the stub gateway to UPI links. The finally block puts webview mode back so
        // later tests see the default.
        StubServer.post("admin/gateway", JSONObject().put("urlType", "upi"))
        try {
            val before = wallet("u1002")
            val a = addFundScreen("addFundTwo")
            // Local helper that types the amount, clicks pay, waits for the chooser and returns
            // its started-for-result intent.
            fun startPayment(amount: String) = a.findViewById<EditText>(R.id.etRequestPoints).setText(amount).let {
                a.btnGooglePay.performClick()
                StubServer.waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
                shadowOf(a).nextStartedActivityForResult
            }
            val pay = startPayment("450")
            val link = pay.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!
            // The gateway link carries "450" with no decimal, unlike the direct UPI link's
            // "500.0".
            assertEquals("upi" to "450", link.scheme to link.getQueryParameter("am"))
            val polls = count("api/paymentStatus")
            shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, Intent().putExtra("response", "txnId=T9&responseCode=00&Status=SUCCESS&txnRef=R9&ApprovalRefNo=A9"))
            // The UPI app's result alone triggers exactly one status request. The gateway is not
            // complete yet, so nothing is credited.
            StubServer.waitUntil { count("api/paymentStatus") == polls + 1 }
            settle()
            URL(link.getQueryParameter("url") + "/complete").readText() // the UPI app's payment reaches the gateway
            // Runs main-looper work due within 5 simulated seconds, which lets the next scheduled
            // status check run after the gateway completes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            StubServer.waitUntil { alert() == "Payment of ₹450 successful." && text(a, R.id.tvWalletAmount) == "₹ " + (before + 450) }
            // Ten more simulated seconds must add no request: polling stops after success, and the
            // wallet rises by 450 only once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            settle()
            assertEquals(polls + 2 to before + 450, count("api/paymentStatus") to wallet("u1002"))
            // The second payment completes at the gateway before the app result arrives. The
            // progress dialog must still close.
            val again = startPayment("300") // a second top-up on the same screen
            URL(again.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.getQueryParameter("url") + "/complete").readText()
            shadowOf(a).receiveResult(again.intent, Activity.RESULT_OK, Intent().putExtra("response", "txnId=T10&Status=SUCCESS&ApprovalRefNo=A10"))
            StubServer.waitUntil { alert() == "Payment of ₹300 successful." && !a.progressDialog.isShowing }
        } finally {
            StubServer.post("admin/gateway", JSONObject().put("urlType", "webview"))
        }
    }

    @Test
    fun withdrawChecksBalanceAndLimitsThenRecords() {
        val a = funds("withdrawFund")
        // Waits for the withdraw limit (50000) and the balance to load before typing.
        StubServer.waitUntil { a.maximumAmountWithdraw == 50000 && text(a, R.id.tvWalletAmount).isNotEmpty() }
        settle()
        val before = wallet()
        val amount = a.findViewById<EditText>(R.id.etRequestPoints)
        // 99999999 breaks both the balance and the limit yet gets the balance message, so the
        // balance is checked first. 100 passes that check and hits the 500 to 50000 range.
        for ((v, msg) in listOf("99999999" to "Insufficient Wallet Balance.", "100" to "💸 You can withdraw a minimum of ₹500 and a maximum of ₹50000.")) {
            amount.setText(v)
            a.btnWithdrawpopup.performClick()
            assertEquals(msg, alert())
        }
        amount.setText("600")
        a.btnWithdrawpopup.performClick()
        StubServer.waitUntil { alert() == "Withdraw request of ₹600 submitted." }
        // The server takes the amount from the wallet when the request is submitted.
        assertEquals(before - 600, wallet(), 0.0)
        assertEquals("Bank", last("withdrawals").getString("mode"))
        // u1002 has no bank details on the stub server, so submitting asks for them.
        AppPreference.setStringPreference(app, "userLoginId", "u1002")
        val noBank = funds("withdrawFund")
        StubServer.waitUntil { text(noBank, R.id.tvWalletAmount).isNotEmpty() }
        noBank.findViewById<EditText>(R.id.etRequestPoints).setText("600")
        noBank.btnWithdrawpopup.performClick()
        StubServer.waitUntil { alert() == "Please Add Your Bank Details" }
        // With no active network the next screen never gets a balance. The test only requires that
        // the click throws nothing.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = funds("withdrawFund") // no balance comes
        offline.findViewById<EditText>(R.id.etRequestPoints).setText("600")
        offline.btnWithdrawpopup.performClick()
    }

    @Test
    fun accountStatementListsWalletChangesNewestFirst() {
        upiApp()
        // An integer, so the expected balance strings format like "₹1000" instead of "₹1000.0".
        val before = wallet().toInt()
        val add = addFundScreen("addFund")
        add.findViewById<EditText>(R.id.etRequestPoints).setText("600")
        add.btnGooglePay.performClick()
        val pay = shadowOf(add).nextStartedActivityForResult
        shadowOf(add).receiveResult(pay.intent, Activity.RESULT_OK, Intent().putExtra("response", "txnId=T3&Status=SUCCESS&ApprovalRefNo=A3"))
        StubServer.waitUntil { alert() == "₹600 added to your wallet." }
        val out = funds("withdrawFund")
        StubServer.waitUntil { out.maximumAmountWithdraw > 0 && text(out, R.id.tvWalletAmount).isNotEmpty() }
        settle()
        out.findViewById<EditText>(R.id.etRequestPoints).setText("700")
        out.btnWithdrawpopup.performClick()
        StubServer.waitUntil { alert() == "Withdraw request of ₹700 submitted." }
        fun statement() = Robolectric.buildActivity(AccountStatementActivity::class.java).setup().get()
        val a = statement()
        val rv = a.findViewById<RecyclerView>(R.id.rvAccountStatement)
        StubServer.waitUntil { (rv.adapter?.itemCount ?: 0) >= 2 }
        // Newest first: the withdrawal is row 0. With before = 1000, row 0 reads "withdraw   -₹700
        // Balance ₹300" after a timestamp like 2024-01-31 12:00:00.
        listOf("withdraw   -₹700   Balance ₹${before - 100}", "upi   +₹600   Balance ₹${before + 600}").forEachIndexed { i, e ->
            assertTrue(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d   " + Regex.escape(e)).matches((row(rv, i) as TextView).text)) }
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvNoDataText).visibility)
        // u1003 has no wallet changes, so the statement shows its empty-state text.
        AppPreference.setStringPreference(app, "userLoginId", "u1003") // no wallet change in any test
        val none = statement()
        StubServer.waitUntil { none.findViewById<View>(R.id.tvNoDataText).visibility == View.VISIBLE }
        assertEquals("No Account Statement Found", text(none, R.id.tvNoDataText))
    }

    @Test
    fun apkDownloadCompletionStartsInstaller() {
        val a = home()
        // Robolectric puts the public Downloads folder outside its external storage root; a device has it inside.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        // FileProvider keeps the roots it found first; each Robolectric test has its own storage folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Stands in for the downloaded APK in the app's external files folder.
        val f = File(app.getExternalFilesDir(null), "app.apk").apply { writeText("apk") }
        val dm = app.getSystemService(DownloadManager::class.java)
        val id = dm.enqueue(DownloadManager.Request(Uri.parse(StubServer.url + "app.apk")).setDestinationUri(Uri.fromFile(f)))
        // Marks the request successful in the shadow manager, since no real download runs.
        shadowOf(shadowOf(dm).getRequest(id)).status = DownloadManager.STATUS_SUCCESSFUL
        val dialog = Dialog(a).also { AppProgressDialog.show(it); assertTrue(it.isShowing) }
        // The receiver gets the download id, the manager, the activity, the application, the file
        // name and the progress dialog it must close.
        val receiver = DownloadCompleteReceiver(id, dm, a, app, "app.apk", dialog)
        app.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED)
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        // The receiver must unregister itself after handling its download.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver === receiver })
        val i = shadowOf(app).nextStartedActivity
        // The installer intent uses the APK MIME type, a FileProvider uri under
        // com.Talrerix.provider, and a read grant so the installer can open the file.
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", i.action to i.type)
        assertEquals("com.Talrerix.provider", i.data!!.authority)
        assertTrue(i.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // A download whose own file is gone installs nothing, not an app.apk left earlier in the public Downloads folder.
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app.apk").apply { parentFile!!.mkdirs() }.writeText("old")
        // The destination app-1.apk is never written, while the receiver is still given "app.apk".
        val gone = dm.enqueue(DownloadManager.Request(Uri.parse(StubServer.url + "app.apk")).setDestinationUri(Uri.fromFile(File(f.parentFile, "app-1.apk"))))
        shadowOf(shadowOf(dm).getRequest(gone)).status = DownloadManager.STATUS_SUCCESSFUL
        app.registerReceiver(DownloadCompleteReceiver(gone, dm, a, app, "app.apk", dialog), IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED)
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, gone))
        shadowOf(Looper.getMainLooper()).idle()
        // No installer starts for the missing file; only a toast explains why.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertEquals("Downloaded file not found", ShadowToast.getTextOfLatestToast())
    }
}
