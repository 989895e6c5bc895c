/*
 * Keeps the current skin's look in static fields and serves it through static getters. Text
 * colours are stored already resolved to ARGB ints, while backgrounds are stored as R.drawable
 * resource ids. ChangeSkin reads the saved skin style and, only when it differs from the last one
 * seen, runs the default or dark loader. The chosen loader briefly stores the Activity so
 * getColorResourse can read colours through its Resources, and ChangeSkin clears it afterwards.
 * setThemeBySkin separately picks the Activity theme from the same style. Until ChangeSkin has
 * loaded style "0" or "1", every getter returns 0.
 */
package com.rentaza.mclient.common;

import android.app.Activity;

import com.rentaza.mclient.dao.MServerSettingInfoDAO;
import com.zalralia.mclient.activity.R;

public class SkinUtil {
	/** 记住上次皮肤样式 */
	private static String lastSkinStyle = null;

	/**
	 * Holds the Activity only while ChangeSkin loads a skin. getColorResourse reads its Resources,
	 * so colours stay 0 unless an Activity has been stored.
	 */
	private static Activity activity;

	/** 翻页按钮文字颜色 */
	private static int pageTuringBtnTxt;

	/** 翻页按钮背景 */
	private static int pageTuringBtnBg;

	/** 总页数文字颜色 */
	private static int totalPageTxt;

	/** 列表分隔线背景 */
	private static int listColumnsLineBg;

	/** 列表网格头文字颜色 */
	private static int listColumnsHeadTxt;

	/** 列表网格头背景 */
	private static int listColumnsHeadBg;

	/** 列表页码按钮背景 */
	private static int listPageBtnBg;

	/** 列表页码按钮 文字颜色 */
	private static int listPageBtnTxt;

	/** 从表头文字颜色 */
	private static int advancedListHead;

	/** 从表内容文字颜色 */
	private static int advancedListBody;

	/** 表单分组 文字颜色 */
	private static int formSectionTxt;

	/** 表单分组 背景 */
	private static int formSectionBg;

	/** 表单分组 分隔线 背景 */
	private static int formSectionLineBg;

	/** 表单内容项 分隔线 背景 */
	private static int formItemLineBg;

	/** 表单 字段标签 文字颜色 */
	private static int formFieldLabelTxt;

	/** 表单 字段值 文字颜色 */
	private static int formFieldValueTxt;

	/** 表单项目 可编辑 文字 颜色 */
	private static int formFieldValueEdit;

	/** 标签页文字颜色 */
	private static int formTabTxt;

	/** 标签页选中文字颜色 */
	private static int formTabTxtOver;

	/** 标签页背景 */
	private static int formTabBg;

	/**
	 * Holds an R.drawable id for the form tab button, written by both loaders; callers must use it
	 * as a drawable resource, not as a colour.
	 */
	private static int formTabBtn;

	/** 对话框内容 文字颜色 */
	private static int dialogViewTxt;

	/** 登录按钮背景 */
	private static int loginBtnBg;

	/**
	 * Returns a drawable resource id rather than a colour, and 0 until a skin has been loaded.
	 */
	public static int getLoginBtnBg() {
		return loginBtnBg;
	}

	/**
	 * Drawable id for even list rows; each loader sets it together with the odd-row id.
	 */
	public static int getListItemEvenBg() {
		return listItemEvenBg;
	}

	public static int getListItemOddBg() {
		return listItemOddBg;
	}

	/** 列表项偶数背景 */
	private static int listItemEvenBg;

	/** 列表项奇数背景 */
	private static int listItemOddBg;

	/** 列表项分隔线背景 */
	private static int listItemDividerBg;

	/** 按钮文字颜色 */
	private static int btnTxt;

	/** 按钮文字选中颜色 */
	private static int btnTxtOver;

	/** 登录按钮文字颜色 */
	private static int loginBtnTxt;

	/** 右侧功能按钮文字颜色 */
	private static int rightBtnTxt;

