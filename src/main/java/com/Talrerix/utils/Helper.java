/*
 * Reads the device's ANDROID_ID and orders dashboard providers.
 */
package com.Talrerix.utils;

import android.content.Context;
import android.provider.Settings;

import com.Talrerix.modal.kuber_dashboard_games.Provider;

import java.util.Collections;
import java.util.List;

public class Helper {
    private final Context context;

    public Helper(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Sorts in place: open markets first, then by sortOrder. */
    public void getSortedListDashboard(List<Provider> list) {
        // For example, closed with sortOrder 1, open with 3 and open with 2 sort to open 2, open
        // 3, closed 1. Collections.sort is stable, so providers with equal sortOrder keep their
        // input order.
        Collections.sort(list, (a, b) -> a.isBidOpen != b.isBidOpen ? (a.isBidOpen ? -1 : 1) : Integer.compare(a.sortOrder, b.sortOrder));
    }
}
