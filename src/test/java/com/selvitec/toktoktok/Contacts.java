package com.selvitec.toktoktok;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts provider as the host has it: each contact a name and a phone number,
 * served as phone rows. A row's own Uri (.../phones/<id>) serves that row alone.
 */
public class Contacts extends ContentProvider {
	/**
	 * Each entry is { name, number }; entry i is served as the row with _ID i + 1. Being static,
	 * it holds whatever was put there last.
	 */
	static final List<String[]> rows = new ArrayList<String[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String[] columns = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER };
		MatrixCursor cursor = new MatrixCursor(columns);
		String id = uri.getLastPathSegment();
		for (int i = 0; i < rows.size(); i++) {
			// A last segment that is not all digits serves every row. A numeric one serves only
			// the row with that _ID, so 0 or an id past the end gives an empty cursor.
			if (!id.matches("\\d+") || Integer.parseInt(id) == i + 1) {
				cursor.addRow(new Object[] { i + 1, rows.get(i)[0], rows.get(i)[1] });
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Every Uri reports the single-row type, even the one for the whole table.
		return Phone.CONTENT_ITEM_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
