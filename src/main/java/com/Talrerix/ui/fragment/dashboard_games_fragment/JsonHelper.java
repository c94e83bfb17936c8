package com.Talrerix.ui.fragment.dashboard_games_fragment;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    /** Builds a JSONObject from key, value, key, value ... */
    public static JSONObject jsonObjectOf(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) json.put(keyValues[i], keyValues[i + 1]);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static JSONObject toJsonObject(String... keyValues) {
        return jsonObjectOf(keyValues);
    }
}
