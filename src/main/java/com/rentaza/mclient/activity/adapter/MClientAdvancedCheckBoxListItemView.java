/*
 * Builds one list row for the multi-lookup screen: an image on the left, a column of field values,
 * and a checkbox on the right. The constructor creates one row per visible field, with ids
 * counting up from 1, and sizes each row from the first record's style data. setData fills the
 * values, ticks the checkbox when the record key is already in the activity's id list, and wires
 * the click handlers. Those handlers keep the activity's id, label and lookup-value lists in step
 * with the checkbox.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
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

public class MClientAdvancedCheckBoxListItemView extends LinearLayout {

    private TableLayout tableLayout;
	/**
	 * Only the visible fields, in display order; setData walks this same list, so row id N holds
	 * field N.
	 */
	private List<Map<String, Object>> listFields;
    /**
     * Keys of the records that are currently selected; this list is read and changed here and then
     * passed back to the activity.
     */
    private List<String> idList;
    private List<String> labelList;
    /**
     * Lookup definitions; an entry with a "bf" key names a record field whose value is collected
     * into the entry's "value" list.
     */
    private List<Map> lookUpField;
    /**
     * These five style fields are overwritten for each field in the constructor loop and are used
     * only as scratch values there.
     */
    private float fontSize;
    private int fontColor;
    private String fontStyle;
    private int row;
    private int width;
    private int height;
    private ActivityMultiLookup activityMultiLookup;

    public MClientAdvancedCheckBoxListItemView(final Context context,Map<String, Object> record, List<Map<String, Object>> listFields) {
		super(context);
        // The context must be an ActivityMultiLookup, or this cast throws ClassCastException.
        activityMultiLookup = (ActivityMultiLookup)context;
        this.idList = activityMultiLookup.getIdList();
        this.labelList = activityMultiLookup.getLabelList();
        this.lookUpField = activityMultiLookup.getLookUpField();
		setOrientation(HORIZONTAL);

		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		linearLayoutParams.gravity = Gravity.CENTER;
		addView(imageView,linearLayoutParams);
		this.listFields = FieldUtil.getVisibleListFields(listFields);
		tableLayout = new TableLayout(context);
		// The table's width is the screen width minus 90 px, which leaves room for the image and
		// the checkbox in the same horizontal row.
		TableRow.LayoutParams params = new TableRow.LayoutParams(MClientFunction.getWidthPixels()-90, LayoutParams.WRAP_CONTENT);
		tableLayout.setLayoutParams(params);
		Map<String, Map> dataList = (Map<String, Map>) record.get("data");
		int listFieldsId = 1;
		for (Map<String, Object> listField : this.listFields) {
			LinearLayout linearLayout = new LinearLayout(context);
			// Padding depends on the field count: with three or more, only the first row gets a
			// top gap of 5; with two, the first gets 10 on top and the second 10 below; a single
			// row gets 15 on both sides.
			if (this.listFields.size() > 2) {
				if (listFieldsId == 1) {
					linearLayout.setPadding(5, 5, 5, 5);
				} else {
					linearLayout.setPadding(5, 0, 5, 5);
				}
			} else if (this.listFields.size() == 2) {
				if (listFieldsId == 1) {
					linearLayout.setPadding(5, 10, 5, 5);
				} else {
					linearLayout.setPadding(5, 0, 5, 10);
				}
			} else if (this.listFields.size() == 1) {
				linearLayout.setPadding(5, 15, 5, 15);
			}


			LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			linearLayout.setLayoutParams(params1);
			// 字段风格
            this.fontSize = FieldUtil.getListFieldFontSize(dataList, listField);
            this.fontColor = FieldUtil.getListFieldFontColor(dataList, listField);
            this.fontStyle = FieldUtil.getListFieldFontStyle(dataList, listField);
            this.row = FieldUtil.getListFieldRow(dataList, listField);
            this.width = FieldUtil.getListFieldWidth(dataList, listField);
			TextView valueText = UICreator.createAdListValue(context, listFieldsId, fontSize, fontStyle, fontColor,
					row);

			linearLayout.setId(listFieldsId);
			int width_2=0;
            // Unlike the plain advanced list, the width here is used as a raw pixel size, and -1
            // means fill the parent.
            if (width == -1) {
				width_2 = LayoutParams.MATCH_PARENT;
			} else {
				width_2 = width;
			}

			int height_2 = 0;
			// A value of -1 or 1 lets the text wrap its height; otherwise the height is fixed, for
			// example 3 rows at a line height of 40 px gives 120 px.
			if (row == -1 || row == 1) {
				height_2 = LayoutParams.WRAP_CONTENT;
			} else {
				int LineHeight = valueText.getLineHeight();
				height_2 = LineHeight * row;
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width_2, height_2);
			linearLayout.addView(valueText,lp);
			tableLayout.addView(linearLayout);
			listFieldsId++;
		}

        // Created after the table and added last, so it sits on the far right of the row.
        CheckBox checkBox = new CheckBox(context);
        checkBox.setMaxLines(1);
        checkBox.setTextColor(0xFF000080);
        checkBox.setEllipsize(TextUtils.TruncateAt.END);
        checkBox.setWidth(MClientFunction.dip2px(context, 40));
        checkBox.setHeight(MClientFunction.dip2px(context, 35));

        // setData finds the checkbox through this id, so it must not clash with the field row ids
        // 1..n.
        checkBox.setId(1001); //选择框id
		addView(tableLayout);
		addView(checkBox,linearLayoutParams);

	}

    /**
     * 将客户端已选的id同预取到的记录key进行比较,已选中的记录的选择框被选中,默认为未选中
     * @param record
     */
    public void setData(final Map<String, Object> record,final int position,boolean column_Label) {
        Map<String, Map> dataList = (Map) record.get("data");
        int listFieldsId = 1;
        for (Map<String, Object> listField : this.listFields) {
            LinearLayout linearLayout = (LinearLayout)tableLayout.findViewById(listFieldsId);
            // The value view inside each row is looked up by id 1000, so it must carry that id.
            TextView valueText = (TextView)linearLayout.findViewById(1000);
            String fieldName = FieldUtil.getFieldName(listField);
            Map data = dataList.get(fieldName);
            final CheckBox checkBox = (CheckBox)findViewById(1001);
            final String key = (String)record.get("key");

            // The label stored in labelList when the record is selected; a missing description
            // becomes "", so remove and add always get a non-null value.
            String labelTxt =(String)record.get("desc");
            if (labelTxt==null){
                labelTxt = "";
            }
            // The record counts as selected when any non-empty id in idList equals its key; this
            // is checked again on every bind, so recycled rows lose stale ticks.
            boolean isChecked = false;
            for (String idString : idList) {
                if (!idString.equals("") && idString!=null) {
                    if (idString.equals(key)) {
                        isChecked = true;
                        break;
                    }
                }
            }
            checkBox.setChecked(isChecked);//标记已选中的记录的checkbox为被选中

            final String labelText = labelTxt;
            //选择框自身的监听器,同步已选数据
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The checkbox state has already changed when this runs, so checked means the
                    // user has just selected the record.
                    if (checkBox.isChecked()) {//已选中

                        idList.add(key);
                        labelList.add(labelText);
                        // For each lookup entry with "bf", the record's value of the named field
                        // is added to that entry's "value" list, which is created if it is absent.
                        for (Map<String, Object> mData : lookUpField) {
                            if(mData.containsKey("bf")){
                                String mKey = String.valueOf(mData.get("bf"));
                                List<String> mValue = new ArrayList<String>();
                                if(mData.containsKey("value")){
                                    mValue = (ArrayList<String>)mData.get("value");
                                }
                                Log.i("MClientAdvancedCheckBoxListItemView", "mValue:"+mValue);
                                if(dataList.containsKey(mKey)){
                                    Map<String,Object> data = (Map<String,Object>)dataList.get(mKey);
                                    if(data.containsKey("value")){
                                        mValue.add(String.valueOf(data.get("value")));
                                    }
                                }
                                mData.put("value",mValue);
                            }
                        }
                    } else {
                        // List.remove(Object) drops only the first match, so duplicate labels or
                        // values from other records are left in place.
                        if(idList.contains(key)){
                            idList.remove(key);
                        }
                        if(labelList.contains(labelText)){
                            labelList.remove(labelText);
                        }
                        // This mirrors the add branch: the record's value for each "bf" field is
                        // removed from the entry's value list.
                        for (Map<String, Object> mData : lookUpField) {
                            if(mData.containsKey("bf")){
                                String mKey = String.valueOf(mData.get("bf"));
                                List<String> mValue = new ArrayList<String>();
                                if(mData.containsKey("value")){
                                    mValue = (ArrayList<String>)mData.get("value");
                                }
                                if(dataList.containsKey(mKey)){
                                    Map<String,Object> data = (Map<String,Object>)dataList.get(mKey);
                                    if(data.containsKey("value")){
                                        String tempValue = String.valueOf(data.get("value"));
                                        if(mValue.contains(tempValue))
                                            mValue.remove(tempValue);
                                    }
                                }
                                mData.put("value",mValue);
                            }
                        }
                    }
                    // Hands the changed lists back to the activity after every toggle.
                    activityMultiLookup.setIdList(idList);
                    activityMultiLookup.setLabelList(labelList);
                    activityMultiLookup.setLookUpField(lookUpField);

                }
            };
            //整行布局的监听器,实现点击整行都可以选择
            View.OnClickListener checkBoxListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A tap on a field row flips the checkbox by hand and then runs the same sync
                    // logic, so tapping the row and tapping the box behave alike.
                    if(!checkBox.isChecked()){//未选中
                        checkBox.setChecked(true);
                    }else{
                        checkBox.setChecked(false);
                    }
                    listener.onClick(checkBox);
                }
            };

            // Handlers are replaced on every bind, so a recycled row always acts on its current
            // record's key and label.
            checkBox.setOnClickListener(listener);
            linearLayout.setOnClickListener(checkBoxListener);
            // A field with no data is filled from an empty map, so FieldUI still resets the view
            // and no old value is left behind.
            if(data == null){
                data = new HashMap();
            }
            FieldUI.setFieldDataForList(valueText, listField, data, column_Label);
            listFieldsId++;
        }
    }
}
