/*
 * Builds a bottom sheet in code. It asks the package manager for activities that can view the Uri
 * passed as "uri" and keeps those whose lowercased label is in the allowed list. Each kept app is
 * shown as a tappable row with its icon, followed by a Close button. Each tap is reported to the
 * listener set through setListener and then dismisses the sheet.
 */
package com.Talrerix.utils

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Locale

/** Lists the installed UPI apps named in ARG_UPI_APPS_LIST that can open "uri". */
class UpiBottomSheet : BottomSheetDialogFragment() {
    interface OnUpiTypeSelectedListener {
        fun onUpiAppSelected(data: ResolveInfo)
        fun onUpiAppClosed()
    }

    private var listener: OnUpiTypeSelectedListener? = null

    fun setListener(listener: OnUpiTypeSelectedListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val pm = ctx.packageManager
        // Labels are lowercased before the lookup but the list entries are not, so only lowercase
        // entries can match. An app labelled "Pay App" needs "pay app" in the list.
        val names = arguments?.getStringArrayList("ARG_UPI_APPS_LIST") ?: arrayListOf()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(arguments?.getString("uri") ?: ""))
        val root = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(40, 40, 40, 40) }
        root.addView(TextView(ctx).apply { text = "Pay using"; textSize = 18f })
        for (info in pm.queryIntentActivities(intent, 0)) {
            val label = info.loadLabel(pm).toString()
            if (label.lowercase(Locale.getDefault()) !in names) continue
            root.addView(TextView(ctx).apply {
                text = label
                textSize = 16f
                setPadding(0, 30, 0, 30)
                compoundDrawablePadding = 24
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are
                // first set to 72 by 72 pixels.
                setCompoundDrawables(info.loadIcon(pm).apply { setBounds(0, 0, 72, 72) }, null, null, null)
                setOnClickListener { listener?.onUpiAppSelected(info); dismiss() }
            })
        }
        root.addView(Button(ctx).apply {
            text = "Close"
            setOnClickListener { listener?.onUpiAppClosed(); dismiss() }
        })
        return root
    }
}
