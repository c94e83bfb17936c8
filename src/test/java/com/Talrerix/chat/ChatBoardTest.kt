/*
 * Exercises the chat screen against the stub server. The tests act as the admin through the admin/
 * endpoints and read back the server's stored room messages and request log. Each test opens a
 * fresh chat activity for the signed-in demo user, waits for the history to load, and ends the
 * activity's lifecycle when it finishes. The cases cover text with presence, receipts, typing,
 * copy and delete; date headers; duplicate delivery after a reconnect; rows chosen by attachment
 * type and their reuse; image, PDF and voice uploads; UPI and net-banking top-ups; swipe to reply;
 * the call menu; and PDF and APK downloads.
 */
package com.Talrerix.chat

import android.app.Activity
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.Talrerix.AppLauncher
import com.Talrerix.R
import com.Talrerix.StubServer
import com.Talrerix.chat.ui.ChatBoardActivity
import com.Talrerix.chat.ui.FullScreenImageActivity
import com.Talrerix.chat.ui.PdfViewerActivity
import com.Talrerix.ui.activity.NetBankingActivity
import com.Talrerix.chat.ui.ViewImagesActivity
import com.Talrerix.chat.ui.VideoPlayerActivity
import com.Talrerix.ui.NavigationMainActivity
import com.Talrerix.utils.AppPreference
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowVideoView
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ChatBoardTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The room key joins the admin id and the demo user's id with a dash. It is the key of this
     * chat under rooms in the server state.
     */
    private val admin = "61fbd0cd41b0d43022cabf27"
    private val room = "$admin-u1001"
    /**
     * A lateinit var because one test replaces the controller; a always reads the current
     * activity.
     */
    private lateinit var c: ActivityController<ChatBoardActivity>
    private val a get() = c.get()

    @Before
    fun open() {
        StubServer.url
        AppLauncher.signIn(app)
        c = Robolectric.buildActivity(ChatBoardActivity::class.java).setup()
        // The history has loaded once the adapter has rows.
        StubServer.waitUntil { (rv().adapter?.itemCount ?: 0) > 0 }
    }

    private fun rv() = a.findViewById<RecyclerView>(R.id.rvChatMessage)
    private fun count() = rv().adapter!!.itemCount
    /**
     * Creates and binds a new holder for position i, by default the last row, instead of reading
     * on-screen views. Rows outside the laid-out area can then be checked, and each check sees a
     * freshly bound row.
     */
    private fun row(i: Int = count() - 1): View = rv().adapter!!.let { ad ->
        ad.createViewHolder(rv(), ad.getItemViewType(i)).also { ad.bindViewHolder(it, i) }.itemView
    }
    private fun shown(v: View, id: Int) = v.findViewById<View>(id).visibility == View.VISIBLE
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun msgs() = StubServer.state().getJSONObject("rooms").getJSONArray(room).let { l -> (0 until l.length()).map { l.getJSONObject(it) } }
    /**
     * Adds the room to body, which is changed in place, and posts it to admin/<what>.
     */
    private fun adminDo(what: String, body: JSONObject = JSONObject()) = StubServer.post("admin/$what", body.put("room", room))

    @Test
    fun textChat() {
        val status = a.findViewById<TextView>(R.id.tvUserStatus)
        StubServer.waitUntil { status.visibility == View.VISIBLE && status.text == "Offline" }
        adminDo("status", JSONObject().put("status", "Online"))
        StubServer.waitUntil { status.text == "Online" }
        adminDo("status", JSONObject().put("status", "Offline"))
        // Opening the chat marks the admin's earlier messages as read on the server.
        StubServer.waitUntil { msgs().filter { it.getString("sender") == admin }.all { it.getBoolean("isRead") } }
        a.findViewById<EditText>(R.id.etMessage).setText("hello")
        a.findViewById<View>(R.id.ivSend).performClick()
        // The sent message shows as an outgoing row at once, before the server is checked for it.
        assertTrue(shown(row(), R.id.llContainerOutgoingMessages))
        assertEquals("hello", text(row(), R.id.tvMessage))
        assertTrue(text(row(), R.id.tvMessageTime).isNotEmpty())
        StubServer.waitUntil { msgs().any { it.getString("message") == "hello" && it.getString("sender") == "u1001" } }
        adminDo("read")
        // Once the admin reads the message, the status icon turns into the blue double tick.
        StubServer.waitUntil { shadowOf(row().findViewById<ImageView>(R.id.ivMessageStatus).drawable).createdFromResId == R.drawable.icf_double_tick_indicator_blue }
        adminDo("typing", JSONObject().put("isTyping", true))
        StubServer.waitUntil { a.findViewById<TextView>(R.id.tvUserStatus).text == "Typing..." }
        // Keeps the server's _id of the admin message so it can be deleted later.
        val id = adminDo("send", JSONObject().put("message", "Hi from admin")).getJSONObject("data").getString("_id")
        StubServer.waitUntil { text(row(), R.id.tvInMessage) == "Hi from admin" }
        assertTrue(shown(row(), R.id.llContainerIncomingMessages))
        // A long press opens a menu dialog whose copy item puts the message text on the clipboard.
        row().findViewById<View>(R.id.llContainerIncomingMessages).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txCopy).performClick()
        assertEquals("Hi from admin", (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text)
        adminDo("delete", JSONObject().put("_id", id))
        // A deleted message keeps its row but shows the deleted label.
        StubServer.waitUntil { shown(row(), R.id.tvInMessageDeleted) }
        c.pause().stop().destroy()
    }

    @Test
    fun historyHasDateHeaders() {
        // The first 10 characters of dateTime are its yyyy-MM-dd day.
        val day = msgs()[0].getString("dateTime").substring(0, 10)
        val header = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(day)!!)
        // Row 0 is the date header, so the first message sits at position 1.
        assertEquals(header, text(row(0), R.id.tvDateHeader))
        assertEquals(msgs()[0].getString("message"), text(row(1), R.id.tvInMessage))
        // Header rows are the ones whose view contains tvDateHeader.
        val headers = (0 until count()).map { row(it) }.filter { it.findViewById<View>(R.id.tvDateHeader) != null }.map { text(it, R.id.tvDateHeader) }
        // The latest day is labelled Today or Yesterday instead of a date.
        assertTrue(headers.last() in listOf("Today", "Yesterday"))
        c.pause().stop().destroy()
    }

    @Test
    fun adminMessageAfterReconnectShowsOnce() {
        val before = rv().adapter
        (app as ChatApplication).socket.disconnect().connect()
        // Dropping and reopening the socket makes the screen load its history again into a new
        // adapter, which is why the adapter identity is checked.
        StubServer.waitUntil { rv().adapter !== before && count() > 0 }
        adminDo("send", JSONObject().put("message", "Back again"))
        StubServer.waitUntil { text(row(), R.id.tvInMessage) == "Back again" }
        // The pause and the idle give a second delivery of the same message time to arrive before
        // the rows are counted.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, (0 until count()).count { "Back again" in AppLauncher.texts(row(it)) })
        c.pause().stop().destroy()
    }

    @Test
    fun contentTypeComesFromAttachments() {
        val base = StubServer.url + "uploads/"
        // Every send carries msgContentType 1, so the row layout must come from which attachment
        // list is filled.
        fun send(key: String, file: String) = adminDo("send", JSONObject().put(key, JSONArray().put(base + file)).put("msgContentType", 1))
        for ((key, file, box) in listOf(Triple("pdfs", "doc.pdf", R.id.rlInPdfContainer), Triple("audios", "a.mp3", R.id.rlInMediaView),
                Triple("images", "qr.png", R.id.rlInChatImageContainer), Triple("videos", "v.mp4", R.id.rlInChatVideoContainer))) {
            val n = count()
            send(key, file)
            StubServer.waitUntil { count() > n }
            assertTrue(key, shown(row(), box))
        }
        // The last row is the video. Tapping it opens the player with the URL in the VIDEO extra,
        // and the player starts it.
        row().findViewById<View>(R.id.rlInChatVideoContainer).performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, started.component!!.className)
        assertEquals(base + "v.mp4", started.getStringExtra("VIDEO"))
        val video = shadowOf(Robolectric.buildActivity(VideoPlayerActivity::class.java, started).setup().get().findViewById<android.widget.VideoView>(R.id.videoView))
        assertEquals(base + "v.mp4" to ShadowVideoView.START, video.videoURIString to video.currentVideoState)
        // A row that showed a captioned image, bound again to an APK, shows only the APK's texts.
        val ad = rv().adapter!!
        adminDo("send", JSONObject().put("message", "Scan this QR to pay").put("images", JSONArray().put(base + "qr.png")))
        StubServer.waitUntil { text(row(), R.id.tvInImgMessage) == "Scan this QR to pay" }
        // A new holder bound to the captioned image row. It is rebound to another row later to
        // check that stale texts are cleared.
        val reused = ad.createViewHolder(rv(), ad.getItemViewType(count() - 1)).also { ad.bindViewHolder(it, count() - 1) }
        assertTrue(AppLauncher.texts(reused.itemView).contains("Scan this QR to pay"))
        adminDo("send", JSONObject().put("message", "Update available").put("apks", JSONArray().put(base + "app.apk")))
        StubServer.waitUntil { text(row(), R.id.tvInMessage) == "Update available" }
        ad.bindViewHolder(reused, count() - 1)
        // The rebound row shows the file name, the APK label and the message in that order, with
        // no leftover caption. The row's last visible text is left out of the comparison.
        assertEquals(listOf("app.apk", "APK Package", "Update available"), AppLauncher.texts(reused.itemView).dropLast(1))
        c.pause().stop().destroy()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imageIsPickedCaptionedUploadedAndSent() {
        // An 8 by 8 JPEG in the app's files directory serves as the picked image.
        val picked = File(app.filesDir, "photo.jpg")
        picked.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        a.findViewById<View>(R.id.ivAttachment).performClick()
        // Item 1 of the attachment chooser picks an image through ACTION_GET_CONTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Returning the file as the picker result opens the caption preview for a result, with
        // request code 211.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val preview = shadowOf(a).nextStartedActivityForResult
        assertEquals(211, preview.requestCode)
        val full = Robolectric.buildActivity(FullScreenImageActivity::class.java, preview.intent).setup().get()
        full.findViewById<EditText>(R.id.etCaption).setText("my photo")
        full.findViewById<View>(R.id.ivSend).performClick()
        // Passes the preview's own result code and data back to the chat activity, as the system
        // would.
        shadowOf(a).receiveResult(preview.intent, shadowOf(full).resultCode, shadowOf(full).resultIntent)
        // The server receives one message with the caption and exactly one uploaded image URL.
        StubServer.waitUntil { msgs().any { it.getString("message") == "my photo" && it.getJSONArray("images").length() == 1 } }
        val url = msgs().last { it.getString("message") == "my photo" }.getJSONArray("images").getString(0)
        assertTrue(url.startsWith(StubServer.url + "uploads/"))
        assertTrue(shown(row(), R.id.rlImageContainer))
        assertEquals("my photo", text(row(), R.id.tvImgMessage))
        // Tapping the image opens the viewer with the uploaded URL in IMAGE_PATH.
        row().findViewById<View>(R.id.ivChatFile).performClick()
        val view = shadowOf(a).nextStartedActivity
        assertEquals(ViewImagesActivity::class.java.name, view.component!!.className)
        assertEquals(url, view.getStringExtra("IMAGE_PATH"))
        c.pause().stop().destroy()
    }

    @Test
    fun addFundByUpiCreditsTheWallet() {
        // Registers a payment app that handles upi: view intents, so the UPI sheet's package query
        // finds it. Its label, once lowercased, can then match the allowed list.
        val gpay = ComponentName("com.google.android.apps.nbu.paisa.user", "Pay")
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            packageName = gpay.packageName; name = gpay.className; nonLocalizedLabel = "GPay" })
        shadowOf(app.packageManager).addIntentFilterForActivity(gpay, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("upi") })
        val wallet = { StubServer.state().getJSONObject("users").getJSONObject("u1001").getDouble("wallet") }
        val before = wallet()
        a.findViewById<View>(R.id.tv_add_fund).performClick()
        // Waits for the payment-mode dialog to show its UPI option.
        StubServer.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rb_upi) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rb_upi).performClick()
        StubServer.waitUntil { a.supportFragmentManager.findFragmentByTag("UpiBottomSheet") != null }
        val sheet = a.supportFragmentManager.findFragmentByTag("UpiBottomSheet") as DialogFragment
        StubServer.waitUntil { sheet.view != null }
        findText(sheet.view!!, "GPay")!!.performClick()
        val pay = shadowOf(a).nextStartedActivityForResult
        // The payment intent targets the chosen app's package and asks for 100 in its am
        // parameter.
        assertEquals(gpay.packageName, pay.intent.`package`)
        assertEquals("100", pay.intent.data!!.getQueryParameter("am"))
        // A response whose Status is SUCCESS makes the app credit the wallet on the server.
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK,
            Intent().putExtra("response", "txnId=T1&responseCode=00&Status=SUCCESS&txnRef=R1&ApprovalRefNo=A1"))
        StubServer.waitUntil { wallet() == before + 100 }
        c.pause().stop().destroy()
    }

    @Test
    fun addFundWithoutUpiAppWarnsAndNetBankingGivesItsResult() {
        // Opens the payment-mode dialog and waits until its net-banking option is visible.
        fun modes() = a.findViewById<View>(R.id.tv_add_fund).performClick().also {
            StubServer.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rb_netbanking)?.visibility == View.VISIBLE } }
        modes()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rb_upi).performClick()
        // No app handles upi: links in this test, so choosing UPI only raises a warning.
        assertEquals("No UPI app found,\nPlease Download Google-Pay app to continue", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        fun netBanking(link: String): String {
            modes()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.rb_netbanking).performClick()
            val bank = shadowOf(a).nextStartedActivityForResult
            // The net-banking screen is started for a result, with a URL that names the user.
            assertEquals(NetBankingActivity::class.java.name to StubServer.url + "netbanking?user=u1001", bank.intent.component!!.className to bank.intent.getStringExtra("URL"))
            val nb = Robolectric.buildActivity(NetBankingActivity::class.java, bank.intent).setup().get()
            // The screen's WebView is its first content child.
            val web = nb.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
            // the bank page asks the amount: 250 and Continue (its form), then the chosen link
            val page = URL(shadowOf(web).lastLoadedUrl + "&amount=250").readText()
            // Takes the path of the page link that ends in the chosen outcome, success or failure.
            val url = StubServer.url + Regex("href=\"/([^\"]+/$link)\"").find(page)!!.groupValues[1]
            // Fetching the link records the outcome on the server.
            URL(url).readText()
            // Reports the link as loading in the WebView, so the screen can finish with its
            // result.
            shadowOf(web).webViewClient.onPageStarted(web, url, null)
            // Hands the screen's result back to the chat activity, which then shows an alert.
            shadowOf(a).receiveResult(bank.intent, shadowOf(nb).resultCode, shadowOf(nb).resultIntent)
            return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        }
        val wallet = { StubServer.state().getJSONObject("users").getJSONObject("u1001").getDouble("wallet") }
        val before = wallet()
        assertEquals("Transaction Success.\nPoints Added To Your Wallet", netBanking("success"))
        // Success adds the 250 that was entered; the 0.0 delta compares the doubles exactly.
        assertEquals(before + 250, wallet(), 0.0)
        assertEquals("Transaction failed.Please try again", netBanking("failure"))
        // Failure leaves the wallet as it was after the successful payment.
        assertEquals(before + 250, wallet(), 0.0)
        c.pause().stop().destroy()
    }

    private fun swipeRight(i: Int) {
        StubServer.waitUntil { rv().findViewHolderForAdapterPosition(i) != null }
        val v = rv().findViewHolderForAdapterPosition(i)!!.itemView
        // Touches at the row's vertical middle.
        val y = v.top + v.height / 2f
        val t = SystemClock.uptimeMillis()
        // All events share the down time t, so they form one gesture.
        fun touch(action: Int, x: Float) = rv().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 5f)
        // Twenty moves carry the finger from x = 5 across the whole width.
        for (x in 1..20) touch(MotionEvent.ACTION_MOVE, 5f + x * rv().width / 20f)
        touch(MotionEvent.ACTION_UP, rv().width.toFloat())
        // Two seconds of main-looper time let the swipe settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun swipeToReply() {
        adminDo("send", JSONObject().put("message", "Swipe me"))
        StubServer.waitUntil { text(row(), R.id.tvInMessage) == "Swipe me" }
        val i = count() - 1
        val bar = a.findViewById<View>(R.id.reply_layout)
        swipeRight(i)
        // A right swipe opens the reply bar, and the cancel button closes it again.
        assertEquals(View.VISIBLE, bar.visibility)
        a.findViewById<View>(R.id.cancelButton).performClick()
        assertEquals(View.GONE, bar.visibility)
        // A second swipe quotes the message text in the bar.
        swipeRight(i)
        assertEquals("Swipe me", text(a.window.decorView, R.id.txtQuotedMsg))
        a.findViewById<EditText>(R.id.etMessage).setText("my reply")
        a.findViewById<View>(R.id.ivSend).performClick()
        // Sending hides the bar. The server stores the quoted text, with Admin as the reply name.
        assertEquals(View.GONE, bar.visibility)
        StubServer.waitUntil { msgs().any { it.getString("message") == "my reply" && it.getString("replyMessage") == "Swipe me" && it.getString("replyName") == "Admin" } }
        c.pause().stop().destroy()
    }

    @Test
    fun menuCallDialsOrStartsAnInAppCall() {
        // The dial intent uses this stored phone number.
        AppPreference.setStringPreference(app, "PHONE", "9876500000")
        fun call(inApp: Boolean) {
            StubServer.post("admin/callOption", JSONObject().put("callOption", inApp))
            // A new home activity fetches the call option and keeps it in the static callOption.
            Robolectric.buildActivity(NavigationMainActivity::class.java).setup()
            StubServer.waitUntil { NavigationMainActivity.callOption == inApp }
            a.findViewById<View>(R.id.iv_menu).performClick()
            val menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu())
            // Calls the popup menu's listener with the call item, as a tap on that item would.
            menu.onMenuItemClickListener.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.action_call))
        }
        call(true)
        // With the in-app option, the server records a call from u1001.
        StubServer.waitUntil { StubServer.state().getJSONArray("calls").toString().contains("\"fromId\":\"u1001\"") }
        call(false)
        // Without it, the phone number is handed on as a tel: URI.
        assertEquals("tel:9876500000", shadowOf(a).nextStartedActivity.data.toString())
        c.pause().stop().destroy()
    }

    @Test
    fun voiceNoteIsRecordedUploadedAndSent() {
        val mic = a.findViewById<View>(R.id.ivMic)
        fun hold(action: Int) = mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0f, 0f, 0))
        hold(MotionEvent.ACTION_DOWN)
        // The activity's private recordedAudioFile field gives the path that the recording goes
        // to.
        val out = File(a.javaClass.getDeclaredField("recordedAudioFile").apply { isAccessible = true }.get(a) as String)
        // Writes 2048 bytes to that path so there is a file to upload.
        out.writeBytes(ByteArray(2048) { it.toByte() })
        Thread.sleep(2000)
        // Advancing the main looper moves SystemClock too, so the release comes two seconds after
        // the press in SystemClock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        hold(MotionEvent.ACTION_UP)
        StubServer.waitUntil { msgs().any { it.getString("sender") == "u1001" && it.getJSONArray("audios").length() == 1 } }
        assertTrue(msgs().last().getJSONArray("audios").getString(0).startsWith(StubServer.url + "uploads/"))
        val reqs = StubServer.state().getJSONArray("requests").let { l -> (0 until l.length()).map { l.getJSONObject(it) } }
        // The request log shows the file sent under audios with the recorded file's name.
        assertTrue(reqs.any { it.getString("path") == "api/uploadMediaFiles" && it.getJSONObject("body").getJSONArray("files").getString(0) == "audios:${out.name}" })
        assertTrue(shown(row(), R.id.rlMediaView))
        // Before playback, the row shows the play icon.
        assertEquals(R.drawable.icf_play_button, shadowOf(row().findViewById<ImageView>(R.id.ivPlayPauseMedia).drawable).createdFromResId)
        // All media reports a duration of 3000 ms and takes 500 ms to prepare.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 500) }
        shadowOf(Looper.getMainLooper()).idle()
        val play = rv().findViewHolderForAdapterPosition(count() - 1)!!.itemView.findViewById<ImageView>(R.id.ivPlayPauseMedia)
        // The tap returns at once: the remote audio prepares (500 ms here) in the background and then plays.
        val tapped = SystemClock.uptimeMillis()
        play.performClick()
        assertEquals(tapped, SystemClock.uptimeMillis())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // After the 500 ms preparation, the row shows the pause icon.
        assertEquals(R.drawable.icf_pause, shadowOf(play.drawable).createdFromResId)
        // A new message binds other rows; pause then pauses the same player, a tap on the bar seeks it, play resumes there.
        val voice = count() - 1
        // Reads the adapter's private mediaPlayer field.
        val player = { rv().adapter!!.javaClass.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(rv().adapter) as MediaPlayer }
        val mp = player()
        adminDo("send", JSONObject().put("message", "Nice voice"))
        StubServer.waitUntil { text(row(), R.id.tvInMessage) == "Nice voice" }
        fun voiceView(id: Int) = rv().findViewHolderForAdapterPosition(voice)!!.itemView.findViewById<View>(id)
        voiceView(R.id.ivPlayPauseMedia).performClick()
        // Pausing through a row that was bound again still pauses the same player instance.
        assertTrue(player() === mp && !mp.isPlaying)
        val bar = voiceView(R.id.sbMediaProgress) as SeekBar
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // A tap at the middle of the bar seeks to about half of 3000 ms, hence the 1000 to
            // 2000 range.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, bar.width / 2f, bar.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(bar.progress in 1000..2000)
        // After the seek, the player's position equals the bar's progress.
        assertEquals(bar.progress, mp.currentPosition)
        voiceView(R.id.ivPlayPauseMedia).performClick()
        // The same player resumes from at least the sought position.
        assertTrue(player() === mp && mp.isPlaying && mp.currentPosition >= bar.progress)
        c.pause().stop().destroy()
    }

    @Test
    fun adminPdfIsDownloadedAndOpened() {
        // Builds a minimal one-page PDF by hand from a catalog, a page tree and one 200 by 200
        // page.
        val o = StringBuilder("%PDF-1.4\n")
        // Each object's byte offset is the builder's length just before that object is appended,
        // which is what the cross-reference table needs.
        val offs = listOf("<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>", "<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>")
            .mapIndexed { i, b -> o.length.also { o.append("${i + 1} 0 obj$b endobj\n") } }
        // The xref lists the free entry 0 and the three offsets as ten-digit fields. startxref
        // takes the length before this append, which is the xref's own offset.
        o.append("xref\n0 4\n0000000000 65535 f \n" + offs.joinToString("") { "%010d 00000 n \n".format(it) } + "trailer<</Size 4/Root 1 0 R>>\nstartxref\n${o.length}\n%%EOF")
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("pdfs", "guide.pdf", o.toString().toByteArray().toRequestBody("application/pdf".toMediaType())).build()
        // Uploads the file straight to the server, as the admin side would, and takes the stored
        // URL.
        val url = OkHttpClient().newCall(Request.Builder().url(StubServer.url + "api/uploadMediaFiles").post(form).build()).execute()
            .use { JSONObject(it.body!!.string()) }.getJSONArray("files").getJSONObject(0).getString("url")
        // The last path segment is the name the row should show.
        val name = url.substringAfterLast('/')
        adminDo("send", JSONObject().put("message", "").put("pdfs", JSONArray().put(url)))
        StubServer.waitUntil { shown(row(), R.id.rlInPdfContainer) }
        assertEquals(name, text(row(), R.id.tvInPdfFileName))
        // The download button queues a DownloadManager request for the file's URL.
        row().findViewById<View>(R.id.btnInDownloadPdf).performClick()
        val req = completeLastDownload(URL(url).readBytes())
        assertEquals(url, req.uri.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val open = shadowOf(a).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, open.component!!.className)
        // The viewer gets the downloaded file's path, and the file name as its title.
        assertEquals(req.destination.path, open.getStringExtra(PdfViewerActivity.EXTRA_FILE_PATH))
        assertEquals(name, open.getStringExtra(PdfViewerActivity.EXTRA_PDF_TITLE))
        assertEquals(null, shadowOf(a).nextStartedActivity) // opened once, though the fallback poll's seconds have passed
        val viewer = Robolectric.buildActivity(PdfViewerActivity::class.java, open).setup().get()
        assertEquals(name, text(viewer.window.decorView, R.id.tvPdfTitle))
        // The one-page file renders as a single page view.
        assertEquals(1, viewer.findViewById<android.widget.LinearLayout>(R.id.llPages).childCount)
        c.pause().stop().destroy()
    }

    @Test
    fun pickedPdfIsUploadedAndSent() {
        // A tiny file with a PDF header and an end marker serves as the picked document.
        val picked = File(app.filesDir, "terms.pdf").apply { writeText("%PDF-1.4\n%%EOF") }
        a.findViewById<View>(R.id.ivAttachment).performClick()
        // Item 3 of the chooser asks for application/pdf.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals("application/pdf", pick.intent.type)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        StubServer.waitUntil { msgs().any { it.getJSONArray("pdfs").length() == 1 } }
        // The uploaded URL keeps the .pdf extension.
        assertTrue(msgs().last().getJSONArray("pdfs").getString(0).endsWith(".pdf"))
        assertTrue(shown(row(), R.id.rlPdfContainer))
        c.pause().stop().destroy()
    }

    @Test
    fun ownDeletedMessageInAReusedRowLooksAsInANewRow() {
        a.findViewById<EditText>(R.id.etMessage).setText("wrong chat")
        a.findViewById<View>(R.id.ivSend).performClick()
        StubServer.waitUntil { msgs().any { it.getString("message") == "wrong chat" } }
        // A PDF sent after the text, so the text becomes the second-to-last row.
        val picked = File(app.filesDir, "rules.pdf").apply { writeText("%PDF-1.4\n%%EOF") }
        a.findViewById<View>(R.id.ivAttachment).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        StubServer.waitUntil { msgs().last().getJSONArray("pdfs").length() == 1 }
        // The admin deletes the user's own text message.
        adminDo("delete", JSONObject().put("_id", msgs().last { it.getString("message") == "wrong chat" }.getString("_id")))
        c.pause().stop().destroy()
        // Reopening the activity loads the history, now with the deleted message, from the server.
        c = Robolectric.buildActivity(ChatBoardActivity::class.java).setup()
        StubServer.waitUntil { (rv().adapter?.itemCount ?: 0) > 0 }
        val ad = rv().adapter!!
        // A holder first bound to the PDF row, to be reused for the deleted message.
        val reused = ad.createViewHolder(rv(), ad.getItemViewType(count() - 1)).also { ad.bindViewHolder(it, count() - 1) }
        assertTrue(shown(reused.itemView, R.id.rlPdfContainer))
        ad.bindViewHolder(reused, count() - 2)
        // Once bound again, it shows the same texts as a fresh holder for that row.
        assertEquals(AppLauncher.texts(row(count() - 2)), AppLauncher.texts(reused.itemView))
        // No status icon is left over from the PDF row.
        assertEquals(null, reused.itemView.findViewById<ImageView>(R.id.ivMessageStatus).drawable)
        c.pause().stop().destroy()
    }

    @Test
    fun adminApkIsDownloadedAndInstalled() {
        // Robolectric puts the public Downloads folder outside its external storage root; a device has it inside.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        // FileProvider keeps the roots it found first; each Robolectric test has its own storage folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        adminDo("send", JSONObject().put("message", "").put("apks", JSONArray().put(StubServer.url + "uploads/app.apk")))
        // An installer that can view APK content Uris, so the install intent has a target.
        val installer = ComponentName("installer", "Install")
        shadowOf(app.packageManager).addActivityIfNotPresent(installer)
        shadowOf(app.packageManager).addIntentFilterForActivity(installer, IntentFilter(Intent.ACTION_VIEW, "application/vnd.android.package-archive").apply { addDataScheme("content"); addCategory(Intent.CATEGORY_DEFAULT) })
        StubServer.waitUntil { shown(row(), R.id.rlInApkContainer) }
        // The install button queues the download, and completing it starts the installer.
        row().findViewById<View>(R.id.btnInInstallApk).performClick()
        completeLastDownload("apk".toByteArray())
        val install = shadowOf(app).nextStartedActivity
        // The install intent carries the APK type and a content Uri under the app's FileProvider
        // authority.
        assertEquals("application/vnd.android.package-archive" to "com.Talrerix.provider", install.type to install.data!!.authority)
        c.pause().stop().destroy()
    }

    /** Finishes the newest DownloadManager request with [bytes] and announces it, as the system would. */
    private fun completeLastDownload(bytes: ByteArray) = shadowOf(app.getSystemService(DownloadManager::class.java)).let { dm ->
        val id = dm.requestCount - 1L
        // The newest request's id is taken as the count minus one, which expects ids to run in
        // order from 0. The bytes are written to the request's destination after its folders are
        // created.
        shadowOf(dm.getRequest(id)).also { req ->
            File(req.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
            req.status = DownloadManager.STATUS_SUCCESSFUL
            // The completion broadcast is limited to the app's own package and is delivered by the
            // idle that follows.
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.packageName))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Depth-first search for the first TextView that shows exactly s.
     */
    private fun findText(v: View, s: String): View? = when {
        v is TextView && v.text.toString() == s -> v
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), s) }
        else -> null
    }
}
