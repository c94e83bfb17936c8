/*
 * Plays the video whose URI string arrives in the "VIDEO" extra, with standard media controls.
 */
package com.Talrerix.chat.ui

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.Talrerix.R

class VideoPlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        val videoView = findViewById<VideoView>(R.id.videoView)
        val controller = MediaController(this)
        // Anchoring to the video view places the controller over it.
        controller.setAnchorView(videoView)
        videoView.setMediaController(controller)
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("VIDEO")))
        videoView.start()
    }

    /**
     * Closes the player; its single View parameter matches the form an XML onClick handler takes.
     */
    fun onBackClick(view: View) {
        finish()
    }
}
