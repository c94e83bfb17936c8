// Stand-in for kbeanie multipicker's ChosenFile (not served): a picked Uri, copied to the cache on demand.
package com.kbeanie.multipicker.api.entity;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ChosenFile {
    private final Context context;
    private final Uri uri;
    private String path;

    public ChosenFile(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public String getQueryUri() { return uri.toString(); }

    public String getFileExtensionFromMimeTypeWithoutDot() {
        String type = context.getContentResolver().getType(uri);
        String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (ext == null) {
            String name = String.valueOf(uri.getLastPathSegment());
            ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        }
        return ext.toLowerCase();
    }

    /**
     * Copies a content Uri into the cache on the first call and gives "" if that fails, whereas
     * the library copies the file while processing.
     */
    public String getOriginalPath() {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        if (path == null) {
            String ext = getFileExtensionFromMimeTypeWithoutDot();
            File file = new File(context.getCacheDir(), "picked_" + System.nanoTime() + (ext.isEmpty() ? "" : "." + ext));
            try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                path = file.getAbsolutePath();
            } catch (Exception e) {
                return "";
            }
        }
        return path;
    }
}
