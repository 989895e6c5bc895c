/*
 * Feeds a list of saved server and user entries, choosing each row's layout by the map's "flag". A
 * "url" entry becomes a header showing the server address. A "data" entry becomes a row with the
 * member name and user name, each cut to 8 characters, plus a checkbox image. Tapping the image
 * flips the entry's "selected" value, updates the image in place and writes the whole list to
 * settingDir through MServerSettingInfoDAO. Rows are rebuilt on every getView call, and any other
 * flag yields an empty layout.
 */
package com.rentaza.mclient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;
import com.zalralia.mclient.activity.R;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MClientUserInfoListAdapter extends BaseAdapter {
  /**
   * Every map needs a non-null "flag". "data" maps also need String "partyId" and "userId" values
   * and a Boolean "selected".
   */
  private List<Map<String, Object>> userInfoList;

  /**
   * The directory passed to writeUserInfo each time a checkbox is toggled.
   */
  private File settingDir;

  public List<Map<String, Object>> getUserInfoList() {
    return userInfoList;
  }

  /**
   * Swaps the backing list without notifying observers, so the caller must call
   * notifyDataSetChanged.
   */
  public void setUserInfoList(List<Map<String, Object>> userInfoList) {
    this.userInfoList = userInfoList;
  }

  /**
   * The context is not stored. Views are built from the parent's context instead.
   */
  public MClientUserInfoListAdapter(Context context, List<Map<String, Object>> userInfoList, File settingDir) {
    this.userInfoList = userInfoList;
    this.settingDir = settingDir;
  }

  @Override
  public int getCount() {
    return userInfoList.size();
  }

  @Override
  public Object getItem(int position) {
    return userInfoList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so it is not stable when entries are added or removed.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    RelativeLayout relativeLayout = null;
    Map<String, Object> userInfo = userInfoList.get(position);
    // convertView is ignored, and every call builds a fresh layout.
    relativeLayout = new RelativeLayout(parent.getContext());
    if (userInfo.get("flag").equals("url")) {
      TextView urlTextView = UICreator.createFilePathHeadText(
          parent.getContext(), 1, "服务器地址 : " + userInfo.get("url"));
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.FILL_PARENT, 45);
      layoutParams.leftMargin = 1;
      layoutParams.rightMargin = 1;
      relativeLayout.addView(urlTextView, layoutParams);
    } else if (userInfo.get("flag").equals("data")) {
      TextView partyIdTextView = new TextView(parent.getContext());
      partyIdTextView.setId(1);
      String partyId = (String) userInfo.get("partyId");
      // Names longer than 8 characters are cut and marked with "..". For example, "abcdefghij"
      // becomes "abcdefgh..", while names of 8 characters or fewer are shown in full.
      if (partyId.length() > 8) {
        partyIdTextView.setText("会员名 : " + partyId.substring(0, 8) + "..");
      } else {
        partyIdTextView.setText("会员名 : " + partyId);
      }
      partyIdTextView.setMaxLines(1);
      UICreator.setListItemTextColor(partyIdTextView, Color.WHITE);
      partyIdTextView.setPadding(10, 0, 0, 0);
      partyIdTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      partyIdTextView.setEllipsize(TextUtils.TruncateAt.END);
      partyIdTextView.setTypeface(null, Typeface.NORMAL);
      // Both name cells have a fixed size of 140 by 40 pixels. The user name cell is placed
      // RIGHT_OF id 1.
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(140,
          40);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      relativeLayout.addView(partyIdTextView, layoutParams);

      TextView userIdTextView = new TextView(parent.getContext());
      userIdTextView.setId(2);
      String userId = (String) userInfo.get("userId");
      if (userId.length() > 8) {
        userIdTextView.setText("用户名 : " + userId.substring(0, 8) + "..");
      } else {
        userIdTextView.setText("用户名 : " + userId);
      }
      userIdTextView.setMaxLines(1);
      UICreator.setListItemTextColor(userIdTextView, Color.WHITE);
      userIdTextView.setPadding(8, 0, 0, 0);
      userIdTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      userIdTextView.setEllipsize(TextUtils.TruncateAt.END);
      userIdTextView.setTypeface(null, Typeface.NORMAL);
      RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
          140, 40);
      layoutParams1.addRule(RelativeLayout.RIGHT_OF, 1);
      relativeLayout.addView(userIdTextView, layoutParams1);

      final ImageView imageView = new ImageView(parent.getContext());
      if((Boolean)userInfo.get("selected")){
        imageView.setImageResource(R.drawable.menu_item_checked);
      }else{
        imageView.setImageResource(R.drawable.menu_item_unchecked);
      }
      View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The entry is looked up again by the captured position through getUserInfoList, so the
          // click acts on whichever list is current. The image is changed directly, without
          // refreshing the adapter.
          Map<String, Object> userInfo = getUserInfoList().get(position);
          userInfo.put("selected", !(Boolean)userInfo.get("selected"));
          if((Boolean)userInfo.get("selected")){
            imageView.setImageResource(R.drawable.menu_item_checked);
          }else{
            imageView.setImageResource(R.drawable.menu_item_unchecked);
          }
          // The entire list is written on every toggle, not just the changed entry.
          MServerSettingInfoDAO.getInstance().writeUserInfo(settingDir, userInfoList);
        }
      };
      imageView.setOnClickListener(onClickListener);
      imageView.setId(3);
      RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT, 40);
      layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      imageView.setPadding(0, 0, 20, 0);
      relativeLayout.addView(imageView, layoutParams2);
      // A constant 2 is passed instead of the row position, so every data row gets the same
      // background.
      UICreator.setListItemBackground(relativeLayout, 2);
    }
    return relativeLayout;
  }
}
