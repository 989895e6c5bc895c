/*
 * Builds one row of an expandable tree list: an expander icon indented by node depth, followed by
 * a one-line label. setData binds a node map (keys such as "hc", "ns", "expanded", "stage", "lbl",
 * "position", "id") and installs the icon's click handler. Clicking an expanded node that has
 * loaded children asks the adapter to remove its descendants. Clicking a collapsed node inserts
 * its children into the shared flat treeNodes list right after it, first fetching them from the
 * server when "ns" is absent and "hc" is true. After every change, each node's "position" is
 * rewritten to its list index and the adapter is handed the list and notified.
 */
package com.rentaza.mclient.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.zalralia.mclient.activity.ActivityTree;
import com.zalralia.mclient.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The context passed in must be an ActivityTree, because the constructor casts it and later uses
 * it for dialogs and to finish the screen.
 */
public class MClientTreeViewAdapterItemView extends RelativeLayout {
  private MClientTreeViewAdapter mAdapter;
  /**
   * Flat list of the visible nodes in display order, shared with the adapter. Children sit
   * directly after their parent, and each node's "position" must equal its index because the click
   * handler inserts children at position + 1.
   */
  private List<Map<String, Object>> treeNodes;
  private Context context;
  /**
   * Reassigned at the end of every setData call. The icon's listener reads this field only at
   * click time, so it always runs the handler bound most recently.
   */
  private OnClickListener imageClickListener;
  private ActivityTree activityTree;
  RelativeLayout relativeLayout;
  private TextView labelText;
  private ImageView imageView;

