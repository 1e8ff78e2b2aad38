/*
 * Keeps app-wide settings and session state in one lazily created singleton. initAppPrivate must
 * run first, because every file path, preference lookup and network check goes through the stored
 * context. Settings are parsed anew from the main and trade ini files on each getter call.
 * readAppSetting lets the config-center "settings" object win over the main file's [app] section,
 * once setConfigCenterJson and then initSettingsFromConfigCenter have installed it. User choices
 * and first-run flags go to one preference group, the cloud token lives in a lazily read JSON
 * file, and hqReconnectCheck counts quote timeouts to reconnect the quote service held by
 * PbHQDataManager.
 */
package com.galrero.uimanager.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 全局设置和会话状态。设置来自打包的配置文件（assets），应用文件目录 pbres/ 下有同名文件时先读它；
 * 用户设置存在 SharedPreferences（PbPreferenceEngine）
 */
public class PbGlobalData {
	private static final String TAG = "PbGlobalData";

	public static final String MAIN_CFG = "PbMainCfg.ini";
	public static final String TRADE_CFG = "PbTradeCfg.ini";
	public static final String PRIVACY_CFG = "PbPrivacy.json";
	public static final String STARTUP_IMG = "pb_startup_img.png";
	private static final String TOKEN_FILE = "PbCloudToken.json";
	/**
	 * Preference group name shared by every user setting and first-run flag below.
	 */
	private static final String SETTING_PREF = "MySettingConfig";

	private static PbGlobalData instance = null;

	/**
	 * Null until initAppPrivate. Without it, methods that need it return the bare file name, false
	 * or null instead.
	 */
	private Context mContext;
	/**
	 * Option last stored by setCurrentOption; the same object is handed back to readers.
	 */
	private PbCodeInfo mCurrentOption;
	/**
	 * The getters hand out these same list instances, so callers fill and clear the shared lists
	 * directly.
	 */
	private final ArrayList<PbTrendRecord> mTrendDataArray = new ArrayList<>();
	private final ArrayList<PbTrendRecord> mTrendStockDataArray = new ArrayList<>();
	private JSONObject mCloudToken;
	/**
	 * Set true by the first load attempt and by any set or clear, so the token file is read at
	 * most once; after a clear the file's token stays hidden until a new one is set.
	 */
	private boolean mCloudTokenLoaded = false;
	/**
	 * Raw config-center JSON, plus its "settings" object in the next field; that object stays null
	 * until initSettingsFromConfigCenter, so before that readAppSetting uses only the ini file.
	 */
	private JSONObject mConfigCenterJson;
	private JSONObject mConfigCenterSettings;

	// 行情超时计数，见 hqReconnectCheck
	private int hqTimeoutCount = 0;
	/**
	 * Time of the first timeout in the current 60-second window, paired with hqTimeoutCount.
	 */
	private long hqFirstTimeoutTime = 0;

	private PbGlobalData() {
	}

	/**
	 * Synchronized so concurrent first calls still share one instance.
	 */
	public static synchronized PbGlobalData getInstance() {
		if (instance == null) {
			instance = new PbGlobalData();
		}
		return instance;
	}

