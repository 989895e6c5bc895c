/*
 * Turns a list of user-info maps into list rows, building each row as a new RelativeLayout. A row
 * whose "flag" is "url" shows only a server-address header. A "data" row shows shortened party and
 * user IDs plus a check image. Tapping the image flips that map's "selected" value in place and
 * saves the whole list to the setting directory through MServerSettingInfoDAO, so the caller's
 * maps are both the display source and the saved state.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;
import com.zalralia.mclient.activity.R;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 用户数据列表适配器类
 *
 */
public class MClientUserInfoListAdapter extends BaseAdapter{
	
	/**
	 * Each map must hold a "flag" entry; "data" maps also need String "partyId" and "userId" and a
	 * Boolean "selected".
	 */
	private List<Map<String, Object>> userInfoList;
	/**
	 * Directory handed to writeUserInfo on every checkbox toggle.
	 */
	private File settingDir;
	
	public List<Map<String, Object>> getUserInfoList() {
		return userInfoList;
	}

	/**
	 * Replaces the backing list; click listeners read through getUserInfoList, so later taps act
	 * on the new list.
	 */
	public void setUserInfoList(List<Map<String, Object>> userInfoList) {
		this.userInfoList = userInfoList;
	}
	
	public MClientUserInfoListAdapter(Context context, final List<Map<String, Object>> userInfoList, final File settingDir){
		this.userInfoList = userInfoList;
		this.settingDir = settingDir;
	}

	@Override
	public int getCount() {
		return userInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return userInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		final Map<String, Object> userInfo = userInfoList.get(position);
		final RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
		// Rows whose flag is neither "url" nor "data" come back as an empty layout.
		if (userInfo.get("flag").equals("url")) {
			TextView urlTextView = UICreator.createFilePathHeadText(parent.getContext(), 1, "服务器地址 : "+userInfo.get("url"));
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,45);
			para.leftMargin = 1;
			para.rightMargin = 1;
			relativeLayout.addView(urlTextView,para);
		}
		else if (userInfo.get("flag").equals("data")) {
			TextView partyIdTextView = new TextView(parent.getContext());
			// The fixed ID 1 is what the user-ID view below anchors to with RIGHT_OF.
			partyIdTextView.setId(1);
			String partyId = (String) userInfo.get("partyId");
				// Names over eight characters are cut, so "abcdefghij" shows as "abcdefgh..".
				if(partyId.length()>8)
					partyIdTextView.setText("会员名 : " + partyId.substring(0, 8) + "..");
				else
					partyIdTextView.setText("会员名 : " + partyId);
			partyIdTextView.setMaxLines(1);
			UICreator.setListItemTextColor(partyIdTextView,Color.WHITE);
			partyIdTextView.setPadding(10, 0, 0, 0);
			partyIdTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			partyIdTextView.setEllipsize(TextUtils.TruncateAt.END);
			partyIdTextView.setTypeface(null, Typeface.NORMAL);
			RelativeLayout.LayoutParams partyIdTextViewParas = new RelativeLayout.LayoutParams(
					140,40);
			partyIdTextViewParas.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			relativeLayout.addView(partyIdTextView, partyIdTextViewParas);
			
			TextView userIdTextView = new TextView(parent.getContext());
			userIdTextView.setId(2);
			
			String userId = (String) userInfo.get("userId");
				if(userId.length()>8)
					userIdTextView.setText("用户名 : " + userId.substring(0, 8) + "..");
				else
					userIdTextView.setText("用户名 : " + userId);
			userIdTextView.setMaxLines(1);
			UICreator.setListItemTextColor(userIdTextView,Color.WHITE);
			userIdTextView.setPadding(8, 0, 0, 0);
			userIdTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			userIdTextView.setEllipsize(TextUtils.TruncateAt.END);
			userIdTextView.setTypeface(null, Typeface.NORMAL);
			RelativeLayout.LayoutParams userIdTextViewParas = new RelativeLayout.LayoutParams(
					140,40);
			// Places this view after the party-ID view (ID 1) instead of on top of it at the left
			// edge.
			userIdTextViewParas.addRule(RelativeLayout.RIGHT_OF,1);
			relativeLayout.addView(userIdTextView, userIdTextViewParas);
			
			final ImageView imageView = new ImageView(parent.getContext());
			// The value is cast to Boolean and unboxed, so the "selected" entry must be present.
			if((Boolean) userInfo.get("selected"))
				imageView.setImageResource(R.drawable.menu_item_checked);
			else
				imageView.setImageResource(R.drawable.menu_item_unchecked);
			View.OnClickListener imageViewListener = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Looks the map up again by the captured position rather than reusing the
					// outer map, so the toggle hits whatever map now sits at that position.
					Map<String, Object> userInfo = getUserInfoList().get(position);
					// The toggle is written into the shared map, so a rebuilt row shows the new
					// state; the full list, not only this map, is then saved.
					userInfo.put("selected", !((Boolean) userInfo.get("selected")));
					if((Boolean) userInfo.get("selected"))
						imageView.setImageResource(R.drawable.menu_item_checked);
					else
						imageView.setImageResource(R.drawable.menu_item_unchecked);
					//存储用户数据信息到配置文件中
					MServerSettingInfoDAO.getInstance().writeUserInfo(settingDir, userInfoList);
				}
			};
			imageView.setOnClickListener(imageViewListener);
			imageView.setId(3);
			RelativeLayout.LayoutParams imageViewParas = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,40);
			imageViewParas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imageView.setPadding(0, 0, 20, 0);
			relativeLayout.addView(imageView, imageViewParas);
			
			// Only data rows get this background; url rows have none set here.
			UICreator.setListItemBackground(relativeLayout,2);
		}
		return relativeLayout;
	}
	
}
