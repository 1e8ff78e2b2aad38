/*
 * Holds one account's login data and display settings, which change only through setters that
 * replace null with defaults ("" for login type and title, "0" for the query flag). setNodeNav
 * parses the color once, so callers should read needChangeNavColor before trusting
 * getNodeNavColor.
 */
package com.galrero.uimanager.data;

/**
 * A trade user: one logged-in trade account (its cid is the trade module channel it uses).
 */
public class PbUser {
	private int mCid;
	private String mAccount;
	private String mPassword;
	private String mLoginType;
	private String mIncreQueryFlag;
	private String mNodeNavTitle;
	private int mNodeNavColor;
	private boolean mNeedChangeNavColor;

	public PbUser(int cid, String account, String password) {
		mCid = cid;
		mAccount = account;
		mPassword = password;
		mLoginType = "";
		// Starts in full-query mode.
		mIncreQueryFlag = "0";
		mNodeNavTitle = "";
	}

	public int getCid() {
		return mCid;
	}

	public String getAccount() {
		return mAccount;
	}

	/** "6" 期权, "8" 期货, "9" 外盘期货, "0" 证券, "5" 信用, "7" 贵金属, "10" 现货 */
	public String getLoginType() {
		return mLoginType;
	}

	public void setLoginType(String loginType) {
		mLoginType = loginType == null ? "" : loginType;
	}

	/** "0": positions/orders are queried in full, otherwise incrementally. */
	public String getIncreQueryFlag() {
		return mIncreQueryFlag;
	}

	public void setIncreQueryFlag(String flag) {
		mIncreQueryFlag = flag == null ? "0" : flag;
	}

	/** The title of the account's node (broker branch) for the trade page; "" keeps the default. */
	public String getNodeNavTitle() {
		return mNodeNavTitle;
	}

	public boolean needChangeNavColor() {
		return mNeedChangeNavColor;
	}

	public int getNodeNavColor() {
		return mNodeNavColor;
	}

	public void setNodeNav(String title, String colorValue) {
		mNodeNavTitle = title == null ? "" : title;
		// Reset first, so an empty, null or unparsable color leaves the flag false while
		// mNodeNavColor keeps its previous value.
		mNeedChangeNavColor = false;
		if (colorValue != null && !colorValue.isEmpty()) {
			try {
				// Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB"; anything else
				// throws and is caught below.
				mNodeNavColor = android.graphics.Color.parseColor(colorValue);
				mNeedChangeNavColor = true;
			} catch (IllegalArgumentException e) {
				mNeedChangeNavColor = false;
			}
		}
	}

	/** Checks a password against the one this user logged in with. */
	public boolean checkPassword(String password) {
		// A null stored password never matches, and a null argument never matches because
		// equals(null) is false.
		return mPassword != null && mPassword.equals(password);
	}
}
