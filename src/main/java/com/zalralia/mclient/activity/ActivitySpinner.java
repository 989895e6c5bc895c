/*
 * Shows a list of option maps passed in the launching intent and returns the user's choice to the
 * caller, with layout and rows supplied by UICreator and MClientSpinnerAdapter. In single-select
 * mode a row tap returns that row's whole map under "item" with result code 1 and finishes at
 * once. In multi-select mode a tap toggles a "selected" Boolean stored in the row map itself, and
 * the title-bar button gathers the "v" value of every checked row into "items" with result code 2.
 * Any exception during setup shows a dialog whose button closes the activity.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.Context;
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
import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.adapter.MClientSpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySpinner extends ActivityBase {

	/**
	 * Row maps from the "itemList" extra; multi-select state is written straight into these maps,
	 * so the adapter and the confirm button read the same flags.
	 */
	private List<Map<String, Object>> itemList;
	private List<String> selectedItems;
	private boolean isMultiSelect;
	private ListView listView;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Must run before setContentView, because Android rejects window feature requests once
			// content has been set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				itemList = (List<Map<String, Object>>) extras.get("itemList");
				selectedItems = (List<String>) extras.get("selectedItems");
				// getBoolean yields false when the key is absent, so a missing flag means
				// single-select.
				isMultiSelect = extras.getBoolean("isMultiSelect");
			}

			AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MClientFunction.notifyClicked(ActivitySpinner.this);
					Log.d("M-Client", "OnItemClickListener");

					if (isMultiSelect) {
						boolean isSelected = false;
						// A missing "selected" key counts as unchecked: the first tap on a fresh
						// row stores true and a second tap stores false.
						Object selected = itemList.get(position).get("selected");
						if (selected != null) {
							isSelected = (Boolean) itemList.get(position).get("selected");
						}
						itemList.get(position).put("selected", !isSelected);
						((MClientSpinnerAdapter) parent.getAdapter()).notifyDataSetChanged();
					} else {
						Map<String, Object> item = itemList.get(position);
						Intent intent = new Intent();
						// The cast picks the Serializable putExtra overload, so the row map must
						// really be a HashMap.
						intent.putExtra("item", (HashMap<String, Object>) item);
						// Code 1 marks a single pick and code 2 below marks a multi pick, so the
						// caller can tell the two result shapes apart.
						setResult(1, intent);
						finish();
					}
				}
			};

			MClientSpinnerAdapter adapter = new MClientSpinnerAdapter(ActivitySpinner.this, itemList, selectedItems, isMultiSelect);
			listView = UICreator.createListView(ActivitySpinner.this, adapter, itemListener);

			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout titleLayout = (LinearLayout) inflater.inflate(R.layout.title, null);
			// The title bar gets a fixed height of 48 pixels, because LayoutParams sizes are in
			// pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 48);
			linearLayout.addView(titleLayout, params);

			linearLayout.addView(listView);
			setContentView(linearLayout);

			// Only multi-select gets a confirm button, since single-select finishes on the first
			// tap.
			if (isMultiSelect) {
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MClientFunction.notifyClicked(ActivitySpinner.this);
						List<Object> selectedList = new ArrayList<Object>();
						for (Map<String, Object> item : itemList) {
							Object selected = item.get("selected");
							boolean isChecked = (selected != null) ? (Boolean) selected : false;
							if (isChecked) {
								// Only the "v" values are returned, in itemList order, not the
								// whole row maps.
								selectedList.add(item.get("v"));
							}
						}
						Intent intent = new Intent();
						intent.putExtra("items", (ArrayList<Object>) selectedList);
						setResult(2, intent);
						finish();
					}
				};
				UICreator.setTitleView(this, "选择列表", true, "确定", listener);
			} else {
				UICreator.setTitleView(this, "选择列表", true, null, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(ActivitySpinner.this)
			.setTitle("错误信息").setMessage(e.toString())
			.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ActivitySpinner.this.finish();
				}
			}).show();
		}

	}
}
