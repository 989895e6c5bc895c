/*
 * Lets the user drill into a tree one level at a time in a grid and pick a leaf, returning its id
 * and label to the caller. selectedTreeNodes is a breadcrumb stack whose first entry is a
 * synthetic top node wrapping the root list, and generateSelectedView draws one button per entry
 * with the entry's stack index as its view id. Tapping a node whose "ns" is a non-empty list
 * pushes it and shows its children, while tapping any other node returns "key" and "description"
 * with RESULT_OK. Tapping a breadcrumb pops the deeper entries and restores that level. Search
 * text reaches the adapter's filter through a Handler, and each node's "prop" map toggles the
 * search box and a hint label.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.adapter.MClientTreeView2Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形结构下拉选择
 */
public class ActivityTree2Lookup extends ActivityBase {
	/**
	 * Starts as an empty map and is replaced by the "treeData" extra, whose "ns" list is the root
	 * level and whose "lbl" is the screen title.
	 */
	private Map<String, Object> treeData = new HashMap<String, Object>();
	private List<Map<String, Object>> treeNodes;

	private String label;
	private GridView treeNodeView;
	private LinearLayout treeSelectedLayout;

	private TextView indicationText;
	private HorizontalScrollView horizontalScrollView;
	private MClientTreeView2Adapter nodeAdapter;

	/**
	 * idList and labelList are rebuilt on each leaf pick, so each holds exactly one entry when the
	 * result is sent.
	 */
	private List<String> idList;
	private List<String> labelList;
	private String selectedId;
	private String selectedLabel;
	/**
	 * The breadcrumb stack: entry i is drawn as the button with id i, and entry 0 is always the
	 * synthetic top node.
	 */
	private List<Map<String, Object>> selectedTreeNodes;

