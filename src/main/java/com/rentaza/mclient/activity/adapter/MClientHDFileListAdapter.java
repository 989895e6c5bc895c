/*
 * Supplies rows for a file browser list, where each map gives "fname" for the name and file-type
 * icon, "isfod" for folders, and an optional "flag" of "home" or "up" for navigation rows. getView
 * builds each row as a RelativeLayout holding an icon with id 1 and a name with id 2. Only entries
 * without a "flag" key get a time and size line below. Row text colour and background come from
 * UICreator, with the background keyed by position.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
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
	/**
	 * Stored as passed, with no copy, and read directly by getCount, getItem and getView, so the
	 * caller's list is the data source.
	 */
	private List<Map<String,Object>> fileInfos;
	private Context context;
	public MClientHDFileListAdapter(Context context,List<Map<String,Object>> fileInfos)
	{
		this.fileInfos=fileInfos;
		this.context=context;
	}
	
	public int getCount()
	{
		return fileInfos.size();
	}
	
	public Object getItem(int position)
	{
		return fileInfos.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * A new row is built on every call and convertView is not used, so the map at this position
	 * alone decides the layout.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		RelativeLayout view=null;
		
		if(fileInfos.size()>0){
			
			view=new RelativeLayout(parent.getContext());
			Map<String,Object> fileInfo =fileInfos.get(position);
			String fileName=(String) fileInfo.get("fname");
			
			ImageView imageView=new ImageView(parent.getContext());
			imageView.setId(1);
			
			// The suffix is the text after the last dot, lowercased, so "Report.PDF" gives "pdf".
			// A name with no dot has lastIndexOf -1, so the whole name is used.
			String suffix=fileName.substring(fileName.lastIndexOf(".")+1,fileName.length()).toLowerCase();
			MClientFunction.setImageViewDrawable(imageView,suffix);
			
			// The overrides run in order, so the last match wins: a "home" or "up" flag beats the
			// folder icon, which beats the suffix icon. "isfod" must be present, since a missing
			// Boolean fails on unboxing.
			if((Boolean)fileInfo.get("isfod")){
				imageView.setImageResource(R.drawable.folder_default);
			}
			
			if(fileInfo.get("flag")!=null && fileInfo.get("flag").equals("home")){
				imageView.setImageResource(R.drawable.folder_home);
			}
			
			if(fileInfo.get("flag")!=null && fileInfo.get("flag").equals("up")){
				imageView.setImageResource(R.drawable.folder_up);
			}
			imageView.setPadding(10, 0, 0, 0);
			// Navigation rows use a height of 55 instead of 35 for both the icon and the name, so
			// the two stay the same height.
			RelativeLayout.LayoutParams params1 =new RelativeLayout.LayoutParams(35, 35);
			if(fileInfo.containsKey("flag") && (fileInfo.get("flag").equals("home") || fileInfo.get("flag").equals("up")))
				params1 =new RelativeLayout.LayoutParams(35,55);
			
			params1.addRule(RelativeLayout.ALIGN_LEFT);
			view.addView(imageView, params1);
			
			
			TextView textView1=new TextView(parent.getContext()); 
			UICreator.setListItemTextColor(textView1, Color.WHITE);
			textView1.setId(2);
			textView1.setText(fileName);
			textView1.setMaxLines(1);	
			textView1.setTextSize(16);	
			textView1.setPadding(10, 0, 0, 0);
			textView1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView1.setEllipsize(TruncateAt.END);
			textView1.setTypeface(null,Typeface.NORMAL);
			// The name width is the screen width less 55 for the icon column, so 480 pixels gives
			// 425.
			RelativeLayout.LayoutParams  params2 = new RelativeLayout.LayoutParams(MClientFunction.getWidthPixels() - 55,35);
			if(fileInfo.containsKey("flag") && (fileInfo.get("flag").equals("home") || fileInfo.get("flag").equals("up")))
				params2 = new RelativeLayout.LayoutParams(MClientFunction.getWidthPixels() - 55,55);
			
			// Anchoring relies on the ids set above: the name sits right of id 1, the time below
			// id 1, and the size below id 2 against the right edge.
			params2.addRule(RelativeLayout.RIGHT_OF, 1);
			view.addView(textView1, params2);
			
			
			// Only plain entries get this line. "size" and "ctime" must hold strings or the casts
			// fail.
			if(!fileInfo.containsKey("flag")){
			String fileSize=(String) fileInfo.get("size");

			String fileTime=(String) fileInfo.get("ctime");
			
			TextView textView2=new TextView(parent.getContext());
			UICreator.setListItemTextColor(textView2, Color.WHITE);
			textView2.setId(3);
			textView2.setText(fileTime);
			textView2.setMaxLines(1);
			textView2.setPadding(10, 0, 0, 0);
			textView2.setTextSize(12);
			textView2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView2.setEllipsize(TruncateAt.END);
			textView2.setTypeface(null,Typeface.NORMAL);
			RelativeLayout.LayoutParams  params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,20);
			params3.addRule(RelativeLayout.BELOW, 1);
			view.addView(textView2, params3);
			
			TextView textView3=new TextView(parent.getContext());
			UICreator.setListItemTextColor(textView3, Color.WHITE);
			textView3.setId(4);
			textView3.setText(fileSize);
			textView3.setMaxLines(1);
			textView3.setTextSize(12);
			textView3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			textView3.setEllipsize(TruncateAt.END); 
			textView3.setTypeface(null,Typeface.NORMAL);
			
			RelativeLayout.LayoutParams  params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,20);
			params4.setMargins(0, 0, 8, 0);
			params4.addRule(RelativeLayout.BELOW, 2);
			params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			view.addView(textView3, params4);
			}
			UICreator.setListItemBackground(view, position);
		}

		return view;
	}

}
