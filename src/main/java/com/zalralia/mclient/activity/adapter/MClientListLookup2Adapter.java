/*
 * Shows one text line per record for ActivityLookup2 and filters the records by a typed keyword.
 * recordList holds all records and filteredRecordLists holds the ones shown. getCount, getItem and
 * getView read only the filtered list. filtDatas rebuilds that list from recordList and then calls
 * notifyDataSetChanged. The constructor and setRecordList both reset the filter so that every
 * record is shown.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.GBAlpha;
import com.zalralia.mclient.activity.ActivityLookup2;
import com.zalralia.mclient.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MClientListLookup2Adapter extends BaseAdapter{
	private List<Map<String, Object>> listFields;
	private List<Map<String, Object>> recordList;
	/**
	 * The rows currently shown; filtDatas rebuilds this list from recordList each time.
	 */
	private List<Map<String, Object>> filteredRecordLists=new ArrayList<Map<String,Object>>();
	private ActivityLookup2 activityLookup;
	private GBAlpha alpha;
	private String fatherId="";
	
	public MClientListLookup2Adapter(Context context,List<Map<String, Object>> recordList, List<Map<String, Object>> fields) {
		// The context must be an ActivityLookup2, or this cast throws.
		this.activityLookup = (ActivityLookup2) context;
		this.alpha = new GBAlpha();
		fields = FieldUtil.getVisibleListFields(fields);
		this.recordList=recordList;
		this.listFields = fields;
		filtDatas(null);
	}

	@Override
	public int getCount() {
		
		return this.filteredRecordLists.size();
	}

	@Override
	public Object getItem(int position) {
		
		return this.filteredRecordLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row layout is built on every call; convertView is not reused.
		Map<String, Object> record = this.filteredRecordLists.get(position);
		
		LinearLayout layout = new LinearLayout(activityLookup);
		
		layout.setBackgroundResource(R.drawable.default_tree_item_selector);//设置背景
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 50);
		
		TextView labelTxt= new TextView(parent.getContext());//列表项显示
		labelTxt.setTextColor(0xff131313);
		labelTxt.setMaxLines(2);
		labelTxt.setTextSize(16);//设置字体大小
		labelTxt.setPadding(10, 0, 0, 0);
		labelTxt.setGravity(android.view.Gravity.LEFT
				| android.view.Gravity.CENTER_VERTICAL);
		labelTxt.setEllipsize(TextUtils.TruncateAt.END);
		labelTxt.setTypeface(null, Typeface.NORMAL);
		labelTxt.setGravity(Gravity.CENTER);
        
        Map<String, Map> data = (Map<String, Map>) record.get("data");
	        
    	// Each visible field that has data overwrites the text, so when several fields have data
    	// the row shows the last one.
    	for (Map<String, Object> f : listFields) {
    		String fieldName= FieldUtil.getFieldName(f);//获取字段名
    		
    		Map item = data.get(fieldName);
    		
    		// "lbl" takes precedence over "value"; a field absent from data is skipped.
    		if(item==null){
    			continue;
    		}
    		if(item.get("lbl")!=null){
    			labelTxt.setText((String) item.get("lbl"));//显示的值
    		}else{
    			labelTxt.setText((String) item.get("value"));//显示的值
    		}
    	}
    	layout.addView(labelTxt,lp);	 

		return layout;
	}
	
	/**
	 * 刷新列表数据
	 * @param recordList
	 */
	@SuppressWarnings("unchecked")
	public void setRecordList(List<Map<String, Object>> recordList){
		this.recordList=recordList;
		filtDatas(null);
	}
	
	/**
	 * 按显示值的拼音首字母前缀过滤列表数据，关键字为空时显示全部
	 * @param parentFindId 过滤关键字
	 */
	@SuppressWarnings("unchecked")
	public void filtDatas(String parentFindId) {
		// The list is cleared first, so each call filters the full recordList again rather than
		// narrowing the previous result.
		filteredRecordLists.clear();
		
		String name="";
		if(parentFindId==null||"".equals(parentFindId)){

			// A null or empty keyword shows every record in its original order.
			this.filteredRecordLists.addAll(recordList);
			this.notifyDataSetChanged();
		}else{
			for(int i=0;i<this.recordList.size();i++){
				Map<String, Object> record=this.recordList.get(i);
				Map<String, Map> data = (Map<String, Map>) record.get("data");
				
		    	for (Map<String, Object> f : listFields) {
		    		String fieldName= FieldUtil.getFieldName(f);//获取字段名
		    		
		    		Map item = data.get(fieldName);
		    		
		    		if(item==null){
		    			continue;
		    		}
		    		if(item.get("lbl")!=null){
		    			name = (String) item.get("lbl");//显示的值
		    			
		    		}else{
		    			name = (String) item.get("value");//显示的值
		    			
		    		}
					// The display value goes through alpha.StringAlpha and is lower-cased before
					// the prefix test. parentFindId is used as given, so a keyword containing
					// upper-case ASCII letters never matches.
					String str=this.alpha.StringAlpha(name).toLowerCase();
					if(str.startsWith(parentFindId)){
						// A record is added once, at its first matching field.
						filteredRecordLists.add(record);
						break;
					}
		    	}
			}
			this.notifyDataSetChanged();
		}
	}
}
