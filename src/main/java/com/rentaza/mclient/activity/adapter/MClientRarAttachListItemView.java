/*
 * Builds a list row for one archive entry: icon, one-line name and a right-aligned size column.
 * The constructor creates the three children with ids 1 to 3. setData looks them up by id, fills
 * name and size from a map, chooses the icon from the extension and sets the background for the
 * row position.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;

import java.util.Map;

public class MClientRarAttachListItemView extends RelativeLayout {
    
    private RelativeLayout relativeLayout;

    public MClientRarAttachListItemView(Context context) {
        super(context);
        relativeLayout = new RelativeLayout(context);
        //imageView(1)
        ImageView imageView = new ImageView(context);
        imageView.setId(1);
        Log.i("MClientRarAttachListItemView", "imageView~~~~~~~~~~~~~~~~~~~~~~~~~~");
        imageView.setPadding(10, 0, 0, 0);
        // The icon is a fixed 45 by 45 pixels, and every child uses a height of 45 so the row
        // stays one line tall.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                45, 45);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        relativeLayout.addView(imageView, layoutParams);
        //labelText(2)
        TextView labelText = new TextView(context);
        UICreator.setListItemTextColor(labelText, Color.WHITE);
        labelText.setId(2);
        labelText.setMaxLines(1);
        labelText.setTextSize(16);
        labelText.setPadding(10, 0, 0, 0);
        labelText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        labelText.setEllipsize(TruncateAt.END);
        labelText.setTypeface(null, Typeface.NORMAL);
        // The label width is the screen width from MClientFunction.getWidthPixels() minus 143,
        // leaving room for the icon and the 70-pixel size column with its 8-pixel right margin; on
        // a 480-pixel-wide screen the label gets 337.
        layoutParams = new RelativeLayout.LayoutParams(
                MClientFunction.getWidthPixels() - 143, 45);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        relativeLayout.addView(labelText, layoutParams);
        //size(3)
        TextView size = new TextView(context);
        size.setId(3);
        size.setMaxLines(1);
        size.setTextColor(Color.rgb(0, 0, 128));
        size.setTextSize(14);
        size.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        size.setEllipsize(TruncateAt.END);
        size.setTypeface(null, Typeface.NORMAL);
        layoutParams = new RelativeLayout.LayoutParams(
                70, 45);
        layoutParams.setMargins(0, 0, 8, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(size, layoutParams);
        addView(relativeLayout);
    }
    
    public void setData(int position, Map<String, Object> attch){
        // Both values are cast to String, so a size stored as another type throws
        // ClassCastException; fname must be non-null because substring is called on it.
        String fname = (String)attch.get("fname");
        String fsize = (String)attch.get("size");
        //imageview
        ImageView imageView = (ImageView) relativeLayout.findViewById(1);
        TextView labelText = (TextView) relativeLayout.findViewById(2);
        TextView  fileSize=(TextView) relativeLayout.findViewById(3);
        // Same extension rule as the attachment row: the text after the last dot, lowercased, or
        // the whole name when there is no dot.
        String ext = fname.substring(fname.lastIndexOf(".")+1, fname.length()).toLowerCase();
        MClientFunction.setImageViewDrawable(imageView, ext);
        labelText.setText(fname);
        fileSize.setText(fsize);      
        UICreator.setListItemBackground(relativeLayout, position);
    }
    
    
   }
