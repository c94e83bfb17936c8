// Stand-in for kbeanie multipicker's ChosenImage (not served).
package com.kbeanie.multipicker.api.entity;

import android.content.Context;
import android.net.Uri;

public class ChosenImage extends ChosenFile {
    public ChosenImage(Context context, Uri uri) { super(context, uri); }
}
