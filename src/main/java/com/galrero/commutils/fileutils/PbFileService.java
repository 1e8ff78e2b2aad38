/*
 * Reads a text file into a UTF-8 string. It reads from disk when the path names a regular file,
 * and otherwise opens the packaged asset with the same name. readAll drains any stream in 4 KB
 * chunks, and any error is logged and returns null.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 读取文本文件。路径下没有文件时（pbres 里没有下载的同名文件），读取 assets 里打包的同名文件
 */
public class PbFileService {
	private Context context;

	public PbFileService(Context context) {
		this.context = context;
	}

	public String readFileWithPath(String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile() && context == null) {
			return null;
		}
		// Assets are looked up by the last path component only, so ".../pbres/a.ini" opens the
		// asset "a.ini".
		try (InputStream in = file.isFile() ? new FileInputStream(file) : context.getAssets().open(file.getName())) {
			return readAll(in);
		} catch (Exception e) {
			PbLog.e("PbFileService", "read failed: " + path);
			return null;
		}
	}

	static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), "UTF-8");
	}
}
