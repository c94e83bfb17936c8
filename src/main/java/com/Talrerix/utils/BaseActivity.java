/*
 * Base activity that in onCreate stores itself as mContext and creates a connection checker and
 * four API clients, one from each Retrofit service class, for subclasses to use. These fields stay
 * null until onCreate has run. It also copies the content behind a Uri into a file in the cache
 * directory. The file is named from the provider's display name, the file path, or the current
 * time.
 */
package com.Talrerix.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatActivity;

import com.Talrerix.retrofit_provider.AuthHeaderRetrofitService;
import com.Talrerix.retrofit_provider.RetrofitApiClient;
import com.Talrerix.retrofit_provider.RetrofitService;
import com.Talrerix.retrofit_provider.RetrofitServiceFileUpload;
import com.Talrerix.retrofit_provider.RetrofitServiceFundFileUpload;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;

public class BaseActivity extends AppCompatActivity {
    public Context mContext;
    public ConnectionDetector cd;
    public RetrofitApiClient retrofitApiClient, retrofitApiClientAuth, retrofitApiClientFile, retrofitApiClientFileFund;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        cd = new ConnectionDetector(this);
        retrofitApiClient = RetrofitService.getRetrofit();
        retrofitApiClientAuth = AuthHeaderRetrofitService.getRetrofit();
        retrofitApiClientFile = RetrofitServiceFileUpload.getRetrofit();
        retrofitApiClientFileFund = RetrofitServiceFundFileUpload.getRetrofit();
    }

    public File copyUriToFile(Context context, Uri uri) {
        return copyUriToFileWithExtension(context, uri, null);
    }

    /** Copies the content behind uri into cacheDir; null when it cannot be read. */
    public File copyUriToFileWithExtension(Context context, Uri uri, String ext) {
        String name = null;
        // Asks the provider for a display name. A provider that has no answer or throws leaves the
        // name null.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst()) name = c.getString(0);
        } catch (Exception ignored) {
        }
        if (name == null && "file".equals(uri.getScheme()) && uri.getPath() != null) name = new File(uri.getPath()).getName();
        if (ext == null) ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        if (name == null) name = String.valueOf(System.currentTimeMillis());
        // Keeps only the last path segment of the name and drops any directory parts.
        name = new File(name).getName();
        // Appends the extension unless the name already ends with it, ignoring case. "scan" with
        // pdf becomes "scan.pdf", while "Photo.JPG" with jpg stays as it is.
        if (ext != null && !name.toLowerCase().endsWith("." + ext)) name += "." + ext;
        File out = new File(context.getCacheDir(), name);
        // A file Uri that already points at the target is returned without copying. Opening the
        // target for writing would empty the very file being read.
        if ("file".equals(uri.getScheme()) && out.getAbsolutePath().equals(uri.getPath())) return out;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            FileUtils.copyInputStreamToFile(in, out);
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
