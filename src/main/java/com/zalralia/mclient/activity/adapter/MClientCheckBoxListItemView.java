/*
 * Builds one horizontal row of a multi-select lookup list: a header row when rowData is null,
 * otherwise a data row that starts with a checkbox. The constructor lays out the columns once.
 * Each column's width comes from the field length or from a fieldWidthList override, and the last
 * column is stretched to the screen width. setData then fills those same views, found by the ids
 * the constructor gave them: 1 to n for the columns and 1000 for the checkbox. Checking a box
 * updates the id and label lists shared with the hosting ActivityMultiLookup.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.ActivityMultiLookup;
import com.zalralia.mclient.activity.FieldUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//带复选框的列表项视图（用于多选查询列表）
public class MClientCheckBoxListItemView extends LinearLayout
{

	private List<Map<String, Object>> listFields;// 列表视图字段列表
	private int fontColor;// 列表数据字体颜色
	private ActivityMultiLookup activityMultiLookup;// 多选查询页面
	/**
	 * Both lists belong to the activity, and labelList at index i is the label for idList at index
	 * i; the click handler in setData keeps them aligned.
	 */
	private List<String> idList;// 选中的id
	private List<String> labelList;// 选中的名称

	@SuppressWarnings("unchecked")
	// 用数据初始化View
	public MClientCheckBoxListItemView(final Context context, Map<String, Object> rowData, List<Map<String, Object>> listFields, ArrayList<HashMap<String, Object>> labelColorList, ArrayList<HashMap<String, Object>> fieldWidthList)
	{
		super(context);
		// The cast means the context must be an ActivityMultiLookup, otherwise construction fails
		// with a ClassCastException.
		activityMultiLookup = (ActivityMultiLookup) context;
		idList = activityMultiLookup.getIdList();
		labelList = activityMultiLookup.getLabelList();
		// 得到排序、筛选后的列表视图字段列表
		listFields = FieldUtil.getVisibleListFields(listFields);
		// The filtered, ordered list is kept so setData walks the same fields in the same order,
		// which keeps column ids 1..n matched to their fields.
		this.listFields = listFields;
		setOrientation(LinearLayout.HORIZONTAL);
		// visualId is a 1-based column counter that also serves as the view id of each column.
		int visualId = 1;
		if (rowData == null)
		{
			// 当rowData=null时,初始化表头数据
			int totalWidth = 45;
			// totalWidth starts at a fixed offset for the checkbox column and adds each column's
			// width, so the last column can take whatever screen width is left.
			for (Map<String, Object> fieldData : listFields)
			{
				// The default width is 7 px per unit of field length, e.g. a length of 10 gives
				// 70; a matching fieldWidthList entry replaces it, and the last match wins.
				int defaultLength = 7 * FieldUtil.getFieldLength(fieldData);
				String filedName = FieldUtil.getFieldName(fieldData);
				for (int i = 0; i < fieldWidthList.size(); i++)
				{
					Map<String, Object> fieldWidthMap = fieldWidthList.get(i);
					String fieldName = (String) fieldWidthMap.get("fieldName");
					if (fieldName.equals(filedName))
					{
						defaultLength = (Integer) fieldWidthMap.get("fieldWidth");
					}
				}
				totalWidth = totalWidth + defaultLength;
				// Last-column stretch, e.g. screen 720, totalWidth 600 after adding a last column
				// of 100: 720 - (600 - 100) = 220, so the row ends at the screen edge.
				if (visualId == listFields.size() && totalWidth < MClientFunction.getWidthPixels())
				{
					defaultLength = MClientFunction.getWidthPixels() - (totalWidth - defaultLength);
				}
				LayoutParams linearParams1 = new LinearLayout.LayoutParams(50, 35);
				// An empty header cell above the checkbox column is added once, before the first
				// field column.
				if (visualId == 1)
				{
					linearParams1.topMargin = 1;
					// 复选框列的表头
					TextView mCheckListTextview = UICreator.createCheckText(context, 1, "");
					addView(mCheckListTextview, linearParams1);
				}
				// 根据字段标签创建列表头部的文本框
				String fieldLabel = FieldUtil.getFieldLabel(fieldData);
				TextView fieldText = UICreator.createListHeadColumnsText(context, fieldLabel, visualId, defaultLength);
				// A matching labelColorList entry recolours the header label, and the last match
				// wins.
				for (int i = 0; i < labelColorList.size(); i++)
				{
					Map<String, Object> fieldLabelColorMap = labelColorList.get(i);
					String fieldName = (String) fieldLabelColorMap.get("fieldName");
					if (fieldName.equals(filedName))
					{
						fieldText.setTextColor((Integer) fieldLabelColorMap.get("labelColor"));
					}
				}
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(defaultLength, 35);
				linearParams.topMargin = 1;
				linearParams.leftMargin = 1;
				addView(fieldText, linearParams);// 将控件添加到父容器中
				visualId = visualId + 1;
			}
		} else
		{
			// "data" maps each field name to that field's own map; the cast is unchecked.
			Map<String, Map> listDataMap = (Map<String, Map>) rowData.get("data");
			// 当rowData!=null时，渲染数据列表
			int totalWidth = 50;
			for (Map<String, Object> fieldData : listFields)
			{
				// 判断列表字段的字体颜色
				fontColor = FieldUtil.getListFieldFontColor(listDataMap, fieldData);
				// These params are used only for the checkbox on the first pass; each column
				// builds its own params further down.
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(40, 35);
				// The checkbox gets id 1000 so setData can find it; the column ids start at 1 and
				// stay clear of it while there are fewer than 1000 fields.
				if (visualId == 1)
				{
					CheckBox mCheckBox = new CheckBox(context);
					mCheckBox.setMaxLines(1);
					mCheckBox.setTextColor(0xFF000080);
					mCheckBox.setEllipsize(TextUtils.TruncateAt.END);
					mCheckBox.setWidth(40);
					mCheckBox.setId(1000);
					linearParams.topMargin = 8;
					linearParams.leftMargin = 5;
					linearParams.rightMargin = 5;
					addView(mCheckBox, linearParams);
				}
				// A 1-px full-height divider is placed before every data column.
				View viewLine = UICreator.createColumnsLineView(context);
				LayoutParams linearParams1 = new LinearLayout.LayoutParams(1, -1);
				addView(viewLine, linearParams1);
				View dataView = FieldUI.createFieldForList(context, fieldData, fontColor);
				// The id equals the column index, which is how setData's findViewById(visualId)
				// reaches this view.
				dataView.setId(visualId);
				int defaultLength = 7 * FieldUtil.getFieldLength(fieldData);
				String filedName = FieldUtil.getFieldName(fieldData);
				for (int i = 0; i < fieldWidthList.size(); i++)
				{
					Map<String, Object> fieldWidthMap = fieldWidthList.get(i);
					String fieldName = (String) fieldWidthMap.get("fieldName");
					if (fieldName.equals(filedName))
					{
						defaultLength = (Integer) fieldWidthMap.get("fieldWidth");
					}
				}
				totalWidth = totalWidth + defaultLength;
				// 如果是最后一个字段,并且总宽度小于屏幕大小的宽度,那么改变defaultLength的长度,以占满剩余的屏幕宽度
				if (visualId == listFields.size() && totalWidth < MClientFunction.getWidthPixels())
				{
					defaultLength = MClientFunction.getWidthPixels() - (totalWidth - defaultLength);
				}
				// Text views get an explicit width; any other view is treated as a LinearLayout
				// that wraps its content at height 35, while the params passed to addView still
				// set the cell to defaultLength.
				if (dataView instanceof TextView)
				{
					// 文本
					TextView fileTextView = (TextView) dataView;
					fileTextView.setWidth(defaultLength);
				} else
				{// 图片或文件
					LinearLayout linearLayout = (LinearLayout) dataView;
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 35);
					linearLayout.setLayoutParams(layoutParams);
				}
				LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(defaultLength, 35);
				linearParams2.topMargin = 8;
				addView(dataView, linearParams2);
				visualId = visualId + 1;
			}
		}
	}

	// 给数据列表控件赋值
	@SuppressWarnings("unchecked")
	public void setData(Map<String, Object> newRowData, int positon)
	{
		// Header path: ids 1..n are expected to be TextViews, and each one is reset to its field
		// label.
		if (newRowData == null)
		{
			int visualId = 1;
			for (Map<String, Object> fieldData : listFields)
			{
				TextView recordText = (TextView) findViewById(visualId);
				recordText.setText(FieldUtil.getFieldLabel(fieldData));
				visualId = visualId + 1;
			}
		} else
		{
			Map<String, Map> listDataMap = (Map<String, Map>) newRowData.get("data");
			int visualId = 1;
			for (Map<String, Object> fieldData : listFields)
			{
				View localView = findViewById(visualId);
				// UICreator chooses the row background from the list position.
				UICreator.setListItemBackground(this, positon);
				String field_name = FieldUtil.getFieldName(fieldData);
				final Map<String, String> filedDataMap = listDataMap.get(field_name);
				// Only data rows hold a view with id 1000, so this branch needs a view built with
				// non-null rowData.
				final CheckBox _cb = (CheckBox) findViewById(1000);
				final String key = (String) newRowData.get("key");
				final String _label;
				// A null desc becomes "", so every id that gets added also has a label entry.
				if ((String) newRowData.get("desc") == null)
				{
					_label = "";
				} else
				{
					_label = (String) newRowData.get("desc");
				}
				// The checked state is worked out again from idList on every bind because a view
				// can be reused for another row; blank ids are skipped.
				boolean arguments = false;
				for (String id : idList)
				{
					if (id == null || id.equals(""))
					{
						continue;
					} else if (id.equals(key))
					{
						arguments = true;
						break;
					}
				}
				_cb.setChecked(arguments);
				// Setting a new listener replaces the old one, so the handler always uses the key
				// and label of the row bound now.
				_cb.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// When onClick runs, isChecked already shows the new state.
						if (_cb.isChecked())
						{
							idList.add(key);
							labelList.add(_label);
						} else
						{
							// The label is removed at the same index as the id, so both lists
							// stay aligned even when two rows share a label.
							if (idList.contains(key))
							{
								// The label is removed at the same index as the id, e.g. ids
								// [a,b,c] and labels [A,B,C]: unchecking b removes index 1 and
								// leaves [a,c] and [A,C].
								int index = idList.indexOf(key);
								idList.remove(index);
								if (index < labelList.size())
								{
									labelList.remove(index);
								}
							}
						}
						// The same list objects are handed back to the activity, which keeps it in
						// step with the rows.
						activityMultiLookup.setIdList(idList);
						activityMultiLookup.setLabelList(labelList);
					}
				});
				// A field with no data gets an empty map, so setFieldDataForList always receives a
				// map.
				if (filedDataMap == null)
				{
					FieldUI.setFieldDataForList(localView, fieldData, new HashMap<String, String>());
				} else
				{
					FieldUI.setFieldDataForList(localView, fieldData, filedDataMap);
				}
				visualId = visualId + 1;
			}
		}
	}
}
