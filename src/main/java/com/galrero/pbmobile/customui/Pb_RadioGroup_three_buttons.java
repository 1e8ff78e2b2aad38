/*
 * A labeled row of three radio options that tracks the chosen index and reports only choices made
 * by the user. Checks made through setSelection raise settingSelection, so the group's change
 * callback ignores them. A tap on a disabled option is rolled back to the previous choice. The
 * first choice comes from the pbDefaultSelection XML attribute and is applied before the change
 * listener is attached.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.pbmobile.R;

/**
 * 一行设置：左侧名称，右侧三个单选项（涨跌对比基准：昨收 / 昨结 / 今开）。
 * 用户选中某项时通知监听者所选序号；setSelection 不通知；被禁用的选项不能选中。
 */
public class Pb_RadioGroup_three_buttons extends LinearLayout {

    public interface OnCheckChangeNotifyListener {
        void onCheckChanged(int selection);
    }

    private TextView labelView;
    private RadioGroup radioGroup;
    private final RadioButton[] buttons = new RadioButton[3];
    /**
     * -1 means nothing is selected; otherwise it is 0..2 and matches the checked button.
     */
    private int selection = -1;
    /**
     * True only while setSelection runs, to tell programmatic checks apart from user taps.
     */
    private boolean settingSelection = false;
    private OnCheckChangeNotifyListener listener;

    public Pb_RadioGroup_three_buttons(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.pb_radiogroup_three_buttons, this, true);
        labelView = (TextView) findViewById(R.id.pb_rg3_label);
        radioGroup = (RadioGroup) findViewById(R.id.pb_rg3_group);
        buttons[0] = (RadioButton) findViewById(R.id.pb_rg3_button0);
        buttons[1] = (RadioButton) findViewById(R.id.pb_rg3_button1);
        buttons[2] = (RadioButton) findViewById(R.id.pb_rg3_button2);
        // 同一页面有多组，各组控件 id 相同：不保存控件状态，选中项由页面从设置中恢复
        radioGroup.setSaveEnabled(false);
        for (RadioButton button : buttons) {
            button.setSaveEnabled(false);
        }

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.Pb_RadioGroup_three_buttons);
        // A missing attribute gives -1, which clears the check; the listener is attached
        // afterwards, so this never notifies.
        setSelection(arr.getInt(R.styleable.Pb_RadioGroup_three_buttons_pbDefaultSelection, -1));
        arr.recycle();

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onButtonChecked(checkedId));
    }

    private void onButtonChecked(int checkedId) {
        int index = indexOfId(checkedId);
        // Ignores programmatic checks, the -1 id that RadioGroup reports on clearCheck, and
        // re-checks of the current index, so the listener fires once per real change.
        if (settingSelection || index < 0 || index == selection) {
            return;
        }
        // The restore goes through setSelection, so the re-check does not notify; if nothing was
        // selected before, the group is cleared.
        if (!buttons[index].isEnabled()) {
            // 禁用项不可选，恢复原选中项
            setSelection(selection);
            return;
        }
        selection = index;
        if (listener != null) {
            listener.onCheckChanged(index);
        }
    }

    private int indexOfId(int id) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public void setTextFiled(String text) {
        labelView.setText(text);
    }

    /**
     * 选中第 index 项（0..2），不通知监听者；其他值清除选中
     */
    public void setSelection(int index) {
        settingSelection = true;
        if (index >= 0 && index < buttons.length) {
            // check() calls the change listener synchronously, which the flag set above turns into
            // a no-op.
            radioGroup.check(buttons[index].getId());
            selection = index;
        } else {
            radioGroup.clearCheck();
            selection = -1;
        }
        settingSelection = false;
    }

    public void setCheckEnable(int index, boolean enabled) {
        if (index >= 0 && index < buttons.length) {
            buttons[index].setEnabled(enabled);
            // Disabled options are dimmed to 40% opacity; enabling or disabling does not change
            // the current selection.
            buttons[index].setAlpha(enabled ? 1f : 0.4f);
        }
    }

    public void setCheckChangeNotifyListener(OnCheckChangeNotifyListener listener) {
        this.listener = listener;
    }
}
