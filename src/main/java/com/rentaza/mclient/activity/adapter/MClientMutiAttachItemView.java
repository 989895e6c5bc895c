/*
 * Builds a list row holding a file-type icon and a one-line file name. The constructor creates the
 * two children once with ids 1 and 2. setData finds them by those ids, sets the name, picks an
 * icon from the file extension and applies the row background.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;

import java.util.List;

public class MClientMutiAttachItemView extends RelativeLayout {
    
    private static final String TAG = "MClientMutiAttachItemView";
    
    private RelativeLayout relativeLayout;

    public MClientMutiAttachItemView(Context context, List<String[]> data) {
        super(context);
        relativeLayout = new RelativeLayout(context);
        //imageView(1)
        ImageView imageView = new ImageView(context);
        // Ids 1 and 2 are how setData finds the children again and how the label is placed right
        // of the icon; changing one id means changing every lookup and rule that uses it.
        imageView.setId(1);
        imageView.setPadding(10, 0, 0, 0);
        // Row height is one tenth of MClientFunction.getHeightPixels(), used for both icon and
        // label so they line up.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, MClientFunction.getHeightPixels() / 10);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        relativeLayout.addView(imageView, layoutParams);
        //labelText(2)
        TextView labelText = new TextView(context);
        UICreator.setListItemTextColor(labelText, Color.WHITE);
        labelText.setId(2);
        labelText.setMaxLines(1);
        labelText.setTextSize(16);
        labelText.setPadding(15, 0, 0, 0);
        labelText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        labelText.setEllipsize(TruncateAt.END);
        labelText.setTypeface(null, Typeface.NORMAL);
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, MClientFunction.getHeightPixels() / 10);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        relativeLayout.addView(labelText, layoutParams);
        addView(relativeLayout);
    }
    
    public void setData(int position, String[] data) {
        // Only the first element is read, as the file name, and it must be non-null.
        String filename = data[0];
        //文本
        ImageView imageView = (ImageView) relativeLayout.findViewById(1);
        TextView labelText = (TextView) relativeLayout.findViewById(2);
        labelText.setText(filename);
        // Takes the text after the last dot, lowercased: "Report.PDF" gives "pdf" and "a.tar.gz"
        // gives "gz"; with no dot lastIndexOf returns -1, so the whole name is used.
        String ext = filename.substring(filename.lastIndexOf(".")+1, filename.length()).toLowerCase();
        MClientFunction.setImageViewDrawable(imageView, ext);
        // The background is set last and is chosen by UICreator from the row position.
        UICreator.setListItemBackground(relativeLayout, position);
    }

}
