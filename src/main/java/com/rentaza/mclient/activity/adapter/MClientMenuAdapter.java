/*
 * Adapts menu entries to rows built by UICreator.createMenuItem, reusing convertView when one is
 * given. Each entry map supplies "itemTitle", an "icon" drawable resource id and an optional
 * "listSize" string that is shown as a badge.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MClientMenuAdapter extends BaseAdapter {
	private List<Map<String,Object>> listViewList;
	private LayoutInflater inflater;
	private Context context;
	
	public MClientMenuAdapter(Context context,List<Map<String,Object>> listViewList) {
		this.context=context;
		this.listViewList = listViewList;
		inflater= LayoutInflater.from(context);
	}

	public int getCount() {
		return listViewList.size();
	}

	public Object getItem(int index) {
		return listViewList.get(index);
	}

	public long getItemId(int index) {
		return index;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 临时存放列表数据
		Map<Integer,String> listSizeMap = new HashMap<Integer,String>();
		listSizeMap.put(position, "none");
		RelativeLayout myView;
		if (convertView != null) {
			myView = (RelativeLayout) convertView;
		} else {
			//创建菜单项视图
			myView = UICreator.createMenuItem(context, inflater);
		}

		TextView MenuTitle = (TextView) myView.findViewById(R.id.MenuTitle);
		ImageView MenuImage = (ImageView) myView.findViewById(R.id.MenuImage);
		View MenuBadge = (View)myView.findViewById(R.id.MenuBadge);
		TextView BadgeText = (TextView) myView.findViewById(R.id.BadgeText);
		//设置菜单字体颜色
		UICreator.setMenuTextColor(MenuTitle);
		Map<String,Object> listModule=listViewList.get(position);
		String name=(String)listModule.get("itemTitle");
		// "icon" must be present, because a missing value fails when it is unboxed to int.
		int image=(Integer)listModule.get("icon");
		String listSize = (String)listModule.get("listSize");
		
		MenuTitle.setText(name);
		MenuImage.setImageResource(image);
		// Both branches set the badge, because a recycled row would otherwise keep the previous
		// item's badge. Passing resource 0 clears the background.
		if(listSize!=null){
			MenuBadge.setBackgroundResource(R.drawable.badge_bg2);
			BadgeText.setText(listSize);
		}
		else{
			MenuBadge.setBackgroundResource(0);
			BadgeText.setText("");
		}

		return myView;
	}

}