	/**
	 * 保存应用上下文（PbMobileApplication.onCreate 和启动页调用），之后的设置都从配置文件读
	 */
	public void initAppPrivate(Context context) {
		if (context != null) {
			// The application context is kept when there is one, so the singleton does not hold on
			// to the activity or page that called it.
			mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	public Context getContext() {
		return mContext;
	}

	// ---------- 配置文件 ----------

	/**
	 * pbres 下同名文件的路径（不论文件是否存在）
	 */
	public String getPbresConfPathWithFileName(String fileName) {
		// Without a context the bare file name is returned and used as the path.
		if (mContext == null) {
			return fileName;
		}
		// For "PbMainCfg.ini" this gives the pbres folder under the app files directory plus that
		// name.
		return new File(new File(mContext.getFilesDir(), "pbres"), fileName).getPath();
	}

	/**
	 * 读配置文件：pbres 下有则读它，否则读 assets 里的同名文件
	 */
	private String readConfText(String fileName) {
		return new PbFileService(mContext).readFileWithPath(getPbresConfPathWithFileName(fileName));
	}

	/**
	 * Parsed anew on every call, so an updated pbres file is seen on the next read.
	 */
	private PbIniFile getMainCfg() {
		return new PbIniFile(readConfText(MAIN_CFG));
	}

	/**
	 * 主配置 [app] 的值，配置中心下发的 settings 里有同名键时用它
	 */
	private String readAppSetting(String key, String defValue) {
		JSONObject settings = mConfigCenterSettings;
		// Any key present with a non-null value wins, even an empty string; only a missing or null
		// entry falls through to the ini file.
		if (settings != null && settings.get(key) != null) {
			return settings.getAsString(key);
		}
		return getMainCfg().ReadString("app", key, defValue);
	}

	public PbIniFile getTradeCfgIni() {
		String text = readConfText(TRADE_CFG);
		// A null text means no trade config, and callers such as getAutoCancelSeconds then use
		// their defaults.
		if (text == null) {
			return null;
		}
		return new PbIniFile(text);
	}

	private ArrayList<String> readList(String section, String key) {
		ArrayList<String> list = new ArrayList<>();
		String value = getMainCfg().ReadString(section, key, "");
		// Items are trimmed and blanks dropped: " A, ,B" gives [A, B], and an empty value gives an
		// empty list.
		for (String item : value.split(",")) {
			if (!item.trim().isEmpty()) {
				list.add(item.trim());
			}
		}
		return list;
	}

	/**
	 * 支持的行情类型（主配置 [hq] SupportTypes，逗号分隔）
	 */
	public boolean isHQSupport(String type) {
		return readList("hq", "SupportTypes").contains(type);
	}

	/** 股票期权市场 */
	public ArrayList<String> getQQHQMarketFromMainCfg() {
		return readList("hq", "QQMarket");
	}

	/** 期货期权市场 */
	public ArrayList<String> getQHQQHQMarketFromMainCfg() {
		return readList("hq", "QHQQMarket");
	}

	public String getAppVersion() {
		// The ini Version takes precedence. The package versionName is used only when it is empty,
		// and a lookup failure yields "".
		String version = getMainCfg().ReadString("app", "Version", "");
		if (version.isEmpty() && mContext != null) {
			try {
				version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			} catch (Exception e) {
				version = "";
			}
		}
		return version == null ? "" : version;
	}

	public int getStartUpTimeoutSeconds() {
		// The config-center value comes first, then [app] StartUpTimeout; zero or negative results
		// give 20 seconds.
		int seconds = PbSTD.StringToInt(readAppSetting("StartUpTimeout", "20"));
		return seconds > 0 ? seconds : 20;
	}

	public boolean isLoadProgressMsgShow() {
		return PbSTD.StringToInt(readAppSetting("LoadProgressMsgShow", "1")) == 1;
	}

	public String getConfigCenterUrl() {
		// Read from the ini file only; config-center settings do not override this key.
		return getMainCfg().ReadString("app", "ConfigCenterUrl", "");
	}

	public boolean get3vEnable() {
		return getMainCfg().ReadInt("trade", "Enable3V", 0) == 1;
	}

	public boolean isQhSupportDemolitionOrder() {
		return getMainCfg().ReadInt("trade", "QhSupportDemolitionOrder", 0) == 1;
	}

	/**
	 * 快捷下单未成交自动撤单的等待秒数（交易配置 [quicktrade] AutoCancelTime）
	 */
	public int getAutoCancelSeconds() {
		PbIniFile ini = getTradeCfgIni();
		// A missing trade config and a missing key both give 10 seconds.
		return ini == null ? 10 : ini.ReadInt("quicktrade", "AutoCancelTime", 10);
	}

	// ---------- 隐私政策 ----------

	public String readFieldFromPrivacy(String field) {
		String text = readConfText(PRIVACY_CFG);
		if (text == null) {
			return "";
		}
		try {
			// Unparsable text or a top level that is not an object yields "", as does a missing
			// field.
			Object obj = JSONValue.parse(text);
			if (obj instanceof JSONObject) {
				String value = ((JSONObject) obj).getAsString(field);
				return value == null ? "" : value;
			}
		} catch (Exception e) {
			PbLog.e(TAG, "privacy config parse failed");
		}
		return "";
	}

	public String getPrivacyPoliciesMarkUrl() {
		return readAppSetting("PrivacyMarkUrl", "");
	}

	public String getPrivacyPoliciesVersion() {
		return readFieldFromPrivacy("version");
	}

	/**
	 * 留痕记录的操作步骤：用户看过的两个链接和同意的时间
	 */
	public JSONObject getPrivacyPoliciesSteps() {
		JSONObject steps = new JSONObject();
		steps.put("privacyPolicyUrl", readFieldFromPrivacy("privacyPolicyUrl"));
		steps.put("userAgreementUrl", readFieldFromPrivacy("userAgreementUrl"));
		steps.put("operation", "agree");
		// Formatted to the second with a fixed locale, so the digits don't depend on the device
		// language.
		steps.put("operateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		return steps;
	}

	// ---------- 启动状态 ----------

	/**
	 * 本版本第一次启动时为 true（记下当前版本）
	 */
	public boolean isNewVersion() {
		String version = getAppVersion();
		String last = PbPreferenceEngine.getInstance().getString(SETTING_PREF, "LastAppVersion", "");
		// When the versions differ the new one is saved, so only the first call after an update
		// returns true; every later call returns false.
		if (version.equals(last)) {
			return false;
		}
		PbPreferenceEngine.getInstance().saveString(SETTING_PREF, "LastAppVersion", version);
		return true;
	}

	/**
	 * 安装后第一次进入主页前为 true（记下已进入）
	 */
	public boolean isFirstInstalled() {
		// Saves the flag on the first call, so this returns true once per install and false
		// afterwards.
		int installed = PbPreferenceEngine.getInstance().getInt(SETTING_PREF, "FirstInstalled", 0);
		if (installed == 1) {
			return false;
		}
		PbPreferenceEngine.getInstance().saveInt(SETTING_PREF, "FirstInstalled", 1);
		return true;
	}

	public boolean isStartupImgExist() {
		if (mContext == null) {
			return false;
		}
		// Looks only at the pbres copy of the image.
		return new File(getPbresConfPathWithFileName(STARTUP_IMG)).isFile();
	}

	public void setIgnoringBatteryOptimizations(boolean ignoring) {
		PbPreferenceEngine.getInstance().saveInt(SETTING_PREF, "IgnoringBatteryOptimizations", ignoring ? 1 : 0);
	}

	// ---------- 涨跌参考价 ----------

	/**
	 * 涨跌比较的参考价类型：0、1、2 对应设置页的三个选项；未设置时证券（ZQ）为 0，其余为 1
	 */
	public int getZDPriceType(String group) {
		// One key per group: group "QH" reads ZDPriceType_QH with default 1, while "ZQ" defaults
		// to 0.
		int def = "ZQ".equals(group) ? 0 : 1;
		return PbPreferenceEngine.getInstance().getInt(SETTING_PREF, "ZDPriceType_" + group, def);
	}

	public void setZDPriceType(String group, int type) {
		PbPreferenceEngine.getInstance().saveInt(SETTING_PREF, "ZDPriceType_" + group, type);
	}

	// ---------- 云认证 token ----------

	private File getTokenFile() {
		return mContext == null ? null : new File(mContext.getFilesDir(), TOKEN_FILE);
	}

	public synchronized void setCloudCertifyTokenInfo(JSONObject token) {
		mCloudToken = token;
		mCloudTokenLoaded = true;
		File file = getTokenFile();
		// A null token clears memory but leaves any saved file; without a context the token is
		// kept in memory only.
		if (token == null || file == null) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Written as UTF-8 JSON text, the same text getCloudCertifyTokenInfo parses back.
			out.write(token.toJSONString().getBytes("UTF-8"));
		} catch (Exception e) {
			PbLog.e(TAG, "save token failed");
		}
	}

	/**
	 * 保存的 token，没有或已清除时为 null
	 */
	public synchronized JSONObject getCloudCertifyTokenInfo() {
		// Loads once only: a missing or malformed file leaves the token null and is not retried.
		if (!mCloudTokenLoaded) {
			mCloudTokenLoaded = true;
			File file = getTokenFile();
			if (file != null && file.isFile()) {
				try {
					Object obj = JSONValue.parse(new PbFileService(mContext).readFileWithPath(file.getPath()));
					if (obj instanceof JSONObject) {
						mCloudToken = (JSONObject) obj;
					}
				} catch (Exception e) {
					mCloudToken = null;
				}
			}
		}
		return mCloudToken;
	}

	public synchronized void clearCloudCertifyTokenInfo() {
		// Clears memory only. The loaded flag stops the file from being read again;
		// deleteTokenFile removes the file itself.
		mCloudToken = null;
		mCloudTokenLoaded = true;
	}

	public synchronized void deleteTokenFile() {
		File file = getTokenFile();
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * token 的 "expireTime"（毫秒，或秒）已过时为 true；没有 token 或没有期限时为 false
	 */
	public boolean isCloudCertifyTokenExpired() {
		JSONObject token = getCloudCertifyTokenInfo();
		if (token == null || token.get("expireTime") == null) {
			return false;
		}
		// The value is parsed as a number and truncated toward zero.
		long expire = (long) PbSTD.StringToDouble(token.getAsString("expireTime"));
		if (expire <= 0) {
			return false;
		}
		// Values under 100000000000 are taken as seconds, so 5000 becomes 5000000 ms; millisecond
		// values already lie above that bound.
		if (expire < 100000000000L) {
			expire *= 1000;
		}
		return expire < System.currentTimeMillis();
	}

	// ---------- 配置中心 ----------

	public JSONObject getConfigCenterJson() {
		return mConfigCenterJson;
	}

	/**
	 * Settings lookups don't change until initSettingsFromConfigCenter runs.
	 */
	public void setConfigCenterJson(JSONObject json) {
		mConfigCenterJson = json;
	}

	/**
	 * 配置中心 JSON 的 "settings" 对象覆盖主配置 [app] 中的同名设置（StartUpTimeout、PrivacyMarkUrl ...）
	 */
	public void initSettingsFromConfigCenter() {
		JSONObject json = mConfigCenterJson;
		Object settings = json == null ? null : json.get("settings");
		// A missing or non-object "settings" drops any earlier override, so readAppSetting goes
		// back to the ini values.
		mConfigCenterSettings = settings instanceof JSONObject ? (JSONObject) settings : null;
	}

	// ---------- 行情相关 ----------

	/** 主力合约信息和现货交易合约表没有页面读，这两个调用不做事 */
	public void initZLHY() {
	}

	public void initXHTradeHY() {
	}

	public PbCodeInfo getCurrentOption() {
		return mCurrentOption;
	}

	public void setCurrentOption(PbCodeInfo codeInfo) {
		mCurrentOption = codeInfo;
	}

	public ArrayList<PbTrendRecord> getTrendDataArray() {
		return mTrendDataArray;
	}

	public ArrayList<PbTrendRecord> getTrendStockDataArray() {
		return mTrendStockDataArray;
	}

	public boolean getNetWorkStatus() {
		if (mContext == null) {
			return false;
		}
		// Returns false without the service, without an active network, or when that network is
		// not connected.
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 行情请求超时后调用：60 秒内超时满 3 次且网络可用时，重连行情
	 */
	public synchronized void hqReconnectCheck() {
		long now = System.currentTimeMillis();
		// A new window starts on the first timeout, or when more than 60 s have passed since the
		// window's first timeout.
		if (hqTimeoutCount == 0 || now - hqFirstTimeoutTime > 60 * 1000) {
			hqTimeoutCount = 0;
			hqFirstTimeoutTime = now;
		}
		hqTimeoutCount++;
		// Example: timeouts at 0 s, 20 s and 50 s reach 3 and reconnect if the network is up; a
		// third one at 70 s opens a new window with count 1 instead. While the network is down the
		// count keeps growing, so the next timeout in the window after it returns reconnects.
		if (hqTimeoutCount < 3 || !getNetWorkStatus()) {
			return;
		}
		// Reset before reconnecting, so three more timeouts are needed to trigger the next one.
		hqTimeoutCount = 0;
		PbHQService hq = PbHQDataManager.getInstance().getHQService();
		if (hq != null) {
			PbLog.d(TAG, "hq timeout, reconnect");
			hq.HQReConnect(-1);
		}
	}
}
