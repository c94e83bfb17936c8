/*
 * Renders a chat conversation in a RecyclerView from a list of MessageModal items, where each item
 * is either a date header or a message row. Every message row inflates one layout holding both an
 * outgoing and an incoming half. The sender compared with the stored login id picks the half, and
 * msgContentType picks the text, image, audio, video, PDF or APK view inside it. Audio playback is
 * shared across rows through one MediaPlayer, the playingPosition and playingHolder fields, and a
 * Handler that ticks every 100 ms to move the seek bars. PDFs and APKs are fetched with
 * DownloadManager into the public Downloads folder and watched by a self-removing broadcast
 * receiver (PDFs are also polled), then opened in the in-app viewer or handed to the package
 * installer.
 */
package com.Talrerix.chat;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.Talrerix.R;
import com.Talrerix.chat.model.MessageModal;
import com.Talrerix.chat.ui.ChatBoardActivity;
import com.Talrerix.chat.ui.PdfViewerActivity;
import com.Talrerix.chat.ui.VideoPlayerActivity;
import com.Talrerix.chat.ui.ViewImagesActivity;
import com.Talrerix.utils.AppPreference;
import com.Talrerix.utils.AppProgressDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Implements Handler.Callback and passes itself to its Handler, so the seek-bar tick messages
 * posted to uiUpdateHandler come back to handleMessage in this class.
 */
public class MessageModalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Handler.Callback {

    /**
     * View-type id returned by getItemViewType for items flagged isDateHeader; onCreateViewHolder
     * picks the header layout from it and onBindViewHolder casts to DateHeaderViewHolder on it.
     */
    private static final int VIEW_TYPE_DATE_HEADER = 0;
    /**
     * View-type id for every other item; all such rows share one layout that contains both the
     * outgoing and incoming halves.
     */
    private static final int VIEW_TYPE_MESSAGE = 1;
    /**
     * Context used for inflation, toasts, system services, Glide loads and starting activities;
     * the download helpers take its application context to register their receivers.
     */
    private final Context mContext;
    /**
     * Host activity, used as the source of the scene-transition animations when an image or video
     * is opened.
     */
    private final ChatBoardActivity activity;
    /**
     * The same list object the caller passed in; item count, view types and every bind read it by
     * position.
     */
    private final List<MessageModal> chatList;

    /**
     * Single player shared by all rows; null before the first playback and after release, and
     * replaced whenever another row starts playing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Adapter position whose audio the player holds, or -1 when nothing is loaded; compared with
     * positions on bind, on recycle and on play/pause clicks.
     */
    private int playingPosition;
    /**
     * Holder that currently shows the playing row; tick messages write to its seek bars, and
     * onViewRecycled sets it to null so ticks stop targeting a reused holder.
     */
    private ChatViewHolder playingHolder;

    /**
     * What-code of the tick message; it only has to differ from other codes sent to
     * uiUpdateHandler, and handleMessage switches on it.
     */
    private static final int MSG_UPDATE_SEEK_BAR = 1845;
    /**
     * Delivers the periodic tick back to this adapter; calling removeMessages on it is how ticks
     * are stopped.
     */
    private final Handler uiUpdateHandler;

    /**
     * The Handler built here gets no Looper argument, so it attaches to the looper of the calling
     * thread; ticks then run on the thread that created the adapter, which must have a looper.
     */
    public MessageModalAdapter(Context mContext, ChatBoardActivity activity, ArrayList<MessageModal> messageModalArrayList) {
        this.mContext = mContext;
        this.activity = activity;
        this.chatList = messageModalArrayList;
        // -1 marks that no row is playing; no adapter position equals it, so the first play click
        // always takes the "different row" path in ChatViewHolder.onClick.
        this.playingPosition = -1;
        uiUpdateHandler = new Handler(this);
    }

