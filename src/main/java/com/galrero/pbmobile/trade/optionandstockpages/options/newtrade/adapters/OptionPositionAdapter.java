/*
 * Fills the rows of the options position list and turns user taps into Handler messages. After the
 * base class converts a row, onGetViewFinishedConvertingView fills in expiry, guarantee and option
 * type, and wires the row, reverse and quick-close clicks; these send codes 100000, 100002 and
 * 100001 with the row JSON. The selected row is remembered in mLastSelectOptionHqCodeAndMmlbAndBD
 * as a key built from fields 1001, 112 and 125. Only the row whose key matches shows the reverse
 * button, and tapping that row again clears the selection. When isCloudTradeSupport() is true,
 * rows with a positive field 135 also get the self-set take-profit icon and button.
 * getStringFromField colours the profit fields by sign and computes the available quantity when
 * the row holds the -99999999 placeholder.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.optionandstockpages.BaseExtraInfosAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.BaseOptionAndStockAdapter;
import com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers.OptionListConfigs;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbOptionTradeUtils;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.views.OptionPositionListItem;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 期权持仓
 */
public class OptionPositionAdapter extends BaseOptionAndStockAdapter<Object, OptionPositionListItem, Context> {

    /**
     * Holds the selection key of the row whose reverse button is showing; "" means nothing is
     * selected. It is compared with equals, so its initial null never matches a row.
     */
    public String mLastSelectOptionHqCodeAndMmlbAndBD;

    /**
     * Replaced on every getItemViewHolder call, so it only ever refers to the most recently
     * created holder.
     */
    private OptionPositionListItem listItem;

    /**
     * Stays null when the one-argument constructor is used; every click callback then returns
     * before sending a message.
     */
    private Handler handler;

    public OptionPositionAdapter(Context context) {
        super(context);
    }

    public OptionPositionAdapter(Context context, Handler mHandler) {
        super(context);
        this.handler = mHandler;
    }

    @Override
    protected JSONArray getConfigJson() {
        return OptionListConfigs.getInstance().getPositionJson();
    }


    @Override
    protected void onGetViewFinishedConvertingView(final OptionPositionListItem listItem, @NonNull Object data,
                                                   final int position, View convertView, final ViewGroup parent) {
        super.onGetViewFinishedConvertingView(listItem, data, position, convertView, parent);

        final JSONObject item = (JSONObject) data;

        listItem.setDaysLeft(item.getAsNumber("daysLeft").intValue()
                , item.getAsString("daysExpression"));
        listItem.setDueDate(item.getAsString("dueDate"));
        listItem.setBDBZ(item.getAsNumber("bdbz").intValue());
        listItem.setOptionType(item.getAsNumber("mmbz").intValue());
        listItem.setGuarantee(item.getAsString("152")
                , item.getAsString("112")
                , item.getAsString("125")
                , item.getAsNumber("bdbz").intValue());

        String optionHqCode = item.getAsString("1001");
        String mmlb = item.getAsString("112");
        String bdbz = item.getAsString("125");
        // Null parts become "", so for example 1001="X", 112="0", 125="1" gives the key "X01".
        // Rows whose three fields match share a key and are selected together.
        final String codeAndMmlb = (optionHqCode == null ? "" : optionHqCode)
                + (mmlb == null ? "" : mmlb)
                + (bdbz == null ? "" : bdbz);

        listItem.rootView.setOnClickListener(v -> onItemSelected(codeAndMmlb, item, v));
        boolean isBD = PbSTD.StringToValue(item.getAsString("125")) == 1.0f;
        // The reverse button shows only on the row matching the stored key; the isBD flag is
        // passed on to the list item as well.
        listItem.setFanshouVisiable(codeAndMmlb.equals(mLastSelectOptionHqCodeAndMmlbAndBD), isBD);

        //设置持仓界面反手按钮
        listItem.getFanshouBtn().setOnClickListener(v -> onReverseClicked(item, v));

        //设置持仓界面平仓按钮
        listItem.getQPBtn().setOnClickListener(v -> onQuickCloseClicked(item, v));

        if (PbYunJYManager.getInstance(handler).isCloudTradeSupport()) {
            //标记自设止盈
            int ZSZY_count = PbSTD.StringToInt(item.getAsString("135"));

            PbTradeData mTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            TextView textCell = listItem.getTextCell("64");
            Drawable[] rawDraw = textCell.getCompoundDrawables();
            // The take-profit icon needs every one of these: current trade data, a non-empty
            // mZSZYMap, an entry for this option's getOptionMapKey, and a positive field 135
            // count.
            if (mTradeData != null && mTradeData.mZSZYMap != null && mTradeData.mZSZYMap.size() > 0 && mTradeData.mZSZYMap.containsKey(PbOptionTradeUtils.getOptionMapKey(item)) && ZSZY_count > 0) {
                Drawable drawable = parent.getContext().getResources().getDrawable(R.drawable.pb_zszy_icon);
                // The icon is shrunk to 3/4 of its width and 2/3 of its height and raised 10 px.
                // For example, a 40x30 minimum size gives bounds (0, -10, 30, 20).
                drawable.setBounds(0, -10, drawable.getMinimumWidth() / 4 * 3, drawable.getMinimumHeight() / 3 * 2);

                // Only the right slot changes; the other three keep the drawables already on the
                // cell, such as its left badge.
                textCell.setCompoundDrawables(rawDraw[0], rawDraw[1], drawable, rawDraw[3]);
            } else {
                textCell.setCompoundDrawables(rawDraw[0], rawDraw[1], null, rawDraw[3]);
            }
            // The button depends on the field 135 count alone, unlike the icon, which also needs
            // the map entry.
            if (ZSZY_count > 0) {
                listItem.getZSZY().setVisibility(View.VISIBLE);
            } else {
                listItem.getZSZY().setVisibility(View.GONE);
            }
            listItem.getZSZY().setOnClickListener(v -> onZszyClicked(item, v));
        }
    }


