/*
 * Shows a flattened tree as list rows for a lookup screen where the user picks nodes by checkbox.
 * The context must be an ActivityTreeLookup. The selected ids and labels come from it, and each
 * checkbox click writes the updated lists back through its setters. Each row is built fresh with
 * an expand arrow indented by the node's "stage", a label, and a checkbox for nodes whose "es"
 * flag is true. Its checked state comes from whether the node "id" appears in idList. In
 * multi-select mode a click adds or removes one id and label pair; in single-select mode it
 * replaces the whole selection and redraws the list.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class MClientTreeLookupViewAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> treeNodes;
    private ActivityTreeLookup activityTree;
    private List<String> idList;
    private List<String> labelList;
    private boolean isMultiSelect;
    
    

    public MClientTreeLookupViewAdapter(final Context context, List<Map<String, Object>> treeNodes) {
        super();
        this.context = context;
        this.treeNodes = treeNodes;
        // Casting the context ties this adapter to ActivityTreeLookup; any other context throws
        // ClassCastException here.
        this.activityTree = (ActivityTreeLookup) context;
        // The id and label lists are kept parallel: the label at index i belongs to the id at
        // index i, and the click handlers rely on that.
        this.idList = activityTree.getIdList();
        this.labelList = activityTree.getLabelList();
        this.isMultiSelect = activityTree.isMultiSelect();
    }

    public int getCount() {
        return treeNodes.size();
    }

    public Object getItem(int position) {
        return treeNodes.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
  

    /**
     * convertView is never reused; every call builds a new RelativeLayout, so rows always reflect
     * the current idList.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        if (treeNodes.size() > 0) {
        	 
            Map<String, Object> treeNode = treeNodes.get(position);
            RelativeLayout itemLayout = new RelativeLayout(parent.getContext());
            
            ImageView image = new ImageView(parent.getContext());
            image.setId(1);
            // Arrow rule: "hc" false with no cached "ns" gives the no-child icon, otherwise
            // "expanded" "0" gives a right arrow and anything else a down arrow. A node with "hc"
            // but no "expanded" key throws NullPointerException, and a node without "hc" gets no
            // icon.
            if (treeNode.containsKey("hc")) {
                boolean hc = (Boolean) treeNode.get("hc");
                if (!hc && !treeNode.containsKey("ns")) {
                    image.setImageResource(R.drawable.tree_nochild);
                } else {
                        if (treeNode.get("expanded").equals("0")) {
                            image.setImageResource(R.drawable.tree_right);
                        } else {
                            image.setImageResource(R.drawable.tree_down);
                        }
                }
            }
            int stage = 0;
            if (treeNode.containsKey("stage")) {
                stage = (Integer) treeNode.get("stage");
            }
            // Indent by tree depth
            image.setPadding(stage * 20 + 10, 0, 0, 0);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 45);
            lp.addRule(RelativeLayout.ALIGN_LEFT);
            itemLayout.addView(image, lp);

            String text = (String) treeNode.get("lbl");
            TextView textView = new TextView(parent.getContext());

            textView.setId(2);
            textView.setText(text);
            textView.setMaxLines(1);
            textView.setTextSize(16.0f);
            textView.setPadding(10, 0, 0, 0);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTypeface(null, Typeface.NORMAL);
            
            UICreator.setFormFieldLabelTextColor(textView);
            // The label fills the remaining width to the right of the arrow (id 1), and the
            // checkbox is later laid over its right end.
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 45);
            lp1.addRule(RelativeLayout.RIGHT_OF ,1);
            itemLayout.addView(textView, lp1);
            
            final String key = (String) treeNode.get("id");
            final String description = (String) treeNode.get("lbl");

            if (treeNode.containsKey("es")) {
                boolean es = (Boolean) treeNode.get("es");
                if (es) {
                    final CheckBox checkBox = new CheckBox(parent.getContext());
                    View.OnClickListener listener;
                    
                    checkBox.setMaxLines(1);
                    checkBox.setId(3);
                    checkBox.setGravity(Gravity.CENTER_VERTICAL);

                    boolean isSelected = false;
                    // Null or empty ids in the selection are skipped, and the first match checks
                    // the box, so duplicates do not matter here.
                    for (String id : idList) {
                        if (id == null || id.equals("")) {
                            continue;
                        }
                        if (id.equals(key)) {
                            isSelected = true;
                            break;
                        }
                    }
                    checkBox.setChecked(isSelected);
                    
                    if (isMultiSelect) {
                    	listener = new View.OnClickListener() {
                            public void onClick(View v) {
                                if (checkBox.isChecked()) {
                                    // Appending to both lists keeps each id and its label at the
                                    // same index.
                                    idList.add(key);
                                    labelList.add(description);
                                } else {
                                    // The label is removed at the same index as the id, so
                                    // two nodes with the same label keep the lists aligned.
                                    if (idList.contains(key)) {
                                        // indexOf returns the first occurrence, so if an id was
                                        // added twice only one copy is removed per uncheck.
                                        int index = idList.indexOf(key);
                                        idList.remove(index);
                                        // The size check avoids an IndexOutOfBoundsException when
                                        // labelList is shorter than idList.
                                        if (index < labelList.size()) {
                                            labelList.remove(index);
                                        }
                                    }
                                }
                                // The lists are handed back after every change, so the activity
                                // always holds the current selection.
                                activityTree.setIdList(idList);
                                activityTree.setLabelList(labelList);
                            }
                        };
                        checkBox.setOnClickListener(listener);
                    } else {
                    	// Single select: replace the selection with this node only
                    	listener = new View.OnClickListener() {
                            public void onClick(View v) {
                                // Fresh lists replace the adapter's fields, so unchecking the
                                // selected node leaves an empty selection and the activity's
                                // earlier lists are no longer modified.
                                idList = new ArrayList<String>();
                                labelList = new ArrayList<String>();

                                if (checkBox.isChecked()) {
                                    idList.add(key);
                                    labelList.add(description);
                                }
                                activityTree.setIdList(idList);
                                activityTree.setLabelList(labelList);
                                // Redrawing rebuilds every row from the new idList, which unchecks
                                // any box that was checked before, so at most one stays checked.
                                notifyDataSetChanged();
                            }
                        };
                        checkBox.setOnClickListener(listener);
                    }
                    // A fixed 39 by 39 px box pinned to the row's right edge with small margins.
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(39, 39);
                    lp2.setMargins(0, 3, 5, 3);
                    lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    itemLayout.addView(checkBox, lp2);
                }
            }
            UICreator.setListItemBackground(itemLayout, position);
            convertView=itemLayout;

        } else {
            // With no nodes there is no row to build, so null is returned.
            convertView = null;
        }
        return convertView;
    }

    public List<Map<String, Object>> getTreeNodes() {
        return treeNodes;
    }

    /**
     * Only swaps the list; the caller has to call notifyDataSetChanged for the ListView to show
     * it.
     */
    public void setTreeNodes(List<Map<String, Object>> treeNodes) {
        this.treeNodes = treeNodes;
    }
}
