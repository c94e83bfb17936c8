// Stand-in for takusemba Spotlight (not served): draws no overlay, runs the listeners on start and end.
package com.takusemba.spotlight;

import android.app.Activity;
import java.util.List;

public class Spotlight {
    private final List<Target> targets;
    private final OnSpotlightListener listener;

    public Spotlight(Activity activity, List<Target> targets, OnSpotlightListener listener) {
        this.targets = targets;
        this.listener = listener;
    }

    public void start() {
        listener.onStarted();
        for (Target t : targets) {
            t.listener.onStarted();
            t.listener.onEnded();
        }
        listener.onEnded();
    }
}
