/*
 * Shows one page of a list layout fetched from the server, with paging controls, record actions
 * and layout-level buttons. onCreate reads the layout name, layout map, query filter and page
 * number from the intent extras. It sorts the layout's buttons into on-page buttons and
 * option-menu buttons, then builds the title bar, shortcut bar, list and paging bar. The previous,
 * next and jump buttons and the query form's result all change page or queryFilter and then call
 * refreshActivity, which fetches that page asynchronously and swaps the records into the existing
 * adapter. For advanced lists, refresh also starts a background thumbnail download for each image
 * field; the scaled bitmaps land in previewBms and trigger a redraw.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示自定义列表的主界面
 */
public class ActivityCustomList extends ActivityBase implements ActivityNavigationInterface{
	private String layoutName;			 // 列表布局名称
	private Map<String, Object> listInfo;// 列表布局信息
	private List queryFilter;			 // 查询条件
	private int page;			   		 // 显示第几页
	private int loadedPage;			 // 当前显示数据对应的页码
	private List<Map<String, Object>> recordList;	// 列表的记录
	private ListView listView;			 // 列表组件
	/**
	 * Only read and written through its accessors in this class.
	 */
	private int startFieldIndex = 0;
	/**
	 * Set once in onCreate from FieldUtil.isAdvancedList; "1" selects the advanced adapter and
	 * layout, and any value other than "0" makes list position 0 clickable.
	 */
	private String isAdvancedList = "0"; // 判断是否是高级列表
	/**
	 * Buttons whose style has button_location "W" (any case); createListFormButton lays them out
	 * in rows of the 998 strip.
	 */
	private List<Map<String, Object>> listPageButtons = new ArrayList<Map<String,Object>>(); // 列表以列表按钮方式展现的按钮
	/**
	 * Buttons without a style, or with any other location; a button's index here is its
	 * option-menu item id.
	 */
	private List<Map<String, Object>> listMenuButtons = new ArrayList<Map<String,Object>>();	// 以菜单方式展现的列表按钮	
	/**
	 * Scaled thumbnails keyed by the record's "key" value; filled by getImagePreView and emptied
	 * at the start of every successful refresh.
	 */
	private Map<String, Bitmap> previewBms = new HashMap<String, Bitmap>();
	/**
	 * Passed to MClientListAdapter; stays false when the layout has no "msel" entry.
	 */
	private boolean msel;		// 是否多选
	
	/**
	 * When non-empty, page and menu button actions receive it under "records"; when empty they
	 * receive null data.
	 */
	private List<Map> meslRecords = new ArrayList<Map>();	// 存放多选后选中的记录
	
	public List<Map> getMeslRecords() {
		return meslRecords;
	}

	public void setMeslRecords(List<Map> meslRecords) {
		this.meslRecords = meslRecords;
	}
	
