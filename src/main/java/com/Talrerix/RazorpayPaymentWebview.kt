/*
 * Displays the "amount" intent extra as an HTML heading in a WebView built in code. A missing
 * extra shows as the text "null".
 */
package com.Talrerix

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** Shows the "amount" to pay in a WebView. */
class RazorpayPaymentWebview : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        setContentView(web)
        web.loadDataWithBaseURL(null, "<h2>Amount: ₹" + intent.getStringExtra("amount") + "</h2>", "text/html", "UTF-8", null)
    }
}
