/*
 * Declares a flat table of integer page identifiers, one public static int per screen, for code
 * elsewhere to compare or pass when choosing which page to open. Values are grouped by their
 * digits: 801xxx for market-quote screens, 802xxx and 902xxx for trading, 803xxx for the
 * watchlist, 805xxx for personal and settings screens, 904xxx for news, plus outliers such as
 * 500001, 600000, 999001 and 19999. Within a trading block, entry and order pages start with 8,
 * and query pages keep digits two to four but start with 9; for example, 802100 is the stock
 * trading home and 902103 its order list. SEPERATE_JSD_PAGEID is the only field that is not final,
 * so it is the only value here that can change at run time.
 */
package com.galrero.uimanager.uidefine;

/**
 * Declares only static fields, so callers read them through the class name; the implicit public
 * constructor gives an object with no state of its own.
 */
public class PbUIPageDef {
	
	/**
	 * -1 is below every page id in this class, all of which are positive, so it can never equal a
	 * real page when compared against them.
	 */
	public final static int PB_BACK = -1;
				   
	
	/**
	 * The 6000xx ids sit apart from the 8xxxxx and 9xxxxx page blocks; the two navigator levels
	 * differ only in the last digit, 600001 and 600002.
	 */
	public final static int PBPAGE_ID_EXIT_SDK		    = 600000;
	public final static int PBPAGE_ID_FIRST_NAVIGATOR   = 600001; 	  //一级底部导航列表页面
	public final static int PBPAGE_ID_SECOND_NAVIGATOR  = 600002;	  //二级底部导航列表页面
	
	
	/**
	 * The 8000xx block is not declared in numeric order: 800011 follows 800000 here and 800013
	 * comes after 800019 further down. Numbers 800002 to 800005, 800012 and 800014 are unused in
	 * this class, so check the whole block before picking a new one.
	 */
	public final static int PBPAGE_ID_LOADING			= 800000; 	  //启动初始化界面
	public final static int PBPAGE_ID_AUTH_RESTART		= 800011; 	  //重新授权页面
	
	public final static int PBPAGE_ID_HOME_AUTH			= 800001; 	  //自动登录页面
	/**
	 * 999001 lies far from the standard auto-login id 800001, so any check for the 8000xx range
	 * would not include this variant.
	 */
	public final static int PBPAGE_ID_HOME_AUTH_MEIERYA = 999001;		  //定制自动登录页面
	/**
	 * Not final, so any code may reassign it; it is also not a compile-time constant, so it cannot
	 * be a switch case label and its current value is read on each access.
	 */
	public static int SEPERATE_JSD_PAGEID				= 19999;
	
	public final static int PBPAGE_ID_CALL_PHONE	    = 800007; 	  //一键拨号页面
	public final static int PBPAGE_ID_OPEN_ACC		    = 800006; 	  //开户页面
	/**
	 * 投资者自主开户
	 */
	public final static int PBPAGE_ID_ZQ_OPEN_ACC		    = 800015;		  //自主开户页面
	/**
	 * 其他类型券商开户
	 */
	public final static int PBPAGE_ID_CUSTOM_OPEN_ACC		    = 800018;		  //自定义开户页面

	public final static int PBPAGE_ID_SET_PESTURES_PWD	= 800008; 	  //设置手势密码界面
	public final static int PBPAGE_ID_VER_PESTURES_PWD	= 800009; 	  //验证手势密码界面
	public final static int PBPAGE_ID_WD			    = 800010;
	
	/**
	 * The search pages use 800013 and 800017 to 800020, declared out of numeric order.
	 */
	public final static int PBPAGE_ID_QQ_TJD_SEARCH			    = 800020; 	  //期权条件单选股页面
	public final static int PBPAGE_ID_DONGWU_ZT			    	= 800016;
	public final static int PBPAGE_ID_QH_QQ_QUICK_SEARCH		= 800017; 	  //期货期权快速搜索界面
	public final static int PBPAGE_ID_QH_QHQQ_SEARCH			= 800019; 	  //期货期权快速搜索返回界面
	public final static int PBPAGE_ID_SEARCH_ALL				= 800013; 	  //全局搜索界面


	
	/**
	 * The standard home 900001 and the customized homes 500001 and 700001 share the ending 0001
	 * but start with different digits. Each variant is therefore its own id.
	 */
	public final static int PBPAGE_ID_HOMEPAGE			= 900001;		  //首页-新首页
	public final static int PBPAGE_ID_HOMEPAGE_SHENWAN	= 500001;		  //APP综合首页---定制化
	public final static int PBPAGE_ID_HOMEPAGE_STATEBAR	= 700001;		  //APP首页---定制化
	public final static int PBPAGE_ID_MINE_STATEBAR		= 705001;		  //APP个人中心---定制化
	
