/*
 * Forwards a click to the board's submitFinalBids with the game type, session type and dialog
 * given at construction.
 */
package com.Talrerix.ui.fragment.dashboard_games_fragment.jodi_games

import android.app.Dialog
import android.view.View

class DigitBasedJodiBitSubmitClickListener(private val board: DigitBasedJodiFragmentDashBoard, private val gameType: Int, private val sessionType: Int,private val dialog: Dialog ) : View.OnClickListener  {
    override fun onClick(v: View?) {
        board.submitFinalBids(gameType, sessionType, dialog)
    }
}
