/*
 * Adapter for a grid menu. Each map in the list supplies "itemTitle", "icon" (a drawable resource
 * id) and, optionally, "listSize" as badge text. getView reuses convertView when one is given and
 * otherwise inflates R.layout.grid_menu. It then fills the title, image and badge of that layout.
 */
package com.zalralia.mclient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.R;

import java.util.List;
import java.util.Map;

//表格菜单适配器
public class MClientGridMenuAdapter extends BaseAdapter
{
    private List<Map<String, Object>> gridViewList;// 表格视图列表
    private LayoutInflater inflater;// 加载组件
    @SuppressWarnings("unused")
    private Context context;// 上下文

    public MClientGridMenuAdapter(Context context, List<Map<String, Object>> mlist)
    {
        this.context = context;
        this.gridViewList = mlist;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return gridViewList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return gridViewList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RelativeLayout menuLayout = null;
        if (convertView != null)
        {
            // A reused view must be the RelativeLayout root of grid_menu, which is what this
            // adapter returns.
            menuLayout = (RelativeLayout) convertView;
        } else
        {
            // The layout is inflated without a parent, so the list supplies the layout params.
            menuLayout = (RelativeLayout) inflater.inflate(R.layout.grid_menu, null);
        }
        TextView menuTitle = (TextView) menuLayout.findViewById(R.id.MenuTitle);//单个表格标题
        ImageView menuImage = (ImageView) menuLayout.findViewById(R.id.MenuImage);//单个表格图片
        View menuBadge = menuLayout.findViewById(R.id.MenuBadge);//数量的背景信息
        TextView badgeText = (TextView) menuLayout.findViewById(R.id.BadgeText);// 数量信息

        UICreator.setMenuTextColor(menuTitle);

        Map<String, Object> gridViewMap = gridViewList.get(position);
        String itemTitle = (String) gridViewMap.get("itemTitle");
        // "icon" must be present: unboxing a null Integer throws a NullPointerException.
        int icon = (Integer) gridViewMap.get("icon");
        String listSize = (String) gridViewMap.get("listSize");
        menuTitle.setText(itemTitle);
        menuImage.setImageResource(icon);
        // Both branches set the badge, because a reused cell may still show the badge of the item
        // it showed before; resource 0 clears the background.
        if (listSize != null)
        {
            menuBadge.setBackgroundResource(R.drawable.badge_bg2);
            badgeText.setText(listSize);
        } else
        {
            menuBadge.setBackgroundResource(0);
            badgeText.setText("");
        }
        return menuLayout;
    }

}