	/**
	 * Shares the 820xxx range with the investor-info and risk pages below, which step by ten from
	 * 820000 to 820030, and with MINI_HQ at 820110.
	 */
	public final static int PBPAGE_ID_NET_MARKET   		= 820040;		      //行情切换
	
	public final static int PBPAGE_ID_H5   				= 900005;	 		//原生H5页面
	public final static int PBPAGE_ID_STATE_H5   		= 900014;	 		//带状态栏的H5页面
	
	
	
	/**
	 * 905010 is the only 9-prefixed id in this jump group; it differs from the video-witness page
	 * 805010 only in its first digit, so a one-digit slip opens the other screen.
	 */
	public final static int PBPAGE_ID_CHANGE_PWD				= 905010;		  //第三方跳转行情--修改登录交易密码
	public final static int PBPAGE_ID_ACCOUNT_MANAGER 			= 805011;		  //第三方跳转行情--账号管理页面
	public final static int PBPAGE_ID_JY_SETTING				= 805006;		  //第三方跳转行情--修改交易设置页面
	public final static int PBPAGE_ID_SYS_SETTING				= 805007;		  //第三方跳转行情--修改常规设置页面
	public final static int PBPAGE_ID_SYS_ADDRESS				= 805008;		  //第三方跳转行情--修改服务器设置页面
	public final static int PBPAGE_ID_CLOUDROOM_VEDIO			= 805010;		  //第三方跳转行情--开始视频见证页面
	public final static int PBPAGE_ID_REGISTER					= 805005;		  //第三方跳转行情--客户注册页面
	
	
	
	/**
	 * The 805xxx ids used in this class are 805001, 805004 to 805011 and 805021 to 805024; 805002,
	 * 805003 and 805012 to 805020 are free.
	 */
	public final static int PBPAGE_ID_MINE						= 805001;		  //我的
	public final static int PBPAGE_ID_ABOUT						= 805009;		  //关于
	public final static int PBPAGE_ID_JY_ACCOUT_BIND			= 805004;		  //银期绑定
	public final static int PBPAGE_ID_HQ_LOGIN					= 805024;		  //行情非交易登录
	/**
	 * These four ids step by ten (820000, 820010, 820020, 820030), not by one like the 805xxx
	 * pages around them.
	 */
	public final static int PBPAGE_ID_PERSONAL_INFO				= 820000;		  //投资者信息
	public final static int PBPAGE_ID_RISK_CAP_TEST				= 820010;		  //风险测评
	public final static int PBPAGE_ID_RISK_CAP_NOTIFY			= 820020;		  //风险告知书
	public final static int PBPAGE_ID_RISK_WARNING_SIGN			= 820030;		  //风险警示单签署
	public final static int PBPAGE_ID_USER_AGREEMENT			= 805022;		  //用户协议
	public final static int PBPAGE_ID_PRIVACY_POLICY			= 805021;		  //隐私政策
	public final static int PBPAGE_ID_PHONE_MODIFY				= 805023;		  //手机号修改
	public final static int PBPAGE_ID_H5_NATIVE					= 900004;		  //内部H5页面
	public final static int PBPAGE_ID_SYSTEM_BROWSER			= 900003;		  //系统浏览器
	public final static int PBPAGE_ID_MSG_CENTER				= 905003;		  //消息中心
	public final static int PBPAGE_ID_LOG_UPLOAD				= 905012;		  //日志上传
	public final static int PBPAGE_ID_USER_CENTER				= 905002;		  //个人中心
	
