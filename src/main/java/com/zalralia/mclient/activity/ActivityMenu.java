/*
 * Shows a navigation menu built from a list of menu maps passed in the launching intent, either
 * the top-level app menu (isApp) or a submenu opened by another instance of this same activity.
 * onCreate turns each menu map into a row map for MClientMenuAdapter, may fetch a per-row count
 * asynchronously through saveListSize, and wires item clicks. Rows without a url fetch their
 * children from MServerDAO and open a child ActivityMenu for result; other rows go to
 * UrlAction.doAction. Children report logout, exit, home and refresh requests through result
 * codes, which onActivityResult either handles at the top level or passes upward by setting the
 * same result and finishing, so one request unwinds the whole stack.
 */
package com.zalralia.mclient.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.apn.util.ApnUtility;
import com.rentaza.mclient.common.CCITUtil;
import com.rentaza.mclient.common.DrawableContainer;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerCacheDAO;
import com.rentaza.mclient.dao.MServerDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;
import com.zalralia.mclient.activity.adapter.MClientMenuAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityMenu extends ActivityBase {

	/**
	 * Dialog id 1 in onCreateDialog, the logout confirmation that also switches the default APN
	 * before leaving.
	 */
	private static final int LOGOUT = 1;
	private MClientMenuAdapter adapter;
	/**
	 * Raw menu maps; each needs a non-null "label" and may carry "icon", "id", "url" and a Boolean
	 * "showc". It starts as an empty list, so a missing extra gives an empty menu.
	 */
	private List<Map<String, Object>> menuList = new ArrayList<Map<String, Object>>();
	/**
	 * True only for the top-level menu; it selects the sign-out title button, the password option,
	 * the extra storage row, the back-key behaviour and whether result codes are handled here or
	 * passed to the parent.
	 */
	private boolean isApp;
	private boolean isCreate;//是否初始化进入当前界面
	/**
	 * Row maps shown by the adapter. The adapter is built on this same list instance, so
	 * refreshActivity clears and refills it in place, and click positions index it directly.
	 */
	private List<Map<String, Object>> listViewList;
	private ListView listView;
	/**
	 * When true, logout starts ActivityLogin instead of returning 103, and exit clears the cache,
	 * stops ServicePopMessage and restarts the package instead of returning 104.
	 */
	private boolean startFlag = false;
	private String title = "";
	/**
	 * Setting value read once in onCreate; "1" adds the extra storage row at top level. It must be
	 * non-null because equals is called on it.
	 */
	private String isHD;

	private ApnUtility apnutility = null;

	// 签退按钮，提醒是否注销
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			MClientFunction.notifyClicked(ActivityMenu.this);
			// Opens dialog 1 through onCreateDialog; Android caches a created dialog per id, so
			// its builder runs only once for each activity instance.
			showDialog(LOGOUT);
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			isCreate = true;

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// menuList is replaced only when the extra is present and non-empty; otherwise the
				// empty default list is kept.
				if (extras.get("menuList") != null && !extras.get("menuList").equals("")) {
					menuList = (List<Map<String, Object>>) extras.get("menuList");
				}
				
				// getBoolean yields false when the key is absent, so an instance started without
				// "isApp" behaves as a submenu.
				isApp = extras.getBoolean("isApp");
				title = extras.getString("title");
				
				if (extras.containsKey("startFlag"))
					startFlag = extras.getBoolean("startFlag");
			}
			isHD = MServerSettingInfoDAO.getInstance().getHD();
			
			listViewList = new ArrayList<Map<String, Object>>();
			// Row-building loop; refreshActivity repeats it line for line, so any change to row
			// keys must be made in both places.
			for (Map<String, Object> menu : menuList) {
				String label = (String) menu.get("label");
				
				// 跳过---
				if (label.equals("---")) {
					continue;
				}
				
				Map<String, Object> map = new HashMap<String, Object>();
				// An unknown or missing icon name falls back to the generic "menu.png" drawable.
				Integer iconResId = DrawableContainer.getInstance().getDrawable((String) menu.get("icon"));
				if (iconResId == null) {
					iconResId = DrawableContainer.getInstance().getDrawable("menu.png");
				}
				boolean auth = false;
	
				map.put("icon", iconResId);
				map.put("itemTitle", label);
				map.put("menu", menu);
				// "flag" is what the click listener checks first: "menu" rows carry the source map
				// under "menu", while the "HDFile" row does not.
				map.put("flag", "menu");
				map.put("auth", auth);
				
				boolean showCount = false;
				if (menu.get("showc") != null) {
					showCount = (Boolean) menu.get("showc");
				}
				
				// saveListSize keeps a reference to this map and writes "listSize" into it when
				// the count arrives, so the row shows the count once the adapter is notified.
				if (showCount) {
					saveListSize(map, menu);
				}
				
				listViewList.add(map);
			}
			
			// The storage row is appended after all menu rows and only at top level; it has no
			// "menu" key, which is why clicks test the flag before reading it.
			if (isApp && isHD.equals("1")) {
				Map<String, Object> map = new HashMap<String, Object>();
				Integer iconResId = DrawableContainer.getInstance().getDrawable("menu.png");
				map.put("icon", iconResId);
				map.put("itemTitle", "手机硬盘");
				map.put("flag", "HDFile");
				listViewList.add(map);
			}

			adapter = new MClientMenuAdapter(ActivityMenu.this, listViewList);
			listView = new ListView(this);
			listView.setAdapter(adapter);
			// Selector and divider are fully transparent; the 5-pixel divider height only adds
			// spacing between rows.
			listView.setSelector(new ColorDrawable(0x0000));
			listView.setCacheColorHint(0);
			listView.setDivider(new ColorDrawable(0x0000));
			listView.setDividerHeight(5);
			listView.setVerticalScrollBarEnabled(false);

			// Each row fades in over 50 ms while sliding in from one own width to the right over
			// 250 ms; with a delay of 0.5 of the set's 250 ms duration, each row starts about 125
			// ms after the previous one.
			AnimationSet set = new AnimationSet(true);
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(50);
			set.addAnimation(animation);

			animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
			);
			animation.setDuration(250);
			set.addAnimation(animation);

			LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
			listView.setLayoutAnimation(controller);
			
			RelativeLayout relativeLayout = new RelativeLayout(this);
			LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout titleView = (LinearLayout) inflate.inflate(R.layout.title, null);
			// The title bar is fixed at 48 pixels and pinned to the top; -1 passed to addRule acts
			// as true.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 48);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			relativeLayout.addView(titleView, layoutParams);
			
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 55);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The shortcut bar is created with id 100002 and pinned to the bottom at 55 pixels;
			// the list below is anchored above that id.
			relativeLayout.addView(
				UICreator.createShortcutBar(this, 100002, hasShortcutBar, hasMoreShortcutItem, shortcutField, getShortcutBarListener(this, relativeLayout)), 
				layoutParams
			);
			
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = 20;
			layoutParams.bottomMargin = 20;
			layoutParams.leftMargin = 20;
			layoutParams.rightMargin = 20;
			listView.setId(10001);
			// The list sits between the title_background view inside the inflated title and the
			// shortcut bar, with 20-pixel margins on every side.
			layoutParams.addRule(RelativeLayout.BELOW, R.id.title_background);
			layoutParams.addRule(RelativeLayout.ABOVE, 100002);
			relativeLayout.addView(listView, layoutParams);

			setContentView(relativeLayout);
			
			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					MClientFunction.notifyClicked(ActivityMenu.this);
					// 硬盘入口，转到硬盘界面
					if (listViewList.get(position).get("flag").equals("HDFile")) {
						Intent intent = new Intent(ActivityMenu.this, ActivityHDFileTab.class);
						startActivity(intent);
						return;
					} else {
						Map item = (Map) listViewList.get(position);
						final Map menu = (Map) item.get("menu");
						final String actionType;
						Map url = (Map) menu.get("url");
						// A menu with no "url" is a container, handled exactly like one whose
						// actionType is "empty_url"; a url without actionType would fail on the
						// equalsIgnoreCase call below.
						if (url == null) {
							actionType = "empty_url";
						} else {
							actionType = (String) url.get("actionType");
						}
						
						if (actionType.equalsIgnoreCase("empty_url")) {
							MClientProgressDialog.show(ActivityMenu.this, "数据初始化", false, null);
							// Top-level rows load children through getMenuOfAppAsync, deeper rows
							// through getSubMenuAsync; both open a child ActivityMenu with isApp
							// false, so only the root instance is an app menu.
							if (isApp) {
								MServerDAO.getInstance().getMenuOfAppAsync((String) menu.get("id"), new DAOAsyncListener(){
									public void onSuccess(DAOReturnObject object) {
										MClientProgressDialog.dismiss();

										Intent intent = new Intent(ActivityMenu.this, ActivityMenu.class);
										// A null or empty server result becomes an empty list, so
										// the child shows an empty menu instead of failing.
										if ( object.getReturnObject() != null && !object.getReturnObject().equals("")) {
											intent.putExtra("menuList", (ArrayList<Map<String, Object>>) object.getReturnObject());
										}else {
											intent.putExtra("menuList", new ArrayList<Map<String, Object>>());
										}
										intent.putExtra("isApp", false);
										intent.putExtra("title", (String) menu.get("label"));
										// Request code 0 routes every result code the child sets
										// into the case 0 switch of onActivityResult.
										startActivityForResult(intent, 0);
									}
									
									public void onError(DAOReturnObject object) {
										MClientProgressDialog.dismiss();
										final int returnCode = object.getReturnCode();
										// Return code 4 opens login dialog 105; for return code 3
										// closing the message sets 103 and finishes, which the
										// parent treats as a logout; any other code only shows the
										// message.
										if (returnCode == 4) {
											showDialog(105);
										} else {
											new AlertDialog.Builder(ActivityMenu.this)
												.setTitle("错误信息")
												.setMessage(object.getReturnMessage())
												.setNeutralButton("关闭", new DialogInterface.OnClickListener(){
													public void onClick(DialogInterface dlg, int which) {
														if ( returnCode == 3 ) { 
															ActivityMenu.this.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
															ActivityMenu.this.finish();
														}
													}
												}
												)
												.show();
										}
									}
									
									public void setProgressMessage(String message) {
										MClientProgressDialog.setMessage(message);
									}
								});
							} else {
								// Same flow as the top-level branch, using the submenu request;
								// the success and error handling must stay in step with it.
								MServerDAO.getInstance().getSubMenuAsync((String) menu.get("id"), new DAOAsyncListener(){
									public void onSuccess(DAOReturnObject object) {
										MClientProgressDialog.dismiss();

										Intent intent = new Intent(ActivityMenu.this, ActivityMenu.class);
										if ( object.getReturnObject() != null && !object.getReturnObject().equals("")) {
											intent.putExtra("menuList", (ArrayList<Map<String, Object>>) object.getReturnObject());
										}else {
											intent.putExtra("menuList", new ArrayList<Map<String, Object>>());
										}
										intent.putExtra("isApp", false);
										intent.putExtra("title", (String) menu.get("label"));
										startActivityForResult(intent, 0);
									}
									
									public void onError(DAOReturnObject object) {
										MClientProgressDialog.dismiss();
										final int returnCode = object.getReturnCode();
										if (returnCode == 4) {
											showDialog(105);
										} else {
											new AlertDialog.Builder(ActivityMenu.this)
												.setTitle("错误信息")
												.setMessage(object.getReturnMessage())
												.setNeutralButton("关闭", new DialogInterface.OnClickListener(){
													public void onClick(DialogInterface dlg, int which) {
														if ( returnCode == 3 ) { 
															ActivityMenu.this.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
															ActivityMenu.this.finish();
														}
													}
												}
												)
												.show();
										}
									}
									
									public void setProgressMessage(String message) {
										MClientProgressDialog.setMessage(message);
									}
								});
							}
						} else {
							// Rows with a real action pass the url map to UrlAction along with
							// authKey "app" or "menu" chosen by menu level and the row's id as
							// authId.
							Map<String, String> parameters = new HashMap<String, String>();
							if (isApp) {
								parameters.put("authKey", "app");
							} else {
								parameters.put("authKey", "menu");
							}
							parameters.put("authId", (String) menu.get("id"));
							UrlAction.doAction(ActivityMenu.this, url, parameters);
						}
					}
				}
			};
			listView.setOnItemClickListener(listener);

			if (isApp) {
				// Only the top-level title gets the sign-out button bound to onClickListener;
				// submenus pass true and no button.
				UICreator.setTitleView(this, title, false, "签退", onClickListener);
			} else {
				UICreator.setTitleView(this, title, true, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			// Any exception during setup is printed and shown in a dialog whose button finishes
			// the activity.
			new AlertDialog.Builder(this)
				.setTitle("错误信息")
				.setMessage(e.toString())
				.setNeutralButton("关闭", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dlg, int which) {
						ActivityMenu.this.finish();
					}
				})
				.show();
		}
	}
	
	protected void onResume() {
		super.onResume();

		if (isCreate) {
			isCreate = false;
		}
	}

	/**
	 * Reads "dto", "lytn" and "qflt" from the row's url map, so rows with "showc" set must have a
	 * url. On success the returned string is stored as "listSize" and the list redrawn; errors are
	 * ignored, so the row keeps any earlier count.
	 */
	private void saveListSize(final Map menuItem, Map menu) {
		Map url = (Map) menu.get("url");
		String dto = (String) url.get("dto");
		String layout = (String) url.get("lytn");
		ArrayList ft = (ArrayList) url.get("qflt");
		
		MServerDAO.getInstance().getListSizeAsync(dto, layout, ft, new DAOAsyncListener(){
			public void onSuccess(DAOReturnObject object) {
				String listSize = (String) object.getReturnObject();
				menuItem.put("listSize", listSize);
				
				// The first requests are sent from onCreate before the adapter is constructed, so
				// a fast reply could find it still null.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			
			public void onError(DAOReturnObject object) {
			}
			
			public void setProgressMessage(String message) {
			}
		});
	}
	
	// 选项菜单在onPrepareOptionsMenu中创建
	public boolean onCreateOptionsMenu(Menu menu) {
	    return true;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs each time the menu opens; clearing first keeps items from
		// being added again on every opening.
		menu.clear();

		if (isApp) {
			menu.add(0, 99, 99, "修改密码").setIcon(android.R.drawable.ic_menu_edit);
		}
		
		// Item ids 99 to 103 are matched in onOptionsItemSelected; 102 and 103 double as dialog
		// ids.
		SubMenu sub = menu.addSubMenu(100, 100, 100, "更多操作").setIcon(android.R.drawable.ic_menu_more);
		sub.add(100, 101, 101, "首页");
		sub.add(100, 102, 102, "注销");
		sub.add(100, 103, 103, "退出");

		return super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		MClientFunction.notifyClicked(this);
		if (item.getItemId() == 99) {
			// 主动修改密码
			Intent intent = new Intent(this, ActivityModifyPassword.class);
			startActivityForResult(intent, 0);
		} else if (item.getItemId() == 100) {
			// do nothing
		} else if (item.getItemId() == 101) {
			MClientFunction.notifyClicked(this);
			// At top level the activity stays open; a submenu finishes, so its parent receives 105
			// and repeats the same step until the root is reached.
			setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
			// 只有在宏观网中生效，在自定义界面中无效
			if (!isApp) {
				finish();
			}
		} else if (item.getItemId() == 102) {
			// Dialog 102 is logout without the APN change; dialog 103 is exit.
			showDialog(102);
		} else if (item.getItemId() == 103) {
			showDialog(103);
		}
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;
		// At top level Back asks for logout through dialog 1; in a submenu it finishes, and the
		// parent gets whatever result was set, RESULT_CANCELED if none, which reaches the default
		// branch and refreshes counts.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果是自定义菜单，返回应该是提醒是否注销
			if (isApp) {
				showDialog(1);
			} else {
				if (currentStatus == lastStatus) {
					finish();
				} else {
					finish();
				}
			}
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	/**
	 * 创建注销、退出及登录对话框
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Ids 1 and 102 confirm logout, 103 confirms exit and 105 is the login prompt opened after
		// return code 4.
		switch (id) {
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("确定要注销吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						MClientFunction.notifyClicked(ActivityMenu.this);
						// 修改apn配置，将移动apn转到3gnet
						apnutility = new ApnUtility(ActivityMenu.this);
						editMobileApn();
						if ( startFlag ) {
							Intent intent = new Intent(ActivityMenu.this, ActivityLogin.class);
							intent.putExtra("startFlag", false);
							startActivity(intent);
						} else {
							// A non-start instance returns 103, which each parent's
							// onActivityResult handles the same way until an instance with
							// startFlag opens the login screen.
							setResult(ACTIVITY_RESULT_CODE_LOGOUT);
						}
						finish();
					}
				});
				 
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						MClientFunction.notifyClicked(ActivityMenu.this);
					}
				});
				dialog = builder.create();
				break;

			case 102:
				builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("确定要注销吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						MClientFunction.notifyClicked(ActivityMenu.this);
						if ( startFlag ) {
							Intent intent = new Intent(ActivityMenu.this, ActivityLogin.class);
							intent.putExtra("startFlag", false);
							startActivity(intent);
						} else {
							setResult(ACTIVITY_RESULT_CODE_LOGOUT);
						}
			
						finish();
					}
				});
				 
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						MClientFunction.notifyClicked(ActivityMenu.this);
					}
				});
				dialog = builder.create();
				break;
				
			case 103:
				builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("确定要退出吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						MClientFunction.notifyClicked(ActivityMenu.this);
						// Exit order at the start instance: delete cache files, stop
						// ServicePopMessage, finish, send logout with empty callbacks, wait 200
						// ms, restart the package, then call CCITUtil.Finalize when the digital
						// certificate setting is "1".
						if ( startFlag ) {
							//首先清除缓存文件
							MServerCacheDAO.getInstance().deleteAllFiles(getCacheDir());
							//清除待办信息
							stopService(new Intent(ActivityMenu.this, ServicePopMessage.class));
							finish();
							MServerDAO.getInstance().logout(new DAOAsyncListener(){
								public void onSuccess(DAOReturnObject object) {
								}
				
								public void onError(DAOReturnObject object) {
								}
				
								public void setProgressMessage(String message) {
								}
							});
							
							try {
								Thread.sleep(200);
							} catch ( InterruptedException e ){
								e.printStackTrace();
							}
							
							ActivityManager actMgr =(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
							actMgr.restartPackage(getPackageName());
							
							String d = MServerSettingInfoDAO.getInstance().getDigitalCert();
							if(d.equals("1")){	
								CCITUtil.Finalize();
							}
						} else {
							// A non-start instance returns 104 so the parent repeats the exit
							// steps.
							setResult(ACTIVITY_RESULT_CODE_EXIT);
							finish();
						}
					}
				});
				 
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						MClientFunction.notifyClicked(ActivityMenu.this);
					}
				});
				dialog = builder.create();
				break;

			case 105:
				RelativeLayout dialogView;
				final EditText userText, pwdText;
				// The prompt reads user and password fields from the login_dialog layout and
				// passes them to doLogin with the stored server url, the current party id and an
				// empty last argument.
				dialogView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.login_dialog, null);
				userText = (EditText) dialogView.findViewById(R.id.userId);
				pwdText = (EditText) dialogView.findViewById(R.id.password);

				builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("需要登录");
				builder.setView(dialogView);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						MClientFunction.notifyClicked(ActivityMenu.this);
						String url = MServerSettingInfoDAO.getInstance().getUrl();
						String partyId = MClientFunction.getCurrentPartyId();
						String userId = userText.getText().toString();
						String password = pwdText.getText().toString();
						doLogin(url, partyId, userId, password, "");
					}
				});
				 
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						MClientFunction.notifyClicked(ActivityMenu.this);
					}
				});
				dialog = builder.create();
				break;
			 
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	// 修改apn配置，将移动apn转到3gnet
	private void editMobileApn(){
		// Queries the telephony carriers table for an APN containing "3gnet"; the first match
		// becomes the default, and with no match the id returned by AddYidongApn is used instead.
		Uri url = Uri.parse("content://telephony/carriers");
		ContentResolver cr = getContentResolver(); 
		Cursor c = cr.query(url, new String[] {"_id", "name", "apn" }, "apn like '%3gnet%'", null, null);
		if( (c!= null) && (c.moveToNext())) {
			int id = c.getShort(c.getColumnIndex("_id"));
			String name = c.getString(c.getColumnIndex("name"));
			String apn = c.getString(c.getColumnIndex("apn"));
			Log.v("APN", id+name+apn);
			Uri urlNow = Uri.parse("content://telephony/carriers/"+id);
			apnutility.setDefaultApn(id);
		}else   {	
			apnutility.setDefaultApn(apnutility.AddYidongApn());
		}
		if (c != null) {
			c.close();
		}
	 
	}

	/**
	 * Rebuilds the rows from the base class's app fields: status 2 reads guestAppField, any other
	 * status reads memberAppField. It returns without change when status 1 or 2 has no field yet.
	 */
	public void refreshActivity() {
		if ((currentStatus == 1 && memberAppField == null) || (currentStatus == 2 && guestAppField == null)) {
			return;
		}
		
		if (currentStatus == 2) {
			menuList = (ArrayList<Map<String, Object>>) guestAppField.get("app");
		} else {
			menuList = (ArrayList<Map<String, Object>>) memberAppField.get("app");
		}

		// Cleared in place rather than replaced, because the adapter holds this same list
		// instance.
		listViewList.clear();
		for (Map<String, Object> menu : menuList) {
			String label = (String) menu.get("label");
			
			// 跳过---
			if (label.equals("---")) {
				continue;
			}
			
			Map<String, Object> map = new HashMap<String, Object>();
			Integer iconResId = DrawableContainer.getInstance().getDrawable((String) menu.get("icon"));
			if (iconResId == null) {
				iconResId = DrawableContainer.getInstance().getDrawable("menu.png");
			}
			boolean auth = false;

			map.put("icon", iconResId);
			map.put("itemTitle", label);
			map.put("menu", menu);
			map.put("flag", "menu");
			map.put("auth", auth);
			
			boolean showCount = false;
			if (menu.get("showc") != null) {
				showCount = (Boolean) menu.get("showc");
			}
			
			if (showCount) {
				saveListSize(map, menu);
			}
			
			listViewList.add(map);
		}
		if (isApp && isHD.equals("1")) {
			Map<String, Object> map = new HashMap<String, Object>();
			Integer iconResId = DrawableContainer.getInstance().getDrawable("menu.png");
			map.put("icon", iconResId);
			map.put("itemTitle", "手机硬盘");
			map.put("flag", "HDFile");
			listViewList.add(map);
		}
		// A single notify after the whole rebuild redraws the list; count replies that arrive
		// later notify again from saveListSize.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Only request code 0 is handled; both child menus and ActivityModifyPassword are started with
	 * it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0: {
					switch ( resultCode ) {
						// Logout from a child: same as confirming dialog 102 here, so the request
						// keeps moving up to the start instance.
						case ACTIVITY_RESULT_CODE_LOGOUT:
							{
								if ( startFlag ) {
									Intent intent = new Intent(this, ActivityLogin.class);
									intent.putExtra("startFlag", false);
									startActivity(intent);
								} else {
									setResult(ACTIVITY_RESULT_CODE_LOGOUT);
								}
			
								finish();
								break;
							}
						// Exit from a child: same steps as dialog 103, except that the digital
						// certificate is not finalized here.
						case ACTIVITY_RESULT_CODE_EXIT:
							{
								if ( startFlag ) {
									//首先清除缓存文件
									MServerCacheDAO.getInstance().deleteAllFiles(getCacheDir());
									//清除待办信息
									stopService(new Intent(this, ServicePopMessage.class));
									finish();
									MServerDAO.getInstance().logout(new DAOAsyncListener(){
										public void onSuccess(DAOReturnObject object) {
										}
						
										public void onError(DAOReturnObject object) {
										}
						
										public void setProgressMessage(String message) {
										}
									});
									
									try {
										Thread.sleep(200);
									} catch ( InterruptedException e ){
										e.printStackTrace();
									}
								
									ActivityManager actMgr =(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
									actMgr.restartPackage(getPackageName());
								} else {
									setResult(ACTIVITY_RESULT_CODE_EXIT);
									finish();
								}
								break;
							}

						// Home request: the root keeps itself open and stores 105, while submenus
						// finish and pass it on.
						case ACTIVITY_RESULT_CODE_GO_INDEX:
							{
								setResult(ACTIVITY_RESULT_CODE_GO_INDEX);
								if (!isApp) {
									finish();
								}
								break;
							}
							
						// Status change: the root copies currentStatus into lastStatus and
						// rebuilds its rows; submenus pass 1006 upward so only the root rebuilds.
						case ACTIVITY_RESULT_CODE_USER_CHANGED:
							{
								if ( isApp ) {
									lastStatus = currentStatus;
									refreshActivity();
								} else {
									setResult(ACTIVITY_RESULT_CODE_USER_CHANGED);
									finish();
								}
								break;
							}
							
						case ACTIVITY_RESULT_CODE_REFRESH:
							break;
						case ACTIVITY_RESULT_CODE_GO_URL:
							// The child supplies the target url map under "__MCLIENT_GO_URL", so
							// data must be non-null here; it runs with empty parameters.
							Map url = (Map) data.getExtras().get("__MCLIENT_GO_URL");
							UrlAction.doAction(ActivityMenu.this, url, new HashMap());
							break;
							
						case 10000: {
							// 10000 is the result from ActivityModifyPassword, which only shows a
							// confirmation toast.
							Toast toast = Toast.makeText(getApplicationContext(), "密码修改成功!", Toast.LENGTH_SHORT);
							toast.show();
						}break;
						// Any other code, including RESULT_CANCELED from Back in a child,
						// re-requests counts for rows that already have "listSize"; rows whose
						// first request never succeeded are not retried.
						default: {
							for (Map<String, Object> menuItem : listViewList) {
								if (menuItem.get("listSize") != null) {
									Map<String, Object> menu = (Map<String, Object>) menuItem.get("menu");
									saveListSize(menuItem, menu);
								}
							}
						}
						break;
					}
				}
				break;
				
			default:
				break;
		}
	}
   
}
