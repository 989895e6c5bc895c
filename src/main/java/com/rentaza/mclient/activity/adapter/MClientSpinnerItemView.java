/*
 * Builds one spinner row by hand: an icon at the left, a single-line title to its right and, in
 * multi-select mode, a check image at the right. The constructor lays out the children once with
 * ids 1 to 3. setData finds them by id and fills them from the item map's "t", "icon" and
 * "selected" entries, so the same view can be rebound to any item.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.ViewGroup;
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
        // This params object starts as wrap-content, then its height is fixed at 40 pixels; it is
        // used only for the check image.
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = 40;
        //view_select(1)
        ImageView imageView = new ImageView(context);
        imageView.setId(1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, 5, 0);
        addView(imageView, layoutParams);
        // Outside multi-select the check image is added but given no image, so findViewById(1)
        // still finds it.
        if (isMultiSelect) {
            imageView.setImageResource(R.drawable.menu_item_unchecked);
            imageView.setPadding(10, 0, 0, 0);
        }
        //view_icon(3)
        ImageView imageIcon = new ImageView(context);
        // Adjusting view bounds with a 40 by 40 maximum scales large icons down to fit the
        // 40-pixel row.
        imageIcon.setAdjustViewBounds(true);
        imageIcon.setMaxWidth(40);
        imageIcon.setMaxHeight(40);
        imageIcon.setPadding(5, 5, 5, 5);
        imageIcon.setId(3);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 0, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(imageIcon, layoutParams);
        //view_title(2)
        TextView textView = new TextView(context);
        textView.setPadding(10, 0, 0, 0);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setTextSize(20);
        textView.setTypeface(null, Typeface.NORMAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TruncateAt.END);
        textView.setId(2);
        UICreator.setFormFieldLabelTextColor(textView);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Id 3 is the icon, so the title sits right of it; the title has no rule against the check
        // image.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 3); //icon
        addView(textView, layoutParams);
    }
    
    public void setData(Map<String, Object> item, int position) {
        TextView textView = (TextView) this.findViewById(2);
        ImageView imageIcon = (ImageView) this.findViewById(3);
        UICreator.setListItemBackground(this, position);
        boolean isSelected;
        // A missing "selected" entry means unselected; a present one must be a Boolean or the cast
        // throws.
        if (item.get("selected") == null) {
            isSelected = false;
        } else {
            isSelected = (Boolean) item.get("selected");
        }
        String title = (String) item.get("t");
        // The icon is set only when the map has an "icon" name, which DrawableContainer resolves
        // to a drawable resource.
        if (item.get("icon") != null) {
            imageIcon.setImageResource(DrawableContainer.getInstance().getDrawable((String) item.get("icon")));
        }
        textView.setText(title);
        // Both branches set the image, so a recycled row never keeps the previous item's check
        // state.
        if (isMultiSelect) {
            ImageView imageView = (ImageView) this.findViewById(1);
            if (isSelected) {
                imageView.setImageResource(R.drawable.menu_item_checked);
            } else {
                imageView.setImageResource(R.drawable.menu_item_unchecked);
            }
        }
    }

}
