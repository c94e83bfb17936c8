/*
 * Robolectric tests for four bid-board fragments opened from NavigationMainActivity. They pick a
 * date and, on one board, a session, add bids through the views and submit, then check the stub's
 * wallet and request log. The date list, the session choice and the submit confirmation all open
 * dialogs, and these are reached through the first child of the latest showing dialog's content.
 * The second test checks closed dates, session hiding, clearing bids on session or date change,
 * and a submit the stub refuses for lack of balance.
 */
package com.Talrerix.ui.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.Talrerix.AppLauncher
import com.Talrerix.R
import com.Talrerix.StubServer
import com.Talrerix.ui.fragment.dashboard_games_fragment.BidBoardFragment
import com.Talrerix.ui.NavigationMainActivity
import com.Talrerix.ui.fragment.dashboard_games_fragment.SinglePana_Bulk_FragmentDashBoard
import com.Talrerix.utils.AppPreference
import com.Talrerix.utils.DateFormatToDisplay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BidBoardsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The alert text expected when a date whose bidding is closed is picked.
     */
    private val closed = "BID IS CLOSED FOR THIS DAY,\nPLEASE SELECT ANOTHER DATE"

    @Before
    fun setUp() {
        StubServer.url
        AppLauncher.signIn(app)
    }

    /** Opens a market's boards from the launcher (m1: today status 2, m3: today status 3, later days 1) and taps one board. */
    private fun board(button: Int, market: String = "m1"): BidBoardFragment {
        val act = Robolectric.buildActivity(NavigationMainActivity::class.java).setup().visible().get()
        act.openBoards(market, "Market")
        act.supportFragmentManager.executePendingTransactions()
        act.findViewById<View>(button).performClick()
        act.supportFragmentManager.executePendingTransactions()
        return act.supportFragmentManager.findFragmentById(R.id.nav_container) as BidBoardFragment
    }

    /**
     * Returns the root view group of the latest dialog only while it is showing, otherwise null.
     */
    private fun content() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) as? ViewGroup

    private fun alert() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /**
     * Reads user u1001's wallet balance as the stub stores it.
     */
    private fun wallet() = StubServer.state().getJSONObject("users").getJSONObject("u1001").getDouble("wallet")

    private fun pickDate(b: BidBoardFragment, i: Int) {
        b.tvGameDate!!.performClick()
        // Waits until the date dialog's list has bound rows, then taps row i.
        StubServer.waitUntil { (content()?.getChildAt(0) as? RecyclerView)?.childCount ?: 0 > 0 }
        (content()!!.getChildAt(0) as RecyclerView).getChildAt(i).performClick()
    }

    private fun add(b: BidBoardFragment, points: String, vararg fields: Pair<Int, String>) {
        fields.forEach { (id, t) -> b.root.findViewById<TextView>(id).text = t }
        b.etPoints!!.setText(points)
        b.root.findViewById<View>(R.id.btnAddBid).performClick()
    }

    private fun submit(b: BidBoardFragment) {
        b.btnFinalSubmit!!.performClick()
        // Child 1 of the confirmation dialog's content is tapped to confirm the submission.
        content()!!.getChildAt(1).performClick()
    }

    private fun session(b: SinglePana_Bulk_FragmentDashBoard): ViewGroup {
        b.tvGameSession!!.performClick()
        return content()!!
    }

    @Test
    fun eachBoardTakesDateAndBidsAndSubmits() {
        // Maps each board button to two bids given as field values. The second half-sangam bid
        // clears the open digit and uses the open-panna field instead.
        mapOf(R.id.btnSinglePanaBulk to listOf(listOf(R.id.actDigits to "1"), listOf(R.id.actDigits to "2")),
            R.id.btnFullSangam to listOf(listOf(R.id.actOpenPanna to "123", R.id.actClosePanna to "456"), listOf(R.id.actOpenPanna to "120", R.id.actClosePanna to "550")),
            R.id.btnHalfSangam to listOf(listOf(R.id.actOpenDigit to "5", R.id.actClosePanna to "123"),
                listOf(R.id.actOpenDigit to "", R.id.actOpenPanna to "456", R.id.actCloseDigits to "7")),
            R.id.btnDigitBasedJodi to listOf(listOf(R.id.actLeftDigit to "1", R.id.actRightDigit to "2"), listOf(R.id.actLeftDigit to "3", R.id.actRightDigit to "4"))
        ).forEach { (button, bids) ->
            val b = board(button)
            pickDate(b, 1)
            assertEquals(DateFormatToDisplay().parseDateToddMMyyyy(b.selectedDateObject!!.date), b.tvGameDate!!.text.toString())
            // On the single pana bulk board, session option 1 is chosen, and the request later
            // must carry session 2. The other boards send session 1.
            if (b is SinglePana_Bulk_FragmentDashBoard) session(b).getChildAt(1).performClick()
            bids.forEach { add(b, "5", *it.toTypedArray()) }
            // On single pana bulk each entered digit expands into 12 bids, so 2 digits give 24
            // items. The other boards add one item per bid.
            assertEquals(if (b is SinglePana_Bulk_FragmentDashBoard) 24 else 2, b.bidItems!!.size)
            val before = wallet()
            val points = b.totalPoints()
            submit(b)
            StubServer.waitUntil { b.bidItems!!.isEmpty() }
            // The wallet must drop by exactly the board's total points.
            assertEquals(before - points, wallet(), 0.001)
            assertEquals("", b.etPoints!!.text.toString())
            assertEquals("Submit", b.btnFinalSubmit!!.text.toString())
            assertEquals("Bid Placed Successfully", alert())
            // The stored wallet preference must equal the integer part of the stub's balance.
            assertEquals(wallet().toInt(), AppPreference.getIntegerPreference(app, "userWalletBalance"))
            val sent = StubServer.state().getJSONArray("requests").let { r -> (0 until r.length()).map { r.getJSONObject(it) } }
                .last { it.getString("path") == "api/submitBids" }.getJSONObject("body")
            assertEquals(if (b is SinglePana_Bulk_FragmentDashBoard) 2 else 1, sent.getInt("session"))
            val act = b.requireActivity() as NavigationMainActivity
            // Going back twice must return to HomePageFragment, whose wallet text then shows "₹ "
            // followed by the new balance.
            repeat(2) { act.onBackPressedDispatcher.onBackPressed(); act.supportFragmentManager.executePendingTransactions() }
            assertTrue(act.supportFragmentManager.findFragmentById(R.id.nav_container) is HomePageFragment)
            StubServer.waitUntil { act.tvWalletBalance.text.toString() == "₹ " + wallet() }
        }
    }

    @Test
    fun dateStatusSessionResetAndRefusedSubmit() {
        val all = listOf(R.id.btnSinglePanaBulk, R.id.btnFullSangam, R.id.btnHalfSangam, R.id.btnDigitBasedJodi)
        // On m3 the first date row is refused on every board with the closed alert, and no date
        // gets selected.
        all.forEach { val b = board(it, "m3"); pickDate(b, 0); assertNull(b.selectedDateObject); assertEquals(closed, alert()) }
        // On m1 the first date row is refused by all boards except single pana bulk, which accepts
        // it below.
        all.drop(1).forEach { val b = board(it); pickDate(b, 0); assertNull(b.selectedDateObject) }

        val spb = board(R.id.btnSinglePanaBulk) as SinglePana_Bulk_FragmentDashBoard
        pickDate(spb, 0)
        // Picking that first date forces the session to "Close" and hides option 0 in the session
        // dialog.
        assertEquals("Close", spb.tvGameSession!!.text.toString())
        assertEquals(View.GONE, session(spb).getChildAt(0).visibility)
        content()!!.getChildAt(1).performClick()
        add(spb, "5", R.id.actDigits to "3")
        // Digit 3 expands into 12 panas, among them 120, 139, 490 and 689.
        assertEquals(12, spb.bidItems!!.size)
        assertTrue(spb.bidItems!!.map { it.digits }.containsAll(listOf("120", "139", "490", "689")))
        // Choosing the session again empties the bid list, and picking another date empties it
        // again and resets the session to "Open".
        session(spb).getChildAt(1).performClick()
        assertEquals(0, spb.bidItems!!.size)
        add(spb, "5", R.id.actDigits to "3")
        pickDate(spb, 1)
        assertEquals(0, spb.bidItems!!.size)
        assertEquals("Open", spb.strGameSession)

        // Twelve bids of 999999 points each exceed the balance, so the refused submit keeps all 12
        // bids and leaves the wallet unchanged.
        add(spb, "999999", R.id.actDigits to "4")
        val before = wallet()
        submit(spb)
        StubServer.waitUntil { alert() == "Insufficient Wallet Balance" }
        assertEquals(12, spb.bidItems!!.size)
        assertEquals(before, wallet(), 0.001)
    }
}
