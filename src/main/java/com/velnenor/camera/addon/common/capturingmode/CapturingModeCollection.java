package com.velnenor.camera.addon.common.capturingmode;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes.InternalCaptureType;
import com.velnenor.camera.addon.common.capturingmode.CapturingModeAttributes.VisibilityType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Reads and writes the capturing modes of the registration store.
 */
public class CapturingModeCollection {

    private final ContentResolver mContentResolver;
    private final ContentObserver mContentObserver;

    /**
     * Constructs the collection and registers the observer of the registration store.
     *
     * @param contentResolver the content resolver of the registration store
     * @param contentObserver the observer, told of each change of the registered modes
     */
    public CapturingModeCollection(ContentResolver contentResolver,
            ContentObserver contentObserver) {
        mContentResolver = contentResolver;
        mContentObserver = contentObserver;
        mContentResolver.registerContentObserver(CapturingModeProvider.CONTENT_URI, true,
                mContentObserver);
    }

    /**
     * Replaces the stored modes of each package in the list by the list's modes, then tells the
     * observers of the registration store.
     *
     * @param contentResolver the content resolver of the registration store
     * @param capturingModes the capturing modes to register
     * @param contentObserver the observer that makes the change, or null
     */
    public static void register(ContentResolver contentResolver,
            List<CapturingModeAttributes> capturingModes, ContentObserver contentObserver) {
        Set<String> packageNames = new LinkedHashSet<String>();
        for (CapturingModeAttributes attributes : capturingModes) {
            packageNames.add(attributes.getPackageName());
        }
        for (String packageName : packageNames) {
            contentResolver.delete(CapturingModeProvider.CONTENT_URI,
                    CapturingModeProvider.PACKAGE_NAME + " = ?", new String[] {packageName});
        }
        for (CapturingModeAttributes attributes : capturingModes) {
            ContentValues values = new ContentValues();
            values.put(CapturingModeProvider.PACKAGE_NAME, attributes.getPackageName());
            values.put(CapturingModeProvider.ACTIVITY_NAME, attributes.getActivityName());
            values.put(CapturingModeProvider.MODE_NAME, attributes.getModeName());
            values.put(CapturingModeProvider.SELECTOR_ICON_ID, attributes.getSelectorIconId());
            values.put(CapturingModeProvider.SELECTOR_LABEL_ID, attributes.getSelectorLabelId());
            values.put(CapturingModeProvider.DESCRIPTION_LABEL_ID,
                    attributes.getDescriptionLabelId());
            values.put(CapturingModeProvider.SHORTCUT_ICON_ID, attributes.getShortcutIconId());
            values.put(CapturingModeProvider.SHORTCUT_LABEL_ID, attributes.getShortcutLabelId());
            values.put(CapturingModeProvider.CAPTURE_TYPE, attributes.getCaptureType().name());
            values.put(visibleColumn(VisibilityType.Normal), attributes.isVisibleNormal());
            values.put(visibleColumn(VisibilityType.Oneshot), attributes.isVisibleOneshot());
            values.put(visibleColumn(VisibilityType.Shortcut), attributes.isVisibleShortcut());
            contentResolver.insert(CapturingModeProvider.CONTENT_URI, values);
        }
        contentResolver.notifyChange(CapturingModeProvider.CONTENT_URI, contentObserver);
    }

    private static String visibleColumn(VisibilityType type) {
        return CapturingModeProvider.VISIBLE + type.name().toLowerCase(Locale.US);
    }

    /**
     * Returns the stored modes, in stored order, whose capture type is listed and that are
     * visible for one of the listed visibility types.
     *
     * @param captureTypes the capture types
     * @param visibilityTypes the visibility types
     * @return the stored modes, each with its id
     */
    public List<CapturingModeAttributes> getCapturingModeList(InternalCaptureType[] captureTypes,
            VisibilityType[] visibilityTypes) {
        StringBuilder selection = new StringBuilder(CapturingModeProvider.CAPTURE_TYPE)
                .append(" IN (");
        String[] selectionArgs = new String[captureTypes.length];
        for (int i = 0; i < captureTypes.length; i++) {
            selection.append(i == 0 ? "?" : ", ?");
            selectionArgs[i] = captureTypes[i].name();
        }
        selection.append(") AND (");
        for (VisibilityType type : visibilityTypes) {
            selection.append(visibleColumn(type)).append(" = 1 OR ");
        }
        selection.append("0)");

        List<CapturingModeAttributes> list = new ArrayList<CapturingModeAttributes>();
        Cursor cursor = mContentResolver.query(CapturingModeProvider.CONTENT_URI, null,
                selection.toString(), selectionArgs, BaseColumns._ID);
        try {
            while (cursor.moveToNext()) {
                CapturingModeAttributes attributes = new CapturingModeAttributes(
                        getString(cursor, CapturingModeProvider.PACKAGE_NAME),
                        getString(cursor, CapturingModeProvider.ACTIVITY_NAME),
                        getString(cursor, CapturingModeProvider.MODE_NAME),
                        getInt(cursor, CapturingModeProvider.SELECTOR_ICON_ID),
                        getInt(cursor, CapturingModeProvider.SELECTOR_LABEL_ID),
                        getInt(cursor, CapturingModeProvider.DESCRIPTION_LABEL_ID),
                        getInt(cursor, CapturingModeProvider.SHORTCUT_ICON_ID),
                        getInt(cursor, CapturingModeProvider.SHORTCUT_LABEL_ID),
                        InternalCaptureType.valueOf(
                                getString(cursor, CapturingModeProvider.CAPTURE_TYPE)),
                        getInt(cursor, visibleColumn(VisibilityType.Normal)) != 0,
                        getInt(cursor, visibleColumn(VisibilityType.Oneshot)) != 0,
                        getInt(cursor, visibleColumn(VisibilityType.Shortcut)) != 0);
                attributes.mId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                list.add(attributes);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Unregisters the observer of the registration store.
     */
    public void release() {
        mContentResolver.unregisterContentObserver(mContentObserver);
    }
}
