/*
 * Shows a lazily loaded tree as a flat list where each expanded node's children sit directly below
 * it. Each node map carries "stage" for depth, "position" for its current index, "fatherId" for
 * its parent's id, "expanded" as "0" or "1", and "ns" for its cached children. Tapping the label
 * of a node that has or may have children runs imageClickListener. The listener collapses by
 * removing all descendants recursively. On the first expansion it fetches children from the server
 * through MServerDAO.getNodeAsync and caches them in "ns"; on later expansions it inserts that
 * cached list again. After each change every node's "position" is renumbered and the list redrawn.
 * The context must be an ActivityTree, which hosts the progress dialog and error alerts and is
 * finished on a logout code.
 */
package com.zalralia.mclient.activity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class MClientTreeViewAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> treeNodes;
    private ActivityTree activityTree;
    private String fatherId ="";

    public MClientTreeViewAdapter(final Context context, List<Map<String, Object>> treeNodes) {
        super();
        this.context = context;
        this.treeNodes = treeNodes;
        this.activityTree = (ActivityTree) context;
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
  

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (treeNodes.size() > 0) {
        	Log.i("MClientTreeViewAdapter1", "MClientTreeViewAdapter1");
            Map<String, Object> treeNode = treeNodes.get(position);
            Log.i("tree","treeNode="+treeNode);
           
            RelativeLayout itemLayout = new RelativeLayout(parent.getContext());
            
            ImageView image = new ImageView(parent.getContext());
            
          
            // The node map is stored as the tag so the click listener can read and change the node
            // directly.
            image.setTag(treeNode);
            image.setId(1);
            // Same icon rule as the label's click rule below: a node with "hc" false and no cached
            // "ns" is a leaf; otherwise the arrow follows "expanded".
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
            // Indent is 20 px per level plus 10, so a stage 1 child gets 30 px.
            image.setPadding(stage * 20 + 10, 0, 0, 0);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 45);
            lp.addRule(RelativeLayout.ALIGN_LEFT);
            itemLayout.addView(image, lp);

            String text = (String) treeNode.get("lbl");
            Log.i("tree","-----treeNode.label="+treeNode.get("lbl"));
            TextView textView = new TextView(parent.getContext());
            textView.setTag(treeNode);
            textView.setId(2);
            textView.setText(text);
            textView.setMaxLines(1);
            textView.setTextSize(16.0f);
            textView.setPadding(10, 0, 0, 0);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTypeface(null, Typeface.NORMAL);
            
          // Only labels of nodes that may have children get the listener; leaf labels and the
          // arrow image do nothing when tapped.
          if (treeNode.containsKey("hc")) {
              boolean hc = (Boolean) treeNode.get("hc");
              if (hc || treeNode.containsKey("ns")) {
              	textView.setOnClickListener(imageClickListener);
              }
          }
            UICreator.setFormFieldLabelTextColor(textView);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 45);
            lp1.addRule(RelativeLayout.RIGHT_OF ,1);
            itemLayout.addView(textView, lp1);
            // The background depends on the row position, so rows shift their look when nodes are
            // inserted or removed above them.
            UICreator.setListItemBackground(itemLayout, position);
            convertView=itemLayout;
        } else {
            convertView = null;
        }
 
        return convertView;
    }
    

    // Expands or collapses the clicked node; children are fetched from the server on first expansion
    View.OnClickListener imageClickListener = new View.OnClickListener() {
    
		@SuppressWarnings("unchecked")
		public void onClick(View v){
    		// The node must already hold "stage" and "position", or unboxing throws
    		// NullPointerException. "position" must equal the node's real index, because children
    		// are inserted right after it.
    		final Map<String, Object> treeNodePosition = (Map<String, Object>) v.getTag();
    		Log.i("tree","treeNodePosition"+treeNodePosition);
    		final int stage = (Integer)treeNodePosition.get("stage");
    		Log.i("tree","treeNodePosition--stage="+treeNodePosition.get("stage"));
    		final int position = (Integer)treeNodePosition.get("position");
    		Log.i("tree","treeNodePosition--position="+treeNodePosition.get("position"));
            if (treeNodePosition.containsKey("ns")) {
            	Log.i("tree","treeNodePosition--ns="+treeNodePosition.get("ns"));
                // Collapse only happens when children are cached and currently shown.
                if (treeNodePosition.get("expanded").equals("1")) {
                	Log.i("tree","treeNodePosition--expanded="+treeNodePosition.get("expanded"));
                	// Descendants are removed before the node is marked collapsed, so the list
                	// never shows a collapsed node with children still below it.
                	removeChildTreeNodes(String.valueOf(treeNodePosition.get("id")));
                	treeNodePosition.put("expanded", "0");
                   
                    
            		// Removal shifts later rows up, so indexes are rewritten: collapsing the node
            		// at 2 with three visible children moves the node that was at 6 to 3.
            		for(int i=0;i<treeNodes.size();i++) {
            			Map<String, Object> tempTreeNode = treeNodes.get(i);
            			tempTreeNode.put("position", i);
            		}

                	setTreeNodes(treeNodes);
                    notifyDataSetChanged();
                    return;
                } 
            }

            // Two expand paths: a node without "ns" may need a server fetch, and a node with
            // cached "ns" and "expanded" "0" just inserts them again.
            if (!treeNodePosition.containsKey("ns")) {
            	
            	if (treeNodePosition.containsKey("hc")) {
            		boolean hc = (Boolean) treeNodePosition.get("hc");
            		Log.i("tree","treeNodePosition--hc="+treeNodePosition.get("hc"));
            		// A node with "hc" false and no "ns" has nothing to load, so nothing happens.
            		if(hc){
                    	// The progress dialog is shown before the async call and dismissed in both
                    	// callbacks.
                    	MClientProgressDialog.show(activityTree, "数据初始化", false, null);
                    	
            			// Missing "ft" or "param" values are sent as an empty list and an empty
            			// map.
            			MServerDAO.getInstance().getNodeAsync((String)treeNodePosition.get("nid"),(String) treeNodePosition.get("id"),treeNodePosition.get("ft")==null?new ArrayList<>():(List) treeNodePosition.get("ft"),treeNodePosition.get("param")==null?new HashMap<>():(Map) treeNodePosition.get("param"),
                            		new DAOAsyncListener() {
                                @SuppressWarnings("unchecked")
                                public void onSuccess(DAOReturnObject result) {
                                    MClientProgressDialog.dismiss();
                                    HashMap<String, Object> map = (HashMap<String, Object>) result.getReturnObject();
                                    List<Map<String, Object>> childTreeNodes;
                                    // A reply without "ns" is stored as an empty list, so later
                                    // taps take the cached path and do not fetch again.
                                    if (map.get("ns") == null) {
                                        childTreeNodes = new ArrayList<Map<String, Object>>();
                                    } else {
                                        childTreeNodes = (List<Map<String, Object>>) map.get("ns");
                                    }
                                    treeNodePosition.put("ns", childTreeNodes);
                                    // Children are inserted only if the node is still collapsed
                                    // when the reply arrives.
                                    if (treeNodePosition.get("expanded").equals("0")) {
                                    List<Map<String, Object>> childTreeNodes1 = (List<Map<String, Object>>) treeNodePosition.get("ns");
                                        for (int j = 0; j < childTreeNodes1.size(); j++) {
                                            // Each child gets depth stage + 1, the parent's
                                            // "index", the parent's id as "fatherId" for later
                                            // removal, and starts collapsed.
                                            childTreeNodes1.get(j).put("stage", stage + 1);
                                            childTreeNodes1.get(j).put("index", treeNodePosition.get("index"));
                                            childTreeNodes1.get(j).put("fatherId", treeNodePosition.get("id"));
                                            childTreeNodes1.get(j).put("expanded", "0");
                                        }
                                        // Uses the position captured at tap time: a parent at 4
                                        // with two children puts them at 5 and 6, and the row
                                        // formerly at 5 moves to 7.
                                        treeNodes.addAll(position + 1, childTreeNodes1);
                                        treeNodePosition.put("expanded", "1");
                                        for(int i=0;i<treeNodes.size();i++){
                                			Map<String, Object> tempTreeNode = treeNodes.get(i);
                                			tempTreeNode.put("position", i);
                                		}

                                        setTreeNodes(treeNodes);
                                        notifyDataSetChanged();
                                    
                                    }
                                }

                                public void onError(DAOReturnObject result) {
                                    MClientProgressDialog.dismiss();
                                    final int returnCode = result.getReturnCode();
                                    new AlertDialog.Builder(activityTree).setTitle("错误信息").setMessage(
                                            result.getReturnMessage()).setNeutralButton("关闭", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dlg, int sum) {
                                            
                                            // Only return code 3 ends the screen: after the alert
                                            // is closed the activity finishes with the logout
                                            // result; other codes just close the alert.
                                            if (returnCode == 3) {
                                                activityTree.setResult(ActivityTree.ACTIVITY_RESULT_CODE_LOGOUT);
                                                activityTree.finish();
                                            }
                                            
                                        }
                                    }).show();
                                }

                                // Forwards progress text from the DAO to the open dialog.
                                public void setProgressMessage(String message) {
                                    MClientProgressDialog.setMessage(message);
                                }

                            });
                        }
                    }
                } else if (treeNodePosition.get("expanded").equals("0")) {
                    // Children already loaded: insert them below the node again
                    List<Map<String, Object>> childTreeNodes = (List<Map<String, Object>>) treeNodePosition.get("ns");
                    for (int j = 0; j < childTreeNodes.size(); j++) {
                        childTreeNodes.get(j).put("stage", stage + 1);
                        childTreeNodes.get(j).put("index", treeNodePosition.get("index"));
                        childTreeNodes.get(j).put("fatherId", treeNodePosition.get("id"));
                        childTreeNodes.get(j).put("expanded", "0");
                    }
                    // Inserted directly below the parent, then every position is renumbered, as in
                    // the fetch path.
                    treeNodes.addAll(position + 1, childTreeNodes);
                    treeNodePosition.put("expanded", "1");
                    for(int i=0;i<treeNodes.size();i++){
                        Map<String, Object> tempTreeNode = treeNodes.get(i);
                        tempTreeNode.put("position", i);
                    }
                    setTreeNodes(treeNodes);
                    notifyDataSetChanged();
                }
                        
            }

    	};

    public List<Map<String, Object>> getTreeNodes() {
        return treeNodes;
    }

    /**
     * Only reassigns the field; each caller here passes the same list and calls
     * notifyDataSetChanged itself.
     */
    public void setTreeNodes(List<Map<String, Object>> treeNodes) {

        this.treeNodes = treeNodes;
        
        
    }
	
	// Removes all descendants of the node with the given id
	public void removeChildTreeNodes(String positionId){
     	// After each removal, i-- keeps the next node from being skipped, and the recursive call
     	// removes that child's own children. For example, if A has children B and C and B has
     	// child D, removing under A drops B, then D, then C.
     	for(int i=0;i<treeNodes.size();i++) {
    			if(treeNodes.get(i).containsKey("fatherId")&& treeNodes.get(i).get("fatherId").equals(positionId)) {
    				// The shared field is only scratch for the recursive call; the loop compares
    				// against its own positionId parameter, so overwriting the field deeper in the
    				// recursion does not affect the loop.
    				fatherId = String.valueOf(treeNodes.get(i).get("id"));
    				treeNodes.remove(i);
   	    			i--;
   	    			removeChildTreeNodes( fatherId);
   	            }
	    	}
     	
	}
	
}
