/*
 * Lists attachments given as String arrays, where element 0 is the file name and element 1 the
 * absolute path. Each getView call builds a new row: an icon chosen from the name's extension,
 * with the name shown beside it.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;

import java.util.List;

public class MClientMultiAttachViewAdapter extends BaseAdapter {

    private List<String[]> fileNameList;
    
	public MClientMultiAttachViewAdapter(Context context, List<String[]> fileNameLists) {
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
		// An empty list gives null here. getCount is then zero, so a ListView asks for no row.
		if ((fileNameList.size() > 0)) {
			layout = new RelativeLayout(parent.getContext());
			String[] fileNameLocation = fileNameList.get(position);
			String fileName = fileNameLocation[0];//文件名
			String fileLocation = fileNameLocation[1];//绝对路径
			
			ImageView attchImage=new ImageView(parent.getContext());
			// Ids 1 and 2 are local to the row; the label below is placed RIGHT_OF id 1, the icon.
			attchImage.setId(1);
			// The extension is the text after the last dot, lower-cased: "Report.PDF" gives "pdf".
			// A name with no dot has lastIndexOf -1, so the whole lower-cased name is used.
			String postFix=fileName.substring(fileName.lastIndexOf(".")+1, fileName.length()).toLowerCase();
			MClientFunction.setImageViewDrawable(attchImage, postFix);
			attchImage.setPadding(15, 0, 0, 0);
			RelativeLayout.LayoutParams attchImageLayout=
				new RelativeLayout.LayoutParams(45,45);
			attchImageLayout.addRule(RelativeLayout.ALIGN_LEFT);
			layout.addView(attchImage, attchImageLayout);								
			
			
			TextView attchLable= new TextView(parent.getContext());//附件行显示
			UICreator.setListItemTextColor(attchLable, 0xffffffff);
			attchLable.setId(2);
			attchLable.setText(fileName);//设置附件名

			attchLable.setMaxLines(1);
			attchLable.setTextSize(16);//设置字体大小
			attchLable.setPadding(15, 0, 0, 0);
			attchLable.setGravity(android.view.Gravity.LEFT
					| android.view.Gravity.CENTER_VERTICAL);
			attchLable.setEllipsize(TextUtils.TruncateAt.END); 
			attchLable.setTypeface(null, Typeface.NORMAL);
			RelativeLayout.LayoutParams attchNameLayout=
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,45);
			attchNameLayout.addRule(RelativeLayout.RIGHT_OF,1);
			layout.addView(attchLable, attchNameLayout);	
			
			// The row background is chosen from the position on each call.
			UICreator.setListItemBackground(layout, position);
		}
		
		return layout;
	}

}
