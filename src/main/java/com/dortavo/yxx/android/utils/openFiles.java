/*
 * Builds ACTION_VIEW intents that ask another app to open a local file. Each public method only
 * picks the MIME type; the wildcard audio and video types let any player of that kind match.
 */
package com.dortavo.yxx.android.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 用外部应用打开文件的Intent
 */
public class openFiles {

	private static Intent view(File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a context that is not an activity, such as the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}

	public static Intent getPPTFileIntent(File file) {
		return view(file, "application/vnd.ms-powerpoint");
	}

	public static Intent getWordFileIntent(File file) {
		return view(file, "application/msword");
	}

	public static Intent getExcelFileIntent(File file) {
		return view(file, "application/vnd.ms-excel");
	}

	public static Intent getTextFileIntent(File file) {
		return view(file, "text/plain");
	}

	public static Intent getApkFileIntent(File file) {
		return view(file, "application/vnd.android.package-archive");
	}

	public static Intent getPdfFileIntent(File file) {
		return view(file, "application/pdf");
	}

	public static Intent getAudioFileIntent(File file) {
		return view(file, "audio/*");
	}

	public static Intent getVideoFileIntent(File file) {
		return view(file, "video/*");
	}
}
