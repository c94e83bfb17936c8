/*
 * Renders every page of a local PDF file into image views added in page order to llPages, under a
 * title taken from the intent.
 */
package com.Talrerix.chat.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.Talrerix.R
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import java.io.File

class PdfViewerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        findViewById<TextView>(R.id.tvPdfTitle).text = intent.getStringExtra(EXTRA_PDF_TITLE)
        val llPages = findViewById<LinearLayout>(R.id.llPages)
        try {
            // PdfBox-Android needs its resources loaded before any document is opened.
            PDFBoxResourceLoader.init(applicationContext)
            // A missing EXTRA_FILE_PATH throws here and, like an unreadable file, ends in the
            // error toast. use closes the document once rendering finishes.
            PDDocument.load(File(intent.getStringExtra(EXTRA_FILE_PATH)!!)).use { document ->
                val renderer = PDFRenderer(document)
                for (i in 0 until document.numberOfPages) {
                    // Scale 2 renders at twice the page's point size, so an A4 page of 595 by 842
                    // points becomes a 1190 by 1684 pixel bitmap.
                    val bitmap = renderer.renderImage(i, 2f)
                    llPages.addView(ImageView(this).apply { adjustViewBounds = true; setImageBitmap(bitmap) })
                }
            }
        } catch (e: Exception) {
            Toast.makeText(this, "Cannot open PDF: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    fun onBackClick(view: View) {
        finish()
    }

    companion object {
        const val EXTRA_FILE_PATH = "EXTRA_FILE_PATH"
        const val EXTRA_PDF_TITLE = "EXTRA_PDF_TITLE"
    }
}
