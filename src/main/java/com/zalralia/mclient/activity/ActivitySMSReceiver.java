/*
 * Runs the dynamic-password screen, where a one-time code arrives either as the "msg" extra
 * (prefilled into the box) or through an SMS receiver that is registered in onResume and removed
 * in onStop. Pressing login sends the code with authcodeAsync. On success it opens ActivityMenu
 * with request code 0, passing on the menu list, isHD, isApp and title. onActivityResult handles
 * that request: a logout or exit result clears the cache directory, finishes this screen and fires
 * an asynchronous logout. The back key and the title-bar button both open the same logout
 * confirmation dialog.
 */
package com.zalralia.mclient.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerCacheDAO;
import com.rentaza.mclient.dao.MServerDAO;

import java.util.ArrayList;
import java.util.Map;

////////////////////////////////////////////////////////////////////////////////
/**
 * 短信接收界面（动态密码验证）
 * 
 */
////////////////////////////////////////////////////////////////////////////////

public class ActivitySMSReceiver extends ActivityBase {

	/**
	 * Action of the system broadcast for incoming SMS; it is the only action in the receiver's
	 * filter.
	 */
	private static final String SMSACTION = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * Non-null only between onResume and onStop, so null doubles as the "not registered" flag that
	 * keeps register and unregister paired.
	 */
	private MClientSMSDaemon daemonReceiver;// 定义短信接收广播器

