/*
 * Supplies read-only list rows, one MClientAdvancedListItemView per record, with positions
 * matching record indexes. A row view is built from a record's field layout and then reused.
 * setData refreshes its preview image and values on every getView call.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

public class MClientAdvancedListAdapter extends BaseAdapter{

    private Context context;
    private List<Map<String, Object>> recordList;
    private List<Map<String, Object>> listFields;
    private boolean column_Label;

    public MClientAdvancedListAdapter(Context context ,List<Map<String, Object>> recordList,List<Map<String, Object>> listFields,boolean column_Label){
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
        MClientAdvancedListItemView advancedlistItemView;
        if(convertView==null){
            // The first record bound to a new view fixes its row and column layout. Later records
            // only refill the views that layout created.
            advancedlistItemView=new MClientAdvancedListItemView(context, this.recordList.get(position), listFields);
        }else{
            advancedlistItemView = ((MClientAdvancedListItemView) convertView);
        }
        advancedlistItemView.setData(recordList.get(position),position,column_Label);
        return advancedlistItemView;
    }

    /**
     * Only the list reference changes; the new records are read on the next getCount or getView
     * call.
     */
    public void setRecordList(List<Map<String, Object>> recordList) {
        this.recordList = recordList;
    }

}
