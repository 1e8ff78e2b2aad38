/*
 * Hosts the trading screens for the current user's login type: a header with back, account-switch
 * and refresh buttons, rows of radio tabs, and a single fragment container. Creation inflates the
 * layout, builds one radio group per tab row, and reads from the intent a requested page id and an
 * optional contract. onStart then uses the login type to choose the tab row, the title and the
 * fragment to display. Each login type keeps its own last-page field, set from the intent page id
 * or from tab clicks, and each fragment is created once and afterwards hidden or shown.
 * currentFragment is shared by every path: refresh, connection callbacks, theme changes and back
 * handling all act on it.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbRadioGroup;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.PbGJSTradeCJFragment;
import com.galrero.pbmobile.trade.PbGJSTradeChiCangFragment;
import com.galrero.pbmobile.trade.PbGJSTradeOrderFragment;
import com.galrero.pbmobile.trade.PbGJSTradeWTFragment;
import com.galrero.pbmobile.trade.PbTradeAccountSwitchActivity;
import com.galrero.pbmobile.trade.PbXHTradeCJFragment;
import com.galrero.pbmobile.trade.PbXHTradeChiCangFragment;
import com.galrero.pbmobile.trade.PbXHTradeOrderFragment;
import com.galrero.pbmobile.trade.PbXHTradeWTFragment;
import com.galrero.pbmobile.trade.PbZQTradeBuyFragment;
import com.galrero.pbmobile.trade.PbZQTradeSellFragment;
import com.galrero.pbmobile.trade.PbZqRZRQBuyFragment;
import com.galrero.pbmobile.trade.PbZqRZRQSellFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeCCFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeCJFragment;
import com.galrero.pbmobile.trade.PbZqRZRQTradeWTFragment;
import com.galrero.pbmobile.trade.optionandstockpages.options.newtrade.PbQQTradeOrderFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChengJiaoFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeChiCangFragment;
import com.galrero.pbmobile.trade.optionandstockpages.stocks.PbZQTradeWTFragment;
import com.galrero.pbmobile.trade.threev.PbOption3VFragment;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

/**
 * Implements the radio-group listener so that all four tab rows report to onCheckedChanged, and
 * the quote-refresh interface so that network recovery is passed on to the visible fragment.
 */
