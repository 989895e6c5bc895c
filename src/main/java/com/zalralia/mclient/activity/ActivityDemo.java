/*
 * Shows a fixed list of demo entries read from the raw demo properties resource. When one is
 * tapped, it returns that entry's partyId, userId and password, plus a fixed url, to the calling
 * activity. onCreate does all the work in one pass: it loads the properties, builds one map per
 * key through MClientFunction.convertIdToDemoName, and hands the list to MClientMenuAdapter. It
 * then lays out a title bar above the animated list and installs a click handler that reads the
 * same list by position. Any exception during setup is caught and shown in a dialog whose button
 * closes the activity.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.UICreator;
import com.zalralia.mclient.activity.adapter.MClientMenuAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ActivityDemo extends ActivityBase {
	private ListView listView;
	/**
	 * Holds the maps in the order they are added in onCreate; the click handler indexes it by list
	 * position, so the rows on screen and this list must stay in the same order.
	 */
	private List<Map<String, Object>> listViewList;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			// Must run before setContentView, which is why it comes ahead of all layout work;
			// requesting a window feature after content is set throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			listViewList = new ArrayList<Map<String, Object>>();
			InputStream in = getResources().openRawResource(R.raw.demo);
			Properties prop = new Properties();
			// The finally block closes the resource stream even if load fails; that exception then
			// reaches the outer catch and the error dialog.
			try {
				prop.load(in);
			} finally {
				in.close();
			}
			// Each key is looked up in the properties, and a missing key yields null, which is
			// passed to convertIdToDemoName as is. The order of these adds fixes the row order on
			// screen.
			listViewList.add(MClientFunction.convertIdToDemoName("ydbg",
					prop.getProperty("ydbg")));
			listViewList.add(MClientFunction.convertIdToDemoName("ydds",
					prop.getProperty("ydds")));
			listViewList.add(MClientFunction.convertIdToDemoName("ydcrm",
					prop.getProperty("ydcrm")));
			listViewList.add(MClientFunction.convertIdToDemoName("ydsw",
					prop.getProperty("ydsw")));
			listViewList.add(MClientFunction.convertIdToDemoName("ydhg",
					prop.getProperty("ydhg")));
			listViewList.add(MClientFunction.convertIdToDemoName("ydsp",
					prop.getProperty("ydsp")));
			listViewList.add(MClientFunction.convertIdToDemoName("cwt",
					prop.getProperty("cwt")));
			listViewList.add(MClientFunction.convertIdToDemoName("cgt",
					prop.getProperty("cgt")));
			listViewList.add(MClientFunction.convertIdToDemoName("ydkxt",
					prop.getProperty("ydkxt")));

			listViewList.add(MClientFunction.convertIdToDemoName("kqgl",
					prop.getProperty("kqgl")));
			listViewList.add(MClientFunction.convertIdToDemoName("wygl",
					prop.getProperty("wygl")));
			listViewList.add(MClientFunction.convertIdToDemoName("fczj",
					prop.getProperty("fczj")));
			listViewList.add(MClientFunction.convertIdToDemoName("cygl",
					prop.getProperty("cygl")));
			listViewList.add(MClientFunction.convertIdToDemoName("dhxt",
					prop.getProperty("dhxt")));
			listViewList.add(MClientFunction.convertIdToDemoName("sjyh",
					prop.getProperty("sjyh")));

			listView = new ListView(this);

			MClientMenuAdapter listViewAdapter = new MClientMenuAdapter(this,
					listViewList);
			listView.setAdapter(listViewAdapter);
			listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// A zero cache color hint keeps the list background transparent while scrolling; with
			// the transparent divider at height 5, rows are separated by 5-pixel gaps.
			listView.setCacheColorHint(0);
			listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
			listView.setDividerHeight(5);
			listView.setVerticalScrollBarEnabled(false);

			// Each row fades in over 50 ms while sliding in from one row-width to the right over
			// 250 ms.
			AnimationSet set = new AnimationSet(true);

			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(50);
			set.addAnimation(animation);

			animation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(250);
			set.addAnimation(animation);

			// The delay 0.5 is a fraction of the set's duration, which is that of its longest
			// child, 250 ms, so row n starts about n × 125 ms after the first.
			LayoutAnimationController controller = new LayoutAnimationController(
					set, 0.5f);
			listView.setLayoutAnimation(controller);

			LinearLayout linealayout = new LinearLayout(this);
			linealayout.setOrientation(LinearLayout.VERTICAL);

			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout titleView = (LinearLayout) layoutInflater.inflate(
					R.layout.title, null);
			// Sizes are in pixels: the title bar is 48 high, and the list below it fills the rest
			// with 20-pixel margins on every side.
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 48);
			linealayout.addView(titleView, linearLayoutParams);

			LinearLayout.LayoutParams listViewlayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			listViewlayoutParams.topMargin = 20;
			listViewlayoutParams.bottomMargin = 20;
			listViewlayoutParams.leftMargin = 20;
			listViewlayoutParams.rightMargin = 20;

			linealayout.addView(listView, listViewlayoutParams);
			setContentView(linealayout);

			OnItemClickListener listener = new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MClientFunction.notifyClicked(ActivityDemo.this);
					// position follows the same order as listViewList. If a map lacks partyId,
					// userId or password, String.valueOf turns the null into the text "null"
					// rather than failing.
					Map<String, Object> menu = listViewList.get(position);

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					String url = "http://app-trial.example";

					bundle.putString("url", url);

					bundle.putString("partyId",
							String.valueOf(menu.get("partyId")));

					bundle.putString("userId",
							String.valueOf(menu.get("userId")));
					bundle.putString("password",
							String.valueOf(menu.get("password")));
					intent.putExtras(bundle);

					// The result goes back to the activity that started this one for a result;
					// finishing right away delivers it.
					ActivityDemo.this.setResult(RESULT_OK, intent);
					ActivityDemo.this.finish();
				}
			};

			listView.setOnItemClickListener(listener);

			UICreator.setTitleView(this, "应用体验", true, null, null);

		} catch (Exception e) {
			// Any failure above, such as a missing resource or an unreadable properties file,
			// lands here. The dialog shows the exception text, and closing it finishes the
			// activity without setting a result, so the caller receives RESULT_CANCELED.
			e.printStackTrace();
			new AlertDialog.Builder(this)
					.setTitle("错误信息")
					.setMessage(e.toString())
					.setNeutralButton("关闭",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									ActivityDemo.this.finish();
								}
							}).show();
		}
	}
}
