package com.Talrerix.chat.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.Talrerix.R
import java.io.File

class PdfViewerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        findViewById<TextView>(R.id.tvPdfTitle).text = intent.getStringExtra(EXTRA_PDF_TITLE)
        val llPages = findViewById<LinearLayout>(R.id.llPages)
        try {
            val fd = ParcelFileDescriptor.open(File(intent.getStringExtra(EXTRA_FILE_PATH)!!), ParcelFileDescriptor.MODE_READ_ONLY)
            PdfRenderer(fd).use { renderer ->
                for (i in 0 until renderer.pageCount) renderer.openPage(i).use { page ->
                    val bitmap = Bitmap.createBitmap(page.width * 2, page.height * 2, Bitmap.Config.ARGB_8888)
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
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
