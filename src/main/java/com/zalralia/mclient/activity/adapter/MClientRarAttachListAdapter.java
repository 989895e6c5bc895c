/*
 * Lists files described by maps that hold a "fname" and a "size" string. Each getView call builds
 * a new row of three views: an icon chosen from the name's extension, the name, and the size text
 * pinned to the right edge.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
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

import java.util.List;
import java.util.Map;

public class MClientRarAttachListAdapter extends BaseAdapter {
	private List<Map<String, Object>> fileNameList;

	public MClientRarAttachListAdapter(Context context,
			List<Map<String, Object>> fileNameLists) {

		this.fileNameList = fileNameLists;
	}

	@Override
	public int getCount() {
		return fileNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout = null;
		// An empty list gives null here, but getCount is zero then, so no row is requested.
		if ((fileNameList.size() > 0)) {
			layout = new RelativeLayout(parent.getContext());
			Map<String, Object> fileNameLocation = fileNameList.get(position);
			// fname must be non-null, since the extension is taken from it. The size string is
			// shown exactly as stored.
			String fileName = (String) fileNameLocation.get("fname");// 文件名
			String fileSize = (String) fileNameLocation.get("size");// 文件大小

			ImageView attchImage = new ImageView(parent.getContext());
			attchImage.setId(1);
			// "Data.ZIP" gives "zip". A name without a dot yields the whole name, lower-cased.
			String postFix = fileName.substring(fileName.lastIndexOf(".") + 1,
					fileName.length()).toLowerCase();
			MClientFunction.setImageViewDrawable(attchImage, postFix);

			attchImage.setPadding(10, 0, 0, 0);
			RelativeLayout.LayoutParams attchImageLayout = new RelativeLayout.LayoutParams(
					45, 45);
			attchImageLayout.addRule(RelativeLayout.ALIGN_LEFT);
			layout.addView(attchImage, attchImageLayout);

			TextView attchLable = new TextView(parent.getContext());// 附件行显示
			UICreator.setListItemTextColor(attchLable, 0xffffffff);
			attchLable.setId(2);
			attchLable.setText(fileName);// 设置附件名
			attchLable.setMaxLines(1);
			attchLable.setTextSize(16);// 设置字体大小

			attchLable.setPadding(10, 0, 0, 0);
			attchLable.setGravity(android.view.Gravity.LEFT
					| android.view.Gravity.CENTER_VERTICAL);
			attchLable.setEllipsize(TextUtils.TruncateAt.END);
			attchLable.setTypeface(null, Typeface.NORMAL);
			// The name column's width follows the screen: on a 480-pixel-wide screen it is 480 -
			// 143 = 337 pixels. Text that does not fit is cut off with an ellipsis at the end.
			RelativeLayout.LayoutParams attchNameLayout = new RelativeLayout.LayoutParams(
					MClientFunction.getWidthPixels() - 143, 45);
			attchNameLayout.addRule(RelativeLayout.RIGHT_OF, 1);
			layout.addView(attchLable, attchNameLayout);

			TextView attchSizeLable = new TextView(parent.getContext());// 附件大小显示
			attchSizeLable.setId(3);
			attchSizeLable.setText(fileSize);// 设置附件大小
			attchSizeLable.setMaxLines(1);
			attchSizeLable.setTextColor(0xff000080);// 设置字体颜色
			attchSizeLable.setTextSize(14);// 设置字体大小
			attchSizeLable.setGravity(Gravity.RIGHT
					| android.view.Gravity.CENTER_VERTICAL);
			attchSizeLable.setEllipsize(TextUtils.TruncateAt.END);
			attchSizeLable.setTypeface(null, Typeface.NORMAL);

			RelativeLayout.LayoutParams attchSizeLayout = new RelativeLayout.LayoutParams(
					70, 45);
			attchSizeLayout.setMargins(0, 0, 8, 0);
			// The size label is anchored to the parent's right edge rather than to the name, with
			// an 8-pixel right margin.
			attchSizeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout.addView(attchSizeLable, attchSizeLayout);

			// The row background depends on the position.
			UICreator.setListItemBackground(layout, position);

		}

		return layout;
	}

}
