/*
 * Lays out one horizontal row of the record list: the header when record is null, otherwise a data
 * row, with one column per visible field. Column width is the field length times 7, replaced by a
 * pixel width from fieldWidthList when the field name matches, and the last column stretches to
 * fill the screen. The constructor gives the columns ids 1..n and setData fills them by those ids,
 * so both walk the same filtered field list. In multi-select mode a checkbox column tracks whether
 * the record is in the hosting activity's selected-record list.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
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

@SuppressWarnings("unchecked")
public class MClientListItemView extends LinearLayout{
	private Context context;
	private List<Map<String,Object>> listFields;
	private int fontColor;
	private boolean msel=false;
	/**
	 * Selected records, taken from the hosting ActivityList or ActivityCustomList and written back
	 * to it after each checkbox click.
	 */
	private List<Map> meslRecords;
	/**
	 * 为每个列表项设置显示样式，并添加到列表项视图中
	 */
	public MClientListItemView(Context context,Map<String,Object> record,List<Map<String,Object>> listFields,ArrayList<HashMap<String,Object>> labelColorList,ArrayList<HashMap<String,Object>> fieldWidthList,boolean msel) {
		super(context);
		//只保留可见的列表字段
		listFields=FieldUtil.getVisibleListFields(listFields);
		this.context=context;
		this.listFields=listFields;
		this.msel=msel;
		this.setOrientation(LinearLayout.HORIZONTAL);
		if(context instanceof ActivityList){
			meslRecords = ((ActivityList)context).getMeslRecords();
		}else if(context instanceof ActivityCustomList){
			meslRecords = ((ActivityCustomList)context).getMeslRecords();
		}
		//创建列头视图
		if(record==null)
		{
			int i=1;
			int widthInt=0;
			for(Map<String,Object> prop:listFields)
			{
				//按字段字符长度计算列宽
				int width=FieldUtil.getFieldLength(prop)*7;
				
				String filedName=FieldUtil.getFieldName(prop);
				// Each matching entry overwrites width, so the last match wins. fieldWidth is
				// already in pixels.
				for(int n=0;n<fieldWidthList.size();n++){
					HashMap<String,Object> map = fieldWidthList.get(n);
					String fieldNameStr = (String)map.get("fieldName");
					if(fieldNameStr.equals(filedName))
						width=(Integer)map.get("fieldWidth");
				}
				// The running total decides the last column: if all columns sum to less than the
				// screen, the last one takes the rest. For example, widths 140, 140 and 70 on a
				// 480-pixel screen give the last column 480-(350-70)=200.
				widthInt+=width;
				if(i==listFields.size() && widthInt<MClientFunction.getWidthPixels())
				{
					width=MClientFunction.getWidthPixels()-(widthInt-width);
				}
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(50,MClientFunction.dip2px(context, 35.0F));
				// In multi-select mode the header adds a blank 50-wide cell with id 999 before the
				// first label, lining up with the checkbox column in data rows.
				if(i==1 && msel){
					params1.topMargin=1;
					params1.rightMargin=1;
					TextView text=UICreator.createCheckText(context, 999,"");
					this.addView(text, params1);
				}
				String label=FieldUtil.getFieldLabel(prop);
				TextView text=UICreator.createListHeadColumnsText(context,label,i,width);
				// A label colour from the first record's style replaces the default header text
				// colour for the matching field.
				for(int n=0;n<labelColorList.size();n++){
					HashMap<String,Object> map = labelColorList.get(n);
					String fieldNameStr = (String)map.get("fieldName");
					if(fieldNameStr.equals(filedName)){
						text.setTextColor((Integer)map.get("labelColor"));
					}
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,MClientFunction.dip2px(context, 35.0F));
				params.topMargin=1;
				if(i!=1)	//不是第一列则设置偏移
				params.leftMargin=1;
				this.addView(text, params);
				
				i++;
			}
		}
		//创建数据视图
		else
		{
			// Each record keeps its field values under "data", keyed by field name. Here they are
			// used only to pick each column's font colour.
			Map<String,Map> dataList=(Map<String,Map>)record.get("data");
			int i=1;
			int widthInt=0;
			for(Map<String,Object> prop:listFields)
			{
				fontColor=FieldUtil.getListFieldFontColor(dataList,prop);
				
				//定义LinearLayout布局参数
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40,MClientFunction.dip2px(context, 35.0F));
				
				//多选
				if(i==1 && msel){
					// The checkbox takes id 1000 so setData can find it apart from column ids
					// 1..n. It is made unfocusable so the list row can still receive clicks.
					CheckBox chxBox= new CheckBox(context);
					chxBox.setMaxLines(1);	
					chxBox.setTextColor(0xFF000080);
					chxBox.setEllipsize(TruncateAt.END);
					chxBox.setWidth(40);
					chxBox.setId(1000);
					chxBox.setFocusable(false);
					chxBox.setFocusableInTouchMode(false);
					
					params.topMargin=8;
					params.leftMargin=5;
					params.rightMargin=5;
					this.addView(chxBox, params);
					
					View view=UICreator.createColumnsLineView(context);
					LinearLayout.LayoutParams params02 = new LinearLayout.LayoutParams(1,LayoutParams.FILL_PARENT);
					this.addView(view, params02);
				}
				//列间隔线
				View view=UICreator.createColumnsLineView(context);
				LinearLayout.LayoutParams params02 = new LinearLayout.LayoutParams(1,LayoutParams.FILL_PARENT);
				// Separators are added only between columns, never before the first field.
				if(i!=1)	//不是第一列则添加间隔
					this.addView(view, params02);
				
				View entryView=FieldUI.createFieldForList(context,prop,fontColor);
				entryView.setId(i);
				
				//按字段字符长度计算列宽
				int width=FieldUtil.getFieldLength(prop)*7;
				
				String filedName=FieldUtil.getFieldName(prop);
				for(int n=0;n<fieldWidthList.size();n++){
					HashMap<String,Object> map = fieldWidthList.get(n);
					String fieldNameStr = (String)map.get("fieldName");
					if(fieldNameStr.equals(filedName)){
						width=(Integer)map.get("fieldWidth");
					}
				}
				widthInt+=width;
				if(i==listFields.size() && widthInt<MClientFunction.getWidthPixels())
				{
					width=MClientFunction.getWidthPixels()-(widthInt-width);
				}
				// TextView columns take the computed width directly. Any other field view is cast
				// to LinearLayout and given wrap width with a 35dp height, while the computed
				// width goes only into the outer params.
				if(entryView instanceof TextView){
					((TextView)entryView).setWidth(width);
				}else{
					((LinearLayout)entryView).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,MClientFunction.dip2px(context, 35.0F)));
				}
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width,MClientFunction.dip2px(context, 35.0F));
					params2.topMargin=8;
				this.addView(entryView, params2);
				i++;
			}
		}
	}

	/**
	 * 设置列表项中的数据
	 * @param record
	 */
	public void setData(final Map<String,Object> record,int position)
	{
		// For the header row, relabels the columns by ids 1..n in field order, using the ids
		// passed to createListHeadColumnsText.
		if(record==null)
		{
			int i=1;
			for(Map<String,Object> prop:listFields)
			{
				TextView text=(TextView)this.findViewById(i);
				text.setText(FieldUtil.getFieldLabel(prop));
				i++;
			}
		}
		else
		{
			Map<String,Map> dataList=(Map<String,Map>)record.get("data");
			int i=1;
			for(Map<String,Object> prop:listFields)
			{
				View view=this.findViewById(i);
				UICreator.setListItemBackground(this, position);
				//设置各种类型字段的数据
				String name=FieldUtil.getFieldName(prop);
				// A missing field value is replaced by an empty map below, so setFieldDataForList
				// always receives a map.
				Map data=dataList.get(name);
				if(msel){
					final CheckBox checkBox = (CheckBox) this.findViewById(1000);
					boolean isMeslRecord=false;
					// Membership is tested by identity, not equals, so the record must be the same
					// map instance that the activity holds.
					for(Map mapTmp:meslRecords){
						if(record == mapTmp){
							isMeslRecord=true;
							break;
						}
					}
					checkBox.setChecked(isMeslRecord);
					// Checking adds the record and unchecking removes it. The list is then pushed
					// back to whichever activity hosts the row.
					OnClickListener onClick=new OnClickListener() {
						public void onClick(View v) {
							if(checkBox.isChecked()){
								meslRecords.add(record);
							}else{
								if(meslRecords.contains(record)){
									meslRecords.remove(record);
								}
							}
							if(context instanceof ActivityCustomList){
								((ActivityCustomList)context).setMeslRecords(meslRecords);
							}else if(context instanceof ActivityList){
								((ActivityList)context).setMeslRecords(meslRecords);
							}
						}
					};
					checkBox.setOnClickListener(onClick);
				}
				if(data==null)
					data=new HashMap();
				FieldUI.setFieldDataForList(view,prop, data, false);
				i++;
			}
		}
		
	}
}
