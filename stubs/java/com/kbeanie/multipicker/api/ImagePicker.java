// Stand-in for kbeanie multipicker's ImagePicker (not served): picks images from the device (request code 3111).
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import com.kbeanie.multipicker.core.ImagePickerImpl;

public class ImagePicker extends ImagePickerImpl {
    private boolean multiple;

    public ImagePicker(Activity activity) { super(activity); }

    public void allowMultiple() { multiple = true; }

    public void pickImage() {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple), 3111);
    }
}
