/*
 * Static factory and styling helpers that build Android widgets in code or restyle views already
 * in an activity's layout, taking skin-dependent colours and backgrounds from SkinUtil. Button
 * text colour is driven by an Integer flag stored as the view tag: factories set the tag,
 * setButtonInitColor picks the resting colour, and the shared touch and focus listeners swap
 * between the highlight colour and that flag's colour as the user presses or moves focus.
 * setTitleView wires the title bar, whose back button can re-run certificate login before closing
 * the activity, and collateMenuButtons merges configured menu entries into stored ones. Many style
 * arguments use -1 to mean keep the default or skin value.
 */
package com.rentaza.mclient.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelio.phone.CCITPSM;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;
import com.rentaza.mclient.model.QueryField;
import com.zalralia.mclient.activity.ActivityLogin;
import com.zalralia.mclient.activity.ActivitySetting;
import com.zalralia.mclient.activity.R;
import com.zalralia.mclient.activity.adapter.MClientShortcutBarAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * UI元件处理类
 *
 */
public class UICreator {
	
	/**
	 * Button-type flags stored with setTag and read back by both listeners and setButtonInitColor;
	 * each must stay distinct, because the colour chosen depends only on which flag matches the
	 * tag.
	 */
	private static final int RIGHT_BUTTON_FLAG = 1;
	private static final int LEFT_BUTTON_FLAG = 2;
	private static final int LOGIN_BUTTON_FLAG = 3;
	private static final int PAGE_TURING_BUTTON_FLAG = 4;
	private static final int LIST_PAGE_BUTTON_FLAG = 5;
	