	/** 标题栏背景 */
	private static int titleBg;

	/** 标题栏文字颜色 */
	private static int titleTxt;

	/** 菜单项背景 */
	private static int menuItemBg;

	/** 登录页 标签项背景 */
	private static int loginTabBg;

	/** 菜单项 标题 文字 颜色 */
	private static int menuTitleTxt;

	/** 列表项 文字 颜色 */
	private static int listItemTxt;

	/** 标题栏 左侧按钮背景 */
	private static int titleLeftBtnBg;

	/** 标题栏 右侧按钮背景 */
	private static int titleRightBtnBg;

	/** 登录页 主体背景 */
	private static int loginBodyBg;

	/** 左侧功能按钮文字颜色 */
	private static int leftBtnTxt;

	/**
	 * Returns a colour already resolved from resources, so it can be passed straight to a
	 * text-colour setter; it is 0 before any load.
	 */
	public static int getLeftBtnTxt() {
		return leftBtnTxt;
	}

	/** 登录页横线背景 **/
	private static int loginLineBg;

	/** 底部导航条背景 */
	private static int shortcutBarBg;

	/** 底部导航条文字颜色 */
	private static int shortcutBarTxt;

	/** 底部菜单项对话框背景 */
	private static int shortcutDialogBg;

	/**
	 * 构造函数
	 */
	private SkinUtil() {
	}

	/** 切换皮肤样式 */
	public static void ChangeSkin(Activity activity) {
		// The style is compared as a string, so "1" and "01" count as different skins and trigger
		// a reload, even though both parse to 1 below.
		String currentSkin = MServerSettingInfoDAO.getInstance().getSkinStyle();
		// 皮肤发生变化时 更新样式
		if (!currentSkin.equals(lastSkinStyle)) {
			// Recorded before the switch, so a style that matches no case still counts as seen:
			// later calls with it do nothing, and the fields keep the previous skin's values.
			lastSkinStyle = currentSkin;
			// A non-numeric style makes parseInt throw NumberFormatException, and by then
			// lastSkinStyle already holds the new string.
			switch (Integer.parseInt(currentSkin)) {
			case 0:
				loadDefaultSkinConfig(activity);
				break;
			case 1:
				loadDarkSkinConfig(activity);
				break;

			// A style other than 0 or 1 loads nothing here, while setThemeBySkin gives such a
			// style the dark theme, e.g. "2" gets the dark theme but keeps whatever colours were
			// loaded before.
			default:
				break;
			}
			// Cleared after loading so the static field does not hold the Activity past this call;
			// getColorResourse only needs it while a loader runs.
			SkinUtil.activity = null;
		}
	}

	/**
	 * Android applies setTheme only to views created after the call, so it belongs before the
	 * Activity sets its content view.
	 */
	public static void setThemeBySkin(Activity activity) {
		// The Activity is not kept here; ChangeSkin stores its own Activity while loading colours.
		SkinUtil.activity = null;
		// Reads the style fresh and ignores lastSkinStyle, so the theme is chosen correctly even
		// if ChangeSkin has never run.
		String skinStyle = MServerSettingInfoDAO.getInstance().getSkinStyle();
		// Only style 0 maps to the light theme, and a non-numeric style throws
		// NumberFormatException here as in ChangeSkin.
		switch (Integer.parseInt(skinStyle)) {
		case 0:
			activity.setTheme(R.style.MClientTheme);
			break;

		// Every other number, e.g. 1 or 2, falls through to the dark theme.
		default:
			activity.setTheme(R.style.MClientTheme_dark);
			break;
		}
	}

