/*
 * Shows a three-column grid of menu tiles built from the menu maps passed in the intent extras.
 * Tapping a tile opens a submenu, runs a URL action, or opens the phone hard-disk screen. A
 * submenu is fetched asynchronously and shown in a new instance of this same activity, started for
 * a result. Result codes then travel back up the chain of stacked instances through
 * onActivityResult: some are handled where they arrive, others are set again and the instance
 * finishes, passing them further up. gridViewList is the adapter's backing list, and saveListSize
 * fills counts into it later. Confirm and login dialogs are created by id through showDialog and
 * onCreateDialog.
 */
package com.zalralia.mclient.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentaza.mclient.common.DrawableContainer;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerCacheDAO;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;
import com.zalralia.mclient.activity.R;
import com.zalralia.mclient.activity.adapter.MClientGridMenuAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityGridMenu extends ActivityBase{
	
	/**
	 * Dialog id shown by the title-bar button and by the back key on an instance where isApp is
	 * true; onCreateDialog builds it the same way as the 102 logout dialog.
	 */
	private static final int LOGOUT = 1;
	
	//菜单列表(可以是网格菜单或树型菜单)
	private List<Map<String,Object>> menuList = new ArrayList<Map<String,Object>>();

	//grid视图
	private GridView gridView;
	
	//grid适配器
	private MClientGridMenuAdapter adapter;
	
	//内容列表数据list
	private List<Map<String,Object>> gridViewList;
	
	//判断是否第一次调用毛方法
	private boolean isCreate;
	
	//判断是否第大盘应用
    private boolean isApp;
    
    //标题
    private String title = "";
    
    //判断是否硬盘服务是否开启
    private String isHD;
    
    /**
     * Read from the extras; when true, exit ends the whole app and logout opens ActivityLogin,
     * otherwise both report a result code to the calling instance.
     */
    private boolean startFlag = false;
	
	/**
	 * Reads the extras, turns menuList into grid tiles, lays out the title, grid and shortcut bar,
	 * and wires the click handling; any exception along the way is caught at the end.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			isCreate = true;
			// 取得上一个activity传递过来的参数
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				//取得传递过来的参数
				if(extras.get("menuList") != null && !extras.get("menuList").equals("")){
					// The extra must be a List of Maps, because each entry is read for label,
					// icon, id, url and showc below; a wrong type throws ClassCastException and
					// ends in the error dialog.
					menuList = (List<Map<String, Object>>)extras.get("menuList");
				}
				// A missing key gives false from getBoolean, so every instance opened from a tile
				// below, which passes false explicitly, acts as a non-root level.
				isApp = extras.getBoolean("isApp");
				title = extras.getString("title");
				if(extras.containsKey("startFlag")){
					startFlag = extras.getBoolean("startFlag");
				}
			}
			
			// Compared with "1" below to decide whether the extra hard-disk tile is added.
			isHD = MServerSettingInfoDAO.getInstance().getHD();
			// 初始化列表数据
			gridViewList = new ArrayList<Map<String, Object>>();
			// 填充数据
			for (final Map<String, Object> menu : menuList) {
				// Every entry must carry a String label; entries labelled "---" are skipped and
				// get no tile.
				String label = (String)menu.get("label");
				// 列表项目
				if (!label.equals("---")) {
					// 定义列表项
					Map<String, Object> map = new HashMap<String, Object>();
					// An icon name that DrawableContainer does not know comes back null and falls
					// back to menu.png.
					Integer iconResID = DrawableContainer.getInstance().getDrawable((String)menu.get("icon"));
					if (iconResID == null) {
						// 给默认图标
						iconResID = DrawableContainer.getInstance().getDrawable("menu.png");
					}
					boolean auth = false;
					map.put("icon", iconResID);
					map.put("itemTitle", label);
					// The raw menu map is kept on the tile, because the click handler and
					// saveListSize read its id, label and url later.
					map.put("menu", menu);
					map.put("flag","menu");
					map.put("auth", auth);
					boolean showCount = false;
					// showc is optional and must be a Boolean when present; only tiles with showc
					// true request a count.
					if(menu.get("showc") != null){
						showCount = (Boolean)menu.get("showc");
					}
					if(showCount){
						// Starts an async count request for this tile; the result is written into
						// this same map later.
						saveListSize(map,menu);
					}
					gridViewList.add(map);
				}
			}
			// The hard-disk tile has flag "HDFile" and no "menu" key, so the click handler must
			// check the flag before it reads "menu".
			if(isApp && isHD.equals("1")){
				Map<String, Object> map = new HashMap<String, Object>();
				Integer iconResID = DrawableContainer.getInstance().getDrawable("menu.png");
				map.put("icon", iconResID);
				map.put("itemTitle", "手机硬盘");
				map.put("flag","HDFile");
				gridViewList.add(map);
			}
			
			// 计算GRID的间距
			int horizontalSpacing = (MClientFunction.getWidthPixels() - 240) / 4;
	
			// 实例化adapter
			adapter = new MClientGridMenuAdapter(this, gridViewList);
	
			// 实例化Grid
			gridView = new GridView(this);
			gridView.setNumColumns(3);
			gridView.setColumnWidth(80);
			gridView.setCacheColorHint(0);
			gridView.setVerticalScrollBarEnabled(false);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			// Spacing is the width left after three 80-pixel columns, split into four gaps: on a
			// 480-pixel-wide screen that is (480 - 240) / 4 = 60 for both directions.
			gridView.setVerticalSpacing(horizontalSpacing);
			gridView.setHorizontalSpacing(horizontalSpacing);
			
			gridView.setAdapter(adapter);
			
			final RelativeLayout relativeLayout = new RelativeLayout(this);
			LinearLayout titleLayout = (LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.title, null);
			// The title bar is fixed at 48 in height and pinned to the top.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 48);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
			relativeLayout.addView(titleLayout, layoutParams);
			
			
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 55);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The shortcut bar is created with id 100002 and pinned to the bottom at height 55;
			// the grid is anchored above that id below.
			relativeLayout.addView(UICreator.createShortcutBar(this, 100002, 
					hasShortcutBar, hasMoreShortcutItem, shortcutField, getShortcutBarListener(this, relativeLayout)), layoutParams);
	
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 10;
			layoutParams.bottomMargin = 10;
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			gridView.setId(10001);
			// The grid sits between R.id.title_background, found inside the inflated title layout,
			// and the shortcut bar, with a margin of 10 on every side.
			layoutParams.addRule(RelativeLayout.BELOW,R.id.title_background);
			layoutParams.addRule(RelativeLayout.ABOVE, 100002);
			relativeLayout.addView(gridView,layoutParams);
			setContentView(relativeLayout);
	
			// 设置grid点击监听
			AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					MClientFunction.notifyClicked(ActivityGridMenu.this);
	
					// Tile type decides the action: "HDFile" opens ActivityHDFileTab, and every
					// other tile is a menu entry.
					if(gridViewList.get(position).get("flag").equals("HDFile")){
						//打开HDFile
						Intent intent = new Intent(ActivityGridMenu.this, ActivityHDFileTab.class);
						ActivityGridMenu.this.startActivity(intent);
					}else{
						final Map<String, Object> menu = (Map<String, Object>)(gridViewList.get(position)).get("menu");
						// An entry with no url map keeps "empty_url" and is treated as a submenu,
						// the same as an explicit empty_url action type.
						String actionType = "empty_url";
						final Map<String, Object> url = (Map<String, Object>)menu.get("url");
						if (url != null) {
							actionType = (String)url.get("actionType");
						}
		
						//不是url
						if (actionType.equalsIgnoreCase("empty_url")) {
							// 通知Activity取得新的子Menu列表
							MClientProgressDialog.show(ActivityGridMenu.this,"数据初始化", false, null);
							// A tile on an isApp instance loads its children with
							// getMenuOfAppAsync, any other level uses getSubMenuAsync; the
							// progress dialog opened just above is dismissed in both callbacks.
							if(isApp){
								MServerDAO.getInstance().getMenuOfAppAsync((String)menu.get("id"), new DAOAsyncListener() {
			            			public void onSuccess(DAOReturnObject returnObject) {
			            				MClientProgressDialog.dismiss();
			            				// 取得子菜单
			            				Intent intent = new Intent(ActivityGridMenu.this, ActivityGridMenu.class);
			            				// A null or empty-string result becomes an empty list, so
			            				// the child instance opens with an empty grid.
			            				if (returnObject.getReturnObject() != null && !returnObject.getReturnObject().equals("")) {
			            					intent.putExtra("menuList",(ArrayList<Map>)returnObject.getReturnObject());
			            				} else {
			            					intent.putExtra("menuList",new ArrayList());
			            				}
			            				// The child is always started with isApp false and request
			            				// code 0, which is the code onActivityResult handles.
			            				intent.putExtra("isApp",false);
			            				intent.putExtra("title", (String)menu.get("label"));
			            				ActivityGridMenu.this.startActivityForResult(intent,0);
			            			}
		
			            			public void onError(DAOReturnObject returnObject) {
			            				MClientProgressDialog.dismiss();
			            				final int returnCode = returnObject.getReturnCode();
			            				// Return code 4 opens the login dialog 105; return code 3
			            				// shows the message and, once it is closed, sets result
			            				// 103 and finishes so the parent handles it as a logout.
			            				if(returnCode == 4){
			            					ActivityGridMenu.this.showDialog(105);
			            				}else{
			            					new AlertDialog.Builder(ActivityGridMenu.this).setTitle("错误信息").setMessage(
			            							returnObject.getReturnMessage()).setNeutralButton("关闭",
			            									new DialogInterface.OnClickListener() {
			            								public void onClick(DialogInterface dlg, int sumthin) {
			            									if(returnCode == 3){
				            									//结束
				            									ActivityGridMenu.this.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
				            									ActivityGridMenu.this.finish();
			            									}
			            								}
			            					}).show();
			            				}
			            			}
		
			            			public void setProgressMessage(final String message) {
			            				MClientProgressDialog.setMessage(message);
			            			}
			            		});
							}else{
								MServerDAO.getInstance().getSubMenuAsync((String)menu.get("id"), new DAOAsyncListener() {
			            			public void onSuccess(DAOReturnObject returnObject) {
			            				MClientProgressDialog.dismiss();
			            				// 取得子菜单
			            				Intent intent = new Intent(ActivityGridMenu.this, ActivityGridMenu.class);
			            				if (returnObject.getReturnObject() != null && !returnObject.getReturnObject().equals("")) {
			            					intent.putExtra("menuList",(ArrayList<Map>)returnObject.getReturnObject());
			            				} else {
			            					intent.putExtra("menuList",new ArrayList());
			            				}
			            				intent.putExtra("isApp",false);
			            				intent.putExtra("title", (String)menu.get("label"));
			            				ActivityGridMenu.this.startActivityForResult(intent,0);
			            			}
		
			            			public void onError(DAOReturnObject returnObject) {
			            				MClientProgressDialog.dismiss();
			            				final int returnCode = returnObject.getReturnCode();
			            				if(returnCode == 4){
			            					ActivityGridMenu.this.showDialog(105);
			            				}else{
			            					new AlertDialog.Builder(ActivityGridMenu.this).setTitle("错误信息").setMessage(
			            							returnObject.getReturnMessage()).setNeutralButton("关闭",
			            									new DialogInterface.OnClickListener() {
			            								public void onClick(DialogInterface dlg, int sumthin) {
			            									if(returnCode == 3){
				            									//结束
				            									ActivityGridMenu.this.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
				            									ActivityGridMenu.this.finish();
			            									}
			            								}
			            					}).show();
			            				}
			            			}
		
			            			public void setProgressMessage(final String message) {
			            				MClientProgressDialog.setMessage(message);
			            			}
			            		});
							}
		
						}
						//是url
						else {
							Map<String, String> parameters = new HashMap<String, String>();
							if(isApp){
								parameters.put("authKey", "app");
							}else{
								parameters.put("authKey", "menu");
							}
							parameters.put("authId", (String)menu.get("id"));
							UrlAction.doAction(ActivityGridMenu.this, url, parameters);
						}
					}
				}
			};
			gridView.setOnItemClickListener(onItemClickListener);
			// The instance with isApp true gets the "签退" title button wired to onClickListener;
			// other levels call setTitleView with true and no button.
			if(isApp){
				UICreator.setTitleView(ActivityGridMenu.this, title, false, "签退", onClickListener);
			}else{
				UICreator.setTitleView(ActivityGridMenu.this, title, true, null,null);
			}
		}catch(Exception e){
			e.printStackTrace();
			// 弹出错误对话框
			new AlertDialog.Builder(ActivityGridMenu.this).setTitle("错误信息").setMessage(e.toString()).setNeutralButton("关闭",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
							// 结束
							finish();
						}
			}).show();
		}
	}

	
	protected void onResume() {
		super.onResume();
		if(isCreate){
			isCreate =false;
		}
	}
	
	/**
	 * Fetches a list count for one tile from the menu's url map (dto, lytn, qflt), so that map
	 * must be present; on success the count string is stored under "listSize" in the tile map.
	 */
	private void saveListSize(final Map menuItem,final Map menu){
		Map url = (Map)menu.get("url");
		String dto = (String)url.get("dto");
    	String layout = (String)url.get("lytn");
    	ArrayList ft = (ArrayList) url.get("qflt");
    	MServerDAO.getInstance().getListSizeAsync(dto, layout, ft, new DAOAsyncListener() {
			
			public void setProgressMessage(String message) {
				
			}
			
			public void onSuccess(DAOReturnObject returnObject) {
				String listSize = (String)returnObject.getReturnObject();
				menuItem.put("listSize", listSize);
				// The first calls come from onCreate before the adapter exists; a reply that early
				// skips the notify, and the adapter still reads the value because it wraps the
				// same list.
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
			
			// Errors are ignored, so the tile simply keeps no listSize.
			public void onError(DAOReturnObject returnObject) {
				
			}
		});
    	
	}
	
	/**
	 * Returns true without adding anything, because the items are rebuilt on every opening in
	 * onPrepareOptionsMenu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true; 
	}
	
	
	/**
	 * Click handler for the title-bar sign-out button; it only opens the LOGOUT confirm dialog.
	 */
	View.OnClickListener  onClickListener = new View.OnClickListener(){
		public void onClick(
    			final View v) {
    		MClientFunction.notifyClicked(ActivityGridMenu.this);
    		ActivityGridMenu.this.showDialog(LOGOUT);
    	}
	};
	
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// Clearing first keeps the items from piling up each time the menu opens; "修改密码" is
    	// offered only when isApp is true.
    	menu.clear();
    	if(isApp){
    		//修改密码
			menu.add(0 ,99,99,"修改密码").setIcon(android.R.drawable.ic_menu_edit);
    	}
		
		SubMenu subMenu =menu.addSubMenu(100 ,100,100 ,"更多操作").setIcon(android.R.drawable.ic_menu_more);
		//进入首页
		subMenu.add(100 ,101,101 ,"首页");
		//注销
		subMenu.add(100 ,102,102 ,"注销");
		//退出
		subMenu.add(100 ,103,103 ,"退出");
    	return super.onPrepareOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(final MenuItem item) {
    	MClientFunction.notifyClicked(ActivityGridMenu.this);
		// Id 99 opens password change under request code 0, so its success result 10000 shows the
		// toast in onActivityResult.
		if(item.getItemId() == 99){
			Intent intent = new Intent(this, ActivityModifyPassword.class);
			startActivityForResult(intent, 0);
		}else if(item.getItemId() == 100){
			
		}else if(item.getItemId() == 101){
			MClientFunction.notifyClicked(ActivityGridMenu.this);
			//进入首页
			setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
			if(!isApp){
				finish();
			}
		}else if(item.getItemId() == 102){
			//注销
			showDialog(102);
		}else if(item.getItemId() == 103){
			//退出
			showDialog(103);
		}
		return true;
    }

    
	 /**
	    * 刷新当前界面的菜单列表和adapter
	    * 
	    */
	   public void refreshActivity() {
		   // Rebuilds the tiles from the inherited guestAppField when currentStatus is 2, and from
		   // memberAppField otherwise; nothing happens when the field for the current status is
		   // null.
		   if(!((currentStatus == 1 && this.memberAppField == null) || (currentStatus == 2 && this.guestAppField == null))){
			   if(currentStatus == 2){
				   menuList = (ArrayList)guestAppField.get("app");
			   }else{
				   menuList = (ArrayList)memberAppField.get("app");
			   }
			   //清除listView中的数据
			   gridViewList.clear();
			   // 填充数据
			   for (final Map<String, Object> menu : menuList) {
				   String label = (String)menu.get("label");
				   // 列表项目
				   if (!label.equals("---")) {
					   // 定义列表项
					   Map<String, Object> map = new HashMap<String, Object>();
					   Integer iconResID = DrawableContainer.getInstance().getDrawable((String)menu.get("icon"));
					   if (iconResID == null) {
						   // 给默认图标
						   iconResID = DrawableContainer.getInstance().getDrawable("menu.png");
					   }
					   boolean auth = false;
					   map.put("icon", iconResID);
					   map.put("itemTitle", label);
					   map.put("menu", menu);
					   map.put("flag","menu");
					   map.put("auth", auth);
					   boolean showCount = false;
						if(menu.get("showc") != null){
							showCount = (Boolean)menu.get("showc");
						}
						if(showCount){
							saveListSize(map,menu);
						}
					   gridViewList.add(map);
				   }
			   }
			   if(isApp && isHD.equals("1")){
					Map<String, Object> map = new HashMap<String, Object>();
					Integer iconResID = DrawableContainer.getInstance().getDrawable("menu.png");
					map.put("icon", iconResID);
					map.put("itemTitle", "手机硬盘");
					map.put("flag","HDFile");
					gridViewList.add(map);
			   }
			   // gridViewList was cleared and refilled in place rather than replaced, because the
			   // adapter holds that same list object.
			   adapter.notifyDataSetChanged();
		   }
	   }
	   
	 // 按键功能
		
		public boolean onKeyDown(final int keyCode, final KeyEvent event) {
			boolean flag = true;
			// Back on an isApp instance asks for logout confirmation instead of leaving; on any
			// other level it finishes without a result, which the parent receives as
			// RESULT_CANCELED (0).
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				//显示确认，是否返回
				if(isApp){
					showDialog(LOGOUT);
				}else{
					if(currentStatus == lastStatus){
						//退出
						finish();
					}
					else{
						//返回
						finish();
					}
				}
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
			return flag;
		}
		
		/**
		 * Builds each dialog on the first showDialog for its id.
		 */
		protected Dialog onCreateDialog(final int id) {
			Dialog dialog;
			switch (id) {
			case 103:
				AlertDialog.Builder exitBuilder = new AlertDialog.Builder(ActivityGridMenu.this);
				exitBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				exitBuilder.setTitle("确定要退出吗？");
				exitBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(
							final DialogInterface dialog, final int whichButton) {
						MClientFunction.notifyClicked(ActivityGridMenu.this);
						// With startFlag true, exit clears the cache directory, stops
						// ServicePopMessage, finishes, fires an async logout whose callbacks do
						// nothing, blocks the UI thread for 200 ms, and then calls restartPackage
						// on this package.
						if(startFlag){
			    			MServerCacheDAO.getInstance().deleteAllFiles(getCacheDir());
			    			ActivityGridMenu.this.stopService(new Intent(ActivityGridMenu.this, ServicePopMessage.class));
			    			ActivityGridMenu.this.finish();
			    			MServerDAO.getInstance().logout(new DAOAsyncListener() {
			            		public void onSuccess(DAOReturnObject returnObject) {
			            		}

			            		public void onError(DAOReturnObject returnObject) {
			            		}
			            		
			            		public void setProgressMessage(String message) {
			            			
			            		}
			                });
			    			try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ActivityManager activityMgr= (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
							activityMgr.restartPackage(ActivityGridMenu.this.getPackageName());
						}else{
							// Without startFlag, result 104 is passed to the parent, which repeats
							// this exit logic in onActivityResult until it reaches an instance
							// with startFlag true.
							ActivityGridMenu.this.setResult(ACTIVITY_RESULT_CODE_EXIT);
			    			ActivityGridMenu.this.finish();
						}
					}
				});
				exitBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(
							final DialogInterface dialog, final int whichButton) {
						MClientFunction.notifyClicked(ActivityGridMenu.this);
					}
				});
				dialog = exitBuilder.create();
				break;
			case 102:
				AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(ActivityGridMenu.this);
				logoutBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				logoutBuilder.setTitle("确定要注销吗？");
				logoutBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(
							final DialogInterface dialog, final int whichButton) {
						MClientFunction.notifyClicked(ActivityGridMenu.this);
						// Logout either opens ActivityLogin with startFlag false or reports 103 to
						// the parent; this instance finishes in both cases.
						if(startFlag){
							Intent intent = new Intent(ActivityGridMenu.this, ActivityLogin.class);
		            		intent.putExtra("startFlag", false);
		            		ActivityGridMenu.this.startActivity(intent);
						}else{
		        			ActivityGridMenu.this.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
		        		}
						ActivityGridMenu.this.finish();
					}
				});
				logoutBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(
							final DialogInterface dialog, final int whichButton) {
						MClientFunction.notifyClicked(ActivityGridMenu.this);
					}
				});
				dialog = logoutBuilder.create();
				break;
				case LOGOUT:
				AlertDialog.Builder exitBuilder2 = new AlertDialog.Builder(ActivityGridMenu.this);
				exitBuilder2.setIcon(android.R.drawable.ic_dialog_alert);
				exitBuilder2.setTitle("确定要注销吗？");
				exitBuilder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(
							final DialogInterface dialog, final int whichButton) {
						MClientFunction.notifyClicked(ActivityGridMenu.this);
						
						if(startFlag){
							Intent intent = new Intent(ActivityGridMenu.this, ActivityLogin.class);
		            		intent.putExtra("startFlag", false);
		            		ActivityGridMenu.this.startActivity(intent);
						}else{
		        			ActivityGridMenu.this.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
		        		}
						ActivityGridMenu.this.finish();
					}
				});
				exitBuilder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(
							final DialogInterface dialog, final int whichButton) {
						MClientFunction.notifyClicked(ActivityGridMenu.this);
					}
				});
				dialog = exitBuilder2.create();
				break;
			case 105:
				// 初始化Login对话框
	    		RelativeLayout loginDialogLayout = (RelativeLayout)LayoutInflater.from(ActivityGridMenu.this).inflate(R.layout.login_dialog, null);
				final EditText userText = (EditText)loginDialogLayout.findViewById(R.id.userId);
				final EditText pwdText = (EditText)loginDialogLayout.findViewById(R.id.password);
					
	    		AlertDialog.Builder loginDialogBuilder = new AlertDialog.Builder(ActivityGridMenu.this);
	    		loginDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
	    		loginDialogBuilder.setTitle("需要登录");
	    		loginDialogBuilder.setView(loginDialogLayout);
	    		loginDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
	    			public void onClick(
	    					final DialogInterface dialog, final int whichButton) {
	    				MClientFunction.notifyClicked(ActivityGridMenu.this);
	    				// The text fields are read only when OK is pressed, so doLogin gets the
	    				// current input together with the stored server URL and the current party
	    				// id.
	    				final String url = MServerSettingInfoDAO.getInstance().getUrl();
		    			final String partyId = MClientFunction.getCurrentPartyId();
		    			final String userId = userText.getText().toString();
		    			final String password = pwdText.getText().toString();
		    			doLogin(url, partyId, userId, password, "");
	    			}
	    		});
	    		loginDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
	    			public void onClick(
	    					final DialogInterface dialog, final int whichButton) {
	    				MClientFunction.notifyClicked(ActivityGridMenu.this);
	    			}
	    		});
	    		dialog = loginDialogBuilder.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
			}
			return dialog;
		}
	
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		// Only request code 0 is used by the startActivityForResult calls here, so other codes are
		// ignored.
		switch(requestCode){
		case 0:
			// 101 is deliberately ignored and keeps this level open.
			if(resultCode == ACTIVITY_RESULT_CODE_REFRESH){
				
			}else if(resultCode == ACTIVITY_RESULT_CODE_GO_INDEX){
				//当前Activity返回，返回首页
				setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
				if(isApp){
					
				}else{
					finish();
				}
			}
			else if(resultCode == ACTIVITY_RESULT_CODE_LOGOUT){
				// A child reported logout: handled as in the logout dialog, either opening the
				// login screen or passing 103 further up.
				if(startFlag){
					Intent intent = new Intent(ActivityGridMenu.this, ActivityLogin.class);
            		intent.putExtra("startFlag", false);
            		ActivityGridMenu.this.startActivity(intent);
				}else{
        			ActivityGridMenu.this.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
        		}
				finish();
			}else if(resultCode == 10000){
				//修改密码成功
				Toast toast = Toast.makeText(this.getApplicationContext(), "密码修改成功!", Toast.LENGTH_SHORT);
				toast.show();
			}else if(resultCode == ACTIVITY_RESULT_CODE_USER_CHANGED){
				// 1006 is propagated by non-root levels; the isApp instance syncs lastStatus and
				// rebuilds its tiles for the current status.
				if(isApp){
					//跳到首页
					lastStatus = currentStatus;
					refreshActivity();
				}
				else{
					setResult(ACTIVITY_RESULT_CODE_USER_CHANGED);
					finish();
				}
			}else if(resultCode == ACTIVITY_RESULT_CODE_GO_URL){
				 // Result 102 must carry a "__MCLIENT_GO_URL" map in its data, which is run here
				 // with empty parameters.
				 Map go_url = (Map)data.getExtras().get("__MCLIENT_GO_URL");
                 Map parameter = new HashMap();
                 UrlAction.doAction(ActivityGridMenu.this, go_url, parameter);
            } else if(resultCode == ACTIVITY_RESULT_CODE_EXIT){
            	if(startFlag){
	    			MServerCacheDAO.getInstance().deleteAllFiles(getCacheDir());
	    			ActivityGridMenu.this.stopService(new Intent(ActivityGridMenu.this, ServicePopMessage.class));
	    			ActivityGridMenu.this.finish();
	    			MServerDAO.getInstance().logout(new DAOAsyncListener() {
	            		public void onSuccess(DAOReturnObject returnObject) {
	            		}

	            		public void onError(DAOReturnObject returnObject) {
	            		}
	            		
	            		public void setProgressMessage(String message) {
	            			
	            		}
	                });
	    			try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ActivityManager activityMgr= (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
					activityMgr.restartPackage(ActivityGridMenu.this.getPackageName());
				}else{
        			ActivityGridMenu.this.setResult(ACTIVITY_RESULT_CODE_EXIT);
        			finish();
        		}
            } else{
				// 刷新各菜单项的列表数量
					for(Map menu : gridViewList){
						if(menu.get("listSize") != null){
							Map menu2 = (Map)menu.get("menu");
							saveListSize(menu,menu2);
						}
					}
			}
			break;
		}
		
	}
}
