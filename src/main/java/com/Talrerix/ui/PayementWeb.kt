package com.Talrerix.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** Payment page: "url", or the "html" text when "isHtml". */
class PayementWeb : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        setContentView(web)
        web.settings.javaScriptEnabled = true
        web.webViewClient = WebViewClient()
        if (intent.getBooleanExtra("isHtml", false))
            web.loadDataWithBaseURL(null, intent.getStringExtra("html") ?: "", "text/html", "UTF-8", null)
        else web.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
