/*
 * Process-wide singleton that reads and writes int and string values in named private
 * SharedPreferences files. It gets the Context from PbGlobalData on every call. When no context is
 * available, reads return the default and writes are dropped.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrero.uimanager.data.PbGlobalData;

/**
 * SharedPreferences 读写，第一个参数是偏好文件名
 */
public class PbPreferenceEngine {
	private static PbPreferenceEngine instance = null;

	private PbPreferenceEngine() {
	}

	public static synchronized PbPreferenceEngine getInstance() {
		if (instance == null) {
			instance = new PbPreferenceEngine();
		}
		return instance;
	}

	private SharedPreferences getPreferences(String fileName) {
		Context context = PbGlobalData.getInstance().getContext();
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public int getInt(String fileName, String key, int defValue) {
		SharedPreferences sp = getPreferences(fileName);
		if (sp == null) {
			return defValue;
		}
		try {
			// A ClassCastException happens when the key holds a value of another type, for example
			// a string saved under a key that is read here as an int; the default is returned
			// instead.
			return sp.getInt(key, defValue);
		} catch (ClassCastException e) {
			return defValue;
		}
	}

	public void saveInt(String fileName, String key, int value) {
		SharedPreferences sp = getPreferences(fileName);
		if (sp != null) {
			// commit writes synchronously on the calling thread, and its success flag is ignored.
			sp.edit().putInt(key, value).commit();
		}
	}

	public String getString(String fileName, String key, String defValue) {
		SharedPreferences sp = getPreferences(fileName);
		if (sp == null) {
			return defValue;
		}
		try {
			return sp.getString(key, defValue);
		} catch (ClassCastException e) {
			return defValue;
		}
	}

	public void saveString(String fileName, String key, String value) {
		SharedPreferences sp = getPreferences(fileName);
		if (sp != null) {
			sp.edit().putString(key, value).commit();
		}
	}
}
