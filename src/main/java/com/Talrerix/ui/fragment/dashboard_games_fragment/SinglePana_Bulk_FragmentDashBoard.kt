package com.Talrerix.ui.fragment.dashboard_games_fragment

import android.app.Dialog
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.Talrerix.R
import com.Talrerix.modal.game_bid_data.BidData
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.Target

/** Single Pana Bulk: one digit adds every single pana whose digits sum to it, for the chosen date and session. */
class SinglePana_Bulk_FragmentDashBoard : BidBoardFragment("Single Pana Bulk", 3) {
    var tvGameSession: TextView? = null
    var actDigits: AutoCompleteTextView? = null
    var strGameSession = ""

    override fun initBoard() {
        actDigits = input(R.id.actDigits)
        tvGameSession = root.findViewById(R.id.tvGameSession)
        tvGameSession!!.visibility = View.VISIBLE
        tvGameSession!!.setOnClickListener { selectSession() }
        root.findViewById<View>(R.id.llTotals).visibility = View.GONE
        Spotlight(requireActivity(), listOf(Target(SinglePanaBulkFirstTargetListener())), SinglePanaBulkSpotlightListener()).start()
    }

    fun selectSession() {
        val dialog = Dialog(mContext)
        val open = button("Open")
        val close = button("Close")
        if (selectedDateObject?.status == 2) open.visibility = View.GONE
        open.setOnClickListener(SinglePanaBulkSelectBidTypeOpenListener(dialog, this))
        close.setOnClickListener(SinglePanaBulkSelectBidTypeCloseListener(dialog, this))
        dialogOf(dialog, open, close)
    }

    /** Status 2 leaves only the close session of that date. */
    fun getGameSessionAutoFill() {
        strGameSession = if (selectedDateObject!!.status == 2) "Close" else "Open"
        tvGameSession!!.text = strGameSession
    }

    fun onChangeSession(session: String) = resetBidTableOnChangeDateOrSession()

    override fun newBids(points: String): List<BidData>? {
        if (!isDigit(actDigits)) return null
        return (1..8).flatMap { a -> (a + 1..9).flatMap { b -> (b + 1..10).map { c -> listOf(a, b, c) } } }
            .filter { it.sum() % 10 == text(actDigits).toInt() }
            .map { BidData(it.joinToString("") { d -> (d % 10).toString() }, points) }
    }

    override fun dateListener(dialog: Dialog) = SinglePanaBulkSelectBidIntervalListener(dialog, this)

    override fun submitClick(gameType: Int, dialog: Dialog) =
        SinglePanaBulkBitSubmitClickListener(this, gameType, if (strGameSession == "Close") 2 else 1, dialog)

    override fun submitAnswer(dialog: Dialog) = SinglePanaBulkSubmitFinalBidsListener(dialog, this)
}
