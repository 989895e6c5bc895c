/*
 * Lays out one list record as an optional preview image followed by a table of field values.
 * Fields are packed into horizontal rows by percentage width, and an icon strip is used for some
 * field types. The constructor fixes the row structure from the first record's styles. setData
 * then walks the rows in the same order and binds each child view to the field at the matching
 * index.
 */
package com.rentaza.mclient.activity.adapter;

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

public class MClientAdvancedListItemView extends LinearLayout {
	private TableLayout tableLayout;
	private List<Map<String, Object>> listFields;
    private ImageView imageView;

	private float fontSize;
	private int fontColor;
	private String fontStyle;
	private int row;
	private int scaleWidth;
	private int height;
    private Context context;

	public MClientAdvancedListItemView(Context context, Map<String, Object> record, List<Map<String, Object>> listFields) {
		super(context);
        this.context = context;
		setOrientation(HORIZONTAL);

        // Hidden until setData finds a preview bitmap for the record key.
        imageView = new ImageView(context);
        imageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        linearLayoutParams.leftMargin = 3;
        addView(imageView,linearLayoutParams);
		this.listFields = FieldUtil.getVisibleListFields(listFields);
		tableLayout = new TableLayout(context);
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		tableLayout.setLayoutParams(params);

		Map<String, Map> dataList = (Map<String, Map>) record.get("data");
		int i = 1;
		// 当前行内字段序号,0或1时新起一行
		int order = 0;
		int w = 0;
		LinearLayout linearLayout = null;
		for (Map<String, Object> listField : this.listFields) {
			String fieldType = FieldUtil.getFieldType(listField);
			// 字段风格
			this.fontSize = FieldUtil.getListFieldFontSize(dataList, listField);
			this.fontColor = FieldUtil.getListFieldFontColor(dataList, listField);
			this.fontStyle = FieldUtil.getListFieldFontStyle(dataList, listField);
			this.row = FieldUtil.getListFieldRow(dataList, listField);
			this.scaleWidth = FieldUtil.getListFieldWidth(dataList, listField);
			int actualWidth=0;
			// A width of -1 takes a full row by itself and resets packing, so the next field
			// starts a new row.
			if (scaleWidth == -1) {
				w = 0;
				order = 0;
				actualWidth = LayoutParams.MATCH_PARENT;
			} else {
				// A field that would push the row past 100% starts a new row and fills it. With
				// widths 50, 50 and 40, the first two share a row and the third gets its own
				// full-width row.
				if ((w + scaleWidth) > 100) {
					order = 1;
					w = scaleWidth;
					actualWidth = LayoutParams.MATCH_PARENT;
				} else {
					order++;
					w += scaleWidth;
					// A field that fits gets its share of the screen width minus 20 px: at 1080 px
					// and 50%, (1080-20)*0.5 = 530 px.
					actualWidth = (int) (((MClientFunction.getWidthPixels())-20) * (scaleWidth / 100.0f));
				}
			}
			if (order == 0 || order == 1) {
				linearLayout = new LinearLayout(context);
				LayoutParams params1 = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setLayoutParams(params1);
				// The id is the field counter, not the row counter; setData finds rows by child
				// index instead.
				linearLayout.setId(i);
				tableLayout.addView(linearLayout);

				if (this.listFields.size() > 2) {
					if (i == 1) {
						linearLayout.setPadding(5, 5, 5, 5);
					} else {
						linearLayout.setPadding(5, 0, 5, 5);
					}
				} else if (this.listFields.size() == 2) {
					if (i == 1) {
						linearLayout.setPadding(5, 10, 5, 5);
					} else {
						linearLayout.setPadding(5, 0, 5, 10);
					}
				} else if(this.listFields.size() == 1){
					linearLayout.setPadding(5, 15, 5, 15);
				}
			}
			// Fields whose type starts with H, I, K or L and that have a non-zero options type are
			// shown as a row of icons, not as text.
			if (fieldType.charAt(0) == 'H' || fieldType.charAt(0) == 'I' || fieldType.charAt(0) == 'K' || fieldType.charAt(0) == 'L') {
				int frequencys = FieldUtil.getFieldOptionsType(listField);
				if (frequencys != 0) {
					LinearLayout iconsView = new LinearLayout(context);
					// Sets the row's id to 1000, replacing the id assigned when the row was
					// created.
					linearLayout.setId(1000);
					// Each of the frequencys icon slots is 28x28 px. The slots are created empty
					// here and left for FieldUI to fill.
					LayoutParams params1 = new LayoutParams(28, 28);
					for (int k = 0; k < frequencys; k++) {
						ImageView imageView = new ImageView(context);
						imageView.setPadding(0, 0, 5, 0);
						iconsView.addView(imageView, params1);
					}
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(actualWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
					linearLayout.addView(iconsView,lp);
				} else {
					TextView valueText = UICreator.createAdListValue(context, i, fontSize, fontStyle, fontColor, row);
					int heightParent=0;
					// A value of -1 or 1 wraps the height; otherwise the height is the line height
					// times the row count.
					if (row == -1 || row == 1) {
						heightParent = LayoutParams.WRAP_CONTENT;
					} else {
						int LineHeight = valueText.getLineHeight();
						heightParent = LineHeight * row;
					}
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(actualWidth, heightParent);
					linearLayout.addView(valueText,lp);
				}
			} else {
				TextView valueText = UICreator.createAdListValue(context, i, fontSize, fontStyle, fontColor, row);
				int heightParent=0;
				if (row == -1 || row == 1) {
					heightParent = LayoutParams.WRAP_CONTENT;
				} else {
					int LineHeight = valueText.getLineHeight();
					heightParent = LineHeight * row;
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(actualWidth, heightParent);
				linearLayout.addView(valueText,lp);
			}
			i++;
		}
		addView(tableLayout);

	}

	public void setData(Map<String, Object> record, int position, boolean column_Label) {

        String key = (String)record.get("key");
        Bitmap bm = null;
        // Preview bitmaps are looked up by record key in whichever list activity owns this view;
        // any other context never shows an image.
        if(context instanceof ActivityList) {
            bm = (Bitmap) ((ActivityList) context).getPreviewBms().get(key);
        } else if(context instanceof ActivityCustomList) {
            bm = (Bitmap) ((ActivityCustomList) context).getPreviewBms().get(key);
        }
        if(bm != null) {
            imageView.setImageBitmap(bm);
            imageView.setVisibility(View.VISIBLE);
        } else {
            // Clears the image left from a recycled row and collapses its space.
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
        }

		Map<String, Map> dataList = (Map<String, Map>) record.get("data");
		// i is the index of the first field in row k. The outer loop ends once every field has
		// been bound.
		for (int i = 0, k = 0; i < this.listFields.size(); k++) {
			LinearLayout linearLayout = (LinearLayout) tableLayout.getChildAt(k);

			for (int j = 0; j < linearLayout.getChildCount(); j++) {
				View view = linearLayout.getChildAt(j);
				// Child j of a row shows field i+j, which matches the order in which the
				// constructor added them.
				String fieldName = FieldUtil.getFieldName(this.listFields.get(j+i));
				Map data = dataList.get(fieldName);
				Map<String, Object> listField = this.listFields.get(j + i);
				if (data == null) {
					data = new HashMap();
				}
				FieldUI.setFieldDataForList(view, listField, data, column_Label);

			}
			// Moves i forward by the number of children in the row; every row has at least one, so
			// the loop always advances.
			i = i + (linearLayout.getChildCount() - 1) + 1;
		}
	}
}
