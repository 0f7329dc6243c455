/*
 * Stands in for the phone's contacts provider: install stores the rows in a static field shared by
 * all instances and registers the provider on the contacts authority. Every query then returns all
 * stored rows as a two-column cursor, whatever URI, projection, selection or sort order it asks
 * for, and writes change nothing.
 */
package com.beltetra.multicall;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's address book for the tests: phone rows with a display name and a number.
 */
public class PhoneContacts extends ContentProvider {
    /**
     * Each row must hold exactly two strings, display name then number, in the cursor's column
     * order; MatrixCursor.addRow throws IllegalArgumentException for any other length.
     */
    static String[][] rows = {};

    static void install(String[]... contacts) {
        rows = contacts;
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
        for (String[] row : rows) cursor.addRow(row);
        return cursor;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
