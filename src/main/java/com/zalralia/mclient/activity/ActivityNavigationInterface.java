/*
 * Shared navigation contract for activities: result codes passed through setResult, guest and
 * member status values, a shortcut bar view id, authorization key names, and three refresh and
 * navigation callbacks that each implementer must provide.
 */
package com.zalralia.mclient.activity;

import java.util.Map;

public interface ActivityNavigationInterface {
	public static final String ACTIVITY_STRING_GO_URL = "__MCLIENT_GO_URL";

	public static final String GUEST_USERID = "guest";
	public static final int STATUS_MEMBER = 1;
	public static final int STATUS_GUEST = 2;

	/**
	 * ActivityMultiLookup returns ACTIVITY_RESULT_CODE_LOGOUT after its server request reports
	 * return code 3.
	 */
	public static final int ACTIVITY_RESULT_CODE_REFRESH = 101;
	public static final int ACTIVITY_RESULT_CODE_GO_URL = 102;
	public static final int ACTIVITY_RESULT_CODE_LOGOUT = 103;
	public static final int ACTIVITY_RESULT_CODE_EXIT = 104;
	public static final int ACTIVITY_RESULT_CODE_GO_INDEX = 105;
	// 用户信息修改
	public static final int ACTIVITY_RESULT_CODE_USER_CHANGED = 1006;

	public static final int SHORTCUT_BAR_ID = 100002; // 快捷按钮条ID

	public static final String AUTH_KEY_APP = "app";
	public static final String AUTH_KEY_MENU = "menu";
	public static final String AUTH_KEY_LREC = "lrec";
	public static final String AUTH_KEY_LFORM = "lform";
	public static final String AUTH_KEY_VIEW = "view";
	public static final String AUTH_KEY_EDIT = "edit";

	/*
	 * ACTIVITY 方法
	 */
	/**
	 * 页面刷新.
	 */
	public void refreshActivity();

	/**
	 * 返回并刷新前一个页面.
	 */
	public void backAndRefreshActivity();

	/**
	 * 用指定参数覆盖并刷新页面.
	 * 
	 * @param parameters
	 *            参数
	 */
	public void replaceAndGoActivity(Map parameters);

}
