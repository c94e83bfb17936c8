// Stand-in for takusemba Spotlight's Target (not served): only its listener.
package com.takusemba.spotlight;

public class Target {
    final OnTargetListener listener;

    public Target(OnTargetListener listener) { this.listener = listener; }
}
