// Stand-in for kbeanie multipicker's ImagePickerImpl (not served): base of the image pickers; submit reports the picked images.
package com.kbeanie.multipicker.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import java.util.ArrayList;
import java.util.List;

public abstract class ImagePickerImpl {
    protected final Activity activity;
    private ImagePickerCallback callback;

    protected ImagePickerImpl(Activity activity) { this.activity = activity; }

    public void setImagePickerCallback(ImagePickerCallback callback) { this.callback = callback; }

    public static List<Uri> urisOf(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        else if (data != null && data.getData() != null) uris.add(data.getData());
        return uris;
    }

    protected List<Uri> uris(Intent data) { return urisOf(data); }

    /**
     * Calls back at once with unprocessed Uris and never calls onError, whereas the library
     * processes images on a background thread first.
     */
    public void submit(Intent data) {
        if (callback == null) return;
        List<ChosenImage> images = new ArrayList<>();
        for (Uri uri : uris(data)) images.add(new ChosenImage(activity, uri));
        callback.onImagesChosen(images);
    }
}
