/*
 * Adds (empty keyValue) or edits one server record. UrlAction (forward_edit) opens it with the
 * extras of ActivityViewForm: dataObjectName, layoutName, formLayout (getFormConfigAsync with "1"),
 * initialValues and keyValue. It follows ActivityViewForm: the master fields on the first tab, built
 * by FieldUI.createFieldForEditForm with view ids 1 to maxItemIndex and the item config as tag, and
 * one read-only tab per detail list under "slc". refreshActivity loads formData with
 * getFormDataAsync, or starts an empty record {key: "", data: {}} when adding.
 *
 * formData "data" maps each field name to its field map {value, lbl, fi, df, v, r}. Typed text is
 * copied into it by collectFormData (enabled EditText rows only); the pickers write their results
 * straight into it. Form buttons sit in the options menu as in ActivityViewForm; a button whose url
 * actionType is "save" first checks the required fields ("rqd"), then goes through
 * MClientFunction.buttonForwardAction(this, btn, "edit_form", dto, formData) to UrlAction.save,
 * which ends in backAndRefreshActivity (result 101) or replaceAndGoActivity (result 102 with
 * "__MCLIENT_GO_URL").
 *
 * Pickers (didSelectRowAtIndex): type 3 opens a list lookup (ActivityLookup, or ActivityLookup2
 * when the item's "search" is true) on the list layout "lplyt" of the related object "robj";
 * type 4 opens a tree lookup (ActivityTreeLookup, or ActivityTree2Lookup when "search" is true) on
 * the tree "lplyt" read with getTreeAsync; both filter with the item's "lpft" and back-fill "lpbf"
 * as ActivityViewForm does. Type U opens ActivityMultiLookup, H/K/I/L ActivitySpinner (I and L
 * multi-select), C/D the date (and time) pickers, J/S ActivityCameraView or ActivityFileChoice
 * ("fi" then holds the file's name and the server location it is to have; a save hands the picked
 * files and the save itself to AsyncUploadServer as one task), Y ActivityMultiAttachView with isRead
 * "0" (which uploads its files at once).
 *
 * Formulas: when a typed field is left and the form has formula fields (type 1),
 * getFormulaBackfillAsync(key, dto, layout, values) sends every field as {name, value}; the reply
 * is a list of {name, value[, lbl]} put into those fields.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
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
import android.widget.TimePicker;
import android.widget.Toast;

import com.rentaza.mclient.common.DrawableContainer;
import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.common.Unique;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据对象编辑(新增)表单
 */
