/*
 * Shows a four-item list dialog and calls the listener method that matches the chosen item.
 */
package com.Talrerix.chat.ui

import android.app.Activity
import android.app.AlertDialog

object AttachFileDialog {
    interface OnFileChooserListener {
        fun onCameraSelected()
        fun onGallerySelected()
        fun onVideoSelected()
        fun onPdfSelected()
    }

    @JvmStatic
    fun FileChooserDialog(activity: Activity, title: String, listener: OnFileChooserListener) {
        // An empty title is replaced by "Send a file".
        AlertDialog.Builder(activity)
            .setTitle(title.ifEmpty { "Send a file" })
            .setItems(arrayOf("Camera", "Gallery", "Video", "PDF")) { _, which ->
                when (which) {
                    // Index 0 is Camera, 1 is Gallery and 2 is Video; the else branch takes index
                    // 3, PDF.
                    0 -> listener.onCameraSelected()
                    1 -> listener.onGallerySelected()
                    2 -> listener.onVideoSelected()
                    else -> listener.onPdfSelected()
                }
            }
            .show()
    }
}