public class PbTradeDetailActivity extends PbBaseActivity implements
        RadioGroup.OnCheckedChangeListener, PbAutoRefreshHqWithNetworkInter{
	/**
	 * Container of all the tab rows. onStart hides it only for login type "6", which gets the
	 * header without any tabs.
	 */
	private RelativeLayout navTabLayout;
	
	/**
	 * Tab row that every login-type branch in onStart hides. No radio group is ever added to it
	 * here.
	 */
	private LinearLayout navTab;
	
	/**
	 * Row holding qhRadioGroup. It is shown for login types "8" and "9".
	 */
	private LinearLayout navTab2;
	
	/**
	 * Row holding zqRadioGroup. It is shown for login types "0" and "5", so both types share one
	 * group and its five buttons.
	 */
	private LinearLayout navTab3;
	
	/**
	 * Row holding gjsRadioGroup. It is shown only for login type "7".
	 */
	private LinearLayout navTab4;
	
	/**
	 * Row holding xhRadioGroup. It is shown only for login type "10".
	 */
	private LinearLayout navTab5;
	
	/**
	 * Built in initViews and initialised again in onStart with the key "8", for login type "9" as
	 * well. onCheckedChanged reads its checked id as a tab index from 0 to 4.
	 */
	private PbRadioGroup qhRadioGroup;
	
	/**
	 * Shared by login types "0" and "5". selectGPPage and selectRZRQPage select its children by
	 * position 0 to 4, so the button order must match the page order.
	 */
	private PbRadioGroup zqRadioGroup;
	
	private PbRadioGroup gjsRadioGroup;
	
	private PbRadioGroup xhRadioGroup;
	
	/**
	 * Account-switch button. Its click passes isFromHQDetail on to the switch screen.
	 */
	private View userView;
	
	/**
	 * Refresh button. It also carries the rotation animation, and startUpdateAnimation and
	 * stopUpdateAnimation switch its clickability off and on.
	 */
	private View updateView;
	private TextView titleView;
	
	/**
	 * Contract built by parseIntent. The first applyArguments call consumes it and sets it to
	 * null, so only the first fragment shown after creation receives it.
	 */
	private PbCodeInfo codeInfo;

	/**
	 * Defaults to true when the intent has no "mmlb" extra. It travels to the fragment only
	 * together with codeInfo.
	 */
	private boolean mmlbFlag;
	
	private boolean isFromHQDetail;
	
	/**
	 * Shown for the TRADE_3v page only while PbGlobalData reports 3v as enabled.
	 */
	private PbOption3VFragment option3VFragment;
	/**
	 * Fragment fields, one per page. Each is created on first use and kept for the life of the
	 * activity, so returning to a page shows the same instance. The refresh handler and
	 * onBackPressed reach fragments through these fields, not through currentFragment.
	 */
	PbNewTradeOrderFragment newTradeOrderFragment;
	PbQHTradeEntrustFragment qhEntrustFragment;
	PbQHTradeDealingsFragment qhDealingsFragment;
	/**
	 * Like qhEntrustFragment and qhDealingsFragment, this one is shared by login types "8" and
	 * "9".
	 */
	PbQHTradeStockFragment stockFragment;
	PbQQTradeOrderFragment qqOrderFragment;

	PbZQTradeBuyFragment zqBuyFragment;
	PbZQTradeSellFragment zqSellFragment;
	PbZQTradeWTFragment zqWTFragment;
	PbZQTradeChiCangFragment zqChiCangFragment;
	PbZQTradeChengJiaoFragment zqChengJiaoFragment;
	
	PbZqRZRQBuyFragment rzrqBuyFragment;
	PbZqRZRQSellFragment rzrqSellFragment;
	PbZqRZRQTradeWTFragment rzrqWTFragment;
	PbZqRZRQTradeCCFragment rzrqCCFragment;
	PbZqRZRQTradeCJFragment rzrqCJFragment;

	PbGJSTradeOrderFragment gjsOrderFragment;
	PbGJSTradeWTFragment gjsWTFragment;
	PbGJSTradeCJFragment gjsCJFragment;
	PbGJSTradeChiCangFragment gjsChiCangFragment;

	PbXHTradeOrderFragment xhOrderFragment;
	PbXHTradeWTFragment xhWTFragment;
	PbXHTradeCJFragment xhCJFragment;
	PbXHTradeChiCangFragment xhChiCangFragment;

	/**
	 * The single visible fragment, set only by showFragment and switchFragment. It stays null
	 * until the first page is displayed, and every forwarding method checks its type before
	 * calling it.
	 */
	Fragment currentFragment;

	/**
	 * Fetched lazily by showFragment or switchFragment on first use and then reused.
	 */
	private FragmentManager fragmentManager;
	
	private View headView;
	
	/**
	 * Theme id recorded at creation and at each detected change. onResume compares it with the
	 * current id to decide whether to repaint.
	 */
	private String themeId;
	
	/**
	 * Built on the first startRotation call and reused afterwards. Each call only resets its
	 * repeat settings.
	 */
	private RotateAnimation rotateAnimation;

	/**
	 * Page values for login type "6", held in qqPage. Values 0 to 3 all show the same order
	 * fragment; the value only records which tab was chosen.
	 */
	public static final int TRADE_JY = 0;

	public static final int TRADE_WT = 1;

	public static final int TRADE_CJ = 2;
	
	public static final int TRADE_CC = 3;
	
	/**
	 * Has the same value 4 as TRADE_QHJY. This is harmless because qqPage is compared only with
	 * the qq constants and qhPage only with the qh ones.
	 */
	public static final int TRADE_3v = 4;

	public static final int TRADE_QHJY = 4;
	
	public static final int TRADE_QHWT = 5;
	
	public static final int TRADE_QHCJ = 6;
	
	public static final int TRADE_QHCC = 7;
	
	/**
	 * Page values for login type "0", held in gpPage. Their order matches zqRadioGroup children 0
	 * to 4.
	 */
	public static final int TRADE_GP_BUY = 8;
	
	public static final int TRADE_GP_SELL = 9;
	
	public static final int TRADE_GP_WT = 10;
	
	public static final int TRADE_GP_CJ = 11;
	
	public static final int TRADE_GP_CC = 12;
	
	/**
	 * Page values for login type "5", held in rzrqPage. They use the same zqRadioGroup positions
	 * as the gp pages.
	 */
	public static final int TRADE_GPRZRQ_BUY = 13;
	
	public static final int TRADE_GPRZRQ_SELL = 14;
	
	public static final int TRADE_GPRZRQ_WT = 15;
	
	public static final int TRADE_GPRZRQ_CJ = 16;
	
	public static final int TRADE_GPRZRQ_CC = 17;

    /**
     * Page values for login type "7", held in gjsPage and matched to gjsRadioGroup children 0 to
     * 3.
     */
    public static final int TRADE_GJSJY = 18;
    public static final int TRADE_GJSWT = 19;
    public static final int TRADE_GJSCJ = 20;
    public static final int TRADE_GJSCC = 21;

	/**
	 * Page values for login type "10", held in xhPage and matched to xhRadioGroup children 0 to 3.
	 */
	public static final int TRADE_XHJY = 22;
	public static final int TRADE_XHWT = 23;
	public static final int TRADE_XHCJ = 24;
	public static final int TRADE_XHCC = 25;

	/**
	 * Page values recorded in wpPage. Only TRADE_WPJY has its own fragment; tabs 1 to 3 for login
	 * type "9" record qh page values instead.
	 */
	public static final int TRADE_WPJY = 26;
	public static final int TRADE_WPWT = 27;
	public static final int TRADE_WPCJ = 28;
	public static final int TRADE_WPCC = 29;

	
	/**
	 * Each page field starts on its login type's first page. setCurrent*Page overwrites it from
	 * the intent page id or from tab clicks, and onStart reads it, so returning to this activity
	 * reopens the last chosen page.
	 */
	private int qqPage = TRADE_JY;
	
	private int qhPage = TRADE_QHJY;
	
	private int gpPage = TRADE_GP_BUY;
	
	private int rzrqPage = TRADE_GPRZRQ_BUY;

    private int gjsPage = TRADE_GJSJY;
	
	private int xhPage = TRADE_XHJY;

	private int wpPage = TRADE_WPJY;
	private PbWPTradeOrderFragment wpOrderFragment;

	/**
	 * Records the theme active at creation so that onResume can tell whether it changed while the
	 * screen was away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		themeId = PbThemeManager.getInstance().getCurrentThemeId();
	}
	
	/**
	 * Runs on every start, not just the first, so the tab row, title and page are worked out again
	 * each time the activity returns, for example from the account-switch screen. With no current
	 * user it changes nothing and shows no fragment.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// 根据交易登录类型显示不同的顶部功能和界面
		PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
		if (null == currentUser) {
			return;
		}
		
        // Login type "6" keeps the header but hides every tab row.
        if ("6".equals(currentUser.getLoginType())) {
			headView.setVisibility(View.VISIBLE);
			navTabLayout.setVisibility(View.GONE);
			navTab2.setVisibility(View.GONE);
			navTab.setVisibility(View.GONE);
			navTab3.setVisibility(View.GONE);
			navTab4.setVisibility(View.GONE);
			navTab5.setVisibility(View.GONE);
        } else if ("8".equals(currentUser.getLoginType()) || "9".equals(currentUser.getLoginType())) {
			headView.setVisibility(View.VISIBLE);
			navTabLayout.setVisibility(View.VISIBLE);
			navTab.setVisibility(View.GONE);
			navTab2.setVisibility(View.VISIBLE);
			navTab3.setVisibility(View.GONE);
			navTab4.setVisibility(View.GONE);
			navTab5.setVisibility(View.GONE);
			qhRadioGroup.initRadioButton(this, "8");
        } else if ("0".equals(currentUser.getLoginType())) {
			headView.setVisibility(View.VISIBLE);
			navTabLayout.setVisibility(View.VISIBLE);
			navTab.setVisibility(View.GONE);
			navTab2.setVisibility(View.GONE);
			navTab3.setVisibility(View.VISIBLE);
			navTab4.setVisibility(View.GONE);
			navTab5.setVisibility(View.GONE);
			zqRadioGroup.initRadioButton(this, "0");
        } else if ("5".equals(currentUser.getLoginType())) {
			headView.setVisibility(View.VISIBLE);
			navTabLayout.setVisibility(View.VISIBLE);
			navTab.setVisibility(View.GONE);
			navTab2.setVisibility(View.GONE);
			navTab3.setVisibility(View.VISIBLE);
			navTab4.setVisibility(View.GONE);
			navTab5.setVisibility(View.GONE);
			zqRadioGroup.initRadioButton(this, "0");
		} else if ("7".equals(currentUser.getLoginType())) {
			headView.setVisibility(View.VISIBLE);
			navTabLayout.setVisibility(View.VISIBLE);
			navTab.setVisibility(View.GONE);
			navTab2.setVisibility(View.GONE);
			navTab3.setVisibility(View.GONE);
			navTab4.setVisibility(View.VISIBLE);
			navTab5.setVisibility(View.GONE);
            gjsRadioGroup.initRadioButton(this, "7");
		} else if ("10".equals(currentUser.getLoginType())) {
			headView.setVisibility(View.VISIBLE);
			navTabLayout.setVisibility(View.VISIBLE);
			navTab.setVisibility(View.GONE);
			navTab2.setVisibility(View.GONE);
			navTab3.setVisibility(View.GONE);
			navTab4.setVisibility(View.GONE);
			navTab5.setVisibility(View.VISIBLE);
			xhRadioGroup.initRadioButton(this, "10");
		}
		
		
        // 修改标题
        if ("6".equals(currentUser.getLoginType())) {
            titleView.setText(getResources().getString(R.string.IDS_QiQuanJY));
            updateNavTitleAndColor();
        } 
        if ("8".equals(currentUser.getLoginType())) {
            titleView.setText(getResources().getString(R.string.IDS_QiHuoJiaoYi));
        }  else if ("0".equals(currentUser.getLoginType())) {
            titleView.setText(getResources().getString(R.string.IDS_ZhengQuanJiaoYi));
            updateNavTitleAndColor();
		} else if ("5".equals(currentUser.getLoginType())) {
            titleView.setText(getResources().getString(R.string.IDS_XinYongJiaoYi));
            updateNavTitleAndColor();
		} else if ("7".equals(currentUser.getLoginType())) {
            titleView.setText(getResources().getString(R.string.IDS_GuiJingShuJiaoYi));
		} else if ("10".equals(currentUser.getLoginType())) {
            titleView.setText(getResources().getString(R.string.IDS_XianHuoJiaoYi));
		} else if ("9".equals(currentUser.getLoginType())) {
            titleView.setText("外盘交易");
        }
		
		// 根据交易登录类型显示不同的界面
		if ("6".equals(currentUser.getLoginType())) {
			initQQPage();
        } else if ("8".equals(currentUser.getLoginType())) {
			initNewOrderPage();
		} else if ("0".equals(currentUser.getLoginType())) {
			selectGPPage();
        } else if ("5".equals(currentUser.getLoginType())) {
			selectRZRQPage();
		} else if ("7".equals(currentUser.getLoginType())) {
			selectGJSPage();
		} else if ("10".equals(currentUser.getLoginType())) {
			selectXHPage();
		} else if ("9".equals(currentUser.getLoginType())) {
			initWPPage();
		}
	}
	
	/**
	 * Called only for login types "6", "0" and "5", and only after the default title is set, so a
	 * non-empty node title wins. When the user asks for a color change, the same color tints both
	 * the header and the status bar.
	 */
	private void updateNavTitleAndColor(){
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (null == currentUser) {
            return;
        }
	    String title = currentUser.getNodeNavTitle();
	    if(!TextUtils.isEmpty(title)){
	        titleView.setText(title);
        }
        if(currentUser.needChangeNavColor()){
	        int color = currentUser.getNodeNavColor();
            findViewById(R.id.pb_qq_trade_head).setBackgroundColor(color);
            PbSystemBarEngine eng = new PbSystemBarEngine(this);
            eng.setStatusBarByColorValue(color);
        }
    }
	
	/**
	 * Repaints only when the theme id differs from the one recorded. It updates the header, the
	 * status bar and all four radio groups, then tells the current fragment. Hidden fragments are
	 * not sent onThemeChanged.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String newThemeId = PbThemeManager.getInstance().getCurrentThemeId();
		if (themeId != newThemeId) {
			themeId = newThemeId;
			applyThemeColors();
			
		    int statusBarColor = PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor();
		    setStatusBarColor(statusBarColor);
		    
		    if (null != qhRadioGroup) {
				qhRadioGroup.refreshWithTheme();
		    }
		    
		    if (null != zqRadioGroup) {
				zqRadioGroup.refreshWithTheme();
		    }
			
		    if (null != gjsRadioGroup) {
				gjsRadioGroup.refreshWithTheme();
		    }

            if (null != xhRadioGroup) {
				xhRadioGroup.refreshWithTheme();
		    }
			
			if (currentFragment instanceof PbOnThemeChangedListener) {
				((PbOnThemeChangedListener) currentFragment).onThemeChanged();
			}

		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void initPlaceholder() {
	}

	/**
	 * The order matters here. The layout must be set before initViews looks up views.
	 * applyPageIdFromIntent and parseIntent must fill the page fields and codeInfo before onStart
	 * reads them to display the first fragment. No fragment is shown in this method.
	 */
	@Override
	public void onSuccessfulCreate(Bundle savedInstanceState) {
		super.onSuccessfulCreate(savedInstanceState);
        setContentView(R.layout.pb_jy_detail_activity);
        
        initPlaceholder();
		
        initViews();
        
        applyPageIdFromIntent();
		
		parseIntent();
		
		applyThemeColors();
	}
	
	/**
	 * Colors the page background, the header and the title using the theme manager's named color
	 * ids.
	 */
	private void applyThemeColors() {
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_jy_detail, "c_6_4");
		PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_qq_trade_head, "c_2_1");
		PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
	}
	
	/**
	 * Only replaces the intent returned by getIntent(). The page id and contract extras were read
	 * once at creation and are not read again here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
	}

	/**
	 * 初始化界面
	 */
	private void initViews(){
		// The four radio groups are created in code, added to their rows at full size, and all use
		// this activity as their listener. onStart decides which row is visible.
		headView = findViewById(R.id.pb_qq_trade_head);

        navTabLayout = (RelativeLayout) findViewById(R.id.pb_head_navigation_tab_lay);
		navTab = (LinearLayout) findViewById(R.id.pb_head_navigation_tab);
		navTab2 = (LinearLayout) findViewById(R.id.pb_head_navigation_tab2);

		qhRadioGroup = new PbRadioGroup(this);
		qhRadioGroup.initRadioButton(this, "8");
		navTab2.addView(qhRadioGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		qhRadioGroup.setOnCheckedChangeListener(this);

		navTab3 = (LinearLayout) findViewById(R.id.pb_head_navigation_tab3);

		zqRadioGroup = new PbRadioGroup(this);
		zqRadioGroup.initRadioButton(this, "0");
		navTab3.addView(zqRadioGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		zqRadioGroup.setOnCheckedChangeListener(this);

		navTab4 = (LinearLayout) findViewById(R.id.pb_head_navigation_tab4);

        gjsRadioGroup = new PbRadioGroup(this);
        gjsRadioGroup.initRadioButton(this, "7");
		navTab4.addView(gjsRadioGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gjsRadioGroup.setOnCheckedChangeListener(this);

		navTab5 = (LinearLayout) findViewById(R.id.pb_head_navigation_tab5);

		xhRadioGroup = new PbRadioGroup(this);
		xhRadioGroup.initRadioButton(this, "10");
		navTab5.addView(xhRadioGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		xhRadioGroup.setOnCheckedChangeListener(this);

        // The back arrow finishes the activity directly, without the drawer and search handling
        // done in onBackPressed.
        View backView = findViewById(R.id.img_public_head_left_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
				finish();
            }
        });

        userView = findViewById(R.id.img_public_head_right_user);
		userView.setVisibility(View.VISIBLE);
		// Opens the account-switch screen and passes on whether this screen was opened from the
		// quote detail page.
		userView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PbTradeDetailActivity.this,
						PbTradeAccountSwitchActivity.class);
				intent.putExtra("IsFromHQDetail", isFromHQDetail);
				startActivity(intent);
			}

		});

        updateView = findViewById(R.id.img_public_head_right_update);
        updateView.setVisibility(View.VISIBLE);
        updateView.setOnClickListener(new View.OnClickListener() {
        	// Per-listener time of the last accepted refresh, taken from uptimeMillis. 0 means no
        	// refresh has been accepted yet.
        	long lastClickTime = 0;

            @Override
            public void onClick(View v) {
            	// The first click is always accepted. After that a click is rejected if it comes
            	// within 5000 ms of the last accepted one, and a rejected click does not move the
            	// window. For example, accepted at 10000 and clicked at 13000 is rejected; a click
            	// at 15500 is accepted and becomes the new start.
            	if (lastClickTime == 0) {
            		lastClickTime = SystemClock.uptimeMillis();
            	} else {
                	long now = SystemClock.uptimeMillis();
                	if (now - lastClickTime < 5000) {
    					new PbAlertDialog(PbTradeDetailActivity.this)
    							.builder()
    							.setTitle("提示")
    							.setMsg("刷新过于频繁，两次查询需间隔5秒")
    							.setCancelable(false)
    							.setCanceledOnTouchOutside(false)
    							.setPositiveButton("确认", button -> { })
    							.show();
    					return;
                	} else {
                		lastClickTime = SystemClock.uptimeMillis();
                	}
            	}
            	
        		// Spins the refresh icon without disabling the button; the 5-second window does
        		// the throttling.
        		startRotation(1);//转一圈
            	
        		// The refresh goes to whichever stored field matches the current fragment's type.
        		if (currentFragment instanceof PbNewTradeOrderFragment) {
        			newTradeOrderFragment.selfUpdate();
        		} else if (currentFragment instanceof PbQHTradeEntrustFragment) {
        			qhEntrustFragment.selfUpdate();
        		} else if (currentFragment instanceof PbQHTradeDealingsFragment) {
        			qhDealingsFragment.selfUpdate();
        		} else if (currentFragment instanceof PbQHTradeStockFragment) {
        			stockFragment.selfUpdate();
        		} else if (currentFragment instanceof PbQQTradeOrderFragment) {
        			qqOrderFragment.selfUpdate();
        		} else if (currentFragment instanceof PbWPTradeOrderFragment) {
        			wpOrderFragment.selfUpdate();
        		} else if (currentFragment instanceof PbZQTradeSellFragment) {//信用和正股都是这个类，要特殊处理
        			if (currentFragment instanceof PbZqRZRQSellFragment) {
        				if (rzrqSellFragment != null) {
        					rzrqSellFragment.selfUpdate();
        				}
        			} else {
        				if (zqSellFragment != null) {
        					zqSellFragment.selfUpdate();
        				}
        			}
        		} else if (currentFragment instanceof PbZQTradeBuyFragment) {//信用和正股都是这个类，要特殊处理
        			if (currentFragment instanceof PbZqRZRQBuyFragment) {
        				if (rzrqBuyFragment != null) {
        					rzrqBuyFragment.selfUpdate();
        				}
        			} else {
        				if (zqBuyFragment != null) {
        					zqBuyFragment.selfUpdate();
        				}
        			}
        		} else if (currentFragment instanceof PbZQTradeWTFragment) {//信用和正股在这个类里，要特殊处理
        			if (currentFragment instanceof PbZqRZRQTradeWTFragment) {
        				rzrqWTFragment.selfUpdate();
        			} else {
        				zqWTFragment.selfUpdate();
        			}
        		} else if (currentFragment instanceof PbZQTradeChengJiaoFragment) {//信用和正股在这个类里，要特殊处理
        			if (currentFragment instanceof PbZqRZRQTradeCJFragment) {
        				rzrqCJFragment.selfUpdate();
        			} else {
        				zqChengJiaoFragment.selfUpdate();
        			}
        		} else if (currentFragment instanceof PbZQTradeChiCangFragment) {//信用和正股在这个类里，要特殊处理
        			if (currentFragment instanceof PbZqRZRQTradeCCFragment) {
        				rzrqCCFragment.selfUpdate();
        			} else {
        				zqChiCangFragment.selfUpdate();
        			}
				} else if (currentFragment instanceof PbGJSTradeOrderFragment) {
					gjsOrderFragment.selfUpdate();
				} else if (currentFragment instanceof PbGJSTradeWTFragment) {
					gjsWTFragment.selfUpdate();
				} else if (currentFragment instanceof PbGJSTradeCJFragment) {
					gjsCJFragment.selfUpdate();
				} else if (currentFragment instanceof PbGJSTradeChiCangFragment) {
					gjsChiCangFragment.selfUpdate();
				} else if (currentFragment instanceof PbXHTradeOrderFragment) {
					xhOrderFragment.selfUpdate();
				} else if (currentFragment instanceof PbXHTradeWTFragment) {
					xhWTFragment.selfUpdate();
				} else if (currentFragment instanceof PbXHTradeCJFragment) {
					xhCJFragment.selfUpdate();
				} else if (currentFragment instanceof PbXHTradeChiCangFragment) {
					xhChiCangFragment.selfUpdate();
				}
            }

        });
        
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * Connection events go only to the visible fragment. Hidden fragments are not told and have to
	 * catch up on their own when shown.
	 */
	@Override
	public void onJYConnected() {
		if (currentFragment instanceof PbBaseFragment) {
			((PbBaseFragment)currentFragment).onJYConnected();
		}
	}

	@Override
	public void onJyReconnectWait() {
		if (currentFragment instanceof PbBaseFragment) {
			((PbBaseFragment)currentFragment).onJYReconnectWait();
		}
	}

	@Override
	public void onJYDisConnected(boolean isJustDisConnected) {
		if (currentFragment instanceof PbBaseFragment) {
			((PbBaseFragment)currentFragment).onJYDisConnected(isJustDisConnected);
		}
	}


	@Override
	public void onJYConnecting() {
		if(currentFragment instanceof PbBaseFragment){
			((PbBaseFragment)currentFragment).onJYConnecting();
		}
	}

	/**
	 * A contract is built only when MarketID is non-zero and ContractID is present. An intent with
	 * MarketID 0 or no ContractID leaves codeInfo null, and no fragment receives STOCK_MARKET or
	 * STOCK_CODE.
	 */
	private void parseIntent() {
		Intent intent = getIntent();

		short marketID = intent.getShortExtra("MarketID", (short) 0);
		String contractID = intent.getStringExtra("ContractID");
		mmlbFlag = intent.getBooleanExtra("mmlb", true);
		isFromHQDetail = intent.getBooleanExtra("IsFromHQDetail", false);

		if (marketID != 0 && contractID != null)
			codeInfo = new PbCodeInfo(marketID, contractID);
	}

	/**
	 * Reads the login type again on every click and treats checkedId as the tab index. Each case
	 * creates its fragment if needed, switches to it and records the page. Tab switches do not
	 * call applyArguments, so codeInfo and pendingPageId reach only the first fragment shown by
	 * onStart.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("6")) {
			switch (checkedId) {
			// Cases 0 to 3 all switch to qqOrderFragment. Once it is current, switchFragment
			// returns at its same-class check, so clicking among these tabs only changes qqPage.
			case 0:
				if (qqOrderFragment == null)
					qqOrderFragment = new PbQQTradeOrderFragment();
				qqOrderFragment.getArguments();
				switchFragment(currentFragment, qqOrderFragment, null);
				setCurrentQQPage(TRADE_JY);
				break;
			case 1:
				if (qqOrderFragment == null)
					qqOrderFragment = new PbQQTradeOrderFragment();
				switchFragment(currentFragment, qqOrderFragment, null);
				setCurrentQQPage(TRADE_WT);
				break;
			case 2:
				if (qqOrderFragment == null)
					qqOrderFragment = new PbQQTradeOrderFragment();
				switchFragment(currentFragment, qqOrderFragment, null);
				setCurrentQQPage(TRADE_CJ);
				break;
			case 3:
				if (qqOrderFragment == null)
					qqOrderFragment = new PbQQTradeOrderFragment();
				switchFragment(currentFragment, qqOrderFragment, null);
				setCurrentQQPage(TRADE_CC);
				break;
			case 4:
				if (option3VFragment == null)
					option3VFragment = new PbOption3VFragment();
				switchFragment(currentFragment, option3VFragment, null);
				setCurrentQQPage(TRADE_3v);
				break;
			}
        } else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("8")) {
			switch (checkedId) {
                case 0:
                    if (newTradeOrderFragment == null)
                        newTradeOrderFragment = new PbNewTradeOrderFragment();
                    switchFragment(currentFragment, newTradeOrderFragment, null);
                    setCurrentQHPage(TRADE_QHJY);
				break;
                case 1:
                    if (qhEntrustFragment == null)
                        qhEntrustFragment = new PbQHTradeEntrustFragment();
                    switchFragment(currentFragment, qhEntrustFragment, null);
                    setCurrentQHPage(TRADE_QHWT);
				break;
                case 2:
                    if (qhDealingsFragment == null)
                        qhDealingsFragment = new PbQHTradeDealingsFragment();
                    switchFragment(currentFragment, qhDealingsFragment, null);
                    setCurrentQHPage(TRADE_QHCJ);
				break;
                case 3:
                    if (stockFragment == null)
                        stockFragment = new PbQHTradeStockFragment();
                    switchFragment(currentFragment, stockFragment, null);
                    setCurrentQHPage(TRADE_QHCC);
				break;
                case 4:
                    // The fifth tab for types "8" and "9" opens the condition list page. It does
                    // not switch the fragment or record a page, so currentFragment stays as it
                    // was.
                    PbYTZUtils.startConditionListPage(this, "web0/modules/condition/index.html#/mobileList/1");
                    break;
			}
		} else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("9")) {
			switch (checkedId) {
			case 0:
				if (wpOrderFragment == null)
					wpOrderFragment = new PbWPTradeOrderFragment();
				switchFragment(currentFragment, wpOrderFragment, null);
				setCurrentWPPage(TRADE_WPJY);
				break;
			// Type "9" reuses the qh entrust, dealings and stock fragments and records the choice
			// in qhPage, not wpPage.
			case 1:
				if (qhEntrustFragment == null)
					qhEntrustFragment = new PbQHTradeEntrustFragment();
				switchFragment(currentFragment, qhEntrustFragment, null);
				setCurrentQHPage(TRADE_QHWT);
				break;
			case 2:
				if (qhDealingsFragment == null)
					qhDealingsFragment = new PbQHTradeDealingsFragment();
				switchFragment(currentFragment, qhDealingsFragment, null);
				setCurrentQHPage(TRADE_QHCJ);
				break;
			case 3:
				if (stockFragment == null)
					stockFragment = new PbQHTradeStockFragment();
				switchFragment(currentFragment, stockFragment, null);
				setCurrentQHPage(TRADE_QHCC);
				break;
			case 4:
				PbYTZUtils.startConditionListPage(this, "web0/modules/condition/index.html#/mobileList/1");
				break;
			}
		} else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("0")) {
			switch (checkedId) {
                case 0:
                    if (zqBuyFragment == null)
                        zqBuyFragment = new PbZQTradeBuyFragment();
                    switchFragment(currentFragment, zqBuyFragment, null);
                    setCurrentGPPage(TRADE_GP_BUY);
				break;
                case 1:
                    if (zqSellFragment == null)
                        zqSellFragment = new PbZQTradeSellFragment();
                    switchFragment(currentFragment, zqSellFragment, null);
                    setCurrentGPPage(TRADE_GP_SELL);
				break;
                case 2:
                    if (zqWTFragment == null)
                        zqWTFragment = new PbZQTradeWTFragment();
                    switchFragment(currentFragment, zqWTFragment, null);
                    setCurrentGPPage(TRADE_GP_WT);
				break;
                case 3:
                    if (zqChengJiaoFragment == null)
                        zqChengJiaoFragment = new PbZQTradeChengJiaoFragment();
                    switchFragment(currentFragment, zqChengJiaoFragment, null);
                    setCurrentGPPage(TRADE_GP_CJ);
				break;
                case 4:
                    if (zqChiCangFragment == null)
                        zqChiCangFragment = new PbZQTradeChiCangFragment();
                    switchFragment(currentFragment, zqChiCangFragment, null);
                    setCurrentGPPage(TRADE_GP_CC);
				break;
			}
        } else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("5")) {
			switch (checkedId) {
                case 0:
                    if (rzrqBuyFragment == null)
                        rzrqBuyFragment = new PbZqRZRQBuyFragment();
                    switchFragment(currentFragment, rzrqBuyFragment, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_BUY);
				break;
				case 1:
                    if (rzrqSellFragment == null)
                        rzrqSellFragment = new PbZqRZRQSellFragment();
                    switchFragment(currentFragment, rzrqSellFragment, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_SELL);
				break;
                case 2:
                    if (rzrqWTFragment == null)
                        rzrqWTFragment = new PbZqRZRQTradeWTFragment();
                    switchFragment(currentFragment, rzrqWTFragment, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_WT);
				break;
                case 3:
                    if (rzrqCJFragment == null)
                        rzrqCJFragment = new PbZqRZRQTradeCJFragment();
                    switchFragment(currentFragment, rzrqCJFragment, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_CJ);
				break;
                case 4:
                    if (rzrqCCFragment == null)
                        rzrqCCFragment = new PbZqRZRQTradeCCFragment();
                    switchFragment(currentFragment, rzrqCCFragment, null);
                    setCurrentRZRQPage(TRADE_GPRZRQ_CC);
				break;
			}
        } else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("7")) {
			switch (checkedId) {
                case 0:
                    if (gjsOrderFragment == null)
                        gjsOrderFragment = new PbGJSTradeOrderFragment();
                    switchFragment(currentFragment, gjsOrderFragment, null);
                    setCurrentGJSPage(TRADE_GJSJY);
				break;
                case 1:
                    if (gjsWTFragment == null)
                        gjsWTFragment = new PbGJSTradeWTFragment();
                    switchFragment(currentFragment, gjsWTFragment, null);
                    setCurrentGJSPage(TRADE_GJSWT);
				break;
                case 2:
                    if (gjsCJFragment == null)
                        gjsCJFragment = new PbGJSTradeCJFragment();
                    switchFragment(currentFragment, gjsCJFragment, null);
                    setCurrentGJSPage(TRADE_GJSCJ);
				break;
                case 3:
                    if (gjsChiCangFragment == null)
                        gjsChiCangFragment = new PbGJSTradeChiCangFragment();
                    switchFragment(currentFragment, gjsChiCangFragment, null);
                    setCurrentGJSPage(TRADE_GJSCC);
				break;
			}
		} else if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equals("10")) {
			switch (checkedId) {
                case 0:
                    if (xhOrderFragment == null)
                        xhOrderFragment = new PbXHTradeOrderFragment();
                    switchFragment(currentFragment, xhOrderFragment, null);
                    setCurrentXHPage(TRADE_XHJY);
				break;
                case 1:
                    if (xhWTFragment == null)
                        xhWTFragment = new PbXHTradeWTFragment();
                    switchFragment(currentFragment, xhWTFragment, null);
                    setCurrentXHPage(TRADE_XHWT);
				break;
                case 2:
                    if (xhCJFragment == null)
                        xhCJFragment = new PbXHTradeCJFragment();
                    switchFragment(currentFragment, xhCJFragment, null);
                    setCurrentXHPage(TRADE_XHCJ);
				break;
                case 3:
                    if (xhChiCangFragment == null)
                        xhChiCangFragment = new PbXHTradeChiCangFragment();
                    switchFragment(currentFragment, xhChiCangFragment, null);
                    setCurrentXHPage(TRADE_XHCC);
				break;
			}
		}
	}

	/**
	 * Delivers the intent data once. With codeInfo for market 3 and contract "A1", the fragment
	 * gets STOCK_MARKET 3, STOCK_CODE "A1" and mmlb, replacing any earlier arguments. Then
	 * codeInfo becomes null, even when fragment is null.
	 */
	private void applyArguments(Fragment fragment) {
		if (null != codeInfo) {
			Bundle bundle = new Bundle();
			bundle.putShort("STOCK_MARKET", codeInfo.MarketID);
			bundle.putString("STOCK_CODE", codeInfo.ContractID);
			bundle.putBoolean("mmlb", mmlbFlag);
			if (null != fragment) {
				fragment.setArguments(bundle);
			}

			codeInfo = null;
		}

		// Merges PageId into the arguments just set, or sets a new bundle when there are none,
		// then resets pendingPageId to -1. Because both values are reset, a second call on another
		// fragment adds nothing.
		if (-1 != pendingPageId) {
			Bundle bundle = new Bundle();
			bundle.putInt("PageId", pendingPageId);
			if (null != fragment) {
				Bundle args = fragment.getArguments();
				if (null != args) {
					args.putAll(bundle);
				} else {
					fragment.setArguments(bundle);
				}
			}
			
			pendingPageId = -1;
		}
	}

	/**
	 * TRADE_3v hides the refresh and account buttons and sets a literal title. When 3v is
	 * disabled, no fragment is switched in, and if nothing was shown yet the container stays
	 * empty. Any other qqPage value shows nothing.
	 */
	private void initQQPage() {
		switch (qqPage) {
		case TRADE_JY:
		case TRADE_WT:
		case TRADE_CJ:
		case TRADE_CC:
			if (qqOrderFragment == null)
				qqOrderFragment = new PbQQTradeOrderFragment();
			applyArguments(qqOrderFragment);
			if (null != currentFragment) {
				switchFragment(currentFragment, qqOrderFragment, null);
			} else {
				showFragment(R.id.pb_framelayout_trade_detail_activity, qqOrderFragment);
			}
			break;
		case TRADE_3v:
			if (option3VFragment == null)
				option3VFragment = new PbOption3VFragment();
			if (null != updateView) {
				updateView.setVisibility(View.GONE);
			}
			if (null != userView) {
				userView.setVisibility(View.GONE);
			}
			titleView.setText("期权3V");
			if (PbGlobalData.getInstance().get3vEnable()) {
				if (null != currentFragment) {
					switchFragment(currentFragment, option3VFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, option3VFragment);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the order fragment for type "8" whatever qhPage holds, so a recorded qh entrust,
	 * dealings or stock page is not reopened by onStart.
	 */
	private void initNewOrderPage() {
		if (newTradeOrderFragment == null)
			newTradeOrderFragment = new PbNewTradeOrderFragment();
		applyArguments(newTradeOrderFragment);
		if (null != currentFragment) {
			switchFragment(currentFragment, newTradeOrderFragment, null);
		} else {
			showFragment(R.id.pb_framelayout_trade_detail_activity, newTradeOrderFragment);
		}
	}

	/**
	 * Shows the wp order fragment for type "9" whatever wpPage holds.
	 */
	private void initWPPage() {
		if (wpOrderFragment == null)
			wpOrderFragment = new PbWPTradeOrderFragment();
		applyArguments(wpOrderFragment);
		if (null != currentFragment) {
			switchFragment(currentFragment, wpOrderFragment, null);
		} else {
			showFragment(R.id.pb_framelayout_trade_detail_activity, wpOrderFragment);
		}
	}
	
	/**
	 * Each case shows its fragment and then checks the matching zqRadioGroup child. If that check
	 * fires onCheckedChanged, the switch there finds the same class already current and returns,
	 * so the only lasting effect is re-recording the same page.
	 */
	private void selectRZRQPage() {
		switch (rzrqPage) {
		case TRADE_GPRZRQ_BUY:
			if (rzrqBuyFragment == null)
				rzrqBuyFragment = new PbZqRZRQBuyFragment();
			applyArguments(rzrqBuyFragment);
			if (null != currentFragment) {
				switchFragment(currentFragment, rzrqBuyFragment, null);
			} else {
				showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqBuyFragment);
			}
			((RadioButton)zqRadioGroup.getChildAt(0)).setChecked(true);
			break;
		case TRADE_GPRZRQ_SELL:
			if (rzrqSellFragment == null)
				rzrqSellFragment = new PbZqRZRQSellFragment();
			applyArguments(rzrqSellFragment);
			if (null != currentFragment) {
				switchFragment(currentFragment, rzrqSellFragment, null);
			} else {
				showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqSellFragment);
			}
			((RadioButton)zqRadioGroup.getChildAt(1)).setChecked(true);
			break;
		case TRADE_GPRZRQ_WT:
			if (rzrqWTFragment == null)
				rzrqWTFragment = new PbZqRZRQTradeWTFragment();
			applyArguments(rzrqWTFragment);
			if (null != currentFragment) {
				switchFragment(currentFragment, rzrqWTFragment, null);
			} else {
				showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqWTFragment);
			}
			((RadioButton)zqRadioGroup.getChildAt(2)).setChecked(true);
			break;
		case TRADE_GPRZRQ_CJ:
			if (rzrqCJFragment == null)
				rzrqCJFragment = new PbZqRZRQTradeCJFragment();
			applyArguments(rzrqCJFragment);
			if (null != currentFragment) {
				switchFragment(currentFragment, rzrqCJFragment, null);
			} else {
				showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqCJFragment);
			}
			((RadioButton)zqRadioGroup.getChildAt(3)).setChecked(true);
			break;
		case TRADE_GPRZRQ_CC:
			if (rzrqCCFragment == null)
				rzrqCCFragment = new PbZqRZRQTradeCCFragment();
			applyArguments(rzrqCCFragment);
			if (null != currentFragment) {
				switchFragment(currentFragment, rzrqCCFragment, null);
			} else {
				showFragment(R.id.pb_framelayout_trade_detail_activity, rzrqCCFragment);
			}
			((RadioButton)zqRadioGroup.getChildAt(4)).setChecked(true);
			break;
		default:
			break;
		}
	}

	
	/**
	 * Same pattern as selectRZRQPage, using the gp fragments and gpPage but the same zqRadioGroup
	 * positions 0 to 4.
	 */
	private void selectGPPage() {
		switch (gpPage) {
		case TRADE_GP_BUY:
			if (zqBuyFragment == null)
				zqBuyFragment = new PbZQTradeBuyFragment();
			applyArguments(zqBuyFragment);
			if (null != currentFragment) {
				switchFragment(currentFragment, zqBuyFragment, null);
			} else {
				showFragment(R.id.pb_framelayout_trade_detail_activity, zqBuyFragment);
			}
			((RadioButton)zqRadioGroup.getChildAt(0)).setChecked(true);
			break;
		case TRADE_GP_SELL:
			if (zqSellFragment == null)
				zqSellFragment = new PbZQTradeSellFragment();
			applyArguments(zqSellFragment);
			if (null != currentFragment) {
				switchFragment(currentFragment, zqSellFragment, null);
			} else {
				showFragment(R.id.pb_framelayout_trade_detail_activity, zqSellFragment);
			}
			((RadioButton)zqRadioGroup.getChildAt(1)).setChecked(true);
			break;
		case TRADE_GP_WT:
			if (zqWTFragment == null)
				zqWTFragment = new PbZQTradeWTFragment();
			applyArguments(zqWTFragment);
			if (null != currentFragment) {
				switchFragment(currentFragment, zqWTFragment, null);
			} else {
				showFragment(R.id.pb_framelayout_trade_detail_activity, zqWTFragment);
			}
			((RadioButton)zqRadioGroup.getChildAt(2)).setChecked(true);
			break;
		case TRADE_GP_CJ:
			if (zqChengJiaoFragment == null)
				zqChengJiaoFragment = new PbZQTradeChengJiaoFragment();
			applyArguments(zqChengJiaoFragment);
			if (null != currentFragment) {
				switchFragment(currentFragment, zqChengJiaoFragment, null);
			} else {
				showFragment(R.id.pb_framelayout_trade_detail_activity, zqChengJiaoFragment);
			}
			((RadioButton)zqRadioGroup.getChildAt(3)).setChecked(true);
			break;
		case TRADE_GP_CC:
			if (zqChiCangFragment == null)
				zqChiCangFragment = new PbZQTradeChiCangFragment();
			applyArguments(zqChiCangFragment);
			if (null != currentFragment) {
				switchFragment(currentFragment, zqChiCangFragment, null);
			} else {
				showFragment(R.id.pb_framelayout_trade_detail_activity, zqChiCangFragment);
			}
			((RadioButton)zqRadioGroup.getChildAt(4)).setChecked(true);
			break;
		default:
			break;
		}
	}

    /**
     * Shows the gjs fragment for gjsPage and checks gjsRadioGroup children 0 to 3 to match.
     */
    private void selectGJSPage() {
        switch (gjsPage) {
            case TRADE_GJSJY:
                if (gjsOrderFragment == null)
                    gjsOrderFragment = new PbGJSTradeOrderFragment();
                applyArguments(gjsOrderFragment);
                if (null != currentFragment) {
                    switchFragment(currentFragment, gjsOrderFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, gjsOrderFragment);
                }
                ((RadioButton)gjsRadioGroup.getChildAt(0)).setChecked(true);
                break;
            case TRADE_GJSWT:
                if (gjsWTFragment == null)
                    gjsWTFragment = new PbGJSTradeWTFragment();
                applyArguments(gjsWTFragment);
                if (null != currentFragment) {
                    switchFragment(currentFragment, gjsWTFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, gjsWTFragment);
                }
                ((RadioButton)gjsRadioGroup.getChildAt(1)).setChecked(true);
                break;
            case TRADE_GJSCJ:
                if (gjsCJFragment == null)
                    gjsCJFragment = new PbGJSTradeCJFragment();
                applyArguments(gjsCJFragment);
                if (null != currentFragment) {
                    switchFragment(currentFragment, gjsCJFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, gjsCJFragment);
                }
                ((RadioButton)gjsRadioGroup.getChildAt(2)).setChecked(true);
                break;
            case TRADE_GJSCC:
                if (gjsChiCangFragment == null)
                    gjsChiCangFragment = new PbGJSTradeChiCangFragment();
                applyArguments(gjsChiCangFragment);
                if (null != currentFragment) {
                    switchFragment(currentFragment, gjsChiCangFragment, null);
                } else {
                    showFragment(R.id.pb_framelayout_trade_detail_activity, gjsChiCangFragment);
                }
                ((RadioButton)gjsRadioGroup.getChildAt(3)).setChecked(true);
                break;
            default:
                break;
        }
    }

	/**
	 * Shows the xh fragment for xhPage and checks xhRadioGroup children 0 to 3 to match.
	 */
	private void selectXHPage() {
		switch (xhPage) {
			case TRADE_XHJY:
				if (xhOrderFragment == null)
					xhOrderFragment = new PbXHTradeOrderFragment();
				applyArguments(xhOrderFragment);
				if (null != currentFragment) {
					switchFragment(currentFragment, xhOrderFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, xhOrderFragment);
				}
				((RadioButton)xhRadioGroup.getChildAt(0)).setChecked(true);
				break;
			case TRADE_XHWT:
				if (xhWTFragment == null)
					xhWTFragment = new PbXHTradeWTFragment();
				applyArguments(xhWTFragment);
				if (null != currentFragment) {
					switchFragment(currentFragment, xhWTFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, xhWTFragment);
				}
				((RadioButton)xhRadioGroup.getChildAt(1)).setChecked(true);
				break;
			case TRADE_XHCJ:
				if (xhCJFragment == null)
					xhCJFragment = new PbXHTradeCJFragment();
				applyArguments(xhCJFragment);
				if (null != currentFragment) {
					switchFragment(currentFragment, xhCJFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, xhCJFragment);
				}
				((RadioButton)xhRadioGroup.getChildAt(2)).setChecked(true);
				break;
			case TRADE_XHCC:
				if (xhChiCangFragment == null)
					xhChiCangFragment = new PbXHTradeChiCangFragment();
				applyArguments(xhChiCangFragment);
				if (null != currentFragment) {
					switchFragment(currentFragment, xhChiCangFragment, null);
				} else {
					showFragment(R.id.pb_framelayout_trade_detail_activity, xhChiCangFragment);
				}
				((RadioButton)xhRadioGroup.getChildAt(3)).setChecked(true);
				break;
			default:
				break;
		}
	}

	/**
	 * Page id waiting to be handed to the next fragment shown through applyArguments. -1 means
	 * none is pending.
	 */
	private int pendingPageId = -1;
	/**
	 * Runs once from onSuccessfulCreate, before onStart. Bundle.getInt returns 0 for a missing
	 * key, so an intent that has extras but no "pageId" leaves pendingPageId at 0, not -1. Ids
	 * that no case lists still become pending but leave the page fields unchanged.
	 */
	private void applyPageIdFromIntent() {
		if (null == PbJYDataManager.getInstance().getCurrentUser()) {
			return;
		}
		
        Bundle bundles = getIntent().getExtras();
        if (null == bundles) {
			return;
        }
		
		int pageId = bundles.getInt("pageId");
		
		pendingPageId = pageId;

        if ("6".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
			switch (pageId) {
                case PbUIPageDef.PBPAGE_ID_TRADE_OPTION_XD:
                    setCurrentQQPage(TRADE_JY);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_OPTION_3V:
                    setCurrentQQPage(TRADE_3v);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_OPTION_CJ:
                    setCurrentQQPage(TRADE_CJ);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_OPTION_WT:
                    setCurrentQQPage(TRADE_WT);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_OPTION_CC:
                    setCurrentQQPage(TRADE_CC);
				break;
			}
		} else if ("8".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
			switch (pageId) {
                case PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_XD:
                    setCurrentQHPage(TRADE_QHJY);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_WT:
                    setCurrentQHPage(TRADE_QHWT);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_CJ:
                    setCurrentQHPage(TRADE_QHCJ);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_CC:
                    setCurrentQHPage(TRADE_QHCC);
				break;
			}
		} else if ("9".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
			switch (pageId) {
				case PbUIPageDef.PBPAGE_ID_TRADE_WAIPAN_XD:
					setCurrentWPPage(TRADE_WPJY);
					break;
				case PbUIPageDef.PBPAGE_ID_TRADE_WAIPAN_WT:
					setCurrentWPPage(TRADE_WPWT);
					break;
				case PbUIPageDef.PBPAGE_ID_TRADE_WAIPAN_CJ:
					setCurrentWPPage(TRADE_WPCJ);
					break;
				case PbUIPageDef.PBPAGE_ID_TRADE_WAIPAN_CC:
					setCurrentWPPage(TRADE_WPCC);
					break;
			}
		} else if ("0".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
			switch (pageId) {
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_BUY:
                    setCurrentGPPage(TRADE_GP_BUY);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_SELL:
                    setCurrentGPPage(TRADE_GP_SELL);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_WT:
                    setCurrentGPPage(TRADE_GP_WT);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_CC:
                    setCurrentGPPage(TRADE_GP_CC);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_CJ:
                    setCurrentGPPage(TRADE_GP_CJ);
				break;
			}
        } else if ("5".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
			// Several ids collapse to the same buy or sell page. The raw id still reaches the
			// fragment as PageId through pendingPageId, so it can tell them apart.
			switch (pageId) {
				case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_BUY://买入
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_BUY://买入
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_RZMR://买入
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_MQHQ://买入
                    setCurrentRZRQPage(TRADE_GPRZRQ_BUY);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_SELL://卖出
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_SELL://卖出
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_RQMC://卖出
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_MQHK://卖出
                    setCurrentRZRQPage(TRADE_GPRZRQ_SELL);
                break;
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_WT://委托
                    setCurrentRZRQPage(TRADE_GPRZRQ_WT);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_CJ://成交
                    setCurrentRZRQPage(TRADE_GPRZRQ_CJ);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_STOCK_RZRQ_CC://持仓
                    setCurrentRZRQPage(TRADE_GPRZRQ_CC);
				break;
			}
        } else if ("7".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
			switch (pageId) {
                case PbUIPageDef.PBPAGE_ID_TRADE_GOLD_XD://交易
                    setCurrentGJSPage(TRADE_GJSJY);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_GOLD_WT://委托
                    setCurrentGJSPage(TRADE_GJSWT);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_GOLD_CJ://成交
                    setCurrentGJSPage(TRADE_GJSCJ);
				break;
                case PbUIPageDef.PBPAGE_ID_TRADE_GOLD_CC://持仓
                    setCurrentGJSPage(TRADE_GJSCC);
				break;
			}
		} else if ("10".equals(PbJYDataManager.getInstance().getCurrentUser().getLoginType())) {
			switch (pageId) {
				case PbUIPageDef.PBPAGE_ID_TRADE_CASH_XD://交易
					setCurrentXHPage(TRADE_XHJY);
					break;
				case PbUIPageDef.PBPAGE_ID_TRADE_CASH_WT://委托
					setCurrentXHPage(TRADE_XHWT);
					break;
				case PbUIPageDef.PBPAGE_ID_TRADE_CASH_CJ://成交
					setCurrentXHPage(TRADE_XHCJ);
					break;
				case PbUIPageDef.PBPAGE_ID_TRADE_CASH_CC://持仓
					setCurrentXHPage(TRADE_XHCC);
					break;
			}
		}
	}
	
	
	/**
	 * Adds the fragment under its class name as tag, or just shows it if it is already added, and
	 * makes it current. It does not hide anything, so it is meant for the first display, when no
	 * other fragment is visible. commitAllowingStateLoss lets the commit happen even after state
	 * has been saved.
	 */
	private void showFragment(int layoutId, Fragment fragment) {
		if (null == fragmentManager) {
			fragmentManager = getSupportFragmentManager();
		}
		
		String tag = fragment.getClass().getName();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(layoutId, fragment, tag);
		}
		currentFragment = fragment;

		transaction.commitAllowingStateLoss();
	}

	/**
	 * Hides the old fragment and adds or shows the new one with fade animations. Because the tag
	 * is the class name, the container holds at most one fragment per class.
	 */
	private void switchFragment(Fragment fromFragment, Fragment toFragment, Bundle bundle) {
		// With nothing shown yet, this falls back to a plain add or show without animation.
		if (null == fromFragment) {
			
			showFragment(R.id.pb_framelayout_trade_detail_activity, toFragment);
			currentFragment = toFragment;
			
			return;
		}
		
		if (null == fragmentManager) {
			fragmentManager = getSupportFragmentManager();
		}
		
		String fromName = fromFragment.getClass().getName();
		String toName = toFragment.getClass().getName();
		// Matching class names, compared without case, are treated as the same page and nothing
		// happens. This stops a second add when a tab is checked again for the page already on
		// screen.
		if (fromName.equalsIgnoreCase(toName)) {
			// 避免重复插入
			return;
		}

		// Every caller in this class passes null, so this merge of extra arguments is skipped for
		// them.
		if (null != bundle && !bundle.isEmpty()) {
			Bundle toBundle = toFragment.getArguments();
			if (null == toBundle) {
				toFragment.setArguments(new Bundle(bundle));
			} else {
				toBundle.putAll(bundle);
			}
		}
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
				android.R.anim.fade_in, android.R.anim.fade_out);
		
		// Runs queued transactions first so that isAdded reflects adds that were still pending.
		fragmentManager.executePendingTransactions();
		
		if (!toFragment.isAdded()) {
			// A fragment found under this tag that is not our instance, for example one restored
			// by the fragment manager, is removed so the container does not end up with two
			// copies.
			Fragment fragment = fragmentManager.findFragmentByTag(toName);
			if (null != fragment) {
				transaction.remove(fragment);
			}
			
			transaction.hide(fromFragment).add(R.id.pb_framelayout_trade_detail_activity, toFragment, toName);
		} else {
			transaction.hide(fromFragment).show(toFragment);
		}
		currentFragment = toFragment;

		transaction.commitAllowingStateLoss();
	}

	/**
	 * The setters only record the page. What is displayed changes on the next onStart or through
	 * the caller's own switch.
	 */
	public void setCurrentQQPage(int newPage) {
		if (qqPage != newPage) {
			qqPage = newPage;
		}
	}
	
	public void setCurrentQHPage(int newPage) {
		if (qhPage != newPage) {
			qhPage = newPage;
		}
	}

	public void setCurrentWPPage(int newPage) {
		if (wpPage != newPage) {
			wpPage = newPage;
		}
	}
	
	public void setCurrentGPPage(int newPage) {
		if (gpPage != newPage) {
			gpPage = newPage;
		}
	}
	
	public void setCurrentRZRQPage(int newPage) {
		if (rzrqPage != newPage) {
			rzrqPage = newPage;
		}
	}

    public void setCurrentGJSPage(int newPage) {
        if (gjsPage != newPage) {
			gjsPage = newPage;
		}
	}

	public void setCurrentXHPage(int newPage) {
		if (xhPage != newPage) {
			xhPage = newPage;
		}
	}

	/**
	 * Checks a tab button, which goes through onCheckedChanged to switch the fragment. For types
	 * "0" and "5", index 0 selects the first button and any other value the second. Types "8", "7"
	 * and "10" ignore index, and type "6" does nothing.
	 */
	public void setOrderPageChecked(int index) {
		String loginType = PbJYDataManager.getInstance().getCurrentUser().getLoginType();
        if (loginType.equals("6")) {
		} else if (loginType.equals("8")) {
            RadioButton bt = (RadioButton) qhRadioGroup.getChildAt(0);
            bt.setChecked(true);
		} else if (loginType.equals("0")) {
			RadioButton bt = null;
            if (index == 0) {
                bt = (RadioButton) zqRadioGroup.getChildAt(0);
            } else {
                bt = (RadioButton) zqRadioGroup.getChildAt(1);
            }
			bt.setChecked(true);
		} else if (loginType.equals("5")) {
			RadioButton bt = null;
			if (index == 0) {
				bt = (RadioButton) zqRadioGroup.getChildAt(0);
			} else {
				bt = (RadioButton) zqRadioGroup.getChildAt(1);
			}
			bt.setChecked(true);
        } else if (loginType.equals("7")) {
            RadioButton bt = (RadioButton) gjsRadioGroup.getChildAt(0);
            bt.setChecked(true);
		} else if (loginType.equals("10")) {
			RadioButton bt = (RadioButton) xhRadioGroup.getChildAt(0);
			bt.setChecked(true);
		}
	}
	
	/**
	 * 校验是否登录，未登录时跳转登录页
	 */
	private boolean checkUserValid() {
		// When the check fails, a login-page command goes to the UI manager with pageId set to the
		// login page id. The result is returned either way, so callers must stop on false
		// themselves.
		boolean isUserValid = PbJYDataManager.getInstance().checkCurrentUserValid();
		
		if (!isUserValid) {
			Intent intent = new Intent();
			
			intent.putExtra("pageId", PbUIPageDef.PBPAGE_ID_TRADE_LOGIN);
			PbUICommand uiCommand = new PbUICommand(PbUIPageDef.PBPAGE_ID_TRADE_LOGIN, PbTradeDetailActivity.this, intent, true);
			PbUIManager.getInstance().execUICommand(uiCommand);
		}
		
		return isUserValid;
	}

	/**
	 * Back first closes an open end drawer in the order fragment. Next it lets the order fragment
	 * leave its search layout, unless that fragment reports a direct back. Only after both does it
	 * leave the activity.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawerLayout = null;
		if (null != newTradeOrderFragment) {
			drawerLayout = (DrawerLayout) newTradeOrderFragment.viewHolder.findViewById(R.id.drawer_layout);
		}
		
		if (null != drawerLayout && drawerLayout.isDrawerOpen(Gravity.END)) {
			drawerLayout.closeDrawer(Gravity.END);
			
			return;
		}
		
		boolean isDirectBack = true;
		
		if (null != newTradeOrderFragment && currentFragment instanceof PbNewTradeOrderFragment) {
			isDirectBack = !newTradeOrderFragment.isSearchLayoutShowing() || newTradeOrderFragment.isDirectBack();
		}
		
		if (isDirectBack) {
			super.onBackPressed();
		} else {
			newTradeOrderFragment.onBackPressed();
		}
	}

	
	
	/**
	 * 网络连接恢复后，让当前页面重新订阅行情
	 */
	@Override
	public void requestHqPush() {
		// Forwards only to the current fragment, and only when it implements the same refresh
		// interface.
		if (null != currentFragment && currentFragment instanceof PbAutoRefreshHqWithNetworkInter) {
			PbLog.d("交易页==>网络连接恢复,重新订阅行情信息,当前fragment:" + currentFragment);
			((PbAutoRefreshHqWithNetworkInter)currentFragment).requestHqPush();
		}
	}
	
