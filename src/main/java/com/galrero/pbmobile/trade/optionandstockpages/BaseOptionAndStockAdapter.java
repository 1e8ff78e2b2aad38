/*
 * Base list adapter for option and stock trade lists. setResultData copies the rows, sorting them
 * when a comparator is given, and getView fills one text cell per config from getConfigJson,
 * mapping codes through each config's values table. Subclasses supply the holder, the configs, the
 * per-column hook, expandability and the extra-info adapter. At most one row is expanded, tracked
 * by identity in mExpandedItem; tapping an expandable row toggles it and redraws the list, and the
 * expanded row shows a grid of extras sized by fitGridHeight. D is the row type handed to
 * onConfigTraversed, V the holder type and C the context type.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权/股票列表adapter基类: 每行按列配置(subscriptionInfo字段)显示一组文字, 可展开的行显示额外信息
 */
public abstract class BaseOptionAndStockAdapter<D, V extends BaseOptionAndStockAdapter.BaseListItem, C extends Context> extends BaseAdapter {

    protected C c;
    /**
     * Replaced, not changed, by setResultData, so it never shares storage with the caller's
     * JSONArray.
     */
    protected List<Object> mData = new ArrayList<>();
    // 展开的行的数据, null表示没有展开的行
    protected Object mExpandedItem;

    public BaseOptionAndStockAdapter(C context) {
        this.c = context;
    }

    /**
     * 列表项的基类: 一行文字格子(ll_option_cells), 可选的额外信息区(gv_option_extras)
     */
    public static class BaseListItem extends BaseViewHolder {
        protected LinearLayout cellRow;
        protected GridView gvExtras;
        /**
         * Cells keyed by subscriptionInfo; if two configs share a key, both TextViews are added to
         * the row but the map keeps only the later one.
         */
        protected HashMap<String, TextView> cells = new HashMap<>();

        public BaseListItem(Context context, int layoutId) {
            super(context);
            inflate(layoutId);
            // Either view may be absent from a layout; setupCells and setExtrasVisible check for
            // null, and getView checks the grid before using it.
            cellRow = findViewById(R.id.ll_option_cells);
            gvExtras = findViewById(R.id.gv_option_extras);
        }

        /**
         * 按列配置建立文字格子, 只建一次
         */
        public void setupCells(JSONArray configs) {
            // Runs once per holder: once any cell exists, including placeholders from getTextCell,
            // later calls return, so a holder keeps its first column layout even if the configs
            // change.
            if (!cells.isEmpty() || configs == null || cellRow == null) {
                return;
            }
            for (int i = 0; i < configs.size(); i++) {
                // Every config entry must be a JSONObject; any other entry makes this cast throw
                // ClassCastException.
                JSONObject config = (JSONObject) configs.get(i);
                String info = config.getAsString("subscriptionInfo");
                TextView tv = new TextView(mContext);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setSingleLine(true);
                tv.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                cellRow.addView(tv, lp);
                cells.put(info, tv);
            }
        }

        public TextView getTextCell(String infoId) {
            TextView tv = cells.get(infoId);
            if (tv == null) {
                // 配置里没有的列: 给一个不显示的格子, 调用方不必判空
                tv = new TextView(mContext);
                cells.put(infoId, tv);
            }
            return tv;
        }

        public GridView getGvExtras() {
            return gvExtras;
        }

