/*
 * Stands in for a device content provider in Robolectric tests. register() installs one under an
 * authority with fixed rows, and answering() can fix its columns and MIME type. Every query then
 * returns all the rows, whatever its URI, selection or order, and writes change nothing.
 */
package com.telvanix.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * A content provider of the device (the address book, the gallery), registered through Robolectric:
 * every query is answered with the rows the test gave, in the query's own columns unless set otherwise.
 */
public class StandInProvider extends ContentProvider {
    /**
     * Given once by register(); each row must be as long as the fixed columns, or as the query's
     * projection when none were fixed.
     */
    private Object[][] rows;
    private String[] columns;
    private String type;

    /** Registers one under the authority. */
    public static StandInProvider register(String authority, Object[]... rows) {
        StandInProvider provider = Robolectric.setupContentProvider(StandInProvider.class, authority);
        provider.rows = rows;
        return provider;
    }

    /** Answers in these columns, whatever a query asks, and gives this type for every item. */
    public StandInProvider answering(String type, String... columns) {
        this.type = type;
        this.columns = columns;
        return this;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Fixed columns win over the projection, so a caller asking for other columns still gets
        // these. With none fixed, the projection names the columns, so a five-value row needs a
        // five-name projection.
        MatrixCursor cursor = new MatrixCursor(columns != null ? columns : projection);
        // MatrixCursor.addRow throws IllegalArgumentException when a row's length differs from the
        // column count.
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Null until answering() sets a type.
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are dropped: insert gives no URI, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
