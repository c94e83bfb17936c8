/*
 * Handles the server's reply to a full sangam bid submission. A failure shows the raw response as
 * a warning. A success body is parsed as JSON: status 1 empties both panna inputs, the points
 * field and the bid list, zeroes the totals, stores the new wallet balance, closes the dialog and
 * shows the server message, and any other status shows that message as a warning.
 */
package com.Talrerix.ui.fragment.dashboard_games_fragment.jodi_games

import android.app.Dialog
import com.Talrerix.ui.fragment.OnSubmitBid
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.AppPreference
import org.json.JSONObject

class FullSangamSubmitFinalBidsListener(private val dialog: Dialog, private val board: FullSangamDigitsFragmentDashBoard)
    :OnSubmitBid {

    override fun onFail(response: String?) {
        Alerts.AlertDialogWarning(board.context, response)
    }

    override fun onSuccess(response: String?) {
        val jsonObject = JSONObject(response)
        val status = jsonObject.getInt("status")
        if (status == 1) {
            board.actClosePanna!!.setText("")
            board.actOpenPanna!!.setText("")
            board.etPoints!!.setText("")
            board.bidItems!!.clear()
            board.btnFinalSubmit!!.setText("Submit")
            // The bid count and point totals go back to "0" together with the emptied bid list.
            board.tv_total_bid!!.setText("0")
            board.tv_total_points!!.setText("0")
            board.bidAdapter!!.notifyDataSetChanged()
            val walletBalance = jsonObject.getDouble("updatedWalletBal")
            // The balance is saved twice, once truncated toward zero as an int (12.75 becomes 12)
            // and once as the full double.
            AppPreference.setIntegerPreference(board.mContext, "userWalletBalance", walletBalance.toInt())
            AppPreference.setDoublePreference(board.mContext, "userWalletBalanceFloat", walletBalance)
            dialog.dismiss()
            Alerts.AlertDialogSuccessAutoClose(board.context, board.activity, jsonObject.getString("message"))
        } else {
            Alerts.AlertDialogWarning(board.context, jsonObject.getString("message"))
        }
    }

}