	/**
	 * The watchlist base is 803000, and its variants take 803001 to 803003 in a different order
	 * than they are declared.
	 */
	public final static int PBPAGE_ID_SELFSTOCK		  		 	= 803000; 	 //自选股
	public final static int PBPAGE_ID_SELFSTOCK_BACK		  	= 803002; 	 //行情返回自选股
	public final static int PBPAGE_ID_SELFSTOCK_EDIT		  	= 803001; 	 //自选股编辑
	public final static int PBPAGE_ID_SELFSTOCK_MULTICOLUMN		= 803003; 	 //分栏自选股

	public final static int PBPAGE_ID_TOOL					     	= 909000; 	 //常用工具

	
	/**
	 * News ids run contiguously from 904000 to 904003, with the list at the base value.
	 */
	public final static int PBPAGE_ID_NEWS_CJRL				    = 904001;		  //财经日历
	public final static int PBPAGE_ID_NEWS_LIST					= 904000;		  //新闻列表
	public final static int PBPAGE_ID_NEWS_HOME					= 904003;		  //新闻首页
	public final static int PBPAGE_ID_NEWS_DETAIL				= 904002;		  //新闻详情
	
	/**
	 * 809001 and 809002 carry the same label as the base 809000, so these three pages differ only
	 * by value.
	 */
	public final static int PBPAGE_ID_ThirdAPP				= 809000;		  //第三方应用
	public final static int PBPAGE_ID_ThirdAPP_1			= 809001;		  //第三方应用
	public final static int PBPAGE_ID_ThirdAPP_2			= 809002;		  //第三方应用
	
	//铃声选择
	public final static int PBPAGE_ID_RING_SELECTION				= 804001;
	
	public final static int PBPAGE_ID_YTZ_MANAGEMENT				= 808000;		  //银投资管理页面
	
	
	/**
	 * Lacks the PBPAGE_ID_ prefix of its neighbours but uses the same 820xxx range as the
	 * investor-info pages.
	 */
	public final static int MINI_HQ									= 820110;	//迷你行情
	
	public final static int PBPAGE_ID_FAXIAN					= 907000;		  //发现
	/**
	 * 802000 is the root of the 802xxx trade range; 802001 to 802007 below are login and settings
	 * pages shared by all markets rather than tied to one.
	 */
	public final static int PBPAGE_ID_TRADE					    = 802000;		//第三方跳交易
	public final static int PBPAGE_ID_LICAI						= 906000;		//理财
	
	
	/** 行情 */
	public final static int PBPAGE_ID_HQ								= 801000;		//行情
	/**
	 * 801000 to 801003 give the market root, detail, landscape detail and search. Every market
	 * block below except 801600 repeats this with its own detail and landscape pair, for example
	 * 801109 and 801110 for stocks.
	 */
	public final static int PBPAGE_ID_STOCK_DETAIL						= 801001;		//个股详情
	public final static int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL			= 801002;		//个股横屏详情
	public final static int PBPAGE_ID_STOCK_SEARCH						= 801003;		//个股搜索
	
	/** 行情-股票 */
	public final static int PBPAGE_ID_HQ_STOCK							= 801100;
	/**
	 * Stock quote pages fill 801101 to 801113 under the base 801100, with the detail pair 801109
	 * and 801110 placed between list pages, so the next stock id is 801114.
	 */
	public final static int PBPAGE_ID_HQ_STOCK_HS						= 801101;
	public final static int PBPAGE_ID_HQ_STOCK_GZ						= 801102;
	public final static int PBPAGE_ID_HQ_STOCK_BK						= 801103;
	public final static int PBPAGE_ID_HQ_STOCK_MG						= 801104;
	public final static int PBPAGE_ID_HQ_STOCK_HK						= 801105;
	public final static int PBPAGE_ID_HQ_STOCK_HGT						= 801106;
	public final static int PBPAGE_ID_HQ_STOCK_HS_LIST					= 801107;
	public final static int PBPAGE_ID_HQ_STOCK_GZ_LIST					= 801108;
	public final static int PBPAGE_ID_STOCK_DETAIL_GUPIAO				= 801109;
	public final static int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_GUPIAO		= 801110;
	public final static int PBPAGE_ID_HQ_STOCK_HY						= 801111;
	public final static int PBPAGE_ID_HQ_STOCK_DQ						= 801112;
	public final static int PBPAGE_ID_HQ_STOCK_ZT						= 801113;
	