	// 焦点改变监听器
	private static final OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		// Shared by every button given this listener, so it keeps no per-button state and works
		// only from the view's focus and tag; the cast to Button means it must only be attached to
		// Button views.
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus always wins: a focused button shows the highlight colour whatever its tag.
			if (v.isFocused()) {
				((Button) v).setTextColor(SkinUtil.getBtnTxtOver());
			} else {
				// On losing focus the resting colour is picked by tag; a null tag or an Integer
				// that matches no flag falls back to the generic button colour, and a tag of
				// another type would fail the Integer cast.
				if (null == v.getTag()) {
					((Button) v).setTextColor(SkinUtil.getBtnTxt());
				} else if (RIGHT_BUTTON_FLAG == (Integer) v.getTag()) {
					((Button) v).setTextColor(SkinUtil.getRightBtnTxt());
				} else if (LEFT_BUTTON_FLAG == (Integer) v.getTag()) {
					((Button) v).setTextColor(SkinUtil.getLeftBtnTxt());
				} else if (LOGIN_BUTTON_FLAG == (Integer) v.getTag()) {
					((Button) v).setTextColor(SkinUtil.getLoginBtnTxt());
				} else if (PAGE_TURING_BUTTON_FLAG == (Integer) v.getTag()) {
					((Button) v).setTextColor(SkinUtil.getPageTuringBtnTxt());
				} else if (LIST_PAGE_BUTTON_FLAG == (Integer) v.getTag()) {
					((Button) v).setTextColor(SkinUtil.getListPageBtnTxt());
				} else {
					((Button) v).setTextColor(SkinUtil.getBtnTxt());
				}
			}
		}
	};

	// 触屏监听器
	private static final OnTouchListener touchListener = new OnTouchListener() {
		// Gives buttons a pressed colour while the finger is down and restores the tag-based
		// colour when it lifts; other actions such as moves are ignored.
		public boolean onTouch(View v, MotionEvent event) {
			// A press is recognised only by ACTION_DOWN, so the highlight appears as soon as the
			// finger touches, before any click is decided.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				((Button) v).setTextColor(SkinUtil.getBtnTxtOver());
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (null == v.getTag()) {
					((Button) v).setTextColor(SkinUtil.getBtnTxt());
				} else if (RIGHT_BUTTON_FLAG == (Integer) v.getTag()) {
					((Button) v).setTextColor(SkinUtil.getRightBtnTxt());
				} else if (LEFT_BUTTON_FLAG == (Integer) v.getTag()) {
					((Button) v).setTextColor(SkinUtil.getLeftBtnTxt());
				} else if (LOGIN_BUTTON_FLAG == (Integer) v.getTag()) {
					((Button) v).setTextColor(SkinUtil.getLoginBtnTxt());
				} else if(PAGE_TURING_BUTTON_FLAG == (Integer) v.getTag()) {
					((Button) v).setTextColor(SkinUtil.getPageTuringBtnTxt());
				} else if(LIST_PAGE_BUTTON_FLAG == (Integer) v.getTag()) {
					((Button) v).setTextColor(SkinUtil.getLoginBtnTxt());
				} else {
					((Button) v).setTextColor(SkinUtil.getBtnTxt());
				}
			}
			// Returning false leaves the event unconsumed, so the button's own press handling and
			// its OnClickListener still run after the colour change.
			return false;
		}
	};

	// ---------------------------> Begin：标题 <---------------------------//
	/**
	 * 创建标题view
	 * 
	 * @param activity
	 *            Activity
	 * @param title
	 *            标题文字
	 * @param hasBackButton
	 *            是否有后退按钮
	 * @param rightBtnText
	 *            右边按钮文字
	 * @param onClickListener
	 *            右边按钮点击事件监听
	 */
	public static void setTitleView(final Activity activity, String title,
			boolean hasBackButton, String rightBtnText,
			OnClickListener onClickListener) {

		// 得到标题View
		activity.getWindow().setFeatureInt(Window.FEATURE_NO_TITLE,
				R.layout.title);
		// These views are looked up in the activity's current content, so the title layout with
		// these ids must already be in place before this method is called, or the lookups return
		// null.
		final Button leftButton = (Button) activity
				.findViewById(R.id.LeftButton);
		final Button rightButton = (Button) activity
				.findViewById(R.id.RightButton);
		final TextView titleText = (TextView) activity
				.findViewById(R.id.TitleText);
		final View titleback = activity.findViewById(R.id.title_background);

		// 设置皮肤背景
		leftButton.setBackgroundResource(SkinUtil.getTitleLeftBtnBg());
		// Each title part takes its background from the current skin, so calling setTitleView
		// again after a skin change repaints the bar.
		rightButton.setBackgroundResource(SkinUtil.getTitleRightBtnBg());
		titleback.setBackgroundResource(SkinUtil.getTitleBg());
		titleText.setTextColor(SkinUtil.getTitleTxt());

		// 设置后退按钮
		if (hasBackButton) {
			// With a back button the left button is made visible and given a click handler that
			// may re-login before always finishing the activity.
			leftButton.setVisibility(android.view.View.VISIBLE);
			OnClickListener backButtononClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Notification of the click happens first, before any logout or finish, for
					// every activity that uses this back button.
					MClientFunction.notifyClicked(activity);

					// Only the settings screen logs out and, when certificate mode is on, logs
					// back in; other activities just finish.
					if (activity instanceof ActivitySetting) {
						// 首先注销管理对象
						CCITPSM.CMW_Logout();
						// The re-login runs only when the stored digital-certificate flag is the
						// string "1"; any other value skips it after the logout.
						if (MServerSettingInfoDAO.getInstance()
								.getDigitalCert().equals("1")) {
							// 读取用户PIN码重新登录
							String pin = MServerSettingInfoDAO.getInstance()
									.getUserPIN(activity);
							// Initialise and Login are tried in order with the stored PIN; the
							// outcome is recorded as "1" when both succeed and "0" when either
							// fails, passed as the ninth argument of setInitInfo with every other
							// argument null.
							if (CCITUtil.Initialize(activity.getPackageName())) {
								if (CCITUtil.Login(pin)) {
									// 添加管理对象状态
									MServerSettingInfoDAO.getInstance()
											.setInitInfo(null, null, null, null,
													null, null, null, null,
													"1", null,
													null, null);
								} else {
									// 添加管理对象状态
									MServerSettingInfoDAO.getInstance()
											.setInitInfo(null, null, null, null,
													null, null, null, null,
													"0", null,
													null, null);
								}
							} else {
								// 添加管理对象状态
								MServerSettingInfoDAO.getInstance().setInitInfo(
										null, null, null, null, null, null,
										null, null, "0", null,
										null, null);
							}
						}
					}
					// The activity finishes on every path, including after a failed re-login.
					activity.finish();
				}
			};
			// The tag must be set before setButtonInitColor, which chooses the starting colour
			// from it; the listeners then keep using the same tag.
			leftButton.setTag(LEFT_BUTTON_FLAG);
			leftButton.setOnClickListener(backButtononClickListener);
			leftButton.setOnTouchListener(touchListener);
			leftButton.setOnFocusChangeListener(focusChangeListener);
			setButtonInitColor(leftButton);
		} else {
			// INVISIBLE rather than GONE keeps the button's space, so the title text keeps the
			// same position whether or not there is a back button.
			leftButton.setVisibility(android.view.View.INVISIBLE);
		}

		// 设置右边按钮
		if (rightBtnText==null) {
			// A null label hides the right button but keeps its space; an empty string still shows
			// it.
			rightButton.setVisibility(android.view.View.INVISIBLE);
		} else {
			rightButton.setVisibility(android.view.View.VISIBLE);
			// 有焦点
			if (rightButton.hasFocus()) {
				// This initial colour is recomputed right after by setButtonInitColor once the tag
				// is set.
				rightButton.setTextColor(SkinUtil.getBtnTxtOver());
			} else {
				rightButton.setTextColor(SkinUtil.getBtnTxt());
			}
			// The right button gets its own flag so its resting colour comes from the skin's
			// right-button colour.
			rightButton.setTag(RIGHT_BUTTON_FLAG);
			rightButton.setText(rightBtnText);
			rightButton.setOnClickListener(onClickListener);
			rightButton.setOnTouchListener(touchListener);
			rightButton.setOnFocusChangeListener(focusChangeListener);
			setButtonInitColor(rightButton);
		}

		// 显示标题内容
		titleText.setText(title);
		titleText.setTextSize(20.0f);
		titleText.setTypeface(null, Typeface.BOLD);
		// Padding is cleared and the width is then fixed at screen width minus 140 pixels to leave
		// room for the two side buttons; for example on a 480-pixel-wide screen the title gets 340
		// pixels.
		titleText.setPadding(0, 0, 0, 0);
		// 设置标题的长度 单行显示
		titleText
				.setWidth(MClientFunction.getWidthPixels() - (100 + 10 + 20 + 10));
	}

	/**
	 * 配置菜单按钮
	 * 
	 * @param configMenuButtons
	 *            配置文件里菜单按钮
	 * @param listMenuButtons
	 *            DB里菜单按钮
	 */
	public static List<Map<String, Object>> collateMenuButtons(
			List<Map<String, Object>> configMenuButtons,
			List<Map<String, Object>> listMenuButtons) {

		// The result starts empty, so a null config list returns an empty list whatever the stored
		// list holds.
		List<Map<String, Object>> allmenuButtons = new ArrayList<Map<String, Object>>();
		// Only config entries drive the result: a stored entry with no matching config id is
		// dropped.
		if (null != configMenuButtons) {
			// A null stored list is treated as empty, which leads to the config list being
			// returned.
			if (null == listMenuButtons) {
				// 处理没有数据
				listMenuButtons = new ArrayList<Map<String, Object>>();
			}
			// With no stored entries the config list itself is returned, not a copy, so later
			// changes to the result also change the caller's config list.
			if (listMenuButtons.size() == 0) {
				// 没有DB数据时直接使用配置
				allmenuButtons = configMenuButtons;
			} else {
				// Counts matched entries; the returned list's size gives the same number.
				int menuInt = 0;
				// The result follows config order. Example: config [a, b] and stored [b with url,
				// a without url] gives only [b]: a is found but skipped for lacking a url, while b
				// is matched, filled and added.
				for (Map<String, Object> configmenuMap : configMenuButtons) {
					for (int menuListInt = 0; menuListInt < listMenuButtons
							.size(); menuListInt++) {
						Map<String, Object> allMenuMap = listMenuButtons
								.get(menuListInt);
						// Entries whose id is missing or empty on either side are never matched.
						if (null != allMenuMap.get("id")
								&& null != configmenuMap.get("id")
								&& !allMenuMap.get("id").equals("")
								&& !configmenuMap.get("id").equals("")) {
							// Ids are compared with equals on the raw map values, so a String id
							// and a numeric id with the same digits do not match.
							if (allMenuMap.get("id").equals(
									configmenuMap.get("id"))) {
								// A stored entry is used only when it has a url; a match without
								// one is passed over and the scan goes on to later stored entries.
								if (null != allMenuMap.get("url")) {
									allMenuMap.put("lbl",
											configmenuMap.get("lbl"));
									allMenuMap.put("cfmi",
											configmenuMap.get("cfmi"));
									allMenuMap.put("cfm",
											configmenuMap.get("cfm"));
									allMenuMap.put("pck",
											configmenuMap.get("pck"));
									allMenuMap.put("sid",
											configmenuMap.get("sid"));
									allMenuMap.put("style",
											configmenuMap.get("style"));
									// The stored map itself is changed in place with the config's
									// display fields and then added, so the caller's stored list
									// sees the copied values too.
									allmenuButtons.add(allMenuMap);
									menuInt++;
									// Stopping at the first usable match means a config id adds at
									// most one entry, even if the stored list holds that id more
									// than once.
									break;
								}
							}
						}
					}
				}
			}
		}
		// Config entries with no usable stored match are left out of the result.
		return allmenuButtons;
	}

	// ---------------------------> End：标题 <---------------------------//

	// ---------------------------> Begin：列表 <---------------------------//

	/**
	 * 创建翻页按钮
	 * 
	 * @param context
	 * @param id
	 * @param text
	 * @return Button
	 */
	public static Button createPageTurningButton(Context context, int id,
			String text) {
		// Page-turning buttons get both shared listeners and their own flag, so pressing and focus
		// swap between the highlight and page-turning text colours.
		Button button = new Button(context);
		button.setId(id);
		button.setBackgroundResource(SkinUtil.getPageTuringBtnBg());
		button.setOnTouchListener(touchListener);
		button.setOnFocusChangeListener(focusChangeListener);
		button.setText(text);
		button.setTextSize(14);
		// Set before setButtonInitColor so the first colour is the page-turning one rather than
		// the generic button colour.
		button.setTag(PAGE_TURING_BUTTON_FLAG);
		UICreator.setButtonInitColor(button);
		return button;
	}

	/**
	 * 创建分页是总页数textView
	 * 
	 * @param context
	 * @return TextView
	 */
	public static TextView createTotalPageText(Context context, int id) {
		// The caller supplies the id, so the text can be found again when the page count changes.
		TextView totalPagetext = new TextView(context);
		totalPagetext.setId(id);
		totalPagetext.setTextColor(SkinUtil.getTotalPageTxt());
		totalPagetext.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		return totalPagetext;
	}

	/**
	 * 创建分页是当前页Edit
	 * 
	 * @param context
	 * @return EditText
	 */
	public static EditText createCurrentPageText(Context context) {
		EditText currentPageText = new EditText(context);
		// A fixed id of 1005, so only one such field should be placed in a layout searched by id.
		currentPageText.setId(1005);
		currentPageText.setSingleLine(true);
		// Selecting all on focus lets a new page number replace the old one with a single entry.
		currentPageText.setSelectAllOnFocus(true);
		return currentPageText;
	}

	/**
	 * 与表单元素配合时的表单分组的创建
	 * 
	 * @param context
	 * @param sectionLabel
	 * @return TextView
	 */
	public static TextView createFormSectionText(Context context,
			String sectionLabel) {
		// Spans the full screen width at a fixed 40-pixel height, one line only, so long section
		// labels are cut rather than wrapped.
		TextView labelText = new TextView(context);
		labelText.setText(sectionLabel);
		labelText.setGravity(Gravity.CENTER);
		labelText.setTextSize(16);
		labelText.setTypeface(null, Typeface.BOLD);
		labelText.setTextColor(SkinUtil.getFormSectionTxt());
		labelText.setBackgroundResource(SkinUtil.getFormSectionBg());
		labelText.setSingleLine(true);
		labelText.setWidth(MClientFunction.getWidthPixels());
		labelText.setHeight(40);
		return labelText;
	}

	/**
	 * 与表单元素配合时的表单分组的线的创建
	 * 
	 * @param context
	 * @return View
	 */
	public static View createSectionLineView(Context context) {
		// Shares the one-pixel full-width line and differs only by its skin background.
		View labelLineView = createHorizontalBaseLineView(context);
		labelLineView.setBackgroundResource(SkinUtil.getFormSectionLineBg());
		return labelLineView;
	}

	/**
	 * 与表格元素配合时，表格项之间的线的创建
	 * 
	 * @param context
	 * @return View
	 */
	public static View createItemLineView(Context context) {
		// Same base line as section lines, but with the skin's item-line background so items and
		// sections can be told apart.
		View tableLineView = createHorizontalBaseLineView(context);
		tableLineView.setBackgroundResource(SkinUtil.getFormItemLineBg());
		return tableLineView;
	}

	/**
	 * 横线的基类
	 * 
	 * @param context
	 * @return View
	 */
	private static View createHorizontalBaseLineView(Context context) {
		// Width fills the parent and height is exactly 1 pixel, giving a thin horizontal rule.
		View baseLineView = new View(context);
		baseLineView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 1));
		return baseLineView;
	}

	/**
	 * 创建列表列之间的线
	 * 
	 * @param context
	 * @return
	 */
	public static View createColumnsLineView(Context context) {
		// No layout params are set here, so its size comes from the params it is added with.
		View listColumnsLineView = new View(context);
		listColumnsLineView
				.setBackgroundResource(SkinUtil.getListColumnsLineBg());
		return listColumnsLineView;
	}

	/**
	 * 创建报表首行的相关列
	 * 
	 * @param context
	 * @param columnLabel
	 * @param columnIndex
	 * @return TextView
	 */
	public static TextView createListHeadColumnsText(Context context,
			String columnLabel, int columnIndex, int columnWidth) {
		// The column index becomes the view id, so headers in one row must use distinct indexes to
		// be found by id.
		TextView listHeadColumnsText = createHeadText(context, columnIndex,
				columnLabel);
		listHeadColumnsText.setGravity(Gravity.CENTER);
		listHeadColumnsText.setWidth(columnWidth);
		return listHeadColumnsText;
	}

	/**
	 * 创建文件传输报表首行的列
	 * 
	 * @param context
	 * @param columnIndex
	 * @param columnLabel
	 * @return TextView
	 */
	public static TextView createFilePathHeadText(Context context,
			int columnIndex, String columnLabel) {
		// Long file-path labels are ellipsised at the end, left-aligned with a 10-pixel left pad,
		// at size 16.
		TextView filePathHeadText = createHeadText(context, columnIndex,
				columnLabel);
		filePathHeadText.setEllipsize(TruncateAt.END);
		filePathHeadText.setPadding(10, 0,
				0, 0);
		filePathHeadText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		filePathHeadText
				.setTextSize(16);
		return filePathHeadText;
	}

	/**
	 * 创建文件传输报表首行的操作列
	 * 
	 * @param context
	 * @param columnLabel
	 * @return TextView
	 */
	public static TextView createCheckText(Context context, int columnIndex,
			String columnLabel) {
		// A fixed 50-pixel width, sized for a narrow check column.
		TextView checkText = createHeadText(context, columnIndex, columnLabel);
		checkText.setGravity(Gravity.CENTER);
		checkText.setWidth(50);
		return checkText;
	}

	/**
	 * 过滤头column
	 * 
	 * @param context
	 * @param columnIndex
	 * @param columnLabel
	 * @return TextView
	 */
	private static TextView createHeadText(Context context, int columnIndex,
			String columnLabel) {
		// Base styling shared by all header cells: skin header colours, bold, a single line, with
		// the index as id; callers then add gravity and width.
		TextView columnList = new TextView(context);
		columnList.setTextColor(SkinUtil.getListColumnsHeadTxt());
		columnList.setTypeface(null, Typeface.BOLD);
		columnList.setBackgroundResource(SkinUtil.getListColumnsHeadBg());
		columnList.setSingleLine(true);
		columnList.setText(columnLabel);
		columnList.setId(columnIndex);
		return columnList;
	}

	/**
	 * 创建高级报表的数据
	 * 
	 * @param context
	 * @param listType
	 * @param fontSize
	 * @param fontStyle
	 * @param fontColor
	 * @param fiedlRow
	 * @return TextView
	 */
	public static TextView createAdListValue(Context context, int listType,
			float fontSize, String fontStyle, int fontColor, int fiedlRow) {
		// 字体默认大小
		if (fontSize == -1.0f) {
			// A font size of -1 means no size given: list type 1 gets 16, any other type 14.
			if (listType == 1) {
				fontSize = 16.0f;
			} else {
				fontSize = 14.0f;
			}
		}
		// 字体默认颜色
		if (fontColor == -1) {
			// Colour -1 likewise picks a skin colour: type 1 uses the head colour, others the body
			// colour.
			if (listType == 1) {
				fontColor = SkinUtil.getAdvancedListHead();
			} else {
				fontColor = SkinUtil.getAdvancedListBody();
			}
		}
		// Ellipsised at the end, so text longer than its width or line count ends in an ellipsis.
		TextView AdListText = new TextView(context);
		AdListText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		AdListText.setEllipsize(TruncateAt.END);
		// Every value view made here gets id 1000, so lookups by id work only within one value's
		// own container.
		AdListText.setId(1000);
		// 设置文字颜色
		AdListText.setTextColor(fontColor);
		// 设置文字大小
		AdListText.setTextSize(fontSize);
		// The style is a single case-insensitive letter: "B" bold, "I" italic, "U" underline; at
		// most one branch matches, so a combined value such as "BI" applies nothing.
		if (fontStyle != null) {
			if ("B".equalsIgnoreCase(fontStyle)) {
				// 设置文字粗体
				AdListText.setTypeface(null, Typeface.BOLD);
			}
			if ("I".equalsIgnoreCase(fontStyle)) {
				// 设置文字斜体
				AdListText.setTypeface(null, Typeface.ITALIC);
			}
			if ("U".equalsIgnoreCase(fontStyle)) {
				// 设置下划线：Paint.UNDERLINE_TEXT_FLAG;
				// 设置抗锯齿：Paint.ANTI_ALIAS_FLAG;
				AdListText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG
						| Paint.ANTI_ALIAS_FLAG);
			}
		}
		// 行数的处理
		if (fiedlRow != -1 && fiedlRow != 1) {
			// 设置行数
			AdListText.setLines(fiedlRow);
		} else {
			// A row count of -1 or 1 gives a single line; any other value, such as 3, is passed to
			// setLines, so a 3 fixes the view at three lines.
			AdListText.setSingleLine();
		}
		return AdListText;
	}

	/**
	 * 创建查看数据处RadioButton
	 * 
	 * @param context
	 * @param width
	 * @param id
	 * @param text
	 * @param checked
	 * @return RadioButton
	 */
	public static RadioButton createViewFormTab(final Context context,
			int width, int id, String text, boolean checked) {
		// Declared final so the checked-change listener below can recolour this same button.
		final RadioButton radioButton = new RadioButton(context);
		radioButton.setBackgroundResource(SkinUtil.getFormTabBg());
		radioButton.setButtonDrawable(SkinUtil.getFormTabBtn());
		radioButton.setTextSize(14);
		radioButton.setChecked(checked);
		// The starting colour follows the initial checked state; the listener keeps it in step
		// afterwards.
		if (radioButton.isChecked()) {
			radioButton.setTextColor(SkinUtil.getFormTabTxtOver());
		} else {
			radioButton.setTextColor(SkinUtil.getFormTabTxt());
		}
		radioButton.setTypeface(null, Typeface.BOLD);
		radioButton.setPadding(0, 0, 0, 0);
		radioButton.setGravity(Gravity.CENTER);
		// Two fixed lines keep every tab the same height whether its label wraps or not.
		radioButton.setLines(2);
		// 宽度由调用方传入
		LayoutParams tabLayoutParams = new LayoutParams(width,
				LayoutParams.FILL_PARENT);

		// Width comes from the caller and height fills the parent; these are LinearLayout params,
		// matching a LinearLayout-based parent such as a RadioGroup.
		radioButton.setLayoutParams(tabLayoutParams);
		radioButton.setText(text);
		radioButton.setId(id);
		// Checked tabs show the highlight colour and others the normal tab colour, updated each
		// time the checked state changes.
		radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					radioButton.setTextColor(SkinUtil.getFormTabTxtOver());
				} else {
					radioButton.setTextColor(SkinUtil.getFormTabTxt());
				}
			}
		});
		return radioButton;
	}

	// ---------------------------> End：列表 <---------------------------//

	// ---------------------------> Begin：常用对话框View创建类 <------------------------//
	/**
	 * 创建验证码 对话框View
	 * 
	 * @param context
	 * @return LinearLayout
	 */
	public static LinearLayout createAuthCodeDialogView(Context context,
			Bitmap bitmap) {
		// Lays the code field and the code image side by side, vertically centred.
		LinearLayout codeContentView = new LinearLayout(context);
		codeContentView.setOrientation(LinearLayout.HORIZONTAL);
		codeContentView.setPadding(15, 10, 5, 10);
		LayoutParams codeParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		codeParams.gravity = Gravity.CENTER_VERTICAL;
		codeContentView.setLayoutParams(codeParams);

		// 增加验证码的EditText
		EditText authCodeExt = new EditText(context);
		// The hint string is hard-coded rather than taken from resources.
		authCodeExt.setHint("请输入验证码");
		authCodeExt.setSingleLine();
		// Ids 1000 for the field and 1001 for the image let the dialog's owner find them within
		// the returned layout.
		authCodeExt.setId(1000);
		// The input is 120 pixels wide and the image a fixed 80 by 45 pixels, 15 pixels to its
		// right.
		LayoutParams authCodeParams = new LayoutParams(120,
				LayoutParams.WRAP_CONTENT);
		codeContentView.addView(authCodeExt, authCodeParams);

		// 增加验证码图片显示
		ImageView imageView = new ImageView(context);
		imageView.setId(1001);
		imageView.setImageBitmap(bitmap);
		LayoutParams imageParams = new LayoutParams(
				80,
				45);
		imageParams.gravity = Gravity.CENTER_VERTICAL;
		imageParams.leftMargin = 15;
		codeContentView.addView(imageView, imageParams);

		return codeContentView;
	}

	/**
	 * 列表页 重画列表时 加载数据时等待样式
	 * 
	 * @param context
	 * @return LinearLayout
	 */
	public static LinearLayout createListFooterView(Context context) {
		// Wrap-content params for the spinner and the inner row; fill-parent params for the text
		// so it takes the rest of the row.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar bar = new ProgressBar(context);
		// The 15-pixel right pad separates the spinner from the loading text.
		bar.setPadding(0, 0, 15, 0);
		layout.addView(bar, mLayoutParams);
		TextView loadText = new TextView(context);
		loadText.setText("加载中...");
		loadText.setTextColor(Color.BLACK);
		loadText.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(loadText, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		// The row is wrapped in an outer layout with centred gravity so it sits in the middle of
		// the footer.
		LinearLayout loadingLayout = new LinearLayout(context);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		return loadingLayout;
	}

	/**
	 * 创建用户Pin码 对话框View
	 * 
	 * @param context
	 * @return LinearLayout
	 */
	public static LinearLayout createUserPinDialogView(Context context) {
		// A vertical layout holding one numeric PIN field.
		LinearLayout pinContentView = new LinearLayout(context);
		pinContentView.setOrientation(LinearLayout.VERTICAL);
		LayoutParams pinParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		pinContentView.setLayoutParams(pinParams);

		EditText pinExt = new EditText(context);
		pinExt.setHint("请输入用户PIN码");
		pinExt.setSingleLine();
		// The PIN field has id 1000, the same id used by other dialog fields, so it must be found
		// through this returned layout.
		pinExt.setId(1000);
		// 只允许输入数字
		pinExt.setInputType(InputType.TYPE_CLASS_NUMBER);

		LayoutParams pinEditParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pinEditParams.setMargins(5, 5, 5, 5);
		pinContentView.addView(pinExt, pinEditParams);
		return pinContentView;
	}

	/**
	 * 创建修改用户Pin码 对话框View
	 * 
	 * @param context
	 * @return LinearLayout
	 */
	public static LinearLayout createChangePinDialogView(Context context) {
		LinearLayout changePinContentView = new LinearLayout(context);
		changePinContentView
				.setOrientation(LinearLayout.VERTICAL);
		LayoutParams changePinParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		changePinContentView.setLayoutParams(changePinParams);
		// One params object is shared by both fields, so they get the same full width and 5-pixel
		// margins.
		LayoutParams pinEditParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pinEditParams.setMargins(5, 5, 5, 5);
		EditText oldPinExt = new EditText(context);
		oldPinExt.setHint("请输入旧用户PIN码");
		oldPinExt.setSingleLine();
		// Old PIN is id 1000 and new PIN id 1001; the dialog's owner tells them apart by these
		// ids.
		oldPinExt.setId(1000);
		// 只允许输入数字
		oldPinExt.setInputType(InputType.TYPE_CLASS_NUMBER);
		changePinContentView.addView(oldPinExt, pinEditParams);

		EditText newPinExt = new EditText(context);
		newPinExt.setHint("请输入新用户PIN码");
		newPinExt.setSingleLine();
		newPinExt.setId(1001);
		// 只允许输入数字
		newPinExt.setInputType(InputType.TYPE_CLASS_NUMBER);
		changePinContentView.addView(newPinExt, pinEditParams);

		return changePinContentView;
	}

	/**
	 * 创建当前流量对话框View
	 * 
	 * @param context
	 * @return LinearLayout
	 */
	public static LinearLayout createCurrentStreamView(Context context, int req,
			int res, int currentReq, int currentRes) {
		// One skin text colour is read once and used for every row.
		int textcolor = SkinUtil.getDialogViewTxt();
		LinearLayout linealayoutStream = new LinearLayout(context);
		linealayoutStream.setOrientation(LinearLayout.VERTICAL);
		// Every row is full width and a fixed 30 pixels high, so larger text could be clipped.
		LayoutParams layoutParamsStream = new LayoutParams(
				LayoutParams.FILL_PARENT, 30);

		// 总的发送流量
		TextView reqTotalText = new TextView(context);
		reqTotalText.setTextSize(18);
		reqTotalText.setTextColor(textcolor);
		reqTotalText.setGravity(Gravity.CENTER);
		// Byte counts are turned into readable text by convertByte2String before being appended to
		// the label.
		reqTotalText.setText("发送流量总计：" + MClientFunction.convertByte2String(req));
		linealayoutStream.addView(reqTotalText, layoutParamsStream);

		// 总的接收流量
		TextView resTotalText = new TextView(context);
		resTotalText.setTextSize(18);
		resTotalText.setTextColor(textcolor);
		resTotalText.setGravity(Gravity.CENTER);
		resTotalText.setText("接收流量总计：" + MClientFunction.convertByte2String(res));
		linealayoutStream.addView(resTotalText, layoutParamsStream);

		// 本次发送流量
		TextView reqCurrentText = new TextView(context);
		reqCurrentText.setTextSize(18);
		reqCurrentText.setTextColor(textcolor);
		reqCurrentText.setGravity(Gravity.CENTER);
		// Current-session counts use the same formatting as the totals.
		reqCurrentText.setText("本次发送流量："
				+ MClientFunction.convertByte2String(currentReq));
		linealayoutStream.addView(reqCurrentText, layoutParamsStream);

		// 本次接收流量
		TextView resCurrentText = new TextView(context);
		resCurrentText.setTextSize(18);
		resCurrentText.setTextColor(textcolor);
		resCurrentText.setGravity(Gravity.CENTER);
		resCurrentText.setText("本次接收流量："
				+ MClientFunction.convertByte2String(currentRes));
		linealayoutStream.addView(resCurrentText, layoutParamsStream);

		// 提示数据仅供参考
		TextView infoText = new TextView(context);
		infoText.setTextSize(18);
		infoText.setTextColor(textcolor);
		infoText.setGravity(Gravity.CENTER);
		infoText.setText("以上提供数据仅供参考");
		linealayoutStream.addView(infoText, layoutParamsStream);

		return linealayoutStream;
	}

	/**
	 * 创建关于 对话框View
	 * 
	 * @param context
	 * @return LinearLayout
	 */
	public static LinearLayout createAboutInfoView(Context context) {
		// Rows are filled from string resources, so their text changes with the app's resources
		// and locale, not with code here.
		int textcolor = SkinUtil.getDialogViewTxt();
		LinearLayout linearlayoutAbout = new LinearLayout(context);
		linearlayoutAbout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				30);

		// 版本信息
		TextView versionText = new TextView(context);
		versionText.setTextSize(18);
		versionText.setTextColor(textcolor);
		versionText.setGravity(Gravity.CENTER);
		versionText.setText(R.string.version);
		linearlayoutAbout.addView(versionText, layoutParams);

		// 开发日期
		TextView developTimeText = new TextView(context);
		developTimeText.setTextSize(18);
		developTimeText.setTextColor(textcolor);
		developTimeText.setGravity(Gravity.CENTER);
		developTimeText.setText(R.string.developTime);
		linearlayoutAbout.addView(developTimeText, layoutParams);

		// 版权
		TextView copyrightText = new TextView(context);
		copyrightText.setTextSize(18);
		copyrightText.setTextColor(textcolor);
		copyrightText.setGravity(Gravity.CENTER);
		copyrightText.setText(R.string.copyright);
		linearlayoutAbout.addView(copyrightText, layoutParams);

		return linearlayoutAbout;
	}

	/**
	 * 创建手机信息 对话框View
	 * 
	 * @param context
	 * @return LinearLayout
	 */
	public static LinearLayout createTelInfoView(Context context, String imei,
			String imsi) {
		int textcolor = SkinUtil.getDialogViewTxt();
		LinearLayout linealayoutTel = new LinearLayout(context);
		linealayoutTel.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParamsTel = new LayoutParams(
				LayoutParams.FILL_PARENT, 30);

		// IMEI
		TextView imeiText = new TextView(context);
		imeiText.setTextSize(18);
		imeiText.setTextColor(textcolor);
		// Values are shown after a three-space indent; a null value is shown as the text "null" by
		// string concatenation.
		String IMEI = "   IMEI: " + imei;
		imeiText.setText(IMEI);
		linealayoutTel.addView(imeiText, layoutParamsTel);

		// IMSI
		TextView imsiText = new TextView(context);
		imsiText.setTextSize(18);
		imsiText.setTextColor(textcolor);
		String IMSI = "   IMSI: " + imsi;
		imsiText.setText(IMSI);
		linealayoutTel.addView(imsiText, layoutParamsTel);

		return linealayoutTel;
	}

	// ---------------------------> End：常用对话框View创建类 <------------------------//

	// ---------------------------> Begin：其他Widget的创建 <---------------------------//
	public static Button createLoginButton(Activity activity,
			boolean isSMSLogin) {
		Button btn;
		// Picks one of two buttons already in the login layout by login mode; it does not create a
		// new button.
		if (!isSMSLogin) {
			btn = (Button) activity.findViewById(R.id.loginButton);
		} else {
			btn = (Button) activity.findViewById(R.id.dynamicLoginButton);
		}
		btn.setBackgroundResource(SkinUtil.getLoginBtnBg());
		btn.setOnFocusChangeListener(focusChangeListener);
		btn.setOnTouchListener(touchListener);
		// The login flag is set before setButtonInitColor so the first colour is the login button
		// colour.
		btn.setTag(LOGIN_BUTTON_FLAG);
		setButtonInitColor(btn);
		return btn;
	}

	/**
	 * 创建列表页按钮
	 * 
	 * @param activity
	 * @param field
	 * @param icon
	 * @param id
	 * @return
	 */
	public static Button createListPageButton(Activity activity,
			Map<String, Object> field, String icon, int id) {
		// No touch or focus listeners are attached here, so the colour set below stays fixed
		// during presses.
		Button btn = new Button(activity);
		btn.setId(id);
		btn.setTag(LIST_PAGE_BUTTON_FLAG);
		btn.setText(icon);
		btn.setGravity(Gravity.CENTER);
		btn.setPadding(3, 0, 3, 0);
		btn.setBackgroundResource(SkinUtil.getListPageBtnBg());
		// -1 from FieldUtil means the field gave no size or colour; a missing colour falls back to
		// the flag-based resting colour.
		float fontSize = FieldUtil.getPageBtnFontSize(field);
		int fontColor = FieldUtil.getPageBtnFontColor(field);
		if (fontColor != -1) {
			btn.setTextColor(fontColor);
		} else {
			setButtonInitColor(btn);
		}
		if (fontSize != -1) {
			btn.setTextSize(fontSize);
		}
		return btn;
	}

	/**
	 * 创建列表页 显示按钮列的容器
	 * 
	 * @param activity
	 */
	public static LinearLayout createListPageBtnView(Activity activity) {
		LinearLayout btnGroup = new LinearLayout(activity);
		btnGroup.setOrientation(LinearLayout.VERTICAL);
		LayoutParams btnGroupLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		btnGroup.setLayoutParams(btnGroupLayoutParams);
		// Starts GONE, taking no space until something makes it visible.
		btnGroup.setVisibility(View.GONE);
		return btnGroup;
	}

	/**
	 * 创建MenuItem
	 * 
	 * @param context
	 * @param inflater
	 * @return ViewGroup
	 */
	public static RelativeLayout createMenuItem(Context context,
			LayoutInflater inflater) {
		// Inflated without a parent, so the root element's layout attributes are not applied until
		// it is added with params.
		RelativeLayout menuFrame = (RelativeLayout) inflater.inflate(
				R.layout.menu, null);
		menuFrame.setBackgroundResource(SkinUtil.getMenuItemBg());
		return menuFrame;
	}

	/**
	 * 创建表单元素Label
	 * 
	 * @param context
	 * @param labelLens
	 * @param textColor
	 * @param textSize
	 * @param textStyle
	 * @return TextView
	 */
	public static TextView createFormFieldLabel(Context context,
			String formItemLabel, int labelLens, int textColor,
			float textSize, String textStyle) {
		TextView labelText = new TextView(context);
		// Colour -1 means use the skin's label colour; size -1 keeps the default text size.
		if (textColor == -1) {
			textColor = SkinUtil.getFormFieldLabelTxt();
		}
		if (textSize != -1) {
			labelText.setTextSize(textSize);
		}
		if (textStyle != null && textStyle != null) {
			// As with list values, only a single-letter style of "U", "B" or "I" has an effect.
			if ("U".equalsIgnoreCase(textStyle)) {
				// 设置下划线：Paint.UNDERLINE_TEXT_FLAG;
				// 设置抗锯齿：Paint.ANTI_ALIAS_FLAG;
				labelText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG
						| Paint.ANTI_ALIAS_FLAG);
			}
			if ("B".equalsIgnoreCase(textStyle)) {
				// 设置文字粗体
				labelText.setTypeface(null, Typeface.BOLD);
			}
			if ("I".equalsIgnoreCase(textStyle)) {
				// 设置文字斜体
				labelText.setTypeface(null, Typeface.ITALIC);
			}
		}
		// The label is parsed as HTML, so markup in it is rendered and a character such as '<' in
		// plain text may not show as written.
		labelText.setText(Html.fromHtml(formItemLabel));
		labelText.setWidth(labelLens);
		labelText.setTextColor(textColor);
		labelText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		labelText.setSingleLine(true);
		// Fixed 40-pixel height, one line, ellipsised at the end, so long labels are cut to the
		// given width.
		labelText.setHeight(40);
		labelText.setEllipsize(TruncateAt.END);
		labelText.setPadding(5, 0,
				5, 0);
		return labelText;
	}

	/**
	 * Query labels are bold, 80 pixels wide and use the skin's label colour.
	 */
	public static TextView createQueryFormFieldLabel(Context context,
			QueryField queryField) {
		TextView labelText = new TextView(context);
		// Query mode "4" leaves the label empty while keeping its width, so columns stay aligned.
		if (!queryField.getQueryMode().equals("4")) {
			labelText.setText(FieldUtil.getFieldLabel(queryField.getItem()));
		}
		labelText.setTypeface(null, Typeface.BOLD);
		setFormFieldLabelTextColor(labelText);
		labelText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		labelText.setSingleLine(true);
		labelText.setWidth(80);
		labelText.setHeight(40);
		labelText.setEllipsize(TruncateAt.END);
		labelText.setPadding(5, 0, 2, 0);
		return labelText;
	}

	public static TextView createQueryFormMode(Context context,
			QueryField queryField) {
		// A narrow 25-pixel gray cell showing the field's mode text, right-aligned next to the
		// value.
		TextView modeText = new TextView(context);
		modeText.setWidth(25);
		modeText.setTextSize(12);
		modeText.setHeight(40);
		modeText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		modeText.setTextColor(Color.GRAY);
		modeText.setText(queryField.getModeText());
		return modeText;
	}

	/**
	 * 创建表单必填字段行
	 * 
	 * @param context
	 * @param required
	 * @return
	 */
	public static TextView createRequiredLineView(Context context,
			boolean required) {
		// A 2-pixel strip: red marks a required field, and transparent keeps the same width for
		// optional ones so rows line up.
		TextView requiredText = new TextView(context);
		requiredText.setWidth(2);
		requiredText.setHeight(40);
		requiredText.setGravity(Gravity.CENTER_VERTICAL);
		requiredText.setPadding(0, 0, 0, 0);
		if (required) {
			requiredText.setBackgroundColor(Color.RED);
		} else {
			requiredText.setBackgroundColor(Color.TRANSPARENT);
		}
		return requiredText;
	}

	/**
	 * 创建表单元素值
	 * 
	 * @param context
	 * @param valueLens
	 * @param isSingleLine
	 * @return
	 */
	public static TextView createFormFiledTextValue(Context context,
			int valueLens, boolean isSingleLine) {
		TextView valueText = new TextView(context);
		// Width is in pixels; single-line mode is set only when the caller asks for it.
		valueText.setWidth(valueLens);
		valueText.setSingleLine(isSingleLine);
		valueText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		return valueText;
	}

	/**
	 * 创建WebView型表单元素值
	 * 
	 * @param context
	 * @return
	 */
	public static WebView createFormFiledWebViewValue(Context context) {
		// Returned without any setup, so loading content and settings are left to the caller.
		WebView webView = new WebView(context);
		return webView;
	}

	/**
	 * 创建编辑型表单元素值
	 * 
	 * @param context
	 * @param valueLens
	 * @param isSingleLine
	 * @param isReadonly
	 * @return
	 */
	public static EditText createFormFieldEditValue(Context context,
			int valueLens, boolean isSingleLine, boolean isReadonly) {
		EditText valueEditText = new EditText(context);
		// Read-only fields are made unfocusable, unclickable and disabled, so they cannot be
		// edited or give focus.
		valueEditText.setFocusable(!isReadonly);
		valueEditText.setClickable(!isReadonly);
		valueEditText.setEnabled(!isReadonly);
		// 设置文字居左
		valueEditText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		valueEditText.setWidth(valueLens);
		// Single-line is only turned on; passing false keeps the EditText default.
		if (isSingleLine) {
			valueEditText.setSingleLine(true);
		}
		return valueEditText;
	}

	public static ImageButton createFormFieldSelector(Context context,
			View view, int resid, OnClickListener onClickListener) {
		// The target view is kept as the tag, so one shared click listener can find which field
		// the selector belongs to through getTag.
		ImageButton imageButton = new ImageButton(context);
		imageButton.setImageResource(resid);
		imageButton.setAdjustViewBounds(true);
		// Bounds are adjusted so the image keeps its aspect ratio within 50 by 50 pixels.
		imageButton.setMaxHeight(50);
		imageButton.setMaxWidth(50);
		imageButton.setTag(view);
		imageButton.setOnClickListener(onClickListener);
		return imageButton;
	}

	/**
	 * 创建列表
	 * 
	 * @param context
	 * @param listAdapter
	 * @param onItemClickListener
	 * @return ListView
	 */
	public static ListView createListView(Context context,
			BaseAdapter listAdapter, OnItemClickListener onItemClickListener) {
		ListView listViewList = new ListView(context);
		listViewList.setAdapter(listAdapter);
		listViewList.setHorizontalScrollBarEnabled(true);
		listViewList.setHorizontalFadingEdgeEnabled(true);
		listViewList.setVerticalFadingEdgeEnabled(true);
		listViewList.setItemsCanFocus(true);
		listViewList.setClickable(true);
		// A cache colour hint of 0 stops the list painting a solid colour behind items while
		// scrolling, so the skin background stays visible.
		listViewList.setCacheColorHint(0);
		// Dividers are 1-pixel lines drawn from the skin's divider drawable.
		listViewList.setDivider(context.getResources().getDrawable(
				SkinUtil.getListItemDividerBg()));
		listViewList.setDividerHeight(1);
		if (onItemClickListener != null) {
			listViewList.setOnItemClickListener(onItemClickListener);
		}
		return listViewList;
	}

	/**
	 * 创建高级报表
	 * 
	 * @param context
	 * @param listAdapter
	 * @param onItemClickListener
	 * @return
	 */
	public static ListView createAdListView(Context context,
			BaseAdapter listAdapter, OnItemClickListener onItemClickListener,
			View footer) {
		ListView listViewAdList = new ListView(context);
		// Both scrollbars are hidden for the advanced list.
		listViewAdList.setHorizontalScrollBarEnabled(false);
		listViewAdList.setVerticalScrollBarEnabled(false);
		listViewAdList.setBackgroundResource(R.drawable.setting_corner);
		listViewAdList.setItemsCanFocus(true);
		listViewAdList.setClickable(true);
		listViewAdList.setCacheColorHint(0);
		// A fixed light gray divider, not taken from the skin.
		listViewAdList.setDivider(new ColorDrawable(Color.LTGRAY));// 面板外的白线设置为 灰色
		listViewAdList.setDividerHeight(1); // item间隔1像素

		// 添加“加载中”的条目
		if (footer != null) {
			// The footer is added before setAdapter, which older platform versions require, and is
			// passed as not selectable so tapping it triggers no item click.
			listViewAdList.addFooterView(footer, null, false);
		}

		listViewAdList.setAdapter(listAdapter);

		// A null listener leaves the list without item clicks.
		if (onItemClickListener != null) {
			listViewAdList.setOnItemClickListener(onItemClickListener);
		}
		return listViewAdList;
	}

	/**
	 * 创建功能栏
	 * 
	 * @param context
	 * @param id
	 * @param hasShortcutBar
	 *            有无功能栏快捷方式
	 * @param hasMore
	 *            有无更多按钮
	 * @param footerList
	 * @param itemClickListener
	 *            功能栏点击事件监听
	 * @return GridView
	 */
	public static GridView createShortcutBar(Context context, int id,
			boolean hasShortcutBar, boolean hasMore,
			List<Map<String, Object>> footerList,
			OnItemClickListener itemClickListener) {
		GridView shortcutBar = new GridView(context);
		shortcutBar.setId(id);
		// 没有快捷方式时隐藏功能栏
		if (!hasShortcutBar && footerList == null) {
			shortcutBar.setVisibility(View.GONE);
		} else {
			// 设置创建的列表的列数
			shortcutBar
					.setNumColumns(footerList.size() <= 4 ? footerList.size()
							: 4);
			shortcutBar.setColumnWidth(70);
			shortcutBar.setHorizontalSpacing(10);
			shortcutBar.setGravity(Gravity.CENTER);
			shortcutBar.setCacheColorHint(0);
			shortcutBar.setVerticalScrollBarEnabled(false);
			shortcutBar.setHorizontalScrollBarEnabled(true);
			shortcutBar.setPadding(2, 4, 2, 1);
			// This default background is replaced at once by the skin background set below, so the
			// skin wins.
			shortcutBar.setBackgroundResource(R.drawable.default_footer_bg);
			// hasMore is passed to the adapter, which decides whether an extra entry is shown.
			MClientShortcutBarAdapter adapter = new MClientShortcutBarAdapter(
					context, footerList, hasMore);
			shortcutBar.setAdapter(adapter);
			shortcutBar.setOnItemClickListener(itemClickListener);
			// 设置皮肤背景
			setShortcutBarBackground(shortcutBar);
		}
		return shortcutBar;
	}

	/**
	 * 创建更多功能项
	 * 
	 * @param context
	 * @param morefooterList
	 * 
	 * @param onItemClickListener
	 * @return PopupWindow
	 */
	public static PopupWindow createShortcutPop(Context context,
			final List<Map<String, Object>> morefooterList,
			OnItemClickListener onItemClickListener) {

		// Entries from index 3 onwards go into the popup: a list of 6 gives its last 3, and a list
		// of 3 or fewer gives an empty popup.
		List<Map<String, Object>> moreItemList = new ArrayList<Map<String, Object>>();
		// 更多的项
		for (int i = 3; i < morefooterList.size(); i++) {
			moreItemList.add(morefooterList.get(i));
		}

		// 找到布局文件
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout popLayout = (RelativeLayout) inflater.inflate(
				R.layout.shortcut_dialog, null);
		// 设置popLayout的背景颜色
		popLayout.setBackgroundResource(SkinUtil.getShortcutDialogBg());
		// 设置弹出窗体的宽度和高度
		final PopupWindow popupWindow = new PopupWindow(popLayout,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);

		// 更多功能项列表
		GridView morePageListView = (GridView) popLayout
				.findViewById(R.id.shortcutBar);
		// The popup's adapter is built without a more button, since the popup already holds the
		// extra entries.
		MClientShortcutBarAdapter shortcutBarAdapter = new MClientShortcutBarAdapter(
				context, moreItemList, false);
		morePageListView.setAdapter(shortcutBarAdapter);
		morePageListView.setOnItemClickListener(onItemClickListener);

		// 右上角的关闭按钮
		ImageButton cancelButton = (ImageButton) popLayout.findViewById(R.id.shortcut_cancle);
		cancelButton.setBackgroundResource(R.drawable.close);

		// The close button dismisses the popup; the popup is final so the listener can reach it.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		// 设置可触摸
		popupWindow.setTouchable(true);
		// 允许裁剪
		popupWindow.setClippingEnabled(true);
		// 点击窗体外部可关闭
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	/**
	 * 输入框字体相关设置
	 * 
	 * @param textColor
	 * @param textSize
	 * @param textStyle
	 * @param editText
	 */
	public static void setFormFontAttr(EditText editText, int textColor,
			float textSize, String textStyle, boolean readOnly) {
		// An explicit colour always wins; with -1 only read-only fields get the skin colour, and
		// editable ones keep their current colour.
		if (textColor != -1) {
			editText.setTextColor(textColor);
		} else {
			if (readOnly) {
				editText.setTextColor(SkinUtil.getFormFieldValueEdit());
			}
		}

		if (textSize != -1) {
			editText.setTextSize(textSize);
		}

		// Only a single-letter style of "U", "B" or "I" applies, each one on its own.
		if (textStyle != null) {
			if ("U".equalsIgnoreCase(textStyle)) {
				// 设置下划线：Paint.UNDERLINE_TEXT_FLAG;
				// 设置抗锯齿：Paint.ANTI_ALIAS_FLAG;
				editText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG
						| Paint.ANTI_ALIAS_FLAG);
			}

			if ("B".equalsIgnoreCase(textStyle)) {
				// 设置文字粗体
				editText.setTypeface(null, Typeface.BOLD);
			}

			if ("I".equalsIgnoreCase(textStyle)) {
				// 设置文字斜体
				editText.setTypeface(null, Typeface.ITALIC);
			}
		}
	}

	/**
	 * 文本字体相关设置
	 * 
	 * @param textColor
	 * @param textSize
	 * @param textStyle
	 * @param textView
	 */
	public static void setFormFontAttr(TextView textView, int textColor,
			float textSize, String textStyle) {
		// Unlike the EditText form, -1 here always sets the skin's value colour.
		if (textColor != -1) {
			textView.setTextColor(textColor);
		} else {
			textView.setTextColor(SkinUtil.getFormFieldValueTxt());
		}

		if (textSize != -1) {
			textView.setTextSize(textSize);
		}

		if (textStyle != null) {
			if ("U".equalsIgnoreCase(textStyle)) {
				// 设置下划线：Paint.UNDERLINE_TEXT_FLAG;
				// 设置抗锯齿：Paint.ANTI_ALIAS_FLAG;
				textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG
						| Paint.ANTI_ALIAS_FLAG);
			}

			if ("B".equalsIgnoreCase(textStyle)) {
				// 设置文字粗体
				textView.setTypeface(null, Typeface.BOLD);
			}

			if ("I".equalsIgnoreCase(textStyle)) {
				// 设置文字斜体
				textView.setTypeface(null, Typeface.ITALIC);
			}
		}
	}

	// 只读状态设置
	public static void setFormFontAttr(EditText editTxt, boolean readOnly) {
		// Disabling and then setting TYPE_NULL keeps the soft keyboard from opening; passing false
		// enables the field but does not restore an input type cleared earlier.
		editTxt.setEnabled(!readOnly);
		// 如果是只读则不弹出输入法
		if (readOnly) {
			editTxt.setInputType(InputType.TYPE_NULL);
		}
	}

	/**
	 * 设置login页面记住密码等文件线的颜色
	 */
	public static void setLoginLineBackground(ActivityLogin activity) {
		// login_line1
		View line1 = activity.findViewById(R.id.login_line1);
		// All three lines must exist in the login layout, since each is used without a null check.
		View line2 = activity.findViewById(R.id.login_line2);
		View line3 = activity.findViewById(R.id.login_line3);
		line1.setBackgroundResource(SkinUtil.getLoginLineBg());
		line2.setBackgroundResource(SkinUtil.getLoginLineBg());
		line3.setBackgroundResource(SkinUtil.getLoginLineBg());
	}

	/**
	 * 为列表项的View 外围增加边框等处理
	 */
	public static void setListItemBackground(View view, int item) {
		// 奇数行与偶数行使用不同背景
		if (item % 2 == 1) {
			// Rows are chosen by index parity: odd indexes get the skin's even background and the
			// rest the odd one; a negative odd index gives -1 here and takes the else branch.
			view.setBackgroundResource(SkinUtil.getListItemEvenBg());
		} else {
			view.setBackgroundResource(SkinUtil.getListItemOddBg());
		}
	}

	/**
	 * 设置表单字段的文字颜色
	 */
	public static void setFormFieldLabelTextColor(TextView textview) {
		// Shared by the query label and any caller that needs a label in the current skin colour.
		textview.setTextColor(SkinUtil.getFormFieldLabelTxt());
	}

	/**
	 * 设置菜单的文字颜色
	 */
	public static void setMenuTextColor(TextView textview) {
		textview.setTextColor(SkinUtil.getMenuTitleTxt());
	}

	/**
	 * 列表内容文字设置 条目文字
	 */
	public static void setListItemTextColor(TextView textview, int fontColor) {
		// -1 means no item colour given and falls back to the skin's list item colour.
		if (fontColor != -1) {
			textview.setTextColor(fontColor);
		} else {
			textview.setTextColor(SkinUtil.getListItemTxt());
		}
	}

	/**
	 * 登录界面表格处理
	 */
	public static void setLoginTableBackground(Activity mActivity) {
		// Both login helpers look views up in the activity's current layout, so they must run
		// after that layout is set.
		View tabView = mActivity.findViewById(R.id.TableLayout01);
		tabView.setBackgroundResource(SkinUtil.getLoginTabBg());
	}

	/**
	 * 登录界面主题界面的背景处理
	 */
	public static void setLoginBodybackground(Activity mActivity) {
		View backView = mActivity.findViewById(R.id.login_bg);
		backView.setBackgroundResource(SkinUtil.getLoginBodyBg());
	}

	/**
	 * 功能栏 设置背景
	 * 
	 * @param shouSuolist
	 */
	public static void setShortcutBarBackground(GridView shouSuolist) {
		// Also called by createShortcutBar, so bars built there get the skin background too.
		shouSuolist.setBackgroundResource(SkinUtil.getShortcutBarBg());
	}

	/**
	 * 设置功能栏textview颜色
	 */
	public static void setShortcutBarTextColor(TextView textview) {
		textview.setTextColor(SkinUtil.getShortcutBarTxt());
	}

	/**
	 * 设置按钮文字初始颜色
	 * 
	 * @param button
	 */
	private static void setButtonInitColor(Button button) {
		// Focus wins first, as in the focus listener, so a button that already has focus starts
		// highlighted.
		if (button.isFocused()) {
			button.setTextColor(SkinUtil.getBtnTxtOver());
		} else {
			// A null tag gives the generic colour; an Integer that matches no flag leaves the
			// colour as it was.
			if (null == button.getTag()) {
				button.setTextColor(SkinUtil.getBtnTxt());
			} else if (PAGE_TURING_BUTTON_FLAG == (Integer) button.getTag()) {
				button.setTextColor(SkinUtil.getPageTuringBtnTxt());
			} else if (RIGHT_BUTTON_FLAG == (Integer) button.getTag()) {
				button.setTextColor(SkinUtil.getRightBtnTxt());
			} else if (LEFT_BUTTON_FLAG == (Integer) button.getTag()) {
				button.setTextColor(SkinUtil.getLeftBtnTxt());
			} else if (LOGIN_BUTTON_FLAG == (Integer) button.getTag()) {
				button.setTextColor(SkinUtil.getLoginBtnTxt());
			} else if (LIST_PAGE_BUTTON_FLAG == (Integer) button.getTag()) {
				button.setTextColor(SkinUtil.getLoginBtnTxt());
			}
		}
	}
}
