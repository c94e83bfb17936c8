/*
 * Binds FundItem entries to row_fund_item cards and forwards each tap through the onClick callback
 * given at construction. The list is read at bind time, so changes to it appear only once the
 * adapter is notified.
 */
package com.Talrerix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.Talrerix.R
import com.Talrerix.modal.FundItem

/** Fund menu cards: icon, title and description; a tap hands the item to onClick. */
class FundGridAdapter(
    private val context: Context,
    private val items: MutableList<FundItem>,
    private val onClick: (FundItem) -> Unit
) : RecyclerView.Adapter<FundGridAdapter.Holder>() {

    /**
     * Looks up the three card views once per inflated row, so a bind does not search the view tree
     * again.
     */
    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val ivIcon: ImageView = v.findViewById(R.id.ivFundIcon)
        val tvTitle: TextView = v.findViewById(R.id.tvFundTitle)
        val tvDescription: TextView = v.findViewById(R.id.tvFundDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.row_fund_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.ivIcon.setImageResource(item.iconRes)
        holder.tvTitle.text = item.title
        holder.tvDescription.text = item.description
        // The listener is replaced on every bind, so a recycled card reports the item now shown in
        // it.
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
