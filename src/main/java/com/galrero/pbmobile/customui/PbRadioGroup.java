/*
 * Horizontal tab bar for the trade page whose buttons are rebuilt from a login-type code.
 * getTabNames maps the code to labels. initRadioButton clears the group and adds one equal-width
 * RadioButton per label, with its id equal to its index. refreshWithTheme colors the buttons and
 * should be called again after a theme change.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * 交易页顶部的标签按钮组：按交易登录类型生成按钮，按钮 id 即其位置（0 起）
 */
public class PbRadioGroup extends RadioGroup {

    public PbRadioGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * 各登录类型的标签
     */
    public static String[] getTabNames(String loginType) {
        if ("8".equals(loginType) || "9".equals(loginType)) {
            return new String[]{"下单", "委托", "成交", "持仓", "条件单"};
        } else if ("0".equals(loginType) || "5".equals(loginType)) {
            return new String[]{"买入", "卖出", "委托", "成交", "持仓"};
        } else if ("7".equals(loginType) || "10".equals(loginType)) {
            return new String[]{"交易", "委托", "成交", "持仓"};
        } else if ("6".equals(loginType)) {
            return new String[]{"下单", "委托", "成交", "持仓", "3V"};
        }
        // Unknown or null login types give an empty array, so initRadioButton leaves the group
        // without buttons.
        return new String[0];
    }

    /**
     * 按登录类型重建按钮（每次进入交易页都会调用，先清掉旧的选中状态与按钮）
     */
    public void initRadioButton(Activity activity, String loginType) {
        clearCheck();
        removeAllViews();
        String[] names = getTabNames(loginType);
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(activity);
            // Ids 0..n-1 let a checked-change listener use the id directly as a tab index; these
            // ids are not unique within the wider view tree.
            button.setId(i);
            button.setText(names[i]);
            button.setButtonDrawable(null);
            button.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 splits the bar evenly; for example, five tabs take a fifth
            // each.
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        refreshWithTheme();
    }

    /**
     * 按当前主题着色：选中 c_1_4，未选中为其半透明色，背景 c_2_1
     */
    public void refreshWithTheme() {
        PbThemeManager theme = PbThemeManager.getInstance();
        int checkedColor = theme.getColorById("c_1_4");
        // Keeps the RGB of c_1_4 and forces the alpha to 0x99, about 60% opacity; for example,
        // 0xFF3366CC becomes 0x993366CC.
        int normalColor = (checkedColor & 0x00FFFFFF) | 0x99000000;
        // A state list uses the first entry that matches, so the checked state must come before
        // the empty catch-all set.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{checkedColor, normalColor});
        setBackgroundColor(theme.getColorById("c_2_1"));
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RadioButton) {
                ((RadioButton) getChildAt(i)).setTextColor(colors);
            }
        }
    }
}
