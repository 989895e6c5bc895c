/*
 * Shows a tree as a flat list of node maps for a context that must be an ActivityTree, expanding
 * and collapsing nodes in place within that one list. Each row tags its image and label with the
 * node map, and the shared click listener reads the node back from the tag. Expanding inserts the
 * node's child maps right after it, first fetching them with MServerDAO.getNodeAsync and caching
 * them under "ns" when they are not loaded yet. Collapsing removes descendants recursively by
 * matching "fatherId". After each change every node's "position" is rewritten to its list index,
 * so later clicks find the right insertion point.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.rentaza.mclient.common.MClientFunction;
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

	/**
	 * Scratch value for removeChildTreeNodes: it holds the id of the child just removed, which
	 * becomes the parent id for the recursive call.
	 */
	private String fatherId = "";
	private Context context;
	private List<Map<String,Object>> treeNodes;
	private ActivityTree activityTree;

	public MClientTreeViewAdapter(Context context,List<Map<String,Object>> treeNodes) {
		this.context = context;
		this.treeNodes = treeNodes;
		
		activityTree=(ActivityTree) context;
	}
	
	public int getCount() {
		return this.treeNodes.size();
	}

	public Object getItem(int position) {
		return this.treeNodes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		RelativeLayout relativeLayout = null;
		if (this.treeNodes.size() > 0) {
			Log.i("MClientTreeViewAdapter","MClientTreeViewAdapter");
			final Map<String, Object> treeNode = this.treeNodes.get(position);
			
			Log.i("tree", "treeNode="+treeNode);
			relativeLayout = new RelativeLayout(parent.getContext());

			ImageView imageView = new ImageView(parent.getContext());
			
			// The node map rides on the view as its tag so the shared imageClickListener can tell
			// which node was tapped.
			imageView.setTag(treeNode);
			imageView.setId(1);
			if (treeNode.containsKey("hc")) {
				boolean hc = (Boolean) treeNode.get("hc");
				if (hc || treeNode.containsKey("ns")) {
					if (treeNode.get("expanded").equals("0")) {
						imageView.setImageResource(R.drawable.tree_right);
					} else {
						imageView.setImageResource(R.drawable.tree_down);
					}
				} else {
					imageView.setImageResource(R.drawable.tree_nochild);
				}
			}
			
			int stage = 0;
			if(treeNode.containsKey("stage")) {
			stage = (Integer)treeNode.get("stage");
			}
			
			imageView.setPadding(stage * 20 + 10, 0, 0, 0);

			LayoutParams imageViewLp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, MClientFunction.dip2px(
							this.context, 45));
			imageViewLp.addRule(RelativeLayout.ALIGN_LEFT);
			relativeLayout.addView(imageView, imageViewLp);

			String label = (String) treeNode.get("lbl");
			Log.i("tree", "-----treeNode.label="+treeNode.get("lbl"));
			TextView labelText = new TextView(parent.getContext());
			
			labelText.setTag(treeNode);
			labelText.setId(2);
			labelText.setText(label);
			labelText.setMaxLines(1);
			labelText.setTextSize(16.0F);
			labelText.setPadding(10, 0, 0, 0);
			labelText.setGravity(Gravity.LEFT |Gravity.CENTER_VERTICAL);
			labelText.setEllipsize(TextUtils.TruncateAt.END);
			labelText.setTypeface(null,Typeface.NORMAL);
			if (treeNode.containsKey("hc")) {
				boolean hc = (Boolean) treeNode.get("hc");
				// Only the label gets the listener, and only for nodes that have children or a
				// loaded child list; the arrow image is tagged but not clickable.
				if (hc || treeNode.containsKey("ns")) {
					labelText.setOnClickListener(imageClickListener);
				}
			}
			
			UICreator.setFormFieldLabelTextColor(labelText);

			LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, MClientFunction.dip2px(
							this.context, 45));
			lp.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
			relativeLayout.addView(labelText, lp);
			
			
			UICreator.setListItemBackground(relativeLayout, position);
		}
		return relativeLayout;
	}

	public List<Map<String, Object>> getTreeNodes() {
		return treeNodes;
	}

	public void setTreeNodes(List<Map<String, Object>> treeNodes) {
		this.treeNodes = treeNodes;
	}
	
	/**
	 * 处理节点点击事件，展开或收缩子节点
	 */
	OnClickListener imageClickListener= new OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			
			//获得当前节点信息
			final Map<String,Object> treeNodePosition = (Map<String,Object>)v.getTag();
			
			Log.i("tree", "treeNodePosition"+treeNodePosition);
			//获得当前节点stage、position
			final int stage =(Integer)treeNodePosition.get("stage");
			Log.i("tree", "treeNodePosition--stage="+treeNodePosition.get("stage"));
			final int position=(Integer)treeNodePosition.get("position");
			Log.i("tree", "treeNodePosition--position="+treeNodePosition.get("position"));
			
			//如果当前节点是展开状态则将它点成收缩状态
			if (treeNodePosition.containsKey("ns")) {
				Log.i("tree", "treeNodePosition--ns="+treeNodePosition.get("ns"));
				// Collapsing clears the node's visible descendants but keeps its cached "ns" list,
				// so expanding again skips the server call.
				if (treeNodePosition.get("expanded").equals("1")) {
					Log.i("tree", "treeNodePosition--expanded="+treeNodePosition.get("expanded"));
					MClientTreeViewAdapter.this.removeChildTreeNodes(String.valueOf(treeNodePosition.get("id")));

					treeNodePosition.put("expanded", "0");
					
					// Removal shifted later rows up, so every node's "position" is rewritten to
					// its new index before the redraw.
					for (int i = 0; i < MClientTreeViewAdapter.this.treeNodes.size(); i++) {
						Map<String,Object> tempTreeNode = MClientTreeViewAdapter.this.treeNodes.get(i);
						tempTreeNode.put("position", i);
					}
					MClientTreeViewAdapter.this.setTreeNodes(MClientTreeViewAdapter.this.treeNodes);
					MClientTreeViewAdapter.this.notifyDataSetChanged();
					return;
				}
			}
			
			// A node with no "ns" is loaded from the server if "hc" is true; a node with a cached
			// "ns" that is collapsed is expanded from the cache in the else branch.
			if (!treeNodePosition.containsKey("ns")) {
				if (treeNodePosition.containsKey("hc")) {
					
					boolean hc = (Boolean) treeNodePosition.get("hc");
					Log.i("tree", "treeNodePosition--hc="+treeNodePosition.get("hc"));
					//有子节点的话
					if (hc) {
						//加载子节点操作
						//显示进度窗口
						MClientProgressDialog.show(activityTree, "数据初始化", false, null);
						
						String nodeId = (String) treeNodePosition.get("nid");
						String id = (String) treeNodePosition.get("id");
						List<String> ft = (List<String>) (treeNodePosition.get("ft")==null?new ArrayList<String>():treeNodePosition.get("ft"));
						Map<String , Object> pm = (Map<String,Object>) (treeNodePosition.get("param")==null?new HashMap<String, Object>():treeNodePosition.get("param"));
						
						// Results come back through the listener, and both onSuccess and onError
						// close the progress dialog opened just above.
						MServerDAO.getInstance().getNodeAsync(nodeId, id, ft, pm, new DAOAsyncListener(){

							@SuppressWarnings("unchecked")
							@Override
							public void onSuccess(DAOReturnObject returnObject) {
								
								MClientProgressDialog.dismiss();
								
								HashMap<String,Object> treeData = (HashMap<String,Object>)returnObject.getReturnObject();
								
								List<Map<String,Object>> treeChildNodes;
								// A missing "ns" in the reply becomes an empty list, so the node
								// counts as loaded from then on and later taps only flip its state
								// without inserting rows.
								if(treeData.get("ns") == null) {
									treeChildNodes =  new ArrayList<Map<String,Object>>();
								} else {
									treeChildNodes =  (List<Map<String,Object>>) treeData.get("ns");
								}
								treeNodePosition.put("ns", treeChildNodes);
								
								//如果当前节点为收缩状态
								if (treeNodePosition.get("expanded").equals("0")) {
									// Children are placed one level deeper, inherit the parent's
									// "index", point back to it through "fatherId" and start
									// collapsed.
									List<Map<String,Object>> childTreeNodes = (List<Map<String,Object>>) treeNodePosition.get("ns");
									
									for (int j = 0; j < childTreeNodes.size(); j++) {
										//将位置信息加入到子节点中
										childTreeNodes.get(j).put("stage", stage + 1);
										childTreeNodes.get(j).put("index", treeNodePosition.get("index"));
										childTreeNodes.get(j).put("fatherId",treeNodePosition.get("id"));
										childTreeNodes.get(j).put("expanded", "0");
									}
									
									// For a parent at index 4 with 3 children, the children fill
									// indexes 5, 6 and 7 and every later row moves down by 3,
									// which is why the positions are rewritten next.
									MClientTreeViewAdapter.this.treeNodes.addAll(position + 1, childTreeNodes);
									treeNodePosition.put("expanded", "1");
									
									for (int i = 0; i < MClientTreeViewAdapter.this.treeNodes.size(); i++) {
										Map<String,Object> tempTreeNode = MClientTreeViewAdapter.this.treeNodes.get(i);
										tempTreeNode.put("position", i);
									}
									MClientTreeViewAdapter.this.setTreeNodes(MClientTreeViewAdapter.this.treeNodes);
									MClientTreeViewAdapter.this.notifyDataSetChanged();
									return;
								}
								
							}

							@Override
							public void onError(DAOReturnObject returnObject) {
								MClientProgressDialog.dismiss();
								
								final int returnCode = returnObject.getReturnCode();
								new AlertDialog.Builder(activityTree)
										.setTitle("错误信息")
										.setMessage(returnObject.getReturnMessage())
										.setNeutralButton("关闭",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dlg, int which) {
												// Only return code 3 sets result 103 and closes the
												// tree activity when the error dialog is dismissed;
												// any other code just closes the dialog.
												if(returnCode == 3) {
													activityTree.setResult(103);
													activityTree.finish();
												}
											}
										}).show();
							}

							@Override
							public void setProgressMessage(String message) {
								MClientProgressDialog.setMessage(message);
							}
							
						});
					}
				}
			} else {
				if (treeNodePosition.get("expanded").equals("0")) {
					List<Map<String,Object>> childTreeNodes = (List<Map<String,Object>>) treeNodePosition.get("ns");
					for (int j = 0; j < childTreeNodes.size(); j++) {
						childTreeNodes.get(j).put("stage", stage + 1);
						childTreeNodes.get(j).put("index", treeNodePosition.get("index"));
						childTreeNodes.get(j).put("fatherId", treeNodePosition.get("id"));
						childTreeNodes.get(j).put("expanded", "0");
					}
					
					MClientTreeViewAdapter.this.treeNodes.addAll(position + 1, childTreeNodes);
					treeNodePosition.put("expanded", "1");
					
					for (int i = 0; i < MClientTreeViewAdapter.this.treeNodes.size(); i++) {
						Map<String,Object> tempTreeNode = MClientTreeViewAdapter.this.treeNodes.get(i);
						tempTreeNode.put("position", i);
					}
					MClientTreeViewAdapter.this.setTreeNodes(MClientTreeViewAdapter.this.treeNodes);
					MClientTreeViewAdapter.this.notifyDataSetChanged();
					return;
				}
			}
			
		}
	};
	

	
	/**
	 * 树收缩时递归移除该节点下的所有子节点
	 */
	public void removeChildTreeNodes(String positionId) {	
			// Each direct child of positionId is removed, then i is stepped back so the row that
			// slid into slot i is checked too, and the recursion removes that child's own
			// descendants. Descendants sit after their parent in the list, so removing them never
			// shifts rows before i.
			for (int i = 0; i < MClientTreeViewAdapter.this.treeNodes.size(); i++) {
				if (treeNodes.get(i).containsKey("fatherId")) {					
					if (treeNodes.get(i).get("fatherId").equals(positionId)) {
						MClientTreeViewAdapter.this.fatherId = String.valueOf(treeNodes.get(i).get("id"));
						MClientTreeViewAdapter.this.treeNodes.remove(i);
						i--;
						removeChildTreeNodes(fatherId);		
				    }		
				}
			}
		
	}
}