	/** 加载默认样式 */
	private static void loadDefaultSkinConfig(Activity activity) {
		// Must be set before the colour lookups below, otherwise each getColorResourse call
		// returns 0 instead of a real colour.
		SkinUtil.activity = activity;
		// 翻页按钮
		pageTuringBtnTxt = getColorResourse(R.color.page_turing_btn_txt_default);
		totalPageTxt = getColorResourse(R.color.total_page_txt_default);

		// 列表
		listColumnsHeadTxt = getColorResourse(R.color.list_columns_head_txt_default);
		listItemTxt = getColorResourse(R.color.list_item_txt_default);
		listPageBtnTxt = getColorResourse(R.color.list_page_btn_txt_default);
		advancedListHead = getColorResourse(R.color.advanced_list_head_txt_default);
		advancedListBody = getColorResourse(R.color.advanced_list_body_txt_default);

		// form
		formSectionTxt = getColorResourse(R.color.form_section_txt_default);
		formFieldLabelTxt = getColorResourse(R.color.form_field_label_txt_default);
		formFieldValueTxt = getColorResourse(R.color.form_field_value_txt_default);
		formFieldValueEdit = getColorResourse(R.color.form_field_value_edit_default);
		formTabTxt = getColorResourse(R.color.form_tab_txt_default);
		formTabTxtOver = getColorResourse(R.color.form_tab_txt_over_default);

		// dialog view
		dialogViewTxt = getColorResourse(R.color.dialog_view_txt_default);

		// button
		btnTxt = getColorResourse(R.color.btn_txt_default);
		btnTxtOver = getColorResourse(R.color.btn_txt_over_default);
		loginBtnTxt = getColorResourse(R.color.login_btn_txt_default);
		rightBtnTxt = getColorResourse(R.color.right_btn_txt_default);
		leftBtnTxt = getColorResourse(R.color.left_btn_txt_default);

		// title
		titleTxt = getColorResourse(R.color.title_txt_default);

		// menu item
		menuTitleTxt = getColorResourse(R.color.menu_title_txt_default);

		// shortcut 文字颜色
		shortcutBarTxt = getColorResourse(R.color.shortcut_txt_default);

		// 翻页按钮
		pageTuringBtnBg = R.drawable.page_turing_btn_bg_default;

		// 列表
		listColumnsLineBg = R.drawable.list_columns_line_bg_default;
		// From this group on, fields receive raw R.drawable ids with no resource lookup, so these
		// assignments do not depend on the stored Activity.
		listColumnsHeadBg = R.drawable.list_columns_head_bg_default;
		listItemEvenBg = R.drawable.list_item_even_bg_default;
		listItemOddBg = R.drawable.list_item_odd_bg_default;
		listItemDividerBg = R.drawable.list_item_divider_bg_default;
		listPageBtnBg = R.drawable.list_page_btn_bg_dedault;

		// form
		formSectionBg = R.drawable.form_section_bg_default;
		formSectionLineBg = R.drawable.form_section_line_bg_default;
		formItemLineBg = R.drawable.form_item_line_bg_default;
		formTabBg = R.drawable.form_tab_bg_default;
		formTabBtn = R.drawable.form_tab_btn_default;

		// login
		loginBtnBg = R.drawable.login_btn_bg_default;
		loginTabBg = R.drawable.login_tab_bg_default;
		loginBodyBg = R.drawable.login_body_bg_default;
		loginLineBg = R.drawable.login_line_bg_default;

		// title
		titleBg = R.drawable.title_bg_default;
		titleLeftBtnBg = R.drawable.title_left_btn_bg_default;
		titleRightBtnBg = R.drawable.title_right_btn_bg_default;

		// menu item
		menuItemBg = R.drawable.menu_item_bg_default;

		// shortcut
		shortcutBarBg = R.drawable.shortcut_bg_default;

		// Both loaders assign the same set of skin fields, so switching skins replaces every value
		// and leaves none from the previous skin.
		shortcutDialogBg = R.drawable.shortcut_dialog_bg_default;

	}

