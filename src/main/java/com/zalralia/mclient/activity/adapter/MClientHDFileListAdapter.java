/*
 * Adapter that shows a file list from maps with the keys "fname", "isfod" (a Boolean folder flag),
 * an optional "flag" ("home" or "up"), "size" and "ctime". Each getView call builds a new
 * RelativeLayout row with an icon (id 1) and a name (id 2) beside it. Entries without a "flag" key
 * also get a time line (id 3) under the icon and a right-aligned size (id 4) under the name. Rows
 * for the "home" and "up" flags are 55 px tall instead of 35.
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

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.R;

import java.util.List;
import java.util.Map;

public class MClientHDFileListAdapter extends BaseAdapter
{
	private List<Map<String, Object>> fileInfos;

	public MClientHDFileListAdapter(Context context, List<Map<String, Object>> fileInfos)
	{
		this.fileInfos = fileInfos;
	}

	@Override
	public int getCount()
	{
		return fileInfos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return fileInfos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RelativeLayout listItemLayout = null;
		// With an empty list the method returns null.
		if (fileInfos.size() > 0)
		{
			listItemLayout = new RelativeLayout(parent.getContext());
			Map<String, Object> tempFileInfo = fileInfos.get(position);
			// "fname" must be present, since the suffix is taken from it just below.
			String fileTitle = (String) tempFileInfo.get("fname");
			ImageView fileImage = new ImageView(parent.getContext());
			fileImage.setId(1);
			// 根据文件名称选择对应图片显示
			String suffix = fileTitle.substring(fileTitle.lastIndexOf(".") + 1, fileTitle.length()).toLowerCase();
			MClientFunction.setImageViewDrawable(fileImage, suffix);

			// The icon is decided by overwriting, in this order: suffix icon, then folder, then
			// home or up, so the last match wins. "isfod" must be a non-null Boolean.
			if ((Boolean) tempFileInfo.get("isfod"))
			{
				fileImage.setImageResource(R.drawable.folder_default);
			}

			// The null check runs before equals, so entries without a flag pass through this test.
			if (tempFileInfo.get("flag") != null && tempFileInfo.get("flag").equals("home"))
			{
				fileImage.setImageResource(R.drawable.folder_home);
			}

			if (tempFileInfo.get("flag") != null && tempFileInfo.get("flag").equals("up"))
			{
				fileImage.setImageResource(R.drawable.folder_up);
			}

			fileImage.setPadding(10, 0, 0, 0);
			RelativeLayout.LayoutParams fileImageViewParam = new RelativeLayout.LayoutParams(35, 35);
			// "home" and "up" rows use a taller 55-px icon cell, and the name cell below matches
			// it.
			if (tempFileInfo.containsKey("flag") && (tempFileInfo.get("flag").equals("home") || tempFileInfo.get("flag").equals("up")))
			{
				fileImageViewParam = new RelativeLayout.LayoutParams(35, 55);
			}
			fileImageViewParam.addRule(RelativeLayout.ALIGN_LEFT);
			listItemLayout.addView(fileImage, fileImageViewParam);

			TextView fileTextView = new TextView(parent.getContext());
			UICreator.setListItemTextColor(fileTextView, Color.WHITE);
			fileTextView.setId(2);
			fileTextView.setText(fileTitle);
			fileTextView.setMaxLines(1);
			fileTextView.setTextSize(16);
			fileTextView.setPadding(10, 0, 0, 0);
			fileTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			fileTextView.setEllipsize(TextUtils.TruncateAt.END);
			fileTextView.setTypeface(null, Typeface.NORMAL);
			// The name cell is the screen width minus 55 px wide, and it is placed right of the
			// icon.
			RelativeLayout.LayoutParams fileTextViewParam = new RelativeLayout.LayoutParams(MClientFunction.getWidthPixels() - 55, 35);
			if (tempFileInfo.containsKey("flag") && (tempFileInfo.get("flag").equals("home") || tempFileInfo.get("flag").equals("up")))
			{
				fileTextViewParam = new RelativeLayout.LayoutParams(MClientFunction.getWidthPixels() - 55, 55);
			}
			fileTextViewParam.addRule(RelativeLayout.RIGHT_OF, 1);
			listItemLayout.addView(fileTextView, fileTextViewParam);

			// The time and size lines are added only when no "flag" key is present at all,
			// whatever its value.
			if (!tempFileInfo.containsKey("flag"))
			{
				String fileSize = (String) tempFileInfo.get("size");
				String fileTime = (String) tempFileInfo.get("ctime");
				TextView fileCTimeTextView = new TextView(parent.getContext());
				UICreator.setListItemTextColor(fileCTimeTextView, Color.WHITE);
				fileCTimeTextView.setId(3);
				fileCTimeTextView.setText(fileTime);
				fileCTimeTextView.setMaxLines(1);
				fileCTimeTextView.setPadding(10, 0, 0, 0);
				fileCTimeTextView.setTextSize(12);
				fileCTimeTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				fileCTimeTextView.setEllipsize(TextUtils.TruncateAt.END);
				fileCTimeTextView.setTypeface(null, Typeface.NORMAL);
				RelativeLayout.LayoutParams fileCTimeTextViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 20);
				// The time is placed below the icon (id 1) and the size below the name (id 2),
				// with an 8-px right margin against the parent's right edge.
				fileCTimeTextViewParam.addRule(RelativeLayout.BELOW, 1);
				listItemLayout.addView(fileCTimeTextView, fileCTimeTextViewParam);

				TextView fileSizeTextView = new TextView(parent.getContext());
				UICreator.setListItemTextColor(fileSizeTextView, Color.WHITE);
				fileSizeTextView.setId(4);
				fileSizeTextView.setText(fileSize);
				fileSizeTextView.setMaxLines(1);
				fileSizeTextView.setTextSize(12);
				fileSizeTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				fileSizeTextView.setEllipsize(TextUtils.TruncateAt.END);
				fileSizeTextView.setTypeface(null, Typeface.NORMAL);
				RelativeLayout.LayoutParams fileSizeTextViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 20);
				fileSizeTextViewParam.setMargins(0, 0, 8, 0);
				fileSizeTextViewParam.addRule(RelativeLayout.BELOW, 2);
				fileSizeTextViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				listItemLayout.addView(fileSizeTextView, fileSizeTextViewParam);
			}
			// The background is chosen from the position once all children are in place.
			UICreator.setListItemBackground(listItemLayout, position);
		}
		return listItemLayout;
	}

}