public class ActivityEditForm extends ActivityBase implements TabHost.TabContentFactory,
		FieldOnFocusChangeInterface {

	/**
	 * Layout configuration: "lbl" (title), "stn" (master sections), "slc" (detail lists), "btn".
	 */
	protected Map<String, Object> formLayout;
	/**
	 * Record being edited: "key", "data" (field name to field map), "sdata", "so", "btn".
	 */
	protected Map<String, Object> formData;
	protected String dataObjectName;
	protected String layoutName;
	/**
	 * List of maps with "fld" and "value", applied over the loaded data as in ActivityViewForm.
	 */
	protected List initialValues;
	protected String keyValue;
	/**
	 * Highest view id given to a master field; ids run from 1.
	 */
	protected int maxItemIndex;
	/**
	 * True when the layout has a formula field (type 1), so leaving a field asks the server.
	 */
	private boolean hasFormula = false;
	private TabHost tabHost;
	private List<Map<String, Object>> formButtons = new ArrayList<Map<String, Object>>();
	private List<List<Map>> sListButtonsList = new ArrayList<List<Map>>();
	/**
	 * View id of the field whose picker is open; the picker results go to this field.
	 */
	private int currentItemIndex;
	private List<ListView> listViewList;
	/**
	 * Files picked on the phone for the J/S fields, by field view id: {fileName, fileNamePath (the
	 * file on the phone), lcn (its server location)}; they go up with the save (queueSave).
	 */
	private Map<Integer, HashMap<String, Object>> pickedFiles = new HashMap<Integer, HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			readExtras(this.getIntent().getExtras());

			this.setContentView(R.layout.view_form);

			// 设置标签: radio ids are 10000 + tab index, as in ActivityViewForm
			final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.states);
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					MClientFunction.notifyClicked(ActivityEditForm.this);
					tabHost.setCurrentTab(checkedId - 10000);
				}
			});

			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabHost.setup();
			// 主表信息标签: adding it builds the master fields at once (createTabContent("0"))
			tabHost.addTab(tabHost.newTabSpec("0").setIndicator("0").setContent(this));

			List<Map> listConfigs = getListConfigs(); //从表信息列表配置
			int tabNum = listConfigs.size();
			int width = MClientFunction.getWidthPixels();
			int radioButtonWidth = tabNum < 3 ? width / 3 : width / (tabNum + 1);

			RadioButton radioButton = UICreator.createViewFormTab(this, radioButtonWidth, 10000,
					(String) formLayout.get("lbl"), true);
			radioGroup.addView(radioButton);
			if (tabNum == 0) { //若无从表, 则不显示标签栏
				radioGroup.setVisibility(View.GONE);
			}

			listViewList = new ArrayList<ListView>();
			for (int j = 1; j <= tabNum; j++) {
				Map listMap = listConfigs.get(j - 1);
				tabHost.addTab(tabHost.newTabSpec(String.valueOf(j)).setIndicator(String.valueOf(j))
						.setContent(this));
				radioGroup.addView(UICreator.createViewFormTab(this, radioButtonWidth, j + 10000,
						(String) listMap.get("lbl"), false));
				listViewList.add(null);
			}

			GridView shortcutBar = (GridView) findViewById(R.id.shortcutBar);
			if (hasShortcutBar && shortcutField != null) {
				shortcutBar.setVisibility(View.VISIBLE);
				shortcutBar.setNumColumns(shortcutField.size() > 4 ? 4 : shortcutField.size());
				shortcutBar.setVerticalScrollBarEnabled(false);
				shortcutBar.setHorizontalScrollBarEnabled(true);
				shortcutBar.setPadding(2, 2, 2, 1);
				shortcutBar.setAdapter(new MClientShortcutBarAdapter(this, shortcutField,
						hasMoreShortcutItem));
				shortcutBar.setOnItemClickListener(getShortcutBarListener(this,
						findViewById(R.id.form_bg)));
				UICreator.setShortcutBarBackground(shortcutBar);
			}

			UICreator.setTitleView(this, (String) formLayout.get("lbl"), true, null, null);

			refreshActivity();
		} catch (Exception e) {
			showError(e.toString(), true);
		}
	}

	/**
	 * Reads the extras that UrlAction (forward_edit) puts in the intent.
	 */
	protected void readExtras(Bundle bundle) {
		dataObjectName = bundle.getString("dataObjectName");
		layoutName = bundle.getString("layoutName");
		formLayout = (Map<String, Object>) bundle.get("formLayout");
		initialValues = (List) bundle.get("initialValues");
		keyValue = bundle.getString("keyValue");
	}

	// 创建主记录编辑控件: ids count from 1 in section and item order
	private View createMasterView() {
		ScrollView scrollPane = new ScrollView(this);
		scrollPane.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TableLayout tableLayout = new TableLayout(this);
		int itemIndex = 1;
		List<Map> sections = (List<Map>) formLayout.get("stn");
		for (Map section : sections) {
			List<Map> appItems = (List<Map>) section.get("item");
			tableLayout.addView(UICreator.createSectionLineView(this));
			tableLayout.addView(UICreator.createFormSectionText(this, (String) section.get("lbl")));
			tableLayout.addView(UICreator.createSectionLineView(this));
			addSectionFields(tableLayout, appItems, itemIndex);
			for (Map appItem : appItems) {
				if (FieldUtil.getFieldType(appItem).charAt(0) == '1') {
					hasFormula = true;
				}
				itemIndex++;
			}
		}
		maxItemIndex = itemIndex - 1;
		scrollPane.addView(tableLayout);
		return scrollPane;
	}

	// 一个分区的字段, 一行一个: value view ids from itemIndex up, the item config as tag
	protected void addSectionFields(TableLayout tableLayout, List<Map> appItems, int itemIndex) {
		for (Map appItem : appItems) {
			View valueView = FieldUI.createFieldForEditForm(this, tableLayout, appItem);
			valueView.setId(itemIndex++);
			valueView.setTag(appItem);
			tableLayout.addView(UICreator.createItemLineView(this));
		}
	}

	/**
	 * Loads the record to edit; adding a record (empty keyValue) starts from an empty one.
	 */
	public void refreshActivity() {
		try {
			if (keyValue.equals("")) {
				// 新增: 空记录
				formData = new HashMap<String, Object>();
				formData.put("key", "");
				formData.put("data", new HashMap());
				reloadDataOfMasterView();
				reloadDataOfDetailView();
				return;
			}
			MClientProgressDialog.show(ActivityEditForm.this, "数据初始化", false, null);
			MServerDAO.getInstance().getFormDataAsync(dataObjectName, layoutName, keyValue, "",
					new ProgressListener() {
						public void onSuccess(DAOReturnObject returnObject) {
							MClientProgressDialog.dismiss();
							formData = (Map<String, Object>) returnObject.getReturnObject();
							reloadDataOfMasterView();
							reloadDataOfDetailView();
						}
					});
		} catch (Exception e) {
			showError(e.toString(), true);
		}
	}

	// 根据记录内容，为每个编辑行项设置数据; a record without "data" gets one here
	protected void reloadDataOfMasterView() {
		Map datas = (Map) formData.get("data");
		if (datas == null) {
			datas = new HashMap();
			formData.put("data", datas);
		}
		for (int itemIndex = 1; itemIndex <= maxItemIndex; itemIndex++) {
			View view = findViewById(itemIndex);
			if (view == null) continue;
			Map appItem = (Map) view.getTag();
			String fieldName = FieldUtil.getFieldName(appItem);
			String fieldType = FieldUtil.getFieldType(appItem);
			// Every field gets its map in "data", so what the user picks or checks is saved.
			Map fieldData = getFieldData(fieldName);

			// 初始值: only the first entry naming this field is used
			for (int i = 0; i < initialValues.size(); i++) {
				Map initialValue = (Map) initialValues.get(i);
				if (!fieldName.equals(initialValue.get("fld")))
					continue;
				initialValue.put("flag", "init");
				if (initialValue.get("value") == null)
					break;
				fieldData.put("value", initialValue.get("value"));
				// 查视字段: 取关联描述, 执行查视返填
				if (fieldType.equals("3") || fieldType.equals("4") || fieldType.equals("U")) {
					if (fieldData.get("lbl") == null || appItem.get("lpbf") != null) {
						Map relObject = getRelationObject(appItem, (String) initialValue.get("value"));
						if (relObject != null) {
							if (fieldData.get("lbl") == null) {
								fieldData.put("lbl", relObject.get("desc"));
							}
							backFill(appItem, (Map) relObject.get("data"));
						}
					}
				}
				break;
			}

			FieldUI.setDataForEditForm(this, view, appItem, fieldData, (Map) formData.get("so"));

			// "v" false hides the row
			boolean hidden = fieldData.get("v") == null ? false
					: !Boolean.parseBoolean(fieldData.get("v").toString());
			View row = getFieldRow(view);
			if (row != null) {
				row.setVisibility(hidden ? View.GONE : View.VISIBLE);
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

	// 从表信息列表配置 ("slc"), 没有时为空
	private List<Map> getListConfigs() {
		return formLayout.get("slc") != null ? (List<Map>) formLayout.get("slc") : new ArrayList<Map>();
	}

	// 从表列表数据: tabs not shown yet have no ListView
	private void reloadDataOfDetailView() {
		List<Map> listConfigs = getListConfigs();
		for (int i = 0; i < listConfigs.size(); i++) {
			ListView listView = listViewList.get(i);
			if (listView != null) {
				listView.setAdapter(createDetailAdapter(listConfigs.get(i)));
			}
		}
	}

	// 从表列表的适配器: records from "sdata" -> detail object name ("dto") -> "rl"; any missing level gives an empty list
	private BaseAdapter createDetailAdapter(Map listConfig) {
		List recordList = new ArrayList();
		if (formData != null && formData.get("sdata") != null) {
			Map listData = (Map) ((Map) formData.get("sdata")).get(listConfig.get("dto"));
			if (listData != null && listData.get("rl") != null) {
				recordList = (List) listData.get("rl");
			}
		}
		List<Map<String, Object>> listFields = (List<Map<String, Object>>) listConfig.get("item");
		if (FieldUtil.isAdvancedList(listConfig).equals("1")) {
			return new MClientAdvancedListAdapter(this, recordList, listFields);
		}
		return new MClientListAdapter(this, recordList, listFields, false);
	}

	private ListView createDetailView(final int index) {
		final Map listConfig = getListConfigs().get(index);
		final String subDataObjectName = (String) listConfig.get("dto"); // 从表对象名称
		final String isAdvancedList = FieldUtil.isAdvancedList(listConfig);

		// 行项按钮: those in both the record's "btn" and the config's "dbtn"
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (isAdvancedList.equals("0") && position == 0) {
					return;
				}
				MClientFunction.notifyClicked(ActivityEditForm.this);
				final Map record = (Map) adapterView.getItemAtPosition(position);
				final List<Map> buttons = new ArrayList<Map>();
				List<Map> cfgButtons = listConfig.get("dbtn") != null ? (List<Map>) listConfig.get("dbtn")
						: new ArrayList<Map>();
				List<Map> dataButtons = record.get("btn") != null ? (List<Map>) record.get("btn")
						: new ArrayList<Map>();
				for (Map dataButton : dataButtons) {
					for (Map cfgButton : cfgButtons) {
						if (matchButton(dataButton, cfgButton)) {
							buttons.add(dataButton);
						}
					}
				}
				if (buttons.size() == 1) {
					doDetailRecordAction(buttons.get(0), record, subDataObjectName);
				} else if (buttons.size() > 1) {
					CharSequence[] menus = new CharSequence[buttons.size()];
					for (int i = 0; i < buttons.size(); i++) {
						menus[i] = buttons.get(i).get("lbl") == null ? "" : (CharSequence) buttons.get(i).get("lbl");
					}
					showChoices(menus, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doDetailRecordAction(buttons.get(which), record, subDataObjectName);
						}
					});
				}
			}
		};

		if (isAdvancedList.equals("1")) {
			return UICreator.createAdListView(this, createDetailAdapter(listConfig), itemClickListener, null);
		}
		return UICreator.createListView(this, createDetailAdapter(listConfig), itemClickListener);
	}

	// 数据按钮与配置按钮 id 相同时, 取配置的标签和确认信息
	private static boolean matchButton(Map dataButton, Map cfgButton) {
		if (dataButton.get("id") == null || dataButton.get("id").equals("")
				|| !dataButton.get("id").equals(cfgButton.get("id"))) {
			return false;
		}
		dataButton.put("lbl", cfgButton.get("lbl"));
		dataButton.put("cfmi", cfgButton.get("cfmi"));
		return true;
	}

	// 选择操作对话框
	private void showChoices(CharSequence[] items, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle("请选择操作").setItems(items, listener)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void doDetailRecordAction(Map button, Map record, String subDataObjectName) {
		String comfirmString = (String) button.get("cfmi");
		Map parameters = new HashMap();
		parameters.put("formData", record);
		parameters.put("buttonId", button.get("id"));
		parameters.put("buttonType", "list_rec");
		parameters.put("dataObjectName", subDataObjectName);
		parameters.put("primaryKey", formData.get("key"));
		if (comfirmString != null && comfirmString.length() != 0)
			UrlAction.doAction(ActivityEditForm.this, (Map) button.get("url"), parameters, comfirmString);
		else
			UrlAction.doAction(ActivityEditForm.this, (Map) button.get("url"), parameters);
	}

	public View createTabContent(String tag) {
		try {
			int index = Integer.parseInt(tag);
			if (index == 0) {
				return createMasterView();
			}
			ListView listView = createDetailView(index - 1);
			listViewList.set(index - 1, listView);
			if (FieldUtil.isAdvancedList(getListConfigs().get(index - 1)).equals("1")) {
				LinearLayout layout = new LinearLayout(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 10, 10, 10);
				layout.addView(listView, params);
				return layout;
			}
			HorizontalScrollView layout = new HorizontalScrollView(this);
			layout.addView(listView);
			return layout;
		} catch (Exception e) {
			showError(e.toString(), true);
			return new HorizontalScrollView(this);
		}
	}

	/**
	 * The field map of a field in formData "data" (which reloadDataOfMasterView makes sure of);
	 * a missing one is created and stored.
	 */
	private Map getFieldData(String name) {
		Map datas = (Map) formData.get("data");
		Map fieldData = (Map) datas.get(name);
		if (fieldData == null) {
			fieldData = new HashMap();
			datas.put(name, fieldData);
		}
		return fieldData;
	}

	private Map getFieldData(Map appItem) {
		return getFieldData(FieldUtil.getFieldName(appItem));
	}

	// 字段所在的行 (值控件的祖父), 没有时为 null
	private static View getFieldRow(View view) {
		View mv = (View) view.getParent();
		return mv == null ? null : (View) mv.getParent();
	}

	// 附件字段的文件 ("fi"), 没有时为空
	private static List<Map> getFiles(Map fieldData) {
		return fieldData.get("fi") != null ? (List<Map>) fieldData.get("fi") : new ArrayList<Map>();
	}

	// 获取配置的时候，fld或rfld必有一项为空。
	private Map getRelationField(Map appItem) {
		Map field = (Map) appItem.get("fld");
		return field != null ? field : (Map) appItem.get("rfld");
	}

	/**
	 * Reads the related record {desc, data} of a lookup value, in the calling thread as
	 * ActivityViewForm does; null when the field has no "robj" or the read fails.
	 */
	private Map getRelationObject(Map appItem, String value) {
		String relationObject = (String) getRelationField(appItem).get("robj");
		if (relationObject == null || relationObject.equals("")) {
			return null;
		}
		DAOReturnObject relReturnObject = MServerDAO.getInstance().getFormData(relationObject, "",
				value == null ? "" : value, "1");
		if (relReturnObject.getReturnCode() == 0) {
			return (Map) relReturnObject.getReturnObject();
		}
		return null;
	}

	/**
	 * 查视返填: each "lpbf" entry copies the related field "bf" into this form's field "fld".
	 */
	private void backFill(Map appItem, Map relDatas) {
		List<Map> lookupBackFills = (List<Map>) appItem.get("lpbf");
		if (lookupBackFills == null) {
			return;
		}
		if (relDatas == null) {
			relDatas = new HashMap();
		}
		for (Map lookupBackFill : lookupBackFills) {
			Map fieldDataLookup = (Map) relDatas.get(lookupBackFill.get("bf"));
			if (fieldDataLookup == null) {
				fieldDataLookup = new HashMap();
			}
			Map fieldDataLookupBack = new HashMap();
			fieldDataLookupBack.put("value", fieldDataLookup.get("value") == null ? "" : fieldDataLookup.get("value"));
			fieldDataLookupBack.put("lbl", fieldDataLookup.get("lbl") == null ? "" : fieldDataLookup.get("lbl"));
			setDataByFieldName((String) lookupBackFill.get("fld"), fieldDataLookupBack);
		}
	}

	// 根据fieldName，为对应字段设置值 (查视返填, 公式)
	private void setDataByFieldName(String fieldName, Map newData) {
		for (int itemIndex = 1; itemIndex <= maxItemIndex; itemIndex++) {
			View view = findViewById(itemIndex);
			if (view == null) continue;
			Map appItem = (Map) view.getTag();
			if (!FieldUtil.getFieldName(appItem).equals(fieldName)) continue;
			String fieldType = FieldUtil.getFieldType(appItem);
			// An empty label of a lookup field is read from the related record.
			if ((newData.get("lbl") == null || newData.get("lbl").equals(""))
					&& (fieldType.equals("3") || fieldType.equals("4") || fieldType.equals("U"))) {
				Map relObject = getRelationObject(appItem, (String) newData.get("value"));
				if (relObject != null) {
					newData.put("lbl", relObject.get("desc"));
				}
			}
			Map fieldData = getFieldData(appItem);
			fieldData.putAll(newData);
			FieldUI.setDataForEditForm(this, view, appItem, fieldData, (Map) formData.get("so"));
			return;
		}
	}

	/**
	 * Copies the typed text of every enabled EditText field into formData; picker fields are
	 * read-only EditTexts (or other views) whose values the pickers already stored.
	 */
	private void collectFormData() {
		if (formData == null) return;
		for (int itemIndex = 1; itemIndex <= maxItemIndex; itemIndex++) {
			View view = findViewById(itemIndex);
			if (!(view instanceof EditText) || view instanceof AutoCompleteTextView || !view.isEnabled()) {
				continue;
			}
			getFieldData((Map) view.getTag()).put("value", ((EditText) view).getText().toString());
		}
	}

	/**
	 * 必填检查: a visible field with "rqd" needs a value ("fi" for file fields).
	 */
	private boolean checkRequired() {
		for (int itemIndex = 1; itemIndex <= maxItemIndex; itemIndex++) {
			View view = findViewById(itemIndex);
			if (view == null) continue;
			Map appItem = (Map) view.getTag();
			if (!Boolean.TRUE.equals(appItem.get("rqd"))) continue;
			View row = getFieldRow(view);
			if (row != null && row.getVisibility() == View.GONE) continue;
			Map fieldData = getFieldData(appItem);
			char type = FieldUtil.getFieldType(appItem).charAt(0);
			boolean empty;
			if (type == 'J' || type == 'S' || type == 'Y') {
				empty = getFiles(fieldData).size() == 0;
			} else {
				empty = fieldData.get("value") == null || fieldData.get("value").toString().equals("");
			}
			if (empty) {
				Toast.makeText(getApplicationContext(), FieldUtil.getFieldLabel(appItem) + "不能为空!",
						Toast.LENGTH_SHORT).show();
				view.requestFocus();
				return false;
			}
		}
		return true;
	}

	/**
	 * A typed field losing focus hands its value to the formulas.
	 */
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus || !(view instanceof EditText) || view instanceof AutoCompleteTextView
				|| !view.isEnabled() || !(view.getTag() instanceof Map)) {
			return;
		}
		Map appItem = (Map) view.getTag();
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("name", FieldUtil.getFieldName(appItem));
		dataMap.put("value", ((EditText) view).getText().toString());
		setDataForFormula(dataMap);
		updateFormulaData(appItem);
	}

	/**
	 * Stores the value {name, value} of the field just left, which the formulas read.
	 */
	public void setDataForFormula(Map dataMap) {
		if (formData == null) return;
		getFieldData((String) dataMap.get("name")).put("value", dataMap.get("value"));
	}

	/**
	 * Asks the server for the formula values of the form after appItem was left, and puts them
	 * into their fields. Sent: the record key, dto, layout and every field as {name, value}.
	 */
	public void updateFormulaData(Map appItem) {
		if (!hasFormula || formData == null) return;
		collectFormData();
		List<Map> recordList = new ArrayList<Map>();
		Map datas = (Map) formData.get("data");
		for (Object name : datas.keySet()) {
			Map fieldData = (Map) datas.get(name);
			Map record = new HashMap();
			record.put("name", name);
			record.put("value", fieldData == null || fieldData.get("value") == null ? "" : fieldData.get("value"));
			recordList.add(record);
		}
		MServerDAO.getInstance().getFormulaBackfillAsync(keyValue, dataObjectName,
				layoutName, recordList, new DAOAsyncListener() {
					public void onSuccess(DAOReturnObject returnObject) {
						List<Map> results = (List<Map>) returnObject.getReturnObject();
						if (results == null) return;
						for (Map result : results) {
							Map fieldData = new HashMap();
							fieldData.put("value", result.get("value"));
							if (result.containsKey("lbl")) {
								fieldData.put("lbl", result.get("lbl"));
							}
							setDataByFieldName((String) result.get("name"), fieldData);
						}
					}

					public void onError(DAOReturnObject returnObject) {
						showServerError(returnObject);
					}
				});
	}

	/**
	 * FieldUI calls this from the selector of a field (view id from 1); read-only fields only
	 * get the call, mail or file actions of ActivityViewForm.
	 */
	public void didSelectRowAtIndex(int index, boolean read) {
		try {
			MClientFunction.notifyClicked(this);
			currentItemIndex = index;
			View view = findViewById(index);
			view.requestFocus();
			final Map appItem = (Map) view.getTag();
			final String fieldType = FieldUtil.getFieldType(appItem);
			final Map fieldData = getFieldData(appItem);
			if (read) {
				showReadOnlyField(fieldType, fieldData);
				return;
			}
			switch (fieldType.charAt(0)) {
			case '3':
			case '4':
			case 'U':
				openLookup(appItem, fieldType, fieldData);
				break;
			case 'C':
			case 'D':
				openDatePicker(view, appItem, fieldType, fieldData);
				break;
			case 'H':
			case 'I':
			case 'K':
			case 'L': {
				// 选项: "so" of the record data, else of the field
				Map options = null;
				if (formData.get("so") != null) {
					options = (Map) ((Map) formData.get("so")).get(FieldUtil.getFieldName(appItem));
				}
				if (options == null) {
					options = FieldUtil.getFieldSelectOption(appItem);
				}
				ArrayList itemList = new ArrayList();
				if (options != null && options.get("list") != null) {
					itemList.addAll((List) options.get("list"));
				}
				ArrayList<String> selectedItems = new ArrayList<String>();
				String value = fieldData.get("value") == null ? "" : (String) fieldData.get("value");
				for (String item : value.split(",")) {
					if (item.length() > 0) selectedItems.add(item);
				}
				Intent intent = new Intent(this, ActivitySpinner.class);
				intent.putExtra("itemList", itemList);
				intent.putExtra("selectedItems", selectedItems);
				intent.putExtra("isMultiSelect", fieldType.equals("I") || fieldType.equals("L"));
				startActivityForResult(intent, 1);
			}
				break;
			case 'J':
			case 'S':
				showChoices(new CharSequence[] { "拍照上传", "从文件库添加" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MClientFunction.notifyClicked(ActivityEditForm.this);
						if (which == 0) {
							startActivityForResult(new Intent(ActivityEditForm.this, ActivityCameraView.class), 4);
						} else {
							Intent intent = new Intent(ActivityEditForm.this, ActivityFileChoice.class);
							intent.putExtra("fieldType", fieldType);
							startActivityForResult(intent, 3);
						}
					}
				});
				break;
			case 'Y':
				startActivityForResult(createAttachIntent(fieldData, "0"), 5);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			showError(e.toString(), true);
		}
	}

	// 附件列表: every file as [fname, lcn, "normal", ""] under its position
	private Intent createAttachIntent(Map fieldData, String isRead) {
		List<Map> files = getFiles(fieldData);
		Intent intent = new Intent(this, ActivityMultiAttachView.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("dataFrom", fieldData.get("df") != null ? (String) fieldData.get("df") : "");
		mBundle.putString("isRead", isRead);
		for (int i = 0; i < files.size(); i++) {
			ArrayList<String> fileInfo = new ArrayList<String>();
			fileInfo.add((String) files.get(i).get("fname"));
			fileInfo.add((String) files.get(i).get("lcn"));
			fileInfo.add("normal");
			fileInfo.add("");
			mBundle.putStringArrayList("" + i, fileInfo);
		}
		intent.putExtras(mBundle);
		return intent;
	}

	// 只读字段: 拨号、邮件、查阅或下载文件 (as ActivityViewForm.didSelectRowAtIndex)
	private void showReadOnlyField(String fieldType, Map fieldData) {
		final String value = (String) fieldData.get("value");
		switch (fieldType.charAt(0)) {
		case '9':
			if (value != null && value.length() != 0) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value)));
			}
			break;
		case 'A':
			if (value != null && value.length() != 0) {
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value)));
			}
			break;
		case 'Q':
			if (value == null || value.length() == 0) {
				return;
			}
			showChoices(new CharSequence[] { "拨打电话", "发送短信" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MClientFunction.notifyClicked(ActivityEditForm.this);
					startActivity(new Intent(which == 0 ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO,
							Uri.parse((which == 0 ? "tel:" : "smsto:") + value)));
				}
			});
			break;
		case 'J':
		case 'S': {
			List<Map> files = getFiles(fieldData);
			final String dataFrom = fieldData.get("df") != null ? (String) fieldData.get("df") : "";
			if (files.size() == 0) {
				return;
			}
			// 只获取第一个附件信息
			final String fileName = (String) files.get(0).get("fname");
			final String location = (String) files.get(0).get("lcn");
			if (fileName == null || fileName.equals("") || location == null || location.equals("")) {
				return;
			}
			showChoices(new CharSequence[] { "查阅文件", "下载文件" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MClientFunction.notifyClicked(ActivityEditForm.this);
					if (which == 0) {
						FieldUtil.openAttatchFile(ActivityEditForm.this, "download", dataFrom, fileName,
								location, false);
					} else {
						// 选择保存目录, onActivityResult (6) 保存文件
						Intent intent = new Intent(ActivityEditForm.this, ActivityFileChoice.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("fieldType", "J");
						mBundle.putString("downloadFlag", "download");
						mBundle.putString("dataFrom", dataFrom);
						mBundle.putString("fileName", fileName);
						mBundle.putString("location", location);
						intent.putExtras(mBundle);
						startActivityForResult(intent, 6);
					}
				}
			});
		}
			break;
		case 'Y':
			if (getFiles(fieldData).size() > 0) {
				startActivity(createAttachIntent(fieldData, "1"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Type 3 (list) and U (multi) read the list layout "lplyt" of the related object; type 4 reads
	 * the tree "lplyt". The item's "search" picks the searchable lookup screens.
	 */
	private void openLookup(final Map appItem, final String fieldType, Map fieldData) {
		final String relationObject = (String) getRelationField(appItem).get("robj");
		Object filter = MClientFunction.copyListOrMap(appItem.get("lpft"));
		final List queryFilter = filter != null ? (List) filter : new ArrayList();
		final String selectedId = fieldData.get("value") == null ? "" : (String) fieldData.get("value");
		final String selectedLabel = fieldData.get("lbl") == null ? "" : (String) fieldData.get("lbl");
		final boolean search = Boolean.valueOf(String.valueOf(appItem.get("search")));
		DAOAsyncListener listener = new ProgressListener() {
			public void onSuccess(DAOReturnObject returnObject) {
				MClientProgressDialog.dismiss();
				HashMap<String, Object> result = (HashMap<String, Object>) returnObject.getReturnObject();
				Intent intent = new Intent();
				int requestCode = 2;
				if (fieldType.equals("4")) {
					intent.setClass(ActivityEditForm.this, search ? ActivityTree2Lookup.class : ActivityTreeLookup.class);
					intent.putExtra("treeData", result);
					intent.putExtra("selectedId", selectedId);
					intent.putExtra("selectedLabel", selectedLabel);
				} else {
					if (fieldType.equals("U")) {
						intent.setClass(ActivityEditForm.this, ActivityMultiLookup.class);
						intent.putExtra("selectedId", selectedId);
						intent.putExtra("selectedLabel", selectedLabel);
						requestCode = 7;
					} else {
						intent.setClass(ActivityEditForm.this, search ? ActivityLookup2.class : ActivityLookup.class);
					}
					intent.putExtra("dataObjectName", relationObject);
					intent.putExtra("listLayout", result);
					intent.putExtra("queryFilter", (ArrayList) queryFilter);
					intent.putExtra("page", 1);
				}
				startActivityForResult(intent, requestCode);
			}
		};
		MClientProgressDialog.show(this, "数据初始化", false, null);
		if (fieldType.equals("4")) {
			MServerDAO.getInstance().getTreeAsync((String) appItem.get("lplyt"), queryFilter, null, null, listener);
		} else {
			MServerDAO.getInstance().getListConfigAsync(relationObject, (String) appItem.get("lplyt"), null, null,
					listener);
		}
	}

	// 日期(C)、日期时间(D)选择, as ActivityQueryForm
	private void openDatePicker(final View view, final Map appItem, final String fieldType, final Map fieldData) {
		final String pattern = fieldType.equals("D") ? MClientFunction.DATE_TIME : MClientFunction.DATE;
		final Calendar c = MClientFunction.getFormatCalendar((String) fieldData.get("value"),
				MClientFunction.getFormatPatternByType(pattern));
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				if (!fieldType.equals("D")) {
					setPickedDate(view, appItem, fieldData, c, pattern);
					return;
				}
				new TimePickerDialog(ActivityEditForm.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
						c.set(Calendar.HOUR_OF_DAY, hourOfDay);
						c.set(Calendar.MINUTE, minute);
						setPickedDate(view, appItem, fieldData, c, pattern);
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void setPickedDate(View view, Map appItem, Map fieldData, Calendar c, String pattern) {
		fieldData.put("value", MClientFunction.getFormatPatternByType(pattern).format(c.getTime()));
		FieldUI.setDataForEditForm(this, view, appItem, fieldData, (Map) formData.get("so"));
	}

	/**
	 * Picker results land in the field currentItemIndex: 1 ActivitySpinner, 2 single and tree
	 * lookups, 7 ActivityMultiLookup, 3/4 a file or photo (uploaded with the save), 5 the attachment
	 * list; 6 saves a downloaded file; 0 is a screen opened by a button.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 0) {
				switch (resultCode) {
				case ACTIVITY_RESULT_CODE_REFRESH:
					refreshActivity();
					break;
				case ACTIVITY_RESULT_CODE_GO_URL:
					UrlAction.doAction(this, (Map) data.getExtras().get(ACTIVITY_STRING_GO_URL), new HashMap());
					break;
				case ACTIVITY_RESULT_CODE_LOGOUT:
				case ACTIVITY_RESULT_CODE_EXIT:
				case ACTIVITY_RESULT_CODE_GO_INDEX:
				case ACTIVITY_RESULT_CODE_USER_CHANGED:
					setResult(resultCode);
					finish();
					break;
				}
				return;
			}
			if (requestCode == 6) {
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					FieldUtil.saveAttatchFile(this, bundle.getString("downloadFlag"), bundle.getString("dataFrom"),
							bundle.getString("fileName"), bundle.getString("location"),
							bundle.getString("saveLocation"));
				}
				return;
			}
			View view = findViewById(currentItemIndex);
			if (view == null || data == null) {
				return;
			}
			Map appItem = (Map) view.getTag();
			Map fieldData = getFieldData(appItem);
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			case 1:
				if (resultCode == 1) {
					Map item = (Map) bundle.get("item");
					fieldData.put("value", item.get("v") == null ? "" : item.get("v"));
				} else if (resultCode == 2) {
					fieldData.put("value", TextUtils.join(",", (List) bundle.get("items")));
				} else {
					return;
				}
				break;
			case 2:
			case 7:
				if (resultCode != RESULT_OK) {
					return;
				}
				String key = bundle.getString("key");
				fieldData.put("value", key);
				fieldData.put("lbl", bundle.getString("description"));
				if (requestCode == 2 && appItem.get("lpbf") != null) {
					Map recordData = (Map) bundle.get("recordData");
					if (recordData == null) {
						// 树形查视只返回主键: 读取关联记录
						Map relObject = getRelationObject(appItem, key);
						recordData = relObject == null ? null : (Map) relObject.get("data");
					}
					backFill(appItem, recordData);
				}
				break;
			case 3:
			case 4:
				if (resultCode == RESULT_OK) {
					addPickedFile(currentItemIndex, bundle.getString("fileName"), bundle.getString("fileLocation"));
				}
				return;
			case 5: {
				if (resultCode != RESULT_OK) {
					return;
				}
				// Files added in ActivityMultiAttachView carry their server location at index 3.
				List<Map> files = new ArrayList<Map>();
				for (int i = 0; bundle.containsKey(String.valueOf(i)); i++) {
					ArrayList<String> fileInfo = bundle.getStringArrayList(String.valueOf(i));
					if (!fileInfo.get(2).equals("normal") && !fileInfo.get(2).equals("add")) continue;
					Map file = new HashMap();
					file.put("fname", fileInfo.get(0));
					file.put("lcn", fileInfo.get(2).equals("add") ? fileInfo.get(3) : fileInfo.get(1));
					files.add(file);
				}
				fieldData.put("fi", files);
			}
				break;
			default:
				return;
			}
			FieldUI.setDataForEditForm(this, view, appItem, fieldData, (Map) formData.get("so"));
		} catch (Exception e) {
			showError(e.toString(), true);
		}
	}

	/**
	 * A picked file gets the server location it is to have (getUploadFileName) and becomes the
	 * field's only file; it is uploaded with the save.
	 */
	private void addPickedFile(final int index, final String fileName, final String fileLocation) {
		MClientProgressDialog.show(this, "数据初始化", false, null);
		MServerDAO.getInstance().getUploadFileNameAsync(new ProgressListener() {
			public void onSuccess(DAOReturnObject returnObject) {
				MClientProgressDialog.dismiss();
				HashMap<String, Object> upload = new HashMap<String, Object>();
				upload.put("fileName", fileName);
				upload.put("fileNamePath", fileLocation);
				upload.put("lcn", returnObject.getReturnObject().toString());
				pickedFiles.put(index, upload);
				View view = findViewById(index);
				Map appItem = (Map) view.getTag();
				Map fieldData = getFieldData(appItem);
				List<Map> files = new ArrayList<Map>();
				Map fileInfo = new HashMap();
				fileInfo.put("fname", fileName);
				fileInfo.put("lcn", upload.get("lcn"));
				files.add(fileInfo);
				fieldData.put("fi", files);
				FieldUI.setDataForEditForm(ActivityEditForm.this, view, appItem, fieldData, (Map) formData.get("so"));
			}
		});
	}

	/**
	 * Hands the picked files and the save to AsyncUploadServer as one task (the task AsyncUploadServer
	 * and ActivityUploadInfo read): the files go up in the background and the record is saved after
	 * them. The form closes as after a save.
	 */
	private void queueSave(Map<String, Object> button) {
		HashMap<String, Object> uploadFiles = new HashMap<String, Object>();
		for (HashMap<String, Object> upload : pickedFiles.values()) {
			upload.put("id", Unique.getUniqueValue());
			upload.put("state", AsyncUploadServer.UPLOAD_WAIT);
			upload.put("progress", 0);
			uploadFiles.put(String.valueOf(upload.get("id")), upload);
		}
		HashMap<String, Object> jsonMessage = new HashMap<String, Object>();
		jsonMessage.put("button", button);
		jsonMessage.put("buttonActionType", "edit_form");
		jsonMessage.put("dataObjectName", dataObjectName);
		jsonMessage.put("formData", formData);
		HashMap<String, Object> uploadInfo = new HashMap<String, Object>();
		uploadInfo.put("id", Unique.getUniqueValue());
		uploadInfo.put("uploadFiles", uploadFiles);
		uploadInfo.put("jsonMessage", jsonMessage);
		startService(new Intent(this, AsyncUploadServer.class).putExtra("uploadInfo", uploadInfo));
		backAndRefreshActivity();
	}

	/**
	 * Same as ActivityViewForm.getImagePreView: downloads the file into the cache directory and
	 * shows it scaled to at most imageWidth.
	 */
	public void getImagePreView(final String actionType, final String dataFrom, final String fileName,
			final String location, final ImageView view, final int imageWidth) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what != 0) {
					showError("加载图片预览失败！", false);
					return;
				}
				try {
					BufferedInputStream in = new BufferedInputStream(new FileInputStream((File) msg.obj));
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] cache = new byte[10 * 1024];
					int nRead = 0;
					while ((nRead = in.read(cache)) != -1) {
						out.write(cache, 0, nRead);
					}
					byte[] data = out.toByteArray();
					in.close();
					out.close();
					if (data.length == 0)
						return;
					Bitmap bitmap = null;
					try {
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					float scale = 1.0f;
					if (bitmap.getWidth() >= imageWidth) {
						scale = ((float) imageWidth) / bitmap.getWidth();
					}
					Matrix mat = new Matrix();
					mat.postScale(scale, scale);
					view.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true));
					view.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
					showError("加载图片预览失败！", false);
				}
			}
		};
		new Thread() {
			public void run() {
				try {
					MServerDAO.getInstance().downloadFileAsync(actionType, dataFrom, location, fileName,
							getCacheDir().toString(), "", new DAOAsyncListener());
					handler.sendMessage(handler.obtainMessage(0, new File(getCacheDir(), fileName)));
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
				}
			}
		}.start();
	}

	// 保存成功: 返回并刷新前一个页面
	public void backAndRefreshActivity() {
		setResult(ACTIVITY_RESULT_CODE_REFRESH);
		finish();
	}

	// 保存成功后转向服务端给出的URL: 由前一个页面执行
	public void replaceAndGoActivity(Map url) {
		Intent intent = new Intent();
		intent.putExtra(ACTIVITY_STRING_GO_URL, new HashMap(url));
		setResult(ACTIVITY_RESULT_CODE_GO_URL, intent);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ids 102 and 103 confirm logout and exit (result 103); 105 logs in again.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 102:
		case 103: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(id == 102 ? "确定要注销吗？" : "确定要退出吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MClientFunction.notifyClicked(ActivityEditForm.this);
					setResult(ACTIVITY_RESULT_CODE_LOGOUT);
					ActivityEditForm.this.finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MClientFunction.notifyClicked(ActivityEditForm.this);
				}
			});
			return builder.create();
		}
		case 105: {
			RelativeLayout loginView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.login_dialog, null);
			final EditText userText = (EditText) loginView.findViewById(R.id.userId);
			final EditText pwdText = (EditText) loginView.findViewById(R.id.password);
			AlertDialog.Builder builder105 = new AlertDialog.Builder(this);
			builder105.setIcon(android.R.drawable.ic_dialog_alert);
			builder105.setTitle("需要登录");
			builder105.setView(loginView);
			builder105.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MClientFunction.notifyClicked(ActivityEditForm.this);
					doLogin(MServerSettingInfoDAO.getInstance().getUrl(), MClientFunction.getCurrentPartyId(),
							userText.getText().toString(), pwdText.getText().toString(), "");
				}
			});
			builder105.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MClientFunction.notifyClicked(ActivityEditForm.this);
				}
			});
			return builder105.create();
		}
		default:
			return super.onCreateDialog(id);
		}
	}

	// 表单按钮: configured buttons matched against those in the data
	private void initFormMenu() {
		formButtons = UICreator.collateMenuButtons((List<Map<String, Object>>) formLayout.get("btn"),
				formData == null ? null : (List<Map<String, Object>>) formData.get("btn"));
	}

	// 从表列表按钮: one list per detail tab, in "slc" order
	private void initListMenu() {
		sListButtonsList = new ArrayList<List<Map>>();
		Map<String, Object> sRecord = formData == null ? null : (Map<String, Object>) formData.get("sdata");
		for (Map listConfig : getListConfigs()) {
			String sDataObjectName = listConfig.containsKey("dto") ? (String) listConfig.get("dto") : "";
			List<Map> buttons = new ArrayList<Map>();
			List<Map> configButtons = listConfig.containsKey("btn") ? (List<Map>) listConfig.get("btn") : new ArrayList<Map>();
			List<Map> dataButtons = new ArrayList<Map>();
			if (sRecord != null && sRecord.containsKey(sDataObjectName)
					&& ((Map) sRecord.get(sDataObjectName)).containsKey("btn")) {
				dataButtons = (List<Map>) ((Map) sRecord.get(sDataObjectName)).get("btn");
			}
			for (Map configButton : configButtons) {
				for (Map dataButton : dataButtons) {
					if (matchButton(dataButton, configButton)) {
						dataButton.put("dto", sDataObjectName);
						buttons.add(dataButton);
					}
				}
			}
			sListButtonsList.add(buttons);
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			// The buttons are collated again each time, so they follow the record loaded last.
			menu.clear();
			initFormMenu();
			initListMenu();
			int tabIndex = tabHost.getCurrentTab();
			List buttons = tabIndex == 0 ? formButtons : sListButtonsList.get(tabIndex - 1);
			for (int i = 0; i < buttons.size(); i++) {
				Map button = (Map) buttons.get(i);
				menu.add(0, i, i, (String) button.get("lbl")).setIcon(DrawableContainer.getUrlIcon((Map) button.get("url")));
			}
			// 更多
			SubMenu sub = menu.addSubMenu(100, 100, 100, "更多操作").setIcon(android.R.drawable.ic_menu_more);
			sub.add(100, 101, 101, "首页");
			sub.add(100, 102, 102, "注销");
			sub.add(100, 103, 103, "退出");
		} catch (Exception e) {
			showError(e.toString(), true);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		MClientFunction.notifyClicked(this);
		try {
			if (item.getItemId() == 100) {
				// 更多操作子菜单, 无需处理
			} else if (item.getItemId() == 101) {
				setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
				finish();
			} else if (item.getItemId() == 102 || item.getItemId() == 103) {
				showDialog(item.getItemId());
			} else if (tabHost.getCurrentTab() == 0) {
				Map<String, Object> button = formButtons.get(item.getItemId());
				collectFormData();
				Map url = (Map) button.get("url");
				boolean save = url != null && "save".equalsIgnoreCase((String) url.get("actionType"));
				// 保存前检查必填字段
				if (save && !checkRequired()) {
					return true;
				}
				// 选取的文件与保存一起交给后台上传服务
				if (save && !pickedFiles.isEmpty()) {
					queueSave(button);
					return true;
				}
				MClientFunction.buttonForwardAction(this, button, "edit_form", dataObjectName, formData);
			} else {
				Map button = sListButtonsList.get(tabHost.getCurrentTab() - 1).get(item.getItemId());
				MClientFunction.buttonForwardAction(this, button, "list_form", (String) button.get("dto"), formData);
			}
		} catch (Exception e) {
			showError(e.toString(), true);
		}
		return true;
	}

	/**
	 * Listener of a call made behind the progress dialog: its messages go to the dialog, an error
	 * closes it and shows the server's message; onSuccess closes the dialog itself.
	 */
	protected class ProgressListener extends DAOAsyncListener {
		public void onError(DAOReturnObject returnObject) {
			MClientProgressDialog.dismiss();
			showServerError(returnObject);
		}

		public void setProgressMessage(String message) {
			MClientProgressDialog.setMessage(message);
		}
	}

	// 服务端错误: 3 ends the screen with result 103, 4 asks to log in again
	protected void showServerError(DAOReturnObject returnObject) {
		final int returnCode = returnObject.getReturnCode();
		if (returnCode == 4) {
			showDialog(105);
			return;
		}
		new AlertDialog.Builder(this).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
				.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int whichButton) {
						if (returnCode == 3) {
							setResult(ACTIVITY_RESULT_CODE_LOGOUT);
							finish();
						}
					}
				}).show();
	}

	protected void showError(String message, final boolean finish) {
		new AlertDialog.Builder(this).setTitle("错误信息").setMessage(message)
				.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int whichButton) {
						if (finish) {
							finish();
						}
					}
				}).show();
	}
}
