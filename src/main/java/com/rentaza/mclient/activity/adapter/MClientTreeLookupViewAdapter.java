/*
 * Builds one row per tree node map for a lookup screen whose context must be an
 * ActivityTreeLookup, drawing an expand arrow, an indented label and, for nodes flagged "es", a
 * selection checkbox. The constructor takes the selected id list, label list and multi-select flag
 * from the activity. Each checkbox starts checked when the node's "id" is in the id list, and
 * every click writes both lists back to the activity. In multi-select mode a click adds or removes
 * the node's id and label. In single-select mode a click replaces both lists with new ones holding
 * at most the clicked node, then redraws every row.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.ActivityTreeLookup;
import com.zalralia.mclient.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MClientTreeLookupViewAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String,Object>> treeNodes;
	private List<String> idList ;
	private List<String> labelList;
	private boolean isMultiSelect;
	private ActivityTreeLookup activityTree;
	
	/**
	 * The cast throws ClassCastException unless the context is an ActivityTreeLookup; the
	 * selection lists are kept as returned, so the click handlers below edit those same list
	 * objects in multi-select mode.
	 */
	public MClientTreeLookupViewAdapter(Context context,List<Map<String,Object>> treeNodes) {
		this.context = context;
		this.treeNodes = treeNodes;
		activityTree=(ActivityTreeLookup) context;
		//获取从ActivityTreeLookup传过来的已选列表
		idList=activityTree.getIdList(); 
		labelList=activityTree.getLabelList();
		
		isMultiSelect=activityTree.isMultiSelect();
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

	/**
	 * A new RelativeLayout is built on every call and convertView is ignored; when the node list
	 * is empty the method returns null. Ids 1, 2 and 3 tie the arrow, label and checkbox together
	 * through the RelativeLayout rules.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout relativeLayout = null;
		if (this.treeNodes.size() > 0) {
			Log.i("MClientTreeLookupViewAdapter","MClientTreeLookupViewAdapter");
			final Map<String, Object> treeNode = this.treeNodes.get(position);

			relativeLayout = new RelativeLayout(parent.getContext());

			ImageView imageView = new ImageView(parent.getContext());
			final CheckBox checkBox = new CheckBox(parent.getContext());
			checkBox.setMaxLines(1);
			checkBox.setId(3);
			checkBox.setGravity(Gravity.CENTER_VERTICAL);
			imageView.setId(1);
			// A node marked as having children ("hc" true) or already holding a loaded child list
			// ("ns") shows a right arrow when "expanded" is "0" and a down arrow otherwise; such a
			// node must carry "expanded" or equals throws. A node without "hc" gets no icon.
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
			
			// Indent is 20 px per tree level plus a 10 px base, so a node at stage 2 gets 50 px of
			// left padding.
			imageView.setPadding(stage * 20 + 10, 0, 0, 0);

			LayoutParams imageViewLp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, MClientFunction.dip2px(
							this.context, 45));
			imageViewLp.addRule(RelativeLayout.ALIGN_LEFT);
			relativeLayout.addView(imageView, imageViewLp);

			String label = (String) treeNode.get("lbl");
			
			TextView labelText = new TextView(parent.getContext());

			labelText.setId(2);
			labelText.setText(label);
			labelText.setMaxLines(2); //最大行2
			labelText.setTextSize(16.0F);
			labelText.setPadding(10, 0, 0, 0);
			labelText.setGravity(Gravity.LEFT |Gravity.CENTER_VERTICAL);
			labelText.setEllipsize(TextUtils.TruncateAt.END);
			labelText.setTypeface(null,Typeface.NORMAL);

			UICreator.setFormFieldLabelTextColor(labelText);

			LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, MClientFunction.dip2px(
							this.context, 45));
			lp.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
			lp.addRule(RelativeLayout.LEFT_OF, checkBox.getId());
			relativeLayout.addView(labelText, lp);
			
			final String key=(String)treeNode.get("id");
			final String description =(String)treeNode.get("lbl");
			// Only nodes with "es" set to true get a checkbox; null or empty ids in the selection
			// list are skipped when matching the node's id.
			if(treeNode.containsKey("es")&&(Boolean)treeNode.get("es")){
				boolean isSelected=false;
				for(String id:idList){
					if(id!=null&&!id.equals("")){
						if(id.equals(key)){
							isSelected=true;
							break;
					}
					}
				}
				
				checkBox.setChecked(isSelected);

				if(isMultiSelect){ //是否为多选
					OnClickListener checkboxClickListener = new OnClickListener() {
						
						
						@Override
						public void onClick(View v) {
							
							// By the time onClick runs the CheckBox has already toggled, so
							// isChecked gives the new state. List.remove(Object) drops only the
							// first equal entry, and labels are matched by text alone.
							if(checkBox.isChecked()){
								idList.add(key);
								labelList.add(description);
							}else{
								if(idList.contains(key)){
									idList.remove(key);
								}
								if(labelList.contains(description)){
									labelList.remove(description);
								}
								
							}
							activityTree.setIdList(idList);   
							activityTree.setLabelList(labelList);
						}
					};
					
					checkBox.setOnClickListener(checkboxClickListener);
				}else{                   //单选
					OnClickListener checkboxClickListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Fresh lists drop any earlier selection, so unchecking the current
							// box leaves both lists empty.
							idList = new ArrayList<String>();
							labelList = new ArrayList<String>();
							if(checkBox.isChecked()){
								idList.add(key);
								labelList.add(description);
							}
							activityTree.setIdList(idList);   
							activityTree.setLabelList(labelList);
							// Rebuilding the rows re-runs the id match against the new one-element
							// list, which unchecks every other row.
							notifyDataSetChanged();
						}
					};
					
					checkBox.setOnClickListener(checkboxClickListener);
				}
				
				
				// The checkbox box is a fixed 70 by 70 pixels, not dip-scaled like the 45 dip row
				// height.
				LayoutParams lpc = new RelativeLayout.LayoutParams(70, 70);
				lpc.setMargins(0, 3, 5, 3);
				lpc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				relativeLayout.addView(checkBox, lpc);
			}

			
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

}
