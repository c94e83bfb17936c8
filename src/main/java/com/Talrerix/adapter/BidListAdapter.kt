/*
 * Renders each BidData as one text row, joining the open and close digits with a hyphen and
 * appending the points.
 */
package com.Talrerix.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.Talrerix.modal.game_bid_data.BidData

/** Bids added on a board: digits (and close digits) with their points. */
class BidListAdapter(private val bids: List<BidData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun getItemCount() = bids.size

    /**
     * The simple_list_item_1 row root is a TextView, so the cast holds. Null close digits are
     * dropped, so digits "5", close "7" and points "10" give "5-7   10 pts", while a null close
     * gives "5   10 pts".
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bid = bids[position]
        (holder.itemView as TextView).text = listOfNotNull(bid.digits, bid.closeDigits).joinToString("-") + "   " + bid.points + " pts"
    }
}
