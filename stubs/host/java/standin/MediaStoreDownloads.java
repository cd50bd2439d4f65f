/*
 * Stand-in for the phone's MediaStore Downloads collection, which Robolectric does not provide.
 * Runs and tests register it for the "media" authority; it never ships in the app. It keeps rows
 * in an in-memory SQLite table and the bytes in files, sets the owner to the calling app as the
 * real provider does, and answers insert, query with selection and sort, update, delete (by id or
 * selection) and opening a row's file.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Downloads;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreDownloads extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE downloads (" + Downloads._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Downloads.DISPLAY_NAME + " TEXT, " + Downloads.OWNER_PACKAGE_NAME + " TEXT, "
                + Downloads.DATE_ADDED + " INTEGER, " + Downloads.IS_PENDING + " INTEGER DEFAULT 0, "
                + Downloads.DATA + " TEXT)");
        return true;
    }

    /** A uri ending in a row id narrows the selection to that row. */
    private static long idOf(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException notAnId) {
            return -1;
        }
    }

    private static String where(Uri uri, String selection) {
        return idOf(uri) < 0 ? selection : Downloads._ID + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (idOf(uri) < 0) {
            return selectionArgs;
        }
        String[] all = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        all[0] = String.valueOf(idOf(uri));
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Other media tables (such as the thumbnails Glide asks for first) hold no rows here.
        if (!uri.getPath().startsWith(Downloads.EXTERNAL_CONTENT_URI.getPath())) {
            return new MatrixCursor(projection);
        }
        // Rows added in the same second keep their insertion order, newest first.
        String order = (sortOrder == null ? "" : sortOrder + ", ") + Downloads._ID + " DESC";
        return db.query("downloads", projection, where(uri, selection), args(uri, selectionArgs), null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(Downloads.OWNER_PACKAGE_NAME, getContext().getPackageName());
        row.put(Downloads.DATE_ADDED, System.currentTimeMillis() / 1000);
        long id = db.insert("downloads", null, row);
        File dir = new File(getContext().getFilesDir(), "media");
        dir.mkdirs();
        ContentValues data = new ContentValues();
        data.put(Downloads.DATA, new File(dir, id + "_" + values.getAsString(Downloads.DISPLAY_NAME)).getPath());
        db.update("downloads", data, Downloads._ID + " = ?", new String[]{String.valueOf(id)});
        return ContentUris.withAppendedId(Downloads.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("downloads", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor c = query(uri, new String[]{Downloads.DATA}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        return db.delete("downloads", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{Downloads.DATA}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
