/*
 * Shows one image, given as a path or URL string in the "IMAGE_PATH" extra, scaled by Glide to fit
 * the view.
 */
package com.Talrerix.chat.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.Talrerix.R
import com.bumptech.glide.Glide

class ViewImagesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_images)
        Glide.with(this).load(intent.getStringExtra("IMAGE_PATH")).fitCenter().into(findViewById(R.id.ivImage))
    }

    fun onBackClick(view: View) {
        finish()
    }
}