  public MClientTreeViewAdapterItemView(Context context,
      MClientTreeViewAdapter mAdapter, List<Map<String, Object>> treeNodes) {
    super(context);
    this.context = context;
    this.mAdapter = mAdapter;
    this.treeNodes = treeNodes;
    activityTree = (ActivityTree) context;
    // The inner row holds the icon (id 1) and the label (id 2). The label is laid out RIGHT_OF id
    // 1, so these ids must stay distinct.
    relativeLayout = new RelativeLayout(context);
    imageView = new ImageView(context);
    imageView.setId(1);
    // Icon and label share a fixed row height of 45 pixels.
    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
        45);
    layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
    relativeLayout.addView(imageView, layoutParams);
    labelText = new TextView(context);
    labelText.setId(2);
    labelText.setMaxLines(1);
    labelText.setTextSize(16f);
    labelText.setPadding(10, 0, 0, 0);
    labelText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    labelText.setEllipsize(TextUtils.TruncateAt.END);
    labelText.setTypeface(null, Typeface.NORMAL);
    UICreator.setFormFieldLabelTextColor(labelText);
    LayoutParams layoutParams1 = new LayoutParams(LayoutParams.FILL_PARENT,
        45);
    layoutParams1.addRule(RelativeLayout.RIGHT_OF, 1);
    relativeLayout.addView(labelText, layoutParams1);
    addView(relativeLayout);
    Log.i("MClientTreeViewAdapterItemView", "MClientTreeViewAdapterItemView");
  }

  public void setData(int position, Map<String, Object> treeNode) {
    imageView.setTag(treeNode);
    // A node without "hc" gets no icon image and no listener here. A node with "hc" false and no
    // loaded "ns" shows the no-child icon. Every other node must carry "expanded": "0" shows the
    // right arrow, and any other value shows the down arrow.
    if (treeNode.containsKey("hc")) {
      boolean hasChild = (Boolean) treeNode.get("hc");
      if (!hasChild && !treeNode.containsKey("ns")) {
        imageView.setImageResource(R.drawable.tree_nochild);
      } else {
        if (treeNode.get("expanded").equals("0")) {
          imageView.setImageResource(R.drawable.tree_right);
        } else {
          imageView.setImageResource(R.drawable.tree_down);
        }
        // This wrapper calls imageClickListener when the icon is clicked, so the handler created
        // at the end of this method is the one that runs.
        imageView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            imageClickListener.onClick(v);
          }
        });
      }
    }
    // Indentation is 10 pixels plus 20 per level. For example, stage 2 gives a left padding of 50.
    int stage = 0;
    if (treeNode.containsKey("stage")) {
      stage = (Integer) treeNode.get("stage");
    }
    imageView.setPadding(10 + stage * 20, 0, 0, 0);
    String label = (String) treeNode.get("lbl");
    labelText.setText(label);
    UICreator.setListItemBackground(relativeLayout, position);
    imageClickListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The node is read from the clicked view's tag, not from setData's arguments. Its "stage"
        // and "position" must both be set as Integers, or unboxing throws.
        Map<String, Object> treeNodePosition = (Map<String, Object>) v.getTag();
        final int stage = (Integer) treeNodePosition.get("stage");
        final int position = (Integer) treeNodePosition.get("position");
        // Collapse branch: children are already loaded and the node is open. The adapter removes
        // the descendants by the node's id, and later rows then move up.
        if (treeNodePosition.containsKey("ns")
            && treeNodePosition.get("expanded").equals("1")) {
          mAdapter.removeChildTreeNodes(String.valueOf(treeNodePosition
              .get("id")));
          treeNodePosition.put("expanded", "0");
          // Renumbering keeps every "position" equal to its list index, so a later click inserts
          // children at the correct place.
          for (int i = 0; i < treeNodes.size(); i++) {
            Map<String, Object> tempTreeNode = treeNodes.get(i);
            tempTreeNode.put("position", i);
          }
          mAdapter.setTreeNodes(treeNodes);
          mAdapter.notifyDataSetChanged();
          return;
        }
        // Children have not been loaded yet. A node with "hc" false returns without doing
        // anything, while "hc" true triggers a server fetch.
        if (!treeNodePosition.containsKey("ns")) {
          if (treeNodePosition.containsKey("hc")) {
            boolean hasChild = (Boolean) treeNodePosition.get("hc");
            if (!hasChild) {
              return;
            } else {
              // The progress dialog opens before the asynchronous request, and both onSuccess and
              // onError dismiss it. The request sends "nid", "id", the "ft" list and the "param"
              // map, using empty collections when the last two are absent.
              MClientProgressDialog.show(activityTree, "数据初始化", false, null);
                  // child nodes are not loaded yet, fetch them from the server
                  MServerDAO.getInstance().getNodeAsync(
                  		(String) treeNodePosition.get("nid"),
                  		(String) treeNodePosition.get("id"),
                  		(List<Map<String, Object>>) (treeNodePosition.get("ft") == null ? new ArrayList<Map<String, Object>>()
                  											: treeNodePosition.get("ft")),
                  		(Map<String, Object>) (treeNodePosition.get("param") == null ? new HashMap<String, Object>()
                  											 : treeNodePosition.get("param")),
                  		new DAOAsyncListener() {
			  			@Override
			  			public void onSuccess(
								DAOReturnObject returnObject) {
							MClientProgressDialog.dismiss();
							HashMap<String, Object> treeData = (HashMap<String, Object>)returnObject.getReturnObject();
							List<Map<String, Object>> treeChildNodes = new ArrayList<Map<String, Object>>();
							// A response without "ns" is stored as an empty list. The node then
							// counts as loaded, so later clicks take the cached branch instead of
							// fetching again.
							if (treeData.get("ns") == null) {
								treeChildNodes = new ArrayList<Map<String, Object>>();
							} else {
								treeChildNodes = (List<Map<String, Object>>) treeData.get("ns");
							}
							treeNodePosition.put("ns", treeChildNodes);
							// Children are inserted only if the node is still collapsed. Each
							// child gets stage + 1, the parent's "index", "fatherId" set to the
							// parent's id, and "expanded" set to "0". For example, a stage-0
							// parent at position 3 gets stage-1 children starting at index 4.
							if (treeNodePosition.get("expanded").equals("0")) {
							  List<Map<String, Object>> childTreeNodes = (List<Map<String, Object>>) treeNodePosition.get("ns");
							  for (int j = 0; j < childTreeNodes.size(); j++) {
							    ((Map<String, Object>) childTreeNodes.get(j)).put("stage", stage + 1);
							    ((Map<String, Object>) childTreeNodes.get(j)).put("index", treeNodePosition.get("index"));
							    ((Map<String, Object>) childTreeNodes.get(j)).put("fatherId", treeNodePosition.get("id"));
							    ((Map<String, Object>) childTreeNodes.get(j)).put("expanded", "0");
							  }
							  // addAll shifts every later row down by the number of children,
							  // which is why positions are renumbered right after.
							  treeNodes.addAll(position + 1, childTreeNodes);
							  treeNodePosition.put("expanded", "1");
							  for (int i = 0; i < treeNodes.size(); i++) {
								  Map<String, Object> tempTreeNode = treeNodes.get(i);
								  tempTreeNode.put("position", i);
							  }
							  mAdapter.setTreeNodes(treeNodes);
							  mAdapter.notifyDataSetChanged();
							}
						}

						@Override
			  			public void onError(
								DAOReturnObject returnObject) {
							MClientProgressDialog.dismiss();
							// The code is kept as a final local so the dialog button can check it.
							// Only code 3 finishes the activity, with result 103; for any other
							// code the button just closes the dialog.
							final int returnCode = returnObject.getReturnCode();
							new AlertDialog.Builder(activityTree)
				  					.setTitle(R.string.alert_info)
				  					.setMessage(returnObject.getReturnMessage())
				  					.setNeutralButton("关闭", new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dlg, int which) {
											// session error: close the tree activity
											if (returnCode == 3) {
												activityTree.setResult(103);
												activityTree.finish();
											}
										}
				  						})
									.show();
				  		}

						@Override
			  			public void setProgressMessage(String message) {
							// Progress text from the DAO is forwarded to the open dialog.
							MClientProgressDialog.setMessage(message);
						}
			  		}
                );
            }
          }
        } else {
          // Cached branch: children are already in "ns" and the node is collapsed. Collapsing
          // removed them from the flat list, so they are stamped again and reinserted exactly as
          // after a fetch.
          if (treeNodePosition.get("expanded").equals("0")) {
            List<Map<String, Object>> childTreeNodes = (List<Map<String, Object>>) treeNodePosition
                .get("ns");
            for (int i = 0; i < childTreeNodes.size(); i++) {
              ((Map<String, Object>) childTreeNodes.get(i)).put("stage",
                  stage + 1);
              ((Map<String, Object>) childTreeNodes.get(i)).put("index",
                  treeNodePosition.get("index"));
              ((Map<String, Object>) childTreeNodes.get(i)).put("fatherId",
                  treeNodePosition.get("id"));
              ((Map<String, Object>) childTreeNodes.get(i)).put("expanded", "0");
            }
            treeNodes.addAll(position + 1, childTreeNodes);
            treeNodePosition.put("expanded", "1");
            for (int i = 0; i < treeNodes.size(); i++) {
              Map<String, Object> tempTreeNode = treeNodes.get(i);
              tempTreeNode.put("position", i);
            }
            mAdapter.setTreeNodes(treeNodes);
            mAdapter.notifyDataSetChanged();
          }
        }
      }
    };
  }
}
