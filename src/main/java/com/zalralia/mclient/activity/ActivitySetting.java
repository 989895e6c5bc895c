/*
 * Runs the advanced settings screen: a title bar above a scrollable settings layout whose widgets
 * are filled from MServerSettingInfoDAO in onCreate. Flags are stored as "1"/"0" strings and map
 * to checkboxes, while skin style and message interval are stored as spinner positions in string
 * form. Checkbox listeners keep the chain auto-login → save password → save user info consistent.
 * The title's save button reads every widget back, writes them through the DAO, applies the skin,
 * returns RESULT_OK and finishes. Checking the digital-certificate box opens an option dialog that
 * leads to PIN verification or a PIN change through CCITUtil; unchecking it calls
 * CCITPSM.CMW_Logout.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.renlelio.phone.CCITPSM;
import com.rentaza.mclient.common.CCITUtil;
import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.SkinUtil;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

////////////////////////////////////////////////////////////////////////////////
/**
 * 高级设置界面
 * 
 */
////////////////////////////////////////////////////////////////////////////////
public class ActivitySetting extends ActivityBase {

	// 获取基础设置界面的各组件
	public EditText urlText; // url地址Edit文本框
	public EditText defuidText; // 默认用户ID
	public EditText defPidText; // 默认账户ID
	/**
	 * Save-user-info checkbox; it heads the dependency chain enforced by the click listeners in
	 * onCreate.
	 */
	public CheckBox isSaveUserInfoText;
	public CheckBox isSavepsdText; // 是否保存密码Check框
	public CheckBox isAutoLoginText; // 是否自动登录Check框
	public CheckBox isHDText; // 是否高清显示Check框
	public CheckBox isVibratedText; // 是否震动Check框
	public CheckBox isLbsText; // 是否定位Check框
	public CheckBox isGridMenuText; // 是否宫格显示菜单
	public CheckBox isDigitalCertText; // 是否验证数字证书
	public Spinner skinPick; // 显示皮肤选择下拉框
	public Spinner msgIntervalPick; // 新消息提醒间隔时间选择下拉框

	/**
	 * Save action, built at the end of onCreate and handed to the title view as its button
	 * listener.
	 */
	View.OnClickListener onClickListener = null;

	// 用户信息设置存储的值
	private String url; // 地址
	private String defuid; // 默认用户ID
	private String defpid; // 默认账户ID
	/**
	 * Each flag here holds the string "1" or "0", the same form that is read from and written to
	 * the DAO.
	 */
	private String isSaveUserInfo; // 是否保存用户信息
	private String isSavepsd; // 是否自动保存密码
	private String isAutoLogin; // 是否自动登录
	private String isHD; // 是否高清显示
	private String isVibrated; // 是否震动
	private String isLbs; // 是否定位
	private String isGridMenu; // 是否宫格显示
	private String isDigitalCert; // 是否验证数字证书

	/**
	 * One shared result builder: each PIN outcome overwrites its title and message before show(),
	 * and every dialog reuses the single "确定" button set in onCreate.
	 */
	private AlertDialog.Builder confirmBuilder; // 确认Builder
	private AlertDialog.Builder changeUserPINBuilder; // 修改用户Pin码Builder
	private AlertDialog.Builder inputUserPINBuilder; // 验证用户Pin码Builder
	private AlertDialog.Builder optionBuilder;

	/**
	 * A spinner position in string form, parsed with Integer.parseInt on load and written back as
	 * position + "" on save.
	 */
	private String skinStyle; // 皮肤类型
	private String msgInterval; // 消息更新时间间隔

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 创建组件
		LinearLayout linealayout = new LinearLayout(this);
		linealayout.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollPane = new ScrollView(this);
		scrollPane.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 添加标题布局
		LinearLayout titleView = (LinearLayout) inflate.inflate(R.layout.title, null);
		linealayout.addView(titleView);

