/*
 * Adapts a list of tree node maps for a context that must be an ActivityTree2, giving all drawing
 * of a row to MClientTreeViewItemView through setData(position, node). Unlike the other tree
 * adapters it reuses convertView instead of building a new layout on every call.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalralia.mclient.activity.ActivityTree2;

import java.util.List;
import java.util.Map;

public class MClientTreeView2Adapter extends BaseAdapter {

	private String fatherId = "";
	private Context context;
	private List<Map<String,Object>> treeNodes;
	private ActivityTree2 activityTree;

	public MClientTreeView2Adapter(Context context,List<Map<String,Object>> treeNodes) {
		this.context = context;
		this.treeNodes = treeNodes;
		
		activityTree=(ActivityTree2) context;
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
	 * A recycled view is cast straight back, which holds because this adapter only ever returns
	 * MClientTreeViewItemView rows; setData must fully refresh the view, since it may still show
	 * an earlier node.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.i("MClientTreeView2Adapter","MClientTreeView2Adapter");
		MClientTreeViewItemView itemView = null;
		if(convertView==null){
			itemView = new MClientTreeViewItemView(context);
		}else{
			itemView = (MClientTreeViewItemView)convertView;
		}
		itemView.setData(position, this.treeNodes.get(position));


		return itemView;
	}

	public List<Map<String, Object>> getTreeNodes() {
		return treeNodes;
	}

	public void setTreeNodes(List<Map<String, Object>> treeNodes) {
		this.treeNodes = treeNodes;
	}

}
