/*
 * Lists DateObject entries as text rows showing the formatted date and a session label, and passes
 * a tapped entry to the listener.
 */
package com.Talrerix.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.Talrerix.modal.game_date_list.DateObject
import com.Talrerix.utils.DateFormatToDisplay

/** Bid dates with their status; a tap hands the date to the board's listener. */
class GameDateAdapter(private val dates: List<DateObject>, private val listener: OnSelectDateFromGameDates) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Implemented by the screen that hosts the list; it receives the DateObject of the tapped row.
     */
    interface OnSelectDateFromGameDates {
        fun onSelectDate(dateObject: DateObject?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

    override fun getItemCount() = dates.size

    /**
     * Status 1 reads "Open", 2 reads "Close session only", and any other value, such as 0 or 3,
     * reads "Closed". A new DateFormatToDisplay is made for each bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val date = dates[position]
        (holder.itemView as TextView).text = DateFormatToDisplay().parseDateToddMMyyyy(date.date) + "   " +
                when (date.status) { 1 -> "Open"; 2 -> "Close session only"; else -> "Closed" }
        holder.itemView.setOnClickListener { listener.onSelectDate(date) }
    }
}
