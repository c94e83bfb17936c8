/*
 * Handles Spotlight target start and end events only by printing a fixed message to standard
 * output.
 */
package com.Talrerix.ui.fragment.dashboard_games_fragment

import com.takusemba.spotlight.OnTargetListener

class SinglePanaBulkFirstTargetListener : OnTargetListener {
    override fun onEnded() {
        print("first target is ended")
    }

    override fun onStarted() {
        print("\"first target is started\",")
    }

}
