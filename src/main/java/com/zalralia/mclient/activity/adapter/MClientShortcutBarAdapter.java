/*
 * Fills a shortcut bar from item maps that hold an "icon" file name, resolved through
 * DrawableContainer, and a "label". When hasMore is true, at most four cells are shown and the
 * fourth is a fixed "more" cell. Each cell's tag holds either the string "more" or the item's own
 * map.
 */
package com.zalralia.mclient.activity.adapter;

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
	private boolean hasMore;
	private LayoutInflater inflater;

	public MClientShortcutBarAdapter(Context context,
			List<Map<String, Object>> shortcutField, boolean hasMore) {
		this.context = context;
		this.shortcutField = shortcutField;
		this.hasMore = hasMore;

		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// With hasMore the count is capped at 4. Eight shortcuts give positions 0 to 3, where
		// position 3 is the more cell, so only the first three shortcuts appear. With exactly four
		// shortcuts and hasMore, the fourth is replaced as well.
		if (hasMore) {
			if (shortcutField.size() <= 4) {
				return shortcutField.size();
			} else {
				return 4;
			}
		} else {
			return shortcutField.size();
		}

	}

	@Override
	public Object getItem(int position) {
		return shortcutField.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View shortcutImage;
		if (convertView != null) {
			shortcutImage = convertView;
		} else {
			shortcutImage = (View) inflater.inflate(R.layout.shortcut_item, null);
		}

		ImageView imageView = (ImageView) shortcutImage
				.findViewById(R.id.shorcut_image);
		TextView imageText = (TextView) shortcutImage
				.findViewById(R.id.shortcut_text);
		
		UICreator.setShortcutBarTextColor(imageText);
		// Position 3 becomes the more cell only while hasMore is set; without it, position 3 is an
		// ordinary shortcut.
		if (position == 3 && hasMore) {
			shortcutImage.setTag("more");
			imageView.setBackgroundResource(DrawableContainer.getInstance()
					.getDrawable("35.png"));
			imageText.setText("更多...");

		} else {
			Map<String, Object> shortcut = shortcutField.get(position);
			String picture=(String) shortcut.get("icon");
			// An item without an icon uses a fixed default image file.
			if(picture==null){
				picture="15.png";
			}
			
			imageView.setBackgroundResource(DrawableContainer.getInstance()
					.getDrawable(picture));
			// Appending "" turns a missing label into the text "null" instead of failing.
			imageText.setText((String) shortcut.get("label") + "");
			shortcutImage.setTag(shortcut);
		}

		return shortcutImage;
	}

}
