// Stand-in for takusemba Spotlight's OnTargetListener (not served).
package com.takusemba.spotlight;

public interface OnTargetListener {
    void onStarted();

    void onEnded();
}
