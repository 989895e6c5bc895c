/*
 * Lets the user pick one record from a paged server list and returns it to the caller. onCreate
 * reads the object name, list layout, query filter and starting page from the intent, then builds
 * either an advanced or a plain list under a row of paging controls. Each reload goes through
 * refreshActivity, which fetches one page asynchronously through MServerDAO and refills the
 * adapter. listData keeps the last response, with "rl" as the rows and "tp" as the total page
 * count. page is the page requested and loadedPage the page on screen. Picking a row puts key,
 * description and record data into the result, sets RESULT_OK and finishes.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.zalralia.mclient.activity.adapter.MClientAdvancedListAdapter;
import com.zalralia.mclient.activity.adapter.MClientListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityLookup extends ActivityBase {
	
	/* 对象名称 */
	private String dataObjectName;
	
	/* 列表显示形式 */
	private Map<String, Object> listLayout;
	
	/* 查询条件 */
	private List queryFilter;
	
	/* 查询页码 */
	private int page;
	
	/* 当前显示数据对应的页码 */
	private int loadedPage;
	
	/* 记录查询的数据成员 */
	private Map<String, Object> listData = new HashMap<String, Object>();
	
	/* 分页起始字段的位置 */
	private int startFieldIndex = 0;
	
	/**
	 * Replaced in onCreate by the view UICreator builds, and read back in refreshActivity to reach
	 * its adapter.
	 */
	private ListView listView;
	
	/**
	 * Set once in onCreate from the layout. "1" selects the advanced adapter in both onCreate and
	 * refreshActivity, so the adapter casts on reload match the one built here.
	 */
	private String isAdvancedList = "0";
	
	public String getDataObjectName() {
		return dataObjectName;
	}
	
	public void setDataObjectName(String dataObjectName) {
		this.dataObjectName = dataObjectName;
	}
	
	public Map<String,?> getListLayout() {
		return listLayout;
	}
	
	public void setListLayout(Map<String, Object> listLayout) {
		this.listLayout = listLayout;
	}
	
	public List<?> getQueryFilter() {
		return queryFilter;
	}
	
	public void setQueryFilter(List queryFilter) {
		this.queryFilter = queryFilter;
	}
	
	public int getPage() {
		return page;
	}
	
	/**
	 * Changes only the field; nothing is fetched until refreshActivity runs.
	 */
	public void setPage(int page) {
		this.page = page;
	}
	
	public int getStartFieldIndex() {
		return startFieldIndex;
	}
	
	public void setStartFieldIndex(int startFieldIndex) {
		this.startFieldIndex = startFieldIndex;
	}
	
	/**
	 * 页面创建事件方法
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Without extras the fields keep null or 0. A null listLayout then throws later in
			// this method, and the catch below shows an error dialog whose button closes the
			// screen.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				this.dataObjectName = bundle.getString("dataObjectName");
				this.listLayout = (Map<String,Object>) bundle.get("listLayout");
				this.queryFilter = (List) bundle.get("queryFilter");
				// getInt yields 0 when "page" is absent, which goPreviousPage treats as already at
				// the first page.
				this.page = bundle.getInt("page");
			}
			// Starting the two pages equal lets a failed first load restore the same value.
			this.loadedPage = this.page;
			String title = "";
			if (listLayout != null) {
				title = (String) this.listLayout.get("lbl");
				this.isAdvancedList = FieldUtil.isAdvancedList(this.listLayout);
			}
			ScrollView sv = new ScrollView(this);
			listView = new ListView(this);
			// 定义列表明细点击的侦听方法
			AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
				// 定义列表明细点击事件
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MClientFunction.notifyClicked(ActivityLookup.this);
					// In plain mode (isAdvancedList "0") position 0 is ignored and only later rows
					// can be picked; in advanced mode every row can.
					if(!isAdvancedList.equals("0") || position != 0) {
						Map<String, Object> mapItemData = (Map<String, Object>) parent
						.getItemAtPosition(position);
						String key = (String) mapItemData.get("key");
						String description = (String) mapItemData.get("desc");
						Intent intent = new Intent();
						intent.putExtra("key", key);
						intent.putExtra("description", description);
						// The caller always receives a map for "recordData", empty when the row
						// has no "data" entry.
						intent.putExtra("recordData", (HashMap<String, String>) mapItemData.get("data") == null ? new HashMap<String,String>() : (HashMap<String, String>) mapItemData.get("data"));
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			};
			RelativeLayout relativeLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, MClientFunction
							.getHeightPixels() - 120);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp2.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			// At this point listData is still the empty map from its initializer. The advanced
			// adapter therefore starts with an empty list, and the plain one at 222 starts with
			// null.
			if(this.isAdvancedList.equals("1")) {
				List<Map<String,Object>> rl = new ArrayList<Map<String,Object>>();
				if (listData.get("rl") != null) {
					rl = (List<Map<String,Object>>) listData.get("rl");
				}
				this.listView = UICreator.createAdListView(this,
						new MClientAdvancedListAdapter(this, rl, (List<Map<String,Object>>) listLayout.get("item")),
						itemClickListener, null);
				LinearLayout linearLayout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				linearLayout.addView(listView, layoutParams);
				layoutParams.setMargins(10, 10, 10, 0);
				// Id 1000 marks the list container; the paging controls below are placed with
				// rules relative to it.
				linearLayout.setId(1000);
				relativeLayout.addView(linearLayout, lp2);
			} else {
				listView = UICreator.createListView(this, new MClientListAdapter(this, (List<Map<String,Object>>) listData
						.get("rl"), (List<Map<String,Object>>) listLayout.get("item"), false), itemClickListener);
				HorizontalScrollView scrollView = new HorizontalScrollView(this);
				scrollView.addView(listView);
				// The plain list gets the same id 1000 on its horizontal scroller, so the button
				// rules work for either branch.
				scrollView.setId(1000);
				relativeLayout.addView(scrollView, lp2);
			}

			Button button1 = UICreator.createPageTurningButton(this, 1001, "上页");
			RelativeLayout.LayoutParams lp21 = new RelativeLayout.LayoutParams(
					60, 35);
			lp21.setMargins(10, 5, 5, 5);
			lp21.addRule(RelativeLayout.BELOW, 1000);
			lp21.addRule(RelativeLayout.ALIGN_LEFT, 1000);

			relativeLayout.addView(button1, lp21);
			// 定义按钮单击事件
			View.OnClickListener button1onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MClientFunction.notifyClicked(ActivityLookup.this);
					goPreviousPage();
				}
			};
			button1.setOnClickListener(button1onClickListener);

			// Button 1002 sits right of button 1001 ("上页"), and both sit directly under the list
			// container.
			Button button2 = UICreator.createPageTurningButton(this, 1002, "下页");
			RelativeLayout.LayoutParams lp22 = new RelativeLayout.LayoutParams(
					60, 35);
			lp22.setMargins(5, 5, 5, 5);
			lp22.addRule(RelativeLayout.BELOW, 1000);
			lp22.addRule(RelativeLayout.RIGHT_OF, 1001);
			relativeLayout.addView(button2, lp22);
			// 定义按钮单击事件
			View.OnClickListener button2onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MClientFunction.notifyClicked(ActivityLookup.this);
					goNextPage();
				}
			};
			button2.setOnClickListener(button2onClickListener);

			// Button 1003 is pinned to the container's right edge. The total-page text (1004) is
			// placed left of it and the page entry left of that, so this row is laid out from the
			// right.
			Button button3 = UICreator.createPageTurningButton(this, 1003, "跳转");
			RelativeLayout.LayoutParams lp23 = new RelativeLayout.LayoutParams(
					60, 35);
			lp23.setMargins(0, 5, 10, 5);
			lp23.addRule(RelativeLayout.BELOW, 1000);
			lp23.addRule(RelativeLayout.ALIGN_RIGHT, 1000);
			relativeLayout.addView(button3, lp23);
			// 定义按钮单击事件
			View.OnClickListener button3onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MClientFunction.notifyClicked(ActivityLookup.this);
					// Reads the page entry by id 1005 and hides the keyboard before jumping, so
					// the soft keyboard does not stay over the list.
					EditText et = (EditText) findViewById(1005);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0); // 强制隐藏键盘
					String jumpPageText = et.getText().toString();
					goJumpPage(jumpPageText);
				}
			};
			button3.setOnClickListener(button3onClickListener);
			TextView textView = UICreator.createTotalPageText(this, 1004);
			RelativeLayout.LayoutParams lp24 = new RelativeLayout.LayoutParams(
					50, 35);
			lp24.setMargins(0, 5, 0, 5);
			lp24.addRule(RelativeLayout.BELOW, 1000);
			lp24.addRule(RelativeLayout.LEFT_OF, 1003);
			relativeLayout.addView(textView, lp24);

			EditText editText = UICreator.createCurrentPageText(this);
			RelativeLayout.LayoutParams lp25 = new RelativeLayout.LayoutParams(
					40, 40);
			lp25.setMargins(5, 5, 0, 5);
			lp25.addRule(RelativeLayout.BELOW, 1000);
			lp25.addRule(RelativeLayout.LEFT_OF, 1004);
			relativeLayout.addView(editText, lp25);
			sv.addView(relativeLayout);
			
			// The root is vertical: a 48-pixel title bar inflated from R.layout.title, then the
			// scroll view holding the list and the paging controls.
			LinearLayout linealayout=new LinearLayout(this);
			linealayout.setOrientation(LinearLayout.VERTICAL);
			LayoutInflater inflate=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout linearLayout = (LinearLayout)inflate.inflate(R.layout.title, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 48);
			linealayout.addView(linearLayout, layoutParams);
			linealayout.addView(sv);
			setContentView(linealayout);
			UICreator.setTitleView(this, title, true, null, null);
			// The first page is fetched only after the content view is set, because the success
			// callback looks up views 1004 and 1005.
			refreshActivity();
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(this).setTitle("错误信息").setMessage(
					e.toString()).setNeutralButton("关闭",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int arg) {
							ActivityLookup.this.finish();
						}
					}).show();
		}
	}
	
	/**
	 * 列表翻到上页
	 * 
	 */
	protected void goPreviousPage() {
		// Page 0, from a missing extra, is also refused here.
		if (this.page <= 1) {
			Toast toast = Toast.makeText(getApplicationContext(), "已到第一页,不能前翻!",
					Toast.LENGTH_LONG);
			toast.show();
		} else {
			this.page = this.page - 1;
			this.refreshActivity();
		}
	}
	
	/**
	 * 列表翻到下页
	 * 
	 */
	protected void goNextPage() {
		int totalPage = 0;
		if (listData != null && listData.get("tp") != null) {
			// Without a total-page value in the server data, totalPage stays 0.
			totalPage = (Integer) listData.get("tp");
		}
		// Example: with "tp" 5, page 5 shows the last-page toast, while page 3 becomes 4 and
		// reloads.
		if (this.page >= totalPage) {
			Toast toast = Toast.makeText(getApplicationContext(), "已到最后一页,不能后翻!",
					Toast.LENGTH_LONG);
			toast.show();
		} else {
			this.page = this.page + 1;
			this.refreshActivity();
		}
	}
	
	/**
	 * 按页码跳转
	 * 
	 */
	protected void goJumpPage(String jumpPageText) {
		// A blank entry jumps to the current page, which simply reloads it.
		String myJumpPageText = jumpPageText.trim();
		if (myJumpPageText.equals("") || myJumpPageText == null) {
			myJumpPageText = String.valueOf(this.page);
		}
		// Only ASCII and other Unicode digits pass, so "-1" and "1.5" are rejected here; a digit
		// string too long for an int is a page that does not exist.
		for (int i = 0; i < myJumpPageText.length(); i++) {
			if (!Character.isDigit(myJumpPageText.charAt(i))) {
				Toast toast = Toast.makeText(getApplicationContext(), "页码格式错误!",
						Toast.LENGTH_LONG);
				toast.show();
				return;
			}
		}
		int jumpPage = MClientFunction.parsePageNumber(myJumpPageText);
		int totalPage = 0;
		if (listData != null && listData.get("tp") != null) {
			totalPage = (Integer) listData.get("tp");
		}
		// Only pages 1 to totalPage are accepted. With "tp" 0 or absent, every number is refused.
		if (jumpPage <= totalPage && jumpPage >= 1) {
			this.page = jumpPage;
			this.refreshActivity();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), "指定页不存在!",
					Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * 重新加载页面，获取最新的数据
	 * 
	 */
	public void refreshActivity() {
		try {
			// The progress dialog is dismissed in both onSuccess and onError.
			MClientProgressDialog.show(ActivityLookup.this, "数据初始化",false, null);
			// The page is changed before the request is sent; after an error it is set back to
			// the page of the data on screen.
			MServerDAO.getInstance().getListDataAsync(this.dataObjectName,
					(String) this.listLayout.get("layout"), this.queryFilter,
					this.page, new DAOAsyncListener() {
						public void onSuccess(DAOReturnObject returnObject) {
							// The whole response replaces listData, so later "tp" checks use the
							// latest total.
							listData = (Map<String,Object>) returnObject.getReturnObject();
							if(isAdvancedList.equals("1")) {
								List<Map<String,Object>> rl = new ArrayList<Map<String,Object>>();
								if (listData.get("rl") != null) {
									rl = (List<Map<String,Object>>) listData.get("rl");
								}
								MClientAdvancedListAdapter aListAdapter = (MClientAdvancedListAdapter) listView.getAdapter();
								aListAdapter.setRecordList(rl);
								aListAdapter.notifyDataSetChanged();
							} else {
								MClientListAdapter listAdapter = (MClientListAdapter) listView.getAdapter();
								listAdapter.setRecordList((List<Map<String,Object>>) listData.get("rl"));
								listAdapter.notifyDataSetChanged();
							}
							EditText editPage = (EditText) findViewById(1005);
							// Only a successful load moves loadedPage forward, which keeps it
							// equal to the page of the rows on screen.
							loadedPage = page;
							editPage.setText(String.valueOf(page));
							editPage.clearFocus();
							TextView editTurningText = (TextView) findViewById(1004);
							// Shows the total as "/" plus "tp", e.g. "/7" next to the page entry.
							editTurningText.setText("/"
									+ String.valueOf(listData.get("tp")));
							MClientProgressDialog.dismiss();
						}

						public void onError(DAOReturnObject returnObject) {
							MClientProgressDialog.dismiss();
							page = loadedPage;
							final int returnCode = returnObject.getReturnCode();
							new AlertDialog.Builder(ActivityLookup.this)
									.setTitle("错误信息").setMessage(
											returnObject.getReturnMessage())
									.setNeutralButton("关闭",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dlg,
														int arg) {
													// Return code 3 hands ACTIVITY_RESULT_CODE_LOGOUT to
													// the caller and closes the screen. Any other code
													// only closes the dialog and leaves the old page
													// visible.
													if (returnCode == 3) {
														setResult(ACTIVITY_RESULT_CODE_LOGOUT);
														finish();
													}
												}
											}).show();
						}

						// Progress text sent by the DAO during the request is shown in the open
						// dialog.
						public void setProgressMessage(String message) {
							MClientProgressDialog.setMessage(message);
						}
					});

		} catch (Exception e) {
			// Exceptions thrown before the request is sent, such as a null listLayout, close the
			// screen once the dialog's button is pressed.
			e.printStackTrace();
			new AlertDialog.Builder(this).setTitle("错误信息").setMessage(
					e.toString()).setNeutralButton("关闭",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dlg, int arg) {
							ActivityLookup.this.finish();
						}
					}).show();
		}
	}
}
