/*
 * Binds Provider entries to row_kuber_dashboard_game rows and decides, when a row is tapped,
 * whether to open bid boards or warn. A market whose bids are open goes to
 * NavigationMainActivity.openBoards with its provider id and name. A closed market hands the
 * message "Betting is closed for today" to Alerts.AlertDialogWarning.
 */
package com.Talrerix.adapter.kuberdashboard_adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.Talrerix.R
import com.Talrerix.modal.kuber_dashboard_games.Provider
import com.Talrerix.ui.NavigationMainActivity
import com.Talrerix.utils.Alerts

/** One row per market: name, result, bid times and whether betting runs; an open market opens its bid boards. */
class KuberDashboardGameAdapter(private val mContext: Context?, private val list: List<Provider>) :
    RecyclerView.Adapter<KuberDashboardGameAdapter.Holder>() {

    /**
     * Holds the five text views of a row, so each bind only sets text and colour.
     */
    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val tvProviderName: TextView = v.findViewById(R.id.tvProviderName)
        val tvResult: TextView = v.findViewById(R.id.tvResult)
        val tvOpenTime: TextView = v.findViewById(R.id.tvOpenTime)
        val tvCloseTime: TextView = v.findViewById(R.id.tvCloseTime)
        val tvBidStatus: TextView = v.findViewById(R.id.tvBidStatus)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_kuber_dashboard_game, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val p = list[position]
        holder.tvProviderName.text = p.providerName
        holder.tvResult.text = p.providerResult
        holder.tvOpenTime.text = "Open: " + p.openBidTime
        holder.tvCloseTime.text = "Close: " + p.closeBidTime
        // Text and colour are both set on every bind, so a recycled row never keeps the previous
        // market's status.
        holder.tvBidStatus.text = if (p.isBidOpen) "Betting Is Running" else "Betting Is Closed"
        holder.tvBidStatus.setTextColor(
            ContextCompat.getColor(holder.itemView.context, if (p.isBidOpen) R.color.open_color else R.color.close_color)
        )
        // isBidOpen is read when the row is tapped, not when it was bound.
        holder.itemView.setOnClickListener {
            // The as? cast yields null when mContext is null or is not a NavigationMainActivity,
            // and the tap then does nothing.
            if (p.isBidOpen) (mContext as? NavigationMainActivity)?.openBoards(p.providerId, p.providerName)
            else Alerts.AlertDialogWarning(mContext, "Betting is closed for today")
        }
    }
}
