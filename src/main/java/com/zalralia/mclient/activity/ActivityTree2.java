/*
 * Shows a tree of nodes passed in the launching Intent one level at a time: a GridView lists the
 * current level and a Gallery shows the path of nodes opened so far, starting from a synthetic top
 * entry. Each node is a map where "ns" holds children, "hc" says children can be fetched, and
 * "stage", "index" and "fatherId" are written onto children as they are shown. Tapping a node with
 * "ns" opens it at once, one with "hc" true loads its children from MServerDAO first, and any
 * other node runs the "link" action in its "param" map. Tapping a path entry returns to that level
 * and drops the deeper entries.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaza.mclient.activity.adapter.MClientTreeView2Adapter;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形结构
 * 
 */
public class ActivityTree2 extends ActivityBase {

	// 当前树节点
	private List<Map<String, Object>> selectedTreeNodes = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> treeNodes; // 当前树上所有的节点数据
	private String label;

	/**
	 * Always displays whatever list nodeAdapter currently holds, which is rebound to the level
	 * being viewed.
	 */
	private GridView treeNodeView;
	private Gallery treeSelectedView;
	private MClientTreeView2Adapter nodeAdapter;
	/**
	 * Reads selectedTreeNodes directly, so every change to that list must be followed by
	 * notifyDataSetChanged for the path bar to match.
	 */
	private GalleryAdapter selectedAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Log.i("tree2", "tree2");
			// label becomes the title text; treeNodes comes from the extras as an untyped List
			// whose elements are used as string-keyed maps.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				label = extras.getString("label");
				treeNodes = (List) extras.get("treeNodes");
			}
			// Root nodes get depth 0 and their own position; opened children inherit the parent's
			// "index" and get stage+1, so every descendant of root 2 carries index 2.
			for (int i = 0; i < treeNodes.size(); i++) {
				Map<String, Object> treeNode = treeNodes.get(i);
				treeNode.put("stage", 0);
				treeNode.put("index", i);
			}

			// Stacks the shared title layout above the tree layout; the Gallery and GridView are
			// looked up only after setContentView.
			LinearLayout vsetting = new LinearLayout(this);
			vsetting.setOrientation(LinearLayout.VERTICAL);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout titleLayout;
			LinearLayout itemLayout;
			titleLayout = (LinearLayout) inflater.inflate(R.layout.title, null);
			vsetting.addView(titleLayout);
			itemLayout = (LinearLayout) inflater.inflate(R.layout.tree, null);
			vsetting.addView(itemLayout);
			setContentView(vsetting);

			
			UICreator.setTitleView(this, label, true, null, null);

			// The synthetic root entry holds the full root list under "ns", so tapping the first
			// path entry restores the top level through the same branch as any other entry.
			Map<String, Object> topTreeNode = new HashMap<String, Object>();
			topTreeNode.put("lbl", "顶级");
			topTreeNode.put("ns", treeNodes);
			selectedTreeNodes.add(topTreeNode);
			treeSelectedView = (Gallery) findViewById(R.id.treeSelected);
			treeNodeView = (GridView) findViewById(R.id.treeNodes);
			treeNodeView.setVerticalScrollBarEnabled(false);
			treeNodeView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

			UICreator.setListItemBackground(treeSelectedView, 0);

			nodeAdapter = new MClientTreeView2Adapter(this, treeNodes);
			treeNodeView.setAdapter(nodeAdapter);

			selectedAdapter = new GalleryAdapter();
			treeSelectedView.setAdapter(selectedAdapter);
			
			// With no root nodes the grid is hidden and only the path bar remains.
			if (treeNodes.size() == 0)
				treeNodeView.setVisibility(View.GONE);

			// 描述 : 单击树结构中的节点事件
			OnItemClickListener itemClickListener = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
					
					MClientFunction.notifyClicked(ActivityTree2.this);

					// Reads from the adapter rather than treeNodes because the grid may be showing
					// a deeper level.
					Map<String, Object> treeNodePosition = (Map<String, Object>) nodeAdapter.getItem(pos);

					int stage = (Integer) treeNodePosition.get("stage");

					// 如果当前节点下面有结点(ns)，展开
					if (treeNodePosition.containsKey("ns")) {

						// Children already present are reused; the loop rewrites their stage,
						// index and fatherId each time the node is opened.
						List<Map<String, Object>> childTreeNodes = (List<Map<String, Object>>) treeNodePosition
								.get("ns");

						for (int j = 0; j < childTreeNodes.size(); j++) {
							childTreeNodes.get(j).put("stage", stage + 1);
							childTreeNodes.get(j).put("index", treeNodePosition.get("index"));
							childTreeNodes.get(j).put("fatherId", treeNodePosition.get("id"));
						}
						nodeAdapter.setTreeNodes(childTreeNodes);
						nodeAdapter.notifyDataSetChanged();

						// Pushing the opened node and selecting the last position keeps the path
						// bar in step with the grid.
						selectedTreeNodes.add(treeNodePosition);
						selectedAdapter.notifyDataSetChanged();
						treeSelectedView.setSelection(selectedTreeNodes.size() - 1);

					} else {
						// 如果没有子级，则看hc(hasChild)是否为true
						if (treeNodePosition.containsKey("hc")) {
							boolean hasChild = (Boolean) treeNodePosition.get("hc");
							if (hasChild) {
								// The dialog stays up until onSuccess or onError dismisses it.
								MClientProgressDialog.show(ActivityTree2.this, "数据初始化", false, null);
								// 则根据nid到服务器请求下个的子级的相关信息
								MServerDAO.getInstance().getNodeAsync((String) treeNodePosition.get("nid"),
										(String) treeNodePosition.get("id"), 
										treeNodePosition.get("ft") == null?new ArrayList<String>():(List) treeNodePosition.get("ft"),
										treeNodePosition.get("param") == null?new HashMap<String, Object>():(Map) treeNodePosition.get("param"), new DAOAsyncListener() {
											@Override
											public void onSuccess(DAOReturnObject returnObject) {
												MClientProgressDialog.dismiss();
												// A reply without "ns" becomes an empty list, and it
												// is stored on the node so a later tap takes the
												// "ns" branch without a new request.
												HashMap treeData = (HashMap) returnObject.getReturnObject();

												List<Map<String, Object>> treeChildNodes = null;
												if (treeData.get("ns") == null) {
													treeChildNodes = new ArrayList<Map<String, Object>>();
												} else {
													treeChildNodes = (List) treeData.get("ns");
												}

												treeNodePosition.put("ns", treeChildNodes);
												List<Map<String, Object>> childTreeNodes = (List<Map<String, Object>>) treeNodePosition
														.get("ns");
												
												for (int j = 0; j < childTreeNodes.size(); j++) {
													// stage is the tapped node's depth, captured before
													// the request was sent.
													childTreeNodes.get(j).put("stage", stage + 1);
													childTreeNodes.get(j).put("index", treeNodePosition.get("index"));
													childTreeNodes.get(j).put("fatherId", treeNodePosition.get("id"));
												}
												nodeAdapter.setTreeNodes(treeChildNodes);
												nodeAdapter.notifyDataSetChanged();

												selectedTreeNodes.add(treeNodePosition);
												selectedAdapter.notifyDataSetChanged();
												treeSelectedView.setSelection(selectedTreeNodes.size() - 1);
											}
											
											@Override
											public void onError(DAOReturnObject returnObject) {
												MClientProgressDialog.dismiss();
												// Return code 3 makes the close button end this
												// activity with the logout result; any other code
												// only closes the dialog.
												final int returnCode = returnObject.getReturnCode();
												new AlertDialog.Builder(ActivityTree2.this).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
														.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dlg, int which) {
																if (returnCode == 3) {
																	setResult(ACTIVITY_RESULT_CODE_LOGOUT);
																	finish();
																}
															}
														}).show();
											}
											
											@Override
											public void setProgressMessage(String message) {
												MClientProgressDialog.setMessage(message);
											}
										});

							} else {
								// Leaf node: only a "param" map that holds a "link" map triggers
								// UrlAction; otherwise the tap does nothing.
								Map<String, Object> params = (Map<String, Object>)treeNodePosition.get("param");
								if(params != null){
									Map<String, Object> url = (Map<String, Object>)params.get("link");
									if(url != null){
										UrlAction.doAction(ActivityTree2.this, url,new HashMap<String,Object>());
									}
									
								}
								
							}
						}
					}
				}

			};

			treeNodeView.setOnItemClickListener(itemClickListener);

			OnItemClickListener itemClickListener2 = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes selectedTreeNodes directly, since the Gallery shows that
					// list.
					Map<String, Object> treeNode = selectedTreeNodes.get(position);
					if (treeNode.containsKey("ns")) {
						List<Map<String, Object>> treeNodes = (List<Map<String, Object>>) treeNode.get("ns");
						nodeAdapter.setTreeNodes(treeNodes);
						nodeAdapter.notifyDataSetChanged();
						// remove(i) shifts later entries left, so i-- keeps removing at
						// position+1; with 4 entries and position 1, index 2 is removed twice,
						// leaving entries 0 and 1.
						for (int i = position + 1; i < selectedTreeNodes.size(); i++) {
							selectedTreeNodes.remove(i);
							i--;
						}
						selectedAdapter.notifyDataSetChanged();
					}
				}
			};
			
			treeSelectedView.setOnItemClickListener(itemClickListener2);
			
		} catch (Exception ee) {
			ee.printStackTrace();
			// Any exception during setup is shown as text in a dialog whose button finishes the
			// activity.
			new AlertDialog.Builder(ActivityTree2.this).setTitle(R.string.alert_info).setMessage(ee.toString())
					.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int which) {
							finish();
						}
					}).show();
		}
	}

	/**
	 * Path-bar adapter over selectedTreeNodes that builds each cell fresh from the node's "lbl",
	 * never reusing convertView.
	 */
	private class GalleryAdapter extends BaseAdapter {

		public GalleryAdapter() {

		}

		@Override
		public int getCount() {
			return selectedTreeNodes.size();
		}

		@Override
		public Object getItem(int position) {

			return selectedTreeNodes.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Map<String, Object> treeNode = selectedTreeNodes.get(position);
			LinearLayout linearLayout = new LinearLayout(ActivityTree2.this);
			// -1 is MATCH_PARENT width; each cell is 50 pixels high.
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(-1, 50);
			
			String label = (String) treeNode.get("lbl");

			TextView labelText = new TextView(parent.getContext());
			labelText.setId(2);
			labelText.setText(label);
			labelText.setMaxLines(1);
			labelText.setTextSize(16);
			labelText.setPadding(10, 0, 0, 0);
			labelText.setGravity(Gravity.LEFT | Gravity.CENTER);
			labelText.setEllipsize(TextUtils.TruncateAt.END);
			labelText.setTypeface(null, 0);
			// This call replaces the LEFT|CENTER gravity set above, so the label ends up centered.
			labelText.setGravity(Gravity.CENTER);
			linearLayout.addView(labelText, linearLayoutParams);
			
			return linearLayout;
		}
	}

}
