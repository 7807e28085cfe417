package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

// Stand-in for the support library's FileProvider: a content URI naming the file under the given authority.
public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        // The support library throws for a file outside its configured paths, but this stub
        // accepts any file and uses its absolute path.
        return new Uri.Builder().scheme("content").authority(authority).encodedPath(Uri.encode(file.getAbsolutePath(), "/")).build();
    }
}
