/*
 * Sets the board's session to "Close", reports it through onChangeSession, shows it in the session
 * field, then dismisses the picker dialog.
 */
package com.Talrerix.ui.fragment.dashboard_games_fragment

import android.app.Dialog
import android.view.View

class SinglePanaBulkSelectBidTypeCloseListener(private val dialog:Dialog , private val board: SinglePana_Bulk_FragmentDashBoard) : View.OnClickListener {
    override fun onClick(v: View?) {
        board.strGameSession = "Close"
        board.onChangeSession(board.strGameSession)
        board.tvGameSession!!.text = board.strGameSession
        dialog.dismiss()
    }

}
