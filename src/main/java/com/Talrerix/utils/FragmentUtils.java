/*
 * Replaces whatever fragment is in a container with a tagged one. commit only schedules the
 * transaction, so the new fragment is not yet attached when the call returns.
 */
package com.Talrerix.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentUtils {
    private final FragmentManager fragmentManager;

    public FragmentUtils(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void replaceFragment(Fragment fragment, String tag, int containerId) {
        fragmentManager.beginTransaction().replace(containerId, fragment, tag).commit();
    }
}