	/** 深色皮肤配色 */
	private static void loadDarkSkinConfig(Activity activity) {
		// Mirrors loadDefaultSkinConfig field for field with the dark resources, and stores the
		// Activity first for the same reason.
		SkinUtil.activity = activity;
		// 翻页按钮
		pageTuringBtnTxt = getColorResourse(R.color.page_turing_btn_txt_dark);
		totalPageTxt = getColorResourse(R.color.total_page_txt_dark);

		// 列表
		listColumnsHeadTxt = getColorResourse(R.color.list_columns_head_txt_dark);
		listItemTxt = getColorResourse(R.color.list_item_txt_dark);
		listPageBtnTxt = getColorResourse(R.color.list_page_btn_txt_dark);
		advancedListHead = getColorResourse(R.color.advanced_list_head_txt_dark);
		advancedListBody = getColorResourse(R.color.advanced_list_body_txt_dark);

		// form
		formSectionTxt = getColorResourse(R.color.form_section_txt_dark);
		formFieldLabelTxt = getColorResourse(R.color.form_field_label_txt_dark);
		formFieldValueTxt = getColorResourse(R.color.form_field_value_txt_dark);
		formFieldValueEdit = getColorResourse(R.color.form_field_value_edit_dark);
		formTabTxt = getColorResourse(R.color.form_tab_txt_dark);
		formTabTxtOver = getColorResourse(R.color.form_tab_txt_over_dark);

		// dialog view
		dialogViewTxt = getColorResourse(R.color.dialog_view_txt_dark);

		// button
		btnTxt = getColorResourse(R.color.btn_txt_dark);
		btnTxtOver = getColorResourse(R.color.btn_txt_over_dark);
		loginBtnTxt = getColorResourse(R.color.login_btn_txt_dark);
		rightBtnTxt = getColorResourse(R.color.right_btn_txt_dark);
		leftBtnTxt = getColorResourse(R.color.left_btn_txt_dark);

		// title
		titleTxt = getColorResourse(R.color.title_txt_dark);

		// menu item
		menuTitleTxt = getColorResourse(R.color.menu_title_txt_dark);

		// shortcut 文字颜色
		shortcutBarTxt = getColorResourse(R.color.shortcut_txt_dark);

		// 翻页按钮
		pageTuringBtnBg = R.drawable.page_turing_btn_bg_dark;

		// 列表
		listColumnsLineBg = R.drawable.list_columns_line_bg_dark;
		listColumnsHeadBg = R.drawable.list_columns_head_bg_dark;
		listItemEvenBg = R.drawable.list_item_even_bg_dark;
		listItemOddBg = R.drawable.list_item_odd_bg_dark;
		listItemDividerBg = R.drawable.list_item_divider_bg_dark;
		listPageBtnBg = R.drawable.list_page_btn_bg_dark;

		// form
		formSectionBg = R.drawable.form_section_bg_dark;
		formSectionLineBg = R.drawable.form_section_line_bg_dark;
		formItemLineBg = R.drawable.form_item_line_bg_dark;
		formTabBg = R.drawable.form_tab_bg_dark;
		formTabBtn = R.drawable.form_tab_btn_dark;

		// login
		loginBtnBg = R.drawable.login_btn_bg_dark;
		loginTabBg = R.drawable.login_tab_bg_dark;
		loginBodyBg = R.drawable.login_body_bg_dark;
		loginLineBg = R.drawable.login_line_bg_dark;

		// title
		titleBg = R.drawable.title_bg_dark;
		titleLeftBtnBg = R.drawable.title_left_btn_bg_dark;
		titleRightBtnBg = R.drawable.title_right_btn_bg_dark;

		// menu item
		menuItemBg = R.drawable.menu_item_bg_dark;

		// shortcut
		shortcutBarBg = R.drawable.shortcut_bg_dark;

		shortcutDialogBg = R.drawable.shortcut_dialog_bg_dark;
	}

	/**
	 * 获取color值，未设置activity时返回0
	 */
	private static int getColorResourse(int id) {
		// Resolves the id to an ARGB colour int through the stored Activity's Resources; with no
		// Activity stored it yields 0, which as a colour means fully transparent black.
		return activity != null ? activity.getResources().getColor(id) : 0;
	}

