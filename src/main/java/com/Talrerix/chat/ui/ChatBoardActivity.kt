/*
 * Runs one user's chat with a single fixed admin over the application's shared Socket.IO
 * connection, plus a top-up payment by UPI or net banking. On connect it creates the adapter over
 * chatMessageList, joins the room, requests history and subscribes listeners. History and live
 * events then fill and edit that one list. Typed text is listed and emitted at once, while images,
 * voice notes and PDFs are uploaded first and are listed and emitted only with the returned URLs.
 * Payment checks the amount, fetches the enabled modes, launches a UPI app or the net banking
 * screen, and reports the outcome from onActivityResult.
 */
package com.Talrerix.chat.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Typeface
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.Talrerix.R
import com.Talrerix.chat.ChatApplication
import com.Talrerix.chat.ChatConstants
import com.Talrerix.chat.DBHelper
import com.Talrerix.chat.MessageModalAdapter
import com.Talrerix.chat.OnSocketListener
import com.Talrerix.chat.model.MediaFileModel
import com.Talrerix.chat.model.MessageModal
import com.Talrerix.constant.Constant
import com.Talrerix.modal.PaymentMode
import com.Talrerix.modal.TransactionDetails
import com.Talrerix.retrofit_provider.AuthHeaderRetrofitService
import com.Talrerix.retrofit_provider.RetrofitService
import com.Talrerix.retrofit_provider.RetrofitServiceFileUpload
import com.Talrerix.retrofit_provider.WebResponse
import com.Talrerix.ui.NavigationMainActivity
import com.Talrerix.ui.activity.NetBankingActivity
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.AppPreference
import com.Talrerix.utils.BaseActivity
import com.Talrerix.utils.ConnectionDetector
import com.Talrerix.utils.UpiBottomSheet
import com.Talrerix.utils.view.AudioRecordView
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.VideoPicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback
import com.kbeanie.multipicker.api.entity.ChosenFile
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.kbeanie.multipicker.api.entity.ChosenVideo
import com.shain.messenger.MessageSwipeController
import com.shain.messenger.SwipeControllerActions
import io.socket.client.Socket
import io.socket.emitter.Emitter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.apache.commons.io.FileUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import java.io.File
import java.lang.reflect.Type
import java.net.URISyntaxException
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * As an OnSocketListener this activity may be the application's onSocketListener, which onDestroy
 * clears only while it still points here. Live socket events are handled by the Emitter.Listener
 * fields below, not by the interface methods.
 */
class ChatBoardActivity : BaseActivity(), OnSocketListener {

    private lateinit var iv_whatsupcall: ImageView
    private lateinit var tvUserStatus: TextView
    /**
     * Created on each camera pick. If a camera result arrives while this is null, a new picker is
     * built and reinitialized with pickerPath so the library can find the captured file.
     */
    private var cameraImagePicker: CameraImagePicker? = null
    private var videoPicker: VideoPicker? = null
    private lateinit var rvChatMessage: RecyclerView
    private lateinit var ll_loading1: LinearLayout
    private var mFirstMassage: Boolean? = null
    private lateinit var iv_call: ImageView
    private lateinit var iv_menu: ImageView
    private var imagePicker: ImagePicker? = null
    /**
     * Set only by showQuotedMessage, which is also what makes the reply bar visible. The senders
     * read it only while that bar is shown, so the lateinit is filled by then.
     */
    private lateinit var selectedMessageForReply: MessageModal
    private var recordingView: AudioRecordView? = null
    private var emojiButton: ImageView? = null
    /**
     * Output path returned by the camera picker at launch, handed back to a rebuilt picker in
     * onActivityResult.
     */
    private var pickerPath: String? = null
    /**
     * 3111 for a multi-image gallery pick and 4222 for a camera pick. For those two request codes,
     * onActivityResult chooses the picker by this value rather than by the request code.
     */
    private var pickerType = 0
    private var isAttachOptionOpen = false
    private lateinit var containerView: View
    /**
     * Request code for the UPI app launch. Because it is 0, any result with request code 0 takes
     * the UPI branch of onActivityResult.
     */
    internal var UPI_PAYMENT = 0
    /**
     * Lowercased label of the UPI app picked in the bottom sheet, sent as the app field by
     * autoPaymentApi.
     */
    private var selectedApp: String = ""
    /**
     * Filled by initMessageListing with the id of the last listed message from someone else;
     * lastmessage_id gets the last one from this user.
     */
    private var broMessId: String? = ""
    /**
     * Amount of the pending top-up, set by getMinMaxFundingAmount and used by every UPI report. It
     * is reset to empty once autoPaymentApi gets either outcome.
     */
    private var fundrequestamount: String? = ""
    /**
     * Payee UPI address. It stays empty until getUpiFromAdmin succeeds, which also stores it under
     * the upi_name preference.
     */
    private var adminUpiID: String = ""
    private var lastmessage_id: String? = ""
    private lateinit var tv_add_fund: TextView


    /**
     * Live only from recording start until completion, cancel or pause. Each of those releases it
     * and sets it back to null.
     */
    private var myAudioRecorder: MediaRecorder? = null
    /**
     * Full path of the current recording, built from audioPath and the start time in milliseconds.
     */
    private var recordedAudioFile: String? = null
    /**
     * External cache directory, set in initViews; voice notes are written there.
     */
    private var audioPath = ""
    /**
     * Recording start in whole epoch seconds, used to work out the note's duration.
     */
    private var time: Long = 0
    private var mediaPlayer: MediaPlayer? = null
    private var dbHelper: DBHelper? = null
    var cd: ConnectionDetector? = null

    /**
     * The one list the adapter draws. Every handler adds to, clears or edits this same instance
     * and then notifies the adapter. The adapter was given this reference, so assigning a new list
     * here would detach it from the screen.
     */
    private var chatMessageList = ArrayList<MessageModal>()
    /**
     * Receives each typed message sent from this screen; nothing in this class reads it back.
     */
    private var recentChatMessageList = ArrayList<MessageModal>()

    private var userLoginId = ""
    private var userLoginName: String = ""
    /**
     * adminId, a hyphen, then the user id. It is fixed in onCreate and sent with every message,
     * typing and read event.
     */
    private lateinit var roomID: String
    private var callingId: String = ""

    /**
     * Id of the only chat partner. It is the receiver of every emitted message and part of the
     * room id. It is also the sender whose typing events, unread history messages and read state
     * count as the other side's.
     */
    private val adminId: String = "61fbd0cd41b0d43022cabf27"

    /**
     * Request codes for the gallery, video and PDF content pickers started from the attachment
     * dialog.
     */
    val PICK_IMAGE = 1

    val PICK_VIDEO = 2

    val PICK_PDF = 3

    /**
     * Built in initMessageListing on socket connect. Several handlers use it with !!, so they
     * depend on connect having run first.
     */
    private var chatAdapter: MessageModalAdapter? = null

    /**
     * Receives the result from the VideoPicker that onActivityResult feeds for PICK_VIDEO. Only
     * the first chosen video is used.
     */
    private val myVideoPickerCallback: VideoPickerCallback = object : VideoPickerCallback {
        override fun onVideosChosen(videos: List<ChosenVideo?>?) {
            try {
                if (videos.isNullOrEmpty()) {
                    showToast("No image selected")
                    return
                }

                val video = videos[0]
                val uri = Uri.parse(video?.getQueryUri())
                val mimeType = contentResolver.getType(uri) ?: ""
                val originalPath = video?.getOriginalPath() ?: ""

                // A file passes if its MIME type mentions video or its path ends in .mp4 ignoring
                // case; either test alone is enough.
                val isVideo = mimeType.contains("video")
                val isMp4Format = listOf(".mp4").any { originalPath.lowercase().endsWith(it) }

                Log.d("VideoPicker", "MimeType: $mimeType, File: $originalPath")

                if (isVideo || isMp4Format) {
                    // The content URI is copied to a local file so the preview screen gets a real
                    // path. The preview's result returns under request code 211.
                    val file = copyUriToFile(this@ChatBoardActivity, uri)
                    if (file != null && file.exists()) {
                        val i = Intent(this@ChatBoardActivity, FullScreenImageActivity::class.java)
                        i.putExtra("FROM", "create msg")
                        val files = arrayListOf<String>()
                        files.add(file.absolutePath)
                        i.putExtra("VIDEO_PATH", files)
                        startActivityForResult(i, 211)
                    } else {
                        showToast("File could not be processed")
                    }
                } else {
                    showToast("Wrong file selected")
                }

            } catch (e: Exception) {
                e.printStackTrace()
                showToast("Error 386: ${e.localizedMessage}")
            }
        }

        override fun onError(message: String?) {
            showToast("Error: $message")
        }
    }

    /**
     * Shared by the gallery and camera pickers. Like the video callback, it uses only the first
     * chosen image and hands a local copy to the preview screen.
     */
    private val myImagePickerCallback: ImagePickerCallback = object : ImagePickerCallback {
        override fun onImagesChosen(images: List<ChosenImage?>?) {
            try {
                if (images.isNullOrEmpty()) {
                    showToast("No image selected")
                    return
                }

                val image = images[0]
                val uri = Uri.parse(image?.getQueryUri())
                val mimeType = contentResolver.getType(uri) ?: ""
                val originalPath = image?.getOriginalPath() ?: ""

                val isImage = mimeType.contains("image")
                // Example: a path ending in .PNG passes after lowercasing even if the resolver
                // gives no MIME type. A .gif passes only if its MIME type contains image.
                val isJpgFormat = listOf(".jpg", ".jpeg", ".png", ".webp").any { originalPath.lowercase().endsWith(it) }

                Log.d("ImagePicker", "MimeType: $mimeType, File: $originalPath")

                if (isImage || isJpgFormat) {
                    val file = copyUriToFile(this@ChatBoardActivity, uri)
                    if (file != null && file.exists()) {
                        val i = Intent(this@ChatBoardActivity, FullScreenImageActivity::class.java)
                        i.putExtra("FROM", "create msg")
                        val files = arrayListOf<String>()
                        files.add(file.absolutePath)
                        i.putExtra("IMAGE_PATH", files)
                        startActivityForResult(i, 211)
                    } else {
                        showToast("File could not be processed")
                    }
                } else {
                    showToast("Wrong file selected")
                }

            } catch (e: Exception) {
                e.printStackTrace()
                showToast("Error 386: ${e.localizedMessage}")
            }
        }

        override fun onError(message: String?) {
            showToast("Error: $message")
        }
    }


