/*
 * Row for a file picker: an icon (id 1) and a one-line name (id 2) placed next to each other
 * inside an inner RelativeLayout. setData treats "home" and "up" as special entries with fixed
 * icons and labels; any other string is a filesystem path. Files get an icon chosen by their
 * lowercased extension, and everything else, including directories, gets a folder icon.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.R;

import java.io.File;

public class MClientFileChoiceItemView extends RelativeLayout {
	private Context context;
	private RelativeLayout relativeLayout;
	public MClientFileChoiceItemView(Context context) {
		super(context);
		
		this.context=context;
		
		relativeLayout=new RelativeLayout(context);
		
		ImageView imageView=new ImageView(context);
		imageView.setId(1);
		imageView.setPadding(15, 0, 0, 0);
		RelativeLayout.LayoutParams lpImageView=new RelativeLayout.LayoutParams(45, 45);
		lpImageView.addRule(RelativeLayout.ALIGN_LEFT);
		relativeLayout.addView(imageView,lpImageView);

		TextView fileNameView=new TextView(context);
		fileNameView.setId(2);
		UICreator.setListItemTextColor(fileNameView, Color.WHITE);
		fileNameView.setMaxLines(1);
		fileNameView.setTextSize(14);
		fileNameView.setPadding(15,0, 0,0);
		fileNameView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		fileNameView.setEllipsize(TextUtils.TruncateAt.END);
		fileNameView.setTypeface(null, Typeface.NORMAL);
		RelativeLayout.LayoutParams lpfileNameView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 45);
		// Places the name to the right of the view with id 1, the icon.
		lpfileNameView.addRule(RelativeLayout.RIGHT_OF,1);
		relativeLayout.addView(fileNameView,lpfileNameView);
		
		addView(relativeLayout);
			
	}
	
	public void setData(int position,String filePath){
		
		ImageView imageView=(ImageView)relativeLayout.findViewById(1);
		TextView fileNameView=(TextView)relativeLayout.findViewById(2);
		File file=null;
		
		if(filePath.equals("home")){
			
			imageView.setImageResource(R.drawable.folder_home);
		}else if(filePath.equals("up")){
			imageView.setImageResource(R.drawable.folder_up);
		}else{
			
			file=new File(filePath);
			
			if(file.isFile()){
				
				// Text after the last dot, lowercased: "report.PDF" gives "pdf". A name with no
				// dot gives lastIndexOf -1, so the whole name is used.
				String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1,file.getName().length()).toLowerCase();
				MClientFunction.setImageViewDrawable(imageView,extension);
			}else{
				
				// isFile is false both for directories and for paths that do not exist, so both
				// show the folder icon.
				imageView.setImageResource(R.drawable.folder_default);
			}	
		}
		if(filePath.equals("home")){
			
			fileNameView.setText("[根目录]");
		}else if(filePath.equals("up")){
			fileNameView.setText("[向上..]");
		}else{
			
			// file is always set on this branch, because only "home" and "up" skip creating it.
			fileNameView.setText(file.getName().toString());
		}
		
		// The background goes on the inner layout, not on this view.
		UICreator.setListItemBackground(relativeLayout, position);
	}

}
