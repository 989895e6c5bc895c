/*
 * Builds one row of the multi-select lookup list. The row holds an image slot, a stack of value
 * lines (one per visible list field) and a check box. The check box is kept in step with the
 * selected ids and labels of the hosting ActivityMultiLookup. The constructor lays out the field
 * lines once and gives the i-th line the view id i, so setData can find each line again by that id
 * and fill it with the record's values. The view keeps the id and label lists taken from the
 * activity, edits them on each click and passes them back through setIdList and setLabelList.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.ActivityMultiLookup;
import com.zalralia.mclient.activity.FieldUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多选主表数据集合写入View视图
 */
public class MClientAdvancedCheckBoxListItemView extends LinearLayout {
    private ActivityMultiLookup activityMultiLookup;

    private int fontColor;
    private String fontStyle;
    private float fontSize;
    private int row;

    private int width;
    private int height;

    private TableLayout tableLayout;

    private List<Map<String, Object>> listFields;

    private List<String> idList;
    private List<String> labelList;

    /**
     * The context must be an ActivityMultiLookup, because it is cast to one to reach the selected
     * lists; any other context throws ClassCastException when the row is built.
     */
    public MClientAdvancedCheckBoxListItemView(Context context, Map<String, Object> records, List<Map<String, Object>> listFields) {
        super(context);

        //获取已选中的ID和标签集合
        activityMultiLookup = (ActivityMultiLookup)context;
        idList = activityMultiLookup.getIdList();
        labelList = activityMultiLookup.getLabelList();

        this.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imageParms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParms.gravity = Gravity.CENTER;
        this.addView(imageView, imageParms);

        //获取列表字段元数据集合
        this.listFields = FieldUtil.getVisibleListFields(listFields);
        //单行列表行元素布局
        tableLayout = new TableLayout(context);
        // The table gets the screen width less 65 pixels, leaving room in this horizontal row for
        // the image slot and the check box.
        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(MClientFunction.getWidthPixels() - 65, LayoutParams.WRAP_CONTENT);
        tableLayout.setLayoutParams(tableRowParams);

        //获取列表数据
        Map<String, Map> dataList = (Map<String, Map>)records.get("data");
        // index numbers the field lines from 1 and becomes their view id, which setData uses to
        // find them in the same order.
        int index = 1;
        for (Map<String, Object> field : this.listFields) {
            LinearLayout linearLayout = new LinearLayout(context);
            //动态的设置Layout的padding值
            if(this.listFields.size() > 2) {
                if(index == 1) {
                    linearLayout.setPadding(5, 5, 5, 5);
                }else {
                    linearLayout.setPadding(5, 0, 5, 5);
                }
            }else if(this.listFields.size() == 2){
                if(index == 1) {
                    linearLayout.setPadding(5, 10, 5, 5);
                }else {
                    linearLayout.setPadding(5, 0, 5, 10);
                }
            }else if(this.listFields.size() == 1){
                linearLayout.setPadding(5, 15, 5, 15);
            }
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(linearLayoutParams);

            //获取字段中的font属性值
            fontSize = FieldUtil.getListFieldFontSize(dataList, field);
            fontColor = FieldUtil.getListFieldFontColor(dataList, field);
            fontStyle = FieldUtil.getListFieldFontStyle(dataList, field);
            //获取字段内容最多能显示的行数
            row = FieldUtil.getListFieldRow(dataList, field);
            //获取字段的显示宽度
            width = FieldUtil.getListFieldWidth(dataList, field);

            //上下文，第一列编号，字体大小，字体风格，字体颜色，列表内容最多显示的行数
            TextView listValue = UICreator.createAdListValue(context, index, fontSize, fontStyle, fontColor, row);
            linearLayout.setId(index);

            // A width of -1 means fill the line; any other value is used as the value view's width
            // unchanged.
            width = (width == -1 ? LayoutParams.MATCH_PARENT : width);
            // A row limit of -1 or 1 lets the view wrap its content; any other limit fixes the
            // height to that many lines, e.g. row 3 with a 20-pixel line height gives 60 pixels.
            if(row != -1 && row != 1) {
                height = row * listValue.getLineHeight();
            }else {
                height = LayoutParams.WRAP_CONTENT;
            }
            LinearLayout.LayoutParams linearLayoutValueParams = new LinearLayout.LayoutParams(width, height);
            linearLayout.addView(listValue, linearLayoutValueParams);
            tableLayout.addView(linearLayout);
            index++;
        }
        CheckBox checkBox = new CheckBox(context);
        checkBox.setMaxLines(1);
        checkBox.setTextColor(0xFF000080);
        checkBox.setEllipsize(TextUtils.TruncateAt.END);
        checkBox.setWidth(40);
        checkBox.setHeight(35);
        // Id 1001 lets setData find the check box again; it is added after the table, so it sits
        // at the right end of the row, centred like the image.
        checkBox.setId(1001);
        this.addView(tableLayout);
        this.addView(checkBox, imageParms);
    }

    /**
     * 获取数据 显示到对应列表字段中
     * @param records
     * @param position
     */
    public void setData(Map<String, Object> records, int position) {
        // The record must carry a "data" map; only a missing entry for a single field is
        // tolerated, further down.
        Map<String, Map> dataList = (Map<String, Map>)records.get("data");
        int index = 1;
        for (Map<String, Object> field : listFields) {
            // Lines are found by the ids 1..n set in the constructor, so listFields must be the
            // same visible-field list in the same order.
            LinearLayout linearLayout = (LinearLayout)tableLayout.findViewById(index);
            //根据ID获取需要的TextView实例
            TextView listValue = (TextView) linearLayout.findViewById(1000);
            String fieldName = FieldUtil.getFieldName(field);
            Map data = dataList.get(fieldName);

            CheckBox checkBox = (CheckBox)findViewById(1001);
            final String key = (String) records.get("key");
            // A missing desc is stored as an empty label, so each id added still has a label at
            // the same index.
            final String label = records.get("desc") != null ? (String) records.get("desc") : "";
            boolean b = false;
            // Empty and null ids are skipped; the box is checked only if a stored id equals the
            // record key, e.g. key "7" with ids ["", "7"] checks it.
            for(String id:idList){
                if("".equals(id) || id == null){
                    continue;
                }
                if(id.equals(key)){
                    b = true;
                    break;
                }
            }
            // Rows are recycled, so the checked state is rebuilt from idList on every bind rather
            // than kept in the view.
            checkBox.setChecked(b);
            // Each bind replaces the listener, so a recycled row always acts on the key and label
            // of the record it now shows.
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkBox.isChecked()){
                        // Checking appends the key and label at the end of both lists, so they
                        // stay index-aligned.
                        idList.add(key);
                        labelList.add(label);
                    }else{
                        // The label is removed at the same index as the id, so both lists
                        // stay aligned even when two records share a desc.
                        if(idList.contains(key)){
                            int index = idList.indexOf(key);
                            idList.remove(index);
                            // The bound check avoids an IndexOutOfBoundsException when the label
                            // list is shorter than the id list.
                            if(index < labelList.size()){
                                labelList.remove(index);
                            }
                        }
                    }
                    //给List赋值
                    activityMultiLookup.setIdList(idList);
                    activityMultiLookup.setLabelList(labelList);
                }
            });
            // A field with no value is filled from an empty map, so the view is still updated and
            // cleared of any earlier record's value.
            if(data ==  null) {
                data = new HashMap();
            }
            FieldUI.setFieldDataForList(listValue, field, data);
            index ++;
        }

    }
}
