/*
 * Lists tree node labels as centred cells and narrows them by a typed keyword. treeNodes holds
 * every node, while filtTreeNodes is the list that getCount, getItem and getView actually serve.
 * filtDatas rebuilds filtTreeNodes by converting each "lbl" with GBAlpha.StringAlpha, lower-casing
 * the result and keeping nodes whose result starts with the keyword. The constructor filters with
 * null so all nodes show, and setTreeNodes swaps the data and applies the given keyword again.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.GBAlpha;
import com.zalralia.mclient.activity.ActivityTree2Lookup;
import com.zalralia.mclient.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MClientTreeView2Adapter extends BaseAdapter {

    private Context context;
    
    private List<Map<String, Object>> treeNodes;
    private List<Map<String, Object>> filtTreeNodes = new ArrayList<Map<String,Object>>();
    
    private ActivityTree2Lookup activityTree;
    
    private GBAlpha alpha;
    
    private String fatherId = ""; 
   

    public MClientTreeView2Adapter(final Context context, List<Map<String, Object>> treeNodes) {
        super();
        this.context = context;
        this.treeNodes = treeNodes;
        this.activityTree = (ActivityTree2Lookup) context;
        // Must exist before filtDatas runs, because any non-empty keyword calls StringAlpha on
        // every label.
        alpha = new GBAlpha();
        
        // A null keyword copies every node, so the list starts unfiltered.
        filtDatas(null);
    }

    public int getCount() {
        return filtTreeNodes.size();
    }

    public Object getItem(int position) {
        return filtTreeNodes.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
  

    /**
     * A new LinearLayout is built per call, and the item selector background gives the row its
     * pressed and selected look.
     */
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	Map<String, Object> treeNode = filtTreeNodes.get(position);
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setBackgroundResource(R.drawable.default_tree_item_selector);
        
        LinearLayout.LayoutParams ll = 
        	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 50);
            
        String text = (String) treeNode.get("lbl");
        TextView textView = new TextView(parent.getContext());
        textView.setTextColor(0xff131313);
        textView.setText(text);
        textView.setMaxLines(2);
        // Longer labels get a smaller font: a 12-character label is drawn at 14sp and an
        // 8-character one at 16sp. A node without "lbl" throws NullPointerException here.
        if(text.length() > 10)
        {
        	textView.setTextSize(14.0f);
        }
        else
        {
        	textView.setTextSize(16.0f);
        }
        
        textView.setPadding(10, 0, 0, 0);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTypeface(null, Typeface.NORMAL);
        
        // Overrides the left-aligned gravity set above, so the text ends up centred.
        textView.setGravity(Gravity.CENTER);

        itemLayout.addView(textView, ll);

        return itemLayout;
    }

    public List<Map<String, Object>> getTreeNodes() 
    {
        return treeNodes;
    }

    public void setTreeNodes(List<Map<String, Object>> treeNodes,String keyword) 
    {
        this.treeNodes = treeNodes;
        filtDatas(keyword);
    }
    
    // Keeps the nodes whose label's lower-case alphabetic form starts with the keyword
    public void filtDatas(String keyword)
    {
    	// Cleared in place, so the list object the adapter serves stays the same, and a null or
    	// empty keyword just copies every node back.
    	filtTreeNodes.clear();
    	
    	if(keyword == null || "".equals(keyword))
    	{
    		filtTreeNodes.addAll(treeNodes);
    		notifyDataSetChanged();
    		return;
    	}

    	for (int i = 0;i < treeNodes.size();i++) 
    	{
    		Map<String, Object> treeNode = treeNodes.get(i);
    		
    		String text = (String) treeNode.get("lbl");
    		
    		String alph = alpha.StringAlpha(text);
    		
    		alph = alph.toLowerCase();
    		
    		// Only the converted label is lower-cased, not the keyword, so a result "abc" matches
    		// "ab" but not "AB"; callers must pass lower-case keywords.
    		if(alph.startsWith(keyword))
	    	{
    			Log.d(keyword, alph);
	    		filtTreeNodes.add(treeNode);
	    	}
		}
    	
    	System.currentTimeMillis();
    	
    	// Notifies after every filter run, whether or not any node matched.
    	notifyDataSetChanged();
    }
    
}
