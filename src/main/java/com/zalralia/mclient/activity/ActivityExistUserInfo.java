/*
 * Lists saved account entries loaded by MServerSettingInfoDAO from the app files directory, lets
 * the user pick one to return its url, partyId, userId and password to the caller, and offers a
 * delete action. Entries are maps tagged by a flag value. Only those flagged "data" are returned
 * on tap, while those flagged "url" are kept only while some "data" entry shares their url. The
 * delete handler edits the existUserInfoList field in place, writes the whole list back through
 * the DAO, and refreshes the list adapter. With no saved entries, the screen shows only the title
 * bar and an empty text view.
 */
package com.zalralia.mclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;
import com.zalralia.mclient.activity.adapter.MClientUserInfoListAdapter;

import java.util.List;
import java.util.Map;

/**
 * 已有帐号
 */
public class ActivityExistUserInfo extends ActivityBase {
	/**
	 * Set once in onCreate from the DAO result; the delete handler reads and mutates it through
	 * getExistUserInfoList.
	 */
	private List<Map<String, Object>> existUserInfoList;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		listView = new ListView(this);

		// A local of the same name shadows the field; the assignment below is what lets the delete
		// handler, which reads the field, see the loaded list.
		List<Map<String, Object>> existUserInfoList = MServerSettingInfoDAO
				.getInstance().getExistUserInfo(getFilesDir());
		this.existUserInfoList = existUserInfoList;

		// An empty list takes the else branch, which sets no item listener and no delete button.
		if (existUserInfoList.size() > 0) {

			OnItemClickListener itemClickListener = new OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {

					// The item comes from the adapter, and its flag must be non-null because
					// equals is called on it; entries whose flag is not "data" return nothing when
					// tapped.
					Map<String, Object> userInfo = (Map<String, Object>) adapterView
							.getItemAtPosition(position);
					if (userInfo.get("flag").equals("data")) {
						MClientFunction.notifyClicked(ActivityExistUserInfo.this);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();

						bundle.putString("url", String.valueOf(userInfo
								.get("url")));
						bundle.putString("partyId", String.valueOf(userInfo
								.get("partyId")));
						bundle.putString("userId", String.valueOf(userInfo
								.get("userId")));
						bundle.putString("password", String.valueOf(userInfo
								.get("password")));

						intent.putExtras(bundle);
						ActivityExistUserInfo.this.setResult(RESULT_OK, intent);
						ActivityExistUserInfo.this.finish();
					}
				}
			};

			listView = UICreator.createListView(this,
					new MClientUserInfoListAdapter(this, existUserInfoList,getFilesDir()),
					itemClickListener);

			// Rows fade in over 50 ms while rising from one row-height below their place over 250
			// ms; with a delay of 0.5 of the 250 ms set, each row starts about 125 ms after the
			// one above it.
			AnimationSet set = new AnimationSet(true);

			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(50);
			set.addAnimation(animation);

			animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(250);
			set.addAnimation(animation);

			LayoutAnimationController controller = new LayoutAnimationController(
					set, 0.5f);
			listView.setLayoutAnimation(controller);

			LinearLayout linealayout = new LinearLayout(this);
			linealayout.setOrientation(LinearLayout.VERTICAL);

			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout titleView = (LinearLayout) layoutInflater.inflate(
					R.layout.title, null);
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 48);
			linealayout.addView(titleView, linearLayoutParams);

			linealayout.addView(listView);
			setContentView(linealayout);

			OnClickListener onClickListener = new OnClickListener() {

				public void onClick(View view) {

					// Removing an item shifts later items down, so i steps back to re-check the
					// same index. Example: for [A selected, B selected, C], A is removed at i = 0,
					// i returns to 0, and B, now at index 0, is removed too. A present "selected"
					// value must be a Boolean for the cast.
					int i;
					for (i = 0; i < getExistUserInfoList().size(); i++) {
						Map<String, Object> userInfo = (Map<String, Object>) getExistUserInfoList()
								.get(i);
						if (userInfo.containsKey("selected")
								&& (Boolean) userInfo.get("selected")) {
							getExistUserInfoList().remove(userInfo);
							i--;
						}
					}

					// This second pass drops each "url" entry that no remaining "data" entry
					// shares a url with. It must follow the first pass so it sees which data
					// entries are gone. Example: deleting the only data entry for url U leaves U's
					// url entry without data, so it is removed here. Every entry needs a flag,
					// since the inner loop calls equals on it.
					for (i = 0; i < getExistUserInfoList().size(); i++) {
						Map<String, Object> userInfo = (Map<String, Object>) getExistUserInfoList()
								.get(i);
						boolean delFlag;
						if (userInfo.containsKey("flag")
								&& userInfo.get("flag").equals("url")) {
							delFlag = true;
							for (int j = 0; j < getExistUserInfoList().size(); j++) {
								Map<String, Object> userInfoData = (Map<String, Object>) getExistUserInfoList()
										.get(j);
								if (userInfoData.get("flag").equals("data")
										&& userInfo.get("url").equals(
												userInfoData.get("url"))) {
									delFlag = false;
									break;
								}
							}
							if (delFlag) {
								getExistUserInfoList().remove(userInfo);
								i--;
							}
						}
					}
					// The whole remaining list is written back, so the stored entries match
					// exactly what the screen keeps.
					MServerSettingInfoDAO.getInstance().writeUserInfo(
							getFilesDir(), getExistUserInfoList());
					MClientFunction.notifyClicked(ActivityExistUserInfo.this);

					MClientUserInfoListAdapter mClientUserInfoListAdapter = (MClientUserInfoListAdapter) listView
							.getAdapter();

					// Asks the adapter to redraw from its data after the removals.
					mClientUserInfoListAdapter.notifyDataSetChanged();

				}
			};

			UICreator.setTitleView(this, "已有帐号", true, "删除", onClickListener);
		} else {
			// Empty state: the text view is given no text, so the screen below the title bar is
			// blank, and the title gets no delete button.
			TextView textView = new TextView(this);

			LinearLayout linealayout = new LinearLayout(this);
			linealayout.setOrientation(LinearLayout.VERTICAL);

			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout titleView = (LinearLayout) layoutInflater.inflate(
					R.layout.title, null);
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 48);
			linealayout.addView(titleView, linearLayoutParams);

			linealayout.addView(textView);
			setContentView(linealayout);
			UICreator.setTitleView(this, "已有帐号", true, null, null);

		}

	}

	/**
	 * The delete handler calls this on every size check and index read, so its loops follow
	 * removals as they happen.
	 */
	public List<Map<String, Object>> getExistUserInfoList() {
		return existUserInfoList;
	}

	public void setExistUserInfoList(
			List<Map<String, Object>> existUserInfoList) {
		this.existUserInfoList = existUserInfoList;
	}

}