    /**
     * The selection toggles before the null-handler check, but the list is only redrawn after a
     * message has been sent.
     */
    final void onItemSelected(String codeAndMmlb, JSONObject item, View view) {
        PbLog.d("==持仓", "点击");
        if (codeAndMmlb.equals(mLastSelectOptionHqCodeAndMmlbAndBD)) {
            mLastSelectOptionHqCodeAndMmlbAndBD = "";
        } else {
            mLastSelectOptionHqCodeAndMmlbAndBD = codeAndMmlb;
        }
        if (null == handler) {
            return;
        }

        Message msg = handler.obtainMessage();
        msg.what = 100000;
        msg.obj = item;

        handler.sendMessage(msg);

        // Rebinding every row makes each one test its key again, so the reverse button moves to
        // the newly selected row or disappears.
        notifyDataSetChanged();
    }

    /**
     * Sends code 100002 with the row JSON for the reverse action.
     */
    final void onReverseClicked(JSONObject item, View view) {

        PbLog.d("==>", "点击持仓的反手按钮");
        if (null == handler) {
            return;
        }

        Message msg = handler.obtainMessage();
        msg.what = 100002;
        msg.obj = item;

        handler.sendMessage(msg);
    }

    /**
     * Sends code 100001 with the row JSON for quick close.
     */
    final void onQuickCloseClicked(JSONObject item, View view) {

        if (null == handler) {
            return;
        }

        Message msg = handler.obtainMessage();
        msg.what = 100001;
        msg.obj = item;

        handler.sendMessage(msg);
    }

    //自设止盈
    final void onZszyClicked(JSONObject item, View view) {
        checkZszyCondition(item);
    }


    /**
     * Only delegates to the base class; it adds no option-specific behaviour.
     */
    @Override
    protected void onListStopScrolling(OptionPositionListItem listItem, @NonNull JSONObject data,
                                       List<String> parityList, List<String> cpParityList) {
        super.onListStopScrolling(listItem, data, parityList, cpParityList);
    }

