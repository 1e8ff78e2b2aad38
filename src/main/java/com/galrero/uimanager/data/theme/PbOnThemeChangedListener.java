/*
 * A single no-argument callback; the new theme is not passed in.
 */
package com.galrero.uimanager.data.theme;

/**
 * 主题变化时页面刷新颜色
 */
public interface PbOnThemeChangedListener {
	void onThemeChanged();
}
