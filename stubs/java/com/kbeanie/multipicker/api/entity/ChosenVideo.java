// Stand-in for kbeanie multipicker's ChosenVideo (not served).
package com.kbeanie.multipicker.api.entity;

import android.content.Context;
import android.net.Uri;

public class ChosenVideo extends ChosenFile {
    public ChosenVideo(Context context, Uri uri) { super(context, uri); }
}
