/*
 * Supplies the rows of a list in which each record can be ticked, one
 * MClientAdvancedCheckBoxListItemView per position. A row view is built once, from a record and
 * the field definitions, and after that it is only refilled. Every getView call runs setData, so
 * recycled rows show the current record's values and checked state.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

public class MClientAdvancedCheckBoxListAdapter extends BaseAdapter{

    private Context context;
    private List<Map<String, Object>> recordList;
    private List<Map<String, Object>> listFields;
    /**
     * Passed unchanged to every setData call, which hands it on to FieldUI when each value is
     * filled in.
     */
    private boolean column_Label;

    public MClientAdvancedCheckBoxListAdapter(Context context ,List<Map<String, Object>> recordList,List<Map<String, Object>> listFields,boolean column_Label){
        this.context = context;
        this.listFields = listFields;
        this.recordList = recordList;
        this.column_Label = column_Label;
    }

    @Override
    public int getCount() {
        return recordList.size();
    }

    @Override
    public Object getItem(int position) {
        return recordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MClientAdvancedCheckBoxListItemView advancedCheckBoxListItemView;
        if(convertView==null){
            // A new row takes its column layout from this record's styles. A recycled row keeps
            // the layout of the record that built it, and only its values and checkbox state
            // change.
            advancedCheckBoxListItemView=new MClientAdvancedCheckBoxListItemView(context, this.recordList.get(position), listFields);
        }else{
            advancedCheckBoxListItemView = ((MClientAdvancedCheckBoxListItemView) convertView);
        }
        advancedCheckBoxListItemView.setData(recordList.get(position),position,column_Label);
        return advancedCheckBoxListItemView;
    }

    /**
     * Only the list reference is swapped, so getCount and getView read the new records the next
     * time they are called.
     */
    public void setRecordList(List<Map<String, Object>> recordList) {
        this.recordList = recordList;
    }

}
