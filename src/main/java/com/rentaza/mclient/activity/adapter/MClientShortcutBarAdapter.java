/*
 * Feeds a bar of shortcut cells from a list of maps, each with an optional "icon" file name and a
 * "label". When hasMore is set the bar is capped at four cells and position 3 becomes a "more"
 * cell, so getCount and getView must agree on that cap. Each cell's tag carries either the string
 * "more" or the shortcut map, letting a click handler tell them apart.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentaza.mclient.common.DrawableContainer;
import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.R;

import java.util.List;
import java.util.Map;

public class MClientShortcutBarAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> shortcutField;
    private LayoutInflater inflater;
    private boolean hasMore;

    public MClientShortcutBarAdapter(Context context, List<Map<String, Object>> shortcutField, boolean hasMore) {
        this.context = context;
        this.shortcutField = shortcutField;
        this.hasMore = hasMore;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        int count;
        // With hasMore and six shortcuts the count is 4: positions 0 to 2 show shortcuts and
        // position 3 shows the more cell. Without hasMore every shortcut gets a cell.
        if (hasMore) {
            if (shortcutField.size() > 4) {
                count = 4;
            } else {
                count = shortcutField.size();
            }
        } else {
            count = shortcutField.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return shortcutField.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled view can be reused as is because both branches below reset the icon, the text
        // and the tag.
        if (convertView != null) {
            view = convertView;
        } else {
            view = inflater.inflate(R.layout.shortcut_item, null);
        }

        ImageView imageIcon = (ImageView) view.findViewById(R.id.shorcut_image);
        TextView label = (TextView) view.findViewById(R.id.shortcut_text);
        UICreator.setShortcutBarTextColor(label);

        if (position == 3 && hasMore) {
            view.setTag("more");
            imageIcon.setBackgroundResource(DrawableContainer.getInstance().getDrawable("35.png"));
            label.setText("更多...");
        } else {
            Map<String, Object> shortcut = shortcutField.get(position);
            String icon = (String) shortcut.get("icon");
            // Shortcuts without an icon fall back to "15.png", resolved through DrawableContainer
            // like any other icon name.
            if (icon == null) {
                icon = "15.png";
            }
            imageIcon.setBackgroundResource(DrawableContainer.getInstance().getDrawable(icon));
            label.setText((String) shortcut.get("label") + "");
            view.setTag(shortcut);
        }

        return view;
    }
}