		// 创建设置布局
		LinearLayout settingView = (LinearLayout) inflate.inflate(R.layout.setting, null);
		scrollPane.addView(settingView);
		linealayout.addView(scrollPane);
		setContentView(linealayout);
		

		// 获取基础设置界面的各组件

		urlText = (EditText) findViewById(R.id.url);
		defuidText = (EditText) findViewById(R.id.def_uid);
		defPidText = (EditText) findViewById(R.id.def_pid);
		isSaveUserInfoText = (CheckBox) findViewById(R.id.isSaveUserInfo);
		isSavepsdText = (CheckBox) findViewById(R.id.isSavepsd);
		isAutoLoginText = (CheckBox) findViewById(R.id.isAutoLogin);
		isHDText = (CheckBox) findViewById(R.id.isHD);
		isVibratedText = (CheckBox) findViewById(R.id.isVibrated);
		isLbsText = (CheckBox) findViewById(R.id.isLbs);
		isGridMenuText = (CheckBox) findViewById(R.id.isGridMenu);
		isDigitalCertText = (CheckBox) findViewById(R.id.isDigitalCert);
		skinPick = (Spinner) findViewById(R.id.skin_pick);
		msgIntervalPick = (Spinner) findViewById(R.id.msg_pick);

		// The dialog returned by create() below is not kept; each later show() builds a new dialog
		// from this builder.
		confirmBuilder = new AlertDialog.Builder(this);

		confirmBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();

