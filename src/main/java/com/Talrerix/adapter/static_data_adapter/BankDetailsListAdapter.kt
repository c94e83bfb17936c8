/*
 * Shows stored bank accounts with account number, holder, bank, IFSC and an active radio button.
 * Taps on inactive accounts are reported to an optional listener. The listener is set after
 * construction through setOnRadioClickListener, and until then taps are ignored.
 */
package com.Talrerix.adapter.static_data_adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.Talrerix.R
import com.Talrerix.modal.static_data.bankHistory.Datum

class BankDetailsListAdapter(private val mContext: Context?, private val list: ArrayList<Datum>) :
    RecyclerView.Adapter<BankDetailsListAdapter.ViewHolder>() {
    /**
     * Null until setOnRadioClickListener runs; the ?. call then skips the callback.
     */
    private var onRadioClickListener: OnRadioClickListener? = null

    interface OnRadioClickListener {
        fun onRadioClicked(active: Datum?, position: Int)
    }

    fun setOnRadioClickListener(listener: OnRadioClickListener) {
        onRadioClickListener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvAccountNo: TextView = view.findViewById(R.id.tvAccountNo)
        val tvHolderName: TextView = view.findViewById(R.id.tvHolderName)
        val tvBankName: TextView = view.findViewById(R.id.tvBankName)
        val tvIfscCode: TextView = view.findViewById(R.id.tvIfscCode)
        val rbActive: RadioButton = view.findViewById(R.id.rbActive)
    }

    /**
     * Falls back to the parent's context when mContext is null.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(mContext ?: parent.context).inflate(R.layout.row_bank_details_history, parent, false)
    )

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.tvAccountNo.text = "A/C No: ${item.old_acc_no}"
        holder.tvHolderName.text = "Name: ${item.accountHolderName}"
        holder.tvBankName.text = "Bank: ${item.bankName}"
        holder.tvIfscCode.text = "IFSC: ${item.ifscCode}"
        // Set on every bind because rows are recycled and would otherwise keep the previous
        // account's checked state.
        holder.rbActive.isChecked = item.active
        // Only an inactive account can be chosen; the list is reloaded after the server answers.
        holder.rbActive.setOnClickListener {
            // adapterPosition is read at click time, so it reflects moves since binding and is
            // RecyclerView.NO_POSITION while the row is being removed.
            if (!item.active) onRadioClickListener?.onRadioClicked(item, holder.adapterPosition)
        }
    }
}
