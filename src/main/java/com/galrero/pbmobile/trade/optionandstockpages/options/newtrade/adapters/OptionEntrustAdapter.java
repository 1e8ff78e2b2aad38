/*
 * Fills the rows of the day's options order list. Each row reads its columns from
 * OptionListConfigs.getEntrustJson(). onConfigTraversed gets one config entry together with a
 * row's JSON data and sets the cancel button and the badge on the contract-name cell.
 * getStringFromField formats the text of the price and contract-name fields. A cancel click sends
 * message 1000111, carrying the row's data, to the Handler given at construction. Every row can
 * expand, and the expanded part is filled by an OptionEntrustExtraInfoAdapter.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views.OptionEntrustListItem;
import com.galrero.pbmobile.trade.optionandstockpages.utils.OptionStockUtils;
import com.galrero.uimanager.data.tools.PbDataTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权当日委托列表adapter
 */
public class OptionEntrustAdapter extends BaseOptionAndStockAdapter<Object, OptionEntrustListItem<Context>, Context> {

    /**
     * May be null; sendCancelMessage then does nothing, so cancel clicks are silently dropped.
     */
    private final Handler handler;

    public OptionEntrustAdapter(Context context, Handler mHandler) {
        super(context);
        this.handler = mHandler;
    }


    /**
     * Only config entries whose subscriptionInfo is 156 or 157 touch the cancel button, and only
     * entry 64 touches the name badge. Every branch sets the button visibility or drawables
     * explicitly, so a row never keeps the state from an earlier binding.
     */
    @Override
    protected boolean onConfigTraversed(OptionEntrustListItem<Context> listItem, JSONObject config, Object data, final int position) {
        JSONObject item = (JSONObject) data;
        String infoId = config.getAsString("subscriptionInfo");
        if ("156".equalsIgnoreCase(infoId)
                || "157".equalsIgnoreCase(infoId)) {
            String status = item.getAsString("156");

            // The traded check runs first, so a status that passes both isTradeSucceed and
            // isCDStatusEnabled still hides the button.
            if (PbDataTools.isTradeSucceed(status)) {// 成交状态，不显示撤单按钮
                listItem.getCancelBtn().setVisibility(View.INVISIBLE);
            } else if (PbDataTools.isCDStatusEnabled(status)) {
                listItem.getCancelBtn().setVisibility(View.VISIBLE);
                // The lambda captures position, so the message carries getItem(position) as it is
                // when the button is clicked.
                listItem.getCancelBtn().setOnClickListener(v -> sendCancelMessage(position, v));
            } else {
                listItem.getCancelBtn().setVisibility(View.INVISIBLE);

            }
        }
        if ("64".equals(infoId)) {//合约名称
            TextView textCell = listItem.getTextCell(infoId);
            // Field 125 must parse to exactly 1.0: "1" shows the icon, and any other value clears
            // it.
            boolean isBD = PbSTD.StringToValue(item.getAsString("125")) == 1.0f;
            if (isBD) {
                Drawable drawable = c.getResources().getDrawable(R.drawable.pb_beidui_chengjiao_qq);
                // setCompoundDrawables draws nothing unless the drawable already has bounds, so
                // they are set to its intrinsic size first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                textCell.setCompoundDrawables(drawable, null, null, null);
                int leftPadding = (int) c.getResources().getDimension(R.dimen.pb_qq_chengjiao_beidui_leftpadding);
                textCell.setCompoundDrawablePadding(leftPadding);
            } else {
                // Clears the left icon so a row that was flagged before does not keep its badge
                // after being bound to an unflagged entry.
                textCell.setCompoundDrawables(null, null, null, null);
            }
        }
        return false;
    }

    /**
     * Puts the row object in msg.obj under code 1000111, using a pooled Message from
     * Message.obtain.
     */
    final void sendCancelMessage(int position, View view) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 1000111, getItem(position));
            handler.sendMessage(msg);
        }
    }

    /**
     * 委托价格、合约名称字段的显示处理
     */
    @Override
    protected CharSequence getStringFromField(JSONObject item, String subInfo) {
        // Field 129 takes its text from OptionStockUtils.getPrice and field 64 from
        // PbDataTools.getOptionNameForTrade; any other field uses the base formatting.
        if ("129".equalsIgnoreCase(subInfo)) {//委托价格
            return OptionStockUtils.getPrice(item);
        } else if ("64".equals(subInfo)) {//合约名称
            return PbDataTools.getOptionNameForTrade(item);
        }
        return super.getStringFromField(item, subInfo);
    }

    @Nullable
    @Override
    protected BaseExtraInfosAdapter getExtraInfosAdapter(OptionEntrustListItem<Context> listItem,
                                                         @NonNull JSONObject data) {
        // Each call creates a new extras adapter, bound to this row's grid and this row's data.
        return new OptionEntrustExtraInfoAdapter(c, listItem.getGvExtras(), data);
    }

    @Override
    protected JSONArray getConfigJson() {
        return OptionListConfigs.getInstance().getEntrustJson();
    }

    @Override
    protected OptionEntrustListItem<Context> getItemViewHolder(Context context) {
        return new OptionEntrustListItem<>(context);
    }

    /**
     * 未渲染时显示 "----"
     */
    @NonNull
    @Override
    protected String getDefaultUnrenderedText() {
        // Placeholder text shown for a cell before it has been rendered.
        return "----";
    }

    /**
     * Every position is expandable, whatever the order's state.
     */
    @Override
    protected boolean isListItemExpandable(int position) {
        return true;
    }

}