//	转指定圈数，转动期间刷新按钮不可点击
	public void startUpdateAnimation(int times) {
		// Disables the refresh button for the length of the spin. stopUpdateAnimation must be
		// called to make it clickable again.
		startRotation(times);
		updateView.setClickable(false);
	}
//	转指定圈数
	final void startRotation(int times) {
		// Each pass turns 360 degrees about the view's center in 500 ms at constant speed, and
		// fill-after holds the end angle. The repeat count is extra passes after the first, so a
		// value of n gives n+1 turns: 1 gives two turns over 1000 ms.
		if (null == rotateAnimation) {
	        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
	        		Animation.RELATIVE_TO_SELF,0.5f);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setDuration(500);
	        rotateAnimation.setFillAfter(true);
		}
		
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setRepeatCount(times);
		
		updateView.startAnimation(rotateAnimation);
	}
//  停止转圈圈
	public void stopUpdateAnimation() {
		// Clears any running spin and makes the refresh button clickable again, undoing
		// startUpdateAnimation.
		updateView.clearAnimation();
		updateView.setClickable(true);
	}

	/**
	 * Looks the connection-state view up by id on every call instead of caching it.
	 */
	public RelativeLayout getJYStatusView() {
		return (RelativeLayout) findViewById(R.id.rl_hq_connect_state);
	}
}