    /**
     * 处理期权持仓的字段显示
     */
    @Override
    protected CharSequence getStringFromField(JSONObject item, String subInfo) {
        // The sign of the parsed value picks the colour: positive values get the up colour and a
        // "+" prefix, negative values the down colour, and zero the general text colour.
        if ("141".equalsIgnoreCase(subInfo)) {  // 盈亏
            String str = item.getAsString(subInfo);
            double value = PbSTD.StringToDouble(str);
            int ratioColor;
            boolean hasPrefix = false;
            if (value > 0) {
                ratioColor = PbThemeManager.getInstance().getUpColor();
                hasPrefix = true;
            } else if (value < 0) {
                ratioColor = PbThemeManager.getInstance().getDownColor();
            } else {
                ratioColor = PbThemeManager.getInstance().getGeneralTextColor();
            }
            String formated = PbTradeDetailUtils.formatWithDigits(str, 2);     //口数固定为2位
            if (hasPrefix) {
                formated = "+" + formated;
            }
            final SpannableString ratioSpanableStr = new SpannableString(formated);
            // The colour span covers the whole string, including any added "+".
            ratioSpanableStr.setSpan(new ForegroundColorSpan(ratioColor),
                    0, ratioSpanableStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return ratioSpanableStr;
        } else if ("1010".equals(subInfo)) {  //盈亏比例
            String str = item.getAsString(subInfo);

            // A literal "-" is shown as it is, in the general colour, with no "%" added.
            if (str.equals("-")) {
                int color = PbThemeManager.getInstance().getGeneralTextColor();
                SpannableString spStr = new SpannableString(str);
                spStr.setSpan(new ForegroundColorSpan(color), 0, spStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return spStr;
            } else {
                double value = PbSTD.StringToDouble(str);
                int ratioColor;
                boolean hasPrefix = false;
                if (value > 0) {
                    ratioColor = PbThemeManager.getInstance().getUpColor();
                    hasPrefix = true;
                } else if (value < 0) {
                    ratioColor = PbThemeManager.getInstance().getDownColor();
                } else {
                    ratioColor = PbThemeManager.getInstance().getGeneralTextColor();
                }
                String formated = PbTradeDetailUtils.formatWithDigits(str, 2);
                if (hasPrefix) {
                    // Every numeric ratio ends with "%", but only a positive one gets "+".
                    formated = "+" + formated + "%";
                } else {
                    formated += "%";
                }
                final SpannableString ratioSpanableStr = new SpannableString(formated);
                ratioSpanableStr.setSpan(new ForegroundColorSpan(ratioColor),
                        0, ratioSpanableStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return ratioSpanableStr;
            }
        } else if ("136".equalsIgnoreCase(subInfo)) {
            //成本价小数点位数取品种小数位
            StringBuffer optionHq_Code = new StringBuffer();
            StringBuffer hq_code = new StringBuffer();
            // Java evaluates arguments left to right, so optionHq_Code.toString() is read only
            // after getMarketInfoFromTradeInfo has run with that buffer. The result sets how many
            // decimals the cost price is shown with.
            int decimal = PbTradeDetailUtils.getMarketReservedDecimal(
                    PbTradeDetailUtils.getMarketInfoFromTradeInfo(item, optionHq_Code, hq_code), optionHq_Code.toString());
            String priceString = PbTradeDetailUtils.formatWithDigits(item.getAsString("136"), decimal);
            SpannableString spannableString = new SpannableString(priceString);
            //设置前景色
            int color = PbThemeManager.getInstance().getColorById("c_1_1");
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            return spannableString;
        } else if ("135".equalsIgnoreCase(subInfo) ||
                "136".equalsIgnoreCase(subInfo)) {
            // Shows the raw field text, with no number formatting, in theme colour c_1_1.
            String priceString = item.getAsString(subInfo);
            SpannableString spannableString = new SpannableString(priceString);
            //设置前景色
            int color = PbThemeManager.getInstance().getColorById("c_1_1");
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else if ("137".equalsIgnoreCase(subInfo)) {
            //可用
            return getAvailableQuantity(item);
        } else {
            return super.getStringFromField(item, subInfo);
        }
    }

    /**
     * 获取可用数量
     */
    private String getAvailableQuantity(JSONObject item) {
        // -99999999 is the placeholder that triggers computing the value here. Available equals
        // the field 135 amount, truncated to int, minus the frozen quantity from GetDJSL, and it
        // is clamped at 0. For example, 135="10" with 3 frozen gives "7", and with 12 frozen gives
        // "0".
        if (item == null) {
            return "0";
        }

        String keyong = item.getAsString("137");

        if (keyong.equalsIgnoreCase("-99999999")) {
            String code = item.getAsString("63");
            String market = item.getAsString("54");
            // A field 112 that parses to 0 counts as the buy side when looking up the frozen
            // quantity.
            boolean isBuy = PbSTD.StringToValue(item.getAsString("112")) == 0.0f;
            int bdbz = PbSTD.StringToInt(item.getAsString("125"));
            PbTradeData tempTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            int djsl = tempTradeData.GetDJSL(code, market, isBuy, bdbz);
            int ky = (int) PbSTD.StringToDouble(item.getAsString("135")) - djsl;
            keyong = PbSTD.IntToString(ky < 0 ? 0 : ky);
        }

        return keyong;
    }

    @Override
    protected OptionPositionListItem getItemViewHolder(Context context) {
        // Built with the adapter's own context c rather than the context parameter.
        listItem = new OptionPositionListItem(c);
        return listItem;
    }

    /**
     * Does nothing when no user is logged in. Otherwise processZSZY runs only through the callback
     * that PbYTZUtils.checkCondition gets together with the user's login type.
     */
    private void checkZszyCondition(final JSONObject item) {

        PbJYDataManager mDataManager = PbJYDataManager.getInstance();
        PbUser mCurrentUser = mDataManager.getCurrentUser();
        if (mCurrentUser != null) {
            PbYTZUtils.checkCondition(mCurrentUser.getLoginType(), () -> {
                PbOptionTradeUtils.processZSZY(item);
            });
        }
    }

    @Nullable
    @Override
    protected BaseExtraInfosAdapter getExtraInfosAdapter(OptionPositionListItem listItem,
                                                         @NonNull JSONObject data) {
        // Position rows have no extra-info grid.
        return null;
    }

    @Override
    protected boolean isListItemExpandable(int position) {
        // 持仓没有额外功能区
        return false;
    }

    /**
     * Position rows need no per-config handling during traversal.
     */
    @Override
    protected boolean onConfigTraversed(OptionPositionListItem listItem, JSONObject config, Object data, int position) {
        return false;
    }
}
