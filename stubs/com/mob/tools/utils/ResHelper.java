package com.mob.tools.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Stand-in for the one member of MobTools' ResHelper that the app calls (MobTools is not served
 * by Maven Central): a content Uri for a file, through the app's FileProvider.
 */
public class ResHelper {
    public static Uri getMediaUri(Context context, String path, String mimeType) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }
}
