package com.Talrerix.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.Talrerix.R
import com.Talrerix.adapter.jackpot_adapter.JodiJackpotBidAdapter
import com.Talrerix.modal.game_bid_data.BidData
import com.Talrerix.ui.fragment.jackpot_fragments.modal.Result

/** Jodi rows 00..99 of one jackpot market, with points per row and running totals. */
class JackpotGameListActivity : AppCompatActivity() {
    lateinit var tvProviderName: TextView
    lateinit var tvTotalBids: TextView
    lateinit var tvTotalPoints: TextView
    lateinit var rvJodiDigits: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jackpot_game_list)
        tvProviderName = findViewById(R.id.tvProviderName)
        tvTotalBids = findViewById(R.id.tvTotalBids)
        tvTotalPoints = findViewById(R.id.tvTotalPoints)
        rvJodiDigits = findViewById(R.id.rvJodiDigits)
        tvProviderName.text = (intent.getSerializableExtra("PROVIDER") as Result).providerName
        rvJodiDigits.layoutManager = LinearLayoutManager(this)
        rvJodiDigits.adapter = JodiJackpotBidAdapter(this, MutableList(100) { BidData("%02d".format(it), "0") }, this, tvTotalBids, tvTotalPoints)
    }

    fun onBackClick(view: View) = finish()
}
