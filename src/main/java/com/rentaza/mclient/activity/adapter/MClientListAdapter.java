/*
 * Feeds a tabular record list in which row 0 is a column header and rows 1..n show recordList
 * entries 0..n-1. getView creates or reuses an MClientListItemView, then calls setData with the
 * record, or with null for the header. setRecordList reads the style of the first record's fields
 * into label-colour and column-width lists that are passed to each item view it creates. Item
 * views read those lists only when constructed, so rows built before setRecordList do not see the
 * styles.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentaza.mclient.common.MClientFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class MClientListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String,Object>> recordList;
	private List<Map<String,Object>> listFields;
	private boolean msel=false;
	private ArrayList<HashMap<String,Object>> labelColorList=new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String,Object>> fieldWidthList =new ArrayList<HashMap<String,Object>>();
	public MClientListAdapter(Context context, List<Map<String,Object>> list, List<Map<String,Object>> visibleFlds, boolean msel)
	{
		this.context=context;
		this.recordList=list;
		this.listFields=visibleFlds;
		this.msel=msel;
	}

	public int getCount() {
		// One extra slot holds the header, so a null list still shows the header row on its own.
		return recordList==null ? 1 : recordList.size()+1;
	}

	public Object getItem(int position) {
		return position>0 ? recordList.get(position - 1) : null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Two view types keep recycled header and data rows apart, so the cast of convertView for a
	 * data position receives a data row. A header position still always gets a new view.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		return position==0? 0:1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MClientListItemView mListItemView=null;
		if(convertView==null)
		{
			if(position>0)
				mListItemView=new MClientListItemView(context,recordList.get(position - 1),this.listFields,labelColorList,fieldWidthList,msel);
			else
				mListItemView=new MClientListItemView(context,null,this.listFields,labelColorList,fieldWidthList,msel);
		}
		else
		{
			if(position>0)//创建数据视图模式
				mListItemView=(MClientListItemView)convertView;
			else//创建列头视图模式
				mListItemView=new MClientListItemView(context,null,this.listFields,labelColorList,fieldWidthList,msel);
		}
		
		//加载数据至列表视图
		if(position>0)
			mListItemView.setData(recordList.get(position - 1),position);
		else
			mListItemView.setData(null,position);
		
		return mListItemView;
	}
	
	public boolean areAllItemsSelectable() {
		return false;
	}
	@Override		
	public boolean isEnabled(int position){
		if(position == 0)  //列头禁止选中
			return false;
		else
			return true;
	}
	
	public void setRecordList(List<Map<String,Object>> recordList)
	{
		this.recordList=recordList;
		
		if(recordList ==null || recordList.size()==0){
			return;
		}
		
		Map<String,Object> model=recordList.get(0);
		if(model!=null){
			// Styles are read from the first record only and then apply to every row's column of
			// the same field name.
			Map<String,Map<String,Object>> dataList=(Map<String,Map<String,Object>>) model.get("data");
			if(dataList!=null){
				Iterator<String>  iter = dataList.keySet().iterator();
				while (iter.hasNext()) {                                             
					String  fielName = iter.next();               
					Map<String,Object> data=dataList.get(fielName);
					if(data!=null && data.get("style")!=null){
						Map<String,String> styleMap=(Map<String,String>)data.get("style");
						if(styleMap.get("label_color")!=null){
							HashMap<String,Object> map = new HashMap<String,Object>();
							//+(256*256*256*255),将颜色加上不透明度
							map.put("labelColor", Integer.parseInt(styleMap.get("label_color"), 16)+(256*256*256*255));
							map.put("fieldName", fielName);
							labelColorList.add(map);
						}
						if(styleMap.get("width")!=null){
							HashMap<String,Object> map = new HashMap<String,Object>();
							int widthPixels=MClientFunction.getWidthPixels();
							int widthPercent=Integer.parseInt(styleMap.get("width"));
							// The style width is a percent of the screen converted to pixels: "25"
							// on a 480-pixel screen gives 120.
							map.put("fieldWidth", Math.round(widthPixels*widthPercent/100.0F));
							map.put("fieldName", fielName);
							fieldWidthList.add(map);
						}
					}
				}  
			}
		}
	}
}
