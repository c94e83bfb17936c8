package com.Talrerix.ui.fragment.dashboard_games_fragment.jodi_games

import android.app.Dialog
import android.widget.AutoCompleteTextView
import com.Talrerix.R
import com.Talrerix.adapter.GameDateAdapter
import com.Talrerix.modal.game_bid_data.BidData
import com.Talrerix.modal.game_date_list.DateObject
import com.Talrerix.ui.fragment.OnSubmitBid
import com.Talrerix.ui.fragment.dashboard_games_fragment.BidBoardFragment
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.AppPreference
import com.Talrerix.utils.DateFormatToDisplay
import org.json.JSONObject

/** Digit Based Jodi: every jodi of the left digits with the right digits (an empty side means all ten). */
class DigitBasedJodiFragmentDashBoard : BidBoardFragment("Digit Based Jodi", 2) {
    var actLeftDigit: AutoCompleteTextView? = null
    var actRightDigit: AutoCompleteTextView? = null

    override fun initBoard() {
        actLeftDigit = input(R.id.actLeftDigit)
        actRightDigit = input(R.id.actRightDigit)
    }

    override fun newBids(points: String): List<BidData>? {
        val left = text(actLeftDigit).filter { it.isDigit() }.toSet()
        val right = text(actRightDigit).filter { it.isDigit() }.toSet()
        if (left.isEmpty() && right.isEmpty()) return null
        return left.ifEmpty { ('0'..'9').toSet() }.flatMap { l -> right.ifEmpty { ('0'..'9').toSet() }.map { r -> BidData("$l$r", points) } }
    }

    override fun dateListener(dialog: Dialog) = object : GameDateAdapter.OnSelectDateFromGameDates {
        override fun onSelectDate(dateObject: DateObject?) {
            if (dateObject!!.status != 1) return Alerts.AlertDialogWarning(dialog.context, "BID IS CLOSED FOR THIS DAY,\nPLEASE SELECT ANOTHER DATE")
            dialog.dismiss()
            selectedDateObject = dateObject
            tvGameDate!!.text = DateFormatToDisplay().parseDateToddMMyyyy(dateObject.date)
            resetBidTableOnChangeDateOrSession()
        }
    }

    override fun submitClick(gameType: Int, dialog: Dialog) = DigitBasedJodiBitSubmitClickListener(this, gameType, 1, dialog)

    override fun submitAnswer(dialog: Dialog) = object : OnSubmitBid {
        override fun onFail(response: String?) = Alerts.AlertDialogWarning(context, response)

        override fun onSuccess(response: String?) {
            val json = JSONObject(response!!)
            if (json.getInt("status") != 1) return Alerts.AlertDialogWarning(context, json.getString("message"))
            actLeftDigit!!.setText("")
            actRightDigit!!.setText("")
            etPoints!!.setText("")
            resetBidTableOnChangeDateOrSession()
            AppPreference.setIntegerPreference(mContext, "userWalletBalance", json.getDouble("updatedWalletBal").toInt())
            AppPreference.setDoublePreference(mContext, "userWalletBalanceFloat", json.getDouble("updatedWalletBal"))
            dialog.dismiss()
            Alerts.AlertDialogSuccessAutoClose(context, activity, json.getString("message"))
        }
    }
}
