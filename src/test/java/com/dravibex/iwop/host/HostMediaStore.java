/*
 * Answers MediaStore queries through Robolectric's fake provider and adds the _size column, which
 * it computes from the files on disk. onCreate must run before any other call, because it attaches
 * the fake provider under the MediaStore authority. A query that asks for _size is rewritten:
 * _size is dropped, _data is added, and each row's _size is filled with the length of the file
 * that _data names. Inserts, deletes, updates, type lookups and file opens pass straight through
 * to the fake provider.
 */
package com.dravibex.iwop.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.fakes.FakeMediaProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's MediaStore: Robolectric's own (rows and files, checked as Android checks them) that also
 * answers the _size column, from the files.
 */
public class HostMediaStore extends ContentProvider {
    private final FakeMediaProvider mStore = new FakeMediaProvider();

    @Override
    public boolean onCreate() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        mStore.attachInfo(getContext(), info);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String size = MediaStore.MediaColumns.SIZE, data = MediaStore.MediaColumns.DATA;
        // A null projection, or one without _size, goes to the fake provider unchanged.
        if (projection == null || !Arrays.asList(projection).contains(size)) {
            return mStore.query(uri, projection, selection, args, sort);
        }
        // For example, {_id, _size} becomes {_id, _data}. The _data column supplies the path for
        // the size, even when the caller did not ask for it.
        List<String> columns = new ArrayList<>(Arrays.asList(projection));
        columns.remove(size);
        columns.add(data);
        MatrixCursor out = new MatrixCursor(projection);
        try (Cursor c = mStore.query(uri, columns.toArray(new String[0]), selection, args, sort)) {
            // A null cursor from the fake provider leaves the result with no rows.
            while (c != null && c.moveToNext()) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Every column other than _size is returned as a string. File.length() gives 0
                    // for a path that does not exist.
                    row[i] = size.equals(projection[i]) ? new File(c.getString(c.getColumnIndex(data))).length()
                            : c.getString(c.getColumnIndex(projection[i]));
                }
                out.addRow(row);
            }
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return mStore.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return mStore.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mStore.delete(uri, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mStore.update(uri, values, selection, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return mStore.openFile(uri, mode);
    }
}
