package com.Talrerix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.Talrerix.modal.fund_pagination.RecordsItem

/** Fund history rows, one line each; an account statement entry (one with a balance) shows what it was, its signed amount and the balance after. */
class FundHistoryPaginationAdapter(private val context: Context, private val items: List<RecordsItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
    ) {}

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val r = items[position]
        (holder.itemView as TextView).text = if (r.balance == null) r.date + "   ₹" + r.amount + "   " + r.status
            else r.date + "   " + r.remark + "   " + (if (r.status == "debit") "-₹" else "+₹") + r.amount + "   Balance ₹" + r.balance
    }
}
