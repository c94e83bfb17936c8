package com.Talrerix.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.Talrerix.R

/** Plain screens that show only their title ("title" extra, else their own). */
abstract class SimpleTitleActivity(private val label: String) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_title)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title") ?: label
    }

    fun onBackClick(view: View) = finish()
}

class BankDetailActivity : SimpleTitleActivity("Bank Details")
class BidsHistoryActivity : SimpleTitleActivity("Deposit History")
class WithdrawRequestList : SimpleTitleActivity("Withdrawal History")
class FundsRequestHistoryActivity : SimpleTitleActivity("Fund Request History")
class StarlineDashboardActivity : SimpleTitleActivity("Starline")
class ChangeMpinActivity : SimpleTitleActivity("Change MPIN")
class ChangePasswordActivity : SimpleTitleActivity("Change Password")