	/** 行情-期权 */
	public final static int PBPAGE_ID_HQ_OPTION							= 801200;
	/**
	 * The option quote block uses 801201 to 801204, with list pages before its detail pair.
	 */
	public final static int PBPAGE_ID_HQ_OPTION_SX						= 801201;
	public final static int PBPAGE_ID_HQ_OPTION_RCHY					= 801202;
	public final static int PBPAGE_ID_STOCK_DETAIL_QIQUAN				= 801203;
	public final static int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QIQUAN		= 801204;
	
	/** 行情-期货 */
	public final static int PBPAGE_ID_HQ_QH								= 801300;
	/**
	 * The futures block 8013xx also holds futures-option pages from 801310 to 801314; 801309 is
	 * unused.
	 */
	public final static int PBPAGE_ID_HQ_QH_ZLHY						= 801301;
	public final static int PBPAGE_ID_HQ_QH_ZJS							= 801302;
	public final static int PBPAGE_ID_HQ_QH_SQS							= 801303;
	public final static int PBPAGE_ID_HQ_QH_ZSS							= 801304;
	public final static int PBPAGE_ID_HQ_QH_DSS							= 801305;
	public final static int PBPAGE_ID_STOCK_DETAIL_QIHUO				= 801306;
	public final static int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QIHUO		= 801307;
	public final static int PBPAGE_ID_HQ_QH_NYZX						= 801308;
	public final static int PBPAGE_ID_HQ_QHQQ_TX						= 801310;
	public final static int PBPAGE_ID_HQ_QHQQ_SX						= 801311;
	public final static int PBPAGE_ID_HQ_QHQQ_RCHY						= 801312;
	public final static int PBPAGE_ID_STOCK_DETAIL_QHQQ					= 801313;
	public final static int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QHQQ		= 801314;
	
	/** 行情-现货 */
	public final static int PBPAGE_ID_HQ_XH								= 801400;
	/**
	 * Spot and precious-metal blocks use the same layout: 01 for the list, 02 for detail, 03 for
	 * landscape detail.
	 */
	public final static int PBPAGE_ID_HQ_XH_RCHY						= 801401;
	public final static int PBPAGE_ID_STOCK_DETAIL_XIANHUO				= 801402;
	public final static int PBPAGE_ID_STOCK_DETAIL_LANDSCAPE_DETAIL_XIANHUO	= 801403;
	
	/** 行情-贵金属 */
	public final static int PBPAGE_ID_HQ_GJS							= 801500;
	public final static int PBPAGE_ID_HQ_GJS_RCHY						= 801501;
	public final static int PBPAGE_ID_STOCK_DETAIL_GJS					= 801502;
	public final static int PBPAGE_ID_STOCK_DETAIL_LANDSCAPE_DETAIL_GJS	= 801503;
	
	/**
	 * 801600 has no sub-pages in this class.
	 */
	public final static int PBPAGE_ID_HQ_MINE							= 801600;
	
	/** 行情-外盘 */
	public final static int PBPAGE_ID_HQ_WAIPAN							= 801700;
	/**
	 * 801701 to 801703 follow the same list, detail and landscape-detail layout as the other
	 * market blocks.
	 */
	public final static int PBPAGE_ID_HQ_WP_ALL							= 801701;
	public final static int PBPAGE_ID_STOCK_DETAIL_WAIPAN				= 801702;
	public final static int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_WAIPAN		= 801703;
	
	
	public final static int PBPAGE_ID_TRADE_SETTINGS			= 802001; 	//交易设置
	public final static int PBPAGE_ID_TRADE_LOGIN				= 802002; 	//服务器登录
	public final static int PBPAGE_ID_TRADE_AUTOLOGIN			= 802003; 	//交易自动登录
	public final static int PBPAGE_ID_TRADE_CHANGE_PWD			= 802004; 	//交易修改密码
	public final static int PBPAGE_ID_TRADE_SMS_REGIS			= 802006; 	//绑定手机
	public final static int PBPAGE_ID_TRADE_LOGIN_SUB		    = 802005; 	//子账号登录
	public final static int PBPAGE_ID_TRADE_SERVER_TYPE		    = 802007; 	//服务器类型
	/**
	 * The 8023xx ids from 802309 up mix general trade tools with futures settlement pages inside
	 * the futures trading block. 802340 and 802341 jump past 802315, leaving a gap.
	 */
	public final static int PBPAGE_ID_TRADE_QUICK_SEARCH		    = 802313; 	//快捷键精灵
	public final static int PBPAGE_ID_TRADE_BIND_YJY_DIALOG		    = 802340; 	//绑定已交易画面
	public final static int PBPAGE_ID_TRADE_BIND_YJY_PROGRESS		    = 802341; 	//绑定已交易进度
	public final static int PBPAGE_ID_TRADE_FINGERPRING_BIND		    = 802314; 	//指纹绑定画面
	public final static int PBPAGE_ID_TRADE_FINGER_OPEN		     = 802315; 	//指纹开通画面
	public final static int PBPAGE_ID_TRADE_FUTOPTN_XQ		     	= 802310; 	//期权T型报价盘详情
	public final static int PBPAGE_ID_TRADE_FUTOPTN_ZDC		     	= 802311; 	//期权T型报价盘止盈止损
	public final static int PBPAGE_ID_TRADE_FUTURE_JSDTXT		     	= 802312; 	//结算单原生输入
	public final static int PBPAGE_ID_TRADE_FUTURE_JSDWEB		     	= 802309; 	//结算单H5页面
	
