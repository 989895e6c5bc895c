/*
 * Shows a two-choice header above a tab host that displays ActivityHDFileList. The two radio
 * buttons get 1 and 2 as their third argument and each is half the screen width. When a button is
 * checked, the listener clears the host and adds one tab whose content is that list activity, with
 * the checked id passed as the string extra "type".
 */
package com.zalralia.mclient.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;

/**
 * TabView页面（文件管理）
 *
 */
public class ActivityHDFileTab extends TabActivity {
	/**
	 * Holds the tab host so the listener can rebuild its tabs each time the choice changes.
	 */
	private TabHost tabHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_form);
		RadioGroup rg = (RadioGroup) findViewById(R.id.states);
		tabHost = getTabHost();
		// One Intent is shared by every tab rebuild, so each check overwrites its "type" extra
		// rather than creating a new intent.
		final Intent intent = new Intent(this,ActivityHDFileList.class);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				MClientFunction.notifyClicked(ActivityHDFileTab.this);
				// Removing every tab first means the host holds one tab at a time, always for the
				// most recently checked button.
				tabHost.clearAllTabs();				
				intent.putExtra("type", String.valueOf(checkedId));
				// The checked id, as a string, serves as the tab tag, the indicator text and the
				// "type" extra, e.g. "2" for the second button.
				tabHost.addTab(tabHost.newTabSpec(String.valueOf(checkedId)).setIndicator(String.valueOf(checkedId)).setContent(intent));
				getTabHost().setCurrentTab(checkedId);
			}
		});
		RadioButton rb = UICreator.createViewFormTab(this, MClientFunction
				.getWidthPixels() / 2, 1, "个人区文件管理", true);
		rg.addView(rb);
		rb = UICreator.createViewFormTab(this,
				MClientFunction.getWidthPixels() / 2, 2, "公共区文件管理",
				false);
		rg.addView(rb);
		UICreator.setTitleView(this, "手机硬盘管理", true, null, null);
	}
	
}
