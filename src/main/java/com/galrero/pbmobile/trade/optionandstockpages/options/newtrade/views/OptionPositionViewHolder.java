package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views;

import android.content.Context;
import android.widget.GridView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BasePositionHeaderAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.customviews.PbOverScrollListView;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbOptionTradeUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.Comparator;

import net.minidev.json.JSONObject;

/**
 * 期权持仓页面: 资金表头, 持仓列表, 排序按钮(默认 / 按盈亏)
 */
public class OptionPositionViewHolder extends BaseViewHolder {

    public interface OnComparatorChangedListener {
        void onComparatorChanged(Comparator<JSONObject> comparator);
    }

    private GridView headerGridView;
    private PbOverScrollListView contentList;
    private TextView sortView;
    private int sortType;
    private Comparator<JSONObject> comparator;
    private OnComparatorChangedListener listener;

    public OptionPositionViewHolder(Context context) {
        super(context);
        inflate(R.layout.pb_qq_trade_chicang_view);
        headerGridView = findViewById(R.id.gv_option_position_header);
        contentList = findViewById(R.id.lv_option_position);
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

    private void setSortType(int type) {
        sortType = type;
        if (type == 0) {
            comparator = PbOptionTradeUtils.getDefaultComparator();
            sortView.setText("默认排序");
        } else {
            // 按盈亏从高到低
            comparator = (o1, o2) -> Double.compare(PbSTD.StringToDouble(o2.getAsString("141")),
                    PbSTD.StringToDouble(o1.getAsString("141")));
            sortView.setText("盈亏排序");
        }
    }

    public Comparator<JSONObject> getComparator() {
        return comparator;
    }

    public void setComparatorChangedListener(OnComparatorChangedListener listener) {
        this.listener = listener;
    }

    public GridView getHeaderGridView() {
        return headerGridView;
    }

    public PbOverScrollListView getContentList() {
        return contentList;
    }

    public void setAdapter(BasePositionHeaderAdapter adapter) {
        headerGridView.setAdapter(adapter);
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
