// Stand-in for takusemba Spotlight's OnSpotlightListener (not served).
package com.takusemba.spotlight;

public interface OnSpotlightListener {
    void onStarted();

    void onEnded();
}
