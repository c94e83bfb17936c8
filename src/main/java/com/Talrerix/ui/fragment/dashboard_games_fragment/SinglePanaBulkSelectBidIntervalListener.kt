/*
 * Takes a date chosen in the date dialog and, unless its status blocks bidding, makes it the
 * board's selected date, then resets the session and bid table to match it.
 */
package com.Talrerix.ui.fragment.dashboard_games_fragment

import android.app.Dialog
import com.Talrerix.adapter.GameDateAdapter
import com.Talrerix.modal.game_date_list.DateObject
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.DateFormatToDisplay

class SinglePanaBulkSelectBidIntervalListener(private val dialog: Dialog , private val board: SinglePana_Bulk_FragmentDashBoard) : GameDateAdapter.OnSelectDateFromGameDates {
    override fun onSelectDate(dateObject: DateObject?) {
        // Only status 3 blocks a date here, and the warning leaves the dialog open so another date
        // can be picked.
        if (dateObject!!.status == 3) {
            Alerts.AlertDialogWarning(dialog.context, "BID IS CLOSED FOR THIS DAY,\nPLEASE SELECT ANOTHER DATE")
        } else {
            dialog.dismiss()
            board.tvGameSession!!.text = ""
            board.selectedDateObject = dateObject
            board.tvGameDate!!.setText(DateFormatToDisplay().parseDateToddMMyyyy(board.selectedDateObject!!.date))
            // The reset and the session fill run only after the new date has been stored and
            // shown.
            board.resetBidTableOnChangeDateOrSession()
            board.getGameSessionAutoFill()
        }
    }
}
