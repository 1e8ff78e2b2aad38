/*
 * One row of the option position list. Besides the column cells from BaseListItem, it shows days
 * left, expiry date, a covered mark, call/put type and margin, plus the close, reverse and
 * take-profit buttons. Each setter takes raw trade values and decides the text and visibility. The
 * getters expose the buttons so that click handlers can be attached for each row.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;

/**
 * 期权持仓列表的一行: 列格子, 剩余天数/到期日/备兑/认购认沽/保证金, 选中时的平仓、反手、自设止盈按钮
 */
public class OptionPositionListItem extends BaseOptionAndStockAdapter.BaseListItem {
    private TextView tvDaysLeft;
    private TextView tvDueDate;
    private TextView tvBD;
    private TextView tvOptionType;
    private TextView tvGuarantee;
    private View llButtons;
    private View btnFanshou;
    private View btnQP;
    private View btnZSZY;

    public OptionPositionListItem(Context context) {
        super(context, R.layout.pb_option_position_list_item);
        tvDaysLeft = findViewById(R.id.tv_option_days_left);
        tvDueDate = findViewById(R.id.tv_option_due_date);
        tvBD = findViewById(R.id.tv_option_bd);
        tvOptionType = findViewById(R.id.tv_option_type);
        tvGuarantee = findViewById(R.id.tv_option_guarantee);
        llButtons = findViewById(R.id.ll_option_position_btns);
        btnFanshou = findViewById(R.id.btn_option_fanshou);
        btnQP = findViewById(R.id.btn_option_pingcang);
        btnZSZY = findViewById(R.id.btn_option_zszy);
    }

    /**
     * 剩余天数, expression不为空时直接显示它
     */
    public void setDaysLeft(int days, String expression) {
        // A non-empty expression wins over days. For example, days 5 with a null or empty
        // expression shows 剩5天, while any other expression is shown as given.
        if (expression != null && !expression.isEmpty()) {
            tvDaysLeft.setText(expression);
        } else {
            tvDaysLeft.setText("剩" + days + "天");
        }
    }

    public void setDueDate(String dueDate) {
        // A null or empty date leaves the text blank instead of showing the prefix alone.
        tvDueDate.setText(dueDate == null || dueDate.isEmpty() ? "" : "到期日 " + dueDate);
    }

    /**
     * 1为备兑
     */
    public void setBDBZ(int bdbz) {
        // Any value other than 1 hides the mark with GONE, so it takes no space.
        tvBD.setVisibility(bdbz == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 0认购 1认沽, 其他不显示
     */
    public void setOptionType(int mmbz) {
        if (mmbz == 0) {
            tvOptionType.setText("认购");
            tvOptionType.setVisibility(View.VISIBLE);
        } else if (mmbz == 1) {
            tvOptionType.setText("认沽");
            tvOptionType.setVisibility(View.VISIBLE);
        } else {
            tvOptionType.setVisibility(View.GONE);
        }
    }

    /**
     * 非备兑的义务仓(卖方)显示保证金
     */
    public void setGuarantee(String guarantee, String mmlb, String bd, int bdbz) {
        boolean isSell = "1".equals(mmlb);
        // Every condition must hold: sell side (mmlb "1"), not covered by either bdbz or bd, and a
        // non-empty amount. For example, mmlb "1", bdbz 0, bd "0" and guarantee "1200" shows 保证金
        // 1200, while mmlb "0" hides it.
        if (isSell && bdbz != 1 && !"1".equals(bd) && guarantee != null && !guarantee.isEmpty()) {
            tvGuarantee.setText("保证金 " + guarantee);
            tvGuarantee.setVisibility(View.VISIBLE);
        } else {
            tvGuarantee.setVisibility(View.GONE);
        }
    }

    /**
     * 选中的行显示按钮; 备兑持仓不能反手
     */
    public void setFanshouVisiable(boolean selected, boolean isBD) {
        // The bar and the reverse button are set separately, so the reverse button only shows
        // while the bar does. This method leaves the close and take-profit buttons' own visibility
        // unchanged.
        llButtons.setVisibility(selected ? View.VISIBLE : View.GONE);
        btnFanshou.setVisibility(isBD ? View.GONE : View.VISIBLE);
    }

    public View getFanshouBtn() {
        return btnFanshou;
    }

    public View getQPBtn() {
        return btnQP;
    }

    public View getZSZY() {
        return btnZSZY;
    }
}
