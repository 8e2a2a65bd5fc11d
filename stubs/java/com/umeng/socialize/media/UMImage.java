// Stand-in for Umeng share's UMImage: an image to share, named by a Uri (a file, a web address or, for a
// Bitmap, the MediaStore entry it is saved to).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UMImage {
    private final Uri uri;

    public UMImage(Context context, File file) {
        uri = Uri.fromFile(file);
    }

    // A string names a web image; a local image comes as a File.
    public UMImage(Context context, String url) {
        uri = Uri.parse(url);
    }

    public UMImage(Context context, Bitmap bitmap) {
        // Saves the bitmap into the device's image gallery, which Umeng's UMImage does not do.
        String saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
        uri = saved == null ? null : Uri.parse(saved);
    }

    public Uri getUri() {
        return uri;
    }

    // The share intent carries the image itself, so no thumbnail is sent.
    public void setThumb(UMImage thumb) {
    }
}
