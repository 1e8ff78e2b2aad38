package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.Comparator;

import net.minidev.json.JSONObject;

/**
 * 期权当日委托页面: 委托列表, 排序按钮(时间倒序 / 可撤在前)
 */
public class OptionEntrustViewHolder<C extends Context> extends BaseViewHolder {
    /** 委托时间 */
    public static final String FIELD_TIME = "158";
    /** 委托状态 */
    public static final String FIELD_STATUS = "156";

    public interface OnComparatorChangedListener {
        void onComparatorChanged(Comparator<JSONObject> comparator);
    }

    private PbOverScrollListView contentList;
    private TextView sortView;
    private int sortType;
    private Comparator<JSONObject> comparator;
    private OnComparatorChangedListener listener;

    public OptionEntrustViewHolder(C context) {
        super(context);
        inflate(R.layout.pb_qq_trade_weituo_view);
        contentList = findViewById(R.id.lv_option_entrust);
        sortView = findViewById(R.id.tv_option_sort);
        setSortType(0);
        sortView.setOnClickListener(v -> {
            setSortType(sortType == 0 ? 1 : 0);
            if (listener != null) {
                listener.onComparatorChanged(comparator);
            }
        });
        initViewColors();
    }

    private static String timeOf(JSONObject o) {
        String t = o.getAsString(FIELD_TIME);
        return t == null ? "" : t;
    }

    private void setSortType(int type) {
        sortType = type;
        Comparator<JSONObject> byTime = (o1, o2) -> timeOf(o2).compareTo(timeOf(o1));
        if (type == 0) {
            comparator = byTime;
            sortView.setText("时间排序");
        } else {
            // 可撤单的在前, 其余按时间倒序
            comparator = (o1, o2) -> {
                boolean c1 = PbDataTools.isCDStatusEnabled(o1.getAsString(FIELD_STATUS));
                boolean c2 = PbDataTools.isCDStatusEnabled(o2.getAsString(FIELD_STATUS));
                if (c1 != c2) {
                    return c1 ? -1 : 1;
                }
                return byTime.compare(o1, o2);
            };
            sortView.setText("可撤在前");
        }
    }

    public Comparator<JSONObject> getComparator() {
        return comparator;
    }

    public void setComparatorChangedListener(OnComparatorChangedListener listener) {
        this.listener = listener;
    }

    public PbOverScrollListView getContentList() {
        return contentList;
    }

    public void setAdapter(BaseOptionAndStockAdapter adapter) {
        contentList.setAdapter(adapter);
    }

    @Override
    public void initViewColors() {
        rootView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));
        sortView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
    }
}
