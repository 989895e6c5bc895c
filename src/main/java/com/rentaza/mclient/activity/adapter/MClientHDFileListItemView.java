/*
 * Builds a file-list row as a custom view, with the icon (id 1) and name (id 2) placed inside an
 * inner RelativeLayout. setData then fills the row from one file map, using the same keys "fname",
 * "isfod", "flag", "size" and "ctime" as the list adapter. The constructor must run first, because
 * setData finds the children by those ids. "home" and "up" rows get taller icon and name slots,
 * and other rows gain time and size lines underneath.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.R;

import java.util.Map;

public class MClientHDFileListItemView extends RelativeLayout{
	private RelativeLayout relativeLayout;
	/**
	 * Scratch holder for the params of whichever child is being added. Each addView gets a fresh
	 * instance, so reassigning this field leaves views already placed unchanged.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	private Context context;

	public MClientHDFileListItemView(Context context) {
		super(context);
		this.context=context;
		
		relativeLayout = new RelativeLayout(context);
		ImageView icon = new ImageView(context);
		icon.setId(1);
		icon.setPadding(10, 0, 0, 0);
		layoutParams= new RelativeLayout.LayoutParams(35, 35);
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
		relativeLayout.addView(icon,layoutParams);
		
		TextView protitle = new TextView(context);
		UICreator.setListItemTextColor(protitle,Color.WHITE);
		protitle.setId(2);
		protitle.setMaxLines(1);	
		protitle.setTextSize(16);
		protitle.setPadding(10, 0, 0, 0);
		protitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		protitle.setEllipsize(TruncateAt.END);
		protitle.setTypeface(null,Typeface.NORMAL);
		layoutParams= new RelativeLayout.LayoutParams(MClientFunction.getWidthPixels()-55,35);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
		relativeLayout.addView(protitle,layoutParams);
		this.addView(relativeLayout);
	}

	/**
	 * selectId only selects the row background through setListItemBackground, in the same way that
	 * position does in the adapter.
	 */
	public void setData(int selectId,Map<String,Object> creator){
		String projectName=(String) creator.get("fname");
		// Same suffix rule as the adapter: the text after the last dot, lowercased, so "a.TXT"
		// gives "txt".
		String suffix=projectName.substring(projectName.lastIndexOf(".")+1,projectName.length()).toLowerCase();
		ImageView icon = (ImageView)relativeLayout.findViewById(1);
		TextView protitle=(TextView) relativeLayout.findViewById(2);
		
		// Both children are removed before being re-added with 55-high params, because a view that
		// already has a parent cannot be added again.
		if(creator.containsKey("flag") && (creator.get("flag").equals("home") || creator.get("flag").equals("up")))
		{
			layoutParams= new RelativeLayout.LayoutParams(35,55);
			relativeLayout.removeView(icon);
			relativeLayout.removeView(protitle);
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
			relativeLayout.addView(icon,layoutParams);
			layoutParams= new RelativeLayout.LayoutParams(MClientFunction.getWidthPixels()-55,55);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
			relativeLayout.addView(protitle,layoutParams);
		}
		protitle.setText(projectName);
		// The suffix icon is applied first, then the folder icon, then the home or up icon, so the
		// last match shown wins.
		MClientFunction.setImageViewDrawable(icon,suffix);
		if((Boolean)creator.get("isfod")){
			icon.setImageResource(R.drawable.folder_default);
		}
		if(creator.get("flag")!=null && creator.get("flag").equals("home")){
			icon.setImageResource(R.drawable.folder_home);
		}
		if(creator.get("flag")!=null && creator.get("flag").equals("up")){
			icon.setImageResource(R.drawable.folder_up);
		}
		
		// The time and size views take ids 3 and 4. They are anchored below ids 1 and 2, with the
		// size against the right edge.
		if(!creator.containsKey("flag")){
		String fileSize=(String) creator.get("size");
		String fileTime=(String) creator.get("ctime");
		
		TextView textView2=new TextView(context);
		UICreator.setListItemTextColor(textView2,Color.WHITE);
		textView2.setId(3);
		textView2.setText(fileTime);
		textView2.setMaxLines(1);
		textView2.setPadding(10, 0, 0, 0);
		textView2.setTextSize(12);
		textView2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView2.setEllipsize(TruncateAt.END);
		textView2.setTypeface(null,Typeface.NORMAL);
		layoutParams= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,20);
		layoutParams.addRule(RelativeLayout.BELOW, 1);
		relativeLayout.addView(textView2,layoutParams);
		
		TextView textView3=new TextView(context); 
		UICreator.setListItemTextColor(textView3,Color.WHITE);
		textView3.setId(4);
		textView3.setText(fileSize);
		textView3.setMaxLines(1);
		textView3.setTextSize(12);
		textView3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		textView3.setEllipsize(TruncateAt.END); 
		textView3.setTypeface(null,Typeface.NORMAL);
		layoutParams= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,20);
		layoutParams.setMargins(0, 0, 8, 0);
		layoutParams.addRule(RelativeLayout.BELOW, 2);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayout.addView(textView3,layoutParams);
		}
		
		UICreator.setListItemBackground(relativeLayout, selectId);
	}	

}
