// Stand-in for kbeanie multipicker's CameraImagePicker (not served): camera capture into a cache file (request code 4222).
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import com.kbeanie.multipicker.core.ImagePickerImpl;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraImagePicker extends ImagePickerImpl {
    private String path;

    public CameraImagePicker(Activity activity) { super(activity); }

    public String pickImage() {
        File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        path = file.getAbsolutePath();
        Uri out = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, out)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 4222);
        return path;
    }

    public void reinitialize(String path) { this.path = path; }

    @Override
    protected List<Uri> uris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (path != null && new File(path).length() > 0) uris.add(Uri.fromFile(new File(path)));
        return uris;
    }
}