	/**
	 * 802207 to 802214 follow the option detail page 802204 within the 8022xx block, declared out
	 * of numeric order.
	 */
	public final static int PBPAGE_ID_TRADE_OPTION_BDSD		     			= 802208; 	//筛单
	public final static int PBPAGE_ID_TRADE_OPTION_ZDXQ		     			= 802209; 	//最大详情
	public final static int PBPAGE_ID_TRADE_OPTION_THREE_V_Fenxi		    = 802210; 	//三视图分析
	public final static int PBPAGE_ID_TRADE_OPTION_THREE_V_WuDang		    = 802211; 	//三视图品种
	public final static int PBPAGE_ID_TRADE_OPTION_ZHCLBZJ_SH		     		= 802212; 	//组合策略保证金-上海
	public final static int PBPAGE_ID_TRADE_OPTION_ZHCLBZJ_SZ		     		= 802213; 	//组合策略保证金-深圳
	public final static int PBPAGE_ID_TRADE_OPTION_HBXQ		     			= 802214; 	//合并详情
	public final static int PBPAGE_ID_TRADE_OPTION_SELECT		     		= 802207; 	//期权选择详情
	
	/**
	 * The stock extras use 802150 to 802152, well after the stock order pages 802101 and 802102.
	 */
	public final static int PBPAGE_ID_TRADE_STOCK_GZNHG		     				= 802152; 	//股转逆回购
	public final static int PBPAGE_ID_TRADE_STOCK_XGSG		     						= 802150; 	//新股申购+网络投票
	public final static int PBPAGE_ID_TRADE_STOCK_XGSG_SGSG		     							= 802151; 	//新股申购+网络投票-申购申购

	/** 交易登录首页-证券 */
	public final static int PBPAGE_ID_TRADE_STOCK		= 802100; 	//交易登录首页
	/**
	 * Buy and sell keep the 8 prefix. The query pages continue the final digits at 103 to 107 with
	 * a 9, so the page after 802102 in this group is 902103, not 802103.
	 */
	public final static int PBPAGE_ID_TRADE_STOCK_BUY	= 802101; 	//证券买入画面
	public final static int PBPAGE_ID_TRADE_STOCK_SELL	= 802102; 	//证券卖出画面
	public final static int PBPAGE_ID_TRADE_STOCK_WT	= 902103; 	//证券委托画面
	public final static int PBPAGE_ID_TRADE_STOCK_CC	= 902104; 	//证券持仓
	public final static int PBPAGE_ID_TRADE_STOCK_MORE	= 902105; 	//证券更多
	public final static int PBPAGE_ID_TRADE_STOCK_CJ	= 902106; 	//证券成交
	public final static int PBPAGE_ID_TRADE_STOCK_YZZZ	= 902107; 	//银证转账

