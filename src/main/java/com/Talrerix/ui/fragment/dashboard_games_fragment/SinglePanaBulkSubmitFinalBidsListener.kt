/*
 * Handles the server's reply to a final bid submission. A failure shows the raw response as a
 * warning. A success body is parsed as JSON: status 1 empties the digit and points inputs and the
 * bid list, stores the new wallet balance, closes the dialog and shows the server message, and any
 * other status shows that message as a warning.
 */
package com.Talrerix.ui.fragment.dashboard_games_fragment

import android.app.Dialog
import com.Talrerix.ui.fragment.OnSubmitBid
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.AppPreference
import org.json.JSONObject

class SinglePanaBulkSubmitFinalBidsListener(private val dialog: Dialog, private val board: SinglePana_Bulk_FragmentDashBoard)
    :OnSubmitBid {

    override fun onFail(response: String?) {
        Alerts.AlertDialogWarning(board.context, response)
    }

    override fun onSuccess(response: String?) {
        val jsonObject = JSONObject(response)
        val status = jsonObject.getInt("status")
        if (status == 1) {
            board.actDigits!!.setText("")
            board.etPoints!!.setText("")
            board.bidItems!!.clear()
            board.btnFinalSubmit!!.setText("Submit")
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
