/*
 * Bid board that pairs an open pana with a close pana. initBoard binds both inputs, and newBids
 * depends on those bindings. newBids returns one BidData of open pana, points and close pana when
 * isPanna accepts both inputs, and null otherwise. Choosing the date, submitting and the final
 * submit are handed to listener classes that each receive this fragment.
 */
package com.Talrerix.ui.fragment.dashboard_games_fragment.jodi_games

import android.app.Dialog
import android.widget.AutoCompleteTextView
import com.Talrerix.R
import com.Talrerix.modal.game_bid_data.BidData
import com.Talrerix.ui.fragment.dashboard_games_fragment.BidBoardFragment

/** Full Sangam: an open pana with a close pana. */
class FullSangamDigitsFragmentDashBoard : BidBoardFragment("Full Sangam", 7) {
    var actOpenPanna: AutoCompleteTextView? = null
    var actClosePanna: AutoCompleteTextView? = null

    override fun initBoard() {
        actOpenPanna = input(R.id.actOpenPanna)
        actClosePanna = input(R.id.actClosePanna)
    }

    override fun newBids(points: String) =
        if (isPanna(actOpenPanna) && isPanna(actClosePanna)) listOf(BidData(text(actOpenPanna), points, text(actClosePanna))) else null

    override fun dateListener(dialog: Dialog) = FullSangamSelectBidIntervalListener(dialog, this)

    override fun submitClick(gameType: Int, dialog: Dialog) = FullSangamBitSubmitClickListener(this, gameType, 1, dialog)

    override fun submitAnswer(dialog: Dialog) = FullSangamSubmitFinalBidsListener(dialog, this)
}
