/*
 * Shows pushed messages passed in the intent and lets the user open one in a detail panel. A
 * ViewFlipper holds the message list and the detail panel. Tapping an item fills the detail views
 * from that record and flips forward with a left slide, and horizontal flings on the flipper move
 * forward or back. MsgAdapter draws each record's title, content and time, and its constructor
 * replaces a missing recordList with an empty one before the list or click handler read it.
 */
package com.zalralia.mclient.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rentaza.mclient.common.UICreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 推送消息弹出框显示.
 */
public class ActivityPopMessage extends ActivityBase implements
		View.OnTouchListener, GestureDetector.OnGestureListener {
	/**
	 * Each record is a map read by the keys "title", "time", "content" and "url".
	 */
	private ArrayList<HashMap<String, String>> recordList;
	/**
	 * A fling must pass both limits: horizontal travel in pixels and speed in pixels per second.
	 */
	private static final int FLING_MIN_DISTANCE = 100;// 移动最小距离
	private static final int FLING_MIN_VELOCITY = 200;// 移动最小速度

	private ViewFlipper viewFlipper;
	private ListView listView;
	private LinearLayout msgFormLayout;
	private GestureDetector gestureDetector;
	private MsgAdapter adapter;
	private TextView titleText;
	private TextView timeText;
	private TextView contentText;
	private TextView urlText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取得传入变量
		Bundle extras = this.getIntent().getExtras();
		// Without the extra, recordList stays null until the MsgAdapter constructor replaces it.
		if (extras != null && extras.containsKey("recordList")) {
			this.recordList = (ArrayList<HashMap<String, String>>) extras
					.get("recordList");
		}

		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);

		// The activity is its own gesture listener; onTouch passes touches on the flipper to this
		// detector.
		gestureDetector = new GestureDetector(this);
		viewFlipper = (ViewFlipper) this.findViewById(R.id.messageg_fliper);

		listView = (ListView) this.findViewById(R.id.message_list);
		msgFormLayout = (LinearLayout) this
				.findViewById(R.id.message_panel);

		viewFlipper.setLongClickable(true);// 允许长按
		viewFlipper.setOnTouchListener(this);// 设置触摸监听事件

		titleText = (TextView) this.findViewById(R.id.title_text);
		timeText = (TextView) this.findViewById(R.id.time_text);
		contentText = (TextView) this.findViewById(R.id.content_text);
		urlText = (TextView) this.findViewById(R.id.url_text);
		
		// The adapter must exist before any item click reads recordList, because its constructor
		// supplies an empty list when none was passed.
		adapter = new MsgAdapter();
		listView.setAdapter(adapter);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setVerticalScrollBarEnabled(false);

		listView.setBackgroundResource(R.drawable.setting_corner);
		listView.setItemsCanFocus(true);
		listView.setClickable(true);
		// 将背景色设置为透明，防止滚动时闪烁
		listView.setCacheColorHint(0);
		// 分割线颜色
		ColorDrawable drawable = new ColorDrawable(Color.LTGRAY);
		listView.setDivider(drawable);
		// 分割线高度
		listView.setDividerHeight(1);

		// 当item被单击时会被调用
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				viewFlipper.setInAnimation(ActivityPopMessage.this,
						R.anim.slide_in_left_page);
				viewFlipper.setOutAnimation(ActivityPopMessage.this,
						R.anim.slide_out_left_page);
				// The clicked position indexes recordList directly, matching the positions
				// MsgAdapter uses for items.
				showFormData(recordList.get(position));
				viewFlipper.showNext();
			}
		});
		
		UICreator.setTitleView(this, "新消息", true,null, null);
	}

	// 显示form详细页面数据
	private void showFormData(Map<String, String> record) {
		String title = record.get("title");
		String time = record.get("time");
		String content = record.get("content");
		String url = record.get("url");
		// A null or empty url hides the link row, so a previous record's link does not stay
		// visible.
		if (url != null && !"".equals(url)) {
			//如果url不是 null 或者 "" ，显示跳转链接
			urlText.setVisibility(View.VISIBLE);
			// The url is both the link target and its visible text, and LinkMovementMethod makes
			// the rendered link tappable.
			urlText.setText(Html.fromHtml("<b>链接: </b><a href=" + url + ">"
					+ url + "</a> "));
			urlText.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			//否则set 不显示
			urlText.setVisibility(View.GONE);
		}

		titleText.setText(title);
		timeText.setText(time);
		contentText.setText(content);
		
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector calls back into onFling and the other gesture methods below.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: the finger moves from x=400 to x=250 at a speed of 300. The travel of 150 is
		// over 100 and the speed is over 200, so the view flips forward; the mirror movement flips
		// back.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling left
			viewFlipper.setInAnimation(this, R.anim.slide_in_left_page);
			viewFlipper.setOutAnimation(this, R.anim.slide_out_left_page);
			viewFlipper.showNext();

		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling right
			viewFlipper.setInAnimation(this, R.anim.slide_in_right_page);
			viewFlipper.setOutAnimation(this, R.anim.slide_out_right_page);
			viewFlipper.showPrevious();
		}
		// Returns false after either flip as well as when no flip happens.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	
	/**
	 * list 用到的adapter 形式.
	 */
	private class MsgAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MsgAdapter() {
			// Supplies an empty list when the intent had none, so getCount returns 0.
			if (recordList == null) {
				recordList = new ArrayList<HashMap<String, String>>();
			}

			inflater = LayoutInflater.from(ActivityPopMessage.this);
		}

		public int getCount() {
			return recordList.size();
		}

		public Object getItem(int position) {
			return recordList.get(position);
		}

		public long getItemId(int position) {
			// Item ids are just list positions.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused; otherwise a new message_item row is inflated without a
			// parent.
			if (convertView == null) {
				v = inflater.inflate(R.layout.message_item, null);
			}

			TextView title = (TextView) v.findViewById(R.id.msg_title);
			TextView content = (TextView) v.findViewById(R.id.msg_content);
			TextView time = (TextView) v.findViewById(R.id.msg_time);

			HashMap<String, String> record = recordList.get(position);

			title.setText(record.get("title"));
			content.setText(record.get("content"));
			time.setText(record.get("time"));

			return v;
		}
	}

	

}
