/*
 * Shows a two-item list dialog, Camera or Gallery, and calls the matching listener method; an
 * empty title becomes "Choose image".
 */
package com.Talrerix.chat.ui

import android.app.Activity
import android.app.AlertDialog

object AttachImageDialog {
    interface OnChooseImageSource {
        fun onCamera()
        fun onGAllery()
    }

    @JvmStatic
    fun ImageChooserDialog(activity: Activity, title: String, listener: OnChooseImageSource) {
        AlertDialog.Builder(activity)
            .setTitle(title.ifEmpty { "Choose image" })
            .setItems(arrayOf("Camera", "Gallery")) { _, which ->
                if (which == 0) listener.onCamera() else listener.onGAllery()
            }
            .show()
    }
}