    /**
     * Formats a duration in seconds as two-digit minutes and seconds, and the modulo drops whole
     * hours: 3725 gives s = 3725 % 60 = 5 and m = 62 % 60 = 2, so the text is "02:05".
     */
    public static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        return String.format("%02d:%02d", m, s);
    }

    /**
     * Hands an APK file to the system package installer. It checks the file exists, builds a uri
     * that suits the OS level, and launches an ACTION_VIEW intent typed as an Android package
     * archive. A SecurityException on launch may send the user to the unknown-sources settings
     * page. Any other failure reaches the outer catch, which shows the error and, as a last step,
     * tries a plain file-uri view intent.
     */
    private void installDownloadedApk(Context context, File file) {
        try {
            if (!file.exists()) {
                Toast.makeText(context, "APK file not found", Toast.LENGTH_SHORT).show();
                Log.e("APK_INSTALL", "installDownloadedApk: file does not exist -> " + file.getAbsolutePath());
                return;
            }

            Uri uri;
            // From Android N on, file uris cannot be passed to other apps, so a content uri is
            // built through the FileProvider registered under this authority; FileProvider throws
            // if the file lies outside the paths that provider is configured to share.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.Talrerix.provider", file);
                Log.d("APK_INSTALL", "Using FileProvider uri=" + uri);
            } else {
                // Below N the installer accepts a direct file uri.
                uri = Uri.fromFile(file);
                Log.d("APK_INSTALL", "Using file uri=" + uri);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because callers pass the application context, which has no
            // activity task of its own; CLEAR_TASK starts the installer in a freshly cleared task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Grants the installer read access to the content uri; without it the installer cannot
            // open the file behind a FileProvider uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                Log.d("APK_INSTALL", "Attempting to resolve installer activity...");
                // resolveActivity returns null when no installed app handles the package-archive
                // type, and a toast is shown instead of letting startActivity throw
                // ActivityNotFoundException.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    Log.d("APK_INSTALL", "Installer activity found. Launching installer");
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "No app available to install APK", Toast.LENGTH_SHORT).show();
                    Log.e("APK_INSTALL", "No activity can handle ACTION_INSTALL_PACKAGE");
                }
            } catch (SecurityException se) {
                Log.e("APK_INSTALL", "SecurityException starting installer: " + se.getMessage());
                // Fallback: check if user needs to allow unknown sources
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!context.getPackageManager().canRequestPackageInstalls()) {
                        Log.d("APK_INSTALL", "Redirecting to unknown app sources settings");
                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                        settingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(settingsIntent);
                        Toast.makeText(context, "Please allow installation from unknown sources and try again", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Below API 26, or when installs are already allowed, the exception is rethrown
                // into the outer catch, which shows the error toast and takes the fallback path.
                throw se;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Install failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("APK_INSTALL", "Install failed: " + e.getMessage());
            
            // Last resort: try opening file with any app that can handle it
            try {
                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW);
                fallbackIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(fallbackIntent);
            } catch (Exception fallbackException) {
                // Reached when the fallback launch also throws; the user is pointed to Downloads,
                // which is where downloadAndInstallApk asks DownloadManager to save the file.
                Toast.makeText(context, "Please install the APK manually from Downloads folder", Toast.LENGTH_LONG).show();
                Log.e("APK_INSTALL", "Fallback open failed: " + fallbackException.getMessage());
            }
        }
    }

    /**
     * Turns a stored timestamp of the form yyyy-MM-dd HH:mm:ss into a 12-hour clock time in the
     * default locale; a time part of 14:30:00 becomes "02:30" followed by the locale's PM marker.
     * Text that does not match the input pattern is logged and yields an empty string, so the time
     * view shows nothing rather than the raw value.
     */
    private String getChatTime(String str_date) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "hh:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.getDefault());

        java.util.Date date = null;
        String str = "";

        try {
            date = inputFormat.parse((str_date));
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Returns its argument unchanged. All message and caption text that is shown or copied passes
     * through this one call, so changing it changes all of those places at once.
     */
    private String decodeFromB64(String base64String) {
        return base64String;
    }

    // Method to download PDF file
    private void downloadPdf(String pdfUrl, String fileName, ImageButton viewButton, boolean isSentMessage) {
        // Queues the PDF with DownloadManager into public Downloads under fileName, then watches
        // for the end of the download in two ways: a receiver on ACTION_DOWNLOAD_COMPLETE matched
        // to this download's id, and a poll on the main looper once a second. On success either
        // path switches the row's button to the view icon and opens the file in PdfViewerActivity;
        // on failure it shows a toast. Errors while building or queuing the request, such as a URL
        // without an http or https scheme, land in the last catch.
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfUrl));
            request.setTitle(fileName);
            request.setDescription("Downloading PDF file");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The saved name is the same one isPdfDownloaded and openPdfFile look up later, so the
            // three must stay in step.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                // Id of this download. The completion broadcast carries the id of whichever
                // download finished, and the status queries filter on it.
                long downloadId = downloadManager.enqueue(request);

                // Show a small hint that download started
                Toast.makeText(mContext, "Download started…", Toast.LENGTH_SHORT).show();

                // Registration and unregistration both use this one application-context object,
                // because unregisterReceiver must be called on the context the receiver was
                // registered with.
                Context appContext = mContext.getApplicationContext();
                final Handler handler = new Handler(Looper.getMainLooper());
                // One-slot array so the receiver, which is created before the Runnable exists, can
                // still reach it: anonymous classes capture only effectively final locals, and the
                // slot is filled before this method returns.
                final Runnable[] pollTask = new Runnable[1];
                // Listen for download completion; whichever of it and the polling below sees the end first stops the other
                BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // A broadcast for another download carries a different id and falls
                        // through untouched, leaving this receiver registered for its own.
                        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        if (id == downloadId) {
                            // Cancels the pending poll so the two paths do not both update the
                            // button and open the viewer.
                            handler.removeCallbacks(pollTask[0]);
                            try {
                                DownloadManager.Query query = new DownloadManager.Query();
                                query.setFilterById(downloadId);
                                Cursor cursor = downloadManager.query(query);
                                if (cursor != null && cursor.moveToFirst()) {
                                    int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                    // getColumnIndex returns -1 when the column is absent; status
                                    // then becomes -1, which matches neither the success branch
                                    // nor the failure branch.
                                    int status = statusIndex >= 0 ? cursor.getInt(statusIndex) : -1;
                                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                        // Ensure UI updates happen on main thread
                                        new Handler(Looper.getMainLooper()).post(() -> {
                                            setPdfButtonState(viewButton, true, isSentMessage);
                                            openPdfFile(fileName);
                                        });
                                    } else if (status == DownloadManager.STATUS_FAILED) {
                                        Toast.makeText(mContext, "Download failed", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    // Once its own id has been handled, the receiver removes
                                    // itself whatever the status; the catch swallows the error
                                    // raised if the poll has already unregistered it.
                                    appContext.unregisterReceiver(this);
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                };
                ContextCompat.registerReceiver(appContext,
                        onDownloadComplete,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                        ContextCompat.RECEIVER_NOT_EXPORTED);

                // Fallback polling in case the broadcast does not fire
                final int[] attempts = {0};
                // Each run queries this download's status. A successful or failed status
                // unregisters the receiver, updates the button or shows a toast, and returns
                // without rescheduling. Any other status, a missing row or an exception falls
                // through to the reschedule check.
                pollTask[0] = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(downloadId);
                            Cursor cursor = downloadManager.query(query);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                    int status = statusIndex >= 0 ? cursor.getInt(statusIndex) : -1;
                                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                        // Closed here because the shared close further down is
                                        // skipped by these early returns.
                                        cursor.close();
                                        appContext.unregisterReceiver(onDownloadComplete);
                                        // The handler was built on the main looper, so the button
                                        // and the activity start can be touched directly from this
                                        // Runnable.
                                        setPdfButtonState(viewButton, true, isSentMessage);
                                        openPdfFile(fileName);
                                        return; // stop polling
                                    } else if (status == DownloadManager.STATUS_FAILED) {
                                        Toast.makeText(mContext, "Download failed", Toast.LENGTH_SHORT).show();
                                        cursor.close();
                                        appContext.unregisterReceiver(onDownloadComplete);
                                        return; // stop polling
                                    }
                                }
                                cursor.close();
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                        // The test reads the counter before incrementing it, so reposts happen
                        // while it is 0 through 299. That gives at most 301 runs, the last about
                        // 301 seconds after enqueue, after which only the receiver is left
                        // watching.
                        if (attempts[0]++ < 300) { // poll up to ~5 minutes if needed
                            handler.postDelayed(pollTask[0], 1000);
                        }
                    }
                };
                // The first check runs one second after enqueue; each later check is scheduled
                // from inside the Runnable itself.
                handler.postDelayed(pollTask[0], 1000);
            } else {
                // getSystemService can return null, and then nothing is queued.
                Toast.makeText(mContext, "Download service not available", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Error starting download: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Helper method to set button state
    private void setPdfButtonState(ImageButton button, boolean isDownloaded, boolean isSentMessage) {
        // The icon follows the download state and the sender: an eye once the file is on disk,
        // otherwise a download arrow whose drawable differs for sent and received rows. The tint
        // depends on the sender only, white on sent rows and a fixed colour on received ones.
        // SRC_IN replaces the drawable's own colours with that tint.
        if (isDownloaded) {
            button.setImageResource(R.drawable.baseline_remove_red_eye_24);
        } else {
            if (isSentMessage) {
                button.setImageResource(R.drawable.baseline_download_24);
            } else {
                button.setImageResource(R.drawable.baseline_download_24_2);
            }
        }

        int color = isSentMessage ? Color.WHITE : Color.parseColor("#0B2F5B");
        button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    // Method to open PDF file
    private void openPdfFile(String fileName) {
        // Looks in the same Downloads folder downloadPdf writes to, and passes the absolute path
        // plus the name as title to PdfViewerActivity. NEW_TASK lets the start work when mContext
        // is not an activity. A missing file gives a toast asking the user to download it first.
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            if (file.exists()) {
                Intent pdfViewerIntent = new Intent(mContext, PdfViewerActivity.class);
                pdfViewerIntent.putExtra(PdfViewerActivity.EXTRA_FILE_PATH, file.getAbsolutePath());
                pdfViewerIntent.putExtra(PdfViewerActivity.EXTRA_PDF_TITLE, fileName);
                pdfViewerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(pdfViewerIntent);
            } else {
                Toast.makeText(mContext, "PDF file not found. Please download it first.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Error opening PDF: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A zero-length file counts as not downloaded, so an empty leftover makes the row show the
     * download icon again, and a tap fetches the file anew.
     */
    private boolean isPdfDownloaded(String fileName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        return file.exists() && file.length() > 0;
    }

    /**
     * Queues an APK download into public Downloads, shows a progress dialog, and registers a
     * receiver for this download's completion. When the status is successful, the receiver reads
     * the on-disk path from COLUMN_LOCAL_URI and passes that file to installDownloadedApk. After
     * handling its own id, the receiver hides the dialog and unregisters itself, whatever the
     * outcome.
     */
    private void downloadAndInstallApk(String apkUrl, String fileName) {
        try {
            Log.d("APK_INSTALL", "downloadAndInstallApk: url=" + apkUrl + ", fileName=" + fileName);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
            request.setTitle(fileName);
            request.setDescription("Downloading APK");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            // Types the download record as a package archive; the installer intent sets the same
            // type on its own uri later.
            request.setMimeType("application/vnd.android.package-archive");

            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                // The dialog is created before enqueue so the receiver below captures this exact
                // instance and hides it when the download ends.
                Dialog dialog = new Dialog(mContext);
                long downloadId = downloadManager.enqueue(request);
                Toast.makeText(mContext, "Downloading…", Toast.LENGTH_SHORT).show();
                Log.d("APK_INSTALL", "Enqueued download with id=" + downloadId);

                // Show loader while downloading/preparing install
                try {
                    // A failure to show the loader is swallowed so it cannot stop a download that
                    // is already queued.
                    AppProgressDialog.show(dialog);
                } catch (Exception ignored) {
                }

                // Listen for completion and then launch installer
                Context appContext = mContext.getApplicationContext();
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        Log.d("APK_INSTALL", "Received ACTION_DOWNLOAD_COMPLETE broadcast");
                        // Same id check as for PDFs: broadcasts for other downloads are ignored
                        // and leave the dialog and receiver in place.
                        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        Log.d("APK_INSTALL", "Broadcast for downloadId=" + id + ", expected=" + downloadId);
                        if (id == downloadId) {
                            try {
                                DownloadManager.Query query = new DownloadManager.Query();
                                query.setFilterById(downloadId);
                                Cursor cursor = downloadManager.query(query);
                                if (cursor != null && cursor.moveToFirst()) {
                                    int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                    int localUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                                    // A missing status column or any status other than successful
                                    // skips the install; only the cleanup in finally runs.
                                    if (statusIndex >= 0 && cursor.getInt(statusIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                                        Log.d("APK_INSTALL", "Download status SUCCESSFUL");
                                        String localUriStr = localUriIndex >= 0 ? cursor.getString(localUriIndex) : null;
                                        Log.d("APK_INSTALL", "COLUMN_LOCAL_URI=" + localUriStr);
                                        if (localUriStr != null) {
                                            Uri localUri = Uri.parse(localUriStr);
                                            // COLUMN_LOCAL_URI holds a uri string whose path part
                                            // is taken as the file location. A null path becomes
                                            // an empty path, which fails the exists check below
                                            // instead of throwing.
                                            File file = new File(localUri.getPath() == null ? "" : localUri.getPath());
                                            Log.d("APK_INSTALL", "Primary file path from cursor=" + file.getAbsolutePath());
                                            if (file.exists() && file.canRead()) {
                                                Log.d("APK_INSTALL", "Primary file exists and readable. Proceed to install");
                                                // Passes the application context, which is why
                                                // installDownloadedApk adds NEW_TASK to every intent
                                                // it starts.
                                                installDownloadedApk(appContext, file);
                                            } else {
                                                // Only the file this download produced is installed, never a same-named one in the shared Downloads folder
                                                Toast.makeText(mContext, "Downloaded file not found", Toast.LENGTH_SHORT).show();
                                                Log.e("APK_INSTALL", "Downloaded file not found or not readable at its download path");
                                            }
                                        }
                                    }
                                }
                                if (cursor != null) cursor.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("APK_INSTALL", "Error processing download completion: " + e.getMessage());
                                Toast.makeText(mContext, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            } finally {
                                try {
                                    // Runs for every completion carrying this id, successful or
                                    // not, so the loader does not outlive the download.
                                    AppProgressDialog.hide(dialog);
                                } catch (Exception ignored) {
                                }
                                try {
                                    appContext.unregisterReceiver(this);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                };
                // Registered on the same application context the receiver later unregisters itself
                // from.
                ContextCompat.registerReceiver(appContext,
                        receiver,
                        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                        ContextCompat.RECEIVER_EXPORTED);
                Log.d("APK_INSTALL", "Registered download complete receiver (exported) for id=" + downloadId);
            } else {
                Toast.makeText(mContext, "Download service not available", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("APK_INSTALL", "Failed to start download: " + e.getMessage());
            try {
                AppProgressDialog.hide(new Dialog(mContext));
            } catch (Exception ignored) {
            }
            Toast.makeText(mContext, "APK download failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Header rows only take their dateHeader text. Message rows get their text set, then
     * updateNonPlayingView lays out the whole row. For the playing position the holder is also
     * recorded, and updatePlayingView restores the seek-bar position and pause icon, which is how
     * the playback display survives a row scrolling out and back in.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_DATE_HEADER) {
            DateHeaderViewHolder headerHolder = (DateHeaderViewHolder) holder;
            headerHolder.dateHeaderText.setText(chatList.get(position).dateHeader);
        } else {
            final ChatViewHolder viewHolder = (ChatViewHolder) holder;
            viewHolder.tvMessage.setText(decodeFromB64(chatList.get(position).message));
            if (position == playingPosition) {
                playingHolder = viewHolder;
                updateNonPlayingView(viewHolder, position);
                updatePlayingView();
            } else {
                updateNonPlayingView(viewHolder, position);
            }
        }
    }

    /**
     * Each item is either a header or a message, decided by its isDateHeader flag; the id returned
     * here drives both the layout choice in onCreateViewHolder and the cast in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (chatList.get(position).isDateHeader) {
            return VIEW_TYPE_DATE_HEADER;
        }
        return VIEW_TYPE_MESSAGE;
    }

    /**
     * Syncs the playing row with the player. The row holds both halves, so both seek bars get the
     * duration in milliseconds as max and the current position as progress, and both are enabled
     * for dragging. While playing, a tick is queued 100 ms ahead and both buttons show pause;
     * otherwise pending ticks are cleared and the buttons show play. Requires mediaPlayer and
     * playingHolder to be set.
     */
    private void updatePlayingView() {
        try {
            // Each bar sits in its own try, so a failure on one still lets the other update.
            playingHolder.sbMediaProgress.setMax(mediaPlayer.getDuration());
            playingHolder.sbMediaProgress.setProgress(mediaPlayer.getCurrentPosition());
            playingHolder.sbMediaProgress.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            playingHolder.sbInMediaProgress.setMax(mediaPlayer.getDuration());
            playingHolder.sbInMediaProgress.setProgress(mediaPlayer.getCurrentPosition());
            playingHolder.sbInMediaProgress.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaPlayer.isPlaying()) {
            // handleMessage reposts each tick, so one message queued here starts a 100 ms loop
            // that runs until removeMessages is called.
            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
            playingHolder.ivPlayPauseMedia.setImageResource(R.drawable.icf_pause);
            playingHolder.ivInPlayPauseMedia.setImageResource(R.drawable.icf_pause);
        } else {
            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
            playingHolder.ivPlayPauseMedia.setImageResource(R.drawable.icf_play_button);
            playingHolder.ivInPlayPauseMedia.setImageResource(R.drawable.icf_play_button);
        }
    }

    /**
     * Lays out a message row for its item and resets any playback display. The sender is compared
     * with the stored "userLoginId" preference: a match shows the outgoing half with delivery
     * ticks, anything else the incoming half. Inside each half, msgContentType picks the visible
     * content view, and a quote box appears when reply text or a reply name exists.
     */
    @SuppressLint("CheckResult")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void updateNonPlayingView(ChatViewHolder chatViewHolder, int position) {
        // Ticks stop first when this holder is the playing one, so the reset below is not
        // overwritten 100 ms later.
        if (chatViewHolder == playingHolder) {
            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
        }
        try {
            // Objects.equals tolerates null on either side, and two nulls count as equal, so the
            // row then takes the outgoing branch.
            if (Objects.equals(chatList.get(position).sender, AppPreference.getStringPreference(mContext, "userLoginId"))) {
                // Long-pressing the outgoing bubble opens a no-title dialog with copy and close
                // actions. The listener is rebuilt on every bind, so it captures the position of
                // the current item.
                chatViewHolder.llContainerOutgoingMessages.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final Dialog dialog = new Dialog(mContext);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.setContentView(R.layout.dialog_chat_longclick);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView txCopy = dialog.findViewById(R.id.txCopy);
                        ImageView txClose = dialog.findViewById(R.id.txClose);
                        txCopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Copies the text of the item at the position captured at bind
                                // time.
                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(decodeFromB64(chatList.get(position).message));
                                Toast.makeText(mContext, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                        txClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return true;
                    }
                });
                // The outgoing half uses its own time view; the incoming branch sets
                // tvInMessageTime instead.
                chatViewHolder.tvMessageTime.setText(getChatTime(chatList.get(position).dateTime));
                chatViewHolder.llContainerOutgoingMessages.setVisibility(View.VISIBLE);
                chatViewHolder.llContainerIncomingMessages.setVisibility(View.GONE);
                // Tick choice: isRead shows the blue double tick; otherwise messStatus 3 shows no
                // tick and any other status shows the plain double tick.
                if (chatList.get(position).isRead) {
                    chatViewHolder.ivMessageStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icf_double_tick_indicator_blue));
                } else {
                    if (chatList.get(position).messStatus == 3) {
                        chatViewHolder.ivMessageStatus.setImageDrawable(null);
                    } else {
                        chatViewHolder.ivMessageStatus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icf_double_tick_indicator));
                    }
                }
                // With messStatus 3 the row keeps only the text view and the method returns,
                // skipping content-type and quote handling.
                if (chatList.get(position).messStatus == 3) {
                    chatViewHolder.rlImageContainer.setVisibility(View.GONE);
                    chatViewHolder.rlMediaView.setVisibility(View.GONE);
                    chatViewHolder.rlPdfContainer.setVisibility(View.GONE);
                    chatViewHolder.replyLayout.setVisibility(View.GONE);
                    chatViewHolder.tvMessage.setVisibility(View.VISIBLE);
                    return;
                }
                // Outgoing rows act on types 1 to 5: 2 and 3 share the image layout, 4 shows the
                // audio player, 5 the PDF card and 1 plain text. Each branch sets the visibility
                // of the sibling containers too, so a reused holder does not keep the views of an
                // earlier item.
                if (chatList.get(position).msgContentType == 2 || chatList.get(position).msgContentType == 3) {
                    chatViewHolder.rlImageContainer.setVisibility(View.VISIBLE);
                    chatViewHolder.ivChatFile.setVisibility(View.VISIBLE);
                    chatViewHolder.rlMediaView.setVisibility(View.GONE);
                    chatViewHolder.rlPdfContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInApkContainer.setVisibility(View.GONE);
                    chatViewHolder.tvMessage.setVisibility(View.GONE);
                    chatViewHolder.tvMediaProgressTime.setVisibility(View.GONE);

                    // The caption under the image shows only when the message text is non-empty.
                    if (chatList.get(position).message != null && !chatList.get(position).message.isEmpty()) {
                        chatViewHolder.tvImgMessage.setVisibility(View.VISIBLE);
                        chatViewHolder.tvImgMessage.setText(decodeFromB64(chatList.get(position).message));
                    } else {
                        chatViewHolder.tvImgMessage.setVisibility(View.GONE);
                    }
                    RequestOptions options = new RequestOptions();
                    // The call changes this options object in place and its return value is
                    // ignored, which is why CheckResult is suppressed on the method; ALL caches
                    // both the source and the resized image on disk.
                    options.diskCacheStrategy(DiskCacheStrategy.ALL);
                    // Loads images[0] when it is present and non-empty, otherwise msgFile;
                    // ImageClickListener makes the same choice when it opens the viewer.
                    if (chatList.get(position).images != null && !chatList.get(position).images.isEmpty() && chatList.get(position).images.get(0) != null && !chatList.get(position).images.get(0).isEmpty()) {
                        Glide.with(mContext).load(chatList.get(position).images.get(0)).apply(options).into(chatViewHolder.ivChatFile);
                    } else {
                        Glide.with(mContext).load(chatList.get(position).msgFile).apply(options).into(chatViewHolder.ivChatFile);
                    }
                    chatViewHolder.ivChatFile.setOnClickListener(new ImageClickListener(position, chatViewHolder));
                }

                if (chatList.get(position).msgContentType == 4) {
                    chatViewHolder.rlImageContainer.setVisibility(View.GONE);
                    chatViewHolder.ivChatFile.setVisibility(View.GONE);
                    chatViewHolder.tvMessage.setVisibility(View.GONE);
                    chatViewHolder.rlMediaView.setVisibility(View.VISIBLE);
                    chatViewHolder.rlPdfContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInApkContainer.setVisibility(View.GONE);
                    // The bar starts disabled at 0 and only updatePlayingView enables it, so only
                    // the playing row can be dragged, and onProgressChanged never seeks from an
                    // idle row.
                    chatViewHolder.sbMediaProgress.setEnabled(false);
                    chatViewHolder.sbMediaProgress.setProgress(0);
                    chatViewHolder.tvMediaProgressTime.setVisibility(View.VISIBLE);
                    // messAudioDuration is read as seconds; for example 95 shows "01:35".
                    chatViewHolder.tvMediaProgressTime.setText(convertSecondsToHMmSs(chatList.get(position).messAudioDuration));
                    chatViewHolder.ivPlayPauseMedia.setImageResource(R.drawable.icf_play_button);
                }

                if (chatList.get(position).msgContentType == 5) {
                    chatViewHolder.rlImageContainer.setVisibility(View.GONE);
                    chatViewHolder.ivChatFile.setVisibility(View.GONE);
                    chatViewHolder.rlMediaView.setVisibility(View.GONE);
                    chatViewHolder.tvMessage.setVisibility(View.GONE);
                    chatViewHolder.rlPdfContainer.setVisibility(View.VISIBLE);
                    chatViewHolder.rlInApkContainer.setVisibility(View.GONE);

                    if (chatList.get(position).pdfs != null && !chatList.get(position).pdfs.isEmpty() && chatList.get(position).pdfs.get(0) != null && !chatList.get(position).pdfs.get(0).isEmpty()) {
                        String pdfUrl = chatList.get(position).pdfs.get(0);
                        // The file name is the text after the last slash: a URL ending in
                        // /docs/report.pdf gives report.pdf, and a string with no slash is used
                        // whole because lastIndexOf returns -1.
                        String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1);
                        chatViewHolder.tvPdfFileName.setText(fileName);
                        chatViewHolder.tvPdfFileSize.setText("PDF Document");
                        // The icon reflects disk state at bind time, while the click below checks
                        // again, so it picks open or download by the state at the moment of the
                        // tap.
                        boolean isDownloaded = isPdfDownloaded(fileName);
                        // true selects the sent-row style, the white tint.
                        setPdfButtonState(chatViewHolder.btnDownloadPdf, isDownloaded, true);
                        chatViewHolder.btnDownloadPdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isPdfDownloaded(fileName)) openPdfFile(fileName);
                                else downloadPdf(pdfUrl, fileName, chatViewHolder.btnDownloadPdf, true);
                            }
                        });
                    }
                }

                if (chatList.get(position).msgContentType == 1) {
                    chatViewHolder.rlImageContainer.setVisibility(View.GONE);
                    chatViewHolder.ivChatFile.setVisibility(View.GONE);
                    chatViewHolder.rlMediaView.setVisibility(View.GONE);
                    chatViewHolder.rlPdfContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInApkContainer.setVisibility(View.GONE);
                    chatViewHolder.tvMessage.setVisibility(View.VISIBLE);
                    chatViewHolder.tvMediaProgressTime.setVisibility(View.GONE);
                    chatViewHolder.tvMessage.setText(decodeFromB64(chatList.get(position).message));
                }

                Log.e("ROW1", "replyMessage: " + chatList.get(position).replyMessage + "replyName: " + chatList.get(position).replyName);
                // The box shows when either field is non-empty. If the reply text is empty, the
                // quote falls back to a label taken from this message's own attachment lists,
                // checked in the order images, audios, videos, pdfs; when none match, the empty
                // reply text is used.
                if (!TextUtils.isEmpty(chatList.get(position).replyMessage) || !TextUtils.isEmpty(chatList.get(position).replyName)) {
                    chatViewHolder.replyLayout.setVisibility(View.VISIBLE);
                    chatViewHolder.replyLayoutIn.setVisibility(View.GONE);
                    chatViewHolder.quotedMessage.setText(chatList.get(position).replyMessage);
                    chatViewHolder.quotedUsername.setText(chatList.get(position).replyName);
                    // The thumbnail is hidden when there is no reply image, so a reused holder
                    // does not keep the picture from an earlier quote.
                    if (chatList.get(position).replyImages != null && !chatList.get(position).replyImages.isEmpty() && chatList.get(position).replyImages.get(0) != null) {
                        RequestOptions options = new RequestOptions();
                        options.diskCacheStrategy(DiskCacheStrategy.ALL);
                        Glide.with(mContext).load(chatList.get(position).replyImages.get(0)).apply(options).into(chatViewHolder.imageQuote);
                        chatViewHolder.imageQuote.setVisibility(View.VISIBLE);
                    } else {
                        chatViewHolder.imageQuote.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(chatList.get(position).replyMessage)) {
                        if (chatList.get(position).images != null && !chatList.get(position).images.isEmpty() && chatList.get(position).images.get(0) != null && !chatList.get(position).images.get(0).isEmpty()) {
                            Log.e("File", "images");
                            chatViewHolder.quotedMessage.setText("Image");
                        } else {
                            if (chatList.get(position).audios != null && !chatList.get(position).audios.isEmpty() && chatList.get(position).audios.get(0) != null && !chatList.get(position).audios.get(0).isEmpty()) {
                                chatViewHolder.quotedMessage.setText("Audio");
                                Log.e("File", "Audio");
                            } else {
                                if (chatList.get(position).videos != null && !chatList.get(position).videos.isEmpty() && chatList.get(position).videos.get(0) != null && !chatList.get(position).videos.get(0).isEmpty()) {
                                    chatViewHolder.quotedMessage.setText("Video");
                                    Log.e("File", "Video");
                                } else {
                                    if (chatList.get(position).pdfs != null && !chatList.get(position).pdfs.isEmpty() && chatList.get(position).pdfs.get(0) != null && !chatList.get(position).pdfs.get(0).isEmpty()) {
                                        chatViewHolder.quotedMessage.setText("PDF");
                                        Log.e("File", "PDF");
                                    } else {
                                        Log.e("File", "else");
                                        chatViewHolder.quotedMessage.setText(chatList.get(position).replyMessage);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Both quote boxes are hidden, so neither half of a reused row keeps an old
                    // quote.
                    chatViewHolder.replyLayout.setVisibility(View.GONE);
                    chatViewHolder.replyLayoutIn.setVisibility(View.GONE);
                }
            }
            else {
                // The incoming half sets its own time view, and its long-press copy dialog works
                // like the outgoing one.
                chatViewHolder.tvInMessageTime.setText(getChatTime(chatList.get(position).dateTime));
                chatViewHolder.llContainerOutgoingMessages.setVisibility(View.GONE);
                chatViewHolder.llContainerIncomingMessages.setVisibility(View.VISIBLE);
                chatViewHolder.llContainerIncomingMessages.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final Dialog dialog = new Dialog(mContext);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialog.setContentView(R.layout.dialog_chat_longclick);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        TextView txCopy = dialog.findViewById(R.id.txCopy);
                        ImageView txClose = dialog.findViewById(R.id.txClose);
                        txCopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(decodeFromB64(chatList.get(position).message));
                                Toast.makeText(mContext, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                        txClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        return true;
                    }
                });

                // Check if the message is deleted
                if (chatList.get(position).isDeleted) {
                    // isDeleted rows show only the deleted notice and return early, so content and
                    // quote handling is skipped and the incoming text is hidden.
                    chatViewHolder.rlInChatImageContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInMediaView.setVisibility(View.GONE);
                    chatViewHolder.rlInPdfContainer.setVisibility(View.GONE);
                    chatViewHolder.tvInMessageDeleted.setVisibility(View.VISIBLE);
                    chatViewHolder.rlInChatVideoContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInApkContainer.setVisibility(View.GONE);
                    chatViewHolder.tvInMessage.setVisibility(View.GONE);
                    return;
                }

                // Besides the types the outgoing half handles, incoming rows add type 6 for video
                // and type 7 for an APK card.
                if (chatList.get(position).msgContentType == 2 || chatList.get(position).msgContentType == 3) {
                    chatViewHolder.rlImageContainer.setVisibility(View.VISIBLE);
                    chatViewHolder.rlInChatImageContainer.setVisibility(View.VISIBLE);
                    chatViewHolder.ivInChatFile.setVisibility(View.VISIBLE);
                    chatViewHolder.rlInMediaView.setVisibility(View.GONE);
                    chatViewHolder.rlInPdfContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInApkContainer.setVisibility(View.GONE);
                    chatViewHolder.tvInMessage.setVisibility(View.GONE);
                    chatViewHolder.tvInMessageDeleted.setVisibility(View.GONE);
                    chatViewHolder.tvInImgMessage.setVisibility(View.GONE);
                    chatViewHolder.tvInMediaProgressTime.setVisibility(View.GONE);
                    chatViewHolder.rlInChatVideoContainer.setVisibility(View.GONE);

                    if (chatList.get(position).message != null && !chatList.get(position).message.isEmpty()) {
                        chatViewHolder.tvInImgMessage.setVisibility(View.VISIBLE);
                        chatViewHolder.tvInImgMessage.setText(decodeFromB64(chatList.get(position).message));
                    } else {
                        chatViewHolder.tvInImgMessage.setVisibility(View.GONE);
                    }
                    RequestOptions options = new RequestOptions();
                    options.diskCacheStrategy(DiskCacheStrategy.ALL);
                    if (chatList.get(position).images != null && !chatList.get(position).images.isEmpty() && chatList.get(position).images.get(0) != null && !chatList.get(position).images.get(0).isEmpty()) {
                        Glide.with(mContext).load(chatList.get(position).images.get(0)).apply(options).into(chatViewHolder.ivInChatFile);
                    }
                    // The viewer opens only when images[0] exists. It gets the item id and that
                    // URL, with ivInChatFile as the shared element of the transition.
                    chatViewHolder.ivInChatFile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity,
                                    chatViewHolder.ivInChatFile,
                                    chatViewHolder.ivInChatFile.getTransitionName());
                            if (chatList.get(position).images != null && !chatList.get(position).images.isEmpty() && chatList.get(position).images.get(0) != null && !chatList.get(position).images.get(0).isEmpty()) {
                                mContext.startActivity(new Intent(mContext, ViewImagesActivity.class)
                                        .putExtra("IMAGE_ID", chatList.get(position).id)
                                        .putExtra("IMAGE_PATH", chatList.get(position).images.get(0)), options.toBundle());
                            }
                        }
                    });
                }
                // Shows the video card and an optional caption. The audio bar is also reset here
                // in case this holder last showed audio. A tap opens VideoPlayerActivity with a
                // shared-element transition from the placeholder.
                if (chatList.get(position).msgContentType == 6) {
                    chatViewHolder.rlInChatImageContainer.setVisibility(View.GONE);
                    chatViewHolder.ivInChatFile.setVisibility(View.GONE);
                    chatViewHolder.rlImageContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInMediaView.setVisibility(View.GONE);
                    chatViewHolder.rlInChatVideoContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInPdfContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInApkContainer.setVisibility(View.GONE);
                    chatViewHolder.tvInMessage.setVisibility(View.GONE);
                    chatViewHolder.tvInMessageDeleted.setVisibility(View.GONE);

                    chatViewHolder.sbInMediaProgress.setEnabled(false);
                    chatViewHolder.sbInMediaProgress.setProgress(0);
                    chatViewHolder.tvInMediaProgressTime.setVisibility(View.GONE);

                    chatViewHolder.rlInChatVideoContainer.setVisibility(View.VISIBLE);
                    if (chatList.get(position).message != null && !chatList.get(position).message.isEmpty()) {
                        chatViewHolder.tvInVideoMessage.setVisibility(View.VISIBLE);
                        chatViewHolder.tvInVideoMessage.setText(decodeFromB64(chatList.get(position).message));
                    } else {
                        chatViewHolder.tvInVideoMessage.setVisibility(View.GONE);
                    }

                    chatViewHolder.rlInChatVideoContainer.setOnClickListener(new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void onClick(View v) {
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity,
                                    chatViewHolder.video_placeholder,
                                    chatViewHolder.video_placeholder.getTransitionName());
                            // Requires videos to hold at least one entry for a type-6 item, since
                            // the tap reads its first element.
                            mContext.startActivity(new Intent(mContext, VideoPlayerActivity.class).putExtra("VIDEO", chatList.get(position).videos.get(0)), options.toBundle());
                        }
                    });
                }

                // Same audio setup as the outgoing branch, using the incoming bar, button and
                // duration text.
                if (chatList.get(position).msgContentType == 4) {
                    chatViewHolder.rlInChatVideoContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInChatImageContainer.setVisibility(View.GONE);
                    chatViewHolder.ivInChatFile.setVisibility(View.GONE);
                    chatViewHolder.rlImageContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInMediaView.setVisibility(View.VISIBLE);
                    chatViewHolder.rlInPdfContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInApkContainer.setVisibility(View.GONE);
                    chatViewHolder.tvInMessage.setVisibility(View.GONE);
                    chatViewHolder.tvInMessageDeleted.setVisibility(View.GONE);
                    chatViewHolder.sbInMediaProgress.setEnabled(false);
                    chatViewHolder.sbInMediaProgress.setProgress(0);
                    chatViewHolder.tvInMediaProgressTime.setVisibility(View.VISIBLE);
                    chatViewHolder.tvInMediaProgressTime.setText(convertSecondsToHMmSs(chatList.get(position).messAudioDuration));
                    chatViewHolder.ivInPlayPauseMedia.setImageResource(R.drawable.icf_play_button);
                }

                // PDF card for received messages; false below selects the received-row icon and
                // tint.
                if (chatList.get(position).msgContentType == 5) {
                    chatViewHolder.rlInChatVideoContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInChatImageContainer.setVisibility(View.GONE);
                    chatViewHolder.ivInChatFile.setVisibility(View.GONE);
                    chatViewHolder.rlImageContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInMediaView.setVisibility(View.GONE);
                    chatViewHolder.tvInMessage.setVisibility(View.GONE);
                    chatViewHolder.tvInMessageDeleted.setVisibility(View.GONE);
                    chatViewHolder.rlInPdfContainer.setVisibility(View.VISIBLE);
                    chatViewHolder.rlInApkContainer.setVisibility(View.GONE);

                    if (chatList.get(position).pdfs != null && !chatList.get(position).pdfs.isEmpty() && chatList.get(position).pdfs.get(0) != null && !chatList.get(position).pdfs.get(0).isEmpty()) {
                        String pdfUrl = chatList.get(position).pdfs.get(0);
                        String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1);
                        chatViewHolder.tvInPdfFileName.setText(fileName);
                        chatViewHolder.tvInPdfFileSize.setText("PDF Document");
                        boolean isDownloaded = isPdfDownloaded(fileName);
                        setPdfButtonState(chatViewHolder.btnInDownloadPdf, isDownloaded, false);
                        chatViewHolder.btnInDownloadPdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (isPdfDownloaded(fileName)) openPdfFile(fileName);
                                else downloadPdf(pdfUrl, fileName, chatViewHolder.btnInDownloadPdf, false);
                            }
                        });
                    }
                }

                // The APK card shows the message text above it. The button downloads and installs
                // the file named by the text after the last slash of apks[0], with no check for an
                // earlier download, so each tap queues a new download.
                if (chatList.get(position).msgContentType == 7) {
                    chatViewHolder.rlInChatVideoContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInChatImageContainer.setVisibility(View.GONE);
                    chatViewHolder.ivInChatFile.setVisibility(View.GONE);
                    chatViewHolder.rlImageContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInMediaView.setVisibility(View.GONE);
                    chatViewHolder.tvInMessage.setVisibility(View.VISIBLE);
                    chatViewHolder.tvInMessageDeleted.setVisibility(View.GONE);
                    chatViewHolder.rlInPdfContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInApkContainer.setVisibility(View.VISIBLE);
                    chatViewHolder.tvInMessage.setText(decodeFromB64(chatList.get(position).message));

                    if (chatList.get(position).apks != null && !chatList.get(position).apks.isEmpty() && chatList.get(position).apks.get(0) != null && !chatList.get(position).apks.get(0).isEmpty()) {
                        String apkUrl = chatList.get(position).apks.get(0);
                        String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
                        chatViewHolder.tvInApkFileName.setText(fileName);
                        chatViewHolder.tvInApkFileInfo.setText("APK Package");
                        chatViewHolder.btnInInstallApk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                downloadAndInstallApk(apkUrl, fileName);
                            }
                        });
                    }
                }

                if (chatList.get(position).msgContentType == 1) {
                    chatViewHolder.rlInChatImageContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInChatVideoContainer.setVisibility(View.GONE);
                    chatViewHolder.ivInChatFile.setVisibility(View.GONE);
                    chatViewHolder.rlImageContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInPdfContainer.setVisibility(View.GONE);
                    chatViewHolder.rlInMediaView.setVisibility(View.GONE);
                    chatViewHolder.rlInApkContainer.setVisibility(View.GONE);
                    chatViewHolder.tvInMessage.setVisibility(View.VISIBLE);
                    chatViewHolder.tvInMessageDeleted.setVisibility(View.GONE);
                    chatViewHolder.tvInMediaProgressTime.setVisibility(View.GONE);
                    chatViewHolder.tvInMessage.setText(decodeFromB64(chatList.get(position).message));
                }

                Log.e("ROW2", "replyMessage: " + chatList.get(position).replyMessage + "replyName: " + chatList.get(position).replyName);
                // Same quote rules as the outgoing side, applied to the incoming box, username and
                // thumbnail.
                if (!TextUtils.isEmpty(chatList.get(position).replyMessage) || !TextUtils.isEmpty(chatList.get(position).replyName)) {
                    chatViewHolder.replyLayout.setVisibility(View.GONE);
                    chatViewHolder.replyLayoutIn.setVisibility(View.VISIBLE);
                    chatViewHolder.quotedUsernameIn.setText(chatList.get(position).replyName);
                    if (chatList.get(position).replyImages != null && !chatList.get(position).replyImages.isEmpty() && chatList.get(position).replyImages.get(0) != null) {
                        RequestOptions options = new RequestOptions();
                        options.diskCacheStrategy(DiskCacheStrategy.ALL);
                        Glide.with(mContext).load(chatList.get(position).replyImages.get(0)).apply(options).into(chatViewHolder.imageQuote_in);
                        chatViewHolder.imageQuote_in.setVisibility(View.VISIBLE);
                    } else {
                        chatViewHolder.imageQuote_in.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(chatList.get(position).replyMessage)) {
                        if (chatList.get(position).images != null && !chatList.get(position).images.isEmpty() && chatList.get(position).images.get(0) != null && !chatList.get(position).images.get(0).isEmpty()) {
                            chatViewHolder.quotedMessageIn.setText("Image");
                        } else {
                            if (chatList.get(position).audios != null && !chatList.get(position).audios.isEmpty() && chatList.get(position).audios.get(0) != null && !chatList.get(position).audios.get(0).isEmpty()) {
                                chatViewHolder.quotedMessageIn.setText("Audio");
                            } else {
                                if (chatList.get(position).videos != null && !chatList.get(position).videos.isEmpty() && chatList.get(position).videos.get(0) != null && !chatList.get(position).videos.get(0).isEmpty()) {
                                    chatViewHolder.quotedMessageIn.setText("Video");
                                } else {
                                    if (chatList.get(position).pdfs != null && !chatList.get(position).pdfs.isEmpty() && chatList.get(position).pdfs.get(0) != null && !chatList.get(position).pdfs.get(0).isEmpty()) {
                                        chatViewHolder.quotedMessageIn.setText("PDF");
                                    }
                                }
                            }
                        }
                    } else {
                        chatViewHolder.quotedMessageIn.setText(chatList.get(position).replyMessage);
                    }
                } else {
                    chatViewHolder.replyLayout.setVisibility(View.GONE);
                    chatViewHolder.replyLayoutIn.setVisibility(View.GONE);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each view type has its own layout; every message row uses row_chat_message, which holds both
     * halves.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DATE_HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_chat_date_header, parent, false);
            return new DateHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_chat_message, parent, false);
            return new ChatViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        // Counts headers and messages alike, since both live in chatList.
        return chatList.size();
    }

    /**
     * Runs on each tick: copies the player position to both seek bars of the playing holder and
     * queues the next tick 100 ms later. Returning true marks the message handled; other codes
     * return false. releaseMediaPlayer and onViewRecycled call updateNonPlayingView on the playing
     * holder before clearing state, which removes pending ticks first.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_SEEK_BAR:
                playingHolder.sbInMediaProgress.setProgress(mediaPlayer.getCurrentPosition());
                playingHolder.sbMediaProgress.setProgress(mediaPlayer.getCurrentPosition());
                uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Releases the player only while it is playing, so a paused player is kept. With no player
     * yet, isPlaying on the null field throws and is caught, which makes the call a no-op.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopPlayer() {
        try {
            if (mediaPlayer.isPlaying()) {
                releaseMediaPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the playing row's display, which also cancels ticks, frees the native player and
     * marks nothing as playing; playingHolder itself is kept. mediaPlayer stays null until
     * startMediaPlayer assigns a new one.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void releaseMediaPlayer() {
        if (playingHolder != null) {
            updateNonPlayingView(playingHolder, playingHolder.getAdapterPosition());
        }
        mediaPlayer.release();
        mediaPlayer = null;
        playingPosition = -1;
    }

    /**
     * Creates a new player for url and prepares it off the calling thread. Playback begins in
     * onPrepared, which also refreshes the row if a holder is still attached. On completion the
     * player is released and the row reset. An IOException from setDataSource is logged and leaves
     * the player unprepared.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startMediaPlayer(String url) {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnCompletionListener(mp -> releaseMediaPlayer());
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (playingHolder != null) {
                    updatePlayingView();
                }
            }
        });
    }

    /**
     * When the playing row's holder is recycled, its views are reset and playingHolder is cleared,
     * so ticks stop writing into a holder that may be reused for another item. The player keeps
     * running, and onBindViewHolder reattaches the display when that position is bound again.
     */
    @Override
    @SuppressLint("NewApi")
    public void onViewRecycled(@NotNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ChatViewHolder) {
            if (playingPosition == holder.getLayoutPosition()) {
                updateNonPlayingView((ChatViewHolder) holder, holder.getLayoutPosition());
                playingHolder = null;
            }
        }
    }

    /**
     * Opens the tapped outgoing image full screen; position and holder are fixed when the listener
     * is created at bind. It uses images[0] when present and non-empty, otherwise msgFile,
     * matching the URL Glide loaded.
     */
    private class ImageClickListener implements View.OnClickListener {
        private int position;
        private ChatViewHolder viewHolder;

        public ImageClickListener(int position, ChatViewHolder viewHolder) {
            this.position = position;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            ActivityOptions options;
            // Both branches build the same transition from ivChatFile; they differ only in the
            // IMAGE_PATH extra.
            if (chatList.get(position).images != null && !chatList.get(position).images.isEmpty() && chatList.get(position).images.get(0) != null && !chatList.get(position).images.get(0).isEmpty()) {
                options = ActivityOptions.makeSceneTransitionAnimation(activity,
                        viewHolder.ivChatFile,
                        viewHolder.ivChatFile.getTransitionName());
                mContext.startActivity(new Intent(mContext, ViewImagesActivity.class)
                        .putExtra("IMAGE_ID", chatList.get(position).id)
                        .putExtra("IMAGE_PATH", chatList.get(position).images.get(0)), options.toBundle());
            } else {
                options = ActivityOptions.makeSceneTransitionAnimation(activity,
                        viewHolder.ivChatFile,
                        viewHolder.ivChatFile.getTransitionName());
                mContext.startActivity(new Intent(mContext, ViewImagesActivity.class)
                        .putExtra("IMAGE_ID", chatList.get(position).id)
                        .putExtra("IMAGE_PATH", chatList.get(position).msgFile), options.toBundle());
            }
        }
    }

    // Helper ViewHolder class for date headers
    public static class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Text view of row_chat_date_header that shows the item's dateHeader.
         */
        public final TextView dateHeaderText;

        public DateHeaderViewHolder(View itemView) {
            super(itemView);
            dateHeaderText = itemView.findViewById(R.id.tvDateHeader);
        }
    }

    /**
     * Holder for message rows. It keeps the views of both halves and of every content kind, and it
     * listens to its own play buttons and seek bars so a click finds its row through
     * getAdapterPosition.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
        /**
         * Quote-box views for both halves, and the only fields of this holder that are public.
         */
        public final RelativeLayout replyLayout;
        public final RelativeLayout replyLayoutIn;
        public final TextView quotedMessage;
        public final TextView quotedMessageIn;
        public final TextView quotedUsername;
        public final TextView quotedUsernameIn;
        private final LinearLayout llContainerOutgoingMessages;
        private final LinearLayout llContainerIncomingMessages;
        private final TextView tvMessage;
        private final TextView tvMessageTime;
        private final TextView tvMediaProgressTime;
        private final TextView tvInMessage;
        private final TextView tvInMessageTime;
        private final TextView tvImgMessage;
        private final TextView tvInImgMessage;
        private final TextView tvInVideoMessage;
        private final TextView tvInMessageDeleted;
        private final RelativeLayout rlInChatVideoContainer;
        private final ImageView video_placeholder;
        private ImageView imageQuote_in;
        private ImageView imageQuote;
        private final TextView tvInMediaProgressTime;
        private final RelativeLayout rlMediaView;
        private final RelativeLayout rlInMediaView;
        private final RelativeLayout rlImageContainer;
        private final RelativeLayout rlInChatImageContainer;
        private final ImageView ivChatFile;
        private final ImageView ivPlayPauseMedia;
        private final SeekBar sbMediaProgress;
        private final SeekBar sbInMediaProgress;
        private final ImageView ivInChatFile;
        private final ImageView ivInPlayPauseMedia;
        private final ImageView ivMessageStatus;
        private final RelativeLayout rlPdfContainer;
        private final ImageView ivPdfIcon;
        private final TextView tvPdfFileName;
        private final TextView tvPdfFileSize;
        private final ImageButton btnDownloadPdf;
        private final RelativeLayout rlInPdfContainer;
        private final ImageView ivInPdfIcon;
        private final TextView tvInPdfFileName;
        private final TextView tvInPdfFileSize;
        private final ImageButton btnInDownloadPdf;
        private ProgressBar progressImageUpload;
        private RelativeLayout rlImageNotUploaded;
        /**
         * The APK card exists only in the incoming half.
         */
        private final RelativeLayout rlInApkContainer;
        private final ImageView ivInApkIcon;
        private final TextView tvInApkFileName;
        private final TextView tvInApkFileInfo;
        private final ImageButton btnInInstallApk;

        public ChatViewHolder(View itemView) {
            super(itemView);
            llContainerOutgoingMessages = itemView.findViewById(R.id.llContainerOutgoingMessages);
            llContainerIncomingMessages = itemView.findViewById(R.id.llContainerIncomingMessages);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvMessageTime = itemView.findViewById(R.id.tvMessageTime);
            tvMediaProgressTime = itemView.findViewById(R.id.tvMediaProgressTime);
            tvInMessage = itemView.findViewById(R.id.tvInMessage);
            tvInMessageTime = itemView.findViewById(R.id.tvInMessageTime);
            tvInMediaProgressTime = itemView.findViewById(R.id.tvInMediaProgressTime);
            tvImgMessage = itemView.findViewById(R.id.tvImgMessage);
            tvInImgMessage = itemView.findViewById(R.id.tvInImgMessage);
            tvInVideoMessage = itemView.findViewById(R.id.tvInVideoMessage);
            tvInMessageDeleted = itemView.findViewById(R.id.tvInMessageDeleted);
            rlInChatVideoContainer = itemView.findViewById(R.id.rlInChatVideoContainer);
            video_placeholder = itemView.findViewById(R.id.video_placeholder);
            ivChatFile = itemView.findViewById(R.id.ivChatFile);
            ivPlayPauseMedia = itemView.findViewById(R.id.ivPlayPauseMedia);
            ivInChatFile = itemView.findViewById(R.id.ivInChatFile);
            ivInPlayPauseMedia = itemView.findViewById(R.id.ivInPlayPauseMedia);
            ivMessageStatus = itemView.findViewById(R.id.ivMessageStatus);
            imageQuote_in = itemView.findViewById(R.id.imageQuote_in);
            imageQuote = itemView.findViewById(R.id.imageQuote);
            rlMediaView = itemView.findViewById(R.id.rlMediaView);
            rlInMediaView = itemView.findViewById(R.id.rlInMediaView);
            rlImageContainer = itemView.findViewById(R.id.rlImageContainer);
            rlInChatImageContainer = itemView.findViewById(R.id.rlInChatImageContainer);
            sbMediaProgress = itemView.findViewById(R.id.sbMediaProgress);
            sbInMediaProgress = itemView.findViewById(R.id.sbInMediaProgress);
            replyLayout = itemView.findViewById(R.id.reply_layout);
            replyLayoutIn = itemView.findViewById(R.id.reply_layout_in);
            quotedMessage = itemView.findViewById(R.id.txtQuotedMsgRow);
            quotedMessageIn = itemView.findViewById(R.id.txtQuotedMsgRow_in);
            quotedUsername = itemView.findViewById(R.id.txtQuotedUsername);
            quotedUsernameIn = itemView.findViewById(R.id.txtQuotedUsername_in);

            // PDF views
            rlPdfContainer = itemView.findViewById(R.id.rlPdfContainer);
            ivPdfIcon = itemView.findViewById(R.id.ivPdfIcon);
            tvPdfFileName = itemView.findViewById(R.id.tvPdfFileName);
            tvPdfFileSize = itemView.findViewById(R.id.tvPdfFileSize);
            btnDownloadPdf = itemView.findViewById(R.id.btnDownloadPdf);

            // PDF views for incoming messages
            rlInPdfContainer = itemView.findViewById(R.id.rlInPdfContainer);
            ivInPdfIcon = itemView.findViewById(R.id.ivInPdfIcon);
            tvInPdfFileName = itemView.findViewById(R.id.tvInPdfFileName);
            tvInPdfFileSize = itemView.findViewById(R.id.tvInPdfFileSize);
            btnInDownloadPdf = itemView.findViewById(R.id.btnInDownloadPdf);

            // APK views (incoming)
            rlInApkContainer = itemView.findViewById(R.id.rlInApkContainer);
            // Hidden at creation, so rows that never reach the APK branch do not show an empty
            // card.
            rlInApkContainer.setVisibility(View.GONE);
            ivInApkIcon = itemView.findViewById(R.id.ivInApkIcon);
            tvInApkFileName = itemView.findViewById(R.id.tvInApkFileName);
            tvInApkFileInfo = itemView.findViewById(R.id.tvInApkFileInfo);
            btnInInstallApk = itemView.findViewById(R.id.btnInInstallApk);

            // The play buttons and seek bars of both halves all route to this holder; onClick
            // tells them apart by view id.
            ivPlayPauseMedia.setOnClickListener(this);
            ivInPlayPauseMedia.setOnClickListener(this);
            sbMediaProgress.setOnSeekBarChangeListener(this);
            sbInMediaProgress.setOnSeekBarChangeListener(this);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivPlayPauseMedia || v.getId() == R.id.ivInPlayPauseMedia) {
                // Tapping the row that already holds the audio pauses or resumes the existing
                // player and refreshes the icons and ticks. Tapping another row takes over
                // playback: the position is claimed, the old row is reset, the old player is
                // released, this holder is recorded and a new player is started.
                if (getAdapterPosition() == playingPosition) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                    }
                    updatePlayingView();
                } else {
                    playingPosition = getAdapterPosition();
                    if (mediaPlayer != null) {
                        if (playingHolder != null) {
                            // The old holder is reset by its own adapter position, so it lays out
                            // for its own item even though playingPosition already points at the
                            // new row.
                            updateNonPlayingView(playingHolder, playingHolder.getAdapterPosition());
                        }
                        mediaPlayer.release();
                    }
                    playingHolder = this;
                    try {
                        // Source choice: msgFile when it is non-null and non-empty, otherwise
                        // audios[0]. If that list has no entries, the read throws and the catch
                        // below logs it, leaving playingPosition set but no new player.
                        startMediaPlayer(chatList.get(playingPosition).msgFile != null ? chatList.get(playingPosition).msgFile.isEmpty() ? chatList.get(playingPosition).audios.get(0) : chatList.get(playingPosition).msgFile : chatList.get(playingPosition).audios.get(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek. Progress set by ticks and by updatePlayingView reports
            // fromUser as false, so the player is not sought to its own position. Progress is in
            // milliseconds because max was set from getDuration.
            if (fromUser) {
                mediaPlayer.seekTo(progress);
            }
        }

        /**
         * Both tracking callbacks are empty; seeking happens continuously in onProgressChanged
         * while the user drags.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
