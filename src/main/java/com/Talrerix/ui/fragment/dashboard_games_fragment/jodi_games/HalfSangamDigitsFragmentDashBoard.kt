/*
 * Bid board that takes either an open digit with a close pana or an open pana with a close digit.
 * initBoard binds all four inputs. newBids checks the two pairings with isDigit and isPanna and
 * returns one BidData or null. Choosing the date, submitting and the final submit go to Half
 * Sangam listener classes that receive this fragment.
 */
package com.Talrerix.ui.fragment.dashboard_games_fragment.jodi_games

import android.app.Dialog
import android.widget.AutoCompleteTextView
import com.Talrerix.R
import com.Talrerix.modal.game_bid_data.BidData
import com.Talrerix.ui.fragment.dashboard_games_fragment.BidBoardFragment

/** Half Sangam: an open digit with a close pana, or an open pana with a close digit. */
class HalfSangamDigitsFragmentDashBoard : BidBoardFragment("Half Sangam", 6) {
    var actOpenDigit: AutoCompleteTextView? = null
    var actOpenPanna: AutoCompleteTextView? = null
    var actCloseDigits: AutoCompleteTextView? = null
    var actClosePanna: AutoCompleteTextView? = null

    override fun initBoard() {
        actOpenDigit = input(R.id.actOpenDigit)
        actClosePanna = input(R.id.actClosePanna)
        actOpenPanna = input(R.id.actOpenPanna)
        actCloseDigits = input(R.id.actCloseDigits)
    }

    /**
     * When both pairs are filled in validly, the digit-first pairing wins. In either case BidData
     * holds the open value, then the points, then the close value.
     */
    override fun newBids(points: String) = when {
        isDigit(actOpenDigit) && isPanna(actClosePanna) -> listOf(BidData(text(actOpenDigit), points, text(actClosePanna)))
        isPanna(actOpenPanna) && isDigit(actCloseDigits) -> listOf(BidData(text(actOpenPanna), points, text(actCloseDigits)))
        else -> null
    }

    override fun dateListener(dialog: Dialog) = HalfSangamSelectBidIntervalListener(dialog, this)

    override fun submitClick(gameType: Int, dialog: Dialog) = HalfSangamBitSubmitClickListener(this, gameType, 1, dialog)

    override fun submitAnswer(dialog: Dialog) = HalfSangamSubmitFinalBidsListener(dialog, this)
}