	/** 交易登录首页-期权 */
	public final static int PBPAGE_ID_TRADE_OPTION			= 802200; 	//交易登录首页
	/**
	 * Option query ids used here are 902202, 902203, 902205 to 902208 and 902210 to 902212; 902204
	 * and 902209 are free. The three-view page 902007 lies outside the 9022xx run, and the detail
	 * page 802204 keeps the 8 prefix.
	 */
	public final static int PBPAGE_ID_TRADE_OPTION_XD		= 802201; 	//期权-下单画面
	public final static int PBPAGE_ID_TRADE_OPTION_WT		= 902203; //期权-委托画面
	public final static int PBPAGE_ID_TRADE_OPTION_CC		= 902206; //期权-持仓
	public final static int PBPAGE_ID_TRADE_OPTION_CJ		= 902202; //期权-成交
	public final static int PBPAGE_ID_TRADE_OPTION_MORE		= 902205; //期权-更多
	public final static int PBPAGE_ID_TRADE_OPTION_TJD		= 902207; //期权-条件单
	public final static int PBPAGE_ID_TRADE_OPTION_ZSZY		= 902208; //期权-止盈止损
	public final static int PBPAGE_ID_TRADE_OPTION_YYZZ		= 902210;
	public final static int PBPAGE_ID_TRADE_OPTION_MNKH		= 902212; //期权-模拟开户
	public final static int PBPAGE_ID_TRADE_OPTION_3V		= 902007; //期权-三视图
	public final static int PBPAGE_ID_TRADE_OPTION_XQ		= 802204; 	//详情
	public final static int PBPAGE_ID_TRADE_OPTION_ZJLS		= 902211; //期权-资金流水
	
	
	/** 交易登录首页-期货 */
	public final static int PBPAGE_ID_TRADE_FUTURE			= 802300; 	//交易登录首页
	/**
	 * Futures query pages fill 902302 to 902308 without gaps.
	 */
	public final static int PBPAGE_ID_TRADE_FUTURE_XD		= 802301; // 期货-报单画面
	public final static int PBPAGE_ID_TRADE_FUTURE_WT		= 902302; //期货-委托画面
	public final static int PBPAGE_ID_TRADE_FUTURE_CC		= 902305; //期货-持仓
	public final static int PBPAGE_ID_TRADE_FUTURE_CJ		= 902303; //期货-成交
	public final static int PBPAGE_ID_TRADE_FUTURE_TJD		= 902304; //期货-条件单
	public final static int PBPAGE_ID_TRADE_FUTURE_MORE		= 902306; //期货-更多
	public final static int PBPAGE_ID_TRADE_FUTURE_ZJXZ		= 902307; //期货-追加资金
	public final static int PBPAGE_ID_TRADE_FUTURE_YQZZ		= 902308; //期货-出入金
	
	/**交易登录首页-外盘 ***/
	public final static int PBPAGE_ID_TRADE_WAIPAN			= 802800; 	//交易登录首页
	/**
	 * Foreign-market trading keeps the 8 prefix for order, entrust, trade and position (802801 to
	 * 802804); only the last two pages switch to 902805 and 902806.
	 */
	public final static int PBPAGE_ID_TRADE_WAIPAN_XD		= 802801; // 期货-报单画面
	public final static int PBPAGE_ID_TRADE_WAIPAN_WT		= 802802; //期货-委托画面
	public final static int PBPAGE_ID_TRADE_WAIPAN_CJ		= 802803; //期货-成交
	public final static int PBPAGE_ID_TRADE_WAIPAN_CC		= 802804; //期货-持仓
	public final static int PBPAGE_ID_TRADE_WAIPAN_MORE		= 902805; //期货-更多
	public final static int PBPAGE_ID_TRADE_WAIPAN_ZJXZ		= 902806; //期货-追加资金
	
	
	
