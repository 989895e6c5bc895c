/*
 * Shows one server record read-only, with its master fields on the first tab and each detail list
 * configured under "slc" on its own tab. onCreate reads the intent extras and builds the tab bar.
 * It then calls refreshActivity, which loads formData asynchronously and fills the views through
 * reloadDataOfMasterView and reloadDataOfDetailView. Master field views get ids 1 to maxItemIndex
 * in layout order, and later lookups find them by those ids. Detail list views are created lazily
 * by createTabContent, so listViewList holds null until a tab is first shown. Menu buttons come
 * from configured buttons matched against buttons present in the loaded data.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.DrawableContainer;
import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;
import com.zalralia.mclient.activity.adapter.MClientAdvancedListAdapter;
import com.zalralia.mclient.activity.adapter.MClientListAdapter;
import com.zalralia.mclient.activity.adapter.MClientShortcutBarAdapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityViewForm extends ActivityBase implements TabHost.TabContentFactory,
		ActivityNavigationInterface {

	/**
	 * Layout configuration passed in the intent; the keys read here are "lbl" (title), "stn"
	 * (master sections), "slc" (detail list configs) and "btn" (form buttons).
	 */
	private Map<String, Object> formLayout;
	/**
	 * Record returned by refreshActivity; its keys include "data" (field name to field map),
	 * "sdata" (detail object name to list data), "so", "btn" and "key". It stays null until the
	 * first load succeeds.
	 */
	private Map<String, Object> formData;
	private String dataObjectName;
	private String layoutName;
	/**
	 * List of maps with "fld" and "value". reloadDataOfMasterView applies them over the loaded
	 * data and tags each one it matched with "flag".
	 */
	private List initialValues;
	/**
	 * Highest view id given to a master field by createMasterView; setDataByFieldName scans ids 1
	 * up to this value.
	 */
	private int maxItemIndex;
	private TabHost tabHost;
	/**
	 * Menu buttons for the master tab, rebuilt by initFormMenu; a menu item's id is its index
	 * here.
	 */
	private List<Map<String, Object>> formButtons = new ArrayList<Map<String, Object>>();
	/**
	 * One button list per detail tab, in "slc" order, so tab n reads entry n - 1.
	 */
	private List<List<Map>> sListButtonsList = new ArrayList<List<Map>>();
	private String keyValue;
	private int currentItemIndex;
	/**
	 * One slot per detail config, null until createTabContent builds that tab's ListView.
	 */
	private List<ListView> listViewList;

	public Map<String, Object> getFormLayout() {
		return formLayout;
	}

	public void setFormLayout(Map<String, Object> formLayout) {
		this.formLayout = formLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Must run before setContentView, which Android enforces by throwing if a window
			// feature is requested afterwards.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				dataObjectName = bundle.getString("dataObjectName");
				layoutName = bundle.getString("layoutName");
				formLayout = (Map<String, Object>) bundle.get("formLayout");
				initialValues = (List) bundle.get("initialValues");
				keyValue = bundle.getString("keyValue");
			}

			String title = "";
			// A missing bundle leaves formLayout null. The later formLayout.get call then throws,
			// and the catch at the end shows the error and closes the screen.
			if(formLayout!=null) title = (String) formLayout.get("lbl");

			this.setContentView(R.layout.view_form);

			// 设置标签
			final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.states);
			// Radio buttons are created with ids 10000 + tab index, so subtracting 10000 yields
			// the tab. For example, the second detail button has id 10002 and selects tab 2.
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							MClientFunction.notifyClicked(ActivityViewForm.this);
							tabHost.setCurrentTab(checkedId - 10000);
						}
					});

			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			// setup is needed because the TabHost comes from the layout rather than a TabActivity.
			// Adding the first tab makes TabHost select it, which calls createTabContent("0") at
			// once. So the master field views exist before refreshActivity fills them.
			tabHost.setup();

			// 主表信息标签
			tabHost.addTab(tabHost.newTabSpec("0").setIndicator("0").setContent(
					this));

			List listConfigs = new ArrayList(); //从表信息列表配置
			if (formLayout.get("slc") != null) {
				listConfigs = (List) formLayout.get("slc");
			}

			//总条目数
			int tabNum = listConfigs.size();

			int radioButtonWidth;
			int width;
			// Each tab button gets an equal share of the screen width, with the master tab
			// counted. With fewer than three detail tabs the share is fixed at a third. For
			// example, on a 480 px screen, 1 detail tab gives 160 px each and 4 detail tabs give
			// 480 / 5 = 96 px each.
			if (tabNum < 3) {
				width = MClientFunction.getWidthPixels();
				radioButtonWidth = width / 3;
			} else {
				width = MClientFunction.getWidthPixels();
				radioButtonWidth = width / (tabNum + 1);
			}

			// 主表信息标签
			RadioButton radioButton = UICreator.createViewFormTab(this,
					radioButtonWidth, 10000, (String) formLayout.get("lbl"),
					true);
			// The master tab button is created checked, matching the tab TabHost selects first.
			radioGroup.addView(radioButton);

			// With no detail lists there is only the master tab, so the bar is hidden.
			if (tabNum == 0) { //若无从表, 则不显示标签栏
				radioGroup.setVisibility(View.GONE);
			}

			listViewList = new ArrayList<ListView>();
			if (formLayout.get("slc") != null) {
				//从表信息列表
				List<Map<String, Object>> allListList = (List<Map<String, Object>>) formLayout
						.get("slc");
				// Detail tabs start at 1 because tag "0" is the master tab; createTabContent
				// parses these tags back to choose what to build.
				int j = 1;
				for (Map<String, Object> listMap : allListList) {
					// 从表信息标签
					tabHost.addTab(tabHost.newTabSpec(String.valueOf(j))
							.setIndicator(String.valueOf(j)).setContent(this));

					RadioButton radioButton2 = UICreator
							.createViewFormTab(this, radioButtonWidth, j + 10000, (String) listMap
									.get("lbl"), false);
					radioGroup.addView(radioButton2);

					//初始化listViewList, 按照从表列表来决定数量
					listViewList.add(null);

					j++;
				}
			}

			GridView shortcutBar = (GridView) findViewById(R.id.shortcutBar);
			// hasShortcutBar, shortcutField and hasMoreShortcutItem come from ActivityBase. The
			// column count is capped at 4, so 6 shortcut items show 4 columns.
			if (hasShortcutBar && shortcutField != null) {
				shortcutBar.setVisibility(View.VISIBLE);
				shortcutBar
						.setNumColumns(shortcutField.size() > 4 ? 4
								: shortcutField
										.size());
				shortcutBar.setVerticalScrollBarEnabled(false);
				shortcutBar.setHorizontalScrollBarEnabled(true);
				shortcutBar.setPadding(2, 2, 2, 1);

				MClientShortcutBarAdapter adapter = new MClientShortcutBarAdapter(
						this, shortcutField, hasMoreShortcutItem);
				shortcutBar.setAdapter(adapter);
				shortcutBar
						.setOnItemClickListener(getShortcutBarListener(this,
								findViewById(R.id.form_bg)));
				UICreator.setShortcutBarBackground(shortcutBar);
			}

			UICreator.setTitleView(this, title, true, null,
					null);

			// Starts the asynchronous load; the views built above stay empty until its onSuccess
			// runs.
			refreshActivity();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during setup shows the exception text, and closing the dialog finishes
			// the activity.
			new AlertDialog.Builder(ActivityViewForm.this).setTitle("错误信息")
					.setMessage(e.toString()).setNeutralButton(
							"关闭",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int whichButton) {
									ActivityViewForm.this.finish();
								}
							}).show();
		}
	}

	// 创建主记录编辑控件显示内容
	private ScrollView createMasterView() {
		// The TableLayout holds, for every section, a line, the section title and another line,
		// followed by one row per item, each with a line after it.
		ScrollView scrollPane = new ScrollView(this);
		scrollPane.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		TableLayout tableLayout = new TableLayout(this);

		// Ids count from 1 in section and item order. reloadDataOfMasterView walks the same order
		// with the same counter, so both loops must keep identical traversal. The values stay well
		// below the 10000-based radio ids.
		int itemIndex = 1;

		List<Map> sections = (List<Map>) formLayout.get("stn");
		for (Map section : sections) {
			List<Map> appItems = (List<Map>) section.get("item");

			// 创建分隔线
			View labelLineView = UICreator.createSectionLineView(this);
			tableLayout.addView(labelLineView);

			// 创建单元分组显示标题
			TextView sectionView = UICreator.createFormSectionText(this,
					(String) section.get("lbl"));
			tableLayout.addView(sectionView);

			// 创建分隔线
			labelLineView = UICreator.createSectionLineView(this);
			tableLayout.addView(labelLineView);

			// 创建单元分组内的行项
			for (Map appItem : appItems) {
				// 创建一行
				View valueView = FieldUI.createFieldForViewForm(this, tableLayout,
						appItem);
				// The returned value view is the one later found by id and passed to the FieldUI
				// setters.
				valueView.setId(itemIndex);
				// The item config is kept on the view so setDataByFieldName and
				// didSelectRowAtIndex can recover the field name and type from the id alone.
				valueView.setTag(appItem);

				// 创建单元分组内项之间的分隔线
				View tableLineView = UICreator.createItemLineView(this);
				tableLayout.addView(tableLineView);

				itemIndex++;
			}
		}

		// Undo the last increment; for sections with 3 and 2 items the ids run 1 to 5 and
		// maxItemIndex is 5.
		maxItemIndex = itemIndex - 1;

		scrollPane.addView(tableLayout);

		return scrollPane;
	}

	// 根据记录内容，为每个编辑行项设置数据
	private void reloadDataOfMasterView() {
		// A missing "data" map is created and stored back, so values written below become part of
		// formData.
		Map datas = (Map) formData.get("data");
		if (datas == null) {
			datas = new HashMap();
			formData.put("data", datas);
		}

		int itemIndex = 1;
		List<Map> sections = (List<Map>) formLayout.get("stn");
		for (Map section : sections) {
			List<Map> appItems = (List<Map>) section.get("item");

			for (Map appItem : appItems) {
				// The id matches the one createMasterView assigned to this item, because both
				// loops count in the same order.
				View view = findViewById(itemIndex);
				itemIndex++;

				// 获取配置的时候，fld或rfld必有一项为空。
				Map field = (Map) appItem.get("fld");
				Map map = (Map) appItem.get("rfld");
				String fieldName = FieldUtil.getFieldName(appItem);
				String fieldType = FieldUtil.getFieldType(appItem);
				// Fields absent from the record start with an empty map, which is only stored into
				// datas when an initial value applies.
				Map fieldData = new HashMap();

				if (datas.containsKey(fieldName)) {
					fieldData = (Map) datas.get(fieldName);
				}

				// Only the first initial value naming this field is used; both exits below break
				// out of the loop.
				for (int i = 0; i < initialValues.size(); i++) {
					Map initialValue = (Map) initialValues.get(i);
					if (!initialValue.get("fld").equals(fieldName))
						continue;// 继续循环

					// The flag marks the entry as consumed, so the final loop of this method does
					// not add it again.
					initialValue.put("flag", "init");
					// A matching entry with a null value leaves the server value untouched.
					if (initialValue.get("value") == null)
						break;// 跳出循环

					// The initial value replaces whatever value the server returned for this
					// field.
					fieldData.put("value", initialValue.get("value"));
					datas.put(fieldName, fieldData);

					// 查视该字段corm类型是否为corm
					if (field.get("type").equals("3")||field.get("type").equals("4")||field.get("type").equals("U")) {
						String relationObject = (String) field.get("robj");// 关联对象名称
						List<Map> lookupBackFills = (List<Map>) appItem
								.get("lpbf");// 查视返填配置

						// 如果存在robj
						// 1、没有描述，发请求获得关联描述lbl
						// 2、有lpbf，执行查询返填；最后的lbl取主键描述
						if (relationObject != null && !relationObject.equals("")) {
							// The request is skipped when a label is already present and there is
							// nothing to back-fill.
							if (fieldData.get("lbl") == null
									|| lookupBackFills != null) {
								DAOReturnObject relReturnObject = MServerDAO
										.getInstance().getFormData(
												relationObject, "",
												(String) initialValue.get("value"),"1");
								if (relReturnObject.getReturnCode() == 0) {
									Map relObject = (Map) relReturnObject.getReturnObject();
									if (fieldData.get("lbl") == null) { // 没有描述
																		// 则取主键描述
										fieldData.put("lbl", relObject.get("desc")); // 获取关联描述
									}

									// A related record without "data" still back-fills, but every
									// target gets an empty value and label.
									Map relDatas = (Map) relObject.get("data");
									if (relDatas == null) {
										relDatas = new HashMap();
									}

									// Each back-fill entry copies the related field named by "bf"
									// into this form's field named by "fld". Missing values and
									// labels become "".
									if (lookupBackFills != null) {
										for (int k = 0; k < lookupBackFills.size(); k++) {
											Map lookupBackFill = (Map) lookupBackFills.get(k);
											String lpFieldName = (String) lookupBackFill.get("bf");
											Map fieldDataLookup = (Map) relDatas.get(lpFieldName);
											if (fieldDataLookup == null) {
												fieldDataLookup = new HashMap();
											}

											Map fieldDataLookupBack = new HashMap();
											fieldDataLookupBack
													.put(
															"value",
															fieldDataLookup
																	.get("value") == null ? ""
																	: fieldDataLookup
																			.get("value"));
											fieldDataLookupBack
													.put(
															"lbl",
															fieldDataLookup
																	.get("lbl") == null ? ""
																	: fieldDataLookup
																			.get("lbl"));

											// Updates both formData and the target view, possibly
											// fetching that field's own label.
											setDataByFieldName(
													(String) lookupBackFill
															.get("fld"),
													fieldDataLookupBack);
										} // 2、有lpbf，执行查询返填
									}
								}
							}
						} // 1、如果存在robj，根据value，没有描述，发请求获得关联描述lbl
					}
					// Reached after a match with a value, whether or not any lookup ran.
					break;// 跳出循环
				}

				// Guards against a null stored under the field name in the record data.
				FieldUI.setDataForViewForm(this, view, appItem,
						fieldData==null?new HashMap():fieldData, (Map) formData.get("so"));

				// The result is true only when "v" is present and parses to false. In that case
				// the grandparent of the value view is hidden; a missing "v" leaves the row shown.
				boolean visible = fieldData.get("v") == null ? false
						: !Boolean.parseBoolean(fieldData.get("v").toString());
				if (visible) {
					if (view != null) {
						View mv = (View) view.getParent();
						if (mv != null) {
							View mvv = (View) mv.getParent();
							mvv.setVisibility(View.GONE);
						}
					}
				}
			}
		}

		//不存在configIntialValues时, 添加到数据中
		for (int k = 0; k < initialValues.size(); k++) {
			Map initialValue = (Map) initialValues.get(k);
			if (!initialValue.containsKey("flag")) {
				Map fieldData = new HashMap();
				fieldData.put("value", initialValue.get("value"));
				datas.put(initialValue.get("fld"), fieldData);
			}
		}
	}

	// 根据记录内容，为每个编辑行项设置数据
	private void reloadDataOfDetailView() {
		//从表信息列表配置
		List listConfigs = new ArrayList(); //从表信息列表配置
		if (formLayout.get("slc") != null) {
			listConfigs = (List) formLayout.get("slc");
		}

		// Index i addresses both listViewList and "slc", and corresponds to tab i + 1.
		for (int i = 0; i < listConfigs.size(); i++) {
			ListView listView = listViewList.get(i);
			// Tabs not yet shown have no ListView; createDetailView reads formData directly when
			// they are built later.
			if (listView == null) continue;

			Map<String, Object> listConfig = (HashMap<String, Object>) listConfigs
					.get(i);

			String subDataObjectName = (String) listConfig.get("dto"); // 从表对象名称

			//是否是高级列表
			String isAdvancedList = FieldUtil.isAdvancedList(listConfig);

			Map listData = new HashMap();
			List recordList = new ArrayList();
			// Detail data lives in "sdata" under the detail object name from "dto", and its
			// records under "rl". Any missing level yields an empty list.
			if (formData != null && formData.get("sdata") != null) {
				Map subData = (Map) formData.get("sdata");
				if (subData.get(subDataObjectName) != null) {
					listData = (Map) subData.get(subDataObjectName);
				}

				if (listData.containsKey("rl")) {
					recordList = (List) listData.get("rl"); // 形成recordList
				}
			}
			List<Map<String, Object>> listFields = (List<Map<String, Object>>) listConfig
					.get("item");

			// "1" selects the advanced adapter; each reload installs a fresh adapter over the new
			// record list.
			if (isAdvancedList.equals("1")) {
				MClientAdvancedListAdapter adapter = new MClientAdvancedListAdapter(
						this, recordList, listFields);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				MClientListAdapter listAdapter = new MClientListAdapter(this,
						recordList, listFields, false);
				listView.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	// 根据fieldName，为对应字段设置查视返填的值。
	private void setDataByFieldName(String fieldName, Map fieldDataLookupBack) {
		// A linear scan of every master field id that stops at the first field whose name matches.
		// An unknown name changes nothing.
		int itemIndex = 1;
		while (itemIndex <= maxItemIndex) {
			View view = findViewById(itemIndex);
			Map appItem = (Map) view.getTag();

			// 获取配置的时候，fld或rfld必有一项为空。
			Map field = (Map) appItem.get("fld");
			Map map = (Map) appItem.get("rfld");
			String fieldType = FieldUtil.getFieldType(appItem);
			String name = FieldUtil.getFieldName(appItem);

			if (name.equals(fieldName)) {
				Map datas = (Map) formData.get("data");
				if (datas == null) {
					datas = new HashMap();
				}

				// An empty back-filled label on a relation-type field is filled by fetching the
				// related record's "desc" synchronously, using the back-filled value as key.
				if ((fieldDataLookupBack.get("lbl") == null || fieldDataLookupBack
						.get("lbl").equals(""))
						&& (fieldType.equals("3") || fieldType.equals("4")||fieldType.equals("U"))) {
					String relationObject = (String) field.get("robj");
					if (relationObject != null
							&& !relationObject.equals("")) {
						DAOReturnObject relReturnObject = MServerDAO
								.getInstance().getFormData(relationObject,
										"",
										fieldDataLookupBack.get("value") == null ? ""
												: (String) fieldDataLookupBack
														.get("value"),"1");
						if (relReturnObject.getReturnCode() == 0) {
							fieldDataLookupBack.put("lbl", ((Map) relReturnObject
									.getReturnObject()).get("desc"));
						}
					}
				}

				// The map passed in is stored as is, so the caller's map becomes the field's data.
				datas.put(name, fieldDataLookupBack);

				FieldUI.setDataForViewForm(this, view, appItem,
						fieldDataLookupBack, (Map) formData.get("so"));
				break;
			}
			itemIndex++;
		}
	}

	private ListView createDetailView(int index) {
		// This instance is replaced by the one UICreator builds at the end of the method.
		ListView listView = new ListView(this);
		//从表信息列表配置
		List listConfigs = new ArrayList(); //从表信息列表配置
		if (formLayout.get("slc") != null) {
			listConfigs = (List) formLayout.get("slc");
		}

		Map<String, Object> listConfig = (HashMap<String, Object>) listConfigs
				.get(index);

		// index is zero-based into "slc"; createTabContent passes the tab index minus one.
		String subDataObjectName = (String) listConfig.get("dto"); // 从表对象名称

		Map listData = new HashMap();
		List recordList = new ArrayList();
		if (formData != null && formData.get("sdata") != null) {
			Map subData = (Map) formData.get("sdata");
			if (subData.get(subDataObjectName) != null) {
				listData = (Map) subData.get(subDataObjectName);
			}

			if (listData.containsKey("rl")) {
				recordList = (List) listData.get("rl"); // 形成recordList
			}
		}
		List<Map<String, Object>> listFields = (List<Map<String, Object>>) listConfig
				.get("item");

		//是否是高级列表
		String isAdvancedList = FieldUtil.isAdvancedList(listConfig);

		// Clicking a row offers the row's own buttons that are also configured for this list.
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// For plain lists a click at position 0 does nothing.
				if (isAdvancedList.equals("0")) {
					if (position == 0) {
						return;
					}
				}
				MClientFunction.notifyClicked(ActivityViewForm.this);

				Map record = (Map) adapterView.getItemAtPosition(position);

				final List<Map> buttons = new ArrayList<Map>(); //摘选以后的编辑按钮列表

				// The config is read again at click time, giving the same entry as listConfig
				// above.
				List listConfigs = new ArrayList(); //从表信息列表配置
				if (formLayout.get("slc") != null) {
					listConfigs = (List) formLayout.get("slc");
				}
				Map<String, Object> listConfig = (Map<String, Object>) listConfigs
						.get(index);

				List<Map> cfgButtons = new ArrayList<Map>();
				if (listConfig.get("dbtn") != null) {
					cfgButtons = (List<Map>) listConfig.get("dbtn"); // 从表行编辑按钮配置
				}
				List<Map> dataButtons = new ArrayList<Map>();
				if (record.get("btn") != null) {
					dataButtons = (List<Map>) record.get("btn"); // 从表数据中编辑按钮
				}

				// A button is offered only when its non-empty id appears both in the record's
				// "btn" and in the config's "dbtn". Its "lbl" and "cfmi" are copied from the
				// config into the record's button map. For example, record buttons [a, b] with
				// config [b, c] offer only b.
				for (int i = 0; i < dataButtons.size(); i++) {
					Map dataButton = dataButtons.get(i);
					for (int j = 0; j < cfgButtons.size(); j++) {
						Map cfgButton = cfgButtons.get(j);
						if (dataButton.get("id") != null
								&& cfgButton.get("id") != null
								&& !dataButton.get("id").equals("")
								&& !cfgButton.get("id").equals("")
								&& dataButton.get("id").equals(
										cfgButton.get("id"))) {
							dataButton.put("lbl", cfgButton.get("lbl"));
							dataButton.put("cfmi", cfgButton.get("cfmi"));
							buttons.add(dataButton);
						}
					}
				}

				if (buttons.size() > 0) {
					CharSequence[] menus = new CharSequence[buttons.size()];
					for (int i = 0; i < buttons.size(); i++) {
						menus[i] = buttons.get(i).get("lbl") == null ? ""
								: (CharSequence) buttons.get(i).get("lbl");
					}
					// A single eligible button runs at once, without a chooser.
					if(buttons.size() == 1)
					{
						Map button=buttons.get(0);
						//执行按钮动作
						String comfirmString =(String)(button.get("cfmi"));
						// The record, button id, detail object name and master key are what the
						// button's URL action receives.
						Map parameters = new HashMap();
						parameters.put("formData", record);
						parameters.put("buttonId", button.get("id"));
						parameters.put("buttonType", "list_rec");
						parameters.put("dataObjectName", subDataObjectName);
						parameters.put("primaryKey", formData.get("key"));
						// A non-empty "cfmi" selects the doAction overload that also takes the
						// confirmation text.
						if(comfirmString!=null&&comfirmString.length()!=0)
							UrlAction.doAction(ActivityViewForm.this, (Map)button.get("url"), parameters,comfirmString);
						else
							UrlAction.doAction(ActivityViewForm.this, (Map)button.get("url"), parameters);
					}
					else
					{
						// The chooser's item index maps directly into buttons, because menus was
						// filled in the same order.
						new AlertDialog.Builder(ActivityViewForm.this).setTitle("请选择操作").setItems(
								menus, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Map button = buttons.get(which); //被点击按钮
										String comfirmString =(String)(button.get("cfmi"));

										//执行按钮动作
										Map parameters = new HashMap();
										parameters.put("formData", record);
										parameters.put("buttonId", button.get("id"));
										parameters.put("buttonType", "list_rec");
										parameters.put("dataObjectName", subDataObjectName);
										parameters.put("primaryKey", formData.get("key"));
										if(comfirmString!=null&&comfirmString.length()!=0)
											UrlAction.doAction(ActivityViewForm.this, (Map)button.get("url"), parameters,comfirmString);
										else
											UrlAction.doAction(ActivityViewForm.this, (Map)button.get("url"), parameters);
									}
								}).setNegativeButton(
								"取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
					}
				}
			}
		};

		// UICreator creates the actual ListView around the adapter and click listener.
		if (isAdvancedList.equals("1")) {
			listView = UICreator.createAdListView(this,
					new MClientAdvancedListAdapter(this, recordList,
							listFields), itemClickListener, null);
		} else {
			listView = UICreator.createListView(this, new MClientListAdapter(
					this, recordList, listFields, false), itemClickListener);
		}

		return listView;
	}

	/**
	 * Ids 102 and 103 are confirmation dialogs that finish with result 103 when confirmed; 105
	 * asks for credentials and logs in again.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 102:
			AlertDialog.Builder builder102 = new AlertDialog.Builder(this);
			builder102.setIcon(android.R.drawable.ic_dialog_alert);
			builder102.setTitle("确定要注销吗？");
			builder102.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							MClientFunction.notifyClicked(ActivityViewForm.this);
							setResult(ACTIVITY_RESULT_CODE_LOGOUT);
							ActivityViewForm.this.finish();
						}
					});
			builder102.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							MClientFunction.notifyClicked(ActivityViewForm.this);
						}
					});
			dialog = builder102.create();
			break;

		case 103:
			AlertDialog.Builder builder103 = new AlertDialog.Builder(this);
			builder103.setIcon(android.R.drawable.ic_dialog_alert);
			builder103.setTitle("确定要退出吗？");
			builder103.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							MClientFunction.notifyClicked(ActivityViewForm.this);
							setResult(ACTIVITY_RESULT_CODE_LOGOUT);
							ActivityViewForm.this.finish();
						}
					});
			builder103.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							MClientFunction.notifyClicked(ActivityViewForm.this);
						}
					});
			dialog = builder103.create();
			break;

		// The login request uses the server URL from settings and the current party id; doLogin
		// comes from ActivityBase.
		case 105:
			RelativeLayout loginView = (RelativeLayout) LayoutInflater.from(
					this).inflate(R.layout.login_dialog, null);
			final EditText userText = (EditText) loginView
					.findViewById(R.id.userId);
			final EditText pwdText = (EditText) loginView
					.findViewById(R.id.password);

			AlertDialog.Builder builder105 = new AlertDialog.Builder(this);
			builder105.setIcon(android.R.drawable.ic_dialog_alert);
			builder105.setTitle("需要登录");
			builder105.setView(loginView);
			builder105.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							MClientFunction.notifyClicked(ActivityViewForm.this);
							String url = MServerSettingInfoDAO.getInstance()
									.getUrl();
							String partyId = MClientFunction
									.getCurrentPartyId();
							String userId = userText.getText().toString();
							String password = pwdText.getText().toString();
							doLogin(url, partyId, userId, password, "");
						}
					});
			builder105.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							MClientFunction.notifyClicked(ActivityViewForm.this);
						}
					});
			dialog = builder105.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Precondition: formData has been loaded, since its "btn" list is read directly. The order of
	 * the collated list fixes the menu ids used in onPrepareOptionsMenu.
	 */
	private void initFormMenu() {
		if (formData == null) return;
		// 配置中的表単按钮
		List<Map<String, Object>> configButtons = (List<Map<String, Object>>) formLayout.get("btn");

		// 数据中的表単按钮
		List<Map<String, Object>> dataButtons = (List<Map<String, Object>>) formData.get("btn");

		// 搜索列表获得可用的列表
		formButtons = UICreator.collateMenuButtons(configButtons, dataButtons);
	}

	/**
	 * Appends one list per detail config, in config order, so sListButtonsList index n serves tab
	 * n + 1.
	 */
	private void initListMenu() {
		Map<String, Object> sRecord = null; // 算出从表数据data
		if (formData != null && formData.get("sdata") != null) {
			sRecord = (Map<String, Object>) formData.get("sdata");
		}

		if (formLayout.get("slc") != null) {
			List<Map> listConfigs = (List<Map>) formLayout.get("slc");
			for (Map listConfig : listConfigs) {
				// 算出从表DataObjectName
				String sDataObjectName = "";
				List<Map> buttons = new ArrayList<Map>();
				List<Map> configButtons = new ArrayList<Map>();
				List<Map> dataButtons = new ArrayList<Map>();
				// A config without "dto" uses "", which normally finds no data buttons.
				if (listConfig.containsKey("dto"))sDataObjectName = (String) listConfig.get("dto");

				// 计算按钮
				// 配置中的从表列表按钮
				if (listConfig.containsKey("btn")) configButtons = (List<Map>) listConfig.get("btn"); 
				// 数据中得从表列表按钮

				if (sRecord != null && sRecord.containsKey(sDataObjectName)) {
					Map<String, Object> listData = (Map) sRecord.get(sDataObjectName);
					if (listData.containsKey("btn")) dataButtons = (List<Map>) listData.get("btn");
				}

				// The outer loop runs over configured buttons, so the resulting order follows the
				// configuration. For each match the data button receives the config's label and
				// confirmation text.
				for (int i = 0; i < configButtons.size(); i++) {
					Map configButton = configButtons.get(i);
					for (int j = 0; j < dataButtons.size(); j++) {
						Map dataButton = dataButtons.get(j);
						if (dataButton.get("id") != null && configButton.get("id") != null
								&& !dataButton.get("id").equals("") && !configButton.get("id").equals("")
								&& dataButton.get("id").equals(configButton.get("id"))) {
							dataButton.put("lbl", configButton.get("lbl"));
							dataButton.put("cfmi", configButton.get("cfmi"));
							// The detail object name is stored on the button because
							// onOptionsItemSelected passes it on as the target object.
							dataButton.put("dto", sDataObjectName);
							buttons.add(dataButton);
						}
					}
				}

				sListButtonsList.add(buttons); // 将列表按钮装入全局按钮容器中
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Both button lists are built once here; onPrepareOptionsMenu only reads them.
		this.initFormMenu();
		this.initListMenu();
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			// The menu is rebuilt before every display so it always shows the buttons of the tab
			// currently selected.
			menu.clear();
			int tabIndex = tabHost.getCurrentTab();
			// 主表信息标签
			if (tabIndex == 0) {
				int i = 0;
				for (Map<String, Object> button : formButtons) {
					// Button items use their list position as id, counting from 0. The fixed
					// entries below use 100 to 103, and onOptionsItemSelected separates the two by
					// id.
					menu.add(0, i, i, (String) button.get("lbl"))
							.setIcon(
									DrawableContainer.getUrlIcon((Map) button
											.get("url")));
					i++;
				}
			} else {
				int i = 0;
				// Tab n reads entry n - 1, as initListMenu appended one entry per detail config.
				List<Map> listButtons = (List<Map>) sListButtonsList
						.get(tabIndex - 1);// 获取列表按钮按钮
				for (Map button : listButtons) {
					menu.add(0, i, i, (String) button.get("lbl"))
							.setIcon(
									DrawableContainer.getUrlIcon((Map) button
											.get("url")));
					i++;
				}
			}

			// 更多
			SubMenu sub = menu.addSubMenu(100, 100, 100, "更多操作").setIcon(
					android.R.drawable.ic_menu_more);
			sub.add(100, 101, 101, "首页");
			sub.add(100, 102, 102, "注销");
			sub.add(100, 103, 103, "退出");
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(ActivityViewForm.this).setTitle("错误信息")
					.setMessage(e.toString()).setNeutralButton(
							"关闭",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int whichButton) {
									ActivityViewForm.this.finish();
								}
							}).show();
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		MClientFunction.notifyClicked(this);
		try {
			// Id 100 only opens the submenu.
			if (item.getItemId() == 100) {
				// 更多操作子菜单, 无需处理
			} else if (item.getItemId() == 101) {
				MClientFunction.notifyClicked(this);
				// Finishes with result 105; the dialogs for 102 and 103 finish with 103 once
				// confirmed.
				setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
				ActivityViewForm.this.finish();
			} else if (item.getItemId() == 102) {
				showDialog(102);
			} else if (item.getItemId() == 103) {
				showDialog(103);
			} else {
				// Any other id is a button position within the list of the tab that is current
				// when the item is picked.
				int tabIndex = tabHost.getCurrentTab();
				// 主表信息标签
				if (tabIndex == 0) {
					Map<String, Object> button = formButtons.get(item.getItemId());
					// The master tab sends the form's own object name; detail buttons send the
					// "dto" stored by initListMenu.
					MClientFunction.buttonForwardAction(this, button, "view_form",dataObjectName, formData);
				} else {
					// 从表标签

					List<Map> buttons = (List<Map>) sListButtonsList.get(tabIndex - 1);// 获取列表按钮按钮
					Map button = buttons.get(item.getItemId());

					// 参数设置
					MClientFunction.buttonForwardAction(this, button, "list_form",
							(String) button.get("dto"), formData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(ActivityViewForm.this).setTitle("错误信息")
					.setMessage(e.toString()).setNeutralButton(
							"关闭",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int whichButton) {
									ActivityViewForm.this.finish();
								}
							}).show();
		}
		return true;
	}

	/**
	 * index is a master field view id from 1 to maxItemIndex. The field's data is looked up by
	 * name, and the first character of its type chooses the action.
	 */
	public void didSelectRowAtIndex(int index) {
		try {
			MClientFunction.notifyClicked(this);
			View view = findViewById(index);
			view.requestFocus();

			final Map appItem = (Map) view.getTag();
			final Map field = (Map) appItem.get("fld");
			Map map = (Map) appItem.get("rfld");
			String name = FieldUtil.getFieldName(appItem);
			final String fieldType = FieldUtil.getFieldType(appItem);
			Map datas = (Map) formData.get("data");
			if (datas == null) {
				datas = new HashMap();
			}
			Map fieldData;
			// A field with no data gets an empty map, so the cases below see null values instead
			// of failing on a missing map.
			if (datas.get(name) == null) {
				fieldData = new HashMap();
				datas.put(name, fieldData);
			} else {
				fieldData = (Map) datas.get(name);
			}

			switch (fieldType.charAt(0)) {
			// Type '9' opens the dialer prefilled with the value, and does nothing when the value
			// is empty.
			case '9': {
				String phoneNum = (String) fieldData.get("value");
				if (phoneNum != null
						&& (phoneNum != null && phoneNum.length() != 0)) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + phoneNum));
					startActivity(intent);
				}
				break;
			}
			// Type 'A' opens a mail composer addressed to the value.
			case 'A': {
				String email = (String) fieldData.get("value");
				if (email == null || email.length() == 0) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("mailto:" + email));
				startActivity(intent);
				break;
			}
			// Types 'J' and 'S' act only on the first attachment in "fi"; "df" gives the data
			// source passed along with it.
			case 'J':
			case 'S': {
				List<Map> files = (List<Map>) ((fieldData.get("fi") != null) ? fieldData
						.get("fi")
						: new ArrayList<Map>());

				final String dataFrom = fieldData.get("df") != null ? (String) fieldData
						.get("df")
						: "";

				// A placeholder with empty "fname" stands in when there are no files, so the check
				// below shows no dialog.
				if (files.size() == 0) {
					Map fileInfo = new HashMap();
					fileInfo.put("fname", "");
					fileInfo.put("lcn", "");
					files.add(fileInfo);
				}

				// 只获取第一个附件信息
				final Map fileInfo = (Map) files.get(0);
				String fileName = (String) fileInfo.get("fname");
				if (fileName != null && !fileName.equals("")) {
					final CharSequence[] menus = new CharSequence[2];
					menus[0] = "查阅文件";
					menus[1] = "下载文件";

					new AlertDialog.Builder(ActivityViewForm.this).setTitle("请选择操作")
							.setItems(menus,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											MClientFunction
													.notifyClicked(ActivityViewForm.this);

											// Choice 0 opens the attachment in place; both choices
											// do nothing without a name and location.
											if (which == 0) { // 查阅文件
												String fileName = (String) fileInfo
														.get("fname");
												String location = (String) fileInfo
														.get("lcn");
												if (fileName == null
														|| fileName
																.equals("")
														|| location == null
														|| location
																.equals("")) {
													return;
												}

												FieldUtil
														.openAttatchFile(
																ActivityViewForm.this,
																"download",
																dataFrom,
																fileName,
																location, false);
											}

											if (which == 1) {
												String fileName = (String) fileInfo
														.get("fname");
												String location = (String) fileInfo
														.get("lcn");
												if (fileName == null
														|| fileName
																.equals("")
														|| location == null
														|| location
																.equals("")) {
													return;
												}

												// Choice 1 sends the attachment details to
												// ActivityFileChoice with request code 1.
												// onActivityResult then saves the file when
												// RESULT_OK comes back.
												Intent intent = new Intent(
														ActivityViewForm.this,
														ActivityFileChoice.class);
												Bundle mBundle = new Bundle();
												mBundle.putString("fieldType",
														"J");
												mBundle.putString(
														"downloadFlag",
														"download");
												mBundle.putString("dataFrom",
														dataFrom);
												mBundle.putString("fileName",
														fileName);
												mBundle.putString("location",
														location);
												intent.putExtras(mBundle);
												startActivityForResult(intent,
														1);
											}
										}
									}).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											MClientFunction
													.notifyClicked(ActivityViewForm.this);
											dialog.dismiss();
										}
									}).show();
				}
				break;
			}
			// Type 'Q' offers either calling the number or composing an SMS to it.
			case 'Q': {
				final CharSequence[] menus2 = new CharSequence[2];
				menus2[0] = "拨打电话";
				menus2[1] = "发送短信";
				String phoneNum = (String) fieldData.get("value");
				if (!(phoneNum != null && phoneNum.length() != 0)) {
					return;
				}
				new AlertDialog.Builder(ActivityViewForm.this).setTitle("请选择操作")
						.setItems(menus2,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										MClientFunction
												.notifyClicked(ActivityViewForm.this);
										if (which == 0) {
											Intent intent = new Intent(
													Intent.ACTION_DIAL, Uri
															.parse("tel:"
																	+ phoneNum));
											startActivity(intent);
										} else {
											Intent intent = new Intent(
													Intent.ACTION_SENDTO, Uri
															.parse("smsto:"
																	+ phoneNum));
											startActivity(intent);
										}
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										MClientFunction
												.notifyClicked(ActivityViewForm.this);
										dialog.dismiss();
									}
								}).show();
				break;
			}
			// Type 'Y' hands every attachment to ActivityMultiAttachView in read-only mode, and
			// does nothing when "fi" is empty.
			case 'Y': {

				List<Map> files = (List<Map>) ((fieldData.get("fi") != null) ? fieldData
						.get("fi")
						: new ArrayList<Map>());

				String dataFrom = fieldData.get("df") != null ? (String) fieldData
						.get("df")
						: "";

				if (files.size() == 0)
					break;

				Intent intent = new Intent(ActivityViewForm.this,
						ActivityMultiAttachView.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("dataFrom", dataFrom);
				mBundle.putString("isRead", "1");// 只查看

				for (int i = 0; i < files.size(); i++) {
					ArrayList<String> fileInfo = new ArrayList<String>();

					fileInfo.add((String) files.get(i).get("fname"));
					fileInfo.add((String) files.get(i).get("lcn"));
					fileInfo.add("normal");
					fileInfo.add("");

					// Each file becomes a string list [fname, lcn, "normal", ""] stored under its
					// position as key: "0", "1" and so on.
					mBundle.putStringArrayList("" + i, fileInfo);
				}

				intent.putExtras(mBundle);
				startActivity(intent);
				break;
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(ActivityViewForm.this).setTitle("错误信息")
					.setMessage(e.toString()).setNeutralButton(
							"关闭",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int whichButton) {
									ActivityViewForm.this.finish();
								}
							}).show();
		}
	}

	/**
	 * The file is downloaded on a background thread into the cache directory, then decoded on the
	 * thread that called this method. The image is scaled to at most imageWidth and shown in view.
	 */
	public void getImagePreView(final String actionType,
			final String dataFrom, final String fileName, final String location, final ImageView view, final int imageWidth) {

		// The Handler binds to the calling thread's Looper. Calling this from the UI thread is
		// what lets handleMessage update views.
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					try {
						File tempFile = (File) msg.obj;
						BufferedInputStream in = new BufferedInputStream(
								new FileInputStream(tempFile));
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// The file is read fully into memory in 10 KB chunks before decoding.
						byte[] cache = new byte[10 * 1024];
						int nRead = 0;
						while ((nRead = in.read(cache)) != -1) {
							out.write(cache, 0, nRead);
						}
						byte[] data = out.toByteArray();

						in.close();
						out.flush();
						out.close();

						// An empty file leaves the view unchanged and shows no error.
						if (data.length == 0)
							break;

						Bitmap bitmap = null;
						try {
							// If decoding runs out of memory, bitmap stays null. The getWidth call
							// below then throws into the outer catch, which shows the failure
							// dialog.
							bitmap = BitmapFactory.decodeByteArray(data, 0,
									data.length);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}

						// The image is only ever shrunk. An 800 px wide bitmap with imageWidth 400
						// gives scale 0.5, so it becomes 400 px wide and the height is halved.
						// Bitmaps narrower than imageWidth keep scale 1.0.
						float scale = 1.0f;
						if (bitmap.getWidth() >= imageWidth) {
							scale = ((float) imageWidth)
									/ bitmap.getWidth();
						}

						Matrix mat = new Matrix();
						mat.postScale(scale, scale);

						// 创建新的图片
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								width, height, mat, true);

						view.setImageBitmap(newBitmap);
						view.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
						new AlertDialog.Builder(ActivityViewForm.this)
								.setTitle("错误信息")
								.setMessage("加载图片预览失败！")
								.setNeutralButton(
										"关闭",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dlg,
													int whichButton) {

											}
										}).show();
					}
					break;
				// Message code 1 carries the exception text from onSuccess, but only a fixed
				// message is shown.
				case 1:
					new AlertDialog.Builder(ActivityViewForm.this).setTitle(
							"错误信息").setMessage("加载图片预览失败！").setNeutralButton(
							"关闭", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int whichButton) {

								}
							}).show();
					break;
				}
			}
		};

		DAOAsyncListener daoListener = new DAOAsyncListener() {

			public void onSuccess(DAOReturnObject returnObject) {
				Message msgSuccess = new Message();
				try {
					// The file is expected under fileName in the cache directory, the same
					// directory given to downloadFileAsync.
					File tempFile = new File(ActivityViewForm.this
							.getCacheDir(), fileName);
					msgSuccess.what = 0;
					msgSuccess.obj = tempFile;

					handler.sendMessage(msgSuccess);
				} catch (Exception e) {
					msgSuccess.what = 1;
					msgSuccess.obj = e.toString();
					handler.sendMessage(msgSuccess);
				}
			}

			public void onError(DAOReturnObject returnObject) {
				handler.sendEmptyMessage(1);
			}

			public void setProgressMessage(String message) {
				MClientProgressDialog.setMessage(message);
			}

		};

		// run calls onSuccess itself once downloadFileAsync returns, besides handing the listener
		// to that call. Any exception from the call goes to onError instead.
		Thread getImagePreViewThread = new Thread() {
			public void run() {
				try {
					MServerDAO.getInstance().downloadFileAsync(actionType,
							dataFrom, location, fileName,
							getCacheDir().toString(), "", daoListener);
					daoListener.onSuccess(new DAOReturnObject(
							0, ""));
				} catch (Exception e) {
					e.printStackTrace();
					daoListener.onError(new DAOReturnObject(
							1, e
									.getMessage()));
				}
			}
		};
		getImagePreViewThread.start();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 0 handles result 1006 by passing it up and finishing, 101 by reloading the
		// record, and 102 by following the URL map under "__MCLIENT_GO_URL". Other request codes
		// stop here.
		switch (requestCode) {
		case 0:
			if (resultCode == ACTIVITY_RESULT_CODE_USER_CHANGED) {
				setResult(ACTIVITY_RESULT_CODE_USER_CHANGED);
				ActivityViewForm.this.finish();
			}
			if (resultCode == ACTIVITY_RESULT_CODE_REFRESH) {
				refreshActivity();
			}
			if (resultCode == ACTIVITY_RESULT_CODE_GO_URL) {
				Map url = (Map) data.getExtras().get(
						"__MCLIENT_GO_URL");
				UrlAction.doAction(ActivityViewForm.this, url, new HashMap());
			}
			break;
		case 1:
			break;
		default:
			return;
		}

		// Both request codes 0 and 1 reach this point. With RESULT_OK, the extras describe the
		// file chosen in ActivityFileChoice and where to save it.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String downloadFlag = bundle.getString("downloadFlag");
			String dataFrom = bundle.getString("dataFrom");
			String fileName = bundle.getString("fileName");
			String location = bundle.getString("location");
			String saveLocation = bundle.getString("saveLocation");
			FieldUtil.saveAttatchFile(ActivityViewForm.this, downloadFlag,
					dataFrom, fileName, location, saveLocation);
		}
	}

	public void backAndRefreshActivity() {
		refreshActivity();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back finishes the screen directly without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Shows a modal progress dialog and loads the record by object name, layout name and key.
	 * Success replaces formData, then refills the master views before the detail lists.
	 */
	public void refreshActivity() {
		try {
			// 等待
			MClientProgressDialog
					.show(ActivityViewForm.this, "数据初始化", false, null);
			MServerDAO.getInstance()
					.getFormDataAsync(dataObjectName, layoutName, keyValue,
							"", new DAOAsyncListener() {

						public void onSuccess(DAOReturnObject returnObject) {
							MClientProgressDialog.dismiss();

							formData = (Map<String, Object>) (returnObject
									.getReturnObject());
							// For this one object name, the title is replaced by the value of the
							// "gwlx" field when that field is present.
							if(dataObjectName.equalsIgnoreCase("t_grbg"))
							{
								if (formData.get("data") != null && ((Map) formData.get("data")).get("gwlx") != null)
								{
									String title = ((Map)((Map) formData.get("data")).get("gwlx")).get(
											"value").toString();
									UICreator.setTitleView(ActivityViewForm.this,
											title, true, null, null);
								}
							}

							// The master reload must come first: it may add entries to formData
							// "data" and run back-fill lookups before the detail lists redraw.
							reloadDataOfMasterView();// 重新装载数据
							reloadDataOfDetailView();// 重新装载数据
						}

						public void onError(DAOReturnObject returnObject) {
							MClientProgressDialog.dismiss();

							final int returnCode = returnObject.getReturnCode();

							new AlertDialog.Builder(ActivityViewForm.this)
									.setTitle("错误信息").setMessage(
											returnObject.getReturnMessage())
									.setNeutralButton("关闭",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dlg,
														int whichButton) {
													// Return code 3 closes the screen with result 103
													// after the user dismisses the message; other errors
													// only close the dialog.
													if (returnCode == 3) {
														setResult(ACTIVITY_RESULT_CODE_LOGOUT);
														ActivityViewForm.this.finish();
													}
												}
											}).show();
						}

						public void setProgressMessage(String message) {
							MClientProgressDialog.setMessage(message);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(ActivityViewForm.this).setTitle("错误信息")
					.setMessage(e.toString()).setNeutralButton(
							"关闭",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int whichButton) {
									ActivityViewForm.this.finish();
								}
							}).show();
		}
	}

	public void replaceAndGoActivity(Map url) {
		UrlAction.doAction(this, url, new HashMap());
	}

	/**
	 * TabHost calls this once per tab tag. Tag "0" builds the master view; tag n builds the detail
	 * list for "slc" entry n - 1 and records it in listViewList so reloads can reach it.
	 */
	public View createTabContent(String tag) {

		String isAdvancedList = "0";

		HorizontalScrollView layout = new HorizontalScrollView(this);
		LinearLayout layout1 = new LinearLayout(this);
		try {
			int index = Integer.parseInt(tag);
			if (index == 0) {
				return createMasterView();
			}

			ListView listView = createDetailView(index - 1);
			listViewList.set(index - 1, listView);

			List listConfigs = new ArrayList(); //从表信息列表配置
			if (formLayout.get("slc") != null) {
				listConfigs = (List) formLayout.get("slc");
			}
			Map<String, Object> listConfig =  (HashMap<String, Object>) listConfigs
					.get(index - 1);
			isAdvancedList = FieldUtil.isAdvancedList(listConfig);
			// Advanced lists sit in a LinearLayout with 10 px margins; plain lists sit in a
			// HorizontalScrollView.
			if (isAdvancedList.equals("1")) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 10, 10, 10);
				layout1.addView(listView, params);
			} else {
				layout.addView(listView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(ActivityViewForm.this).setTitle("错误信息")
					.setMessage(e.toString()).setNeutralButton(
							"关闭",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg,
										int whichButton) {
									ActivityViewForm.this.finish();
								}
							}).show();
		}
		// After an exception, an empty container of the kind chosen so far is returned, so TabHost
		// still receives a view.
		if (isAdvancedList.equals("1")) {
			return layout1;
		} else {
			return layout;
		}
	}
}
