/*
 * Shows a header row followed by one selectable row per record, each a
 * MClientCheckBoxListItemView. Position 0 is the header, built with a null record, and position p
 * shows record p-1. setRecordList reads label colours and field widths from the style data of the
 * first record into two shared lists, which are handed to every row view.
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

public class MClientCheckBoxListAdapter extends BaseAdapter{
    private final static String TAG = "MClientCheckBoxListAdapter";
    private Context context;
    private List<Map<String,Object>> recordList;
    private List<Map<String,Object>> listFields;
    //对label颜色进行处理
    private ArrayList<HashMap<String,Object>> labelColorList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String,Object>> fieldWidthList = new ArrayList<HashMap<String, Object>>();

    public MClientCheckBoxListAdapter(Context context, List<Map<String,Object>> recordList, List<Map<String,Object>> listFields){
        this.context = context;
        this.recordList = recordList;
        this.listFields = listFields;
    }

    @Override
    public int getCount() {
        // Adds one for the header, so with no list the adapter still shows just the header.
        return recordList == null ? 1 : (recordList.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // The header has no backing record, so position 0 gives null and other positions shift
        // down by one.
        return position > 0 ? recordList.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types keep the header view apart from the record rows when views are recycled.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MClientCheckBoxListItemView checkBoxlistItemView;
        // 第0行为表头,始终重新创建
        if(convertView == null){
            if(position > 0){
                checkBoxlistItemView=new MClientCheckBoxListItemView(context, this.recordList.get(position -1), this.listFields, labelColorList,fieldWidthList);
            }
            else{
                checkBoxlistItemView=new MClientCheckBoxListItemView(context, null, this.listFields, labelColorList,fieldWidthList);
            }
        }
        else{
            if(position > 0){
                checkBoxlistItemView = ((MClientCheckBoxListItemView) convertView);
            }
            else{
                // The header is rebuilt on every call and never reused.
                checkBoxlistItemView=new MClientCheckBoxListItemView(context, null, this.listFields, labelColorList,fieldWidthList);
            }
        }

        if(position > 0){
            checkBoxlistItemView.setData(recordList.get(position - 1), position);
        }
        else{
            checkBoxlistItemView.setData(null, position);
        }
        return checkBoxlistItemView;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Turns off clicks and selection on the header row.
        return (position == 0) ? false : true;
    }

    public void setRecordList(List<Map<String,Object>> recordList){
        this.recordList = recordList;
        // Only the first record is read, and only if it has "data"; its style values then apply to
        // the whole column.
        if(this.recordList != null && !this.recordList.isEmpty()){
            Map<String,Object> map = this.recordList.get(0);
            // 获取体现label字体颜色和字段宽度的数据
            if(map != null){
                Map<String, Map>  datamap = (Map<String,Map>)map.get("data");
                if(datamap != null){
                    for(Iterator<String> iter = datamap.keySet().iterator();iter.hasNext();){
                        String key = iter.next();
                        Map<String, Map> m1 = datamap.get(key);
                        if (m1 != null && m1.get("style") != null) {
                            Map<String, String> m2 = m1.get("style");
                            if (m2.get("label_color") != null) {
                                HashMap<String, Object> map2 = new HashMap<String, Object>();
                                // Adding the parsed hex to 0xFF000000 makes the colour fully
                                // opaque: "FF0000" becomes 0xFFFF0000. A value that is not hex
                                // throws NumberFormatException.
                                map2.put("labelColor", 0xFF000000
                                        + Integer.parseInt(m2.get("label_color"),
                                        16));
                                map2.put("fieldName", key);
                                labelColorList.add(map2);
                            }
                            if (m2.get("width") != null){
                                HashMap<String, Object> map2 = new HashMap<String, Object>();
                                int screen = MClientFunction.getWidthPixels();
                                int fieldWith =Integer.parseInt(m2.get("width"));
                                // The width is a percentage of the screen: 25 on a 1080 px screen
                                // gives round(1080*25/100.0) = 270 px.
                                map2.put("fieldWidth",Math.round(screen*fieldWith/100.0f)) ;
                                map2.put("fieldName", key);
                                fieldWidthList.add(map2);
                            }
                        }
                    }
                }
            }
        }

    }
}
