/*
 * Thin wrappers around android.util.Log with a default tag. saveLogToFiles also appends a
 * timestamped line to a file in the app's private files directory.
 */
package com.galrero.commutils.fileutils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具
 */
public class PbLog {
	private static final String DEFAULT_TAG = "PbLog";
	private static final String LOG_FILE = "pblog.txt";

	public static void d(String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.d(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * 日志追加到应用文件目录下的 pblog.txt（无上下文时只打印），写入失败抛出 IOException
	 */
	public static void saveLogToFiles(String msg) throws IOException {
		Log.w(DEFAULT_TAG, String.valueOf(msg));
		android.content.Context context = com.galrero.uimanager.data.PbGlobalData.getInstance().getContext();
		if (context == null) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		// The true argument opens the file in append mode, so entries build up across calls and
		// launches. try-with-resources closes the writer even when write throws.
		try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE), true)) {
			writer.write(time + " " + msg + "\n");
		}
	}
}
