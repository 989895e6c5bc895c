/*
 * Shows server records for one data object and layout as a paged or endlessly scrolling list, with
 * a title bar, shortcut bar, page controls and configurable action buttons. onCreate reads the
 * layout map, filter and page from the intent extras and builds the view tree through
 * createListView. It then calls refreshActivity, which fetches one page asynchronously and pushes
 * the records into the list adapter. The first successful load also splits the layout and server
 * buttons between a button panel and the options menu. For advanced lists, image previews are
 * downloaded into previewBms, which onDestroy recycles. page, listData, recordList and refreshing
 * are shared by the paging controls, the scroll listener and the fetch callbacks.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentaza.mclient.common.DrawableContainer;
import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;
import com.zalralia.mclient.activity.adapter.MClientAdvancedListAdapter;
import com.zalralia.mclient.activity.adapter.MClientListAdapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityList extends ActivityBase  implements ActivityNavigationInterface
{
	/**
	 * Layout description taken from the extras; this class reads its "lbl", "msel", "csty",
	 * "item", "dbtn" and "btn" keys. The whole map is replaced in onCreate.
	 */
	private Map<String, Object> listLayout = new HashMap<String, Object>();
	/**
	 * Last server response. "rl" holds the records, "tp" is the page number that paging is bounded
	 * by, and "btn" holds server buttons. In scroll mode its "rl" entry is overwritten with the
	 * accumulated recordList.
	 */
	private Map<String, Object> listData = new HashMap<String, Object>();

	private String dataObjectName;
	private String layoutName;
	/**
	 * Filter sent with every fetch; replaced only when the query form returns result 1.
	 */
	private List queryFilter;
	/**
	 * 1-based page number sent to the server. Every paging path changes it first and then calls
	 * refreshActivity.
	 */
	private int page;
	/** 当前显示数据对应的页码 */
	private int loadedPage;
	private int startFieldIndex = 0;
	/**
	 * Kept as the string FieldUtil returns. "1" selects the advanced adapter and preview loading,
	 * and "0" makes row 0 ignore clicks.
	 */
	private String isAdvancedList = "0";
	/**
	 * Set after the first successful load so buttons are built once. Later refreshes would
	 * otherwise append duplicates to both button lists and the panel.
	 */
	private boolean hasPageBtn = false;
	private boolean msel = false;
	/**
	 * True when csty "scroll2page" parses to 1. It hides the paging bar and switches fetching to
	 * append-on-scroll.
	 */
	private boolean isScrollList = false;
	private ListView listView;
	/**
	 * Passed to list-level buttons and menu actions under the key "records", and only when
	 * non-empty; otherwise those actions receive null data.
	 */
	private List<Map> meslRecords = new ArrayList<Map>();
	/**
	 * Records currently shown; null until the first successful load. In scroll mode it grows
	 * across pages; otherwise it holds only the current page.
	 */
	private List<Map<String, Object>> recordList;
	/**
	 * Only buttons whose style "button_location" equals "W", ignoring case, land here.
	 */
	private List<Map<String, Object>> listPageButtons = new ArrayList<Map<String, Object>>(); // 列表按钮
	/**
	 * A button's index in this list doubles as its menu item id, so onOptionsItemSelected can look
	 * it up by id.
	 */
	private List<Map<String, Object>> listMenuButtons = new ArrayList<Map<String, Object>>(); // 右上角菜单按钮
	/**
	 * Raised when the scroll listener starts a fetch and lowered when it ends, so the many onScroll
	 * calls during one request start no more pages.
	 */
	private boolean refreshing = false;
	/**
	 * Column count of the button grid, from csty "button_col", default 1. It also caps each
	 * button's colspan.
	 */
	private int btnColms = 1;
	/**
	 * Scaled preview bitmaps keyed by record "key". Non-append loads clear it, and onDestroy
	 * recycles it.
	 */
	private Map<String, Bitmap>previewBms = new HashMap<String, Bitmap>();

	public List<Map> getMeslRecords()
	{
		return meslRecords;
	}

	public void setMeslRecords(List<Map> meslRecords)
	{
		this.meslRecords = meslRecords;
	}

	public String getDataObjectName()
	{
		return dataObjectName;
	}

	public void setDataObjectName(String dataObjectName)
	{
		this.dataObjectName = dataObjectName;
	}

	public String getLayoutName()
	{
		return layoutName;
	}

	public void setLayoutName(String layoutName)
	{
		this.layoutName = layoutName;
	}

	public Map<String, ?> getListLayout()
	{
		return listLayout;
	}

	public void setListLayout(Map<String, Object> listLayout)
	{
		this.listLayout = listLayout;
	}

	public List<?> getQueryFilter()
	{
		return queryFilter;
	}

	public void setQueryFilter(List queryFilter)
	{
		this.queryFilter = queryFilter;
	}

	public int getPage()
	{
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public int getStartFieldIndex()
	{
		return startFieldIndex;
	}

	public void setStartFieldIndex(int startFieldIndex)
	{
		this.startFieldIndex = startFieldIndex;
	}

	public Map<String, Bitmap> getPreviewBms()
	{
		// Returns the live map, not a copy, so bitmaps added later by getImagePreView are visible
		// through it.
		return previewBms;
	}

	public void setPreviewBms(Map<String, Bitmap> previewBms)
	{
		this.previewBms = previewBms;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Must run before setContentView, which is called further down.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Without extras the fields keep their defaults. getInt yields 0 when "page" is
			// missing.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null)
			{
				dataObjectName = bundle.getString("dataObjectName");
				layoutName = bundle.getString("layoutName");
				listLayout = (Map) bundle.get("listLayout");
				queryFilter = (ArrayList) bundle.get("queryFilter");
				page = bundle.getInt("page");
			}
			loadedPage = page;

			String title = "";
			if (listLayout != null)
			{
				title = (String) listLayout.get("lbl");
				isAdvancedList = FieldUtil.isAdvancedList(listLayout);
				if(listLayout.get("msel") !=null){
					msel = (Boolean)listLayout.get("msel");
				}
				if(listLayout.get("csty") !=null){
					Map<String, String> csty = (Map<String, String>)listLayout.get("csty");
					if(csty.get("button_col") !=null){
						// A non-numeric "button_col" or "scroll2page" throws here. The outer catch
						// then shows the message and finishes the activity when the dialog closes.
						btnColms =  Integer.parseInt( csty.get("button_col"));
					}
					if(csty.get("scroll2page") !=null){
						isScrollList = Integer.parseInt( csty.get("scroll2page")) == 1 ? true : false;
					}
				}
			}

			RelativeLayout rl = new RelativeLayout(this);

			// The shortcut bar is given id containerId + 2 (100002), and the list below is placed
			// ABOVE that same id, sitting between the title and the bar.
			int containerId = 100000;
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			// 创建title
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.title, null);

			// Sizes are raw pixels: a 48 px title pinned to the top and, below, a 55 px shortcut
			// bar pinned to the bottom. -1 is RelativeLayout.TRUE.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
												LayoutParams.FILL_PARENT, 48);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			rl.addView(layout, params);

			// 创建shortcutbar
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 55);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			OnItemClickListener onClickListener = getShortcutBarListener(this, rl);
			
			rl.addView(UICreator.createShortcutBar(this,
						containerId + 2, hasShortcutBar, hasMoreShortcutItem, shortcutField, onClickListener), params);
			
			// 创建信息列表
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, R.id.title_background);
			params.addRule(RelativeLayout.ABOVE, containerId + 2);
			// createListView reads isScrollList, isAdvancedList and msel, so it must run after the
			// csty and msel parsing above.
			rl.addView(this.createListView(), params);

			setContentView(rl);
			// Only layouts with a query field get a title button. It opens ActivityQueryForm with
			// request code 9, whose result onActivityResult applies.
			boolean hasKey = FieldUtil.hasQueryField((List) listLayout.get("item"));
			if (hasKey)
			{
				OnClickListener listener = new OnClickListener()
				{
					public void onClick(View v)
					{
						// Re-reads the layout from the intent extras, not from the listLayout
						// field it shadows.
						HashMap<String, Object> listLayout = (HashMap<String, Object>) getIntent().getExtras().get(
									"listLayout");
						Intent intent = new Intent(ActivityList.this, ActivityQueryForm.class);
						intent.putExtra("listLayout", (HashMap<String, Object>) listLayout);
						intent.putExtra("queryFilter", (ArrayList<Object>) queryFilter);
						intent.putExtra("dataObjectName", dataObjectName);
						intent.putExtra("layoutName", layoutName);
						// The query form is always started at page 1, matching the reset done when
						// it returns.
						intent.putExtra("page", 1);
						
						startActivityForResult(intent, 9);
					}
				};
				UICreator.setTitleView(this, title, true, "查询", listener);
			}
			else
			{
				UICreator.setTitleView(this, title, true, null, null);
			}
			
			// Starts the first fetch. The records arrive later in refreshActivity's callback, so
			// the list is empty until then.
			refreshActivity();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			new AlertDialog.Builder(ActivityList.this)
							.setTitle("错误信息").setMessage(e.toString())
							.setNeutralButton("关闭", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dlg, int sumthin)
								{
									finish();
								}
							}).show();
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Recycling frees pixel memory right away; clearing keeps recycled bitmaps from being
		// drawn again.
		if(previewBms != null)
		{
			Iterator<String> iter = previewBms.keySet().iterator();
			while(iter.hasNext())
			{
				Bitmap bm = previewBms.get(iter.next());
				if(bm != null && !bm.isRecycled())
					bm.recycle();
			}
			previewBms.clear();
		}
	}

	private RelativeLayout createListView()
	{
		// This ListView is replaced below by the one UICreator returns. Adapter casts and the
		// scroll listener use that replacement.
		listView = new ListView(this);
		OnItemClickListener recordlistener = new OnItemClickListener()
		{
			public void onItemClick(android.widget.AdapterView<?> adapter, View adapterView, int position, long id)
			{
				// Only in the basic list is position 0 skipped; the advanced list treats every
				// position as a record.
				if (isAdvancedList.equals("0"))
				{
					if (position == 0)
					{
						return;
					}
				}

				MClientFunction.notifyClicked(ActivityList.this);

				final Map<String, Object> record = (Map<String, Object>) adapter.getItemAtPosition(position);
				List<Map<String, Object>> cfgButtons;
				cfgButtons = (List<Map<String, Object>>) listLayout.get("dbtn");
				List<Map<String, Object>> dataButtons;
				dataButtons = (List<Map<String, Object>>) record.get("btn");
				// Layout-level "dbtn" buttons are merged with the clicked record's own "btn" list.
				final List<Map<String, Object>> buttons = UICreator.collateMenuButtons(cfgButtons, dataButtons);

				// With no buttons a click does nothing. With one, the button runs directly; with
				// several, a chooser lists their "lbl" values.
				if (buttons.size() > 0)
				{
					CharSequence[] menu = new CharSequence[buttons.size()];
					for (int i = 0; i < buttons.size(); i++)
					{
						menu[i] = (CharSequence) buttons.get(i).get("lbl");
					}

					if (buttons.size() == 1)
					{
						MClientFunction.notifyClicked(ActivityList.this);
						Map<String, Object> button = buttons.get(0);
						MClientFunction.buttonForwardAction(ActivityList.this, button, "list_rec", dataObjectName,
									record);
					}
					else
					{
						new AlertDialog.Builder(ActivityList.this)
										.setTitle("请选择操作")
										.setItems(menu, new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												MClientFunction.notifyClicked(ActivityList.this);
												// which indexes buttons in the same order the menu
												// labels were built.
												Map<String, Object> button = buttons.get(which);
												MClientFunction.buttonForwardAction(ActivityList.this, button,
															"list_rec", dataObjectName, record);
											}
										})
										.setNegativeButton("取消", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												MClientFunction.notifyClicked(ActivityList.this);
												dialog.dismiss();
											}
										}).show();
					}
				}
			}
		};

		LinearLayout linearLayout01;
		RelativeLayout turnPage = new RelativeLayout(this);
		// The bar is built even in scroll mode, because refreshActivity writes to views 1004 and
		// 1005 on every load.
		turnPage.setVisibility(isScrollList ? LinearLayout.GONE : LinearLayout.VISIBLE);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
														LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, -1);

		// Id 999 lets the button panel be placed ABOVE this bar.
		turnPage.setId(999);
		turnPage.setLayoutParams(params);

		linearLayout01 = new LinearLayout(this);
		linearLayout01.setFocusable(true);
		linearLayout01.setFocusableInTouchMode(true);
		RelativeLayout.LayoutParams params01 = new RelativeLayout.LayoutParams(0, 0);
		turnPage.addView(linearLayout01);

		OnClickListener previousButtonClickListener;
		/** 创建“上页”Button并加入到“翻页Layout” */
		Button previousButton = UICreator.createPageTurningButton(this, 1001, "上页");

		// Buttons are 60x35 px. Previous (1001) is left-aligned, next is RIGHT_OF 1001, and jump
		// (1003) is right-aligned. The total text (1004) sits LEFT_OF 1003 and the page field
		// LEFT_OF 1004, so the bar reads prev, next, gap, page/total, jump.
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(60, 35);
		lp1.setMargins(10, 5, 5, 5);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		turnPage.addView(previousButton, lp1);

		previousButtonClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				MClientFunction.notifyClicked(ActivityList.this);
				goPreviousPage();
			}
		};
		previousButton.setOnClickListener(previousButtonClickListener);

		OnClickListener nextButtonClickListener;
		/** 创建“下页”Button并加入到“翻页Layout” */
		Button nextButton = UICreator.createPageTurningButton(this, 1002, "下页");

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(60, 35);
		lp2.setMargins(5, 5, 5, 5);
		lp2.addRule(RelativeLayout.RIGHT_OF, 1001);
		turnPage.addView(nextButton, lp2);

		nextButtonClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				MClientFunction.notifyClicked(ActivityList.this);
				goNextPage();
			}
		};
		nextButton.setOnClickListener(nextButtonClickListener);

		OnClickListener jumpButtonClickListener;
		Button jumpButton = UICreator.createPageTurningButton(this, 1003, "跳转");

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(60, 35);
		lp3.setMargins(0, 5, 10, 5);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		turnPage.addView(jumpButton, lp3);

		jumpButtonClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				MClientFunction.notifyClicked(ActivityList.this);

				// Id 1005 is the current-page field, the same one refreshActivity fills with the
				// page number.
				EditText editText = (EditText) findViewById(1005);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before the page text is read and the jump is made.
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				String jumpPageText = editText.getText().toString();
				goJumpPage(jumpPageText);
			}
		};
		jumpButton.setOnClickListener(jumpButtonClickListener);

		TextView totalPageText = UICreator.createTotalPageText(this, 1004);
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(50, 35);
		lp4.setMargins(0, 5, 0, 5);
		lp4.addRule(RelativeLayout.LEFT_OF, 1003);
		turnPage.addView(totalPageText, lp4);

		EditText currentPageText = UICreator.createCurrentPageText(this);
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(40, 40);
		lp5.setMargins(5, 5, 0, 5);
		lp5.addRule(RelativeLayout.LEFT_OF, 1004);
		turnPage.addView(currentPageText, lp5);

		// Stacks from the bottom up: paging bar (999), button panel (998) above it, then the list
		// above the panel.
		RelativeLayout rea = new RelativeLayout(this);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rea.setLayoutParams(params1); 
		
		RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		rea.addView(turnPage,lp6);
		
		// Built empty here. createListFormButton finds it again by id 998 after the first load,
		// fills it and makes it visible.
		LinearLayout btnView = UICreator.createListPageBtnView(this); //列表按钮
		btnView.setId(998);
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 3, 0, 3);
		param.addRule(RelativeLayout.ABOVE, 999);
		rea.addView(btnView, param);
		
		params = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		params.addRule(RelativeLayout.ABOVE, 998);//列表按钮上面
		params.addRule( RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
		
		// 可滚动列表的记录和底部之间留出一定距离
		if (isScrollList)
		{
			// In scroll mode only, leaves 10 px between the last record and the bottom.
			params.bottomMargin = 10;
		}
		
		if (isAdvancedList.equals("1"))
		{
			// listData is still the initial empty map at this point, so the advanced adapter
			// starts with an empty list. refreshActivity supplies real records later through
			// setRecordList.
			List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
			if ((List<Map<String, Object>>) listData.get("rl") != null)
			{
				recordList = (List<Map<String, Object>>) listData.get("rl");
			}

			// The advanced list is wrapped in a LinearLayout with 10 px margins on the sides and
			// top; the wrapper takes id 1000.
			listView = UICreator.createAdListView(this, new MClientAdvancedListAdapter(this, recordList,
									(List<Map<String, Object>>) listLayout.get("item")), recordlistener, null);
			LinearLayout linearLayout = new LinearLayout(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT);
			linearLayout.addView(listView, layoutParams);
			layoutParams.setMargins(10, 10, 10, 0);
			linearLayout.setId(1000);
			rea.addView(linearLayout, params);
		}
		else
		{
			// Same timing as above: "rl" is absent here, so the basic adapter starts with whatever
			// get returns for a missing key.
			listView = UICreator.createListView(this, new MClientListAdapter(this,
									(List<Map<String, Object>>) listData.get("rl"),
									(List<Map<String, Object>>) (listLayout.get("item")), msel), recordlistener);

			// Wrapping in a HorizontalScrollView lets rows wider than the screen scroll sideways.
			HorizontalScrollView hsv = new HorizontalScrollView(this);
			hsv.addView(listView);
			hsv.setId(1000);
			rea.addView(hsv, params);
		}
		
		if(isScrollList)
		{
			// Example: with "tp" 3, page 1 and 20 rows, firstVisibleItem 12 plus visibleItemCount
			// 8 equals totalItemCount 20. page becomes 2 and that page is appended. Once page
			// reaches "tp", nothing more is fetched.
			listView.setOnScrollListener(new OnScrollListener(){
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) 
				{
					// Before the first response "tp" is absent, so scrolling triggers nothing.
					if(listData.get("tp") == null) return;
					if(refreshing) return;
					
					int totalPage = (Integer) listData.get("tp");
					if(totalPage > page)
					{
						if(firstVisibleItem+visibleItemCount == totalItemCount) //滚条到底
						{
							refreshing = true;
							page +=1;
							refreshActivity();
						}
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					
				}
			});
		}
		
		return rea;
	}

	/** 生成列表按钮 */
	private void createListFormButton()
	{
		// Fills the grid row by row, btnColms columns wide. Example with btnColms 3 and colspans
		// 2, 2, 1: the first button uses 2. The second would make 4, so row [b1] is closed and i--
		// retries it on a new row. The third fits (2+1=3), giving rows [b1] and [b2, b3].
		if (listPageButtons.size() == 0)
		{
			return;
		}

		List<Map<String, Object>> aRowBtn = null;
		List<List<Map<String, Object>>> tableBtnList = new ArrayList<List<Map<String, Object>>>();
		
		int totalSpan = 0;
		for (int i = 0; i < listPageButtons.size(); i++)
		{
			// A zero span means the previous row was closed, so a fresh row list starts.
			if(totalSpan == 0) aRowBtn = new ArrayList<Map<String, Object>>();
			
			Map<String, Object> btnField = listPageButtons.get(i);
		
			int colspan = 1;
			// Never null here, because only buttons with a style reach listPageButtons. The
			// clamped colspan is written back because the layout loop below reads it.
			Map<String, String> style = (Map<String, String>)btnField.get("style");
			if(style.get("colspan") != null) colspan = Integer.parseInt(style.get("colspan"));
			if(colspan > btnColms) colspan = btnColms;
			style.put("colspan", String.valueOf(colspan));
			
			if(totalSpan + colspan > btnColms )
			{
				if(aRowBtn != null)
				{
					tableBtnList.add(aRowBtn);
				}
				
				totalSpan = 0;
				i--;
			}
			else
			{
				totalSpan += colspan;
				aRowBtn.add(btnField);
			}
			
			// The last button flushes the open row. After an i-- retry, i is no longer last, so
			// the retried button is still placed first.
			if(i== (listPageButtons.size()-1)) //最后一个！
			{
				if(aRowBtn !=null)
					tableBtnList.add(aRowBtn);
			}
		}

		final LinearLayout btnView = (LinearLayout)findViewById(998);

		btnView.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams btnParams;
		
		btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 40);
		btnParams.setMargins(0, 3, 0, 0);
		// Maps the sequential view ids (0, 1, 2, ...) given to the buttons back to their button
		// maps, so one shared listener can tell them apart by src.getId().
		final HashMap<Integer, Object> btnFields = new HashMap<Integer, Object>();
		
		OnClickListener clickListener = new OnClickListener()
		{
			public void onClick(View src)
			{
				Map data = new HashMap();
				if (meslRecords.size() > 0)
				{
					data.put("records", meslRecords);
				}
				
				Map<String, Object> btnField = (Map<String, Object>) btnFields.get(src.getId());
				MClientFunction.buttonForwardAction(ActivityList.this, btnField, "list_form", dataObjectName,
							meslRecords.size() > 0 ? data : null);
			}
		};
		
		int id = 0;
		for (int i = 0; i < tableBtnList.size(); i++) 
		{
			List<Map<String, Object>> rowBtn = tableBtnList.get(i);
			// Each column is screen width divided by btnColms, and a button spans colspan columns.
			// Example: 480 px with 3 columns gives 160, so a colspan of 2 is 320 px wide.
			int btnMinWidth = MClientFunction.getWidthPixels() / btnColms;
			
			LinearLayout aRow = new LinearLayout(this);
			aRow.setOrientation(LinearLayout.HORIZONTAL);
			aRow.setLayoutParams(btnParams);
			aRow.setGravity(Gravity.CENTER_VERTICAL);
			btnView.addView(aRow);
			
			for(int j=0; j< rowBtn.size(); j++)
			{
				Map<String, Object> btnField = rowBtn.get(j);
				
				String label = (String) btnField.get("lbl");
				Map<String, Object> style = (Map<String, Object>)btnField.get("style");
				int colspan = Integer.parseInt( (String)style.get("colspan"));
				LinearLayout.LayoutParams aRowParams = new LinearLayout.LayoutParams(btnMinWidth*colspan, 40);
				
				Button btn = UICreator.createListPageButton(this, btnField, ""+label, id);
				btn.setOnClickListener(clickListener);
				aRow.addView(btn, aRowParams);
				
				btnFields.put(id, btnField);
				id++;
			}
		}
	}

	/** 当前页前翻 */
	protected void goPreviousPage()
	{
		// Page 1 is the lower bound; below it the user gets a toast and no fetch is made.
		if (this.page <= 1)
		{
			Toast toast = Toast.makeText(getApplicationContext(), "已到第一页,不能前翻!", Toast.LENGTH_LONG);
			toast.show();
		}
		else
		{
			this.page--;
			refreshActivity();
		}
	}

	/** 当前页后翻 */
	protected void goNextPage()
	{
		// The upper bound is the response's "tp". When page already equals it, the user gets a
		// toast instead of a fetch.
		int totalPage = 0;
		if (this.listData != null && listData.get("tp") != null)
		{
			totalPage = (Integer) listData.get("tp");
		}
		if (this.page >= totalPage)
		{
			Toast toast = Toast.makeText(getApplicationContext(), "已到最后一页,不能后翻!", Toast.LENGTH_LONG);
			toast.show();
		}
		else
		{
			this.page++;
			refreshActivity();
		}
	}

	/** 跳转到指定页 */
	protected void goJumpPage(String jumpPageText)
	{
		// Blank input falls back to the current page, so jumping with an empty field reloads that
		// page.
		String pageBody = jumpPageText.trim();
		if (pageBody.equals("") || pageBody == null)
		{
			pageBody = String.valueOf(page);
		}
		// Any non-digit, including a sign, rejects the input before parsing.
		for (int i = 0; i < pageBody.length(); i++)
		{
			if (!Character.isDigit(pageBody.charAt(i)))
			{
				Toast toast = Toast.makeText(getApplicationContext(), "页码格式错误!", Toast.LENGTH_LONG);
				toast.show();
				return;
			}
		}
		int jumpPage = MClientFunction.parsePageNumber(pageBody);

		int totalPage = 0;
		if (this.listData != null && listData.get("tp") != null)
		{
			totalPage = (Integer) listData.get("tp");
		}
		// Accepts only 1 through "tp". Example: "3" with "tp" 5 loads page 3; "0" or "6" shows a
		// toast.
		if (jumpPage > totalPage || jumpPage < 1)
		{
			Toast toast = Toast.makeText(getApplicationContext(), "指定页不存在!", Toast.LENGTH_LONG);
			toast.show();
		}
		else
		{
			this.page = jumpPage;
			this.refreshActivity();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		// Android builds each id's dialog once and reuses it on later showDialog calls. Ids 102
		// and 103 come from the menu; both confirmations set result 103 and finish.
		switch (id)
		{
		case 102:
			// 注销确认
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityList.this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("确定要注销吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					MClientFunction.notifyClicked(ActivityList.this);
					setResult(ACTIVITY_RESULT_CODE_LOGOUT);
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					MClientFunction.notifyClicked(ActivityList.this);
				}
			});
			dialog = builder.create();
			break;
		case 103:
			// 退出确认
			builder = new AlertDialog.Builder(ActivityList.this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("确定要退出吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					MClientFunction.notifyClicked(ActivityList.this);
					setResult(ACTIVITY_RESULT_CODE_LOGOUT);
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					MClientFunction.notifyClicked(ActivityList.this);
				}
			});
			dialog = builder.create();
			break;
		case 105:
			// 登录界面
			RelativeLayout loginForm = (RelativeLayout) LayoutInflater.from(ActivityList.this).inflate(
						R.layout.login_dialog, null);

			// The login dialog's confirm passes the stored server url, the current party id and
			// the typed credentials to doLogin, with an empty last argument.
			final EditText userText = (EditText) loginForm.findViewById(R.id.userId);
			final EditText pwdText = (EditText) loginForm.findViewById(R.id.password);

			builder = new AlertDialog.Builder(ActivityList.this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("需要登录");
			builder.setView(loginForm);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					MClientFunction.notifyClicked(ActivityList.this);

					String url = MServerSettingInfoDAO.getInstance().getUrl();
					String partyId = MClientFunction.getCurrentPartyId();
					String userId = userText.getText().toString();
					String password = pwdText.getText().toString();
					doLogin(url, partyId, userId, password, "");
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					MClientFunction.notifyClicked(ActivityList.this);
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Menu初始化 ☆注意，可在onCreateOptionsMenu或者onPrepareOptionsMenu中进行
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning true lets the menu show; its items are rebuilt in onPrepareOptionsMenu each
		// time it opens.
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Cleared first because this runs on every menu opening, and items would otherwise pile
		// up.
		menu.clear();

		// Configured buttons get ids 0..n-1 in list order. These must stay below 100 so they don't
		// clash with the fixed items 100-103 added below.
		int id = 0;
		for (Map<String, Object> button : listMenuButtons)
		{
			MenuItem mi = menu.add(0, id, id, (String) (button.get("lbl")));
			mi.setIcon(DrawableContainer.getUrlIcon(((Map<String, String>) button.get("url"))));
			id++;
		}

		// addSubMenu 子菜单
		SubMenu subMenu = menu.addSubMenu(100, 100, 100, "更多操作"); // groupId, itemId, order, title
		subMenu.setIcon(android.R.drawable.ic_menu_more);
		
		subMenu.add(100, 101, 101, "首页");
		subMenu.add(100, 102, 102, "注销");
		subMenu.add(100, 103, 103, "退出");

		return super.onPrepareOptionsMenu(menu);
	}

	/** Menu事件处理 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			MClientFunction.notifyClicked(ActivityList.this);
			// 100 is the submenu itself, so selecting it only opens the submenu.
			if (item.getItemId() == 100)
			{

			}
			else if (item.getItemId() == 101)
			{
				MClientFunction.notifyClicked(ActivityList.this);
				// Result 105 and finishing hand control back to the caller.
				setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
				finish();
			}
			else if (item.getItemId() == 102)
			{
				// 注销
				showDialog(102);
			}
			else if (item.getItemId() == 103)
			{
				// 退出
				showDialog(103);
			}
			else
			{
				// Any other id is an index into listMenuButtons, matching the ids assigned in
				// onPrepareOptionsMenu.
				Map<String, Object> button = listMenuButtons.get(item.getItemId());
				Map data = new HashMap();
				
				if (meslRecords.size() > 0)
				{
					data.put("records", meslRecords);
				}
				MClientFunction.buttonForwardAction(this, button, "list_form", dataObjectName,
							meslRecords.size() > 0 ? data : null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			new AlertDialog.Builder(ActivityList.this)
						.setTitle("错误信息").setMessage(e.toString())
						.setNeutralButton("关闭", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dlg, int sumthin)
							{
								finish();
							}
						}).show();
		}
		return true;
	}

	/**
	 * A worker thread downloads the file into the cache dir and then calls onSuccess, which posts
	 * the File to the handler. The handler reads it fully and decodes it. It scales the bitmap to
	 * exactly imageWidth x imageHeght, stores it under key in previewBms and redraws the list. The
	 * scale ignores aspect ratio: a 200x100 image to 55x55 uses factors 0.275 and 0.55.
	 */
	public void getImagePreView(final String actionType, final String dataFrom, final String fileName,
				final String location, final int imageWidth, final int imageHeght, final String key)
	{
		final Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case 1:
					new AlertDialog.Builder(ActivityList.this).setTitle("错误信息").setMessage("加载图片预览失败！")
								.setNeutralButton("关闭", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dlg, int sumthin)
									{

									}
								}).show();
					break;
				case 0:
					InputStream in = null;
					ByteArrayOutputStream out = null;
					try
					{
						File tempFile = (File) msg.obj;
						in = new BufferedInputStream(new FileInputStream(tempFile));
						out = new ByteArrayOutputStream();
						// Copies the file through a 10 KB buffer into memory so it can be decoded
						// with decodeByteArray.
						byte[] temp = new byte[1024 * 10];
						int size = 0;
						while ((size = in.read(temp)) != -1)
						{
							out.write(temp, 0, size);
						}
						byte[] data = out.toByteArray();
						in.close();
						out.flush();
						out.close();
						if (data != null && data.length != 0)
						{
							Bitmap bitMap = null;
							try
							{
								bitMap = BitmapFactory.decodeByteArray(data, 0, data.length);
							}
							catch (OutOfMemoryError e)
							{
								e.printStackTrace();
							}

							int width = bitMap.getWidth();
							int height = bitMap.getHeight();
							float wscale = (float) imageWidth / width;
							float hscale = (float) imageHeght / height;
							Matrix mat = new Matrix();
							mat.postScale(wscale, hscale);
							bitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, mat, true);
							previewBms.put(key, bitMap);
							// When footers exist, ListView wraps the adapter in a
							// HeaderViewListAdapter, so the real adapter must be unwrapped before
							// notifying it.
							if(listView.getFooterViewsCount()>0)
							{
								HeaderViewListAdapter headListAdapters = (HeaderViewListAdapter)listView.getAdapter();
								MClientAdvancedListAdapter adapter = (MClientAdvancedListAdapter)headListAdapters.getWrappedAdapter();
								adapter.notifyDataSetChanged();
							}
							else
							{
								MClientAdvancedListAdapter adapter = (MClientAdvancedListAdapter)listView.getAdapter();
								adapter.notifyDataSetChanged();
							}
						}
						break;
					}
					catch (Exception e)
					{
						e.printStackTrace();
						new AlertDialog.Builder(ActivityList.this).setTitle("错误信息")
									.setMessage("加载图片预览失败！")
									.setNeutralButton("关闭", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dlg, int sumthin)
										{

										}
									}).show();
						break;
					}
				default:
					break;
				}
			}
		};

		DAOAsyncListener listener = new DAOAsyncListener()
		{

			public void onSuccess(DAOReturnObject returnObject)
			{
				Message msgSuccess = new Message();
				try
				{
					File tempFile = new File(getCacheDir().toString(), fileName);

					msgSuccess.what = 0;
					msgSuccess.obj = tempFile;
					handler.sendMessage(msgSuccess);
				}
				catch (Exception e)
				{
					msgSuccess.what = 1;
					msgSuccess.obj = e.toString();
					handler.sendMessage(msgSuccess);
				}
			}

			public void onError(DAOReturnObject returnObject)
			{
				Message msgError = new Message();
				msgError.what = 1;
				msgError.obj = returnObject.getReturnMessage();
				handler.sendMessage(msgError);
			}

			public void setProgressMessage(String message)
			{
				MClientProgressDialog.setMessage(message);
			}

		};

		new Thread()
		{
			public void run()
			{
				try
				{
					MServerDAO.getInstance().downloadFileAsync(actionType, dataFrom, location, fileName,
								getCacheDir().toString(), "", listener);
					listener.onSuccess(new DAOReturnObject(0, ""));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					listener.onError(new DAOReturnObject(1, e.getMessage()));
				}
			}
		}.start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 9 is the query form; result 1 brings a new filter, resets to page 1 and
		// refetches.
		switch (requestCode)
		{
		case 9:
			// 查询，成功查询时，将返回页码定为1
			switch (resultCode)
			{
			case 1:
				this.queryFilter = (ArrayList) data.getExtras().get("queryFilter");
				this.page = 1;
				this.refreshActivity();
				break;

			default:
				break;
			}
			break;
		case 0:
			switch (resultCode)
			{
			// Results 103, 104, 105 and 1006 from request code 0 are passed on unchanged and this
			// activity finishes, so the code travels back through the caller chain.
			case ACTIVITY_RESULT_CODE_LOGOUT:
				setResult(ACTIVITY_RESULT_CODE_LOGOUT);
				finish();
				break;
			case ACTIVITY_RESULT_CODE_EXIT:
				setResult(ACTIVITY_RESULT_CODE_EXIT);
				finish();
				break;
			case ACTIVITY_RESULT_CODE_GO_INDEX:
				setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
				finish();
				break;
			case ACTIVITY_RESULT_CODE_USER_CHANGED:
				setResult(ACTIVITY_RESULT_CODE_USER_CHANGED);
				finish();
				break;
			// 101 reloads the current page. 102 runs the url map stored under "__MCLIENT_GO_URL"
			// through UrlAction with empty parameters.
			case ACTIVITY_RESULT_CODE_REFRESH:
				refreshActivity();
				break;
			case ACTIVITY_RESULT_CODE_GO_URL:
				Map url = (Map) data.getExtras().get("__MCLIENT_GO_URL");
				UrlAction.doAction(this, url, new HashMap());
				break;
			}
			break;
		default:
			break;
		}
	}

	public void backAndRefreshActivity()
	{
		// Reloads the current page with the current filter; in scroll mode from the first page.
		this.refreshActivity();
	}
	
	/** 响应返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back finishes without calling setResult here, so the caller receives whatever result was
		// last set.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 加载高级列表图片预览
	 */
	@SuppressWarnings("unchecked")
	private void getAdvancedListPreviews()
	{
		// Checks every record against every layout field. A field whose type starts with 'S' and
		// whose record data has "fi" triggers a download of the first file entry's "fname" from
		// "lcn". The preview is 55x55 unless style gives width and height. In scroll mode all
		// accumulated records are requested again, not only the new page.
		List<Map<String, Object>> listFields = (List<Map<String, Object>>) listLayout.get("item");

		for (int i = 0; i < recordList.size(); i++)
		{
			Map<String, Object> record = recordList.get(i);
			String key = (String) record.get("key");
			Map<String, Map> dataList = (Map<String, Map>) record.get("data");
			for (int j = 0; j < listFields.size(); j++)
			{
				Map<String, Object> listField = listFields.get(j);
				String fieledType = FieldUtil.getFieldType(listField);
				String fieledName = FieldUtil.getFieldName(listField);
				if (dataList.containsKey(fieledName))
				{
					Map<String, Object> data = dataList.get(fieledName);
					if (fieledType.charAt(0) == 'S')
					{
						if (data.get("fi") != null)
						{
							Map<String, String> fileInfo = (Map<String, String>) ((List) data.get("fi")).get(0);

							String lcn = fileInfo.get("lcn");
							String fileName = fileInfo.get("fname");
							int widths = 55;
							int heights = 55;
							if (data.get("style") != null)
							{
								Map<String, String> style = (Map<String, String>) data.get("style");
								widths = Integer.parseInt(style.get("width"));
								heights = Integer.parseInt(style.get("height"));
							}
							// Previews are keyed by record, so a record with several such fields
							// keeps whichever bitmap is stored last.
							getImagePreView("download", "", fileName, lcn, widths, heights, key);
						}
					}
				}
			}
		}
	}

	/** 调用后台数据一个或者多个记录显示在表单或列表中 */
	public void refreshActivity()
	{
		try
		{
			// Only the scroll listener (refreshing) appends a page: every other load replaces the
			// rows, so a scroll list starts again from page 1, and the selection starts empty.
			if (!refreshing)
			{
				if (isScrollList)
					page = 1;
				meslRecords.clear();
			}
			// The progress dialog stays up until success or error dismisses it.
			MClientProgressDialog.show(this, "数据初始化", false, null);
			MServerDAO.getInstance().getListDataAsync(dataObjectName, layoutName, queryFilter, page,
					new DAOAsyncListener()
					{
						public void onSuccess(DAOReturnObject returnObject)
						{
							if(recordList == null)
								recordList = new ArrayList<Map<String, Object>>(); 

							// Pages after the first are appended: this page's "rl" rows are added
							// to recordList, and the total is stored back as "rl". Example: two
							// pages of 20 leave 40 records. Page 1 (a first load or a new query)
							// replaces the rows.
							if(isScrollList)
							{
								if(page > 1)
								{
									List<Map<String, Object>> rl = new ArrayList<Map<String, Object>>();//这次请求返回的数据
									listData = (Map<String, Object>) returnObject.getReturnObject();
									if((List<Map<String, Object>>) listData.get("rl") != null)
										rl = (List<Map<String, Object>>) listData.get("rl");
									
									for(int i=0;i < rl.size();i++)
									{
										recordList.add(rl.get(i));
									}
									listData.put("rl", recordList);
								}
								else
								{
									listData = (Map<String, Object>) returnObject.getReturnObject();
									if ((List<Map<String, Object>>) listData.get("rl") != null)
										recordList = (List<Map<String, Object>>) listData.get("rl");
									
									previewBms.clear();
								}
							}
							else 
							{
								// Outside scroll mode the old page is emptied and replaced by the
								// new "rl". When "rl" is missing, the emptied list remains, and
								// previews are cleared either way.
								recordList.clear();
								listData = (Map<String, Object>) returnObject.getReturnObject();
								if ((List<Map<String, Object>>) listData.get("rl") != null)
									recordList = (List<Map<String, Object>>) listData.get("rl");
								
								previewBms.clear();
							}

							// 高级列表加载图像预览
							if (isAdvancedList.equals("1"))
							{
								// Preview downloads start before the adapter is refreshed; each
								// bitmap triggers its own redraw when it arrives.
								getAdvancedListPreviews(); 
								
								if(isScrollList)
								{
									if(listView.getFooterViewsCount()>0)
									{
										Log.d("size", ""+recordList.size());
										HeaderViewListAdapter headListAdapters = (HeaderViewListAdapter)listView.getAdapter();
										MClientAdvancedListAdapter adapter = (MClientAdvancedListAdapter)headListAdapters.getWrappedAdapter();
										adapter.setRecordList(recordList);
										adapter.notifyDataSetChanged();
									}
									else
									{
										MClientAdvancedListAdapter adapter = (MClientAdvancedListAdapter)listView.getAdapter();
										adapter.setRecordList(recordList);
										adapter.notifyDataSetChanged();
									}
								}
								else
								{
									MClientAdvancedListAdapter adapter = (MClientAdvancedListAdapter)listView.getAdapter();
									adapter.setRecordList(recordList);
									adapter.notifyDataSetChanged();
								}
							}
							else
							{
								if(isScrollList)
								{
									if(listView.getFooterViewsCount()>0)
									{
										HeaderViewListAdapter headListAdapters = (HeaderViewListAdapter)listView.getAdapter();
										MClientListAdapter adapter = (MClientListAdapter)headListAdapters.getWrappedAdapter();
										adapter.setRecordList(recordList);
										adapter.notifyDataSetChanged();
									}
									else
									{
										MClientListAdapter adapter = (MClientListAdapter)listView.getAdapter();
										adapter.setRecordList((List<Map<String, Object>>) listData.get("rl"));
										adapter.notifyDataSetChanged();
									}	
								}
								else
								{
									MClientListAdapter adapter = (MClientListAdapter)listView.getAdapter();
									adapter.setRecordList((List<Map<String, Object>>) listData.get("rl"));
									adapter.notifyDataSetChanged();
								}
							}

							// 显示页面总页数
							String tp = String.valueOf(listData.get("tp"));

							EditText currentPageText = (EditText) findViewById(1005);
							loadedPage = page;
							currentPageText.setText(String.valueOf(page));
							currentPageText.clearFocus();

							TextView totalPageText = (TextView) findViewById(1004);
							totalPageText.setText("/" + (tp.equals("0") ? "1" : tp));

							MClientProgressDialog.dismiss();
							
							// Lowered here on success, and in onError on failure, which re-enables
							// the scroll trigger for the next page.
							refreshing = false;
							
							// 获取列表可执行按钮
							if (!hasPageBtn)
							{
								// 生成列表按钮和菜单按钮
								List<Map<String, Object>> cfgButtons=(List<Map<String, Object>>) listLayout.get("btn");

								List<Map<String, Object>> dataButtons=(List<Map<String, Object>>) listData.get("btn");
								
								List<Map<String, Object>>listButtons=UICreator.collateMenuButtons(cfgButtons,
											dataButtons);
								
								for (Map<String, Object> btnField : listButtons)
								{
									if (btnField.get("style") != null
											&& "W".equalsIgnoreCase((String)((HashMap)(btnField.get("style"))).get("button_location")))
									{
										listPageButtons.add(btnField);
									}
									else
										listMenuButtons.add(btnField);
								}
								
								createListFormButton();

								hasPageBtn = true;
							}
						}

						public void onError(DAOReturnObject returnObject)
						{
							MClientProgressDialog.dismiss();
							page = loadedPage;
							refreshing = false;
							final int returnCode;
							returnCode = returnObject.getReturnCode();
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityList.this);
							alertDialogBuilder.setTitle("错误信息").setMessage(returnObject.getReturnMessage())
										.setNeutralButton("关闭", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dlg, int sumthin)
											{
												// A return code of 3 ends the activity with result
												// 103 once the dialog closes; other codes just close
												// the dialog.
												if (returnCode == 3)
												{
													setResult(ACTIVITY_RESULT_CODE_LOGOUT);
													finish();
												}
											}
										});
							alertDialogBuilder.show();
						}

						public void setProgressMessage(String message)
						{
							MClientProgressDialog.setMessage(message);
						}
					});
		}
		catch (Exception e)
		{
			// Catches failures while starting the request, not those in the callbacks, and ends
			// the activity after the message is closed.
			e.printStackTrace();
			new AlertDialog.Builder(ActivityList.this)
						.setTitle("错误信息").setMessage(e.toString())
						.setNeutralButton("关闭", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dlg, int sumthin)
							{
								finish();
							}
						}).show();
		}
	}

	public void replaceAndGoActivity(Map url)
	{
		// Delegates to UrlAction with an empty parameter map, the same call used for result 102.
		UrlAction.doAction(this, url, new HashMap());
	}

}