	public String getLayoutName() {
		return layoutName;
	}

	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}

	/**
	 * After a refresh this is the map returned by the server, not the one from the intent.
	 */
	public Map<String,?> getListLayout() {
		return listInfo;
	}

	/**
	 * @param listInfo the listInfo to set
	 */
	public void setListLayout(Map<String, Object> listInfo) {
		this.listInfo = listInfo;
	}

	public List<?> getQueryFilter() {
		return queryFilter;
	}

	public void setQueryFilter(List queryFilter) {
		this.queryFilter = queryFilter;
	}

	/**
	 * Pages count from 1: goPreviousPage refuses to go below 1 and the query result resets to 1.
	 */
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

	public Map<String, Bitmap> getPreviewBms() {
		return previewBms;
	}

	public void setPreviewBms(Map<String, Bitmap> previewBms) {
		this.previewBms = previewBms;
	}

	/**
	 * Reads the intent extras, splits the buttons, builds the whole view tree and sets the title;
	 * the title gets a query button only when the layout has a query field. Any exception here
	 * shows its text in a dialog whose close button finishes the activity.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
			 // Must run before setContentView; Android rejects window features requested after
			 // content is added.
			 requestWindowFeature(Window.FEATURE_NO_TITLE);
			 
			 // title文字
			 String title = "";
			 
			 // 取得参数
			 Bundle b = this.getIntent().getExtras();
			 // Without extras the fields keep their defaults: null layout data and page 0.
			 if ( b != null )
			 {
				 this.layoutName = b.getString("layoutName");
				 this.listInfo = (Map<String, Object>) b.get("listInfo");
				 this.queryFilter = (List) b.get("queryFilter");
				 this.page = b.getInt("page");
			 }
			 this.loadedPage = this.page;
			 
			 // 获取lbl
			 if(null != listInfo)
			 {
				 // The layout's "lbl" entry becomes the title text.
				 title =(String) listInfo.get("lbl");
				 isAdvancedList = FieldUtil.isAdvancedList(listInfo);
				
				// msel is only overwritten when the layout carries the key, and the value must be
				// a Boolean for the cast.
				if(listInfo.get("msel")!=null){
					msel = (Boolean) listInfo.get("msel");
				}
				
			 }
			 
			//事务按钮排序整理
			 List<Map<String, Object>> listButtons = (List<Map<String, Object>>) listInfo.get("btn"); // 取得事务按钮
			 // The loop iterates the list returned by collateMenuButtons, so its order is the
			 // order used for the menu ids and the page buttons.
			 listButtons = UICreator.collateMenuButtons(listButtons, null);
			 for(Map<String, Object> btnField : listButtons)
			 {
				 if(btnField.get("style") == null)
				 {
					 listMenuButtons.add(btnField);
				 }
				 else
				 {
					HashMap<String, String> style  = (HashMap<String, String>) btnField.get("style");
					// Only the "W" location routes a styled button to the page strip; every other
					// location falls through to the menu.
					if("W".equalsIgnoreCase(style.get("button_location")))
					{
						listPageButtons.add(btnField);
					}
					else
					{
						listMenuButtons.add(btnField);
					}
				 }
			 }
			 
			 // 代表外界的大的RelativeLayout
			 RelativeLayout rLayout = new RelativeLayout(this);
			  
			 //取得标题控件
			 LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			 LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.title, null);
			 
			 // The title bar has a fixed height of 48 and is pinned to the top.
			 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 48);
			 params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			 rLayout.addView(linearLayout,params);
			 
			 //快捷按钮
			 RelativeLayout.LayoutParams paramsShortcutBar = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 55);
			 paramsShortcutBar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			 // The shortcut bar gets id 100002 so the list area below can be placed ABOVE it.
			 rLayout.addView(UICreator.createShortcutBar(this,100002,this.hasShortcutBar,this.hasMoreShortcutItem,this.shortcutField,this.getShortcutBarListener(this,rLayout)), paramsShortcutBar);
			 
			 //列表控件
			 RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			 // The list area is stretched between the inflated title_background view and the
			 // shortcut bar.
			 params2.addRule(RelativeLayout.BELOW, R.id.title_background);
			 params2.addRule(RelativeLayout.ABOVE, 100002);
			 // createListView builds the 998 button strip; createListFormButton, called after
			 // setContentView, finds that strip with findViewById, so both calls must keep this
			 // order.
			 rLayout.addView(createListView(), params2);
			 
			 // 设置total view
			 setContentView(rLayout);
			 
			 // 生成列表按钮
			 createListFormButton();
			 
			 // 判断是否存在查询字段决定是否要展示第一层查询按钮
			 if ( FieldUtil.hasQueryField((List<HashMap<String, Object>>) listInfo.get("item")) )
			 {
				 // Opens the query form with request code 9, passing the current layout, filter
				 // and page 1; onActivityResult case 9 picks up the returned filter.
				 View.OnClickListener queryListener = new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
							Intent i = new Intent(ActivityCustomList.this, ActivityQueryForm.class);
							i.putExtra("listLayout", (HashMap<String, Object>) listInfo);
							// The cast requires queryFilter to be an ArrayList or null.
							i.putExtra("queryFilter", (ArrayList<?>) queryFilter);
							i.putExtra("layoutName", layoutName);
							i.putExtra("page", 1);
							startActivityForResult(i, 9);
					    	
					    }
				 };
				 UICreator.setTitleView(this, title, true, "查询",queryListener);
				 // 先查询: the query form opens at once (UrlAction forward_custom_list, "qft")
				 if (b != null && b.getBoolean("queryFirst"))
					 queryListener.onClick(null);
			 }
			 else
			 {
				 UICreator.setTitleView(this, title, true,null,null);
			 } 

		} catch (Exception e) {
			 // Any setup failure is shown as the exception's text, and closing the dialog ends the
			 // activity.
			 e.printStackTrace();
			 new AlertDialog.Builder(this)
	         .setTitle("错误信息")
	         .setMessage(e.toString() )
	         .setNeutralButton("关闭", new DialogInterface.OnClickListener() {
	 		        public void onClick(DialogInterface dlg, int sumthin) {
	 		        	finish();
	 		        }
	         })
	 		.show();
		}

	 }

	/**
	 * 创建列表
	 */
	private RelativeLayout createListView()
	{		
		// Opens the actions of the tapped record: nothing when it has no buttons, the action
		// directly when it has one, and a chooser dialog when it has several.
		AdapterView.OnItemClickListener ltnItemClicked = new AdapterView.OnItemClickListener() {
			// 单击处理事件，显示事务按钮 
			  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				  // Plain lists ("0") skip position 0; advanced lists treat every position as a
				  // record.
				  if(!isAdvancedList.equals("0") || position != 0)//判断是否是高级表页面，以及是不是表头
				  {
					  MClientFunction.notifyClicked(ActivityCustomList.this);
					  // 获取记录对应的事务按钮
					  Map<String,Object> rec = (Map<String,Object>) parent.getItemAtPosition(position);
					  // Record actions come from the record's own "btn" list, not from the
					  // layout's buttons.
					  List<Map<String, Object>> buttons = (List<Map<String, Object>>) UICreator.collateMenuButtons((List<Map<String, Object>>) rec.get("btn"), null);
					  // 如果没有事务按钮，直接退出
					  if ( buttons.size() > 0 )
					  {
						  CharSequence[] menus = new CharSequence[buttons.size()];
						  for (int i = 0; i < buttons.size(); i++)
						  {
							  menus[i] = (CharSequence) buttons.get(i).get("lbl");
						  }
						  
						  // 只有唯一按钮，直接执行事务
						  if ( buttons.size() == 1 )
						  {
							  MClientFunction.notifyClicked(ActivityCustomList.this);
							  // With exactly one action no dialog is shown; the button runs with
							  // context "list_rec" and the tapped record as data.
							  Map<String, Object> button = (Map<String, Object>) buttons.get(0);
							  // 执行事务按钮的跳转动作
							  MClientFunction.buttonForwardAction(ActivityCustomList.this, button, "list_rec", "", rec);
						  }
						  else
						  {
							  // 弹出事务选择框
							  new AlertDialog.Builder(ActivityCustomList.this)
							  .setTitle("请选择操作")
							  .setItems(menus, new DialogInterface.OnClickListener() {
							    	// which indexes menus, which was filled in the same order as
							    	// buttons, so it maps straight back to the button.
							    	public void onClick(DialogInterface dialog, int which) {
										MClientFunction.notifyClicked(ActivityCustomList.this);
										  Map<String, Object> button = (Map<String, Object>) buttons.get(which);
										  // 执行事务按钮的跳转动作
										  MClientFunction.buttonForwardAction(ActivityCustomList.this, button, "list_rec", "", rec);
							    	}
							  })
							  .setNegativeButton("取消",new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int which) {
										MClientFunction.notifyClicked(ActivityCustomList.this);
										dialog.dismiss();
								    }
							  })
							  .show();
						  }
					}
				  }
			  }
		};
		/**
		 * 以下生成翻页的组件
		 */
		
		// 翻页区域布局
		RelativeLayout rlRelativeLayout = new RelativeLayout(this);
		// The paging bar gets id 999; the page button strip is later placed ABOVE it.
		RelativeLayout.LayoutParams lpRelativeLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lpRelativeLayout.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		rlRelativeLayout.setId(999);
		rlRelativeLayout.setLayoutParams(lpRelativeLayout);
		
		// 可获得焦点的空白布局，用于吸收初始焦点
		LinearLayout ll = new LinearLayout(this);
		ll.setFocusable(true);
		ll.setFocusableInTouchMode(true);
		final RelativeLayout.LayoutParams lpEditTextShare = new RelativeLayout.LayoutParams(0, 0);
		rlRelativeLayout.addView(ll);
		// 设置[上页]按钮
		Button previousButton = UICreator.createPageTurningButton(this,1001, "上页");
		// Paging buttons have a fixed size of 60x35, with previous at the left edge and next just
		// right of it (id 1001).
		RelativeLayout.LayoutParams plPrevousButton = new RelativeLayout.LayoutParams(60, 35);
		plPrevousButton.setMargins(10, 5, 5, 5);
		plPrevousButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		rlRelativeLayout.addView(previousButton,plPrevousButton);
		View.OnClickListener previousButtonClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MClientFunction.notifyClicked(ActivityCustomList.this);
				goPreviousPage();
			}
		};
		previousButton.setOnClickListener(previousButtonClickListener);
		
		// 设置[下页]按钮
		Button nextButton = UICreator.createPageTurningButton(this,1002, "下页");
		RelativeLayout.LayoutParams plNextButton = new RelativeLayout.LayoutParams(60, 35);
		plNextButton.setMargins(5, 5, 5, 5);
		plNextButton.addRule(RelativeLayout.RIGHT_OF, 1001);
		rlRelativeLayout.addView(nextButton,plNextButton);
		View.OnClickListener nextButtonClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MClientFunction.notifyClicked(ActivityCustomList.this);
				goNextPage();
			}
		};
		nextButton.setOnClickListener(nextButtonClickListener);
		
		// 设置[跳转]按钮
		Button jumpButton = UICreator.createPageTurningButton(this,1003, "跳转");
		RelativeLayout.LayoutParams plJumpButton = new RelativeLayout.LayoutParams(60, 35);
		plJumpButton.setMargins(0, 5, 10, 5);
		// Jump sits at the right edge; the total text is LEFT_OF 1003 and the page box LEFT_OF
		// 1004, so the right side reads [page box][/total][jump].
		plJumpButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		rlRelativeLayout.addView(jumpButton,plJumpButton);
		View.OnClickListener jumpButtonClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MClientFunction.notifyClicked(ActivityCustomList.this);
				// Id 1005 is the current-page box; refreshActivity writes the page number into the
				// same view.
				EditText edit = (EditText)findViewById(1005);
				// 隐藏输入软键盘.
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The soft keyboard is hidden before the jump so it does not stay over the list
				// while the page reloads.
				inputManager.hideSoftInputFromWindow(edit.getWindowToken(),0);
				String jumpPageText=edit.getText().toString();
				goJumpPage(jumpPageText);
			}
		};
		jumpButton.setOnClickListener(jumpButtonClickListener);
		
		// 设置[共x页]
		TextView textView = UICreator.createTotalPageText(this, 1004);
		RelativeLayout.LayoutParams plTextView = new RelativeLayout.LayoutParams(50, 35);
		plTextView.setMargins(0, 5, 0, 5);
		plTextView.addRule(RelativeLayout.LEFT_OF, 1003);
		rlRelativeLayout.addView(textView,plTextView);

		// 设置[当前页]编辑框
		EditText editText = UICreator.createCurrentPageText(this);
		RelativeLayout.LayoutParams plEditText = new RelativeLayout.LayoutParams(40, 40);
		plEditText.setMargins(5, 5, 0, 5);
		plEditText.addRule(RelativeLayout.LEFT_OF, 1004);
		rlRelativeLayout.addView(editText,plEditText);
		
		// 设置ListView
		RelativeLayout rlAll=new RelativeLayout(this);
		RelativeLayout.LayoutParams lpRlList = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		rlAll.setLayoutParams(lpRlList);
		
		// The paging bar is pinned to the bottom of the list area.
		RelativeLayout.LayoutParams lpPageTurn = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lpPageTurn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		rlAll.addView(rlRelativeLayout,lpPageTurn);
		
		// 添加列表的按钮区域
		LinearLayout llListPageBtnView = UICreator.createListPageBtnView(this);
		// Id 998 is the page button strip; createListFormButton fills it and sets it VISIBLE.
		llListPageBtnView.setId(998);
		RelativeLayout.LayoutParams lpListPageBtn = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lpListPageBtn.addRule(RelativeLayout.ABOVE, 999);
		rlAll.addView(llListPageBtnView,lpListPageBtn);
		
		// The list fills the space from the top down to the button strip, centred horizontally.
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params4.addRule(RelativeLayout.ABOVE, 998);
		params4.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		
		// 显示以列表方式展现的高级List
		if(isAdvancedList.equals("1"))
		{
			// This local shadows the field; it falls back to an empty list when the layout has no
			// "rl" records.
			List<Map<String, Object>> recordList = new ArrayList<Map<String,Object>>();
			if((List<Map<String, Object>>)listInfo.get("rl")!=null){
				recordList = (List<Map<String, Object>>)listInfo.get("rl");
			}
			// Later code casts listView's adapter to MClientAdvancedListAdapter when the list is
			// advanced, so this adapter type must match isAdvancedList.
			listView = UICreator.createAdListView(this, new MClientAdvancedListAdapter(this, recordList, (List<Map<String, Object>>)listInfo.get("item")), ltnItemClicked, null);
			LinearLayout tableLayout =  new LinearLayout(this);
			LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			tableLayout.addView(listView,params);
			params.setMargins(10, 10, 10, 0);
			tableLayout.setId(1000);
			rlAll.addView(tableLayout,params4);
		}
		else
		{
			// Plain lists get the raw "rl" list, the item definitions and the msel flag; the
			// HorizontalScrollView lets rows wider than the screen scroll sideways.
			listView = UICreator.createListView(this, new MClientListAdapter(this, (List<Map<String,Object>>)listInfo.get("rl"), (List<Map<String, Object>>)listInfo.get("item"),msel), ltnItemClicked);
			// 在列表中添加HorizontalScrollView
			HorizontalScrollView hScrollView = new HorizontalScrollView(this);
			hScrollView.addView(listView);
			// Both branches give the list container id 1000.
			hScrollView.setId(1000);
			rlAll.addView(hScrollView,params4);
		}
		
		return rlAll;
	}
	
	/*
	 * 解析列表按钮
	 */
	@SuppressWarnings("unchecked")
	private void createListFormButton()
	{
		// 如果没有详细指定按钮位置的话，直接返回
		if ( listPageButtons.size() == 0 )
		{
			// Without "W" buttons the 998 strip is left untouched.
			return;
		}
		// 获取列表控制样式，如果有的话
		int maxBtnColms = 1;
		// csty.button_col sets how many columns a row holds; it defaults to 1, and a non-numeric
		// value throws out to onCreate's error dialog.
		Map<String, String> csty = null;
		if ( listInfo.get("csty") !=  null)
		{
			csty = (Map<String, String>) listInfo.get("csty");
			if ( csty.get("button_col") != null )
			{
				maxBtnColms = Integer.parseInt(csty.get("button_col"));
			}
		}
		
		int totalSpan = 0;
		List<Map<String, Object>> aRowBtn = null;
		List<List<Map<String, Object>>> tableBtnList = new ArrayList<List<Map<String,Object>>>();
		// Greedy row packing, example with 3 columns and spans 2,2,1: A fills a row to 2; B would
		// make 4, so [A] is closed and B is retried on a new row; B then C fill it to 3; C is
		// last, so [B,C] is added.
		for (int i = 0; i < listPageButtons.size(); i++)
		{
			if ( totalSpan == 0 )
			{
				aRowBtn = new ArrayList<Map<String, Object>>();
			}
			
			Map<String, Object> btnField = listPageButtons.get(i);
			
			int colspan = 1;
			Map style = (Map<String, String>) btnField.get("style");
			// style is never null here because only buttons that have a style enter
			// listPageButtons.
			if ( style.get("colspan") != null )
			{
				colspan = Integer.parseInt((String) style.get("colspan"));
			}
			
			// Clamping ensures that any button fits into an empty row, so the retry below always
			// makes progress and cannot loop forever.
			if ( colspan > maxBtnColms )
			{
				colspan = maxBtnColms;
			}
			
			// The clamped span is written back into the button's own style map, and the drawing
			// loop below reads it from there.
			style.put("colspan", String.valueOf(colspan));
			
			if ( totalSpan + colspan > maxBtnColms )
			{
				if ( aRowBtn != null )
				{
					tableBtnList.add(aRowBtn);
				}
				totalSpan = 0;
				// Decrementing i before continue makes the loop handle the same button again, now
				// on a fresh row.
				i--;
				continue;
			}
			else
			{
				totalSpan += colspan;
				aRowBtn.add(btnField);
			}
			
			// Rows are only flushed when they overflow, so the last row is added explicitly after
			// the last button.
			if ( i == listPageButtons.size() - 1 && aRowBtn != null )
			{
				tableBtnList.add(aRowBtn);
			}
		}
		
		LinearLayout linearLayout = (LinearLayout) this.findViewById(998);
		linearLayout.setVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams llButtonLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 40);
		llButtonLayout.setMargins(0, 3, 0,0);
		
		// Maps each button's view id to its button map; ids run from 0 upward across all rows in
		// startId order.
		HashMap<Integer, Object> btnFields = new HashMap<Integer, Object>();
		View.OnClickListener buttonListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 获取按钮对象
				Map<String, Object> btnField = (Map<String, Object>) btnFields.get(v.getId());
				Map data = new HashMap();
				// Selected records are sent only when at least one is selected; otherwise the
				// action gets null data.
				if (meslRecords.size()>0){
					data.put("records", meslRecords);
				}
				// 执行按钮动作
				MClientFunction.buttonForwardAction(ActivityCustomList.this, btnField, "list_form", "",meslRecords.size()>0?data:null);
				
			}
		};
		
		int startId = 0;
		for (int i = 0; i < tableBtnList.size(); i++)
		{
			List<Map<String, Object>> rowBtn = tableBtnList.get(i);

			// Column width is the screen width divided by the column count; for example, 720 px
			// and 3 columns give 240, so a span-2 button is 480 wide.
			int btnMinWidth = MClientFunction.getWidthPixels() / maxBtnColms;
			
			LinearLayout aRow = new LinearLayout(this);
			aRow.setOrientation(LinearLayout.HORIZONTAL);
			aRow.setLayoutParams(llButtonLayout);
			aRow.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.addView(aRow);

			for (int j = 0 ; j < rowBtn.size(); j++)
			{
				Map<String, Object> btnField = rowBtn.get(j);
				String label = (String) btnField.get("lbl");
				Map<String, Object> style = (Map<String, Object>) btnField.get("style");
				int colspan = Integer.parseInt((String) style.get("colspan"));
				LinearLayout.LayoutParams tdLayoutParams = new LinearLayout.LayoutParams(btnMinWidth * colspan, 40);
				Button button = UICreator.createListPageButton(this, btnField, label + "", startId);
				button.setOnClickListener(buttonListener);
				aRow.addView(button, tdLayoutParams);
				btnFields.put(startId, btnField);
				startId++;
			}
		}
		
	}

	/**
	 * [上页]按钮处理函数
	 */
	protected void goPreviousPage() {
		// At page 1 or below it only shows a toast; otherwise it steps back one page and reloads.
		if(page <= 1)
		{
			Toast toast = Toast.makeText(getApplicationContext(), "已到第一页,不能前翻!",Toast.LENGTH_LONG);
			toast.show();
		}
		else
		{
			this.page--;
			refreshActivity();
		}
	}


	/**
	 * [下页]按钮处理函数
	 */
	protected void goNextPage() {
		int totalPage=0;
		if(null!=listInfo)
		{
			// "tp" is the total page count in the current layout map and must be an Integer.
			totalPage=(Integer)listInfo.get("tp");
		}
		// With a tp of 0 or any page at or past the total, paging forward is refused.
		if(page >= totalPage)
		{
			Toast toast = Toast.makeText(getApplicationContext(), "已到最后一页,不能后翻!",Toast.LENGTH_LONG);
			toast.show();
		}
		else
		{
			this.page++;
			refreshActivity();
		}
	}



	/**
	 * [跳转]按钮处理函数
	 */
	protected void goJumpPage(String jumpPageText) {
		// Blank input means the current page. Only plain digits pass, so "-2" or "1 2" are
		// rejected. With tp 5, "3" loads page 3, while "0" and "7" toast that the page does not
		// exist.
		String s=jumpPageText.trim();
		if (s.equals("") || s==null)
		{
			s=String.valueOf(page);
		}
		// 判断输入的是否全为数字.
		for (int i=0;i<s.length();i++)
		{
			if(!Character.isDigit(s.charAt(i)))
			{
				 Toast toast = Toast.makeText(getApplicationContext(), "页码格式错误!",
	     				Toast.LENGTH_LONG);
	     		 toast.show();
	     		 return;
			}
		}
		// 如果输入的不大于总页数，则转入相应页.
		int jumpPage=MClientFunction.parsePageNumber(s);
		int totalPage=0;
		if(null!=listInfo)
		{
			totalPage=(Integer)listInfo.get("tp");
		}
		if(jumpPage > totalPage || jumpPage < 1)
		{
			Toast toast = Toast.makeText(getApplicationContext(), "指定页不存在!",Toast.LENGTH_LONG);
			toast.show();
		}
		else
		{
			this.page=jumpPage;
			refreshActivity();
		}
	}


	/**
	 * 创建对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 102 and 103 match the logout and exit menu items passed to showDialog; 105 builds a
		// login prompt.
		Dialog dialog;
		switch(id) {
			// Logout and exit differ only in title; both confirm by returning result 103 and
			// finishing.
			case 102:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("确定要注销吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						MClientFunction.notifyClicked(ActivityCustomList.this);
					   	setResult(ACTIVITY_RESULT_CODE_LOGOUT);
					    finish();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						MClientFunction.notifyClicked(ActivityCustomList.this);
					}
				});
		        dialog = builder.create();
		        break;
		    case 103:
		    	AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		    	builder2.setIcon(android.R.drawable.ic_dialog_alert);
		    	builder2.setTitle("确定要退出吗？");
		    	builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int whichButton) {
					MClientFunction.notifyClicked(ActivityCustomList.this);
				   	setResult(ACTIVITY_RESULT_CODE_LOGOUT);
				    finish();
				}
		    });
		    builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton) {
		    		MClientFunction.notifyClicked(ActivityCustomList.this);
		    	}
		    });
		    dialog = builder2.create();
		    break;
		    case 105:
		    	RelativeLayout loginRellayout = (RelativeLayout)LayoutInflater.from(ActivityCustomList.this).inflate(R.layout.login_dialog, null);
				final EditText userText = (EditText) loginRellayout.findViewById(R.id.userId);
			    final EditText pwdText = (EditText) loginRellayout.findViewById(R.id.password);
			    AlertDialog.Builder builderLogin = new AlertDialog.Builder(ActivityCustomList.this);
			    builderLogin.setIcon(android.R.drawable.ic_dialog_alert);
			    builderLogin.setTitle("需要登录");
			    builderLogin.setView(loginRellayout);
			    builderLogin.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 MClientFunction.notifyClicked(ActivityCustomList.this);
						 // The login uses the saved server URL, the current party id and the typed
						 // credentials, with an empty last argument to doLogin.
						 String serverUrl = MServerSettingInfoDAO.getInstance().getUrl();
						 String partyId = MClientFunction.getCurrentPartyId();
						 String userId= userText.getText().toString();
						 String password = pwdText.getText().toString();
						 doLogin(serverUrl, partyId, userId, password,"");
					}
				});
				builderLogin.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						MClientFunction.notifyClicked(ActivityCustomList.this);
					}
				});
		        dialog = builderLogin.create();
		        break;
	        default:
	        	dialog = super.onCreateDialog(id);
	    }
		return dialog;
	}
	
	/**
	 * 画面创建时创建OPTION菜单
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * 显示OPTION菜单的时候
	 */
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// The menu is rebuilt each time it opens, so it always reflects listMenuButtons; item ids
		// 0..n-1 are indexes into that list.
		menu.clear();	
		int i = 0;
		for (Map<String, Object> button : listMenuButtons)
		{
			// Each item's icon comes from the button's "url" map through
			// DrawableContainer.getUrlIcon.
			menu.add(0, i, i, (String)button.get("lbl")).setIcon(DrawableContainer.getUrlIcon((Map<String, Object>) button.get("url")));
			i++;
		}
		// The submenu and its entries use group 100 and ids 100 to 103, which
		// onOptionsItemSelected checks before treating an id as a button index.
		SubMenu sub = menu.addSubMenu(100, 100, 100, "更多操作").setIcon(android.R.drawable.ic_menu_more);
		sub.add(100, 101, 101, "首页");
		sub.add(100, 102, 102, "注销");
		sub.add(100, 103, 103, "退出");
		return true;
	 }
	 
	/**
	 * 当点击OPTION菜单某一项的时候
	 */
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		try
		{
			MClientFunction.notifyClicked(this);
		    // Id 100 is the submenu entry itself; Android opens the submenu, so nothing is done
		    // here.
		    if ( item.getItemId() == 100 )
		    {
		    	// 不处理，显示sub菜单
		    }
		    else if ( item.getItemId() == 101 )
		    {
		    	// 回到首页
		    	MClientFunction.notifyClicked(this);
		    	// Home ends this screen and returns result 105 to its caller.
		    	setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
		    	finish();
		    }
		    else if ( item.getItemId() == 102)
		    {
		    	// 触发注销事件
		    	showDialog(102);
		    }
		    else if(item.getItemId()==103)
		    {
		    	// 触发退出事件
		    	showDialog(103);
		    }
		    else
		    {
		    	// Any other id is the index that onPrepareOptionsMenu assigned into
		    	// listMenuButtons.
		    	Map<String, Object> button = listMenuButtons.get(item.getItemId());
		    	Map data = new HashMap();
		    	if (meslRecords.size()>0){
		    		data.put("records", meslRecords);
				}
				MClientFunction.buttonForwardAction(this, button, "list_form", "",meslRecords.size()>0?data:null);
		    }

		}catch(Exception e)
		{
			// A failing action shows the exception text, and closing the dialog ends the activity.
			e.printStackTrace();
			new AlertDialog.Builder(this)
	         .setTitle("错误信息")
	         .setMessage(e.toString() )
	         .setNeutralButton("关闭", new DialogInterface.OnClickListener() {
	 		        public void onClick(DialogInterface dlg, int sumthin) {
	 		        	finish();
	 		        }
	         })
	 		.show();
		}
		return true;
	}

	/**
	 * 获取图片的预览图
	 * @param actionType
	 * @param dataFrom
	 * @param fileName
	 * @param location
	 * @param imageWidth
	 * @param imageHeight
	 * @param key
	 */
	public void getImagePreView(final String actionType,final String dataFrom,final String fileName, final String location,
			final int imageWidth,final int imageHeight, final String key)
	{
		// Downloads one image into the cache dir on a worker thread, then on the handler's thread
		// scales it to imageWidth x imageHeight and stores it in previewBms under key. new
		// Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread in refreshActivity. Message 0 carries the cached
		// File; message 1 means failure.
		Handler handler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        BufferedInputStream in=null;
				ByteArrayOutputStream out=null;
		        switch (msg.what) {
		            case 0:
		                try {
		                	// The whole file is read into memory in 10240-byte chunks before
		                	// decoding.
		                	File tempFile=(File) msg.obj;
		                	in = new BufferedInputStream(new FileInputStream(tempFile));
		                	out = new ByteArrayOutputStream();// 存输出流
		        			byte[] cache = new byte[10240];// 缓冲区
		        			int nRead = 0;
		        			while ((nRead = in.read(cache)) != -1) {
		        				out.write(cache, 0, nRead);
		        			}
		        			byte[] data = out.toByteArray();
		        			in.close();
		        			out.flush();
		        			out.close();
		        			// An empty file is skipped silently and no preview is stored.
		        			if(data.length!=0){
		        				Bitmap bm = null;
		        				try {
		        					bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		        				} catch (OutOfMemoryError e) {
		        					e.printStackTrace();
		        				}
		        				
		        				//开始处理bitmap
		        				int width = bm.getWidth(); 
		        				int height = bm.getHeight(); 
		        				// Each axis is scaled on its own and the aspect ratio is not kept:
		        				// a 110x220 image at 55x55 scales by 0.5 and 0.25.
		        				float scaleWidth = ((float) imageWidth) / width;
		        				float scaleHeight = ((float) imageHeight) / height;
		        				// CREATE A MATRIX FOR THE MANIPULATION 
		        				Matrix matrix = new Matrix(); 
		        				// RESIZE THE BIT MAP 
		        				matrix.postScale(scaleWidth, scaleHeight); 

		        				// "RECREATE" THE NEW BITMAP 
		        				bm = Bitmap.createBitmap(bm, 0, 0, width, height,matrix, true); 

		        				// A later download for the same record key replaces the earlier
		        				// bitmap.
		        				previewBms.put(key, bm);
		        				
		        				// 刷新界面
		                		if ( listView.getFooterViewsCount() > 0 )
		                		{
		                			HeaderViewListAdapter hva = (HeaderViewListAdapter) listView.getAdapter();
		                			MClientAdvancedListAdapter myAdpter = (MClientAdvancedListAdapter) hva.getWrappedAdapter();
		                			myAdpter.notifyDataSetChanged();
		                		}
		                		else
		                		{
		                			MClientAdvancedListAdapter myAdpter = (MClientAdvancedListAdapter) listView.getAdapter();
		                			myAdpter.notifyDataSetChanged();
		                		}
		        			}
		                }
		                catch(Exception e)
		                {
		                	 e.printStackTrace();
		                	 new AlertDialog.Builder(ActivityCustomList.this)
		                     .setTitle("错误信息")
		                     .setMessage("加载图片预览失败！")
		                     .setNeutralButton("关闭", new DialogInterface.OnClickListener() {
		                             public void onClick(DialogInterface dlg, int sumthin) {
		                             }
		                     })
		                     .show();
		                }
		                break;
		            case 1:
		            {
		            	new AlertDialog.Builder(ActivityCustomList.this)
	                    .setTitle("错误信息")
	                    .setMessage("加载图片预览失败！")
	                    .setNeutralButton("关闭", new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dlg, int sumthin) {
	                            }
	                    })
	                    .show();
		            }
		                break;
		        }
		    }
		};
		// onSuccess points at the cache file with the same fileName the download was given; any
		// exception building it is sent as message 1.
		final DAOAsyncListener listener = new DAOAsyncListener() {
			@Override
			public void onSuccess(DAOReturnObject returnObject) {
				 Message msgSuccess = new Message();
				 try
			     {
					 File tempFile = new File(getCacheDir(),fileName);// 文件对象
					 msgSuccess.what = 0; //异步处理返回值
	                 msgSuccess.obj = tempFile; // 成功传回的数据
				 }
				 catch(Exception e)
				 {
					 msgSuccess.what = 1; //异步处理返回值
	                 msgSuccess.obj = e.toString(); // 失败传回的数据
				 }
				 handler.sendMessage(msgSuccess);
			}

			@Override
			public void onError(DAOReturnObject returnObject) {
				 // 交给主线程显示错误信息
				 handler.sendEmptyMessage(1);
			}

			@Override
			public void setProgressMessage(String message) {
				MClientProgressDialog.setMessage(message);
			} 
		};
		// After downloadFileAsync returns without throwing, this thread also calls onSuccess
		// itself; an exception goes to onError with code 1 and its message.
		new Thread(){ 
            public void run() { 
				try {
					// The target directory is the cache dir, the same place onSuccess looks for
					// the file.
					MServerDAO.getInstance().downloadFileAsync(actionType, dataFrom,location,fileName,ActivityCustomList.this.getCacheDir().toString(),"", listener);
					listener.onSuccess(new DAOReturnObject(0,""));
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError(new DAOReturnObject(1,e.getMessage()));
				}
				
            }
		}.start();
	}
	
	/**
	 * 当其他页面返回当前页面后
	 */
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 0 handles results from pages opened from here, and request code 9 handles
		// the query form.
		switch (requestCode)
		{
			case 0:
				// 处理从其他页面回调回来后的逻辑
				switch(resultCode)
				{
					// 101 reloads the page. 102 runs the URL map found in the "__MCLIENT_GO_URL"
					// extra. 103, 104, 105 and 1006 are passed unchanged to this activity's own
					// caller before finishing, so the chain of screens closes one by one.
					case ACTIVITY_RESULT_CODE_REFRESH:
					{
						// 刷新页面
						this.refreshActivity();
						break;
					}
					case ACTIVITY_RESULT_CODE_GO_URL:
					{
						Map url = (Map) data.getExtras().get("__MCLIENT_GO_URL");
						UrlAction.doAction(this, url, new HashMap());
						break;
					}
					case ACTIVITY_RESULT_CODE_LOGOUT:
					{
						setResult(ACTIVITY_RESULT_CODE_LOGOUT);
						finish();
						break;
					}
					case ACTIVITY_RESULT_CODE_EXIT:
					{
						setResult(ACTIVITY_RESULT_CODE_EXIT);
						finish();
						break;
					}
					case ACTIVITY_RESULT_CODE_GO_INDEX:
					{
						setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
						finish();
						break;
					}
					case ACTIVITY_RESULT_CODE_USER_CHANGED:
					{
						setResult(ACTIVITY_RESULT_CODE_USER_CHANGED);
						finish();
						break;
					}
				}
				break;
			case 9:
				// 处理从查询页面回调回来后的逻辑
				switch(resultCode)
				{
					// A new filter can shrink the result, so the page is reset to 1 before
					// reloading.
					case 1:
					{
						// 取得查询条件
						 queryFilter = (ArrayList<Map<String, Object>>) data.getExtras().get("queryFilter");
						 // 重新执行查询
						 this.page =1;
						 this.refreshActivity();
						 break;
					}
				}
				break;
		}
	}


	/**
	 * The navigation interface's back-and-refresh just reloads the current page.
	 */
	@Override
	public void backAndRefreshActivity() {
		refreshActivity();
	}
	/**
	 * 返回键直接关闭当前画面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity without calling super and reports the key as handled.
		boolean ifReture=true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{   
			finish();
		}
		else
		{
			ifReture=super.onKeyDown(keyCode, event);
		}
		return ifReture;
	}
	
	/**
	 * 当获取高级版List的预览
	 */
	private void getAdvancedListPreviews() 
	{
		// For every record and every layout item found in the record's "data", an 'S'-type field
		// with a "fi" list starts one preview download. Only the first file entry is used, and
		// each image gets its own thread.
		List<Map<String, Object>> listFields = (List<Map<String, Object>>)listInfo.get("item");
		for(int i = 0; i < recordList.size(); i++)
		{
			 // 取得一条记录
			 Map<String, Object> record = recordList.get(i);
			 // The record's "key" value ties the downloaded bitmap to its row in previewBms.
			 String key = (String) record.get("key");
			 Map<String, Map> dataList = (Map<String, Map>)record.get("data");

			 for (int j = 0; j < listFields.size(); j++)
			 {
				 Map<String, Object> listField = listFields.get(j);
				 // 获取高级List的标题字段配置，取得当前列信息
			 	 String fieldType = FieldUtil.getFieldType(listField);
				 String fieldName = FieldUtil.getFieldName(listField);
				 
				 if(dataList.containsKey(fieldName))
				 {
					 Map<String, Object> data = dataList.get(fieldName);
					 if ( fieldType.charAt(0) == 'S' && data.get("fi")!=null)
					 {
				 		Map<String, String> map = (Map<String, String>) ((List<Map>) data.get("fi")).get(0);
				 		String lcn = map.get("lcn");
				 		String fname = map.get("fname");
	           
	                    // The preview is 55x55 unless the field data carries a style; then the
	                    // style's width and height must both be numeric strings.
	                    int imgW = 55;
	                    int imgH = 55;
	                    if(data.get("style")!=null)
	                    {
	                    	Map<String, String> style = (Map<String, String>) data.get("style");
	                    	imgW = Integer.parseInt((String) style.get("width"));
	                    	imgH = Integer.parseInt((String) style.get("height"));
	                    }
	           
	                    getImagePreView("download","",fname, lcn, imgW, imgH, key);
				 	}
				 }
			 }
		}
	}
	/**
	 * 刷新画面
	 */
	public void refreshActivity()
	{
		 // Shows a progress dialog, then asks the server for layoutName's list with the current
		 // queryFilter and page. On success the whole listInfo is replaced, so later "tp" reads
		 // use the new total. The selection starts empty, since the new rows are new record maps.
		 meslRecords.clear();
		 try {
			// 显示进度条
			MClientProgressDialog.show(this, "数据初始化", false, null);
			// 获取更新后的表单数据
			MServerDAO.getInstance().getCustomListAsync(layoutName, queryFilter, page, null, null,new DAOAsyncListener() {
				@Override
				public void onSuccess(DAOReturnObject returnObject) {
		     	  	// Old previews are dropped first so bitmaps from the previous page never show
		     	  	// on the new rows.
		     	  	previewBms.clear();
		     	    listInfo =  (Map<String,Object>) returnObject.getReturnObject();
		
		     	    recordList = new ArrayList<Map<String,Object>>();
					if((List<Map<String, Object>>)listInfo.get("rl")!=null){
						recordList = (List<Map<String, Object>>)listInfo.get("rl");
					}
					
					
					// isAdvancedList is fixed from onCreate and is not recomputed from the new
					// listInfo.
					if(isAdvancedList.equals("1"))
					{
						// getAdvancedListPreviews reads the recordList field assigned just above,
						// so it must stay after that assignment; its bitmaps arrive later through
						// the handler.
						getAdvancedListPreviews();
						MClientAdvancedListAdapter myAdpter = (MClientAdvancedListAdapter) listView.getAdapter();
						myAdpter.setRecordList(recordList);
						myAdpter.notifyDataSetChanged();
					}
					else
					{
						MClientListAdapter myAdpter = (MClientListAdapter) listView.getAdapter();					
						myAdpter.setRecordList(recordList);
						myAdpter.notifyDataSetChanged();
					}

					// 更新当前页
					EditText currentPageText=(EditText)findViewById(1005);
					loadedPage = page;
					currentPageText.setText(String.valueOf(page));
					// 去除当前页焦点
					currentPageText.clearFocus();
					// 更新总页数
					TextView totalPageText=(TextView)findViewById(1004);			
					// The total is shown with a leading slash, for example "/5".
					totalPageText.setText("/"+String.valueOf(listInfo.get("tp")));
					// 关闭进度对话框
					MClientProgressDialog.dismiss();
				}

				@Override
				public void onError(DAOReturnObject returnObject) {
					// 关闭进度对话框
					MClientProgressDialog.dismiss();
					page = loadedPage;
					// The code is kept so that closing the dialog on return code 3 ends the screen
					// with result 103; other codes only close the dialog.
					final int returnCode = returnObject.getReturnCode();
					new AlertDialog.Builder(ActivityCustomList.this)
		            .setTitle("错误信息")
		            .setMessage(returnObject.getReturnMessage() )
		            .setNeutralButton("关闭", new DialogInterface.OnClickListener() {
		    		        public void onClick(DialogInterface dlg, int sumthin) {
		    		        	if (returnCode == 3)
		    		        	{
		    		        		setResult(ACTIVITY_RESULT_CODE_LOGOUT);
		    		        		finish();
		    		        	}
		    		        }
		            }).show();
				}

				@Override
				public void setProgressMessage(String message) {
					MClientProgressDialog.setMessage(message);
				} 
			 });

		 }catch(Exception e)
		 {
			 	// Only exceptions thrown while starting the request land here; they close the
			 	// screen after the dialog.
			 	e.printStackTrace();
	     	    new AlertDialog.Builder(this)
	            .setTitle("错误信息")
	            .setMessage(e.toString() )
	            .setNeutralButton("关闭", new DialogInterface.OnClickListener() {
	    		        public void onClick(DialogInterface dlg, int sumthin) {
	    		        	finish();
	    		        }
	            })
	    		.show();
		 }
	}

	/**
	 * Runs the given URL action with an empty parameter map.
	 */
	@Override
	public void replaceAndGoActivity(Map url) {
		Map params = new HashMap();
		UrlAction.doAction(this, url, params);
	}
}
