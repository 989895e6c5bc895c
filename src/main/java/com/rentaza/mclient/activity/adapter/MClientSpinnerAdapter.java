/*
 * Adapts a list of option maps for a spinner with single or multiple selection. The constructor
 * marks each map whose "v" value appears in selectedItems by putting "selected" true into it,
 * changing the caller's maps. MClientSpinnerItemView later reads that flag to draw the check mark.
 */
package com.rentaza.mclient.activity.adapter;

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
    
    public MClientSpinnerAdapter(Context context, List<Map<String, Object>> itemList, 
            List<String> selectedItems, boolean isMultiSelect) {
        this.context = context;
        this.itemList = itemList;
        this.selectedItems = selectedItems;
        this.isMultiSelect = isMultiSelect;
        // selectedItems must be non-null. Items not in it are left as they are, so a "selected"
        // flag set earlier stays.
        for (Map<String, Object> item: this.itemList) {
            if (selectedItems.contains(item.get("v"))) {
                item.put("selected", true);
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
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MClientSpinnerItemView itemView;
        // A new view gets the multi-select flag once; every view from this adapter gets the same
        // flag, so recycled views match. setData runs for new and recycled views alike so the row
        // shows the current item.
        if (convertView == null) {
            //没有初始化
            itemView = new MClientSpinnerItemView(context, itemList.get(position), isMultiSelect);
        } else {
            //初始化过了
            itemView = (MClientSpinnerItemView) convertView;
        }
        itemView.setData(itemList.get(position), position);
        return itemView;
    }

}
