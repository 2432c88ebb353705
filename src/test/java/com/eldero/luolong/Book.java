package com.eldero.luolong;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The device's phone book: the name and number rows that the user (the start's contact command) or a test adds. */
public class Book extends Gallery {
    static final List<String[]> numbers = new ArrayList<>();

    static void install() {
        numbers.clear();
        Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
    }

    static void add(String name, String number) {
        numbers.add(new String[]{name, number});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER});
        for (String[] row : numbers) {
            cursor.addRow(row);
        }
        return cursor;
    }
}
