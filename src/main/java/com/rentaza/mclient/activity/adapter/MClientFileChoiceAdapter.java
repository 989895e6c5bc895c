/*
 * Adapter that shows a list of path strings, where each row is a reused MClientFileChoiceItemView
 * filled by its setData.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class MClientFileChoiceAdapter extends BaseAdapter {
	
	private static final String TAG = MClientFileChoiceAdapter.class.getSimpleName();

	private List<String> filePathList = null;
	private Context context;
	
	public MClientFileChoiceAdapter(Context context,List<String> filePathList) {
		this.filePathList = filePathList;
		this.context = context;
	}
	public int getCount() {
		return filePathList.size();
	}
	public Object getItem(int position) {
		return filePathList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View filerLable = null;
		// With an empty list this returns null, but getCount is then zero, so no row is requested.
		if(filePathList.size() > 0)
		{
			if(convertView == null)
			{
				filerLable = new MClientFileChoiceItemView(context);
			}else{
				filerLable = (MClientFileChoiceItemView)convertView;
			}
			// Logs the whole path list each time a row is bound.
			Log.i(TAG, "filePathList.size:"+filePathList.size()+"filePathList:"+filePathList);		
			((MClientFileChoiceItemView)filerLable).setData(position,filePathList.get(position));
		}		
		return filerLable;
	}

}
