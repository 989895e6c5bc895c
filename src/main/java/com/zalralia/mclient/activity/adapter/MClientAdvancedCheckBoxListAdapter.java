/*
 * Feeds a ListView with one MClientAdvancedCheckBoxListItemView per record. A row view is built
 * from the record and the field list only when the ListView offers none to recycle. The record at
 * that position is then bound into it on every call. setRecordList can replace the records, while
 * the field list given to the constructor is used only when a new row view is built.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 多选主表List页面的Adapter
 * 控制需要写入页面ListView的内容
 */
public class MClientAdvancedCheckBoxListAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> recordList;
    private List<Map<String, Object>> listFields;

    /**
     * 多选主表的Adapter的构造方法
     *
     * @param context      上下文
     * @param recordList   列表的数据集合
     * @param listFields   列表字段的数据集合
     */
    public MClientAdvancedCheckBoxListAdapter(Context context, List<Map<String, Object>> recordList, List<Map<String, Object>> listFields) {
        this.context = context;
        this.listFields = listFields;
        this.recordList = recordList;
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
        // Row ids are simply positions, so an id does not follow a record when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MClientAdvancedCheckBoxListItemView advancedCheckBoxListItemView = null;
        if(convertView == null) {
            //将获取到的数据写入View视图
            advancedCheckBoxListItemView = new MClientAdvancedCheckBoxListItemView(context, recordList.get(position), listFields);
        }else {
            // The cast holds because this adapter only ever produces this one row type.
            advancedCheckBoxListItemView = (MClientAdvancedCheckBoxListItemView)convertView;
        }
        // Runs for new and recycled rows alike, since a recycled view still shows the record it
        // was last bound to.
        advancedCheckBoxListItemView.setData(recordList.get(position), position);
        return advancedCheckBoxListItemView;
    }

    //改变列表数据集合
    public void setRecordList(List<Map<String, Object>> recordList) {
        // Only the reference changes; the ListView shows the new records after
        // notifyDataSetChanged is called.
        this.recordList = recordList;
    }
}
