/*
 * Shows a tree as a flat ListView in which child rows are inserted directly after their parent row
 * when it expands. onCreate tags every root node with expanded "0", stage 0, an index and a
 * position. A row tap reads the node's param.link: actionType "empty_url" toggles expansion
 * through showSonNods, and any other non-empty type is handed to UrlAction. Children are fetched
 * from MServerDAO on first expansion and cached under the parent's "ns", so later expansions reuse
 * them. Collapsing deletes descendants recursively by "fatherId", and after each insert or delete
 * every row's "position" is renumbered to match its list index.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.zalralia.mclient.activity.adapter.MClientTreeViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityTree extends ActivityBase {

	private String label;
	/**
	 * The flat list of visible rows, handed to the adapter; expand and collapse edit it in place
	 * and then notify the adapter.
	 */
	private List<Map<String, Object>> treeNodes;
	private ListView listView;
	private MClientTreeViewAdapter treeAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Log.i("tree1", "tree1");
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				label = extras.getString("label");
				treeNodes = (List<Map<String, Object>>) extras.get("treeNodes");
			}
			for (int i = 0; i < treeNodes.size(); i++) {
				Map<String, Object> treeNode = treeNodes.get(i);
				// "expanded" is kept as the String "0" or "1", not a Boolean, and every comparison
				// below uses equals on those strings.
				treeNode.put("expanded", "0");
				treeNode.put("stage", 0);
				treeNode.put("index", i); // index成为key，里面添加了position
				treeNode.put("position", i);
			}
			treeAdapter = new MClientTreeViewAdapter(this, treeNodes);
			AdapterView.OnItemClickListener mListItemClick = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MClientFunction.notifyClicked(ActivityTree.this);

					// The tapped row's map; its "param" holds a "link" map whose "actionType"
					// picks the behaviour.
					Map<String, Object> treeNodePosition = (Map<String, Object>) parent.getItemAtPosition(position);
					Map<String, Object> treeNodeMap = (Map<String, Object>) treeNodePosition.get("param");

					if (treeNodeMap != null) {
						Map<String, Object> param = (Map<String, Object>) treeNodeMap.get("link");
						if (param != null) {
							// With no actionType key the value stays "", so the tap does nothing
							// at all.
							String actionType = "";
							if (param.containsKey("actionType")) {
								actionType = String.valueOf(param.get("actionType"));
							}

							if (actionType.equals("empty_url")) {
								// 空URL就是展开
								showSonNods(treeNodePosition, treeAdapter);
							} else {
								if (!actionType.equals("")) {
									// Every action type other than "empty_url" is delegated to
									// UrlAction with an empty extra map.
									UrlAction.doAction(ActivityTree.this, param, new HashMap<String, Object>());
								}
							}
						}
					}
				}
			};
			listView = UICreator.createListView(ActivityTree.this, treeAdapter, mListItemClick);
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout titleLayout = (LinearLayout) inflater.inflate(R.layout.title, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48);
			linearLayout.addView(titleLayout, params);
			linearLayout.addView(listView);
			setContentView(linearLayout);
			UICreator.setTitleView(this, label, true, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(ActivityTree.this)
			.setTitle("错误信息")
			.setMessage(e.toString())
			.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ActivityTree.this.finish();
				}
			}).show();
		}
	}

	/**
	 * 展开树节点
	 *
	 * @param treeNodePosition
	 */
	@SuppressWarnings("unchecked")
	private void showSonNods(final Map<String, Object> treeNodePosition, final BaseAdapter adapter) {
		// Three cases: children cached and expanded means collapse; no "ns" yet means fetch from
		// the server when "hc" is true; children cached but collapsed means re-insert them without
		// a server call.
		final int stage = (Integer) treeNodePosition.get("stage");
		// "position" must equal the node's current index in treeNodes, because children are
		// inserted at position + 1; the renumbering loops keep this true.
		final int position = (Integer) treeNodePosition.get("position");
		if (treeNodePosition.containsKey("ns") && treeNodePosition.get("expanded").equals("1")) {
			// 代表当前节点已展开，进行收缩
			removeChildTreeNodes(String.valueOf(treeNodePosition.get("id"))); // 把子节点从树中删除
			treeNodePosition.put("expanded", "0");
			// index进行放置的整理
			for (int i = 0; i < treeNodes.size(); i++) { // 删除后初始化position
				Map<String, Object> tempTreeNode = treeNodes.get(i);
				tempTreeNode.put("position", i);
			}
			setTreeNodes(treeNodes);
			adapter.notifyDataSetChanged();
		} else if (!treeNodePosition.containsKey("ns")) {
			// A node without "hc", or with "hc" false, is a leaf and the tap changes nothing.
			if (treeNodePosition.containsKey("hc")) {
				boolean hasChild = (Boolean) treeNodePosition.get("hc");
				if (hasChild) {
					// The progress dialog is dismissed in both onSuccess and onError.
					MClientProgressDialog.show(this, "数据初始化", false, null);
					// The request passes the node's "nid" and "id", its "ft" list and its "param"
					// map, using an empty list or map when either is absent.
					MServerDAO.getInstance().getNodeAsync((String)treeNodePosition.get("nid"),
							(String)treeNodePosition.get("id"),
							treeNodePosition.get("ft") == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) treeNodePosition.get("ft"),
							treeNodePosition.get("param") == null ? new HashMap<String, Object>() : (Map<String, Object>) treeNodePosition.get("param"),
									new DAOAsyncListener() {	//异步调用服务器
										@Override
										public void onSuccess(DAOReturnObject returnObject) {
											MClientProgressDialog.dismiss();
											HashMap<String, Object> treeData = (HashMap<String, Object>) returnObject.getReturnObject();
											List<Map<String, Object>> treeChildNodes = null;
											if (treeData.get("ns") == null) {	//没有任何子节点（成空节点）
												treeChildNodes = new ArrayList<Map<String, Object>>();
											} else {
												treeChildNodes = (List<Map<String, Object>>)treeData.get("ns");
											}

											treeNodePosition.put("ns", treeChildNodes); // 将子节点装入treeNodePosition中
											if (treeNodePosition.get("expanded").equals("0")) {
												// 展开
												List<Map<String, Object>> childTreeNodes = (List<Map<String, Object>>) treeNodePosition.get("ns");
												for (int j = 0; j < childTreeNodes.size(); j++) {
													// Each child gets depth stage + 1, inherits the
													// parent's root "index", records the parent's id as
													// "fatherId" for later collapse, and starts
													// collapsed.
													childTreeNodes.get(j).put("stage", stage + 1);
													childTreeNodes.get(j).put("index", treeNodePosition.get("index"));
													childTreeNodes.get(j).put("fatherId", treeNodePosition.get("id"));// 与父位置进行关联
													childTreeNodes.get(j).put("expanded", "0");
												}
												// For example, a parent at row 2 with three children
												// puts them at rows 3 to 5 and shifts the old row 3
												// to row 6, which the loop below renumbers.
												treeNodes.addAll(position + 1, childTreeNodes);
												treeNodePosition.put("expanded", "1");
												// index进行放置的整理
												for (int i = 0; i < treeNodes.size(); i++) { // 添加后初始化position
													Map<String, Object> tempTreeNode = (Map<String, Object>) treeNodes.get(i);
													tempTreeNode.put("position", i);
												}
												setTreeNodes(treeNodes);
												adapter.notifyDataSetChanged();
											}
										}
										@Override
										public void onError(DAOReturnObject returnObject) {
											MClientProgressDialog.dismiss();
											final int returnCode = returnObject.getReturnCode();
											new AlertDialog.Builder(ActivityTree.this)
											.setTitle(R.string.alert_info)
											.setMessage(returnObject.getReturnMessage())
											.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// Only return code 3 acts: it reports a logout to
													// the caller and finishes; any other code just
													// closes the dialog.
													switch(returnCode) {
													case 3:
														ActivityTree.this.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
														ActivityTree.this.finish();
														break;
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
		} else { // 子节点不为空，且是未展开的
			if (treeNodePosition.get("expanded").equals("0")) {
				// 展开
				List<Map<String, Object>> childTreeNodes = (List<Map<String, Object>>) treeNodePosition.get("ns");
				// Cached children are re-annotated exactly as in the server path before they are
				// inserted again.
				for (int j = 0; j < childTreeNodes.size(); j++) {
					childTreeNodes.get(j).put("stage", stage + 1);
					childTreeNodes.get(j).put("index", treeNodePosition.get("index"));
					childTreeNodes.get(j).put("fatherId", treeNodePosition.get("id"));// 与父位置进行关联
					childTreeNodes.get(j).put("expanded", "0");
				}
				treeNodes.addAll(position + 1, childTreeNodes);
				treeNodePosition.put("expanded", "1");
				// index进行放置的整理
				for (int i = 0; i < treeNodes.size(); i++) { // 添加后初始化position
					Map<String, Object> tempTreeNode = treeNodes.get(i);
					tempTreeNode.put("position", i);
				}
				setTreeNodes(treeNodes);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public List<Map<String, Object>> getTreeNodes() {
		return treeNodes;
	}

	public void setTreeNodes(List<Map<String, Object>> treeNodes) {
		this.treeNodes = treeNodes;
	}

	/**
	 * Removes every row whose "fatherId" equals the given id, then recurses with each removed
	 * row's own id so that grandchildren and deeper rows go too; i-- re-checks the index that the
	 * next row has shifted into.
	 */
	public void removeChildTreeNodes(String positionId) {
		for (int i = 0; i < treeNodes.size(); i++) {
			if (treeNodes.get(i).containsKey("fatherId") && treeNodes.get(i).get("fatherId").equals(positionId)) { // 代表这个元素是要删除的
				String fatherId = String.valueOf(treeNodes.get(i).get("id"));
				treeNodes.remove(i);
				i--;
				removeChildTreeNodes(fatherId);
			}
		}
	}
}
