package org.mortbay.fileop;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stand-in for the i-jetty host's MediaFileScanner, which a phone supplies: adds an image file to
 * the phone's media store, as Android's media scanner does.
 */
public final class MediaFileScanner {

    /** @return 1 when the file was added to the media store, 0 when it is no image or was not added */
    public static int sanning(File file, Context context) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outMimeType == null) {
            return 0;
        }
        File folder = file.getAbsoluteFile().getParentFile();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
        values.put(MediaStore.Images.Media.MIME_TYPE, bounds.outMimeType);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
        values.put(MediaStore.Images.Media.BUCKET_ID, folder.getAbsolutePath().toLowerCase().hashCode());
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) == null ? 0 : 1;
    }
}
