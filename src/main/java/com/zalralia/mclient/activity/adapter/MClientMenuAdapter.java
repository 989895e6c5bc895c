/*
 * Fills a menu list from item maps that hold "itemTitle", an Integer "icon" resource id and an
 * optional "listSize" string. getView reuses a recycled RelativeLayout or builds one with
 * UICreator.createMenuItem. It then finds the title, icon and badge views by resource id and fills
 * them from the item at that position.
 */
package com.zalralia.mclient.activity.adapter;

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

	private Context context;
	private List<Map<String, Object>> listViewList;
	private LayoutInflater inflater;
 
	public MClientMenuAdapter(Context context,
			List<Map<String, Object>> listViewList) {
		this.context = context;
		this.listViewList = listViewList;
		inflater = LayoutInflater.from(context);

		
	}

	@Override
	public int getCount() {
		return listViewList.size();
	}

	@Override
	public Object getItem(int position) {
		return listViewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return  position;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		Map<Integer,String> listSizeMap=new HashMap<Integer,String>();
		listSizeMap.put(position, "none");
		
		RelativeLayout menuView;
		// A recycled view keeps the previous item's contents, so every view below is set again on
		// each call.
		if (convertView != null) {
			menuView = (RelativeLayout) convertView;
			
		} else {
			menuView = UICreator.createMenuItem(context, inflater);
		}
		
		TextView menuTitle = (TextView) menuView.findViewById(R.id.MenuTitle);
		ImageView menuImage = (ImageView) menuView.findViewById(R.id.MenuImage);
		View menuBadge =  menuView.findViewById(R.id.MenuBadge);
		TextView badgeText =  (TextView) menuView.findViewById(R.id.BadgeText);

		UICreator.setMenuTextColor(menuTitle);		
		
		Map<String, Object> item = listViewList.get(position);
		String title = (String) item.get("itemTitle");
		// The item must hold "icon" as an Integer; a missing value throws when it is unboxed.
		int image = (Integer) item.get("icon");
		String size = (String) item.get("listSize");

		menuTitle.setText(title);
		menuImage.setImageResource(image);
		
		// With no listSize, the badge background and text are cleared explicitly, since a recycled
		// view may still show an earlier item's badge.
		if (size != null) {
			menuBadge.setBackgroundResource(R.drawable.badge_bg2);
			badgeText.setText(size);
		}else{
			menuBadge.setBackgroundResource(0);
			badgeText.setText("");	
		}
			
		return menuView;
	}

}