    private val myImagePickerCallbackT = object : ImagePickerCallback {
        override fun onImagesChosen(images: List<ChosenImage?>?) {
            if (images.isNullOrEmpty()) {
                showToast("No image selected")
                return
            }

            try {
                val compressedImageList = ArrayList<ChosenImage?>(images.size)
                compressedImageList.addAll(images)
                val image = images[0] as ChosenFile
                image.getOriginalPath()
                val ext = image.getFileExtensionFromMimeTypeWithoutDot() ?: ""

                // Only the first image's extension, derived from its MIME type, decides. If it is
                // jpg, png or jpeg, the whole chosen list goes to the preview screen.
                when (ext) {
                    "jpg", "png", "jpeg" -> {
                        val i = Intent(this@ChatBoardActivity, FullScreenImageActivity::class.java)
                        i.putExtra("FROM", "create msg")
                        i.putExtra("IMAGE_PATH", compressedImageList)
                        startActivityForResult(i, 211)
                    }
                    else -> {
                        showToast("Wrong file selected")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("Error 386: ${e.localizedMessage}")
            }
        }


        override fun onError(message: String?) {
            showToast("Error $message")
        }
    }

    /**
     * Returns rawList in the same order, with a header entry placed before each run of messages
     * sharing a day, read from the first ten characters of dateTime. Example: messages on days A,
     * A and B give header A, message, message, header B, message. The input is taken as already in
     * date order; a day that reappears later gets another header.
     */
    private fun addDateHeadersToMessages(rawList: List<MessageModal>): List<MessageModal> {
        val finalList = mutableListOf<MessageModal>()
        var lastDate: String? = null

        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // Yesterday is now minus exactly 24 hours, formatted like today, so both labels are chosen
        // by string equality with the date part.
        val yesterday = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(System.currentTimeMillis() - 86400000))

        for (msg in rawList) {
            // A message whose dateTime is null is skipped entirely and is missing from the result,
            // not only from the grouping. A dateTime shorter than ten characters makes substring
            // throw.
            val dateTime = msg.dateTime ?: continue
            val datePart = dateTime.substring(0, 10) // YYYY-MM-DD

            if (datePart != lastDate) {
                val readableDate = when (datePart) {
                    today -> "Today"
                    yesterday -> "Yesterday"
                    else -> {
                        // Other days show as day, short month name and year. If parsing fails, the
                        // raw date part becomes the label.
                        val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        val outputFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
                        try {
                            outputFormat.format(inputFormat.parse(datePart)!!)
                        } catch (e: Exception) {
                            datePart
                        }
                    }
                }

                // Headers are MessageModal entries flagged isDateHeader, so callers such as
                // onChatHistory must tell them apart from real messages.
                val header = MessageModal().apply {
                    isDateHeader = true
                    dateHeader = readableDate
                }
                finalList.add(header)
                lastDate = datePart
            }
            finalList.add(msg)
        }

        return finalList
    }

    // Works out the content type of a message from the attachments it carries
    private fun getMsgContentType(msgData: MessageModal): Int {
        // Only the first element of each list is examined, and a list whose first entry is blank
        // counts as empty.
        val hasImage = msgData.images.isNotEmpty() && msgData.images[0].isNotBlank()
        val message = msgData.message
        fun hasAudio() = msgData.audios.isNotEmpty() && msgData.audios[0].isNotBlank()
        fun hasVideo() = !msgData.videos.isNullOrEmpty() && !msgData.videos[0].isNullOrBlank()
        fun hasPdf() = !msgData.pdfs.isNullOrEmpty() && !msgData.pdfs[0].isNullOrBlank()
        fun hasApk() = !msgData.apks.isNullOrEmpty() && !msgData.apks[0].isNullOrBlank()

        // The checks run in order and the first match wins. Image with text gives 3. Image alone
        // without audio gives 2. Text with no media gives 1. Audio alone gives 4. Video without
        // PDF or APK gives 6. Any PDF gives 5, APK gives 7, otherwise 0. Example: image, text and
        // a PDF give 3. An image with audio and no text fails every test and gives 0.
        if (hasImage && message.isNotEmpty()) return 3
        if (hasImage && message.isEmpty() && !hasAudio()) return 2
        if (!hasImage && message.isNotEmpty() && !hasAudio() && !hasVideo() && !hasPdf() && !hasApk()) return 1
        if (!hasImage && message.isEmpty() && hasAudio() && !hasPdf() && !hasApk()) return 4
        if (hasVideo() && !hasPdf() && !hasApk()) return 6
        if (hasPdf()) return 5
        if (hasApk()) return 7
        return 0
    }

    /**
     * Drives voice notes from AudioRecordView. Start opens a 3GP recorder with AAC audio,
     * completion uploads the file if it is long enough, and cancel deletes it.
     */
    private val recordingViewListener = object : AudioRecordView.RecordingListener {
        override fun onRecordingStarted() {
            myAudioRecorder = MediaRecorder()
            myAudioRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            myAudioRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            myAudioRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // The name carries the start time in milliseconds, so notes recorded in one session
            // get distinct files.
            recordedAudioFile = "$audioPath/kaudio${System.currentTimeMillis()}.3gp"
            myAudioRecorder!!.setOutputFile(recordedAudioFile)

            try {

                myAudioRecorder!!.prepare()

            } catch (e: Exception) {

                time = System.currentTimeMillis() / 1000
                return

            }

            try {

                myAudioRecorder!!.start()

            } catch (e: Exception) {

                e.printStackTrace()

            }

            time = System.currentTimeMillis() / 1000
        }

        override fun onRecordingCompleted() {
            if (myAudioRecorder != null) {
                myAudioRecorder!!.release()
                myAudioRecorder = null
            }

            // Calculate audio duration
            val currentTime = System.currentTimeMillis() / 1000
            // Both ends are whole seconds, so the duration is truncated. Example: a start stamped
            // at 100 and completion at 101 give 1, and the note is dropped; completion at 102
            // gives 2, and it is uploaded.
            val duration = (currentTime - time).toInt()

            if (duration > 1) {
                val messageModal = MessageModal().apply {
                    userId = userLoginId
                    sender = userLoginId
                    userName = userLoginName
                    msgContentType = 4
                    message = ""
                    messStatus = 1
                    dateTimestamp = "${System.currentTimeMillis() / 1000}"
                    // msgFile keeps the local path. The audios list gets server URLs only after
                    // the upload succeeds in uploadAudioToServer.
                    msgFile = recordedAudioFile
                    messAudioDuration = duration
                    dateTime = currentDateTime()
                }

                uploadAudioToServer(messageModal, listOf(File(recordedAudioFile!!)))
            }
        }

        override fun onRecordingCanceled() {
            if (myAudioRecorder != null) {
                myAudioRecorder!!.release()
                myAudioRecorder = null
            }
            // Removes the partial recording; forceDelete throws if the file cannot be deleted.
            val file = File((recordedAudioFile)!!)
            if (file.exists()) {
                FileUtils.forceDelete(file)
            }
        }

        override fun onRecordingLocked() {
        }
    }

    /**
     * Starts a top-up with the amount fixed at 100. The value is passed as a string through
     * getMinMaxFundingAmount, getPaymentMode and the payment app.
     */
    private fun payOnClick() {
        try {
            getMinMaxFundingAmount("100")

        } catch (e: Exception) {
            Log.e("ERROR", e.message.toString())
            Alerts.AlertDialogWarning(this, "Exception : ${e.message.toString()}")
        }
    }

    /**
     * Shown when the server reports two payment modes. Each radio button is revealed only if some
     * mode name contains upi or net banking. Choosing one closes the dialog and starts that path.
     */
    private fun dialogPaymentMode(paymentmode: PaymentMode, amount: String) {
        val dialog: AlertDialog?
        val builder: AlertDialog.Builder? = if (mContext != null) {
            AlertDialog.Builder(mContext!!)
        } else {
            null
        }
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_payment_mode, null)
        builder?.setView(dialogLayout)
        builder?.setCancelable(true)
        dialog = builder?.create()
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val rbNetbanking = dialogLayout.findViewById<RadioButton>(R.id.rb_netbanking)
        val rbUpi = dialogLayout.findViewById<RadioButton>(R.id.rb_upi)
        val iv_cancel = dialogLayout.findViewById<ImageView>(R.id.iv_cancel)
        var netBankingUrl: String? = " "
        rbUpi.visibility = View.GONE
        rbNetbanking.visibility = View.GONE
        val size: Int = paymentmode.data.size

        // If more than one mode contains net banking, the URL of the last one is kept.
        for (i in 0 until size) {
            val mode: String = paymentmode.data[i].getMode()
            if (mode.contains("upi")) {
                rbUpi.visibility = View.VISIBLE
            }
            if (mode.contains("net banking")) {
                netBankingUrl = paymentmode.data[i].redirectURL.toString()
                rbNetbanking.visibility = View.VISIBLE
            }
        }
        rbUpi.setOnClickListener {
            dialog.dismiss()
            // The payee is adminUpiID, so it is empty if getUpiFromAdmin has not yet succeeded.
            payUsingUpi(amount, adminUpiID, "Acme365", "Fund Request")
        }
        rbNetbanking.setOnClickListener {
            dialog.dismiss()
            // The net banking result comes back under request code 1000 and is read from its
            // response extra in onActivityResult.
            startActivityForResult(
                Intent(this@ChatBoardActivity, NetBankingActivity::class.java)
                    .putExtra("URL", netBankingUrl),
                1000
            )
        }
        iv_cancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Shows Typing... while the admin types and falls back to the stored online status when they
     * stop. Events from any other user, this one included, change nothing.
     */
    private val onUserTypingStatus: Emitter.Listener = Emitter.Listener { args ->
        runOnUiThread {
            try {
                val data = args[0] as JSONObject
                val isTyping = data.optBoolean("isTyping", false)
                val user = data.optString("user")
                if (user != userLoginId && user == adminId) {
                    tvUserStatus.text = if (isTyping) "Typing..." else ChatConstants.MY_ONLINE_STATUS
                    tvUserStatus.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Handles a message pushed live by the server. Messages from others are always appended. A
     * message whose sender is this user is appended only if no listed message from this user has
     * the same text and the same second-precision timestamp.
     */
    private val onReceiveMsg: Emitter.Listener = Emitter.Listener { args ->
        Log.e("SOCKET Emitter", "onReceiveMsg Emitter: ${args[0]}")
        runOnUiThread {
            try {
                val msgData = Gson().fromJson(args[0].toString(), MessageModal::class.java)
                if (msgData != null) {
                    msgData.msgContentType = getMsgContentType(msgData)
                    if (msgData.sender != AppPreference.getStringPreference(mContext, "userLoginId")) {
                        chatMessageList.add(msgData)
                        chatAdapter?.notifyDataSetChanged()
                        rvChatMessage.scrollToPosition(chatAdapter!!.itemCount - 1)
                    } else if (chatMessageList.isNotEmpty()) {
                        // The server's echo of a message sent here: its local copy (same text and time) is already listed
                        val lastMessage = chatMessageList.lastOrNull { it.sender == msgData.sender && it.message == msgData.message && it.dateTimestamp == msgData.dateTimestamp }
                        Log.d("SOCKET Last", "Last object in chatMessageList: $lastMessage")
                        if (lastMessage != null) {
                            return@runOnUiThread
                        }
                        chatMessageList.add(msgData)
                        chatAdapter?.notifyDataSetChanged()
                        rvChatMessage.scrollToPosition(chatAdapter!!.itemCount - 1)
                    } else {
                        Log.d("DEBUG", "chatMessageList is empty")
                        chatMessageList.add(msgData)
                        chatAdapter?.notifyDataSetChanged()
                        rvChatMessage.scrollToPosition(chatAdapter!!.itemCount - 1)
                    }
                    // The counter grows for every message appended here; a matched echo returns
                    // earlier and is not counted.
                    ChatConstants.CHAT_COUNTER++
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("SOCKET", "Exception Receive Message: ${e.message}")
            }
        }
    }
    /**
     * Runs on every connect, reconnects included. The order matters: the adapter must exist before
     * history arrives, because onChatHistory attaches chatAdapter, and initSocketSetup is what
     * requests that history.
     */
    private var onConnect: Emitter.Listener? = Emitter.Listener {
        runOnUiThread {
            Log.e("SOCKET", "Connect: ${mSocket!!.id()}")
            GlobalScope.launch(Dispatchers.Main) {
                initMessageListing()
                initSocketSetup()
                getUpiFromAdmin()
            }
        }
    }
    private val onDisconnect: Emitter.Listener = Emitter.Listener {
        runOnUiThread { Log.e("SOCKET", "Disconnect") }
    }
    private val adminOnlineStatus: Emitter.Listener = Emitter.Listener { args ->
        runOnUiThread {
            try {
                Log.e("SOCKET", "Getting current admin online status")
                // The first argument must be a plain string and is shown as is. Any other type
                // fails the cast and is only logged.
                val status = args[0] as String
                Log.e("SOCKET", "Getting current admin online status$status")
                tvUserStatus.visibility = View.VISIBLE
                tvUserStatus.text = status
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    private val sendCurrentUserOnlineStatus: Emitter.Listener = Emitter.Listener { args ->
        Log.e("SOCKET Emitter", "Status  Emitter: ${args[0]}")
        runOnUiThread {
            try {
                // Only logs this user's status change.
                Log.e("SOCKET", "My Status: " + args[0] as String)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Replaces the whole list with the room's history each time it arrives, inserting date headers
     * and setting content types. Unread messages from the admin are collected and acknowledged in
     * a single mark_read event for the room.
     */
    private val onChatHistory: Emitter.Listener = Emitter.Listener { args ->
        runOnUiThread {
            try {
                ll_loading1.visibility = View.GONE
                // Clearing first means a repeated history event replaces the list rather than
                // appending to it.
                chatMessageList.clear()
                val markReadList = ArrayList<String?>()
                val messagesArray = args[0] as JSONArray
                // This is the same array serialised again, used only for the log line.
                val history = JSONArray(messagesArray.toString()).toString()
                Log.d("SOCKET", "Chat history received:$history")
                val gson = Gson()
                val messageType: Type = object : TypeToken<List<MessageModal>>() {}.type
                val messages: List<MessageModal> = gson.fromJson(messagesArray.toString(), messageType)
                for (msgData in addDateHeadersToMessages(messages)) {
                    // Headers carry no content, id or sender, so they are excluded from typing and
                    // from the unread check.
                    if (!msgData.isDateHeader) {
                        msgData.msgContentType = getMsgContentType(msgData)
                    }
                    chatMessageList.add(msgData)
                    if (!msgData.isDateHeader && msgData.sender == adminId && !msgData.isRead) {
                        markReadList.add(msgData.id)
                    }
                }
                // Attaches the adapter and scrolls to the end; chatAdapter must already exist from
                // onConnect.
                finalizeMessageList()
                Log.e("SOCKET ", "markReadList: $markReadList")
                if (markReadList.size > 0) {
                    val jsonObject = JSONObject()
                    jsonObject.put("messageIds", JSONArray(markReadList))
                    jsonObject.put("room", roomID)
                    mSocket!!.emit("mark_read", jsonObject)
                }
                // The stored query is sent after a history load only while the chatQuery flag is
                // false, and chatQuery sets that flag to true.
                if (!AppPreference.getBooleanPreference(this@ChatBoardActivity, "chatQuery")) {
                    chatQuery()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("SOCKET", "Exception in onChatHistory: ${e.message}")
            }
        }
    }

    /**
     * Marks the first listed message whose id equals the event's _id as deleted with status 3. It
     * then passes the id on to onDeleteSingleMsg, which marks every match again and redraws those
     * rows.
     */
    private val onDeleteSingleMsg: Emitter.Listener = Emitter.Listener { args ->
        runOnUiThread {
            try {
                AppPreference.getStringPreference(mContext, "userLoginId")
                Log.e("SOCKET", "onDeleteSingleMsg Message")
                Log.e("SOCKET", args[0].toString())
                val json = JSONObject(args[0].toString())
                val size = chatMessageList.size
                for (i in 0 until size) {
                    if (json.optString("_id") == chatMessageList[i].id) {
                        chatMessageList[i].messStatus = 3
                        chatMessageList[i].isDeleted = true
                        Log.e("SOCKET", "Update message to delte in db")
                        onDeleteSingleMsgCall(json.optString("_id"))
                        return@runOnUiThread
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("SOCKET", "onDeleteSingleMsg Exception : ${e.message}")
            }
        }
    }

    /**
     * Every listed message not sent by the admin and not yet read is set to read and its row
     * redrawn. A first argument that is not a JSONArray throws and is only logged.
     */
    private val onMessagesRead: Emitter.Listener = Emitter.Listener { args ->
        Log.e("SOCKET Emitter", "onMessagesRead Emitter: ${args[0]}")
        runOnUiThread {
            try {
                val readIds = args[0] as JSONArray
                chatMessageList.forEachIndexed { index, msg ->
                    if (msg.sender != adminId && !msg.isRead) {
                        msg.isRead = true
                        chatAdapter?.notifyItemChanged(index)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("SOCKET", "Exception in onChatHistory: ${e.message}")
            }
        }
    }
    private val onConnectError: Emitter.Listener = Emitter.Listener { args ->
        runOnUiThread { Log.e("SOCKET", "Error connecting: ${args.joinToString()}") }
    }
    /**
     * The application's shared socket, assigned in onCreate. Many calls use !!, so they depend on
     * it being present.
     */
    private var mSocket: Socket? = null
    /**
     * Sends one message to the room as send_message. The sender is always userLoginId and the
     * receiver always adminId, whatever the model itself holds. Neither apks nor msgContentType is
     * sent; when the message comes back here, its type is derived again from the lists.
     */
    private fun emitMessage(chatMessage: MessageModal) {
        // Hiding the reply bar ends reply mode for the next message, because senders test that
        // bar's visibility.
        hideReplyLayout()

        try {
            val jsonArrayImg = JSONArray(chatMessage.replyImages)
            val jsonArrayImages = JSONArray(chatMessage.images)
            val jsonArrayAudio = JSONArray(chatMessage.audios)
            val jsonArrayVideo = JSONArray(chatMessage.videos)
            val jsonArrayPdf = JSONArray(chatMessage.pdfs)

            Log.d("SOCKET", "Sent message jsonArrayImg: $jsonArrayImages")

            val messageJson = JSONObject()
            messageJson.put("userName", chatMessage.userName)
            messageJson.put("replyName", chatMessage.replyName)
            messageJson.put("replyMessage", chatMessage.replyMessage)
            messageJson.put("replyImages", jsonArrayImg)
            messageJson.put("isRead", false)
            messageJson.put("images", jsonArrayImages)
            messageJson.put("audios", jsonArrayAudio)
            messageJson.put("videos", jsonArrayVideo)
            messageJson.put("pdfs", jsonArrayPdf)
            messageJson.put("sender", userLoginId)
            messageJson.put("receiver", adminId)
            messageJson.put("message", chatMessage.message)
            messageJson.put("room", roomID)
            messageJson.put("dateTime", chatMessage.dateTime)
            messageJson.put("dateTimestamp", chatMessage.dateTimestamp)

            mSocket!!.emit("send_message", messageJson)
            Log.d("SOCKET", "Sent message: $messageJson")

        } catch (e: Exception) {
            Log.e("SOCKET", "Error sending message: ${e.message}")
        }
    }

    val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Does nothing when a broadcast arrives; onPause unregisters it from the local broadcast
        // manager.
        override fun onReceive(context: Context, intent: Intent) {


        }
    }

    /**
     * Builds the screen inside AudioRecordView's container, wires the views and the recording
     * input, and starts the shared socket if it is not yet connected.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chatting)
        mFirstMassage = AppPreference.getBooleanPreference(this, "chatQuery")
        ChatConstants.MY_ONLINE_STATUS = "Online"
        userLoginId = AppPreference.getStringPreference(this.mContext, "userLoginId")
        // roomID is fixed here from the stored login id, and all later room events reuse it.
        roomID = adminId + "-" + userLoginId


        userLoginId = AppPreference.getStringPreference(this, "userLoginId")
        userLoginName = AppPreference.getStringPreference(this, "userLoginUserName")
        recordingView = AudioRecordView()
        recordingView!!.initView(findViewById<FrameLayout>(R.id.layoutMain))
        // Views are looked up in the container returned by AudioRecordView, not in the layout set
        // above.
        containerView = recordingView!!.setContainerView(R.layout.activity_chat_board)


        tv_add_fund = containerView.findViewById(R.id.tv_add_fund)
        tvUserStatus = containerView.findViewById(R.id.tvUserStatus)
        iv_menu = containerView.findViewById(R.id.iv_menu)
        rvChatMessage = containerView.findViewById(R.id.rvChatMessage)
        ll_loading1 = containerView.findViewById(R.id.ll_loading1)
        cd = ConnectionDetector(this)

        iv_menu.setOnClickListener { showPopupMenu(it) }
        initViews()
        tv_add_fund.setOnClickListener { payOnClick() }

        try {
            dbHelper = DBHelper(mContext)
            mSocket = (application as? ChatApplication)?.socket

            // Connect listeners are added, and the connection started, only when the socket is not
            // already connected. Listing, room join, history and the UPI lookup all happen in
            // onConnect.
            if (!mSocket!!.connected()) {
                mSocket!!.on("connect", onConnect)
                mSocket!!.on("disconnect", onDisconnect)
                mSocket!!.on("connect_error", onConnectError)
                mSocket!!.connect()
            }
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }

        // Every text change emits typing_start, including the clearing done by the send button.
        // The send handler then emits typing_end after its own message.
        recordingView?.getMessageView()
            ?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    Log.d("Typing", "Typing start")
                    val jsonObject = JSONObject()
                    jsonObject.put("user", userLoginId)
                    jsonObject.put("room", roomID)
                    mSocket?.emit("typing_start", jsonObject)
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })


    }

    /**
     * Sends the text stored under chatMassageQuery once, as an opening message. The chatQuery flag
     * is set to true before the empty check, so even an empty stored query uses up the single
     * chance.
     */
    private fun chatQuery() {
        val msg: String =
            AppPreference.getStringPreference(this@ChatBoardActivity, "chatMassageQuery")
        Log.e("chatQuery", "msg : $msg")
        AppPreference.setBooleanPreference(this@ChatBoardActivity, "chatQuery", true)
        if (msg != "") {
            recordingView!!.messageView.setText("")
            val chatMessage = MessageModal()
            // Reply fields are copied only while the reply bar is visible, in which case
            // showQuotedMessage has set selectedMessageForReply.
            val isReply = recordingView!!.reply_layout.visibility != View.GONE
            chatMessage.userId = userLoginId
            chatMessage.userName = userLoginName
            chatMessage.msgContentType = 1
            chatMessage.messStatus = 1
            chatMessage.dateTimestamp = ("${System.currentTimeMillis() / 1000}")
            chatMessage.dateTime = (currentDateTime())
            chatMessage.message = (msg)
            chatMessage.images = ArrayList()
            chatMessage.audios = ArrayList()
            if (isReply) {
                chatMessage.replyMessage = (selectedMessageForReply.message)
                chatMessage.replyName = (selectedMessageForReply.userName)
            }
            chatMessage.firebaseToken = AppPreference.getStringPreference(this@ChatBoardActivity, "firebaseToken")
            chatMessage.sender = userLoginId
            chatMessage.receiver = userLoginId
            chatMessage.isRead = false

            chatMessageList.add(chatMessage)
            recentChatMessageList.add(chatMessage)
            emitMessage(chatMessage)
            chatAdapter!!.notifyDataSetChanged()
            if (chatMessageList.size > 0) {
                rvChatMessage.scrollToPosition(chatAdapter!!.itemCount - 1)
            }

        }
    }

    /**
     * Local time as yyyy-MM-dd HH:mm:ss, the layout whose first ten characters
     * addDateHeadersToMessages reads. On any failure it falls back to epoch milliseconds as a
     * string.
     */
    private fun currentDateTime(): String {
        return try {
            val c = Calendar.getInstance()
            c.timeInMillis = System.currentTimeMillis()
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            dateFormatter.format(c.time)
        } catch (e: Exception) {
            e.printStackTrace()
            System.currentTimeMillis().toString()
        }
    }

    /**
     * Wires swipe-to-reply and the list layout, attaches chatAdapter and scrolls to the newest
     * item. It runs on every history event, so each run attaches a new ItemTouchHelper and layout
     * manager.
     */
    private fun finalizeMessageList() {
        recordingView!!.cancelButton.setOnClickListener { hideReplyLayout() }
        val messageSwipeController = MessageSwipeController(
            this,
            object : SwipeControllerActions() {
                override fun showReplyUI(position: Int) {
                    // The swipe position indexes chatMessageList directly, so it relies on the
                    // adapter showing that list one row per item, date headers included.
                    val chatMsg = chatMessageList[position]
                    showQuotedMessage(chatMsg)
                }
            })
        val itemTouchHelper = ItemTouchHelper(messageSwipeController)
        itemTouchHelper.attachToRecyclerView(rvChatMessage)
        rvChatMessage.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        // stackFromEnd keeps the newest rows at the bottom, with the list filling upward.
        layoutManager.stackFromEnd = true
        layoutManager.reverseLayout = false
        rvChatMessage.layoutManager = layoutManager
        rvChatMessage.adapter = chatAdapter

        chatAdapter!!.notifyDataSetChanged()

        if (chatMessageList.size > 0) {
            rvChatMessage.scrollToPosition(chatAdapter!!.itemCount - 1)
        }

        ll_loading1.visibility = View.GONE

    }

    /**
     * Records the amount and asks the server to check it. Status 1 moves on to getPaymentMode; any
     * other status shows the server's message. Without a network, nothing happens.
     */
    private fun getMinMaxFundingAmount(amount: String) {
        fundrequestamount = amount
        val params = JSONObject()
            .put("amount", amount)

        if (cd!!.isNetworkAvailable()) {
            val body = params.toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

            val dialog = Dialog(this)

            RetrofitService.getServerResponse(this,
                dialog,
                retrofitApiClient!!.getMinMaxFunding(body),
                object : WebResponse {
                    override fun onResponseSuccess(result: Response<*>?) {
                        val body = result?.body() as ResponseBody
                        val jsonObject: JSONObject
                        val status: Int
                        try {
                            // A body that is not JSON, or that has no integer status, is only
                            // logged, and the flow ends without a message to the user.
                            jsonObject = JSONObject(body.string())
                            status = jsonObject.getInt("status")
                        } catch (e: Exception) {
                            Log.e("ERROR", e.message.toString())
                            return
                        }
                        try {
                            if (status == 1) {
                                getPaymentMode(amount)
                            } else {
                                val msg = jsonObject.getString("message")
                                Alerts.AlertDialogWarning(this@ChatBoardActivity, msg)
                            }
                        } catch (e: Exception) {
                            Log.e("ERROR", e.message.toString())
                        }

                    }

                    override fun onResponseFailed(error: String?) {
                        Alerts.serverError(
                            this@ChatBoardActivity,
                            getString(R.string.internet_connection_error_nplease_try_again_later),
                        )
                    }
                })
        }
    }

    /**
     * Fetches the enabled payment modes. Exactly two open the choice dialog, and exactly one is
     * launched directly by its name. Any other count, or a status other than 1, shows the server's
     * message as a warning.
     */
    private fun getPaymentMode(amount: String) {
        if (cd!!.isNetworkAvailable()) {
            val dialog = Dialog(this)
            val call = retrofitApiClientAuth.getPaymentMode()
            AuthHeaderRetrofitService.getServerResponse(dialog, call, object : WebResponse {
                @SuppressLint("SetTextI18n")
                override fun onResponseSuccess(result: Response<*>?) {

                    val body = result?.body() as ResponseBody
                    val jsonObject = JSONObject(body.string())
                    Log.e("OnResponse", jsonObject.toString())
                    if (jsonObject.optInt("status") == 1) {
                        val paymentMode = Gson().fromJson(jsonObject.toString(), PaymentMode::class.java)
                        if (paymentMode.data.size == 2) {
                            dialogPaymentMode(paymentMode, amount)
                            return
                        }
                        if (paymentMode.data.size == 1) {
                            val size: Int = paymentMode.data.size
                            // With one mode, the loop runs once. A mode name containing both upi
                            // and net banking would start both flows.
                            for (i in 0 until size) {
                                val mode: String = paymentMode.data[i].getMode()
                                if (mode.contains("upi")) {
                                    val upiID: String = adminUpiID
                                    val payeeName = "Acme"
                                    val transactionNote = "Fund Request"
                                    payUsingUpi(amount, upiID, payeeName, transactionNote)
                                }
                                if (mode.contains("net banking")) {
                                    val netBankingUrl: String =
                                        paymentMode.data[i].redirectURL.toString()
                                    startActivityForResult(
                                        Intent(this@ChatBoardActivity, NetBankingActivity::class.java)
                                            .putExtra("URL", netBankingUrl),
                                        1000
                                    )
                                }
                            }
                            return
                        }
                    }
                    Alerts.AlertDialogWarning(
                        this@ChatBoardActivity,
                        jsonObject.optString("message")
                    )
                }

                override fun onResponseFailed(error: String?) {
                    Alerts.show(
                        this@ChatBoardActivity,
                        getString(R.string.internet_connection_error_nplease_try_again_later)
                    )
                }
            })
        }
    }

    fun payUsingUpi(amount: String, upiId: String, name: String, note: String) {
        val uri = Uri.parse("upi://pay").buildUpon()
            .appendQueryParameter("pa", upiId)
            .appendQueryParameter("pn", name)
            .appendQueryParameter("tn", note)
            .appendQueryParameter("am", amount)
            .appendQueryParameter("cu", "INR")
            .appendQueryParameter("tr", "")
            .appendQueryParameter("tid", "")
            .build()
        val upiPayIntent = Intent(Intent.ACTION_VIEW)
        upiPayIntent.data = uri
        val upiChooserList = ArrayList<String>()
        // check if intent resolves
        val list: List<ResolveInfo> =
            ChatApplication.context.packageManager.queryIntentActivities(
                upiPayIntent,
                0
            )
        for (resInfo in list) {
            val appName: String = resInfo.loadLabel(ChatApplication.context.packageManager)
                .toString()
            if (appName.lowercase(Locale.getDefault()) == "gpay") {
                // The list holds lowercased labels, not package names; the sheet receives only
                // these names and the URI.
                upiChooserList.add(appName.lowercase(Locale.getDefault()))
            }
        }
        if (upiChooserList.isNotEmpty()) {
            startUpiBottomSheet(uri, upiChooserList)
        } else {
            Alerts.AlertDialogUPIApp(
                this,
                "No UPI app found,\nPlease Download Google-Pay app to continue"
            )
        }
    }

    /**
     * Passes the URI and the label list to UpiBottomSheet. On a selection, that app's package is
     * launched directly with request code UPI_PAYMENT. The sheet cannot be dismissed by tapping
     * outside it.
     */
    private fun startUpiBottomSheet(uri: Uri, chooserList: java.util.ArrayList<String>) {
        val args = Bundle()
        args.putString("uri", uri.toString())
        args.putStringArrayList("ARG_UPI_APPS_LIST", chooserList)
        val bottomSheetDialogFragment = UpiBottomSheet()
        bottomSheetDialogFragment.arguments = args
        bottomSheetDialogFragment.setListener(object : UpiBottomSheet.OnUpiTypeSelectedListener {
            override fun onUpiAppSelected(data: ResolveInfo) {
                selectedApp =
                    data.loadLabel(packageManager).toString().lowercase(Locale.getDefault())
                val i = Intent(Intent.ACTION_VIEW)
                i.data = uri
                i.setPackage(data.activityInfo.packageName)
                startActivityForResult(i, UPI_PAYMENT)
            }

            override fun onUpiAppClosed() {}
        })
        bottomSheetDialogFragment.isCancelable = false
        bottomSheetDialogFragment.show(supportFragmentManager, "UpiBottomSheet")
    }

    /**
     * Reads the UPI app's reply as a query string with case-sensitive keys txnId, txnRef,
     * responseCode, ApprovalRefNo and Status. A missing key leaves that field null.
     */
    private fun getTransactionDetails(response: String): TransactionDetails {
        val map = getQueryString(response)
        val txnId = map["txnId"]
        val txnRef = map["txnRef"]
        val responseCode = map["responseCode"]
        val approvalRefNo = map["ApprovalRefNo"]
        val status = map["Status"]
        return TransactionDetails(txnId, responseCode, approvalRefNo, status, txnRef)
    }

    /**
     * Splits on & and then on =. Example: txnId=12&Status=SUCCESS maps txnId to 12 and Status to
     * SUCCESS. A repeated key keeps its last value, and a value that itself contains = keeps only
     * the part before its first =.
     */
    private fun getQueryString(url: String): Map<String, String> {
        val queryParams = url.split("&").toTypedArray()
        val map: MutableMap<String, String> = HashMap()
        for (queryParam in queryParams) {
            val keyValue = queryParam.split("=").toTypedArray()
            map[keyValue[0]] = keyValue[1]
        }
        return map
    }

    /**
     * Reports a UPI result to the server. UPI_name carries the upi_name preference, which
     * getUpiFromAdmin fills with the payee address, and UPI_id carries the last_id preference from
     * the same call. app is the label picked in the bottom sheet. Either outcome clears
     * fundrequestamount.
     */
    private fun autoPaymentApi(
        transactiondId: String,
        reference_id: String,
        amount: String,
        paymentStatus: String
    ) {
        if (cd!!.isNetworkAvailable()) {
            val body = JSONObject().put("userId", AppPreference.getStringPreference(mContext, "userLoginId"))
                .put("transactiondId", transactiondId)
                .put("reference_id", reference_id)
                .put("amount", amount)
                .put("transaction_mode", "UPI")
                .put("UPI_name", AppPreference.getStringPreference(mContext, "upi_name"))
                .put("UPI_id", AppPreference.getStringPreference(mContext, "last_id"))
                .put("payment_status", paymentStatus)
                .put("app", selectedApp)
                .toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

            AuthHeaderRetrofitService.getServerResponse(Dialog(this),
                retrofitApiClientAuth.autoPaymentUpi(body),
                object : WebResponse {
                    @SuppressLint("SetTextI18n")
                    override fun onResponseSuccess(result: Response<*>?) {
                        val body = result?.body() as ResponseBody
                        val jsonObject = JSONObject(body.string())
                        Log.e("OnResponse", jsonObject.toString())
                        fundrequestamount = ""
                        Alerts.AlertDialogSuccess(this@ChatBoardActivity, jsonObject.optString("message"))
                    }

                    override fun onResponseFailed(error: String?) {
                        Alerts.serverError(
                            this@ChatBoardActivity,
                            getString(R.string.internet_connection_error_nplease_try_again_later),
                        )
                        fundrequestamount = ""
                    }
                })
        }
    }

    /**
     * Handles the attachment pickers, the preview screen, UPI and net banking. Every request code
     * except UPI_PAYMENT and 1000 returns at the check before the payment messages, so the closing
     * dialog appears only for those two.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Picker results go back to the library picker, rebuilt if missing, which then calls
            // the matching callback above.
            if (requestCode == PICK_IMAGE) {

                if (imagePicker == null) {
                    imagePicker = prepareImagePicker()
                }
                imagePicker!!.submit(data)
            } else if (requestCode == PICK_VIDEO) {
                if (videoPicker == null) {
                    videoPicker = prepareVideoPicker()
                }
                videoPicker!!.submit(data)
            } else if (requestCode == PICK_PDF) {
                val uri = data?.data
                if (uri != null) {
                    try {
                        // The PDF is copied to a local file with a pdf extension and uploaded. It
                        // is listed only after the upload succeeds, which also sets its type to 5.
                        val file = copyUriToFileWithExtension(this, uri, "pdf")
                        if (file != null && file.exists()) {
                            val messageModal = MessageModal().apply {
                                userId = userLoginId
                                userName = userLoginName
                                msgContentType = 1
                                messStatus = 1
                                dateTimestamp = "${System.currentTimeMillis() / 1000}"
                                dateTime = currentDateTime()
                                message = ""
                                images = ArrayList()
                                audios = ArrayList()
                            }
                            uploadPdfToServer(messageModal, listOf(file))
                        } else {
                            showToast("File could not be processed")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showToast("Error: ${e.localizedMessage}")
                    }
                } else {
                    showToast("No file selected")
                }
            }


            // 211 is the preview screen started by the picker callbacks. Its result extra is the
            // caption, and compressImagePath lists the files to send.
            if (requestCode == 211) {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        val typedMsg = data?.getStringExtra("result") ?: ""
                        val compressedPath =
                            data?.getStringArrayListExtra("compressImagePath") ?: ArrayList()
                        if (compressedPath.isNotEmpty()) {
                            prepareImageToSend(typedMsg, compressedPath)
                        } else {
                            Log.e("Image Upload", "compressedPath is empty")
                            showToast("resultCode compressedPath is empty")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else if (requestCode == 3111 || requestCode == 4222) {
                // Pick image from camera or gallery
                val picker = when (pickerType) {
                    3111 -> {
                        if (imagePicker == null) {
                            imagePicker = prepareImagePicker()
                        }
                        imagePicker
                    }

                    4222 -> {
                        if (cameraImagePicker == null) {
                            cameraImagePicker = prepareCameraImagePicker()
                            // A rebuilt camera picker needs the path saved at launch to find the
                            // captured photo.
                            cameraImagePicker!!.reinitialize(pickerPath)
                        }
                        cameraImagePicker
                    }

                    else -> null
                }

                picker!!.submit(data)
            }
        }

        // Fund Request
        var message = "Payment cancelled by user."
        // UPI result. With no data, the default cancelled text reaches the closing dialog. Data
        // without a response extra warns and returns. Otherwise the Status field decides.
        if (requestCode == UPI_PAYMENT) {
            if (data != null) {
                val trxt = data.getStringExtra("response")
                if (trxt == null) {
                    Alerts.AlertDialogWarning(this, message)
                    Log.d("UPI", "Response is null")
                    return
                }
                val response = getTransactionDetails(trxt)
                Log.d("UPI", response.toString())
                try {
                    // Status is compared lowercased. Success reports Approved. Submitted and
                    // pending report that word and send the reference id as both ids. Anything
                    // else warns of failure. If anything here throws, it is logged and the failure
                    // warning below is shown.
                    if (response.getStatus().lowercase(Locale.getDefault()) == "success") {
                        if (response.getApprovalRefNo() != null) {
                            autoPaymentApi(
                                response.getTransactionId(), response.transactionRefId,
                                fundrequestamount!!, "Approved"
                            )
                        } else {
                            autoPaymentApi(
                                response.transactionId,
                                response.transactionRefId,
                                fundrequestamount!!,
                                "Approved"
                            )
                        }
                    } else if (response.getStatus().lowercase(Locale.getDefault()) == "submitted") {
                        autoPaymentApi(
                            response.transactionRefId,
                            response.transactionRefId,
                            fundrequestamount!!,
                            "submitted"
                        )
                    } else if (response.getStatus().lowercase(Locale.getDefault()) == "pending") {
                        autoPaymentApi(
                            response.transactionRefId,
                            response.transactionRefId,
                            fundrequestamount!!,
                            "pending"
                        )
                    } else {
                        message = "Transaction failed.Please try again"
                        Alerts.AlertDialogWarning(this, message)
                    }
                    return
                } catch (e: Exception) {
                    Log.e("UPI", e.message.toString())
                }
                message = "Transaction failed.Please try again"
                Alerts.AlertDialogWarning(this, message)
                return
            } else {
                Log.e("UPI", "Intent Data is null. User cancelled")
            }
        } else {
            // Only the net banking screen, request code 1000, gets past this point.
            if (requestCode != 1000) {
                return
            }
            // The response extra is searched for success or failure as substrings. Success and the
            // neither case reach the closing dialog with their text; failure warns and returns
            // early.
            message =
                if (data!!.getStringExtra("response") != null && data.getStringExtra("response")!!
                        .contains("success")
                ) {
                    "Transaction Success.\nPoints Added To Your Wallet"
                } else if (data.getStringExtra("response") != null && data.getStringExtra("response")!!
                        .contains("failure")
                ) {
                    message = "Transaction failed.Please try again"
                    Alerts.AlertDialogWarning(this, message)
                    return
                } else "Transaction Cancelled By User"
        }
        Alerts.AlertDialogWarning(this, message)
    }


    /**
     * Turns each returned path into its own message and upload. Only the last path carries the
     * caption and type 3; the others are image-only type 2. Example: three paths with caption hi
     * give two image messages and one image with hi. A missing file is skipped with a toast, but
     * the index test still uses the full list size, so if the last file is missing the caption is
     * never sent.
     */
    private fun prepareImageToSend(typedMsg: String, compressedPath: ArrayList<String>?) {
        compressedPath?.forEachIndexed { index, path ->
            val file = File(path)
            if (!file.exists()) {
                Log.e("Image Upload", "File not found: $path")
                showToast("File not found: $path")
                return@forEachIndexed
            }

            val messageModal = MessageModal().apply {
                userId = userLoginId
                userName = userLoginName
                msgContentType =
                    if (index == compressedPath.size - 1) 3
                    else 2

                message = if (index == compressedPath.size - 1) typedMsg else ""
                messStatus = 1
                dateTimestamp = "${System.currentTimeMillis() / 1000}"
                msgFile = file.absolutePath
                dateTime = currentDateTime()
            }

            // Each upload adds its message only when its own response arrives, so the order on
            // screen follows the order of responses.
            uploadImageToServer(messageModal, listOf(file))
        }
    }

    /**
     * Sends each file as an images part typed image/jpeg, whatever its real format. With no
     * network or no usable part, it only logs. On success it keeps the response URLs whose
     * fieldName is images, stores them in the message, then lists and emits it.
     */
    private fun uploadImageToServer(chatMessage: MessageModal, files: List<File>) {
        val imageParts = mutableListOf<MultipartBody.Part>()

        for (file in files) {
            val requestFile = try {
                file.asRequestBody("image/jpeg".toMediaTypeOrNull())
            } catch (e: Exception) {
                Log.e("UPLOAD", "Error creating part: ${e.message}")
                null
            }

            val part = requestFile?.let {
                MultipartBody.Part.createFormData("images", file.name, it)
            }

            part?.let { imageParts.add(it) }
        }

        if (cd?.isNetworkAvailable() == true && imageParts.isNotEmpty()) {
            val dialog = Dialog(this)

            RetrofitServiceFileUpload.fileUploadResponse(dialog,
                this,
                retrofitApiClientFile!!.uploadMediaFiles(imageParts),
                object : WebResponse {
                    override fun onResponseSuccess(result: Response<*>?) {
                        Log.e("SOCKET Image UPLOAD", "API Response result: $result")

                        val mediaFileModal = result?.body() as? MediaFileModel
                        if (mediaFileModal?.files != null) {
                            val images = mediaFileModal.files
                                .filter { it.fieldName == "images" }
                                .map { it.url }

                            val local_Images = images
                                .map { "chat/images/chat_images/" + it.substringAfterLast("/") }

                            // Update chatMessage with file info
                            chatMessage.apply {
                                sender = userLoginId
                                this.images = images
                                this.audios = ArrayList()
                                this.videos = ArrayList()
                            }

                            // Update chat UI
                            chatMessageList.add(chatMessage)
                            chatAdapter?.notifyDataSetChanged()
                            // When the adapter is null, the fallback of 1 keeps the scroll
                            // position at 0.
                            rvChatMessage.scrollToPosition(
                                (chatAdapter?.itemCount ?: 1) - 1
                            )

                            // Emit only JSON with URLs
                            ChatConstants.CHAT_COUNTER++
                            emitMessage(chatMessage)

                        } else {
                            Log.e("SOCKET UPLOAD", "MediaFileModel is null or files list is empty")
                        }
                    }

                    override fun onResponseFailed(error: String?) {
                        Log.e("SOCKET UPLOAD", "Upload failed: $error")
                        Alerts.serverError(
                            this@ChatBoardActivity,
                            getString(R.string.internet_connection_error_nplease_try_again_later)

                        )
                    }
                })

        } else {
            Log.e("SOCKET UPLOAD", "No network or empty file list")
        }
    }

    /**
     * Same flow as the image upload, using audios parts typed audio/3gpp to match the recorder's
     * 3GP output. The message is listed and emitted only after the server returns the audio URLs.
     */
    private fun uploadAudioToServer(chatMessage: MessageModal, files: List<File>) {
        val audioParts = mutableListOf<MultipartBody.Part>()

        for (file in files) {
            val part = try {
                val requestFile = file.asRequestBody("audio/3gpp".toMediaTypeOrNull())
                MultipartBody.Part.createFormData("audios", file.name, requestFile)
            } catch (e: Exception) {
                Log.e("UPLOAD", "Error creating audio part: ${e.message}")
                null
            }

            part?.let { audioParts.add(it) }
        }

        if (cd?.isNetworkAvailable() == true && audioParts.isNotEmpty()) {
            val dialog = Dialog(this)

            RetrofitServiceFileUpload.fileUploadResponse(
                dialog,
                this,
                retrofitApiClientFile!!.uploadMediaFiles(audioParts),
                object : WebResponse {
                    override fun onResponseSuccess(result: Response<*>?) {
                        val mediaFileModal = result?.body() as? MediaFileModel
                        if (mediaFileModal?.files != null) {
                            Log.e("SOCKET UPLOAD AUDIO", "API Response AudioFileModel: $mediaFileModal")

                            val audios = mediaFileModal.files
                                .filter { it.fieldName == "audios" }
                                .map { it.url }

                            // Update chatMessage with audio info
                            chatMessage.apply {
                                sender = userLoginId
                                receiver = userLoginId
                                images = ArrayList()
                                videos = ArrayList()
                                this.audios = audios
                            }

                            chatMessageList.add(chatMessage)
                            chatAdapter?.notifyDataSetChanged()
                            rvChatMessage.scrollToPosition(chatAdapter?.itemCount?.minus(1) ?: 0)

                            ChatConstants.CHAT_COUNTER++
                            emitMessage(chatMessage)
                        } else {
                            Log.e("SOCKET UPLOAD", "MediaFileModel or files is null/empty")
                        }
                    }

                    override fun onResponseFailed(error: String?) {
                        Log.e("SOCKET UPLOAD", "Upload failed: $error")
                        Alerts.serverError(this@ChatBoardActivity,
                            getString(R.string.internet_connection_error_nplease_try_again_later))
                    }
                }
            )
        } else {
            Log.e("SOCKET UPLOAD", "No network or empty audio file list")
        }
    }


    /**
     * Same flow as the image upload, using pdfs parts. On success the content type is set to 5
     * explicitly, because the PDF message was created with type 1.
     */
    private fun uploadPdfToServer(chatMessage: MessageModal, pdfFiles: List<File>) {
        Log.d("PDF_UPLOAD", "🚀 Starting PDF upload with ${pdfFiles.size} file(s)")

        val pdfParts = mutableListOf<MultipartBody.Part>()

        for (file in pdfFiles) {
            val part = try {
                Log.d("PDF_UPLOAD", "Preparing file: ${file.name}, size: ${file.length()} bytes, path: ${file.absolutePath}")
                val requestFile = file.asRequestBody("application/pdf".toMediaTypeOrNull())
                MultipartBody.Part.createFormData("pdfs", file.name, requestFile)
            } catch (e: Exception) {
                Log.e("PDF_UPLOAD", "❌ Error creating PDF part: ${e.message}")
                null
            }

            part?.let { pdfParts.add(it) }
        }

        if (cd?.isNetworkAvailable() == true && pdfParts.isNotEmpty()) {
            Log.d("PDF_UPLOAD", "✅ Network available, uploading ${pdfParts.size} PDF(s) to server...")

            val dialog = Dialog(this)

            RetrofitServiceFileUpload.fileUploadResponse(
                dialog,
                this,
                retrofitApiClientFile!!.uploadMediaFiles(pdfParts),
                object : WebResponse {
                    override fun onResponseSuccess(result: Response<*>?) {
                        Log.d("PDF_UPLOAD", "✅ Server responded: $result")

                        val mediaFileModal = result?.body() as? MediaFileModel
                        if (mediaFileModal?.files != null) {
                            Log.d("PDF_UPLOAD", "📦 MediaFileModel: ${Gson().toJson(mediaFileModal)}")

                            val pdfUrls = mediaFileModal.files
                                .filter { it.fieldName == "pdfs" }
                                .map { it.url }

                            Log.d("PDF_UPLOAD", "✅ Uploaded PDF URLs: $pdfUrls")
                            // The JSON form is only logged; the message keeps the URL list itself.
                            val pdfJsonArray = JSONArray(pdfUrls).toString()
                            Log.d("PDF_UPLOAD", "✅ Uploaded PDF URLs JSON: $pdfJsonArray")

                            // Update chatMessage
                            chatMessage.apply {
                                sender = userLoginId
                                receiver = userLoginId
                                images = ArrayList()
                                videos = ArrayList()
                                audios = ArrayList()
                                pdfs = pdfUrls
                                msgContentType = 5
                            }

                            // Add to list & update UI
                            chatMessageList.add(chatMessage)
                            chatAdapter?.notifyDataSetChanged()
                            rvChatMessage.scrollToPosition((chatAdapter?.itemCount ?: 1) - 1)

                            // Emit to socket
                            ChatConstants.CHAT_COUNTER++
                            emitMessage(chatMessage)
                        } else {
                            Log.e("PDF_UPLOAD", "❌ MediaFileModel is null or files list is empty")
                        }
                    }

                    override fun onResponseFailed(error: String?) {
                        Log.e("PDF_UPLOAD", "❌ Upload failed: $error")
                        Alerts.serverError(
                            this@ChatBoardActivity,
                            getString(R.string.internet_connection_error_nplease_try_again_later)
                        )
                    }
                }
            )
        } else {
            Log.e("PDF_UPLOAD", "❌ No network or empty pdf file list")
        }
    }

    /**
     * Posts fromId, toId, fromType and toType as JSON to call/start under Constant.CALL_URL
     * through a new Volley queue. The queue is stopped after the first response or error. userName
     * appears only in the log.
     */
    fun callStart(fromId: String, toId: String, fromType: String, toType: String, userName: String) {
        val queue: RequestQueue = Volley.newRequestQueue(this)
        val url = Constant.CALL_URL + "call/start"
        val jsonObject = JSONObject()
        try {
            jsonObject.put("fromId", fromId)
            jsonObject.put("toId", toId)
            jsonObject.put("fromType", fromType)
            jsonObject.put("toType", toType)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val jsonObjectRequest = object : JsonObjectRequest(
            url,
            jsonObject,
            com.android.volley.Response.Listener<JSONObject> { response ->
                Log.d("CALL_ACTION", "Call started with $userName ($toId): $response")
                queue.stop()
            },
            com.android.volley.Response.ErrorListener { error ->
                Log.e("CALL_ACTION", "Call start failed: ${error.message}")
                queue.stop()
            }) {
            // Only Content-Type is added here; JsonObjectRequest supplies the JSON body.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                return headers
            }
        }
        queue.add(jsonObjectRequest)
    }

    private fun initViews() {
        // The external cache directory must be available; voice notes are saved there, and the
        // record view is wired after it.
        audioPath = externalCacheDir!!.absolutePath

        initRecordView()
    }

    private fun initRecordView() {
        recordingView!!.setRecordingListener(recordingViewListener)
        // In the attachment dialog, camera starts the camera picker. Gallery, video and PDF start
        // content pickers whose results arrive under PICK_IMAGE, PICK_VIDEO and PICK_PDF.
        recordingView!!.attachmentView.setOnClickListener {
            AttachFileDialog.FileChooserDialog(this, "", object : AttachFileDialog.OnFileChooserListener {
                override fun onCameraSelected() {
                    pickImageFromCamera()
                }

                override fun onGallerySelected() {
                    startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
                }

                override fun onVideoSelected() {
                    startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), PICK_VIDEO)
                }

                override fun onPdfSelected() {
                    startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf"), PICK_PDF)
                }
            })
        }
        // Sends a typed message. It is listed and emitted at once, before any server reply, which
        // is why onReceiveMsg drops the matching echo. An empty field still produces and sends a
        // message.
        recordingView!!.sendView.setOnClickListener {
            val typedMsg = recordingView!!.messageView.text.toString()
            recordingView!!.messageView.setText("")
            val chatMessage = MessageModal()
            val isReply = recordingView!!.reply_layout.visibility != View.GONE
            chatMessage.userId = userLoginId
            chatMessage.userName = userLoginName
            chatMessage.msgContentType = 1
            chatMessage.messStatus = 1
            chatMessage.dateTimestamp = "${System.currentTimeMillis() / 1000}"
            chatMessage.dateTime = currentDateTime()
            chatMessage.message = typedMsg
            chatMessage.images = ArrayList()
            chatMessage.audios = ArrayList()
            if (isReply) {
                // If the new message's replyMessage is empty, the quote comes from the selected
                // message's own replyMessage, or from the quoted text on screen when that is empty
                // too. Otherwise the selected message's text is used.
                chatMessage.replyMessage = if (chatMessage.replyMessage == "") {
                    if (selectedMessageForReply.replyMessage == "") {
                        recordingView!!.txtQuotedMsg.text.toString()
                    } else {
                        selectedMessageForReply.replyMessage
                    }
                } else {
                    selectedMessageForReply.message
                }
                chatMessage.replyName = selectedMessageForReply.userName
                chatMessage.replyImages = selectedMessageForReply.images
            }
            chatMessage.firebaseToken = AppPreference.getStringPreference(this, "firebaseToken")
            chatMessage.sender = userLoginId
            chatMessageList.add(chatMessage)
            recentChatMessageList.add(chatMessage)
            emitMessage(chatMessage)
            val typingJson = JSONObject()
            typingJson.put("user", userLoginId)
            typingJson.put("room", roomID)
            // typing_end follows the field clearing above, whose text change had emitted
            // typing_start.
            mSocket?.emit("typing_end", typingJson)
            chatAdapter!!.notifyDataSetChanged()
            if (chatMessageList.size > 0) {
                rvChatMessage.scrollToPosition(chatAdapter!!.itemCount - 1)
            }
        }

        emojiButton = recordingView!!.emojiView as ImageView
    }

    /**
     * Gallery and camera pickers both report to myImagePickerCallback.
     */
    private fun prepareImagePicker(): ImagePicker {
        val imagePicker = ImagePicker(this)
        imagePicker.setImagePickerCallback(myImagePickerCallback)
        return imagePicker
    }

    private fun pickMultipleImages() {
        // Records 3111 so that onActivityResult routes the result to this gallery picker.
        imagePicker = prepareImagePicker()
        imagePicker!!.allowMultiple()
        imagePicker!!.pickImage()
        pickerType = 3111
    }

    private fun pickImageFromCamera() {
        // pickImage returns the output path, kept in case the picker has to be rebuilt when the
        // result arrives.
        cameraImagePicker = prepareCameraImagePicker()
        pickerPath = cameraImagePicker!!.pickImage()
        pickerType = 4222
    }

    private fun prepareCameraImagePicker(): CameraImagePicker {
        val cameraImagePicker = CameraImagePicker(this)
        cameraImagePicker.setImagePickerCallback(myImagePickerCallback)
        return cameraImagePicker
    }

    private fun prepareVideoPicker(): VideoPicker {
        val videoPicker = VideoPicker(this)
        videoPicker.setVideoPickerCallback(myVideoPickerCallback)
        return videoPicker
    }


    /**
     * Reply mode is nothing more than this visibility; senders read it to decide whether to attach
     * reply fields.
     */
    private fun hideReplyLayout() {
        recordingView!!.reply_layout.visibility = View.GONE
    }

    /**
     * Enters reply mode for a swiped message: it stores the message, focuses the input, shows the
     * keyboard and fills the quote bar. The preview checks image first, then PDF, then falls back
     * to an Audio label when the text is empty. The fallback shows msgFile as the thumbnail when
     * it is set.
     */
    private fun showQuotedMessage(chatMessage: MessageModal) {
        selectedMessageForReply = chatMessage
        recordingView!!.messageView.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(recordingView!!.messageView, InputMethodManager.SHOW_IMPLICIT)
        recordingView!!.txtQuotedMsg.text = chatMessage.message
        recordingView!!.txtQuotedUsername.text = chatMessage.userName

        val images = chatMessage.images
        if (images != null && images.isNotEmpty() && images[0] != null && images[0].isNotEmpty()) {
            if (chatMessage.message == "") {
                recordingView!!.txtQuotedMsg.text = "Image"
            }
            Log.e("Replayyyyyyyyyy", "+message.images: " + images[0])
            recordingView!!.imageQuote.visibility = View.VISIBLE
            Glide.with(this)
                .load(images[0])
                .centerCrop()
                .into(recordingView!!.imageQuote)
        } else {
            val pdf = chatMessage.pdfs
            if (pdf != null && pdf.isNotEmpty() && pdf[0] != null && pdf[0].isNotEmpty()) {
                if (chatMessage.message == "") {
                    recordingView!!.txtQuotedMsg.text = "PDF"
                }
                recordingView!!.imageQuote.visibility = View.VISIBLE
                recordingView!!.imageQuote.setImageResource(R.drawable.iv_pdf)
                recordingView!!.reply_layout.visibility = View.VISIBLE
            } else {


                if (chatMessage.message == "") {
                    recordingView!!.txtQuotedMsg.text = "Audio"
                }
                recordingView!!.imageQuote.visibility = View.GONE
                if (TextUtils.isEmpty(chatMessage.msgFile)) {
                    recordingView!!.reply_layout.visibility = View.VISIBLE
                } else {
                    recordingView!!.imageQuote.visibility = View.VISIBLE
                    Glide.with(this)
                        .load(chatMessage.msgFile)
                        .centerCrop()
                        .into(recordingView!!.imageQuote)

                }
            }
        }
        // The bar is shown on every path, whichever branch ran above.
        recordingView!!.reply_layout.visibility = View.VISIBLE
    }

    private fun initMessageListing() {
        // The adapter gets the same chatMessageList instance, so later edits to that list appear
        // after a notify. The id scan below finds something only if messages are already listed
        // when connect fires.
        chatAdapter = MessageModalAdapter(
            this,
            this,
            chatMessageList
        )
        if (chatMessageList.size > 0) {
            val messageLength = chatMessageList.size - 1
            for (i in 0..messageLength) {
                if (chatMessageList[i].sender != AppPreference.getStringPreference(
                        mContext,
                        "userLoginId"
                    )
                ) {
                    broMessId = chatMessageList[i].id
                } else {
                    lastmessage_id = chatMessageList[i].id
                }
            }
        }
        cd!!.isNetworkAvailable()
    }

    /**
     * Asks for the payee UPI address, sending the stored last_id. On status 1 it keeps data as
     * adminUpiID and saves id as last_id and the address as upi_name; autoPaymentApi later sends
     * both preferences.
     */
    private fun getUpiFromAdmin() {
        if (cd!!.isNetworkAvailable()) {
            AppPreference.getStringPreference(
                mContext,
                "userLoginId"
            )
            val body = JSONObject()
                .put("last_id", AppPreference.getStringPreference(mContext, "last_id"))
                .toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            AuthHeaderRetrofitService.getServerResponse(null,
                retrofitApiClientAuth.getUPI(body),
                object : WebResponse {
                    @SuppressLint("SetTextI18n")
                    override fun onResponseSuccess(result: Response<*>?) {
                        val body = result?.body() as ResponseBody
                        val jsonObject = JSONObject(body.string())
                        Log.e("OnResponse", jsonObject.toString())
                        val status: Int = jsonObject.optInt("status")
                        if (status == 1) {
                            val lastid = jsonObject.optString("id")
                            adminUpiID = jsonObject.optString("data")
                            AppPreference.setStringPreference(mContext, "last_id", lastid)
                            AppPreference.setStringPreference(mContext, "upi_name", adminUpiID)
                        }
                    }

                    override fun onResponseFailed(error: String?) {
                        Alerts.serverError(
                            this@ChatBoardActivity,
                            getString(R.string.internet_connection_error_nplease_try_again_later),
                        )
                    }
                })
        }
    }


    /**
     * Announces the user, joins the room, requests history, then subscribes the listeners. Each
     * listener is removed before it is added, so running this again on reconnect leaves one copy
     * of each. Nothing happens if the socket is not connected.
     */
    private fun initSocketSetup() {
        try {
            if (mSocket!!.connected()) {
                mSocket?.emit("user_connected", userLoginId)
                mSocket?.emit("join_room", roomID)

                Log.d("SOCKET", "Emitted user_connected for user: $userLoginId")
                Log.d("SOCKET", "Emitted join_room for room: $roomID")

                // Step 1: Request chat history
                mSocket?.emit("get_messages", roomID)
                Log.d("SOCKET", "Requested chat history for room: $roomID")

                // Step 2: Set up listeners, each once (a reconnect runs this again)
                mSocket?.off("chat_history", onChatHistory)?.on("chat_history", onChatHistory)
                mSocket?.off("receive_message", onReceiveMsg)?.on(
                    "receive_message",
                    onReceiveMsg
                ) // To listen for new messages in real-time
                mSocket?.off("deleteMessId", onDeleteSingleMsg)?.on("deleteMessId", onDeleteSingleMsg)
                mSocket?.off("user_status_change", sendCurrentUserOnlineStatus)?.on(
                    "user_status_change",
                    sendCurrentUserOnlineStatus
                )
                mSocket?.off("messages_read", onMessagesRead)?.on("messages_read", onMessagesRead)
                mSocket?.off("user_typing", onUserTypingStatus)?.on("user_typing", onUserTypingStatus)
                mSocket?.off("adminOnlineStatus", adminOnlineStatus)?.on("adminOnlineStatus", adminOnlineStatus)

                Log.e("initSocketSetup", "mSocket connected")
            }
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
    }

    /**
     * Disconnects the application's shared socket and removes every listener this screen
     * registered.
     */
    private fun stopSocketConnections() {
        if (mSocket != null) {
            mSocket!!.disconnect()
            mSocket!!.off("connect", onConnect)
            mSocket!!.off("disconnect", onDisconnect)
            mSocket!!.off("connect_error", onConnectError)
            mSocket!!.off("disconnect", onDisconnect)
            mSocket!!.off("chat_history", onChatHistory)
            mSocket!!.off("receive_message", onReceiveMsg)
            mSocket!!.off("user_status_change", sendCurrentUserOnlineStatus)
            mSocket!!.off("deleteMessId", onDeleteSingleMsg)
            mSocket!!.off("messages_read", onMessagesRead)
            mSocket!!.off("adminOnlineStatus", adminOnlineStatus)
            mSocket!!.off("user_typing", onUserTypingStatus)
            Log.e("stopSocketConnections", "mSocket connected off")
        }
    }

    /**
     * Sends this user's current status, taken from ChatConstants.MY_ONLINE_STATUS.
     */
    private fun setMyOfflineStatus() {
        // broadcast MY_ONLINE_STATUS
        val mJsonObject = JSONObject()

        mJsonObject.put("userId", userLoginId)
        mJsonObject.put("status", ChatConstants.MY_ONLINE_STATUS)

        mSocket!!.emit("'userOnlineStatus'", mJsonObject)
    }

    /**
     * Calls the stored PHONE number directly when CALL_PHONE is granted. Otherwise it asks for the
     * permission with code 123, and onRequestPermissionsResult places the call once it is granted.
     */
    private fun makeCall() {
        val mobile = AppPreference.getStringPreference(this, "PHONE")
        if (ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf("android.permission.CALL_PHONE"), 123)
        } else {
            startActivity(Intent(Intent.ACTION_CALL).setData(Uri.parse("tel:$mobile")))
        }
    }

    fun onBackClick(view: View) {
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Leaving by back resets the shared message counter.
        ChatConstants.CHAT_COUNTER = 0
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onPause() {
        super.onPause()
        try {

            // Before connect the adapter is null, so this throws, and the empty catch ignores it.
            chatAdapter!!.stopPlayer()

        } catch (e: Exception) {
        }
        if (myAudioRecorder != null) {
            myAudioRecorder!!.release()
            myAudioRecorder = null
        }
        val mJsonObject = JSONObject()
        mJsonObject.put("userId", userLoginId)
        mJsonObject.put("status", "Offline")
        mSocket!!.emit("userOnlineStatus", mJsonObject)

        val jsonObject = JSONObject()
        jsonObject.put("user", userLoginId)
        jsonObject.put("room", roomID)
        mSocket?.emit("typing_end", jsonObject)

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
    }

    public override fun onResume() {
        super.onResume()
    }

    /**
     * typing_end is sent before stopSocketConnections, which disconnects first thing. The
     * application listener is cleared only if it still points at this activity.
     */
    override fun onDestroy() {
        val jsonObject = JSONObject()
        jsonObject.put("user", userLoginId)
        jsonObject.put("room", roomID)
        mSocket?.emit("typing_end", jsonObject)
        ChatConstants.MY_ONLINE_STATUS = "Offline"
        ChatConstants.CHAT_COUNTER = 0
        stopSocketConnections()
        if ((application as? ChatApplication)?.onSocketListener == this) {
            (application as? ChatApplication)?.onSocketListener = null
        }
        super.onDestroy()
    }

    /**
     * Only logs; live messages reach this screen through the socket listener field instead.
     */
    override fun onReceiveMsg(msgData: MessageModal) {
        Log.e("SOCKET", "CHat Board: $msgData")
    }


    /**
     * Clears the whole conversation on screen without contacting the server.
     */
    override fun onDeleteAllMsg(msgData: String) {
        chatMessageList.clear()
        chatAdapter!!.notifyDataSetChanged()
    }

    fun onDeleteSingleMsgCall(msgData: String) {
        onDeleteSingleMsg(msgData)
    }

    /**
     * Marks every listed message with this id as deleted with status 3 and redraws each of those
     * rows.
     */
    override fun onDeleteSingleMsg(msgData: String) {
        Log.e("onDeleteSingleMsg", "msgData: $msgData")
        var i = 0
        val size = chatMessageList.size
        while (i < size) {
            if (msgData == chatMessageList.get(i).id) {
                chatMessageList.get(i).messStatus = 3
                chatMessageList.get(i).isDeleted = true
                chatAdapter!!.notifyItemChanged(i)
                Log.e("SOCKET", "chat view delete single")
            }
            i++
        }
    }

    /**
     * Behaves like deleting everything: the whole list is cleared.
     */
    override fun onDeleteUserMsg(msgData: String) {
        Log.e("onDeleteUserMsg", "msgData: $msgData")

        chatMessageList.clear()
        chatAdapter!!.notifyDataSetChanged()
    }

    /**
     * Opens a chat link for the number stored under PHONEWA, after checking that the messaging
     * app's package is installed. A failed lookup or launch shows a not-installed warning; an
     * empty number shows a no-contact warning.
     */
    private fun openWhatsApp() {
        val mobile = AppPreference.getStringPreference(this, "PHONEWA")
        if (mobile.isNotEmpty()) {

            val url = "https://api.whatsapp.com/send?phone=$mobile"
            try {
                packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)

            } catch (e: Exception) {

                Alerts.AlertDialogWarning(this, "Whatsapp app not installed " + "in your phone!!!")
                e.printStackTrace()
            }
        } else {
            Alerts.AlertDialogWarning(mContext, "No contact information provided!!!")
        }
    }

    /**
     * Both item titles are replaced with bold text spans before the menu is shown.
     */
    private fun showPopupMenu(view: View) {
        val popupMenu = PopupMenu(this, view)
        popupMenu.menuInflater.inflate(R.menu.popup_menu, popupMenu.menu)

        val boldWhatsApp = SpannableString("WhatsApp")
        boldWhatsApp.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            boldWhatsApp.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        popupMenu.menu.findItem(R.id.action_whatsapp).title = boldWhatsApp

        val boldCall = SpannableString("Call")
        boldCall.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            boldCall.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        popupMenu.menu.findItem(R.id.action_call).title = boldCall

        popupMenu.setOnMenuItemClickListener { menuItem ->
            showPopupMenuOnItemClick(
                this@ChatBoardActivity, menuItem
            )
        }
        popupMenu.show()
    }

    /**
     * For the call item, if NavigationMainActivity.callOption is false, the dialer opens with the
     * stored PHONE number, which needs no permission. If it is true, callStart begins an in-app
     * call from this user to the admin. A failed dialer launch shows a no-SIM warning and still
     * returns true at the end.
     */
    private fun showPopupMenuOnItemClick(
        activity: ChatBoardActivity,
        menuItem: MenuItem
    ): Boolean {
        val context: Context = activity
        when (menuItem.itemId) {
            R.id.action_whatsapp -> {
                openWhatsApp()
                return true
            }

            R.id.action_call -> {
                val mobile = AppPreference.getStringPreference(activity, "PHONE")
                Log.d("CALL_ACTION", "callOption = ${NavigationMainActivity.callOption}")
                Log.d("CALL_ACTION", "Retrieved mobile: $mobile")

                if (!NavigationMainActivity.callOption) {
                    if (mobile.isNotEmpty()) {
                        try {
                            val intent = Intent(Intent.ACTION_DIAL).apply {
                                data = Uri.parse("tel:$mobile")
                            }
                            startActivity(intent)
                            Log.d("CALL_ACTION", "Dialer started with number: $mobile")
                            return true
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e("CALL_ACTION", "Exception occurred while trying to start dialer: ${e.message}")
                            Alerts.AlertDialogWarning(context, "No Sim Card Found!!!")
                        }
                    } else {
                        Log.w("CALL_ACTION", "No contact information provided")
                        Alerts.AlertDialogWarning(mContext, "No contact information provided!!!")
                    }
                } else {
                    val fromId = userLoginId
                    val toId = adminId
                    Log.d("CALL_ACTION", "Starting in-app call with: fromId=$fromId, toId=$toId")
                    callStart(fromId, toId, "user", "admin", "Admin")
                }
            }

            else -> return false
        }
        return true
    }

    /**
     * Encodes the UTF-8 bytes in Base64 with DEFAULT flags, which put line breaks in the output.
     */
    fun String.encodeToB64(): String =
        Base64.encodeToString(this.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only code 123, the CALL_PHONE request from makeCall, is handled; once granted, the
        // stored PHONE number is called.
        if (requestCode == 123) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val mobile = AppPreference.getStringPreference(this, "PHONE")
                val intent = Intent(Intent.ACTION_CALL)

                intent.data = Uri.parse("tel:$mobile")
                startActivity(intent)
            } else {
                Log.d("TAG", "Call Permission Not Granted")
            }
        }
    }

    /**
     * Every picker and upload message here uses this long toast.
     */
    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * For a content URI it returns the DISPLAY_NAME column of the first row, which is a file name
     * rather than a path. For other schemes, or when the query returns no row, it returns
     * uri.path.
     */
    fun getRealPathFromURI(uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    result = cursor.getString(columnIndex)
                }
            }
        }
        return result ?: uri.path
    }

}
