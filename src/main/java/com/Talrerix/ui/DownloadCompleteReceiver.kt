/*
 * Listens for DownloadManager completion broadcasts and ignores any whose id differs from the
 * downloadId it was built with. For a match, it queries DownloadManager for that download's status
 * and local URI. If the download succeeded and the file at that URI exists and is readable, it
 * passes the file to the activity's installDownloadedApk. After any matching broadcast, the
 * finally block hides the progress dialog and unregisters this receiver, so later broadcasts reach
 * it only while no match has arrived.
 */
package com.Talrerix.ui

import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.util.Log
import android.widget.Toast

import com.Talrerix.utils.AppProgressDialog

import java.io.File

class DownloadCompleteReceiver(
    private val downloadId: Long,
    private val downloadManager: DownloadManager,
    private val activity: NavigationMainActivity,
    private val appContext: Context,
    private val fileName: String,
    private val dialog: Dialog
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        Log.d("APK_INSTALL", "Received ACTION_DOWNLOAD_COMPLETE broadcast")
        // A broadcast without the extra yields -1 and is ignored, unless downloadId is itself -1.
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        Log.d("APK_INSTALL", "Broadcast for downloadId=$id, expected=$downloadId")

        if (id == downloadId) {
            val query = DownloadManager.Query().setFilterById(downloadId)

            var cursor: Cursor? = null
            try {
                cursor = downloadManager.query(query)
                // An empty cursor, or one with no row for this id, skips to cleanup without any
                // message to the user.
                if (cursor != null && cursor.moveToFirst()) {
                    val statusCol = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    val uriCol    = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)

                    // getColumnIndex returns -1 for an absent column; a failed, paused or pending
                    // status ends silently apart from the cleanup in finally.
                    if (statusCol >= 0 && cursor.getInt(statusCol) == DownloadManager.STATUS_SUCCESSFUL) {
                        Log.d("APK_INSTALL", "Download status SUCCESSFUL")

                        val localUri = if (uriCol >= 0) cursor.getString(uriCol) else null
                        Log.d("APK_INSTALL", "COLUMN_LOCAL_URI=$localUri")

                        if (localUri != null) {
                            val uri = Uri.parse(localUri)
                            // A URI with no path becomes File(""), which fails the exists check
                            // below and shows the not-found toast.
                            val file = File(uri.path ?: "")
                            Log.d("APK_INSTALL", "Primary file path from cursor=${file.absolutePath}")

                            if (!file.exists() || !file.canRead()) {
                                // Only the file this download produced is installed, never a same-named one in the shared Downloads folder
                                Toast.makeText(activity.mContext, "Downloaded file not found", Toast.LENGTH_SHORT).show()
                                Log.e("APK_INSTALL", "Downloaded file not found or not readable at its download path")
                            } else {
                                Log.d("APK_INSTALL", "Primary file exists and readable. Proceed to install")
                                activity.installDownloadedApk(appContext, file)
                            }
                        }
                    }
                }
                cursor?.close()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("APK_INSTALL", "Error processing download completion: ${e.message}")
                Toast.makeText(activity.mContext, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                // Hide dialog safely
                try { AppProgressDialog.hide(dialog) } catch (_: Exception) {}

                // Unregister receiver, ignoring failures
                try { appContext.unregisterReceiver(this) } catch (_: Exception) {}
            }
        }
    }
}
