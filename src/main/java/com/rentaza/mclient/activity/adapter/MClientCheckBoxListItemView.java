/*
 * Builds one horizontal row of a multi-select lookup list: a null record gives a header row of
 * field labels, while a record gives a checkbox, then a 1-pixel divider and a field view for each
 * visible field. Column widths come from each field's length times 7 unless fieldWidthList
 * overrides them, and the last column is stretched to fill the screen. setData must follow the
 * constructor with the same kind of record, because it finds views by the ids the constructor set.
 * Ticking a row updates the id, label and lookup lists shared with ActivityMultiLookup and writes
 * them back to it.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class MClientCheckBoxListItemView extends LinearLayout{
	private static final String TAG = MClientCheckBoxListItemView.class.getSimpleName();
	
	/**
	 * The context is cast to this type, so the row can only be built inside an
	 * ActivityMultiLookup.
	 */
	private ActivityMultiLookup activityMultiLookup;
	
	private List<Map<String, Object>> listFields;
	/**
	 * These three lists come from the activity; the click handlers change them in place and then
	 * hand them back through its setters.
	 */
	private List<String> idList;
	private List<String> labelList;
	private List<Map> lookUpField;
	private int fontColor;
	public MClientCheckBoxListItemView(Context context, Map<String, Object> record, List<Map<String, Object>> listFields,ArrayList<HashMap<String, Object>> labelColorList,ArrayList<HashMap<String,Object>> fieldWidthList) {
		super(context);
		
        activityMultiLookup=(ActivityMultiLookup) context;
		idList=activityMultiLookup.getIdList();
		labelList=activityMultiLookup.getLabelList();
		lookUpField=activityMultiLookup.getLookUpField();
		// Only visible fields become columns, so their order fixes the column ids 1..n used by
		// setData.
		this.listFields=FieldUtil.getVisibleListFields(listFields);
		this.setOrientation(HORIZONTAL);
		
		if(record==null){//如果结果集为空，构造列标题
			int i=1;
			// Running total of column widths. Example: screen 720, two fields of length 10 and 20
			// give widths 70 and 140; the total reaches 255, which is under 720, so the last width
			// becomes 720-(255-140)=605.
			int columnTextWidth=45;
			for(Map<String, Object> field : this.listFields){
				int textLength=FieldUtil.getFieldLength(field)*7;
				String filedName=FieldUtil.getFieldName(field);
				// Each fieldWidthList entry must carry a fieldName string; if several entries
				// match, the last one wins.
				for(int j=0;j<fieldWidthList.size();j++){
					HashMap<String, Object> fieldWidthdata=fieldWidthList.get(j);
					String labelName=(String) fieldWidthdata.get("fieldName");
					if(labelName.equals(filedName)){
						textLength=(Integer) fieldWidthdata.get("fieldWidth");
					}
				}
				columnTextWidth=columnTextWidth+textLength;
				if(i==this.listFields.size()&&columnTextWidth<MClientFunction.getWidthPixels()){
					int widthPro=columnTextWidth-textLength;
					textLength =MClientFunction.getWidthPixels()-widthPro ;
				}
				// These 80x35 params are used only for the blank cell placed above the checkbox
				// column; they are replaced before the label is added.
				LayoutParams lp=new LayoutParams(80, 35);
				if(i==1){
					lp.topMargin=1;
					TextView columnTextView=UICreator.createCheckText(context,1,"");
					((LinearLayout)this).addView(columnTextView,lp);
				}				
				String text=FieldUtil.getFieldLabel(field);
				TextView columnTextView=UICreator.createListHeadColumnsText(context,text,i,textLength);
				// A matching labelColorList entry overrides the label's text colour; the last
				// match wins.
				for(int k=0;k<labelColorList.size();k++){
					HashMap<String, Object> labelColorData=labelColorList.get(k);
					String labelName=(String) labelColorData.get("fieldName");
					if(labelName.equals(filedName)){
						columnTextView.setTextColor((Integer)labelColorData.get("labelColor"));
					}
				}
				lp = new LayoutParams(textLength, 35);
				lp.topMargin=1;
				lp.leftMargin=1;
				this.addView(columnTextView,lp);
				i++;
			}
			
		}else{//如果结果集不为空，构造列结果
			// Per-field data keyed by field name; each value is itself a map whose "value" entry
			// holds the data.
			@SuppressWarnings("unchecked")
			Map<String, Map> dataList= (Map<String, Map>) record.get("data");

            // The running width starts at 50 here, against 45 in the header, so the stretched last
            // column can differ slightly between the two.
            int columnTextWidth=50;
			int i = 1;
			for(Map<String, Object> field : this.listFields) {
				
				//		1.根据字段获取字体颜色					
				fontColor = FieldUtil.getListFieldFontColor(dataList,field);
                
				// Row height is a fifteenth of the screen height, by integer division; for example
				// 1280/15 gives 85.
				LayoutParams lp = new LayoutParams(70, MClientFunction.getHeightPixels()/15);
				
				//（1）如果是第一列，则显示多选框
				if(i==1){
					
					CheckBox checkBox=new CheckBox(context);
					checkBox.setMaxLines(1);
					checkBox.setTextColor(Color.rgb(0, 0, 128));
					checkBox.setEllipsize(TextUtils.TruncateAt.END);
					checkBox.setWidth(70);
					// setData finds the checkbox by this fixed id, which stays apart from the
					// field ids 1..n.
					checkBox.setId(1000);
					lp.topMargin=8;
					lp.leftMargin=5;
					lp.rightMargin=5;
					this.addView(checkBox,lp);

				}

				//（2）添加列分割线
				View view = UICreator.createColumnsLineView(context);
				
				// A divider goes before every field view, not only the first one.
				lp = new LayoutParams(1, LayoutParams.FILL_PARENT);
				addView(view, lp);
                
				//（3）如果是其他列，则显示相应数据
				//1.生成一个字段显示区域
				////A)动态生成对应的显示区域	
				view = FieldUI.createFieldForList(context, field, fontColor);
                
				// Field views take ids from 1 up, in visible-field order, for setData to find them
				// again.
				view.setId(i);
				
				int textLength=FieldUtil.getFieldLength(field)* 7;
				String filedName=FieldUtil.getFieldName(field);
				for(int j=0;j<fieldWidthList.size();j++){
					HashMap<String, Object> fieldWidthdata=fieldWidthList.get(j);
					String labelName=(String) fieldWidthdata.get("fieldName");
					if(labelName.equals(filedName)){
						textLength=(Integer) fieldWidthdata.get("fieldWidth");
					}
				}

				columnTextWidth=columnTextWidth+textLength;
				
				if(i==this.listFields.size()&&columnTextWidth<MClientFunction.getWidthPixels()){
					int widthPro=columnTextWidth-textLength;
					textLength =MClientFunction.getWidthPixels()-widthPro ;
				}
				
				//B)修改显示区域的宽度	
				if(view instanceof TextView){
					
					((TextView) view).setWidth(textLength);
				}else{
					
					((LinearLayout)view).setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, MClientFunction.getHeightPixels()/15));
				}
				
				// The field view is added with the final, possibly stretched, width.
				LayoutParams lp1 = new LayoutParams(textLength, MClientFunction.getHeightPixels()/15);
				lp1.topMargin=8;
							
				addView(view,lp1);				
				i++;
			}					
		}
	}
	/**
	 * Rebinds an existing row to a record. For a data row it sets the checkbox from idList and
	 * installs handlers on the checkbox and on each field view; the checkbox handler is set again
	 * on every pass, and all passes capture the same key and data.
	 */
	public void setData(Map<String, Object> record,int position){
		if(record==null){//如果结果集为空，展示列信息
			int i=1;

			for(Map<String, Object> field : this.listFields) {
				TextView textView=(TextView)this.findViewById(i);
				textView.setText(FieldUtil.getFieldLabel(field));
				
				i++;
			}
			
		}else{//如果结果集不为空，展示结果
		

			@SuppressWarnings("unchecked")
			Map<String, Map> dataList= (Map<String, Map>) record.get("data");

			int i = 1;
			for(Map<String, Object> field : this.listFields) {
				View view = this.findViewById(i);
				
				UICreator.setListItemBackground(this, position);
				
				String name = FieldUtil.getFieldName(field);
				Map data = (Map) dataList.get(name);
	
				// The objectname value becomes the label when the record has no desc.
				String selectedValu = "";
				if(dataList.containsKey("objectname")){
					Map<String, Object> tempMap= (Map<String, Object>) dataList.get("objectname");
					if(tempMap.containsKey("value")){
						selectedValu = String.valueOf(tempMap.get("value"));
					}
				}
				
				final CheckBox checkBox=(CheckBox)this.findViewById(1000);		
				final String key=(String)record.get("key");
				final String desc;
				if((String)record.get("desc")==null){
					
					desc="";	
				}else{
				
				    desc=(String)record.get("desc");
				}
				// The box is ticked only when a non-empty id in idList equals this record's key.
				boolean bund=false;
				for(String id : idList){
					if(id!=null&&!id.equals("")&&id.equals(key)){
						bund=true;
						break;
					}else{
						bund=false;
					}
				}
				checkBox.setChecked(bund);
			
				
				final String selectedDesc=desc;								
				final String selectedVal=selectedValu;
                
				// When the CheckBox itself is tapped, it has already toggled before onClick runs,
				// so isChecked gives the new state.
				OnClickListener onClickListener=new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(checkBox.isChecked()){
								
							idList.add(key);
							if(selectedDesc!=null&&!selectedDesc.equals("")){
								
								labelList.add(selectedDesc);
							}else{
									
								labelList.add(selectedVal);
							}
							activityMultiLookup.setIdList(idList);
							activityMultiLookup.setLabelList(labelList);
							if(lookUpField==null){
							    return ;
							}
							// For each lookup entry with a "bf" field name, this record's value
							// for that field is added to the entry's "value" list, which is
							// created when absent.
							for(Map<String, Object> mData : lookUpField){
								
								if(mData.containsKey("bf")){
									String mKey = String.valueOf(mData.get("bf"));
									List<String> mValue = new ArrayList<String>();
									if(mData.containsKey("value")){
										// The stored value must be an ArrayList, or this cast
										// fails.
										mValue = (ArrayList<String>) mData.get("value");
									}
									if(dataList.containsKey(mKey)){
										Map<String, Object> data = (Map<String, Object>) dataList.get(mKey);
										if(data.containsKey("value")){
											mValue.add(String.valueOf(data.get("value")));
										}
									}
									
									mData.put("value", mValue);
								}
							}
						}else{
							
							// Unchecking removes the label that checking added: the desc when
							// present, otherwise the objectname value.
							if(idList.contains(key)){
									
								// List.remove(Object) drops only the first matching element.
								idList.remove(key);
							}
							if(selectedDesc!=null&&!selectedDesc.equals("")){
								
								labelList.remove(selectedDesc);
							}else if(labelList.contains(selectedVal)){
								
								labelList.remove(selectedVal);
							}
							activityMultiLookup.setIdList(idList);
							activityMultiLookup.setLabelList(labelList);
							if(lookUpField==null){
							    return ;
							}
							for(Map<String, Object> mData : lookUpField){
								
								if(mData.containsKey("bf")){
									String mKey = String.valueOf(mData.get("bf"));
									List<String> mValue = new ArrayList<String>();
									if(mData.containsKey("value")){
										mValue = (ArrayList<String>) mData.get("value");
									}
									if(dataList.containsKey(mKey)){
										Map<String, Object> data = (Map<String, Object>) dataList.get(mKey);
										if(data.containsKey("value")){
											String tempValue = String.valueOf(data.get("value"));
											if(mValue.contains(tempValue)){
												mValue.remove(tempValue);
											}
										}
									}
									
									mData.put("value", mValue);
								}
							}
						}
					// Reached only when lookUpField is non-null; the early returns skip this
					// write-back.
					activityMultiLookup.setLookUpField(lookUpField);
	
					}
					
            };
			
            // A tap on a field cell toggles the checkbox in code; setChecked does not fire the
            // checkbox's click listener, so the update runs only once.
            OnClickListener onClickListener1=new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!checkBox.isChecked()){	
		
						checkBox.setChecked(true);
						idList.add(key);
						if(selectedDesc!=null&&!selectedDesc.equals("")){
								
							labelList.add(selectedDesc);
						}else{
								
							labelList.add(selectedVal);
						}
						activityMultiLookup.setIdList(idList);
						activityMultiLookup.setLabelList(labelList);
						if(lookUpField==null){
						    return ;
						}
						for(Map<String, Object> mData : lookUpField){
							
							if(mData.containsKey("bf")){
								String mKey = String.valueOf(mData.get("bf"));
								List<String> mValue = new ArrayList<String>();
								if(mData.containsKey("value")){
									mValue = (ArrayList<String>) mData.get("value");
								}
								if(dataList.containsKey(mKey)){
									Map<String, Object> data = (Map<String, Object>) dataList.get(mKey);
									if(data.containsKey("value")){
										mValue.add(String.valueOf(data.get("value")));
									}
								}
								
								mData.put("value", mValue);
							}
						}
					}else{
						checkBox.setChecked(false);
						if(idList.contains(key)){
							
							idList.remove(key);
						}
						if(selectedDesc!=null&&!selectedDesc.equals("")){
							
							labelList.remove(selectedDesc);
						}else if(labelList.contains(selectedVal)){
							
							labelList.remove(selectedVal);
						}
						activityMultiLookup.setIdList(idList);
						activityMultiLookup.setLabelList(labelList);
						if(lookUpField==null){
						    return ;
						}
						for(Map<String, Object> mData : lookUpField){
							
							if(mData.containsKey("bf")){
								String mKey = String.valueOf(mData.get("bf"));
								List<String> mValue = new ArrayList<String>();
								if(mData.containsKey("value")){
									mValue = (ArrayList<String>) mData.get("value");
								}
								if(dataList.containsKey(mKey)){
									Map<String, Object> data = (Map<String, Object>) dataList.get(mKey);
									if(data.containsKey("value")){
										String tempValue = String.valueOf(data.get("value"));
										if(mValue.contains(tempValue)){
											mValue.remove(tempValue);
										}
									}
								}
								
								mData.put("value", mValue);
							}
						}
					}
				activityMultiLookup.setLookUpField(lookUpField);
				}
			};
            checkBox.setOnClickListener(onClickListener);	
            view.setOnClickListener(onClickListener1);
				
			//2.填充数据
			////A)如果无数据，则填充一个默认值
			if(data == null) {
				// A field with no data gets an empty map, so setFieldDataForList is never given
				// null.
				data = new HashMap();
			}
			FieldUI.setFieldDataForList(view, field, data,false);
			
			i++;
			}
		}		
		
	}
}
