/*
 * Builds one horizontal row of a tabular list: a header row of field labels when record is null,
 * otherwise a data row of field views, with an optional leading checkbox in multi-select mode. The
 * constructor creates every child view once and gives the n-th visible field's view the id n, and
 * the data-row checkbox the id 1000. setData later finds the same views by those ids and refills
 * them, so it must walk the same field list in the same order. The selected records live in a list
 * taken from the host ActivityList or ActivityCustomList, and each checkbox click writes that list
 * back.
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
import com.zalralia.mclient.activity.ActivityCustomList;
import com.zalralia.mclient.activity.ActivityList;
import com.zalralia.mclient.activity.FieldUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MClientListItemView extends LinearLayout {

	private Context context;
	private List<Map<String, Object>> listFields;
	/**
	 * Records currently selected in multi-select mode, shared with the host activity.
	 */
	private List<Map> meslRecords;
	private int fontColor;
	private boolean msel = false;
	
	public MClientListItemView(Context context, Map<String, Object> record,
			List<Map<String, Object>> fields, ArrayList<HashMap<String, Object>> labelColorList, ArrayList<HashMap<String, Object>> fieldWidthList, boolean msel) {
		super(context);
		
		fields = FieldUtil.getVisibleListFields(fields);
		this.context = context;
		this.listFields = fields;
		this.msel = msel;
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		// Only these two activity types supply a selection list; with any other context
		// meslRecords stays null.
		if(context instanceof ActivityList) meslRecords = ((ActivityList)context).getMeslRecords();
		else if(context instanceof ActivityCustomList) meslRecords = ((ActivityCustomList)context).getMeslRecords();;
		if (record == null) {
			int count = 1;
			int tmpWidth = 0;
			for (Map<String, Object> f : fields) {
				// The default width is four times the field's configured length. An entry in
				// fieldWidthList with the same fieldName overrides it, and when several entries
				// match, the last one wins.
				int fieldWidth = FieldUtil.getFieldLength(f)
						* 4; // 用设定的数据长度计算出来每栏的宽度
				String filedName = FieldUtil.getFieldName(f);
				for (int i = 0; i < fieldWidthList.size(); i++) {
					HashMap<String, Object> map = fieldWidthList.get(i);
					String fieldName2 = (String) map.get("fieldName");
					if (fieldName2.equals(filedName)) {
						fieldWidth = (Integer) map.get("fieldWidth");
					}
				}
				tmpWidth += fieldWidth;
				// The last column takes up any screen width left over. With widths 100 and 150 on
				// a 480-pixel screen, tmpWidth is 250, so the last column becomes 480 - 100 = 380.
				// If the total already reaches the screen width, nothing is widened.
				if (count == fields.size()
						&& tmpWidth < MClientFunction.getWidthPixels()) {
					fieldWidth = MClientFunction.getWidthPixels()
							- (tmpWidth - fieldWidth);
				}

				LayoutParams lp = new LayoutParams(
						50,
						35);

				// In multi-select mode, a check-text placeholder with id 999 comes before the
				// first label, so it never collides with the label ids 1..n.
				if (count == 1 && this.msel) {
					lp.topMargin = 1;
					lp.rightMargin = 1;

					TextView chk = UICreator.createCheckText(context,
							999,
							"");
					addView(chk, lp);
				}

				// 创建View
				String label = FieldUtil.getFieldLabel(f);
				// TextView label按顺序分配ID，从1开始
				TextView fc = UICreator.createListHeadColumnsText(context,
						label, count, fieldWidth);
				// Only fields listed in labelColorList get their label color overridden; if
				// several entries match, the last one wins.
				for (int i = 0; i < labelColorList.size(); i++) {
					HashMap<String, Object> map = labelColorList.get(i);
					String fieldName2 = (String) map.get("fieldName");
					if (fieldName2.equals(filedName)) {
						fc.setTextColor((Integer) map.get("labelColor"));
					}
				}

				// TextView放入Layout
				lp = new LayoutParams(fieldWidth, 35);
				lp.topMargin = 1;
				// A 1-pixel left margin separates the columns; the first column has none.
				if (count != 1) lp.leftMargin = 1;
				addView(fc, lp);

				count++;
			}
		} else {
			
			// Each record keeps its values under "data", keyed by field name.
			Map<String, Map> data = (Map<String, Map>) record.get("data");
			int count = 1;
			int tmpWidth = 0;
			for (Map<String, Object> f : fields) {
				fontColor = FieldUtil.getListFieldFontColor(data, f);
				LayoutParams lp = new LayoutParams(40, 35);
				// The checkbox takes id 1000 so setData can find it. It is made non-focusable,
				// which in a ListView row leaves item clicks to the row itself.
				if (count == 1 && this.msel) {
					CheckBox chk = new CheckBox(context);
					chk.setMaxLines(1);
					chk.setTextColor(0xff000080);
					chk.setEllipsize(TextUtils.TruncateAt.END);
					chk.setWidth(40);
					chk.setId(1000);
					chk.setFocusable(false);
					chk.setFocusableInTouchMode(false);
					lp.topMargin = 8;
					lp.leftMargin = 5;
					lp.rightMargin = 5;
					
					addView(chk, lp);
					
					View columnsLine = UICreator.createColumnsLineView(context);
					lp = new LayoutParams(1, LayoutParams.FILL_PARENT);
					addView(columnsLine, lp);
				}
				
				View columnsLine = UICreator.createColumnsLineView(context);
				lp = new LayoutParams(1, LayoutParams.FILL_PARENT);
				// A one-pixel divider goes before every column except the first.
				if(count != 1) addView(columnsLine, lp);
				
				View fc = FieldUI.createFieldForList(context, f, fontColor);
				// Ids 1..n must follow the order in which setData walks listFields.
				fc.setId(count); // ID按顺序分配，从1开始
				// Uses the same width rule as the header row, including widening the last column.
				int fieldWidth = FieldUtil.getFieldLength(f) * 4; // 用设定的数据长度计算出来每栏的宽度
				String filedName = FieldUtil.getFieldName(f);
				for(int i = 0; i < fieldWidthList.size(); i++) {
					HashMap<String, Object> map = fieldWidthList.get(i);
					String fieldName2 = (String) map.get("fieldName");
					if(fieldName2.equals(filedName)) {
						fieldWidth = (Integer) map.get("fieldWidth");
					}
				}
				tmpWidth += fieldWidth;
				if(count == fields.size() && tmpWidth < MClientFunction.getWidthPixels()) {
					fieldWidth = MClientFunction.getWidthPixels() - (tmpWidth - fieldWidth);
				}
				
				// Any field view that is not a TextView must be a LinearLayout, or the cast fails.
				if (fc instanceof TextView) {
					((TextView)fc).setWidth(fieldWidth);
				} else {
					((LinearLayout)fc).setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 35));
				}
				
				lp = new LayoutParams(fieldWidth, 35);
				lp.topMargin = 8;
				addView(fc, lp);

				count++;
			}
		}

	}

	/**
	 * record为null时，各栏显示label信息；
	 * 否则结合record中的数据显示列表项，多选时同步复选框的选中状态。
	 * 
	 * @param record
	 * @param position
	 */
	public void setData(Map<String, Object> record, final int position) {
		final Map<String, Object> records=record;
		// Header case: only the label texts are reset, on the views with ids 1..n created by the
		// constructor.
		if (record == null) {
			int count = 1;
			for (Map<String, Object> f : listFields) {
				TextView fc = (TextView)findViewById(count);
				fc.setText(FieldUtil.getFieldLabel(f));
				count++;
			}
		} else {
			Map<String, Map> data = (Map<String, Map>) record.get("data");
			int count = 1;
			for (Map<String, Object> f : listFields) {
				View fc = findViewById(count);
				UICreator.setListItemBackground(this, position);
				String name = FieldUtil.getFieldName(f);
				Map item = data.get(name);
				if(msel) {
					final CheckBox chk = (CheckBox)findViewById(1000);
					boolean ischecked = false;
					// A record counts as checked only if this exact map object is in meslRecords;
					// the test is by reference, not by equals.
					for(Map tmpMap : meslRecords) {
						if(record == tmpMap) {
							ischecked = true;
							break;
						}
					}
					
					chk.setChecked(ischecked);
					// A new listener is set on every call, so when this row view is reused for
					// another record, the checkbox acts on the current one.
					OnClickListener listener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Checking adds the record and unchecking removes it. The list is then
							// passed back to whichever host activity owns it.
							if(chk.isChecked()) meslRecords.add(records);
							else {
								if(meslRecords.contains(records)) meslRecords.remove(records);
							}
							if(context instanceof ActivityCustomList) ((ActivityCustomList)context).setMeslRecords(meslRecords);
							else if(context instanceof ActivityList) ((ActivityList)context).setMeslRecords(meslRecords);
						}
					};
					
					chk.setOnClickListener(listener);
				}
				
				// A field with no entry in data is filled from an empty map.
				if(item == null) item = new java.util.HashMap();

				FieldUI.setFieldDataForList(fc, f, item);
				count++;
			}
		}
	}
}
