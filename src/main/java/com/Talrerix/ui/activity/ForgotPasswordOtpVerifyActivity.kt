/*
 * Runs the forgot-password and forgot-MPIN screen, which asks the server to send an OTP for this
 * device, shows the mobile number the server returns and starts a 60-second countdown before a
 * resend is offered. Four single-digit fields are chained by text watchers so focus moves forward
 * and back. The verify button joins their text and posts it with the stored mobile number. A
 * success status opens the change-MPIN or change-password screen, chosen by the "from" extra.
 * mMobile is written only by the send-OTP response, so every verify path sends whatever that reply
 * left in it. The Firebase phone-auth path keeps its verification id and resend token in fields
 * between callbacks. The screen's single Volley queue and current countdown timer are released in
 * onDestroy.
 */
package com.Talrerix.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.Talrerix.R
import com.Talrerix.constant.Constant
import com.Talrerix.retrofit_provider.AuthHeaderRetrofitService
import com.Talrerix.retrofit_provider.RetrofitApiClient
import com.Talrerix.retrofit_provider.RetrofitService
import com.Talrerix.retrofit_provider.RetrofitServiceFileUpload
import com.Talrerix.retrofit_provider.WebResponse
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.ConnectionDetector
import com.Talrerix.utils.Helper
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider

import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlin.text.Charsets

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

/**
 * The activity is its own click listener: init registers it on the verify button, the resend link
 * and the countdown text, and onClick dispatches on the clicked view's id.
 */
class ForgotPasswordOtpVerifyActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Set to this activity in onCreate and used as the context for toasts, dialogs, intents and
     * Helper. Code that reads it before onCreate sees null.
     */
    var mContext: Context? = null
    var cd: ConnectionDetector? = null
    /**
     * Plain Retrofit client built in onCreate. submitOtp dereferences it with !!, so that method
     * needs onCreate to have run first.
     */
    var retrofitApiClient: RetrofitApiClient? = null
    var retrofitApiClientFile: RetrofitApiClient? = null
    var retrofitApiClientAuthReg: RetrofitApiClient? = null
    var retrofitApiClientAuth: RetrofitApiClient? = null
    /**
     * Empty until sendMobileOTP's success or failure listener copies the response's "mobile" field
     * into it. A response without that field sets it back to an empty string.
     */
    private var mMobile = ""
    /**
     * Holds the caller's "from" extra. A missing extra becomes the literal text "null" through
     * toString, which matches neither MPIN value and so leads to the password branch everywhere.
     */
    private var from = ""
    /**
     * Sent as changeFor by submitOtp: 1 by default for the password flow, and switched to 2 in
     * onCreate for either MPIN flow.
     */
    private var changefor = 1
    private var otpFromMethod = ""

    var auth: FirebaseAuth? = null
    /**
     * Filled only by onCodeSent. submitOtpFirebase reads it with !!, so a code can be checked
     * against Firebase only after the provider has reported a sent SMS.
     */
    internal var mVerificationId: String? = null
    /**
     * Token from onCodeSent. sendOtpFirebase(true) passes it with !!, so a Firebase resend
     * requires an earlier successful send.
     */
    internal var mResendToken: PhoneAuthProvider.ForceResendingToken? = null
    var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null
    val DISCONNECT_TIMEOUT: Long = 3300000 // 55 * 60 * 1000 ms = 55 mins
    lateinit var etUserVerificationCode1: EditText
    lateinit var etUserVerificationCode2: EditText
    lateinit var etUserVerificationCode3: EditText
    lateinit var etUserVerificationCode4: EditText
    lateinit var rlProgressBar: RelativeLayout
    lateinit var btnVerifyOtp: Button
    lateinit var tv_counting: TextView
    lateinit var btnResendOtp: TextView
    lateinit var tvUserPhone: TextView
    lateinit var scMain: LinearLayout
    lateinit var tv_type: TextView
    lateinit var requestQueue: RequestQueue
    /**
     * Holds the timer most recently created by otpTimerStart, so that onDestroy can cancel it.
     */
    private var otpTimer: CountDownTimer? = null

    /**
     * Views are bound first because init attaches click listeners and starts the timer that writes
     * tv_counting. sendMobileOTP runs last because its response writes tvUserPhone and hides
     * rlProgressBar.
     */
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_forgot_password_otp_verification)
        mContext = this
        tv_type = findViewById(R.id.tv_type)
        btnResendOtp = findViewById(R.id.tv_resend_otp)
        etUserVerificationCode2 = findViewById(R.id.otpDigit2)
        etUserVerificationCode1 = findViewById(R.id.otpDigit1)
        etUserVerificationCode3 = findViewById(R.id.otpDigit3)
        etUserVerificationCode4 = findViewById(R.id.otpDigit4)
        rlProgressBar = findViewById(R.id.rlProgressBar)
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp)
        tv_counting = findViewById(R.id.tv_counting)
        tvUserPhone = findViewById(R.id.tvUserPhone)
        scMain = findViewById(R.id.scMain)
        cd = ConnectionDetector(mContext)
        retrofitApiClient = RetrofitService.getRetrofit()
        retrofitApiClientAuthReg = AuthHeaderRetrofitService.getRetrofitReg()
        retrofitApiClientAuth = AuthHeaderRetrofitService.getRetrofit()
        retrofitApiClientFile = RetrofitServiceFileUpload.getRetrofit()
        requestQueue = Volley.newRequestQueue(this)
        // getStringExtra may return null, and Kotlin's toString on a null String? yields the text
        // "null" rather than throwing.
        from = intent.getStringExtra("from").toString()
        Log.e("intentdata_1", "" + from)
        // Both MPIN entry points share one setup: the title reads MPIN, changefor becomes 2, and
        // the resend link gets full-width, wrap-content LinearLayout params. Every other from
        // value keeps the password title and changefor 1.
        if (from == "forgotMpin" || from == "forgotMpinLoginTime") {
            tv_type.text = "MPIN?"
            changefor = 2
            btnResendOtp.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        } else
            tv_type.text = "Password?"
        // Move the focus between the OTP digit fields as digits are typed or deleted
        etUserVerificationCode1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The first field has no earlier field, so its watcher only advances focus, once
                // it holds exactly one character.
                if (s?.length == 1) etUserVerificationCode2.requestFocus()
            }
        })
        etUserVerificationCode2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // One character moves focus on to field 3. Deleting down to empty moves it back to
                // field 1, so backspacing walks left across the boxes.
                if (s?.length == 1) etUserVerificationCode3.requestFocus()
                else if (s.isNullOrEmpty()) etUserVerificationCode1.requestFocus()
            }
        })
        etUserVerificationCode3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s?.length == 1) etUserVerificationCode4.requestFocus()
                else if (s.isNullOrEmpty()) etUserVerificationCode2.requestFocus()
            }
        })
        etUserVerificationCode4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The last field only steps back when it is emptied. Filling it does not trigger
                // verification; the user must still press the verify button.
                if (s.isNullOrEmpty()) etUserVerificationCode3.requestFocus()
            }
        })
        init()
        sendMobileOTP()
    }

    /**
     * Closes any dialog already held in the shared Alerts.dialog before replacing it, so two of
     * them never stack. The new dialog cannot be cancelled, so its OK button is the only way out,
     * and that button finishes this activity whichever activity was passed in. Example:
     * sendMobileOTP gets status 0 with message "Not registered", shows that text here, and OK
     * closes the screen.
     */
    fun SessionLogout(context: Context, activity: Activity, msg: String?) {
        Log.e("SessionLogout:", "" + context.javaClass.name + " " + activity.javaClass.name)
        if (Alerts.dialog != null && Alerts.dialog.isShowing()) {
            Alerts.dialog.dismiss()
        }
        // The dialog is built on the given activity's window, while context is used only in the
        // log line above.
        Alerts.dialog = Dialog(activity)
        Alerts.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        Alerts.dialog.setCancelable(false)
        Alerts.dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        Alerts.dialog.setContentView(R.layout.dialog_otp_off)
        Alerts.dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val msg_txt = Alerts.dialog.findViewById<TextView>(R.id.txtMessage)
        val btn_ok = Alerts.dialog.findViewById<Button>(R.id.btn_ok)
        msg_txt.text = msg
        btn_ok.setOnClickListener {
            if (Alerts.dialog != null && Alerts.dialog.isShowing())
                Alerts.dialog.dismiss()
            finish()
        }
        Alerts.dialog.show()
    }

    /**
     * The builder is null when mContext is null, and the dialog!! below would then throw, so this
     * must run after onCreate. Tapping outside or pressing OK both dismiss it, because it is
     * cancelable.
     */
    @SuppressLint("InflateParams")
    private fun dialogBoxMessage(message: String) {
        var builder = mContext?.let { AlertDialog.Builder(it) }
        var mCustomLayout: View = layoutInflater.inflate(R.layout.dialog_view_toast_message, null)
        builder?.setView(mCustomLayout)
        builder?.setCancelable(true)
        var dialog = builder?.create()
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val btnOk = mCustomLayout.findViewById<Button>(R.id.btnOk)
        mCustomLayout.findViewById<TextView>(R.id.txtMessage).text = message
        btnOk.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Back simply finishes this screen without any confirmation or server call. The timer and
     * queue are then released by onDestroy.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Cancelling the timer stops onTick and onFinish from writing to tv_counting after the
     * activity has gone. Stopping the queue halts its dispatchers so no further queued requests
     * are sent.
     */
    override fun onDestroy() {
        otpTimer?.cancel()
        requestQueue.stop()
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnVerifyOtp -> {
                val otpDigit1Value = etUserVerificationCode1.text.toString()
                val otpDigit2Value = etUserVerificationCode2.text.toString()
                val otpDigit3Value = etUserVerificationCode3.text.toString()
                val otpDigit4Value = etUserVerificationCode4.text.toString()
                // Only an all-empty code is rejected below. A partly filled code passes: for
                // example "1", "", "3" and "" join to "13" and are posted as they are.
                val otp = "$otpDigit1Value$otpDigit2Value$otpDigit3Value$otpDigit4Value"
                if (otp.isEmpty()) {
                    Alerts.show(mContext, "OTP should not be empty!")
                } else {
                    VerifyOTP(
                        uMobile = mMobile,
                        userotp = otp
                    )
                }
            }
            R.id.btnResendOtp -> if (btnResendOtp.text.toString() == "Resend OTP") {
                sendMobileOTP()
            } else
                Alerts.show(this, "Wait for OTP timer End!!!")
            // tv_counting holds "Resend OTP" only after onFinish. Tapping it then starts a new
            // 60-second countdown and requests a new OTP from the server. Tapping it while seconds
            // are showing only raises the wait alert.
            R.id.tv_counting -> if (tv_counting.text.toString() == "Resend OTP") {
                otpTimerStart()
                sendMobileOTP()
            } else
                Alerts.show(this, "Wait for OTP timer End!!!")
        }
    }

    /**
     * Must run after the views are bound in onCreate, since it registers listeners on them and
     * starts the countdown at once.
     */
    private fun init() {
        btnVerifyOtp.setOnClickListener(this)
        btnResendOtp.setOnClickListener(this)
        tv_counting.setOnClickListener(this)
        otpTimerStart()
    }

    /**
     * auth and callbacks are set here before sendOtpFirebase(false) is called, because that method
     * dereferences both with !!.
     */
    private fun initFirebaseOTPMethod() {
        auth = FirebaseAuth.getInstance()
        callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
            }

            // Only the SMS-quota error produces an alert. Every other FirebaseException reaches no
            // branch that shows anything, so the progress overlay shown by sendOtpFirebase stays
            // visible.
            override fun onVerificationFailed(e: FirebaseException) {
                try {
                    if (e is FirebaseAuthInvalidCredentialsException) {
                    } else if (e is FirebaseTooManyRequestsException) {
                        Alerts.show(mContext, "The SMS quota for the project has been exceeded")
                    }
                } catch (e: Exception) {
                    Log.d("TAG", "onVerificationFailed: ${e.message}")
                }
            }

            override fun onCodeSent(
                verificationId: String,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                mVerificationId = verificationId

                // Save verification ID and resending token so we can use them later
                mResendToken = token
                // Hides the overlay that sendOtpFirebase made visible when it started the
                // verification request.
                rlProgressBar.visibility = View.GONE
            }
        }

        sendOtpFirebase(false)
    }

    internal fun otpTimerStart() {
        // Counts 60 s in 1 s ticks. onTick shows whole seconds by integer division, so 42,500 ms
        // displays "42". Each call creates and starts a new timer object, kept until onDestroy
        // cancels it.
        otpTimer = object : CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                tv_counting.text = "" + millisUntilFinished / 1000
            }

            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                tv_counting.text = "Resend OTP"
            }
        }.start()
    }

    /**
     * The body carries only the device id. The server picks the number to text and returns it, so
     * the phone is known only once this response arrives.
     */
    private fun sendMobileOTP() {
        // Copying the nullable field into a local lets Kotlin treat it as non-null inside the
        // listener lambdas below.
        val mContext = mContext
        if (mContext == null) {
            Log.e("sendMobileOTP", "Context is null. Cannot continue.")
            return
        }
        val device_id = Helper(mContext).deviceId
        try {
            val url = Constant.BASE_URL + "api/user/forgotOtpSend"
            val jsonObject = JSONObject()
            jsonObject.put("deviceId", device_id)
            // Log request
            Log.d("sendMobileOTP", "Request URL: $url")
            Log.d("sendMobileOTP", "Request Body: $jsonObject")
            // This Volley JsonObjectRequest constructor has no method argument. Because the body
            // here is non-null, Volley sends the request as a POST.
            val objectRequest = object : JsonObjectRequest(
                url, jsonObject,
                Response.Listener<JSONObject> { response ->
                    // Log successful response
                    rlProgressBar.setVisibility(View.GONE)
                    Log.d("sendMobileOTP", "Response: $response")
                    // optInt returns 0 when "status" is missing, so a reply without it takes the
                    // failure branch. optString likewise gives an empty mobile number and message.
                    val status = response.optInt("status")
                    mMobile = response.optString("mobile")
                    val message = response.optString("message")
                    if (status == 1) {
                        Toast.makeText(
                            mContext,
                            message,
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                        tvUserPhone.text = mMobile
                    } else {
                        Toast.makeText(
                            mContext,
                            message,
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                        // mContext is this activity, so the first choice is passed. The resulting
                        // dialog closes the screen once OK is pressed.
                        SessionLogout(mContext, if (mContext is Activity) mContext else this@ForgotPasswordOtpVerifyActivity, message)
                    }
                },
                Response.ErrorListener { error ->
                    // Log detailed error
                    rlProgressBar.setVisibility(View.GONE)
                    Log.e("sendMobileOTP", "Error Message: ${error.message}")
                    // networkResponse is null for timeouts and connection failures, so only server
                    // replies carry a status code and body to log.
                    if (error.networkResponse != null) {
                        val responseCode = error.networkResponse.statusCode
                        val responseBody = String(error.networkResponse.data, Charsets.UTF_8)
                        Log.e("sendMobileOTP", "Error Response Body: $responseBody")
                        Log.e("sendMobileOTP", "Status Code: $responseCode")
                    } else {
                        Log.e("sendMobileOTP", "Network response is null")
                    }
                    // Every error, a server rejection included, ends in the same connection-error
                    // alert. The screen stays open so the user can tap resend.
                    Alerts.show(mContext, getString(R.string.internet_connection_error_nplease_try_again_later))
                }
            ) {
                // Returns an empty map, so the request carries no headers beyond those Volley adds
                // itself.
                override fun getHeaders(): Map<String, String> {
                    return HashMap()
                }
            }

            // The screen's one request queue, made in onCreate and stopped in onDestroy.
            requestQueue.add(objectRequest)

        } catch (e: Exception) {
            // Log exception
            Log.e("sendMobileOTP", "Exception: ${e.localizedMessage}", e)
        }
    }


    /**
     * Posts the stored mobile number and the joined digits to the verify endpoint through the same
     * queue as sendMobileOTP. If mMobile has not arrived yet, the number is sent as an empty
     * string.
     */
    private fun VerifyOTP(uMobile: String, userotp: String) {
        try {
            val url = ""+Constant.BASE_URL + "api/user/forgotOtpVerify"
            val jsonObj = JSONObject()
            jsonObj.put("mobileNumber", uMobile)
            jsonObj.put("otp", userotp)
            val jsonObjectRequest = object: JsonObjectRequest(url,jsonObj,
                Response.Listener<JSONObject>{
                        response ->
                    val msg = "+91"+uMobile+"\n"+"response "+response
                    println(msg)
                    rlProgressBar.setVisibility(View.GONE)
                    val status = response.optInt("status")
                    val message = response.optString("message")
                    // Only status 1 opens a screen, and this activity stays in the back stack
                    // under it. Any other status, or a missing one (read as 0), shows the server's
                    // message as a toast.
                    if (status==1)
                    {
                        android.widget.Toast.makeText(
                            mContext,
                            message,
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                        // Matching is exact. Only "forgotMpin" and "forgotMpinLoginTime" reach the
                        // MPIN screen, each passing its own from value on, and every other value
                        // opens the password screen.
                        if (from =="forgotMpin") {
                            startActivity(
                                Intent(mContext, com.Talrerix.ui.activity.ChangeMpinActivity::class.java
                                ).putExtra("otp", "000000")
                                    .putExtra("from", "forgotMpin")
                            )
                        } else if (from =="forgotMpinLoginTime") {
                            startActivity(
                                Intent(mContext, com.Talrerix.ui.activity.ChangeMpinActivity::class.java
                                ).putExtra("otp", "000000")
                                    .putExtra("from", "forgotMpinLoginTime")
                            )
                        } else
                            startActivity(
                                Intent(mContext, com.Talrerix.ui.activity.ChangePasswordActivity::class.java
                                ).putExtra("otp", "000000")
                            )
                    }
                    else{
                        android.widget.Toast.makeText(
                            mContext,
                            message,
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                    }
                },
                Response.ErrorListener(){
                        error: VolleyError ->
                    rlProgressBar.setVisibility(View.GONE)
                    try {
                        // networkResponse is null for timeouts and lost connections. The resulting
                        // exception is caught, logged and answered with the connection error alert.
                        val responseBody = String(error.networkResponse.data, Charsets.UTF_8)
                        // A JSON error body shows its "message" field. A body that is not JSON
                        // throws here and falls through to the generic alert.
                        val errors  = JSONObject(responseBody)
                        val errMsg = errors.optString("message")
                        Alerts.show(mContext, errMsg)
                    }catch (e: Exception){
                        Log.d("forgotOtpVerify", "onError: ${e.message}")
                        Alerts.show(mContext, getString(R.string.internet_connection_error_nplease_try_again_later))
                    }
                    Log.d("forgotOtpVerify", "onError: ${error.networkResponse}")
                })
            {
                override fun getParams(): Map<String, String> {
                    val param = HashMap<String, String>()

                    return param
                }
            }
            requestQueue.add(jsonObjectRequest)
        }catch (e: Exception){
            Log.d("forgotOtpVerify", "onError: ${e.message}")
        }

    }

    /**
     * Sends the mobile number, code, device id and changefor through Retrofit. With no network
     * nothing is sent and nothing is shown.
     */
    private fun submitOtp(otp: String) {
        if (cd!!.isNetworkAvailable) {
            val deviceId = Helper(this).deviceId
            val jsonObject = JSONObject()
            jsonObject.put("mobileNumber", mMobile)
            jsonObject.put("OTP", otp)
            jsonObject.put("deviceId", deviceId)
            jsonObject.put("changeFor", changefor)
            val body = (jsonObject).toString()
                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            RetrofitService.getServerResponse(
                this,
                Dialog(this),
                retrofitApiClient!!.verifyOtp(body),
                object : WebResponse {
                    override fun onResponseSuccess(result: retrofit2.Response<*>?) {
                        val responseBody = result?.body() as ResponseBody
                        try {
                            // Success requires data.type to equal "success". A body missing data
                            // or type throws, and the empty catch absorbs it, so the screen stays
                            // as it was.
                            val isSuccess = JSONObject(responseBody.string()).getJSONObject("data")
                                .getString("type") == "success"
                            if (!isSuccess) {
                                dialogBoxMessage("Enter a valid OTP!!!")
                                return
                            }
                            // Hides the keyboard using scMain's window token before another screen
                            // is started.
                            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputManager.hideSoftInputFromWindow(scMain.windowToken, 0)
                            if (from == "forgotMpin") {
                                startActivity(
                                    Intent(mContext, ChangeMpinActivity::class.java
                                    ).putExtra("otp", otp)
                                        .putExtra("from", "forgotMpin")
                                )
                            } else if (from == "forgotMpinLoginTime") {
                                startActivity(
                                    Intent(mContext, ChangeMpinActivity::class.java
                                    ).putExtra("otp", otp)
                                        .putExtra("from", "forgotMpinLoginTime")
                                )
                            } else
                                startActivity(
                                    Intent(
                                        mContext,
                                        ChangePasswordActivity::class.java
                                    ).putExtra("otp", otp))
                        } catch (e: Exception) {
                        }
                    }

                    override fun onResponseFailed(error: String?) {
                        Alerts.show(mContext, getString(R.string.internet_connection_error_nplease_try_again_later))
                    }
                })
        }
    }

    /**
     * Shows the overlay that onCodeSent later hides. The resend branch differs only by attaching
     * mResendToken, so it requires an earlier onCodeSent. Both branches need auth and callbacks
     * from initFirebaseOTPMethod and use the same 60-second timeout.
     */
    private fun sendOtpFirebase(resendOtp: Boolean){
        rlProgressBar.setVisibility(View.VISIBLE)
        println("OTP Sent >>> "+mMobile)
        if (resendOtp){
            val options = PhoneAuthOptions.newBuilder(auth!!)
                .setPhoneNumber(mMobile)       // Phone number to verify
                .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                .setActivity((mContext as Activity?)!!)                 // Activity (for callback binding)
                .setCallbacks(callbacks!!)          // OnVerificationStateChangedCallbacks
                .setForceResendingToken(mResendToken!!)     // ForceResendingToken from callbacks
                .build()
            PhoneAuthProvider.verifyPhoneNumber(options)
        }
        else{
            val options = PhoneAuthOptions.newBuilder(auth!!)
                .setPhoneNumber(mMobile)       // Phone number to verify
                .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                .setActivity((mContext as Activity?)!!)                 // Activity (for callback binding)
                .setCallbacks(callbacks!!)          // OnVerificationStateChangedCallbacks
                .build()
            PhoneAuthProvider.verifyPhoneNumber(options)
        }
    }

    /**
     * The overlay is hidden when the sign-in task completes, on success or failure. Success routes
     * by from the same way VerifyOTP does, and failure shows the invalid-OTP dialog and logs the
     * exception.
     */
    internal fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        auth!!.signInWithCredential(credential)
            .addOnCompleteListener { task ->
                rlProgressBar.setVisibility(View.GONE)
                if (task.isSuccessful) {
                    if (from == "forgotMpin") {
                        startActivity(
                            Intent(mContext, ChangeMpinActivity::class.java
                            ).putExtra("otp", "000000")
                                .putExtra("from", "forgotMpin")
                        )
                    } else if (from == "forgotMpinLoginTime") {
                        startActivity(
                            Intent(mContext, ChangeMpinActivity::class.java
                            ).putExtra("otp", "000000")
                                .putExtra("from", "forgotMpinLoginTime")
                        )
                    } else
                        startActivity(
                            Intent(
                                mContext,
                                ChangePasswordActivity::class.java
                            ).putExtra("otp", "000000"))
                } else {
                    // Sign in failed, display a message
                    dialogBoxMessage("Enter a valid OTP!!!")
                    Log.w("TAG", "signInWithCredential:failure", task.exception)
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        // The verification code entered was invalid
                    }
                }
            }
    }

    /**
     * nextInt(9000) yields 0 to 8999, and adding 1000 gives 1000 to 9999, so the result always has
     * four digits. For example, 0 becomes "1000" and 8999 becomes "9999".
     */
    private fun generateOTP(): String {
        return (SecureRandom().nextInt(9000) + 1000).toString()
    }

    /**
     * Builds a credential from the stored verification id and the typed code, and needs onCodeSent
     * to have run first. Without a network the overlay is hidden and an alert is shown instead.
     */
    private fun submitOtpFirebase(userOtp: String) {
        if (cd!!.isNetworkAvailable) {
            val credential = PhoneAuthProvider.getCredential(mVerificationId!!, userOtp)
            signInWithPhoneAuthCredential(credential)
        } else {
            rlProgressBar.setVisibility(View.GONE)
            Alerts.show(mContext, "No Internet..!!")
        }
    }

    /**
     * Returns the first run of four digits found in the text, or an empty string when there is
     * none. A longer run is cut short: "Code 123456" yields "1234", because find stops at the
     * first four-digit match.
     */
    private fun extractOtpFromSms(msg: String): String{
        var otpNumber = ""
        val pattern = Pattern.compile("(\\d{4})") //Regular Expression
        try {
            val matcher = pattern.matcher(msg)
            if (matcher.find()) {
                otpNumber = matcher.group(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return otpNumber
    }

}
