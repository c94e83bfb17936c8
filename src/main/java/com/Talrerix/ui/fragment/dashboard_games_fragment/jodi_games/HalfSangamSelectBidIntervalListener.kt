/*
 * Takes a date chosen in the date dialog and, unless its status is 2 or 3, closes the dialog,
 * stores the date as the board's selected date, shows it and resets the bid table.
 */
package com.Talrerix.ui.fragment.dashboard_games_fragment.jodi_games

import android.app.Dialog
import com.Talrerix.adapter.GameDateAdapter
import com.Talrerix.modal.game_date_list.DateObject
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.DateFormatToDisplay

class HalfSangamSelectBidIntervalListener(private val dialog: Dialog, private val board: HalfSangamDigitsFragmentDashBoard) : GameDateAdapter.OnSelectDateFromGameDates {
    override fun onSelectDate(dateObject: DateObject?) {
        // Either blocking status keeps the dialog open after the warning.
        if (dateObject!!.status == 3 || dateObject.status == 2) {
            Alerts.AlertDialogWarning(dialog.context, "BID IS CLOSED FOR THIS DAY,\nPLEASE SELECT ANOTHER DATE")
        } else {
            dialog.dismiss()
            board.selectedDateObject = dateObject
            // Shows the stored date after reformatting it with parseDateToddMMyyyy.
            board.tvGameDate!!.setText(DateFormatToDisplay().parseDateToddMMyyyy(board.selectedDateObject!!.date))
            board.resetBidTableOnChangeDateOrSession()
        }
    }
}