	private EditText searchEt;


	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedTreeNodes = new ArrayList<Map<String, Object>>();
		idList = new ArrayList<String>();
		labelList = new ArrayList<String>();

		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Log.i("tree2", "tree2");
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				treeData = (Map<String, Object>) extras.get("treeData");
				selectedId = extras.getString("selectedId");
				selectedLabel = extras.getString("selectedLabel");
			}
			if (treeData.containsKey("ns")) {
				treeNodes = (List<Map<String, Object>>) treeData.get("ns");
			}
			for (int i = 0; i < treeNodes.size(); i++) {
				Map<String, Object> treeNode = treeNodes.get(i);
				treeNode.put("stage", 0);
				treeNode.put("index", i);
			}
			if (treeData.containsKey("lbl")) {
				label = (String) treeData.get("lbl");
			}
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			LinearLayout titleLayout = (LinearLayout) inflater.inflate(R.layout.title, null);
			linearLayout.addView(titleLayout);

			LinearLayout settingLayout = (LinearLayout) inflater.inflate(R.layout.tree, null);
			linearLayout.addView(settingLayout);

			setContentView(linearLayout);
			UICreator.setTitleView(this, label, true, null, null);

			// The synthetic top node wraps the root list so that breadcrumb button 0 goes back to
			// the root level; it has no "prop", so returning to it leaves the search box and hint
			// label unchanged.
			Map<String, Object> topTreeNode = new HashMap<String, Object>();
			topTreeNode.put("lbl", "顶级");
			topTreeNode.put("ns", treeNodes);

			selectedTreeNodes.add(topTreeNode);

			treeSelectedLayout = (LinearLayout) findViewById(R.id.treeSelectedView);
			horizontalScrollView = (HorizontalScrollView) findViewById(R.id.treeScrollView);
			UICreator.setListItemBackground(horizontalScrollView, 0);
			//设置底层列表
			treeNodeView = (GridView) findViewById(R.id.treeNodes);
			treeNodeView.setVerticalScrollBarEnabled(false);
			treeNodeView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			nodeAdapter = new MClientTreeView2Adapter(this, treeNodes);
			treeNodeView.setAdapter(nodeAdapter);
			indicationText = (TextView) findViewById(R.id.indicationText);
			// The hint label stays hidden until a level's "prop" supplies a "label".
			indicationText.setVisibility(View.GONE);
			if (treeNodes.size() == 0) {
				treeNodeView.setVisibility(View.GONE);
			}

			treeNodeView.setOnItemClickListener(itemClickListener);
			generateSelectedView();

			searchEt = (EditText)findViewById(R.id.searchEdit);
			searchEt.setVisibility(View.VISIBLE);
			searchEt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Every edit posts the lowercased, trimmed text as what 0; the Handler runs
					// the filter on the looper of the thread that built the activity.
					textFilterHandler.sendMessage(textFilterHandler.obtainMessage(0, searchEt.getText().toString().toLowerCase().trim()));
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(ActivityTree2Lookup.this)
			.setTitle("信息提示").setMessage(e.toString())
			.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ActivityTree2Lookup.this.finish();
				}
			}).show();
		}
	}

	Handler textFilterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			nodeAdapter.filtDatas(text);
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MClientFunction.notifyClicked(ActivityTree2Lookup.this);

			// The node is read from nodeAdapter rather than from the parent view.
			Map<String, Object> treeNodePosition = (Map<String, Object>) nodeAdapter.getItem(position);
			Log.d("treeNodePosition", "" + treeNodePosition);
			Object children = treeNodePosition.get("ns");
			// A node counts as a branch only when "ns" is a non-empty List; a missing or empty
			// "ns" makes it a selectable leaf.
			if (children instanceof List && !((List<?>) children).isEmpty()) {
				// Clearing the text also fires the watcher, which posts an empty filter for the
				// level being switched to.
				searchEt.setText("");
				nodeAdapter.setTreeNodes((List<Map<String, Object>>) children, null);
				nodeAdapter.notifyDataSetChanged();
				selectedTreeNodes.add(treeNodePosition);
				// The entered node's "prop" configures search and the hint label for the new
				// level.
				if (treeNodePosition.containsKey("prop")) {
					updateProp((Map<String, Object>) treeNodePosition.get("prop"));
				}
				generateSelectedView();
				return;
			}
			// Fresh lists ensure that only the tapped leaf is returned.
			idList = new ArrayList<String>();
			labelList = new ArrayList<String>();
			String tempId = (String)treeNodePosition.get("id");
			String tempLabel = (String)treeNodePosition.get("lbl");
			idList.add(tempId);
			labelList.add(tempLabel);

			String keys = "";
			boolean isMultiSelect = false;	//单选
			if (isMultiSelect) {	//多选
				for (int i=0; i<idList.size();i++){
					keys += "," + idList.get(i);
				}
				if (keys.length()>0) {
					keys = keys.substring(1);
				}
			} else {
				if (idList.size()>0) {
					// In the single-select path the key is the one collected id.
					keys = idList.get(0);
				}
			}

			// Labels are joined with commas: one label "A" builds ",A" and substring(1) gives "A".
			String descriptions = "";
			for (int i=0; i<labelList.size();i++){
				descriptions += "," + labelList.get(i);
			}
			if (descriptions.length()>0) {
				descriptions = descriptions.substring(1);
			}

			Intent intent = new Intent();
			// The caller receives "key" and "description" with RESULT_OK.
			intent.putExtra("key", keys);
			intent.putExtra("description", descriptions);
			setResult(RESULT_OK, intent);
			finish();
		}
	};


	View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			// The button id equals its stack index, which was set in generateSelectedView; ids
			// outside the stack are ignored.
			if (viewId < selectedTreeNodes.size()) {

				searchEt.setText("");

				Map<String, Object> treeNode = selectedTreeNodes.get(viewId);
				if (treeNode.containsKey("ns")) {
					List<Map<String, Object>> treeNodes = (List<Map<String, Object>>) treeNode.get("ns");
					nodeAdapter.setTreeNodes(treeNodes,null);
					nodeAdapter.notifyDataSetChanged();
					// Pops every entry deeper than the tapped one: with a stack of size 4 and
					// button 1 tapped, i stays at 2 through the i-- step, so entries at indices 2
					// and 3 are removed and the size ends at 2.
					for (int i = viewId + 1; i < selectedTreeNodes.size(); i++) {
						selectedTreeNodes.remove(i);
						i--;
					}
				}
				if (treeNode.containsKey("prop")) {
					updateProp((Map<String, Object>)treeNode.get("prop"));
				}
				generateSelectedView();
			}
		}
	};

	/**
	 * A null prop changes nothing. "search" is read through Boolean.valueOf of its string form, so
	 * only "true" in any letter case shows the box, and a missing key hides it. "label" shows the
	 * hint text, and its absence hides the hint.
	 */
	private void updateProp(Map<String, Object> prop) {
		if (prop != null) {
			Log.d("uppop", prop.toString());
			if (prop.containsKey("search")) {
				boolean search = Boolean.valueOf(String.valueOf(prop.get("search")));
				Log.d("search", "" + search);
				if (search) {
					searchEt.setText("");
					searchEt.setVisibility(View.VISIBLE);
				} else {
					searchEt.setVisibility(View.GONE);
				}
			} else {
				searchEt.setVisibility(View.GONE);
			}
			if (prop.containsKey("label")) {
				String lbl = String.valueOf(prop.get("label"));
				indicationText.setVisibility(View.VISIBLE);
				indicationText.setText(lbl);
			} else {
				indicationText.setVisibility(View.GONE);
			}
		}
	}



	/**
	 * Rebuilds every breadcrumb button from the stack, then scrolls so that the right end stays in
	 * view.
	 */
	private void generateSelectedView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 0, 5, 0);
		treeSelectedLayout.removeAllViews();

		for (int i = 0; i < selectedTreeNodes.size(); i++) {
			Map<String, Object> treeNode = selectedTreeNodes.get(i);
			String label = (String)treeNode.get("lbl");

			Button button = new Button(this);
			// The id links the button back to its stack index for onClickListener.
			button.setId(i);
			button.setTag(treeNode);
			button.setText(label);
			button.setBackgroundResource(R.drawable.default_tree_node_selector);

			button.setOnClickListener(onClickListener);
			treeSelectedLayout.addView(button, params);
		}
		//初始化滚动条
		int diff = treeSelectedLayout.getMeasuredWidth() - horizontalScrollView.getWidth();
		if (diff < 0) {
			diff = 0;
		}
		horizontalScrollView.scrollTo(diff, 0);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled. REFRESH reloads this screen, GO_URL runs the map in
		// "__MCLIENT_GO_URL", and the remaining codes are passed on to this activity's caller
		// before it finishes.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case ACTIVITY_RESULT_CODE_REFRESH:
				refreshActivity();
				break;
			case ACTIVITY_RESULT_CODE_GO_URL:
				Map<String, Object> url = (Map<String, Object>) data.getExtras().get("__MCLIENT_GO_URL");
				UrlAction.doAction(ActivityTree2Lookup.this, url, new HashMap<String, Object>());
				break;
			case ACTIVITY_RESULT_CODE_LOGOUT:
				setResult(ACTIVITY_RESULT_CODE_LOGOUT);
				finish();
				break;
			case ACTIVITY_RESULT_CODE_EXIT:
				setResult(ACTIVITY_RESULT_CODE_EXIT);
				finish();
				break;
			case ACTIVITY_RESULT_CODE_GO_INDEX:
				setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
				finish();
				break;
			case ACTIVITY_RESULT_CODE_USER_CHANGED:
				setResult(ACTIVITY_RESULT_CODE_USER_CHANGED);
				finish();
				break;
			}
			break;
		}
	}
}
