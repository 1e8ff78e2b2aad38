/*
 * Lets the user pick, for each of six market categories, one of three zhangdie price-type modes,
 * and keeps each choice in the shared PbGlobalData singleton. Each Pb_RadioGroup_three_buttons is
 * tied to a fixed string key: its listener writes the selection under that key, and
 * restoreSelections reads the same key back when the screen opens. onPreCreated must run its steps
 * in order: set the layout, find the views and attach listeners, apply theme colours, then restore
 * the saved modes into the groups.
 */
package com.galrero.pbmobile.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.Pb_RadioGroup_three_buttons;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;

/**
 * 涨跌对比变化 设置
 */
public class PbZhangdieChangeSettingActivity extends PbBaseActivity{
    /**
     * There is one three-option group per category, and each is paired with one PbGlobalData key
     * in both initViews and restoreSelections (qh "QH", wp "WP", xh "XH", gp "ZQ", gpqq "QQ",
     * others "OTHERS").
     */
    private Pb_RadioGroup_three_buttons qhGroup;
    private Pb_RadioGroup_three_buttons wpGroup;
    private Pb_RadioGroup_three_buttons xhGroup;
    private Pb_RadioGroup_three_buttons gpGroup;
    private Pb_RadioGroup_three_buttons gpqqGroup;
    private Pb_RadioGroup_three_buttons othersGroup;

    private ImageView headBackButton;
    private TextView titleText;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        // The layout must be set before initViews, because until then every findViewById there
        // returns null and the calls on the results would throw.
        setContentView(R.layout.pb_zhangdie_compare_setting_activity);

        initViews();
        setThemeColors();
        // This runs after initViews because it reads the group fields assigned there.
        restoreSelections();
    }

    private void initViews() {
        headBackButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        headBackButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        headBackButton.setVisibility(View.VISIBLE);

        // The back arrow only closes the screen; choices are already saved by each group's
        // listener as they change.
        headBackButton.setOnClickListener(v -> onBackClicked(v));

        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setText(R.string.IDS_Indicator_ZhangDie);
        titleText.setVisibility(View.VISIBLE);

       qhGroup = (Pb_RadioGroup_three_buttons)findViewById(R.id.pb_rg_zhangdie_qh_setting);
        wpGroup = (Pb_RadioGroup_three_buttons)findViewById(R.id.pb_rg_zhangdie_wp_setting);
        xhGroup = (Pb_RadioGroup_three_buttons)findViewById(R.id.pb_rg_zhangdie_xh_setting);
        gpGroup = (Pb_RadioGroup_three_buttons)findViewById(R.id.pb_rg_zhangdie_gp_setting);
        gpqqGroup = (Pb_RadioGroup_three_buttons)findViewById(R.id.pb_rg_zhangdie_gpqq_setting);
        othersGroup = (Pb_RadioGroup_three_buttons)findViewById(R.id.pb_rg_zhangdie_others_setting);

        qhGroup.setTextFiled(getString(R.string.IDS_Zhangdie_QH_Setting));
        wpGroup.setTextFiled(getString(R.string.IDS_Zhangdie_WP_Setting));
        xhGroup.setTextFiled(getString(R.string.IDS_Zhangdie_XH_Setting));
        gpGroup.setTextFiled(getString(R.string.IDS_Zhangdie_GP_Setting));
        gpqqGroup.setTextFiled(getString(R.string.IDS_Zhangdie_GPQQ_Setting));
        othersGroup.setTextFiled(getString(R.string.IDS_Zhangdie_OTHERS_Setting));

        // Only gpGroup gets this call, with index 1 and false; the other five groups keep their
        // default state for that option.
        gpGroup.setCheckEnable(1,false);

        // Each listener saves as soon as the selection changes, so there is no separate save step,
        // and the key written must match the key read in restoreSelections.
        qhGroup.setCheckChangeNotifyListener((selection)->{
            PbGlobalData.getInstance().setZDPriceType("QH", mapCheckToPriceType(selection));
        });
        wpGroup.setCheckChangeNotifyListener((selection)->{
            PbGlobalData.getInstance().setZDPriceType("WP", mapCheckToPriceType(selection));
        });
        xhGroup.setCheckChangeNotifyListener((selection)->{
            PbGlobalData.getInstance().setZDPriceType("XH", mapCheckToPriceType(selection));
        });
        gpGroup.setCheckChangeNotifyListener((selection)->{
            // The gp group is stored under "ZQ", not "GP"; changing the key here without changing
            // it in restoreSelections would stop the saved choice from coming back.
            PbGlobalData.getInstance().setZDPriceType("ZQ", mapCheckToPriceType(selection));
        });
        gpqqGroup.setCheckChangeNotifyListener((selection)->{
            PbGlobalData.getInstance().setZDPriceType("QQ", mapCheckToPriceType(selection));
        });
        othersGroup.setCheckChangeNotifyListener((selection)->{
            PbGlobalData.getInstance().setZDPriceType("OTHERS", mapCheckToPriceType(selection));
        });
    }

    final void onBackClicked(View view){
        finish();
    }

    private void setThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ind_zhangdie_setting_ll,"c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ind_zhangdie_setting_head,"c_2_1");
    }

    private void restoreSelections() {
        setGroupSelection(qhGroup,PbGlobalData.getInstance().getZDPriceType("QH"));
        setGroupSelection(wpGroup,PbGlobalData.getInstance().getZDPriceType("WP"));
        setGroupSelection(xhGroup,PbGlobalData.getInstance().getZDPriceType("XH"));
        setGroupSelection(gpGroup,PbGlobalData.getInstance().getZDPriceType("ZQ"));
        setGroupSelection(gpqqGroup,PbGlobalData.getInstance().getZDPriceType("QQ"));
        setGroupSelection(othersGroup,PbGlobalData.getInstance().getZDPriceType("OTHERS"));
    }

    /**
     * Stored modes 0, 1 and 2 select the matching option, and any other value leaves the group
     * unchanged, so a stored 5 selects nothing.
     */
    private void setGroupSelection(Pb_RadioGroup_three_buttons group , int mode){
        switch (mode) {
            case 0:
                group.setSelection(0);
                break;
            case 1:
                group.setSelection(1);
                break;
            case 2:
                group.setSelection(2);
                break;
        }
    }


    /**
     * Maps the chosen index to the stored mode: 0, 1 and 2 pass through unchanged, and any other
     * index, such as -1, is stored as 1.
     */
    private int mapCheckToPriceType(int selection) {
        switch (selection) {
            case 0:return 0;
            case 1:return 1;
            case 2:return 2;
            default:return 1;
        }
    }
}