        public void setExtrasVisible(boolean visible) {
            if (gvExtras != null) {
                gvExtras.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void initViewColors() {
            // Recolours every cell in the map, placeholders included.
            for (TextView tv : cells.values()) {
                tv.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
            }
        }
    }

    public void setResultData(JSONArray data) {
        setResultData(data, null);
    }

    @SuppressWarnings("unchecked")
    public void setResultData(JSONArray data, Comparator comparator) {
        // A new list on each call; null data gives an empty list.
        List<Object> list = new ArrayList<>();
        if (data != null) {
            list.addAll(data);
        }
        // Without a comparator, the rows keep the JSONArray's order.
        if (comparator != null) {
            try {
                Collections.sort(list, comparator);
            } catch (IllegalArgumentException e) {
                // 比较器不满足全序时保持原顺序
            }
        }
        // mExpandedItem is kept, but because it is compared by identity, a refresh that brings new
        // JSONObject instances leaves no row expanded.
        mData = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null, which getView treats as a row with nothing to fill.
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        V listItem;
        // A recycled view is reused only when its tag is a BaseListItem holder; otherwise a new
        // holder is made and stored as the tag.
        if (convertView == null || !(convertView.getTag() instanceof BaseListItem)) {
            listItem = getItemViewHolder(c);
            convertView = listItem.rootView;
            convertView.setTag(listItem);
        } else {
            listItem = (V) convertView.getTag();
        }
        JSONArray configs = getConfigJson();
        // Called on every bind, but cells are built only on a holder's first use.
        listItem.setupCells(configs);

        final Object data = getItem(position);
        // Rows that are not JSONObjects skip all filling, expansion handling and hooks.
        if (!(data instanceof JSONObject)) {
            return convertView;
        }
        JSONObject item = (JSONObject) data;
        if (configs != null) {
            for (int i = 0; i < configs.size(); i++) {
                JSONObject config = (JSONObject) configs.get(i);
                String info = config.getAsString("subscriptionInfo");
                // Each cell shows the field value mapped through the config's values table, or
                // getDefaultUnrenderedText when the value is null; a value "0" with values
                // {"0":"买"} shows 买.
                CharSequence text = mapConfigValue(config, getStringFromField(item, info));
                listItem.getTextCell(info).setText(text == null ? getDefaultUnrenderedText() : text);
                // When the hook returns true, the later columns of this row are not filled.
                if (onConfigTraversed(listItem, config, (D) data, position)) {
                    break;
                }
            }
        }

        if (isListItemExpandable(position)) {
            // Compared by identity, so only the exact object stored in mData counts as expanded.
            final boolean expanded = data == mExpandedItem;
            if (expanded && listItem.getGvExtras() != null) {
                // A fresh extras adapter is set each time the expanded row is bound, and the grid
                // height is then fixed to fit all of its cells.
                BaseExtraInfosAdapter extras = getExtraInfosAdapter(listItem, item);
                listItem.getGvExtras().setAdapter(extras);
                fitGridHeight(listItem.getGvExtras(), extras);
            }
            listItem.setExtrasVisible(expanded);
            // Tapping the expanded row collapses it, and tapping another row makes that row the
            // only expanded one; the full redraw updates both rows.
            listItem.rootView.setOnClickListener(v -> {
                mExpandedItem = (mExpandedItem == data) ? null : data;
                notifyDataSetChanged();
            });
        } else {
            listItem.setExtrasVisible(false);
        }

        onGetViewFinishedConvertingView(listItem, data, position, convertView, parent);
        // Called on every bind, each time with new empty lists.
        onListStopScrolling(listItem, item, new ArrayList<String>(), new ArrayList<String>());
        return convertView;
    }

    /**
     * 配置中有"values"对照表时显示对照后的文字(如买卖"0" -> "买")
     */
    public static CharSequence mapConfigValue(JSONObject config, CharSequence text) {
        // Returns the mapped text only when values is a JSONObject holding that exact string as a
        // key; otherwise the text is returned unchanged, null included.
        Object values = config.get("values");
        if (text != null && values instanceof JSONObject) {
            String mapped = ((JSONObject) values).getAsString(text.toString());
            if (mapped != null) {
                return mapped;
            }
        }
        return text;
    }

    /**
     * 列表行里的GridView只量出一行高, 按行数定高
     */
    private static void fitGridHeight(GridView gv, BaseExtraInfosAdapter extras) {
        // With no adapter or no cells, the grid height is left alone.
        if (extras == null || extras.getCount() == 0) {
            return;
        }
        // Measures one sample cell without constraints and assumes every cell has that height.
        View child = extras.getView(0, null, gv);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        child.measure(unspecified, unspecified);
        // Clamped to at least 1, so the division below never uses zero or a negative column count.
        int columns = Math.max(1, gv.getNumColumns());
        // Ceiling division: 5 cells over 2 columns give (5 + 1) / 2 = 3 rows, so the height
        // becomes 3 cell heights plus the top and bottom padding.
        int rows = (extras.getCount() + columns - 1) / columns;
        ViewGroup.LayoutParams lp = gv.getLayoutParams();
        if (lp != null) {
            lp.height = rows * child.getMeasuredHeight() + gv.getPaddingTop() + gv.getPaddingBottom();
            gv.setLayoutParams(lp);
        }
    }

    /**
     * 一行的文字格子都设好之后调用
     */
    protected void onGetViewFinishedConvertingView(V listItem, @NonNull Object data, int position,
                                                   View convertView, ViewGroup parent) {
    }

    /**
     * 列表停止滚动时, 显示的行可在此补充数据
     */
    protected void onListStopScrolling(V listItem, @NonNull JSONObject data,
                                       List<String> parityList, List<String> cpParityList) {
    }

    /**
     * 字段显示内容, 默认为原值
     */
    protected CharSequence getStringFromField(JSONObject item, String subInfo) {
        // Null for a missing row or key; getView then shows getDefaultUnrenderedText.
        if (item == null || subInfo == null) {
            return null;
        }
        return item.getAsString(subInfo);
    }

    @NonNull
    protected String getDefaultUnrenderedText() {
        return "--";
    }

    /**
     * 每一列设置完时调用, 返回true则不再处理后面的列
     */
    protected abstract boolean onConfigTraversed(V listItem, JSONObject config, D data, int position);

    @Nullable
    protected abstract BaseExtraInfosAdapter getExtraInfosAdapter(V listItem, @NonNull JSONObject data);

    protected abstract JSONArray getConfigJson();

    protected abstract V getItemViewHolder(C context);

    /**
     * Checked on every bind; false hides the extras grid and sets no click listener.
     */
    protected abstract boolean isListItemExpandable(int position);
}
