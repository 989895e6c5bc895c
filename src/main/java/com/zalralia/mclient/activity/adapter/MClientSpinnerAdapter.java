/*
 * Feeds spinner items, given as maps, to MClientSpinnerItemView rows. Each row view is created
 * once per recycled slot and refilled through setData.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

public class MClientSpinnerAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> itemList;
	private List<String> selectedItems;
	private boolean isMultiSelect;
	
	public MClientSpinnerAdapter(Context activity, List<Map<String, Object>> result, List<String> selectedItems, boolean multiSelect) {
		context = activity;
		itemList = result;
		this.selectedItems = selectedItems;
		isMultiSelect = multiSelect;
		// Items whose "v" value appears in selectedItems get "selected" set to true in the
		// caller's own maps. The "selected" entries of other items are left as they were, not set
		// to false.
		for(Map<String, Object> tmp : itemList){
			if(selectedItems.contains(tmp.get("v"))){
				tmp.put("selected", true);
			}
		}

	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MClientSpinnerItemView lv;
		// A recycled view keeps the isMultiSelect mode it was built with; setData then refills it
		// for this position.
		if(convertView == null) {
			lv = new MClientSpinnerItemView(context, itemList.get(position), isMultiSelect);
		}
		else {
			lv = (MClientSpinnerItemView)convertView;
		}
		lv.setData(itemList.get(position), position);

		return lv;
	}

}
