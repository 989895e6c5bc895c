/*
 * Builds one row of a tree lookup list: an expand arrow indented by the node's depth, the node
 * label and, for selectable nodes, a checkbox on the right. The row shares selection state with
 * the hosting ActivityTreeLookup, which holds parallel lists of selected ids and labels. setData
 * reads the node map, redraws arrow and indent, and rebuilds the checkbox so its clicks write the
 * changed lists back to the activity. In single-select mode a click also refreshes the adapter so
 * other rows drop their checks.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.ActivityTreeLookup;
import com.zalralia.mclient.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MClientTreeLookupItemView extends RelativeLayout{
    
    private List<String> idList;
    private List<String> labelList;
    private Context context;
    private ActivityTreeLookup activityTree;
    private boolean isMultiSelect;//checkbox是否可以多选
    private RelativeLayout relativeLayout;
    private ImageView imageView;
    private TextView labelText;
    private CheckBox checkBox;
    private LayoutParams layoutParams;

    public MClientTreeLookupItemView(Context context) {
        super(context);
        this.context = context;
        // The context must be an ActivityTreeLookup; any other context makes this cast throw
        // ClassCastException.
        activityTree = (ActivityTreeLookup) this.context;
        idList = activityTree.getIdList();
        labelList = activityTree.getLabelList();
        isMultiSelect = activityTree.isMultiSelect();

        relativeLayout = new RelativeLayout(context);
        //imageView,1
        imageView = new ImageView(context);
        imageView.setId(1);
        
        // The layoutParams field is reassigned for each child and later for the checkbox; each
        // child gets a fresh params object, so earlier children keep their own.
        layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 45);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        relativeLayout.addView(imageView, layoutParams);
        //labelText,2
        labelText = new TextView(context);
        labelText.setId(2);
        labelText.setMaxLines(1);
        labelText.setTextSize(16);
        labelText.setPadding(10, 0, 0, 0);
        labelText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        labelText.setEllipsize(TruncateAt.END);
        labelText.setTypeface(null, Typeface.NORMAL);
        UICreator.setFormFieldLabelTextColor(labelText);
        layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, 45);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        relativeLayout.addView(labelText, layoutParams);
        addView(relativeLayout);
        Log.i("MClientTreeLookupItemView", "MClientTreeLookupItemView");
    }
    
    public void setData(int position, Map<String, Object> item, final MClientTreeLookupViewAdapter mAdapter) {
        Log.i("MClientTreeLookupItemView", "==============================");
        String label = (String) item.get("lbl");
        //if hasChild,image,1
        if (item.containsKey("hc")) {
            boolean hasChild = (Boolean) item.get("hc");
            //如果有子节点，或者有搜索节点
            if (hasChild || item.containsKey("ns")) {
                // When an arrow is drawn the map must hold "expanded" as a String: "0" means
                // collapsed and shows the right arrow, and any other value shows the down arrow.
                if (item.get("expanded").equals("0")) {
                    //添加向右箭头图标
                    imageView.setImageResource(R.drawable.tree_right);
                } else {
                    //添加向下箭头图标,即展开箭头
                    imageView.setImageResource(R.drawable.tree_down);
                }
            } else {
                imageView.setImageResource(R.drawable.tree_nochild);
            }
        }
        //set padding-left
        int stage = 0;
        if (item.containsKey("stage")) {
            stage = (Integer) item.get("stage");
        }
        // The indent grows 20 pixels per level over a base of 10, so stage 0 gives 10 and stage 2
        // gives 50. A missing "stage" counts as 0; otherwise it must be an Integer.
        imageView.setPadding(stage * 20 + 10, 0, 0, 0);
        labelText.setText(label);
        
        //set checkbox
        idList = activityTree.getIdList();
        labelList = activityTree.getLabelList();
        // Removing the old checkbox first also keeps a recycled row from showing a box for a node
        // that is not selectable.
        if (checkBox != null) {
            relativeLayout.removeView(checkBox);
            checkBox = null;
        }
        final String key = (String) item.get("id");
        final String description = (String) item.get("lbl");
        if (item.containsKey("es")) {
            if ((Boolean) item.get("es")) {
                // A new checkbox is added on every call with "es" true; the previous one is removed
                // first, so a reused row keeps a single box with id 3.
                checkBox = new CheckBox(context);
                checkBox.setMaxLines(1);
                checkBox.setId(3);
                checkBox.setGravity(Gravity.CENTER_VERTICAL);
                boolean isChesked = false;
                // The box starts checked when any non-empty id in the activity's list equals this
                // node's "id".
                for (String sValue: idList) {
                    if (sValue != null && !sValue.equals("")) {
                        if (sValue.equals(key)) {
                            isChesked = true;
                            break;
                        }
                    }
                }
                checkBox.setChecked(isChesked);
                // Multi-select edits the shared lists in place, while single-select replaces them.
                if (isMultiSelect) {
                    OnClickListener onClickListener = new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            if (((CheckBox) v).isChecked()) {
                                // Adds without checking for duplicates; ids and labels are kept as
                                // parallel lists, and removal works by the id's position, so the
                                // matching label is removed.
                                idList.add(key);
                                labelList.add(description);
                            } else {
                                // Unchecking removes the first occurrence of the id, and the label
                                // at the same index when the label list is long enough.
                                int index = idList.indexOf(key);
                                if (index >= 0) {
                                    idList.remove(index);
                                    if (index < labelList.size()) {
                                        labelList.remove(index);
                                    }
                                }
                            }
                            // The edited lists are set back on the activity after every click,
                            // whether the box was checked or unchecked.
                            activityTree.setIdList(idList);
                            activityTree.setLabelList(labelList);
                        }
                    };
                    
                    checkBox.setOnClickListener(onClickListener);
                } else {
                    OnClickListener onClickListener = new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // The lists start empty on every click, so checking drops any earlier
                            // choice and unchecking leaves nothing selected; with A selected,
                            // checking B leaves only B.
                            idList = new ArrayList<String>();
                            labelList = new ArrayList<String>();
                            if (((CheckBox) v).isChecked()) {
                                idList.add(key);
                                labelList.add(description);
                            }
                            activityTree.setIdList(idList);
                            activityTree.setLabelList(labelList);
                            // Refreshing the adapter rebinds the visible rows, and each rebind
                            // reads the new lists, so the previously checked row shows unchecked.
                            mAdapter.notifyDataSetChanged();
                        }
                    };
                    
                    checkBox.setOnClickListener(onClickListener);
                }
                
                // A 39-pixel box with 3-pixel top and bottom margins fits the 45-pixel row height.
                layoutParams = new RelativeLayout.LayoutParams(39, 39);
                layoutParams.setMargins(0, 3, 5, 3);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeLayout.addView(checkBox, layoutParams);
            }
        }
        
        // The background is applied once the checkbox is in place and is chosen by UICreator from
        // the row position.
        UICreator.setListItemBackground(relativeLayout, position);
    }

}