	private boolean isApp;
	private String isHD;
	/**
	 * Starts as an empty list, so ActivityMenu and the receiver get a non-null list when the
	 * extras carry no usable menuList.
	 */
	private ArrayList<Map<String, Object>> menuList = new ArrayList<Map<String, Object>>();
	private String title = "";
	private String msg = "";

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int LOGOUT = 1;

	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.sms_receiver);

			// 获取组件
			final EditText dynamicPwdEdit = (EditText) findViewById(R.id.dynamicPwd);

			final Button dynamicLoginButton = UICreator.createLoginButton(this, true);

			// 获取上个Activity传过来的Bundle
			Bundle extras = getIntent().getExtras();
			// With no extras, isApp, isHD and title keep their defaults (false, null and "").
			if (extras != null) {

				// A prefilled code enables login at once; without one the button starts disabled.
				if (extras.containsKey("msg")) {
					msg = extras.getString("msg");

					dynamicPwdEdit.setText(msg);
					dynamicLoginButton.setEnabled(true);
					dynamicLoginButton.clearFocus();
				} else {
					dynamicLoginButton.setEnabled(false);
					dynamicLoginButton.clearFocus();
				}
				// A missing or empty-string menuList keeps the empty default; any other value is
				// cast unchecked, and a value of another type throws ClassCastException into the
				// outer catch.
				if (extras.get("menuList") == null || extras.get("menuList").equals("")) {

				} else {
					menuList = (ArrayList<Map<String, Object>>) extras.get("menuList");
				}

				// getBoolean yields false when the key is absent.
				isApp = extras.getBoolean("isApp");

				isHD = extras.getString("isHD");

				title = extras.getString("title");
			}

			dynamicLoginButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					MClientFunction.notifyClicked(ActivitySMSReceiver.this);

					// Shown before the async call; both callbacks dismiss it before doing anything
					// else.
					MClientProgressDialog.show(ActivitySMSReceiver.this, "正在验证密码...", false, null);
					MServerDAO.getInstance().authcodeAsync(dynamicPwdEdit.getText().toString(), new DAOAsyncListener() {

						public void setProgressMessage(String message) {
							MClientProgressDialog.setMessage(message);
						}

						public void onSuccess(DAOReturnObject returnObject) {
							MClientProgressDialog.dismiss();

							Intent intent = new Intent(ActivitySMSReceiver.this, ActivityMenu.class);
							intent.putExtra("menuList", menuList);
							intent.putExtra("isHD", isHD);
							intent.putExtra("isApp", isApp);
							intent.putExtra("title", title);
							intent.putExtra("startFlag", false);
							// Request code 0 routes the menu screen's result to case 0 of
							// onActivityResult.
							startActivityForResult(intent, 0);
						}

						public void onError(DAOReturnObject returnObject) {
							MClientProgressDialog.dismiss();

							// Copied into a final local so the dialog's click listener can still
							// read it after this callback returns.
							final int returnCode = returnObject.getReturnCode();

							new AlertDialog.Builder(ActivitySMSReceiver.this).setTitle("错误信息").setMessage(
									returnObject.getReturnMessage()).setNeutralButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dlg, int sumthin) {
											// Only return code 3 closes this screen with the
											// logout result; any other error leaves the user here
											// to try again.
											if (returnCode == 3) {

												// 结束登录界面,前面的所有界面全部结束
												setResult(ACTIVITY_RESULT_CODE_LOGOUT);
												finish();
											}
										}
									}).show();
						}

					});

				}
			});

			OnClickListener onClickListener = new OnClickListener() {

				public void onClick(View v) {

					MClientFunction.notifyClicked(ActivitySMSReceiver.this);

					showDialog(LOGOUT);
				}

			};

			UICreator.setTitleView(this, "动态密码验证", false, "签退", onClickListener);

		} catch (Exception e) {
			// A failure anywhere in setup is shown as a dialog with the exception text, and the
			// screen stays open, possibly only partly built.
			e.printStackTrace();
			new AlertDialog.Builder(ActivitySMSReceiver.this).setTitle("错误信息").setMessage(e.toString())
					.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int sumthin) {
						}
					}).show();
		}
	}

	protected void onResume() {
		super.onResume();

		// 初始化短信接受广播器，并注册
		if (daemonReceiver == null) {
			IntentFilter filter = new IntentFilter(SMSACTION);
			// The receiver gets the same menu list and flags that the login button forwards, so
			// both routes hand on the same data.
			daemonReceiver = new MClientSMSDaemon(ActivitySMSReceiver.this, menuList, isApp, isHD, title);
			registerReceiver(daemonReceiver, filter);
		}
	}

	protected void onStop() {
		super.onStop();
		// 注销接受广播器
		if (daemonReceiver != null) {
			// Unregistering and nulling here lets the next onResume register a fresh receiver
			// built from the current fields.
			unregisterReceiver(daemonReceiver);
			daemonReceiver = null;
		}
	}

	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		AlertDialog.Builder builder = null;

		switch (id) {

		// 签退,用户注销
		case LOGOUT:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle("确定要注销吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MClientFunction.notifyClicked(ActivitySMSReceiver.this);

					// 结束登录界面,前面的所有界面全部结束
					setResult(ACTIVITY_RESULT_CODE_LOGOUT);
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					MClientFunction.notifyClicked(ActivitySMSReceiver.this);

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

	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

		switch (requestCode) {

		case 0:

			// 注销或重新登录
			// 当Activity传回的值为103时,注销,回到前一个界面
			if (resultCode == ACTIVITY_RESULT_CODE_LOGOUT) {

				MServerCacheDAO.getInstance().deleteAllFiles(this.getCacheDir());

				stopService(new Intent(this, ServicePopMessage.class));

				finish();

				MServerDAO.getInstance().logout(new DAOAsyncListener() {

					public void setProgressMessage(String message) {
					}

					public void onSuccess(DAOReturnObject returnObject) {

					}

					public void onError(DAOReturnObject returnObject) {

					}

				});

				try {
					// Pauses the calling thread for 200 ms after the asynchronous logout has been
					// started.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 重新登录
			} else if (resultCode == ACTIVITY_RESULT_CODE_EXIT) {

				MServerCacheDAO.getInstance().deleteAllFiles(this.getCacheDir());

				finish();

				MServerDAO.getInstance().logout(new DAOAsyncListener() {

					public void setProgressMessage(String message) {
					}

					public void onSuccess(DAOReturnObject returnObject) {

					}

					public void onError(DAOReturnObject returnObject) {

					}

				});

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				ActivityManager am = (ActivityManager) getSystemService("activity");
				am.restartPackage(getPackageName());
			}

			break;

		case 1:

			break;
		}
	}

	/**
	 * Back is consumed (returns true) and turned into the logout confirmation; every other key
	 * gets the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;// 标记返回值

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			showDialog(LOGOUT);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}
}
