/*
 * Shows a paged list of server records with checkboxes and returns the chosen ids and labels to
 * the caller as comma-joined strings. onCreate reads the object name, list layout, filter,
 * preselected ids and labels, and start page from the intent. It builds either the advanced or the
 * plain checkbox list and then calls refreshActivity to load the page asynchronously. The paging
 * methods change page and call refreshActivity, whose success callback swaps the adapter's records
 * and sets loadedPage; on error, page falls back to loadedPage. The title-bar confirm button joins
 * idList and labelList and finishes with RESULT_OK.
 */
package com.zalralia.mclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.zalralia.mclient.activity.adapter.MClientAdvancedCheckBoxListAdapter;
import com.zalralia.mclient.activity.adapter.MClientCheckBoxListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多选主对象参照.
 */
public class ActivityMultiLookup extends ActivityBase {
	/**
	 * Last server response. It starts empty so onCreate can build an adapter before any data
	 * exists, and each successful load replaces it whole. Its "rl" entry is used as the record
	 * list and "tp" as the total page count.
	 */
	private Map<String, Object> listData = new HashMap<String, Object>();
	private String dataObjectName;
	private Map<String, Object> listLayout;
	/**
	 * Passed unchanged to every list request in refreshActivity.
	 */
	private List queryFilter;
	private String selectedId; // 选中ID串(","分割)
	private String selectedLabel;

	/**
	 * Page to request next. The paging methods change it before calling refreshActivity, so it can
	 * differ from the page shown until the load succeeds.
	 */
	private int page;
	/* 当前显示数据对应的页码 */
	private int loadedPage;
	private int startFieldIndex = 0; // 开始显示字段(左右滚动用)
	private ListView listView;
	private String isAdvancedList = "0"; // 是否是高级列表

	/**
	 * 存放key的List
	 */
	private List<String> idList = new ArrayList<String>();

	/**
	 * 存放label的List
	 */
	private List<String> labelList = new ArrayList<String>();

	/**
	 * Returns the list itself rather than a copy, so changes made through it are what the confirm
	 * handler joins.
	 */
	public List<String> getIdList() {
		return idList;
	}

	public void setIdList(List<String> idList) {
		this.idList = idList;
	}

	public List<String> getLabelList() {
		return labelList;
	}

	/**
	 * idList and labelList are joined separately, so keeping them in matching order is up to
	 * whoever fills them.
	 */
	public void setLabelList(List<String> labelList) {
		this.labelList = labelList;
	}

	public String getDataObjectName() {
		return dataObjectName;
	}

	public void setDataObjectName(String dataObjectName) {
		this.dataObjectName = dataObjectName;
	}

