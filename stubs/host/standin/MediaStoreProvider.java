package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the phone's media store (the provider behind authority "media"): one SQLite table
 * of images with the columns the servlets name. Selection and sort order pass through as given;
 * a row's id at the end of the URI narrows each call to that row.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER, datetaken INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, bucket_display_name TEXT, bucket_id INTEGER)");
        return true;
    }

    /** The row id that ends the URI, or null for the whole table. */
    private static String rowId(Uri uri) {
        return uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
    }

    private static String where(Uri uri, String selection) {
        return rowId(uri) == null ? selection : DatabaseUtils.concatenateWhere(selection, "_id = ?");
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        return rowId(uri) == null ? selectionArgs
                : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { rowId(uri) });
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("images", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("images", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, where(uri, selection), args(uri, selectionArgs));
    }

    /** One column of the row the URI names, or null when there is no such row. */
    private String column(Uri uri, String column) {
        if (rowId(uri) == null) {
            return null;
        }
        try (Cursor cur = query(uri, new String[] { column }, null, null, null)) {
            return cur.moveToFirst() ? cur.getString(0) : null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return column(uri, "mime_type");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = column(uri, "_data");
        if (data == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
