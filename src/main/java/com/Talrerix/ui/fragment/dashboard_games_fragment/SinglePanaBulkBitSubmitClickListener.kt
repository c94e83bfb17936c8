/*
 * Forwards a click to the board's submitFinalBids, passing the game type, session type and dialog
 * fixed when this listener was built.
 */
package com.Talrerix.ui.fragment.dashboard_games_fragment

import android.app.Dialog
import android.view.View

class SinglePanaBulkBitSubmitClickListener(private val board: SinglePana_Bulk_FragmentDashBoard, private val gameType: Int,
                                           private val sessionType: Int, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        board.submitFinalBids(gameType, sessionType, dialog)
    }
}