	/**
	 * Colour int for page-turning button text, resolved at load time.
	 */
	public static int getPageTuringBtnTxt() {
		return pageTuringBtnTxt;
	}

	/**
	 * Drawable id, unlike the neighbouring text getters, which return resolved colours.
	 */
	public static int getPageTuringBtnBg() {
		return pageTuringBtnBg;
	}

	public static int getTotalPageTxt() {
		return totalPageTxt;
	}

	public static int getListColumnsLineBg() {
		return listColumnsLineBg;
	}

	public static int getListColumnsHeadTxt() {
		return listColumnsHeadTxt;
	}

	/**
	 * Drawable id for the column header background, paired with the resolved header text colour
	 * from getListColumnsHeadTxt.
	 */
	public static int getListColumnsHeadBg() {
		return listColumnsHeadBg;
	}

	public static int getAdvancedListHead() {
		return advancedListHead;
	}

	public static int getAdvancedListBody() {
		return advancedListBody;
	}

	public static int getFormSectionTxt() {
		return formSectionTxt;
	}

	public static int getFormSectionBg() {
		return formSectionBg;
	}

	public static int getFormSectionLineBg() {
		return formSectionLineBg;
	}

	public static int getFormItemLineBg() {
		return formItemLineBg;
	}

	public static int getFormTabTxt() {
		return formTabTxt;
	}

	public static int getFormTabTxtOver() {
		return formTabTxtOver;
	}

	public static int getFormTabBg() {
		return formTabBg;
	}

	/**
	 * Drawable id for the form tab button, set by both loaders.
	 */
	public static int getFormTabBtn() {
		return formTabBtn;
	}

	public static int getDialogViewTxt() {
		return dialogViewTxt;
	}

	public static int getBtnTxt() {
		return btnTxt;
	}

	public static int getBtnTxtOver() {
		return btnTxtOver;
	}

	public static int getLoginBtnTxt() {
		return loginBtnTxt;
	}

	public static int getRightBtnTxt() {
		return rightBtnTxt;
	}

	/**
	 * Drawable id for the title bar; the matching text colour comes from getTitleTxt.
	 */
	public static int getTitleBg() {
		return titleBg;
	}

	public static int getTitleTxt() {
		return titleTxt;
	}

	public static int getMenuItemBg() {
		return menuItemBg;
	}

	public static int getLoginTabBg() {
		return loginTabBg;
	}

	public static int getMenuTitleTxt() {
		return menuTitleTxt;
	}

	public static int getListItemTxt() {
		return listItemTxt;
	}

	public static int getTitleLeftBtnBg() {
		return titleLeftBtnBg;
	}

	public static int getTitleRightBtnBg() {
		return titleRightBtnBg;
	}

	public static int getFormFieldLabelTxt() {
		return formFieldLabelTxt;
	}

	public static int getFormFieldValueTxt() {
		return formFieldValueTxt;
	}

	/**
	 * Drawable id for the login page body background, and 0 if no skin has been loaded.
	 */
	public static int getLoginBodyBg() {
		return loginBodyBg;
	}

	public static int getListItemDividerBg() {
		return listItemDividerBg;
	}

	public static int getLoginLineBg() {
		return loginLineBg;
	}

	public static int getFormFieldValueEdit() {
		return formFieldValueEdit;
	}

	/**
	 * Drawable id for the bottom navigation bar; its text colour is read separately through
	 * getShortcutBarTxt.
	 */
	public static int getShortcutBarBg() {
		return shortcutBarBg;
	}

	public static int getShortcutBarTxt() {
		return shortcutBarTxt;
	}

	/**
	 * Drawable id for the shortcut menu dialog background.
	 */
	public static int getShortcutDialogBg() {
		return shortcutDialogBg;
	}

	public static int getListPageBtnBg() {
		return listPageBtnBg;
	}

	/**
	 * Resolved colour for page-number button text, paired with the drawable id from
	 * getListPageBtnBg.
	 */
	public static int getListPageBtnTxt() {
		return listPageBtnTxt;
	}

}
