/*
 * Password change screen: a save button in the title bar runs a listener that checks the three
 * fields and then submits the change asynchronously. The checks run in order, new password empty,
 * confirmation empty, then mismatch, and the old password is not checked locally. On success the
 * screen returns result 10000. On error a dialog clears all fields, and return code 3 closes the
 * screen with the logout result.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;

/**
 * 修改密码
 */
public class ActivityModifyPassword extends ActivityBase {
	public EditText opwdText;
	public EditText pwdText;
	public EditText cpwdText;

	/**
	 * Created in onCreate and handed to UICreator.setTitleView as the handler of the "保存" button.
	 */
	OnClickListener onClickListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window feature requests before content is added, so this must come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_password);
		opwdText = (EditText) this.findViewById(R.id.opwd);
		pwdText = (EditText) this.findViewById(R.id.pwd);
		cpwdText = (EditText) this.findViewById(R.id.cpwd);
		
		onClickListener = new OnClickListener() {
			public void onClick(View v) {
				MClientFunction.notifyClicked(ActivityModifyPassword.this);
				// Hides the soft keyboard through the confirmation field's window token before any
				// check runs.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(cpwdText.getWindowToken(), 0);

				if (pwdText.getText().toString().equals("")) {
					Toast toast=Toast.makeText(getApplicationContext(), 
							"新密码不能为空!",Toast.LENGTH_SHORT);
					toast.show();
					
				} else if (cpwdText.getText().toString().equals("")) {
					Toast toast=Toast.makeText(getApplicationContext(), 
							"确认密码不能为空!",Toast.LENGTH_SHORT);
					toast.show();
			    } else if (!pwdText.getText().toString().equals(cpwdText.getText().toString())) {
			    	Toast toast=Toast.makeText(getApplicationContext(), 
			    			"两次输入密码不一致，请重新输入!",Toast.LENGTH_SHORT);
					toast.show();
					
					// On mismatch only the confirmation field is cleared, so the user retypes it
					// against the new password.
					cpwdText.setText("");
				} else {
					// The progress dialog opened here is dismissed in both the success and the
					// error callback.
					MClientProgressDialog.show(ActivityModifyPassword.this, "数据处理中", false, null);
					MServerDAO.getInstance().modifyPasswordAsync(opwdText.getText().toString(), 
							pwdText.getText().toString(), new DAOAsyncListener() {
						public void onSuccess(DAOReturnObject returnObject) {
							MClientProgressDialog.dismiss();
							// Result code 10000 tells the calling activity that the change
							// succeeded.
							ActivityModifyPassword.this.setResult(10000);
							ActivityModifyPassword.this.finish();
						}
						public void onError(DAOReturnObject returnObject) {
							MClientProgressDialog.dismiss();
							// Copied into a final local so the dialog's click listener can read it
							// after this callback returns.
							final int returnCode = returnObject.getReturnCode();
							new AlertDialog.Builder(ActivityModifyPassword.this).setTitle("错误信息")
							.setMessage(returnObject.getReturnMessage()).setNeutralButton("关闭", 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										opwdText.setText("");
										pwdText.setText("");
										cpwdText.setText("");
										
										// Return code 3 finishes with the logout result; other
										// codes leave the screen open with empty fields for
										// another try.
										if(returnCode==3){
											ActivityModifyPassword.this.setResult(ACTIVITY_RESULT_CODE_LOGOUT);
											ActivityModifyPassword.this.finish();
										}
									}}).show();
						}

						public void setProgressMessage(String title) {
							// Progress text from the request is shown in the open progress dialog.
							MClientProgressDialog.setMessage(title);
						}
					});
				}
			}
		};
		UICreator.setTitleView(this, "修改密码", true, "保存", onClickListener);
	}
}
