/*
 * Robolectric tests for the manual and USDT deposit screens, the image upload client, the bank
 * account history list and the OTP verification screen, all run against StubServer. Every test
 * signs in first. Assertions read back the stub's recorded JSON state: the request log, the stored
 * fund requests, users and issued OTPs. The deposit helper takes one path through the screen: wait
 * for the payment address, copy it, fill amount and UTR, choose camera or gallery in the upload
 * chooser, feed back a faked picture result, submit, then find the stored fund request by its UTR.
 * Many checks poll with StubServer.waitUntil because stub responses arrive asynchronously.
 */
package com.Talrerix.ui.activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.Talrerix.AppLauncher
import com.Talrerix.R
import com.Talrerix.StubServer
import com.Talrerix.ui.ImageUpload.ApiClient
import com.Talrerix.ui.ImageUpload.ApiService
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.AppPreference
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FundBankOtpScreensTest {
    /**
     * The getter looks up the application again on every access instead of caching it in a field.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // The value of StubServer.url is read and then discarded, so this line runs only for the
        // effect of touching it before sign-in.
        StubServer.url
        AppLauncher.signIn(app)
    }

    /**
     * Puts every pair into the launch intent as a string extra, runs the activity through setup()
     * and returns the live instance.
     */
    private fun <T : Activity> open(c: Class<T>, vararg extras: Pair<String, String>): T =
        Robolectric.buildActivity(c, Intent(app, c).apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    /**
     * Returns the message of the most recent alert dialog, or null if none has been shown. A
     * dialog left over from an earlier step still counts, so callers compare exact texts.
     */
    private fun alert() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }
    /**
     * Counts the entries in the stub's request log whose path equals the argument. Tests take the
     * count before and after an action to see whether that action sent a request.
     */
    private fun requests(path: String) = StubServer.state().getJSONArray("requests").let { a -> (0 until a.length()).count { a.getJSONObject(it).getString("path") == path } }
    /**
     * Returns the first stored fund request whose utrNumber matches, or null if there is none.
     */
    private fun fundRequest(utr: String) = StubServer.state().getJSONArray("fundRequests").let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.firstOrNull { it.getString("utrNumber") == utr } }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Runs one complete deposit on screen class c and returns the stored fund request. The shown
     * argument is the address the screen must display, camera picks the chooser item, and message
     * is the alert expected after submitting.
     */
    private fun deposit(c: Class<out Activity>, shown: String, camera: Boolean, message: String): JSONObject {
        val a = open(c, "title" to "Deposit")
        // The address is filled in from the stub's response, so the test waits for it before
        // copying.
        StubServer.waitUntil { text(a, R.id.tvUpiId) == shown }
        if (a is AddManualUSDTActivity) assertEquals("Deposit USDT Amount (1 USDT = 90 INR):", text(a, R.id.titleUSDT))
        a.findViewById<View>(R.id.iv_upiIdCopy).performClick()
        assertEquals(shown, (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text)
        // A nanoTime suffix makes the UTR unique, so fundRequest finds this submission rather than
        // one from an earlier test.
        val utr = "T" + System.nanoTime()
        a.findViewById<EditText>(R.id.et_amount).setText("500")
        a.findViewById<EditText>(R.id.etUtrno).setText(utr)
        // Registers a fake activity for ACTION_IMAGE_CAPTURE so the capture intent resolves under
        // Robolectric.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "cam"; name = "cam.Camera" } })
        a.findViewById<View>(R.id.upload_file).performClick()
        // In the chooser, item 0 is the camera and item 1 is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(if (camera) 0 else 1)
        // Takes the launched for-result intent, so the faked result below goes back to the request
        // that started it.
        val pick = shadowOf(a).nextStartedActivityForResult
        val uri = Uri.parse(if (camera) "content://media/external/images/media/1" else "content://gallery/proof.png")
        // Registers both an output and an input stream for the URI, so the screen can write the
        // picture and then read back the bytes of "jpeg".
        shadowOf(app.contentResolver).registerOutputStream(uri, ByteArrayOutputStream())
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { "jpeg".byteInputStream() }
        // A camera result carries a bitmap thumbnail in the "data" extra, while a gallery result
        // carries the picked URI.
        val data = if (camera) Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) else Intent().setData(uri)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, data)
        a.findViewById<View>(R.id.btnSubmit).performClick()
        StubServer.waitUntil { alert() == message }
        // The stored amount must be the typed 500, and the stored image path must start with
        // "uploads/".
        return fundRequest(utr)!!.also { assertEquals(500, it.getInt("amount")); assertTrue(it.getString("image").startsWith("uploads/")) }
    }

    @Test
    fun manualDepositSendsAmountUtrAndImage() {
        val r = deposit(AddManualFundActivity::class.java, "admin@upi", false, "Fund request submitted. It will be verified soon.")
        assertEquals("manual", r.getString("kind"))
    }

    @Test
    fun usdtDepositSendsAmountTxIdAndCameraImage() {
        val r = deposit(AddManualUSDTActivity::class.java, "TXk3mQdemoUSDTaddress9rT2vLp8Zq", true, "USDT payment proof submitted. It will be verified soon.")
        assertEquals("usdt", r.getString("kind"))
    }

    @Test
    fun cameraResultWithoutUsablePictureKeepsAskingForImage() {
        // Both deposit screens must refuse to submit when no usable picture came back from the
        // camera.
        for (c in listOf(AddManualFundActivity::class.java, AddManualUSDTActivity::class.java)) {
            val a = open(c, "title" to "Deposit")
            a.findViewById<EditText>(R.id.et_amount).setText("500")
            a.findViewById<EditText>(R.id.etUtrno).setText("U1")
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "cam"; name = "cam.Camera" } })
            a.findViewById<View>(R.id.upload_file).performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
            val pick = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, null) // a camera app that hands back no thumbnail
            // the gallery refuses the thumbnail (no storage permission)
            (1..2).forEach { shadowOf(app.contentResolver).registerOutputStreamSupplier(Uri.parse("content://media/external/images/media/$it")) { throw IOException("denied") } }
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
            a.findViewById<View>(R.id.btnSubmit).performClick()
            // After a null result and a failed save, submitting still stops at the image check.
            assertEquals("Please Add Image", alert())
        }
    }

    @Test
    fun manualDepositChecksEmptyFieldsInOrder() {
        val a = open(AddManualFundActivity::class.java, "title" to "Add Manual Fund")
        val sent = requests("api/uploadFundRequest")
        val submit = a.findViewById<View>(R.id.btnSubmit)
        submit.performClick()
        assertEquals("Please enter Amount", alert())
        a.findViewById<EditText>(R.id.et_amount).setText("100")
        submit.performClick()
        assertEquals("Please enter UTR", alert())
        a.findViewById<EditText>(R.id.etUtrno).setText("U1")
        submit.performClick()
        assertEquals("Please Add Image", alert())
        assertEquals(sent, requests("api/uploadFundRequest"))
    }

    @Test
    fun uploadClientReachesStub() {
        // Wraps a string as a text/plain multipart body.
        fun t(s: String) = s.toRequestBody("text/plain".toMediaTypeOrNull())
        val utr = "C" + System.nanoTime()
        val image = MultipartBody.Part.createFormData("image", "p.jpg", "jpeg".toRequestBody("image/jpeg".toMediaTypeOrNull()))
        val r = ApiClient.client.create(ApiService::class.java).uploadImage(image, t("250"), t("u1001"), t("admin@upi"), t(utr)).execute()
        assertTrue(JSONObject(r.body()!!.string()).getBoolean("status"))
        // The stub must have stored 250 as the amount for the UTR sent.
        assertEquals(250, fundRequest(utr)!!.getInt("amount"))
    }

    @Test
    fun bankHistoryActivatesChosenAccount() {
        val a = open(BankDetailsHistoryDetailsListActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rvBankDetails)
        // Waits until both bank rows are bound. single() below then requires exactly one of them
        // to be unchecked.
        StubServer.waitUntil { rv.childCount == 2 }
        val row = (0..1).map { rv.getChildAt(it) }.single { !it.findViewById<RadioButton>(R.id.rbActive).isChecked }
        // The row shows "A/C No: " before the number, so the prefix is stripped to match the
        // stub's old_acc_no.
        val acc = row.findViewById<TextView>(R.id.tvAccountNo).text.removePrefix("A/C No: ").toString()
        row.findViewById<View>(R.id.rbActive).performClick()
        StubServer.waitUntil { alert() == "Bank account activated" }
        val banks = StubServer.state().getJSONObject("users").getJSONObject("u1001").getJSONArray("banks")
        // Exactly one bank may be active afterwards, and it must be the account that was tapped.
        assertTrue((0 until banks.length()).map { banks.getJSONObject(it) }.single { it.getBoolean("active") }.getString("old_acc_no") == acc)
    }

    @Test
    fun bankHistoryWithNoAccountsSaysSo() {
        // Switches the stored login id to u1002, for which the test expects the empty-history
        // text.
        AppPreference.setStringPreference(app, "userLoginId", "u1002")
        val a = open(BankDetailsHistoryDetailsListActivity::class.java)
        StubServer.waitUntil { text(a, R.id.tvNoDataText) == "No Bank Details History Found" }
    }

    private fun otpScreen(from: String): ForgotPasswordOtpVerifyActivity {
        val a = open(ForgotPasswordOtpVerifyActivity::class.java, "from" to from)
        // The phone text appears only once the stub has answered, so this marks the screen as
        // loaded.
        StubServer.waitUntil { text(a, R.id.tvUserPhone) == "9876500001" }
        return a
    }

    private fun verify(a: Activity, otp: String) {
        // Writes one character into each digit box. The focus check then shows that entering
        // digits moved focus forward to the last box.
        listOf(R.id.otpDigit1, R.id.otpDigit2, R.id.otpDigit3, R.id.otpDigit4).forEachIndexed { i, id -> a.findViewById<EditText>(id).setText(otp.substring(i, i + 1)) }
        assertTrue(a.findViewById<EditText>(R.id.otpDigit4).isFocused)
        a.findViewById<View>(R.id.btnVerifyOtp).performClick()
    }

    @Test
    fun forgotMpinRightOtpOpensChangeMpin() {
        val a = otpScreen("forgotMpinLoginTime")
        assertEquals("MPIN?", text(a, R.id.tv_type))
        // Uses the OTP the stub issued for this phone, so verification succeeds.
        verify(a, StubServer.state().getJSONObject("otps").getString("9876500001"))
        StubServer.waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ChangeMpinActivity::class.java.name, next.component!!.className)
        assertEquals("forgotMpinLoginTime", next.getStringExtra("from"))
    }

    @Test
    fun forgotPasswordRefusesWrongOtpAndOpensChangePasswordOnRightOne() {
        val a = otpScreen("forgotPassword")
        assertEquals("Password?", text(a, R.id.tv_type))
        verify(a, "0000")
        // The wrong code "0000" only raises a toast, and the same screen then accepts the right
        // code.
        StubServer.waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid OTP" }
        verify(a, StubServer.state().getJSONObject("otps").getString("9876500001"))
        StubServer.waitUntil { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ChangePasswordActivity::class.java.name, next.component!!.className)
        assertTrue(next.hasExtra("otp"))
    }

    @Test
    fun resendOnlyAfterTimerEnds() {
        val a = otpScreen("forgotMpin")
        val counting = a.findViewById<TextView>(R.id.tv_counting)
        counting.performClick()
        assertEquals("Wait for OTP timer End!!!", alert())
        // Advancing the main looper by 61 seconds ends the countdown that made the earlier click
        // show the wait alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("Resend OTP", counting.text.toString())
        val sent = requests("api/user/forgotOtpSend")
        counting.performClick()
        // The click after the countdown must send exactly one new forgotOtpSend request and
        // restart the countdown text.
        StubServer.waitUntil { requests("api/user/forgotOtpSend") == sent + 1 }
        assertTrue(counting.text.toString() != "Resend OTP")
    }

    @Test
    fun unknownDeviceGetsOtpOffDialogWhoseOkCloses() {
        // Changes ANDROID_ID to a device value, and the test expects the stub to answer with the
        // OTP-off dialog. Alerts.dialog is cleared first so the wait below cannot match an older
        // dialog.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "other-device")
        Alerts.dialog = null
        val a = open(ForgotPasswordOtpVerifyActivity::class.java, "from" to "forgotMpin")
        StubServer.waitUntil { Alerts.dialog?.isShowing == true && Alerts.dialog.findViewById<View>(R.id.btn_ok) != null }
        Alerts.dialog.findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(a.isFinishing)
    }
}
