/*
 * Builds the row for one record of a plain list: an optional preview image on the left and a table
 * of field lines. Fields with a percentage width are packed side by side into one line until their
 * widths would pass 100, and a field with width -1 takes a line of its own. The constructor fixes
 * this layout once from the visible fields. setData then shows the record's preview bitmap, if the
 * hosting activity has one for its key. It then walks the lines in order and hands each child view
 * its field definition and value, relying on the children of every line matching the fields in
 * list order.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.ActivityCustomList;
import com.zalralia.mclient.activity.ActivityList;
import com.zalralia.mclient.activity.FieldUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取List中Record的每一条数据并显示
 */
public class MClientAdvancedListItemView extends LinearLayout {
    /**
     * Kept so setData can reach the hosting activity's preview bitmaps.
     */
    private Context context;
    private TableLayout tableLayout;
    private ImageView imageView;

    private int fontColor;
    private String fontStyle;
    private float fontSize;
    private int row;

    private int scaleWidth;
    private int height;

    private List<Map<String, Object>> listFields;

    public MClientAdvancedListItemView(Context context, Map<String, Object> records, List<Map<String, Object>> listFields) {
        super(context);
        this.context = context;
        this.setOrientation(LinearLayout.HORIZONTAL);

        imageView = new ImageView(context);
        // Hidden until setData finds a preview bitmap, so rows without one take no space.
        imageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams imageParms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParms.gravity = Gravity.CENTER;
        imageParms.leftMargin = 3;
        this.addView(imageView, imageParms);

        //获取列表字段元数据集合
        this.listFields = FieldUtil.getVisibleListFields(listFields);
        tableLayout = new TableLayout(context);
        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tableLayout.setLayoutParams(tableRowParams);

        //获取列表数据
        Map<String, Map> dataList = (Map<String, Map>)records.get("data");
        // index counts fields from 1. sumWidth is the percentage already used on the current line,
        // and rowNum is how many percentage fields that line holds, with 0 marking a full-width
        // field.
        int index = 1;
        int sumWidth = 0;
        LinearLayout linearLayout = null;
        int rowNum = 0;
        for (Map<String, Object> field : this.listFields) {
            String fieldType = FieldUtil.getFieldType(field);

            //获取字段中的font属性值
            fontSize = FieldUtil.getListFieldFontSize(dataList, field);
            fontColor = FieldUtil.getListFieldFontColor(dataList, field);
            fontStyle = FieldUtil.getListFieldFontStyle(dataList, field);
            //获取字段内容最多能显示的行数
            row = FieldUtil.getListFieldRow(dataList, field);
            //获取字段的显示宽度
            scaleWidth = FieldUtil.getListFieldWidth(dataList, field);
            int width;
            // With widths 40, 40, 30, the first field gets rowNum 1 and a new line, the second
            // brings sumWidth to 80 and joins as rowNum 2, and the third would reach 110, so it
            // starts a new line with sumWidth 30. Each field's pixel width is its share of the
            // screen width less 20, e.g. 40 on a 1080-pixel screen gives 424.
            if(scaleWidth ==  -1) {
                sumWidth = 0;
                rowNum = 0;
                width = LayoutParams.MATCH_PARENT;
            }else {
                if(sumWidth + scaleWidth > 100) {
                    rowNum = 1;
                    sumWidth = scaleWidth;
                    width = (int) ((MClientFunction.getWidthPixels() - 20) * (scaleWidth / 100f));
                }else {
                    rowNum ++;
                    sumWidth += scaleWidth;
                    width = (int) ((MClientFunction.getWidthPixels() - 20) * (scaleWidth / 100f));
                }
            }

            //新起一行
            if(rowNum == 0 || rowNum == 1) {
                linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(linearLayoutParams);

                linearLayout.setId(index);
                tableLayout.addView(linearLayout);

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
            }

            // Fields whose type starts with H, I, K or L get a strip of image views when
            // getFieldOptionsType returns a non-zero count; otherwise, and for all other types,
            // the field gets a text value view.
            if(fieldType.charAt(0) == 'H' || fieldType.charAt(0) == 'I' || fieldType.charAt(0) == 'K' || fieldType.charAt(0) == 'L'){
                int imageNum = FieldUtil.getFieldOptionsType(field);
                if(imageNum != 0){
                    LinearLayout linearLayoutImage = new LinearLayout(context);
                    linearLayout.setId(1000);
                    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(28, 28);
                    // One 28-by-28 ImageView per count, each with 5 pixels of right padding; every
                    // field thus adds exactly one child to its line, which setData depends on.
                    for(int i = 0; i < imageNum ;i ++){
                        ImageView imageView = new ImageView(context);
                        imageView.setPadding(0,0,5,0);
                        linearLayoutImage.addView(imageView, imageLayoutParams);
                    }
                    height = LayoutParams.WRAP_CONTENT;
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, height);
                    linearLayout.addView(linearLayoutImage,linearLayoutParams);
                }else {
                    TextView listValue = UICreator.createAdListValue(context, index, fontSize, fontStyle, fontColor, row);
                    // A row limit of -1 or 1 wraps content; any other limit fixes the height to
                    // that many text lines.
                    if(row != -1 && row != 1) {
                        height = row * listValue.getLineHeight();
                    }else {
                        height = LayoutParams.WRAP_CONTENT;
                    }
                    LinearLayout.LayoutParams linearLayoutValueParams = new LinearLayout.LayoutParams(width, height);
                    linearLayout.addView(listValue, linearLayoutValueParams);
                }
            }else {
                TextView listValue = UICreator.createAdListValue(context, index, fontSize, fontStyle, fontColor, row);
                if(row != -1 && row != 1) {
                    height = row * listValue.getLineHeight();
                }else {
                    height = LayoutParams.WRAP_CONTENT;
                }
                LinearLayout.LayoutParams linearLayoutValueParams = new LinearLayout.LayoutParams(width, height);
                linearLayout.addView(listValue, linearLayoutValueParams);
            }
            index ++;
        }
        // Added after the image view, so the preview sits to the left of the field lines.
        this.addView(tableLayout);
    }

    /**
     * 获取数据 显示到对应列表字段中
     * @param records
     * @param position
     */
    public void setData(Map<String, Object> records, int position) {

        String mainId = (String) records.get("key");
        Bitmap bitmap = null;
        // The record key selects a preview bitmap from an ActivityList or ActivityCustomList host;
        // for any other context no image is shown.
        if (context instanceof ActivityList) {
            bitmap = (Bitmap) ((ActivityList) context).getPreviewBms().get(mainId);
        } else if (context instanceof ActivityCustomList) {
            bitmap = (Bitmap) ((ActivityCustomList) context).getPreviewBms().get(mainId);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the image matters for recycled rows, which would otherwise keep the
            // previous record's picture.
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
        }

        Map<String, Map> dataList = (Map<String, Map>)records.get("data");
        int i = 0;
        LinearLayout linearLayout;
        int j;
        //每行的子视图依次对应列表字段
        for(j = 0; j < listFields.size(); j += (linearLayout.getChildCount() - 1) + 1) {
            linearLayout = (LinearLayout)tableLayout.getChildAt(i);
            for(int k = 0; k < linearLayout.getChildCount(); k ++) {
                View view = linearLayout.getChildAt(k);
                String fieldName = FieldUtil.getFieldName(listFields.get(k + j));
                Map mapValue = dataList.get(fieldName);
                Map<String, Object> mapField = listFields.get(k + j);
                // A field with no value is given an empty map so its view is still updated.
                if(mapValue ==  null) {
                    mapValue = new HashMap();
                }
                FieldUI.setFieldDataForList(view, mapField, mapValue);
            }
            i ++;
        }
    }
}
