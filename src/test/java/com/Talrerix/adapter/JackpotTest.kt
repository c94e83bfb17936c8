/*
 * Drives the app from the home screen into the jackpot flow against the stub server. The provider
 * list shows running and closed markets; a closed market only raises the closed alert, and a
 * running one opens the jodi board. On the board, the totals follow the typed points, and a total
 * above the balance raises a wallet warning. Typed points survive RecyclerView recycling, and
 * clearing them resets both the totals and the adapter's bid data.
 */
package com.Talrerix.adapter

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.Talrerix.AppLauncher
import com.Talrerix.R
import com.Talrerix.StubServer
import com.Talrerix.adapter.jackpot_adapter.JodiJackpotBidAdapter
import com.Talrerix.modal.game_bid_data.BidData
import com.Talrerix.ui.NavigationMainActivity
import com.Talrerix.ui.activity.JackpotDashBoardActivity
import com.Talrerix.ui.activity.JackpotGameListActivity
import com.Talrerix.utils.AppPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class JackpotTest {
    /**
     * Message of the newest alert dialog, or null if none was shown. It stays the same until
     * another alert appears.
     */
    private fun alert() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }
    /**
     * Built the way Alerts.AlertDialogCloseBidWarning builds its message: the text, then the open
     * and close bid times on their own lines.
     */
    private val closed = "Betting Is Closed for Today\nOpen Bid Time: 11:00 AM\nClose Bid Time: 12:00 PM"

    @Test
    fun providersFromTheLauncherOpenTheJodiBoardWithTotalsBalanceWarningAndKeptPoints() {
        StubServer.url
        val app = RuntimeEnvironment.getApplication()
        AppLauncher.signIn(app)
        // The server's wallet is a double; toInt drops any fraction so it can be compared with the
        // integer preference.
        val wallet = StubServer.state().getJSONObject("users").getJSONObject("u1001").getDouble("wallet").toInt()
        val home = Robolectric.buildActivity(NavigationMainActivity::class.java).setup().get()
        // Waits for the home screen to store the balance, so the later balance check uses the
        // server's amount.
        StubServer.waitUntil { AppPreference.getIntegerPreference(app, "userWalletBalance") == wallet }
        home.findViewById<View>(R.id.cvKuberJackpot).performClick()
        val dash = Robolectric.buildActivity(JackpotDashBoardActivity::class.java, shadowOf(app).nextStartedActivity).setup().visible().get()
        val rv = dash.findViewById<RecyclerView>(R.id.rvJackpotProviders)
        StubServer.waitUntil { rv.childCount == 2 }
        fun text(i: Int, id: Int) = rv.getChildAt(i).findViewById<TextView>(id).text.toString()
        assertEquals("Jackpot Gold", text(0, R.id.tvProviderName))
        assertEquals("Betting Is Running", text(0, R.id.tvBettingStatus))
        assertEquals("Betting Is Closed", text(1, R.id.tvBettingStatus))

        rv.getChildAt(1).performClick()
        assertNull(shadowOf(dash).nextStartedActivity)
        assertEquals(closed, alert())
        rv.getChildAt(0).performClick()
        val started = shadowOf(dash).nextStartedActivity
        assertEquals(JackpotGameListActivity::class.java.name, started.component!!.className)

        val list = Robolectric.buildActivity(JackpotGameListActivity::class.java, started).setup().visible().get()
        assertEquals("Jackpot Gold", list.findViewById<TextView>(R.id.tvProviderName).text.toString())
        val rows = list.findViewById<RecyclerView>(R.id.rvJodiDigits)
        fun points(i: Int) = rows.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<EditText>(R.id.etPoints)
        fun totals() = list.findViewById<TextView>(R.id.tvTotalBids).text.toString() to list.findViewById<TextView>(R.id.tvTotalPoints).text.toString()
        points(0).setText("40")
        points(1).setText("20")
        assertEquals("2" to "60", totals())
        // The latest alert is still the closed one, because a 60-point total within the balance
        // raises no new alert.
        assertEquals(closed, alert())
        // Entering the whole balance pushes the total above it: with 500 in the wallet, 40 + 20 +
        // 500 = 560.
        points(2).setText("$wallet")
        assertEquals("3" to "${wallet + 60}", totals())
        assertEquals("Insufficient wallet balance", alert())

        // Measures and lays out at the current size so the scroll takes effect at once. Combining
        // the width or height with EXACTLY packs size and mode into one MeasureSpec.
        fun scrollTo(i: Int) { rows.scrollToPosition(i); rows.measure(rows.width or View.MeasureSpec.EXACTLY, rows.height or View.MeasureSpec.EXACTLY); rows.layout(rows.left, rows.top, rows.right, rows.bottom) }
        scrollTo(99)
        // Row 0 is no longer laid out, so its views can be reused for row 99, which must show no
        // points.
        assertNull(rows.findViewHolderForAdapterPosition(0))
        assertEquals("", points(99).text.toString())
        scrollTo(0)
        // After scrolling back, the points come from the adapter's data rather than from leftover
        // views.
        assertEquals(listOf("$wallet", "40", "20"), listOf(2, 0, 1).map { points(it).text.toString() })
        assertEquals("3" to "${wallet + 60}", totals())

        listOf(2, 0, 1).forEach { points(it).setText("") }
        assertEquals("0" to "0", totals())
        @Suppress("UNCHECKED_CAST")
        val bids = JodiJackpotBidAdapter::class.java.getDeclaredField("bidItems").apply { isAccessible = true }.get(rows.adapter) as List<BidData>
        // bidItems is private and is read by reflection. Emptied fields are stored as "0", not as
        // empty text.
        assertEquals(listOf("0", "0", "0"), bids.take(3).map { it.points })
    }
}
