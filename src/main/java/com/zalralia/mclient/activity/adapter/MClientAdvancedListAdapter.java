/*
 * Supplies a ListView with one MClientAdvancedListItemView per record. A view is built from the
 * record and the field list only when no recycled view is offered. Every call then binds the
 * record at that position into the view. setRecordList swaps the backing list, while the field
 * list given to the constructor shapes each new row.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 普通List页面的Adapter
 * 控制需要写入页面ListView的内容
 */
public class MClientAdvancedListAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> recordList;
    private List<Map<String, Object>> listFields;

    /**
     * 普通List的Adapter的构造方法
     *
     * @param context      上下文
     * @param recordList   列表的数据集合
     * @param listFields   列表字段的数据集合
     */
    public MClientAdvancedListAdapter(Context context, List<Map<String, Object>> recordList, List<Map<String, Object>> listFields) {
        this.context = context;
        this.listFields = listFields;
        this.recordList = recordList;
    }

    //获取数据集长度
    @Override
    public int getCount() {
        return recordList.size();
    }

    //获取每条数据的内容
    @Override
    public Object getItem(int position) {
        return recordList.get(position);
    }

    //获取每条数据的ID
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a record across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MClientAdvancedListItemView clientsListItemView = null;
        if(convertView == null) {
            //将获取到的数据写入View视图
            clientsListItemView = new MClientAdvancedListItemView(context, recordList.get(position), listFields);
        }else {
            // Only one row type is produced, so any recycled view can be cast back and rebound.
            clientsListItemView = (MClientAdvancedListItemView)convertView;
        }
        // Binding runs for recycled views too, so values and preview images from an earlier record
        // are replaced.
        clientsListItemView.setData(recordList.get(position), position);
        return clientsListItemView;
    }

    //改变列表数据集合
    public void setRecordList(List<Map<String, Object>> recordList) {
        // Swapping the list does not redraw anything; the ListView picks up the change after
        // notifyDataSetChanged.
        this.recordList = recordList;
    }
}
