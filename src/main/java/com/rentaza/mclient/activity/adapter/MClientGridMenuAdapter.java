/*
 * Adapter for a grid menu: each map item gives an "itemTitle", an Integer "icon" resource id and
 * an optional "listSize" string shown as a badge. Cells are inflated from grid_menu only when no
 * view is recycled, and every field is set again on each bind.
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

import java.util.List;
import java.util.Map;

public class MClientGridMenuAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> gridViewList;
	private LayoutInflater inflater;
	public MClientGridMenuAdapter(Context context,List<Map<String, Object>> gridViewList) {
		super();
		this.context = context;
		this.gridViewList = gridViewList;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return gridViewList.size();
	}

	@Override
	public Object getItem(int position) {
		return gridViewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout menuView;
		if(convertView!=null){
			menuView = (RelativeLayout) convertView;
		}else{
			menuView = (RelativeLayout)inflater.inflate(R.layout.grid_menu, null);
		}
		
		TextView menuTitle = (TextView)menuView.findViewById(R.id.MenuTitle);
		ImageView menuImage = (ImageView)menuView.findViewById(R.id.MenuImage);
		View relDiv = (View)menuView.findViewById(R.id.MenuBadge);
		TextView menuNum = (TextView)menuView.findViewById(R.id.BadgeText);
		UICreator.setMenuTextColor(menuTitle);
		
		//1.提取数据
		Map<String, Object> item=gridViewList.get(position);
		String itemTitle=(String)item.get("itemTitle");
		// The icon entry must be a non-null Integer, or the unboxing fails.
		int icon=(Integer)item.get("icon");
		String listSize=(String)item.get("listSize");
		
		//2.设置数据
		menuTitle.setText(itemTitle);
		menuImage.setImageResource(icon);
		
		// The badge shows only when listSize is present; otherwise its background and text are
		// cleared, so a recycled cell does not keep an old count.
		if(listSize!= null) {
			relDiv.setBackgroundResource(R.drawable.badge_bg2);
			menuNum.setText(listSize);
		}else {
			relDiv.setBackgroundResource(0);
			menuNum.setText("");
		}
		return menuView;
	}
	
}
