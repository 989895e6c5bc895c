/*
 * Builds one spinner row in code: a right-aligned check-mark image (id 1), a left icon (id 3) and
 * a single-line label (id 2) placed to the right of the icon. The constructor creates these
 * children once, and setData later finds them by those fixed ids and fills them from a map: "t"
 * for the text, "icon" for a drawable name and "selected" for the check state. Whether the check
 * image is used at all is fixed by isMultiSelect at construction time.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.DrawableContainer;
import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.R;

import java.util.Map;

public class MClientSpinnerItemView extends RelativeLayout {
    
    private Context context;
    private Map<String, Object> item;
    private boolean isMultiSelect;

    public MClientSpinnerItemView(Context context, Map<String, Object> item, boolean isMultiSelect) {
        super(context);
        this.context = context;
        this.item = item;
        this.isMultiSelect = isMultiSelect;

        setGravity(Gravity.CENTER_VERTICAL);
        // Height is a raw 40 pixels, not dp, so the row height does not scale with screen density.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 40);
        
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Check mark on the right, only shown in multi-select mode
        ImageView image = new ImageView(context);
        // The ids 1, 2 and 3 are what setData uses with findViewById, so each must stay distinct
        // within this row.
        image.setId(1);
        lp.setMargins(0, 0, 0, 0);
        addView(image, lp);
        // In single-select mode the right image gets no drawable or padding, so it takes no
        // visible space.
        if (isMultiSelect) {
            image.setImageResource(R.drawable.menu_item_unchecked);
            image.setPadding(10, 0, 5, 0);
        }
        
        ImageView iconIunsel = new ImageView(context);
        iconIunsel.setAdjustViewBounds(true);
        iconIunsel.setMaxWidth(40);
        iconIunsel.setMaxHeight(40);
        iconIunsel.setPadding(5, 5, 5, 5);
        iconIunsel.setId(3);
        
        RelativeLayout.LayoutParams lp_icon = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        
        lp_icon.setMargins(5, 0, 0, 0);
        lp_icon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(iconIunsel, lp_icon);

        TextView textView = new TextView(context);
        textView.setPadding(10, 0, 0, 0);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setTextSize(18.0f);
        textView.setTypeface(null, Typeface.NORMAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        
        textView.setId(2);
        UICreator.setFormFieldLabelTextColor(textView);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, 40);
        // The label is anchored to the icon through id 3, so it starts after the icon's width plus
        // its 5 px margin.
        lp2.addRule(RelativeLayout.RIGHT_OF,3);
        addView(textView, lp2);
       
    }

    /**
     * Reads from the map passed in, not from the map kept by the constructor, so a reused row can
     * show any item.
     */
    public void setData(Map<String, Object> item, int position) {
        TextView textView = (TextView) findViewById(2);
        ImageView iconIunsel = (ImageView) findViewById(3);
      
        UICreator.setListItemBackground(this, position);

        boolean selected;
        // A missing "selected" key counts as unselected; a value that is not a Boolean would throw
        // ClassCastException at the cast.
        if (item.get("selected") == null) {
            selected = false;
        } else {
            selected = (Boolean) item.get("selected");
        }
        String text = (String) item.get("t");
        
        // The icon is cleared first and only set when present, so a reused row shows no icon
        // when the new item has none.
        iconIunsel.setImageDrawable(null);
        if(item.get("icon") != null )
        {
        	// The "icon" value is a string key that DrawableContainer turns into a resource id.
        	iconIunsel.setImageResource(DrawableContainer.getInstance().getDrawable((String) item.get("icon")));
        
        }
        
        textView.setText(text);
        
        // Only multi-select rows switch between the checked and unchecked images; in single-select
        // mode "selected" is read but not shown.
        if (isMultiSelect) {
            ImageView image = (ImageView) findViewById(1);
            if (selected) {
                image.setImageResource(R.drawable.menu_item_checked);
               
            } else {
                image.setImageResource(R.drawable.menu_item_unchecked);
               
            }
        }
    }
}
