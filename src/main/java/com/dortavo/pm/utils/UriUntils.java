/*
 * Resolves a picked Uri to a filesystem path. File Uris give their own path. Document Uris from
 * external storage or from the media provider are mapped through their document id. Other content
 * Uris are queried for the DATA column.
 */
package com.dortavo.pm.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** The file path behind a picked picture's or video's Uri. */
public class UriUntils {

	/** The path of a file, content or document Uri, or null when it has none. */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids have the form kind:rest, such as image:42 or primary:DCIM/a.jpg, and
			// split[1] is the part after the colon.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// For example, primary:DCIM/a.jpg becomes the external storage root followed by
				// /DCIM/a.jpg.
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				Uri content = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
								: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				return data(context, content, "_id=?", new String[] { split[1] });
			}
			// Documents from any other provider give null.
			return null;
		}
		return "content".equalsIgnoreCase(uri.getScheme()) ? data(context, uri, null, null) : null;
	}

	private static String data(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection,
				args, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read, and the cursor is closed on every path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
