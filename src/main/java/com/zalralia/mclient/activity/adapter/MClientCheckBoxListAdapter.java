/*
 * Adapts records to a multi-select list. Position 0 is a header row built from the field list with
 * no record, and one MClientCheckBoxListItemView per record follows it. Positions are shifted by
 * one: position p shows record p - 1, and the header is disabled for clicks. setRecordList also
 * scans the first record's field styles to collect label colours and pixel widths. Both
 * collections are passed to every row view, header included.
 */
package com.zalralia.mclient.activity.adapter;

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

/**
 * 多选单表List页面的Adapter
 * 控制需要写入页面ListView的内容
 */
public class MClientCheckBoxListAdapter extends BaseAdapter {

    /**
     * Each entry holds labelColor as an opaque ARGB int and the fieldName it applies to; filled in
     * setRecordList.
     */
    private ArrayList<HashMap<String, Object>> labelColorList = new ArrayList();//保存特定标签颜色及对应字段名称
    /**
     * Each entry holds fieldWidth in pixels and the fieldName it applies to.
     */
    private ArrayList<HashMap<String, Object>> fieldWidthList = new ArrayList();//保存特定宽度字段的宽度及字段名称

    private Context context;
    private List<Map<String, Object>> recordList;
    //列表字段
    private List<Map<String, Object>> listFields;

    /**
     * 多选单表的Adapter的构造方法
     *
     * @param context      上下文
     * @param recordList   列表的数据集合
     * @param listFields   列表字段的数据集合
     */
    public MClientCheckBoxListAdapter(Context context, List<Map<String, Object>> recordList, List<Map<String, Object>> listFields) {
        this.context = context;
        this.recordList = recordList;
        this.listFields = listFields;
    }

    //获取数据集长度
    @Override
    public int getCount() {
        // One extra position for the header, so a null record list still yields the header alone.
        return recordList == null ? 1 : recordList.size() + 1;
    }

    //获取每条数据的内容
    @Override
    public Object getItem(int position) {
        // The header position has no record and returns null.
        return (position > 0 ? recordList.get(position - 1) : null);
    }

    //获取每条数据的ID
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types stop the ListView from recycling a header view into a record position or
        // the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (position > 0 ? 1 : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MClientCheckBoxListItemView checkBoxlistItemView;
        if (convertView == null) {
            if (position > 0) {
                checkBoxlistItemView = new MClientCheckBoxListItemView(context, recordList.get(position - 1), listFields, labelColorList, fieldWidthList);
            } else {
                checkBoxlistItemView = new MClientCheckBoxListItemView(context, null, listFields, labelColorList, fieldWidthList);
            }
        } else {
            // A recycled view is reused only for record rows; position 0 always gets a new header
            // view built with a null record.
            if (position > 0) {
                checkBoxlistItemView = (MClientCheckBoxListItemView) convertView;
            } else {
                checkBoxlistItemView = new MClientCheckBoxListItemView(context, null, listFields, labelColorList, fieldWidthList);
            }
        }
        // Record rows are rebound with their shifted record each time; the header is bound with
        // null.
        if (position > 0) {
            checkBoxlistItemView.setData(recordList.get(position - 1), position);
        } else {
            checkBoxlistItemView.setData(null, position);
        }
        return checkBoxlistItemView;
    }

    public boolean areAllItemsSelectable() {
        return false;//首行无效
    }

    //首行不可点击
    @Override
    public boolean isEnabled(int position) {
        // Only the header is excluded from clicks and selection.
        return position != 0;
    }

    //改变列表数据集合
    public void setRecordList(List<Map<String, Object>> recordList) {
        this.recordList = recordList;
        // Styles are read only from the first record; a null or empty list leaves both style lists
        // unchanged, and new entries are appended to the lists kept across calls.
        if (recordList != null && !recordList.isEmpty()) {
            Map<String, Object> record = recordList.get(0);
            if (record != null) {
                Map<String, Map> data = (Map<String, Map>) record.get("data");
                if (data != null) {
                    Iterator<String> iterator = data.keySet().iterator();
                    while (iterator.hasNext()) {
                        String fieldName = iterator.next();
                        //遍历每个字段的具体信息，提取标签颜色以及特定宽度字段的名称、宽度信息，存入集合当中
                        Map<String, Map> fieldData = data.get(fieldName);
                        if (fieldData != null && fieldData.get("style") != null) {
                            Map<String, String> style = fieldData.get("style");
                            if (style.get("label_color") != null) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                // label_color is parsed as hex RGB and made opaque by adding alpha
                                // 0xFF, e.g. "FF0000" gives 0xFFFF0000; a value that is not hex
                                // throws NumberFormatException.
                                map.put("labelColor", 0xFF000000 + Integer.parseInt(style.get("label_color"), 16));
                                map.put("fieldName", fieldName);
                                labelColorList.add(map);
                            }
                            if (style.get("width") != null) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                int screenWidth = MClientFunction.getWidthPixels();
                                // width is a percentage of the screen width, rounded to pixels,
                                // e.g. 25 on a 1080-pixel screen gives 270.
                                int scaleWidth = Integer.parseInt(style.get("width"));
                                map.put("fieldWidth", Math.round(screenWidth * scaleWidth / 100f));
                                map.put("fieldName", fieldName);
                                fieldWidthList.add(map);
                            }
                        }
                    }
                }
            }
        }
    }
}
