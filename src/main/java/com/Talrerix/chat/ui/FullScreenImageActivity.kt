/*
 * Previews picked images and videos before sending and returns them with a caption. Image paths
 * come from the "IMAGE_PATH" extra and video paths from "VIDEO_PATH". On send, each image is
 * rewritten as a JPEG and returned together with the unchanged video paths.
 */
package com.Talrerix.chat.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.Talrerix.R
import com.bumptech.glide.Glide
import java.io.File

class FullScreenImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_image)
        // A missing extra becomes an empty list, so either kind of media may be absent.
        val images = intent.getStringArrayListExtra("IMAGE_PATH") ?: arrayListOf()
        val videos = intent.getStringArrayListExtra("VIDEO_PATH") ?: arrayListOf()
        val llImages = findViewById<LinearLayout>(R.id.llImages)
        for (path in images) {
            val iv = ImageView(this)
            // Each image view is one screen width wide, so each picture fills the width of the
            // screen.
            llImages.addView(iv, LinearLayout.LayoutParams(resources.displayMetrics.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT))
            Glide.with(this).load(File(path)).fitCenter().into(iv)
        }
        // Only the first video is previewed, but all videos are returned.
        if (videos.isNotEmpty()) {
            val vvPreview = findViewById<VideoView>(R.id.vvPreview)
            vvPreview.visibility = View.VISIBLE
            vvPreview.setVideoPath(videos[0])
            vvPreview.start()
        }
        val etCaption = findViewById<EditText>(R.id.etCaption)
        findViewById<View>(R.id.ivSend).setOnClickListener {
            // "result" holds the trimmed caption, and "compressImagePath" lists the compressed
            // image paths followed by the video paths.
            setResult(RESULT_OK, Intent().putExtra("result", etCaption.text.toString().trim())
                .putStringArrayListExtra("compressImagePath", ArrayList(images.map { compress(it) } + videos)))
            finish()
        }
    }

    /**
     * Returns the input path when the file cannot be decoded as a bitmap. Otherwise it writes a
     * quality-80 JPEG to the cache directory, so "/pics/cat.png" becomes "img_<millis>_cat.jpg".
     */
    private fun compress(path: String): String {
        val bitmap = BitmapFactory.decodeFile(path) ?: return path
        val out = File(cacheDir, "img_${System.currentTimeMillis()}_${File(path).nameWithoutExtension}.jpg")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return out.absolutePath
    }

    fun onBackClick(view: View) {
        finish()
    }
}
