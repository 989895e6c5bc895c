/*
 * Displays a single tree row made of one centered, single-line, 16sp label inside a 50-pixel-high
 * container, showing the node's "lbl" value. It has no icon, indentation or click handling, so
 * setData only replaces the text.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

public class MClientTreeViewItemView extends LinearLayout {
  private LinearLayout linearLayout;
  TextView labelText;

  public MClientTreeViewItemView(Context context) {
    super(context);
    Log.i("MClientTreeViewItemView", "MClientTreeViewItemView");
    linearLayout = new LinearLayout(context);
    LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 50);
    labelText = new TextView(context);
    labelText.setTextColor(0xFF131313);
    labelText.setMaxLines(1);
    labelText.setTextSize(16f);
    labelText.setPadding(10, 0, 0, 0);
    labelText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    labelText.setEllipsize(TextUtils.TruncateAt.END);
    labelText.setTypeface(null, Typeface.NORMAL);
    // This call runs after the left/vertical gravity set above and replaces it, so the label ends
    // up centered.
    labelText.setGravity(Gravity.CENTER);
    linearLayout.addView(labelText, layoutParams);
    addView(linearLayout);
  }

  public void setData(int position, Map<String, Object> treeNode) {
    String label = (String) treeNode.get("lbl");
    labelText.setText(label);
  }
}
