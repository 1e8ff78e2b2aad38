/*
 * Resolves color ids to ARGB ints from INI text that is loaded lazily into a cached PbIniFile. It
 * looks first in the user's chosen theme section and then in the fixed default section. The cache
 * is filled on first use and dropped again while no application context exists, so an early read
 * does not keep an empty file. The view helpers all go through getColorById and ignore null views
 * or activities.
 */
package com.galrero.uimanager.data.theme;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbGlobalData;

/**
 * 主题颜色：颜色 id（"c_1_1" ...）在主题文件 PbTheme.ini 里按主题分节，
 * [main] Default 是默认主题，用户选的主题存在 MySettingConfig/ThemeId
 */
public class PbThemeManager {
	public static final String THEME_FILE = "PbTheme.ini";
	private static final String DEFAULT_THEME = "Theme_White";

	private static PbThemeManager instance = null;

	private PbIniFile themeIni;

	private PbThemeManager() {
	}

	public static synchronized PbThemeManager getInstance() {
		if (instance == null) {
			instance = new PbThemeManager();
		}
		return instance;
	}

	/**
	 * 重新读主题文件（pbres 下有新下载的主题文件时用它）
	 */
	public synchronized void checkUpgrade() {
		PbGlobalData gd = PbGlobalData.getInstance();
		// Rereads and replaces the cache on every call, even when the read yields nothing.
		String text = new PbFileService(gd.getContext()).readFileWithPath(gd.getPbresConfPathWithFileName(THEME_FILE));
		themeIni = new PbIniFile(text);
	}

	private synchronized PbIniFile getThemeIni() {
		if (themeIni == null) {
			checkUpgrade();
		}
		// Keeps the object just read so it can be returned now, even when the cache is dropped
		// below.
		PbIniFile ini = themeIni;
		// 还没有上下文时读不到文件，下次再读
		if (PbGlobalData.getInstance().getContext() == null) {
			themeIni = null;
		}
		return ini;
	}

	public String getCurrentThemeId() {
		// The stored ThemeId wins; the INI's [main] Default is only the fallback, and
		// "Theme_White" is used when that key is absent too.
		String def = getThemeIni().ReadString("main", "Default", DEFAULT_THEME);
		return PbPreferenceEngine.getInstance().getString("MySettingConfig", "ThemeId", def);
	}

	/**
	 * 当前主题里的颜色，当前主题没有时取默认主题的，都没有时为黑色
	 */
	public int getColorById(String colorId) {
		PbIniFile ini = getThemeIni();
		String value = ini.ReadString(getCurrentThemeId(), colorId, null);
		if (value == null) {
			// Falls back to the fixed "Theme_White" section, not to [main] Default, so a different
			// Default theme is never consulted for missing ids.
			value = ini.ReadString(DEFAULT_THEME, colorId, null);
		}
		if (value == null) {
			PbLog.d("PbThemeManager", "no color " + colorId);
			return Color.BLACK;
		}
		try {
			// A value such as "#FF0000" parses; a malformed value yields black instead of
			// throwing.
			return Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			return Color.BLACK;
		}
	}

	public int getUpColor() {
		return getColorById("c_up");
	}

	public int getDownColor() {
		return getColorById("c_down");
	}

	public int getGeneralTextColor() {
		return getColorById("c_1_6");
	}

	public int getDefaultStatusBarAndNavBarColor() {
		return getColorById("c_2_1");
	}

	public void setBackgroundColor(View view, String colorId) {
		if (view != null) {
			view.setBackgroundColor(getColorById(colorId));
		}
	}

	public void setTextColor(TextView view, String colorId) {
		if (view != null) {
			view.setTextColor(getColorById(colorId));
		}
	}

	public void setTextViewsColor(String colorId, TextView... views) {
		// The color is looked up once and applied to every non-null view.
		int color = getColorById(colorId);
		for (TextView view : views) {
			if (view != null) {
				view.setTextColor(color);
			}
		}
	}

	public void setBackgroundColorByResIdWithPbColorId(Activity activity, int resId, String colorId) {
		if (activity != null) {
			setBackgroundColor(activity.findViewById(resId), colorId);
		}
	}

	public void setTextColorByResIdWithPbColorId(Activity activity, int resId, String colorId) {
		if (activity == null) {
			return;
		}
		View view = activity.findViewById(resId);
		// A missing id, or a view that is not a TextView, is silently skipped.
		if (view instanceof TextView) {
			setTextColor((TextView) view, colorId);
		}
	}
}