	/** 交易登录首页-融资融券 */
	public final static int PBPAGE_ID_TRADE_STOCK_RZRQ				= 802500; 	//交易登录首页
	/**
	 * Margin order pages use 802501 to 802507. The query pages continue at 902508 to 902513, so
	 * the prefix changes where the order pages stop.
	 */
	public final static int PBPAGE_ID_TRADE_STOCK_RZRQ_RZMR			= 802503; 	//融资买入画面
	public final static int PBPAGE_ID_TRADE_STOCK_RZRQ_SELL			= 802502; 	//融资融券卖出画面
	public final static int PBPAGE_ID_TRADE_STOCK_RZRQ_MQHQ			= 802504; 	//买券还券画面
	public final static int PBPAGE_ID_TRADE_STOCK_RZRQ_RQMC			= 802505; 	//融券卖出画面
	public final static int PBPAGE_ID_TRADE_STOCK_RZRQ_MQHK			= 802506; 	//卖券还款画面
	public final static int PBPAGE_ID_TRADE_STOCK_RZRQ_XQHQ			= 802507; 	//现券还券画面
	public final static int PBPAGE_ID_TRADE_STOCK_RZRQ_BUY 			= 802501; 	//融资融券买入画面
	
	
	public final static int PBPAGE_ID_TRADE_STOCK_RZRQ_CC 			= 902510; 	//融资融券持仓
	public final static int PBPAGE_ID_TRADE_STOCK_RZRQ_WT 			= 902509; 	//融资融券委托
	public final static int PBPAGE_ID_TRADE_STOCK_RZRQ_CJ 			= 902512; 	//融资融券成交
	public final static int PBPAGE_ID_TRADE_STOCK_RZRQ_MORE 		= 902511; 	//融资融券更多
	public final static int PBPAGE_ID_TRADE_STOCK_RZRQ_DBPHZ 		= 902513; 	//担保品划转
	public final static int PBPAGE_ID_TRADE_STOCK_RZRQ_XJHK 		= 902508; 	//现金还款
	
	
	/** 交易登录首页-贵金属 */
	public final static int PBPAGE_ID_TRADE_GOLD			= 802600; 	//交易登录首页
	/**
	 * Precious-metal query pages fill 902602 to 902613 without gaps after the order page 802601.
	 */
	public final static int PBPAGE_ID_TRADE_GOLD_XD		 	= 802601; 	//贵金属-现货
	public final static int PBPAGE_ID_TRADE_GOLD_WT		 	= 902602; //贵金属-委托
	public final static int PBPAGE_ID_TRADE_GOLD_CJ		    = 902603; //贵金属-成交
	public final static int PBPAGE_ID_TRADE_GOLD_CC		    = 902604; //贵金属-持仓
	public final static int PBPAGE_ID_TRADE_GOLD_MORE	    = 902605; //期货-更多
	public final static int PBPAGE_ID_TRADE_GOLD_KCCX	    = 902606; //期货-库存查询
	public final static int PBPAGE_ID_TRADE_GOLD_THSQ	    = 902607; //期货-退货申请
	public final static int PBPAGE_ID_TRADE_GOLD_THCX	    = 902608; //期货-退货查询
	public final static int PBPAGE_ID_TRADE_GOLD_LSCJ	    = 902609; //期货-历史成交
	public final static int PBPAGE_ID_TRADE_GOLD_JGSB	    = 902610; //期货-交割申报
	public final static int PBPAGE_ID_TRADE_GOLD_YGZZ	    = 902611; //期货-银贵转账
	public final static int PBPAGE_ID_TRADE_GOLD_YYZZ	    = 902612; //期货-银银转账
	public final static int PBPAGE_ID_TRADE_GOLD_LSWT	    = 902613; //期货-历史委托
	
	/** 交易登录首页-企信 */
	public final static int PBPAGE_ID_TRADE_CASH			= 802700; 	//交易登录首页
	/**
	 * Follows the same split as the other trading blocks: 802701 with an 8, then 902702 to 902707
	 * with a 9.
	 */
	public final static int PBPAGE_ID_TRADE_CASH_XD		 	= 802701; 	//企信-申请
	public final static int PBPAGE_ID_TRADE_CASH_WT		 	= 902702; //企信-合同
	public final static int PBPAGE_ID_TRADE_CASH_CJ		    = 902703; //企信-偿还
	public final static int PBPAGE_ID_TRADE_CASH_CC		    = 902704; //企信-追加
	public final static int PBPAGE_ID_TRADE_CASH_MORE	    = 902705; //期货-更多
	
	public final static int PBPAGE_ID_TRADE_CASH_ZJXZ	    = 902706; //期货-资金下载
	/**
	 * The highest id in this block is 902707; 902708 is the next unused value.
	 */
	public final static int PBPAGE_ID_TRADE_CASH_CRJ	    = 902707; //期货-出入金

}
