/*
 * Adapter for a file-chooser list. Each entry of filePathList is either the marker "home", the
 * marker "up", or a file system path. getView builds a new RelativeLayout row on each call, with
 * an icon (id 1) and a one-line name (id 2) placed to the right of it. The context argument is not
 * stored.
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

import java.io.File;
import java.util.List;

//文件适配操作
public class MClientFileChoiceAdapter extends BaseAdapter
{
	private List<String> filePathList;//文件路径列表

	public MClientFileChoiceAdapter(Context context, List<String> filePathList)
	{
		this.filePathList = filePathList;
	}

	@Override
	public int getCount()
	{
		return filePathList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return filePathList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RelativeLayout itemLayout = null;
		// With an empty list the method returns null.
		if (filePathList.size() > 0)
		{
			itemLayout = new RelativeLayout(parent.getContext());
			String filePath = filePathList.get(position);
			File itemFile = null;

			// 绑定图标
			ImageView itemImageView = new ImageView(parent.getContext());
			itemImageView.setId(1);
			// The two markers are checked before any File is made, so itemFile stays null for
			// them; the name branch below relies on the same order.
			if (filePath.equals("home"))
			{
				itemImageView.setImageResource(R.drawable.folder_home);
			} else if (filePath.equals("up"))
			{
				itemImageView.setImageResource(R.drawable.folder_up);
			} else
			{
				itemFile = new File(filePath);
				if (itemFile.isFile())
				{
					// The suffix is the text after the last dot, lowercased, e.g. "Report.PDF"
					// gives "pdf"; a name with no dot gives lastIndexOf -1, so the whole name is
					// used.
					String suffix = itemFile.getName().substring(itemFile.getName().lastIndexOf(".") + 1, itemFile.getName().length()).toLowerCase();
					MClientFunction.setImageViewDrawable(itemImageView, suffix);
				} else
				{
					// Anything that is not a regular file, including directories and paths that do
					// not exist, gets the folder icon.
					itemImageView.setImageResource(R.drawable.folder_default);// 文件夹图标
				}
			}
			itemImageView.setPadding(15, 0, 0, 0);
			RelativeLayout.LayoutParams itemImageViewParam = new RelativeLayout.LayoutParams(45, 45);
			itemImageViewParam.addRule(RelativeLayout.ALIGN_LEFT);
			itemLayout.addView(itemImageView, itemImageViewParam);

			// 绑定文件名称
			TextView itemTextView = new TextView(parent.getContext());
			itemTextView.setId(2);
			if (filePath.equals("home"))
			{
				itemTextView.setText("[根目录]");
			} else if (filePath.equals("up"))
			{
				itemTextView.setText("[向上..]");
			} else
			{
				// itemFile is not null here because the path branch above created it.
				itemTextView.setText(itemFile.getName().toString());
			}
			UICreator.setListItemTextColor(itemTextView, Color.WHITE);
			itemTextView.setMaxLines(1);
			itemTextView.setTextSize(14);
			itemTextView.setPadding(15, 0, 0, 0);
			itemTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			itemTextView.setEllipsize(TextUtils.TruncateAt.END);
			itemTextView.setTypeface(null, Typeface.NORMAL);
			RelativeLayout.LayoutParams itemTextViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 45);
			// RIGHT_OF refers to id 1, the icon set above, so the name starts where the icon ends.
			itemTextViewParam.addRule(RelativeLayout.RIGHT_OF, 1);
			itemLayout.addView(itemTextView, itemTextViewParam);
			// The background is chosen from the position after both children are added.
			UICreator.setListItemBackground(itemLayout, position);
		}
		return itemLayout;
	}

}