	public Map<String, ?> getListLayout() {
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

	public void setPage(int page) {
		this.page = page;
	}

	public int getStartFieldIndex() {
		return startFieldIndex;
	}

	public void setStartFieldIndex(int startFieldIndex) {
		this.startFieldIndex = startFieldIndex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Must run before setContentView further down, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Bundle extras = this.getIntent().getExtras();
			// With no extras every field keeps its default, including page 0.
			if (extras != null) {
				dataObjectName = extras.getString("dataObjectName");
				listLayout = (Map) extras.get("listLayout");
				queryFilter = (List) extras.get("queryFilter");
				selectedId = extras.getString("selectedId");
				selectedLabel = extras.getString("selectedLabel");
				page = extras.getInt("page");
			}
			// Starts equal to the requested page, so a failed first load rolls page back to this
			// same value.
			loadedPage = page;
			String title = "";
			if (listLayout != null) {
				title = (String) listLayout.get("lbl");
				// This flag picks the adapter type built below and also the cast refreshActivity
				// applies later, so both places must agree.
				isAdvancedList = FieldUtil.isAdvancedList(listLayout);
			}
			ScrollView scrollView = new ScrollView(this);

			listView = new ListView(this);

			// Empty pieces are skipped. For example, "a,,b" splits into "a", "", "b", and only "a"
			// and "b" enter idList.
			String[] selectedIdStrings = selectedId.split(",");
			for (String key : selectedIdStrings) {
				if (!key.equals("") && key != null) {
					idList.add(key);
				}
			}

			// Labels are read only from a non-empty string, and empty pieces between commas are
			// kept, so "x,,y" gives three labels.
			if (!selectedLabel.equals("")) {
				String[] selectedLablelStrings = selectedLabel.split(",");
				for (String label : selectedLablelStrings) {
					labelList.add(label);
				}
			}

			RelativeLayout relativeLayout = new RelativeLayout(this);
			// The list area is as tall as the screen in pixels minus 80 and sits at the top of the
			// relative layout.
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, MClientFunction
							.getHeightPixels() - 80);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

			if (isAdvancedList.equals("1")) {
				// listData is still the empty map here, so the list starts with no rows and the
				// records arrive in refreshActivity.
				List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
				if ((List) listData.get("rl") != null) {
					recordList = (List) listData.get("rl");
				}
				
				listView = UICreator.createAdListView(
						this,
						new MClientAdvancedCheckBoxListAdapter(this,
								recordList,
								(List) listLayout.get("item")), null, null);

				// refreshActivity later fetches this adapter from listView and updates its
				// records.
				listView.setAdapter(new MClientAdvancedCheckBoxListAdapter(this,
						recordList, (List) listLayout.get("item")));

				LinearLayout linearLayout = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				linearLayout.addView(listView, layoutParams);
				
				layoutParams.setMargins(10, 10, 10, 0);
				// Both branches give the list container id 1000.
				linearLayout.setId(1000);
				relativeLayout.addView(linearLayout, lp2);
			} else {
				
				// The plain adapter starts with listData.get("rl"), which is null at this point
				// because listData is still empty.
				listView = UICreator.createListView(this,
						new MClientCheckBoxListAdapter(this, (List) listData.get("rl"),
								(List) listLayout.get("item")), null);

				HorizontalScrollView hscrollView = new HorizontalScrollView(
						this);

				hscrollView.addView(listView);
				hscrollView.setId(1000);
				relativeLayout.addView(hscrollView, lp2);
			}
			LinearLayout linealayout = new LinearLayout(this);
			linealayout.setOrientation(LinearLayout.VERTICAL);

			LayoutInflater inflate = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout titleView = (LinearLayout) inflate.inflate(R.layout.title,null);

			// Title row is fixed at 48 pixels high above the list area.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 48);

			linealayout.addView(titleView, layoutParams);
			linealayout.addView(relativeLayout);

			this.setContentView(linealayout);

			// 确定按钮处理
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MClientFunction.notifyClicked(ActivityMultiLookup.this);
					// 拼串处理Keys

					String keys = "";
					// Prefixes each id with a comma and then drops the first character. For
					// example, ids [a, b] give ",a,b" and then "a,b"; an empty list gives "".
					for (int j = 0; j < getIdList().size(); j++) {
						keys += "," + (String) getIdList().get(j);
					}
					if (keys.length() > 0) {
						keys = keys.substring(1);
					}

					String labels = "";
					for (int k = 0; k < getLabelList().size(); k++) {
						labels += "," + (String) getLabelList().get(k);
					}
					if (labels.length() > 0) {
						labels = labels.substring(1);
					}
					Intent intent = new Intent();
					// The caller receives the joined ids under "key" and the joined labels under
					// "description".
					intent.putExtra("key", keys);
					intent.putExtra("description", labels);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			};
			UICreator.setTitleView(this, title, true, "确定", onClickListener);
			// The first load comes only after listView has its adapter, because the success
			// callback casts that adapter.
			refreshActivity();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during setup is shown in a dialog, and closing the dialog finishes the
			// activity.
			new AlertDialog.Builder(this).setTitle("错误信息").setMessage(
					e.toString()).setNeutralButton("关闭",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dlg, int i) {
							finish();
						}
					}).show();
		}
	}

	protected void goPreviousPage() {
		// Pages start at 1, so at page 1 or below only a toast appears.
		if (page <= 1) {
			Toast toast = Toast.makeText(getApplicationContext(), "已到第一页,不能前翻!",
					Toast.LENGTH_LONG);

			toast.show();
		} else {
			page--;
			refreshActivity();
		}
	}

	protected void goNextPage() {
		// With no "tp" in the data, totalPage stays 0 and every forward move is refused.
		int totalPage = 0;
		if (listData != null && listData.get("tp") != null) {
			totalPage = (Integer) listData.get("tp");
		}

		if (page >= totalPage) {
			Toast toast = Toast.makeText(getApplicationContext(), "已到最后一页,不能后翻!",
					Toast.LENGTH_LONG);

			toast.show();
		} else {
			page++;
			refreshActivity();
		}
	}

	/**
	 * 跳转页处理
	 * 
	 * @param jumpPageText
	 */
	protected void goJumpPage(String jumpPageText) {
		String s = jumpPageText.trim();
		// Blank input falls back to the current page, which is then reloaded.
		if (s.equals("") || s == null) {
			s = String.valueOf(page);
		}
		for (int i = 0; i < s.length(); i++) {
			// Any non-digit character, including a sign, rejects the input. For example, "12a"
			// shows the format toast and returns before parsing.
			if (!Character.isDigit(s.charAt(i))) {
				Toast toast = Toast.makeText(getApplicationContext(), "页码格式错误!",
						Toast.LENGTH_LONG);
				toast.show();
				return;
			}
		}
		int jumpPage = MClientFunction.parsePageNumber(s);

		int totalPage = 0;
		if (listData != null && listData.get("tp") != null) {
			totalPage = (Integer) listData.get("tp");
		}

		// Only pages from 1 to totalPage are accepted; with no "tp" loaded, every jump is refused.
		if (jumpPage > totalPage || jumpPage < 1) {
			Toast toast = Toast.makeText(getApplicationContext(), "指定页不存在!",
					Toast.LENGTH_LONG);
			toast.show();
		} else {
			page = jumpPage;
			refreshActivity();
		}

	}

	@Override
	public void refreshActivity() {
		try {
			// The progress dialog opens before the request, and both the success and error
			// callbacks dismiss it.
			MClientProgressDialog.show(this, "数据初始化", false, null);
			// Requests the current page without changing it; the paging methods have already set
			// it.
			MServerDAO.getInstance().getListDataAsync(dataObjectName,
					(String) listLayout.get("layout"), queryFilter, page,
					new DAOAsyncListener() {
						public void onSuccess(
								DAOReturnObject daoReturnObject) {
							// listData is replaced before the adapter update, and goNextPage and
							// goJumpPage read "tp" from it.
							listData = (Map<String, Object>) daoReturnObject
									.getReturnObject();
							loadedPage = page;

							if (isAdvancedList.equals("1")) {

								List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
								if ((List) listData.get("rl") != null) {
									recordList = (List) listData.get("rl");
								}

								// This cast matches the adapter built in onCreate's advanced
								// branch.
								MClientAdvancedCheckBoxListAdapter adapter = (MClientAdvancedCheckBoxListAdapter) listView
										.getAdapter();

								adapter.setRecordList(recordList);
								adapter.notifyDataSetChanged();
							} else {
								MClientCheckBoxListAdapter adapter = (MClientCheckBoxListAdapter) listView
										.getAdapter();

								adapter.setRecordList((List) listData.get("rl"));
								adapter.notifyDataSetChanged();
							}
							MClientProgressDialog.dismiss();
						}

						public void onError(
								final DAOReturnObject daoReturnObject) {
							MClientProgressDialog.dismiss();
							// Rolls page back to the page still on screen, so the next paging step
							// starts from what the user sees.
							page = loadedPage;

							final int returnCode = daoReturnObject
									.getReturnCode();
							new AlertDialog.Builder(ActivityMultiLookup.this)
									.setTitle("错误信息")
									.setMessage(daoReturnObject.getReturnMessage())
									.setNeutralButton("关闭",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dlg,
														int i) {
													// Only return code 3 ends the activity, with the
													// logout result code. For other codes, closing the
													// dialog leaves the activity open on the current
													// data.
													if (returnCode == 3) {
														setResult(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_LOGOUT);
														finish();
													}
												}
											}).show();
						}

						public void setProgressMessage(String message) {
							// Forwards progress text from the request to the open progress dialog.
							MClientProgressDialog.setMessage(message);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			// An exception while starting the request is shown in a dialog, and closing it
			// finishes the activity.
			new AlertDialog.Builder(this).setTitle("错误信息").setMessage(
					e.toString()).setNeutralButton("关闭",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int i) {
							finish();
						}
					}).show();
		}
	}

}
