/*
 * Shows a tree of nodes from the launching intent as a flat, indented list, and returns the
 * selected ids and labels when the title button is pressed. onCreate reads the extras and tags
 * each top-level node with expanded, stage and index. It then wires a click listener that expands
 * or collapses a node by splicing its children into or out of the flat treeNodes list, which it
 * shares with the adapter. Children already held under "ns" are inserted at once; nodes flagged by
 * "hc" first fetch them through MServerDAO.getNodeAsync. removeChildTreeNodes follows fatherId
 * links recursively to drop a whole subtree.
 */
package com.zalralia.mclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.zalralia.mclient.activity.adapter.MClientTreeLookupViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityTreeLookup extends ActivityBase {

	private ListView listView;
	/**
	 * Map read from the "treeData" extra: "lbl" holds the title and "ns" the top-level node maps.
	 */
	private Map<String, Object> treeData = new HashMap<String, Object>();
	/**
	 * Flat list of visible rows, each a node map carrying "expanded" as the string "0" or "1",
	 * "stage" as an Integer depth, "index" of its top-level ancestor and "fatherId" of its parent.
	 */
	private List<Map<String, Object>> treeNodes;
	/**
	 * Ids parsed from the comma-separated selectedId, with empty pieces skipped, so "a,,b" gives
	 * [a, b].
	 */
	private List<String> idList = new ArrayList<String>();
	/**
	 * Labels split from selectedLabel; empty pieces between commas are kept, so "x,,y" gives [x,
	 * "", y].
	 */
	private List<String> labelList = new ArrayList<String>();
	private String selectedId;
	private String selectedLabel;
	private boolean isMultiSelect = false; // 是否需要多选
	/**
	 * Scratch value reused by each level of the recursion in removeChildTreeNodes.
	 */
	private String fatherId = "";

	/**
	 * Builds the screen; any exception during setup is caught and shown in a dialog whose close
	 * button finishes the activity.
	 */
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Log.i("treeLoo", "treeLoo");
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				treeData = (Map<String, Object>) extras.get("treeData");
				selectedId = extras.getString("selectedId");
				selectedLabel = extras.getString("selectedLabel");
				if (extras.containsKey("isMultiSelect")) {
					isMultiSelect = extras.getBoolean("isMultiSelect");
				}
			}
			String[] ids = selectedId.split(",");
			for (String id : ids) {
				if (id.equals("") || id == null) {
					continue;
				}
				idList.add(id);
			}

			// An empty label string is skipped because "".split(",") would yield one empty
			// element.
			if (!selectedLabel.equals("")) {
				String[] labels = selectedLabel.split(",");
				for (String label : labels) {
					labelList.add(label);
				}
			}

			String title = "";
			if (treeData.containsKey("lbl")) {
				title = (String) treeData.get("lbl");
			}
			listView = new ListView(this);
			treeNodes = new ArrayList<Map<String, Object>>();
			if (treeData.containsKey("ns")) {
				treeNodes = (List<Map<String, Object>>) treeData.get("ns");
			}
			// Top-level nodes start collapsed at stage 0 with index equal to their own position,
			// so every descendant later inherits the index of its root.
			for (int i = 0; i < treeNodes.size(); i++) {
				Map<String, Object> treeNode = treeNodes.get(i);
				treeNode.put("expanded", "0");
				treeNode.put("stage", 0);
				treeNode.put("index", i);

			}
			AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					MClientFunction.notifyClicked(ActivityTreeLookup.this);
					final Map<String, Object> treeNodePosition = (Map<String, Object>) parent
							.getItemAtPosition(position);

					// 选中项是否展开了
					final MClientTreeLookupViewAdapter mtva = (MClientTreeLookupViewAdapter) listView
							.getAdapter();
					// Takes the list back from the adapter so the splices below act on the rows
					// actually displayed.
					treeNodes = mtva.getTreeNodes();
					// Collapse path: the children are loaded and currently shown.
					if (treeNodePosition.containsKey("ns")
							&& treeNodePosition.get("expanded").equals("1")) {
						// 清除之后的树数据（嵌套父子）
						removeChildTreeNodes(String.valueOf(treeNodePosition
								.get("id")));
						treeNodePosition.put("expanded", "0");
						mtva.setTreeNodes(treeNodes);
						mtva.notifyDataSetChanged();
					} else {
						// Children not loaded yet: fetch them only when "hc" is true; otherwise
						// the click changes nothing.
						if (!treeNodePosition.containsKey("ns")) {
							if (treeNodePosition.containsKey("hc")) {
								// 判断是否含有子元素
								boolean hasChild = (Boolean) treeNodePosition
										.get("hc");
								if (hasChild) {
									// 根据父项id获取子项列表
									MClientProgressDialog.show(
											ActivityTreeLookup.this, "数据初始化",
											false, null);
									// Passes the node's "nid" and "id", its "ft" list and its
									// "param" map, using an empty list or map when either is
									// absent.
									MServerDAO.getInstance().getNodeAsync(
											(String) treeNodePosition.get("nid"),
											(String) treeNodePosition.get("id"),
											treeNodePosition.get("ft") == null ? new ArrayList<String>() : (List<String>) treeNodePosition.get("ft"), 
											treeNodePosition.get("param") == null ? new HashMap<String, Object>() : (Map<String, Object>) treeNodePosition.get("param"), 
													new DAOAsyncListener() {

												public void onSuccess(
														DAOReturnObject returnObject) {
													MClientProgressDialog.dismiss();
													// 更新节点值
													HashMap<String, Object> treeData = (HashMap<String, Object>) returnObject
															.getReturnObject();
													List<Map<String, Object>> treeChildNodes;
													if (treeData.get("ns") == null) {
														treeChildNodes = new ArrayList<Map<String, Object>>();
													} else {
														treeChildNodes = (List<Map<String, Object>>) treeData
																.get("ns");
													}

													// Storing the children under "ns" means later clicks
													// take the local branch instead of fetching again; a
													// reply without "ns" stores an empty list.
													treeNodePosition.put("ns",
															treeChildNodes);
													// 展开子项
													if (treeNodePosition.get(
															"expanded").equals(
															"0")) {
														List<Map<String, Object>> childTreeNodes = (List<Map<String, Object>>) treeNodePosition
																.get("ns");
														for (int j = 0; j < childTreeNodes
																.size(); j++) {
															// Each child sits one level deeper than its parent
															// (root 0, child 1, grandchild 2), copies the
															// parent's index, records the parent id for
															// collapsing and starts collapsed.
															int stage = (Integer) treeNodePosition
																	.get("stage");
															childTreeNodes
																	.get(j)
																	.put("stage",
																			stage + 1);
															childTreeNodes
																	.get(j)
																	.put("index",
																			treeNodePosition
																					.get("index"));
															childTreeNodes
																	.get(j)
																	.put("fatherId",
																			treeNodePosition
																					.get("id"));
															childTreeNodes.get(
																	j).put(
																	"expanded",
																	"0");
														}
														// Children go directly after the clicked row:
														// clicking position 2 with three children fills rows
														// 3 to 5 and shifts later rows down by three.
														treeNodes
																.addAll(
																		position + 1,
																		childTreeNodes);
														treeNodePosition.put(
																"expanded",
																"1");
														mtva.setTreeNodes(treeNodes);
														mtva.notifyDataSetChanged();
													}
												}

												@Override
												public void onError(
														DAOReturnObject returnObject) {
													MClientProgressDialog.dismiss();
													final int returnCode = returnObject
															.getReturnCode();
													new AlertDialog.Builder(
															ActivityTreeLookup.this)
															.setTitle(
																	"错误信息")
															.setMessage(
																	returnObject
																			.getReturnMessage())
															.setNeutralButton(
																	"关闭",
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dlg,
																				int arg) {
																			// Return code 3 ends the screen with the logout
																			// result; any other code only closes the dialog.
																			if (returnCode == 3) {
																				ActivityTreeLookup.this
																						.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
																				finish();
																			}
																		}
																	}).show();
												}

												@Override
												public void setProgressMessage(
														String message) {
													MClientProgressDialog
															.setMessage(message);

												}
											});
								}
							}
						} else {
							// Loaded but collapsed: the same child maps are reinserted and reset
							// to "0", because collapsing earlier removed any grandchildren that
							// were shown.
							if (treeNodePosition.get("expanded").equals("0")) {
								List<Map<String, Object>> childTreeNodes = (List<Map<String, Object>>) treeNodePosition
										.get("ns");
								for (int j = 0; j < childTreeNodes.size(); j++) {
									int stage = (Integer) treeNodePosition
											.get("stage");
									childTreeNodes.get(j).put("stage",
											stage + 1);
									childTreeNodes.get(j).put("index",
											treeNodePosition
													.get("index"));
									childTreeNodes.get(j).put("fatherId",
											treeNodePosition.get("id"));
									childTreeNodes.get(j).put("expanded", "0");
								}
								treeNodes.addAll(position + 1, childTreeNodes);
								treeNodePosition.put("expanded", "1");
								mtva.setTreeNodes(treeNodes);
								mtva.notifyDataSetChanged();
							}
						}
					}
				}
			};
			// The adapter is built on treeNodes, so the list and the adapter start out sharing the
			// same rows.
			listView = UICreator.createListView(this,
					new MClientTreeLookupViewAdapter(ActivityTreeLookup.this,
							treeNodes), itemClickListener);
			LinearLayout linealayout = new LinearLayout(this);
			linealayout.setOrientation(LinearLayout.VERTICAL);
			LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout titleView = (LinearLayout) inflate.inflate(
					R.layout.title, null);
			// Title bar spans the width at a fixed height of 48 pixels.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					48);
			linealayout.addView(titleView, layoutParams);
			linealayout.addView(listView);
			setContentView(linealayout);
			// Set title,Button and listener(optional)
			View.OnClickListener onClickListener = new View.OnClickListener() {
				public void onClick(View v) {
					MClientFunction.notifyClicked(ActivityTreeLookup.this);
					// In multi-select mode all ids are joined: [a, b] builds ",a,b" and trimming
					// the leading comma gives "a,b"; otherwise only the first id is returned, or
					// "" when there is none.
					String keys = "";
					if (isMultiSelect) {
						for (int j = 0; j < getIdList().size(); j++) {
							keys = keys + "," + getIdList().get(j);
						}
						if (keys.length() > 0) {
							keys = keys.substring(1);
						}
					} else {
						if (getIdList().size() > 0)
							keys = getIdList().get(0);
					}
					// Labels are always all joined, whatever the select mode.
					String labels = "";
					for (int k = 0; k < getLabelList().size(); k++) {
						labels += "," + getLabelList().get(k);
					}
					if (labels.length() > 0) {
						labels = labels.substring(1);
					}
					// The caller receives the ids under "key" and the labels under "description".
					Intent intent = new Intent();
					intent.putExtra("key", keys);
					intent.putExtra("description", labels);
					ActivityTreeLookup.this.setResult(Activity.RESULT_OK,
							intent);
					finish();
				}
			};
			UICreator.setTitleView(this, title, true, "确定", onClickListener);
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(this).setTitle("错误信息")
					.setMessage(e.toString())
					.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
							finish();
						}
					}).show();
		}
	}

	/**
	 * Returns the field itself, so changes made by callers alter what the title button sends back.
	 */
	public List<String> getIdList() {
		return idList;
	}

	public void setIdList(List<String> idList) {
		this.idList = idList;
	}

	public List<String> getLabelList() {
		return labelList;
	}

	public void setLabelList(List<String> labelList) {
		this.labelList = labelList;
	}

	public boolean isMultiSelect() {
		return isMultiSelect;
	}

	public void setMultiSelect(boolean isMultiSelect) {
		this.isMultiSelect = isMultiSelect;
	}

	/**
	 * Removes every row whose fatherId equals positionId and recurses on each removed row's id, so
	 * a whole subtree goes. The i-- step rechecks the row that shifted into the freed slot; for
	 * rows [A, A1, A1a, A2], collapsing A removes A1, then A1a through the recursion, then A2.
	 */
	public void removeChildTreeNodes(String positionId) {
		for (int i = 0; i < treeNodes.size(); i++) {
			if (treeNodes.get(i).containsKey("fatherId")
					&& treeNodes.get(i).get("fatherId").equals(positionId)) {
				fatherId = String.valueOf(treeNodes.get(i).get("id"));
				treeNodes.remove(i);
				i--;
				removeChildTreeNodes(fatherId);
			}
		}
	}
}
