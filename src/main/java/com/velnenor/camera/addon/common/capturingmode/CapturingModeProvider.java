/*
 * Keeps registered capturing modes in one SQLite table behind a content provider, which
 * CapturingModeCollection fills per package and queries with selections built from the column
 * names declared here. Every operation ignores the URI it is given and works on that single table,
 * so the selection and its arguments alone pick the rows. The database file and table are made on
 * the first query, insert, delete or update call rather than in onCreate.
 */
package com.velnenor.camera.addon.common.capturingmode;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The registration store of capturing modes: one SQLite table, one row a registered mode.
 */
public class CapturingModeProvider extends ContentProvider {

    /** The URI of the registered capturing modes. */
    static final Uri CONTENT_URI =
            Uri.parse("content://com.velnenor.cameracommon.capturingmode/modes");

    /**
     * CapturingModeCollection uses these names as ContentValues keys and in selection strings, so
     * each must match a column created below.
     */
    static final String PACKAGE_NAME = "package_name";
    static final String ACTIVITY_NAME = "activity_name";
    static final String MODE_NAME = "mode_name";
    static final String SELECTOR_ICON_ID = "selector_icon_id";
    static final String SELECTOR_LABEL_ID = "selector_label_id";
    static final String DESCRIPTION_LABEL_ID = "description_label_id";
    static final String SHORTCUT_ICON_ID = "shortcut_icon_id";
    static final String SHORTCUT_LABEL_ID = "shortcut_label_id";
    static final String CAPTURE_TYPE = "capture_type";
    /** The prefix of the visibility columns, which end in the lower-case visibility type. */
    static final String VISIBLE = "visible_";

    private static final String TABLE = "capturing_mode";
    private static final String DATABASE_NAME = "capturing_mode.db";
    /**
     * onUpgrade does nothing, so a schema change under a raised version leaves an existing table
     * as it was.
     */
    private static final int DATABASE_VERSION = 1;

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT never reuses the id of a deleted row, so re-registered modes get
                // new ids, and sorting by _ID gives insertion order. The visible_ columns hold
                // booleans as 1 or 0, which the "= 1" selections in CapturingModeCollection test.
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + PACKAGE_NAME + " TEXT NOT NULL, "
                        + ACTIVITY_NAME + " TEXT NOT NULL, "
                        + MODE_NAME + " TEXT NOT NULL, "
                        + SELECTOR_ICON_ID + " INTEGER, "
                        + SELECTOR_LABEL_ID + " INTEGER, "
                        + DESCRIPTION_LABEL_ID + " INTEGER, "
                        + SHORTCUT_ICON_ID + " INTEGER, "
                        + SHORTCUT_LABEL_ID + " INTEGER, "
                        + CAPTURE_TYPE + " TEXT NOT NULL, "
                        + VISIBLE + "normal INTEGER, "
                        + VISIBLE + "oneshot INTEGER, "
                        + VISIBLE + "shortcut INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // There is only the first version.
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // No grouping is done, and a null projection returns every column.
        return mOpenHelper.getReadableDatabase().query(TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.com.velnenor.cameracommon.capturingmode";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Throws on a failed insert such as a null mode name, which stops
        // CapturingModeCollection.register after that package's old rows were already deleted.
        long id = mOpenHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        // A row id of 7 gives CONTENT_URI followed by "/7".
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row, and no change is notified here; register notifies
        // once after all its writes.
        return mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}