		// Unchecking save-user-info also clears save-password and auto-login, which depend on it.
		isSaveUserInfoText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (!isSaveUserInfoText.isChecked()) {

					isSavepsdText.setChecked(false);
					isAutoLoginText.setChecked(false);

				}

			}
		});

		// Checking save-password forces save-user-info on; unchecking it forces auto-login off, so
		// auto-login never stays on without a saved password.
		isSavepsdText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (isSavepsdText.isChecked()) {

					isSaveUserInfoText.setChecked(true);

				} else {

					isAutoLoginText.setChecked(false);
				}

			}
		});

		// Any click on auto-login forces save-user-info on, even when auto-login is being
		// unchecked; checking it also forces save-password on.
		isAutoLoginText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (isAutoLoginText.isChecked()) {

					isSavepsdText.setChecked(true);

				}

				isSaveUserInfoText.setChecked(true);

			}
		});

		// The click has already toggled the box. A new check is undone at once and left to the
		// option dialog, which re-checks the box only after a PIN is verified or changed.
		isDigitalCertText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (isDigitalCertText.isChecked()) {

					isDigitalCertText.setChecked(false);

					createOptionBuilder();
				} else {
					// 退出登录
					CCITPSM.CMW_Logout();
				}

			}
		});

		// 配置选择下拉框
		skinPick.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// 获取各项设置
		isSaveUserInfo = MServerSettingInfoDAO.getInstance().getSaveUserInfo();

		isSavepsd = MServerSettingInfoDAO.getInstance().getSavePsd();

		isAutoLogin = MServerSettingInfoDAO.getInstance().getAutoLogin();

		isHD = MServerSettingInfoDAO.getInstance().getHD();

		isVibrated = MServerSettingInfoDAO.getInstance().getVibrated();

		isLbs = MServerSettingInfoDAO.getInstance().getLbs();

		isGridMenu = MServerSettingInfoDAO.getInstance().getGridMenu();

		isDigitalCert = MServerSettingInfoDAO.getInstance().getDigitalCert();

		// 获取皮肤类型设置
		skinStyle = MServerSettingInfoDAO.getInstance().getSkinStyle();

		// 获取消息提醒时间间隔的设置
		msgInterval = MServerSettingInfoDAO.getInstance().getMsgInterval();

		// 获取地址
		url = MServerSettingInfoDAO.getInstance().getUrl();

		defuid = MServerSettingInfoDAO.getInstance().getDefUserId();

		defpid = MServerSettingInfoDAO.getInstance().getDefPartyId(this);

		// 显示地址
		urlText.setText(url);

		defuidText.setText(defuid);

		defPidText.setText(defpid);

		// 显示皮肤类型和显示提醒间隔时间
		skinPick.setSelection(Integer.parseInt(skinStyle));
		msgIntervalPick.setSelection(Integer.parseInt(msgInterval));

		// Only the exact string "1" checks a box; "0" or any other value leaves it unchecked.
		if (isSaveUserInfo.equals("1")) {

			isSaveUserInfoText.setChecked(true);

		} else {

			isSaveUserInfoText.setChecked(false);
		}

		if (isSavepsd.equals("1")) {

			isSavepsdText.setChecked(true);

		} else {

			isSavepsdText.setChecked(false);
		}

		if (isAutoLogin.equals("1")) {

			isAutoLoginText.setChecked(true);

		} else {

			isAutoLoginText.setChecked(false);
		}

		if (isHD.equals("1")) {

			isHDText.setChecked(true);

		} else {

			isHDText.setChecked(false);
		}

		if (isVibrated.equals("1")) {

			isVibratedText.setChecked(true);

		} else {

			isVibratedText.setChecked(false);
		}

		if (isLbs.equals("1")) {

			isLbsText.setChecked(true);

		} else {

			isLbsText.setChecked(false);
		}

		if (isGridMenu.equals("1")) {

			isGridMenuText.setChecked(true);

		} else {

			isGridMenuText.setChecked(false);
		}

		if (isDigitalCert.equals("1")) {

			isDigitalCertText.setChecked(true);

		} else {

			isDigitalCertText.setChecked(false);
		}

		onClickListener = new OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent();

				// 获取地址
				url = urlText.getText().toString();

				// The URL is stored exactly as typed, while both default IDs are trimmed.
				defuid = defuidText.getText().toString().trim();

				defpid = defPidText.getText().toString().trim();

				// 获取是否保存设置
				isSavepsd = isSavepsdText.isChecked() ? "1" : "0";

				// 获取是否自动登录设置
				isAutoLogin = isAutoLoginText.isChecked() ? "1" : "0";

				// 获取是否高清显示的设置
				isHD = isHDText.isChecked() ? "1" : "0";

				// 获取是否震动的设置
				isVibrated = isVibratedText.isChecked() ? "1" : "0";

				// 获取是否定位的设置
				isLbs = isLbsText.isChecked() ? "1" : "0";

				// 获取是否保存信息
				isSaveUserInfo = isSaveUserInfoText.isChecked() ? "1" : "0";

				// 获取是否宫格显示
				isGridMenu = isGridMenuText.isChecked() ? "1" : "0";

				// 获取是否开启数字证书
				isDigitalCert = isDigitalCertText.isChecked() ? "1" : "0";

				// 获取皮肤类型设置
				skinStyle = skinPick.getSelectedItemPosition() + "";

				// 获取消息提醒时间间隔的设置
				msgInterval = msgIntervalPick.getSelectedItemPosition() + "";

				// Writes all flags, skin, interval and URL in one call to the files directory; the
				// default user and party IDs are saved separately.
				MServerSettingInfoDAO.getInstance().setInitInfo(getFilesDir(), isSaveUserInfo, isSavepsd, isAutoLogin,
						isHD, isVibrated, isLbs, isGridMenu, isDigitalCert, skinStyle, msgInterval, url);
				MServerSettingInfoDAO.getInstance().setDefUserId(getFilesDir(), defuid);
				MServerSettingInfoDAO.getInstance().setDefPartyId(ActivitySetting.this, defpid);

				// 设置皮肤
				SkinUtil.ChangeSkin(ActivitySetting.this);

				// 向上一个Activity传回值,更改皮肤
				setResult(RESULT_OK, intent);

				MClientFunction.notifyClicked(ActivitySetting.this);

				finish();
			}
		};

		UICreator.setTitleView(this, "高级设置", true, "保存", onClickListener);

	}

	// 创建PIN码验证Builder
	private void createInputUserPINBuilder() {

		// 创建一个自定义的布局
		LinearLayout builderLayout = UICreator.createUserPinDialogView(this);

		// 获取 pin码编辑框
		final EditText pinText = (EditText) builderLayout.findViewById(1000);

		inputUserPINBuilder = new AlertDialog.Builder(this);

		inputUserPINBuilder.setTitle("      PIN码验证").setView(builderLayout).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// 初始化CMW程序
				if (CCITUtil.Initialize(getPackageName())) {
					// 登录CMW程序，验证用户PIN码
					if (CCITUtil.Login(pinText.getText().toString())) {

						// The certificate box is re-checked only here, after Login has accepted
						// the PIN.
						isDigitalCertText.setChecked(true);

						// 将Pin码信息保存
						MServerSettingInfoDAO.getInstance().setUserPIN(ActivitySetting.this,
								pinText.getText().toString());

						confirmBuilder.setTitle("     验证成功").setMessage("PIN码验证成功").show();
					} else {
						confirmBuilder.setTitle("     验证失败").setMessage("PIN码输入错误").show();
					}
				} else {
					confirmBuilder.setTitle("     验证失败").setMessage("PIN码输入错误").show();
				}
			}
		}).create().show();

	}

	// 创建修改PIN码Builder
	private void createChangeUserPINBuilder() {

		// 创建一个自定义的布局
		LinearLayout builderLayout = UICreator.createChangePinDialogView(this);

		// 获取 旧pin码编辑框
		final EditText oldPinExt = (EditText) builderLayout.findViewById(1000);
		// 获取 新pin码编辑框
		final EditText newPinExt = (EditText) builderLayout.findViewById(1001);

		changeUserPINBuilder = new AlertDialog.Builder(this);

		changeUserPINBuilder.setTitle("PIN码修改").setView(builderLayout).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Both PINs are read once, so Login and ChangeUserPin use the same old value.
				String oldPinStr = oldPinExt.getText().toString();
				String newPinStr = newPinExt.getText().toString();

				// 初始化CMW程序
				if (CCITUtil.Initialize(getPackageName())) {
					// 登录CMW程序，验证用户PIN码
					if (CCITUtil.Login(oldPinStr)) {
						// 合法的PIN码，则修改PIN码
						if (CCITUtil.ChangeUserPin(oldPinStr.getBytes(), newPinStr.getBytes())) {

							confirmBuilder.setTitle("     修改成功").setMessage("PIN码修改成功").show();

							// 修改验证成功后将新的pin码保存到文件
							MServerSettingInfoDAO.getInstance().setUserPIN(ActivitySetting.this, newPinStr);

							isDigitalCertText.setChecked(true);

						} else {
							confirmBuilder.setTitle("     修改失败").setMessage("PIN码修改失败").show();
						}
					} else {
						confirmBuilder.setTitle("     修改失败").setMessage("PIN码修改失败").show();
					}
				} else {
					confirmBuilder.setTitle("     修改失败").setMessage("PIN码修改失败").show();
				}

			}
		}).create().show();
	}

	// 创建选项builder
	private void createOptionBuilder() {

		// Option order matches the switch below: index 0 verifies the PIN to enable certificates,
		// index 1 changes it.
		final String[] options = { "启用数字证书", "修改用户PIN码" };

		optionBuilder = new AlertDialog.Builder(this);

		optionBuilder.setTitle("请选择操作").setItems(options, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					createInputUserPINBuilder();
					break;
				case 1:
					createChangeUserPINBuilder();
					break;
				}

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			// Cancelling leaves the certificate box unchecked, because its click listener has
			// already undone the check.
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create().show();
	}
}
