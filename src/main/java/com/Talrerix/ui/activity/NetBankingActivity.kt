package com.Talrerix.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** Loads the bank's "URL"; returns "response" = success / failure / cancelled, always with an Intent. */
class NetBankingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        setContentView(web)
        web.settings.javaScriptEnabled = true
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                if (url?.contains("success") == true) done(RESULT_OK, "success")
                else if (url?.contains("failure") == true) done(RESULT_CANCELED, "failure")
            }
        }
        web.loadUrl(intent.getStringExtra("URL") ?: "")
    }

    private fun done(code: Int, response: String) {
        if (isFinishing) return
        setResult(code, Intent().putExtra("response", response))
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = done(RESULT_CANCELED, "cancelled")
}
