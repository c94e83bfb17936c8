/*
 * Handles Spotlight start and end events only by printing a fixed message to standard output.
 */
package com.Talrerix.ui.fragment.dashboard_games_fragment

import com.takusemba.spotlight.OnSpotlightListener

class SinglePanaBulkSpotlightListener : OnSpotlightListener {
    override fun onEnded() {
        print("spotlight is end")
    }

    override fun onStarted() {
        print("spotlight is started")
    }

}
