// Stand-in for kbeanie multipicker's VideoPicker (not served): submit reports the picked videos.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.kbeanie.multipicker.core.ImagePickerImpl;
import java.util.ArrayList;
import java.util.List;

public class VideoPicker {
    private final Activity activity;
    private VideoPickerCallback callback;

    public VideoPicker(Activity activity) { this.activity = activity; }

    public void setVideoPickerCallback(VideoPickerCallback callback) { this.callback = callback; }

    /**
     * Reports the picked Uris at once, unprocessed, whereas the library first processes videos on
     * a background thread.
     */
    public void submit(Intent data) {
        if (callback == null) return;
        List<ChosenVideo> videos = new ArrayList<>();
        for (Uri uri : ImagePickerImpl.urisOf(data)) videos.add(new ChosenVideo(activity, uri));
        callback.onVideosChosen(videos);
    }
}
