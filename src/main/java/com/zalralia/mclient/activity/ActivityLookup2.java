/*
 * Lets the user pick one record from a grid whose rows are fetched once from the server and
 * narrowed by a search box. onCreate reads the object name, layout, filter and page from the
 * intent, builds the title and grid, and starts refreshActivity. Each keystroke posts the
 * lower-cased, trimmed search text to textFilterHandler, which asks the adapter to filter. Picking
 * a cell returns key, description and record data with RESULT_OK. onActivityResult passes results
 * from request code 0 on to the caller or acts on them.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.rentaza.mclient.common.MClientFunction;
import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;
import com.zalralia.mclient.activity.adapter.MClientListLookup2Adapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityLookup2 extends ActivityBase {
	
	/* 对象名称 */
	private String dataObjectName;
	
	/* 列表显示形式 */
	private Map<String, Object> listLayout;
	
	/* 查询条件 */
	private List queryFilter;
	
	/* 查询页码 */
	private int page;
	
	/* 记录查询的数据成员 */
	private Map<String, Object> listData = new HashMap<String, Object>();
	
	/* 分页起始字段的位置 */
	private int startFieldIndex = 0;
	
	private EditText searchEt;
	
	private GridView gridView;
	
	/**
	 * Created in onCreate before the text watcher is attached, so the handler always has an
	 * adapter by the time a filter message arrives.
	 */
	private MClientListLookup2Adapter lpAdapter;

	/**
	 * Filtering runs when the handler's looper delivers the message, not inside the TextWatcher
	 * callback. msg.obj is the keyword prepared in onTextChanged.
	 */
	Handler textFilterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String keyword = (String) msg.obj;
			lpAdapter.filtDatas(keyword);
		}
	};
	
	/** 
     * 页面创建事件方法 
     *  
     */  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				this.dataObjectName = bundle.getString("dataObjectName");
				this.listLayout = (Map<String, Object>) bundle.get("listLayout");
				this.queryFilter = (List) bundle.get("queryFilter");
				this.page = bundle.getInt("page");
			}
			String title = "";
			if (listLayout != null) {
				title = (String) this.listLayout.get("lbl");
			}
			
			LinearLayout linealayout = new LinearLayout(this);
			linealayout.setOrientation(LinearLayout.VERTICAL);
			LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout titleView = (LinearLayout) inflate.inflate(R.layout.title, null);
			linealayout.addView(titleView);
			
			LinearLayout settingView = (LinearLayout) inflate.inflate(R.layout.lookup2, null);
			linealayout.addView(settingView);
			setContentView(linealayout);
			UICreator.setTitleView(this, title, true, null, null);
			
			gridView = (GridView)findViewById(R.id.lookupGrid);
			gridView.setVerticalScrollBarEnabled(false);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			// The grid starts empty; onSuccess later fills it with the fetched rows.
			lpAdapter = new MClientListLookup2Adapter(this, new ArrayList<Map<String, Object>>(), (List<Map<String, Object>>)listLayout.get("item"));
			gridView.setAdapter(lpAdapter);
			gridView.setOnItemClickListener(itemClickListener);
			
			searchEt = (EditText) findViewById(R.id.searchEdit);
			searchEt.setVisibility(View.VISIBLE);
			searchEt.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {					
				}
				public void beforeTextChanged(CharSequence s, int start, int count,  
                        int after) {  
		        }
				public void onTextChanged(CharSequence s, int start, int before,  
				        int count) {  
					// Each change sends the whole current text, not the changed span, e.g. typing
					// " AB" yields "ab".
					textFilterHandler.sendMessage(textFilterHandler.obtainMessage(0, searchEt.getText().toString().toLowerCase().trim()));
				}
			});
	        // The grid is loaded once, for the page given in the intent; there are no paging
	        // controls on this screen.
	        refreshActivity();
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(this).setTitle("信息提示").setMessage(
					e.toString()).setNeutralButton("关闭",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int arg) {
							ActivityLookup2.this.finish();
						}
					}).show();
		}
	}
	
	/**
	 * A field initializer, so it exists before onCreate attaches it to the grid. Unlike
	 * ActivityLookup, every position can be picked, including the first.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// 定义列表明细点击事件
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			MClientFunction.notifyClicked(ActivityLookup2.this);
			Map<String, Object> mapItemData = (Map<String, Object>) parent.getItemAtPosition(position);
			String key = (String) mapItemData.get("key");
			String description = (String) mapItemData.get("desc");
			Intent intent = new Intent();
			intent.putExtra("key", key);
			intent.putExtra("description", description);
			// The caller always receives a map for "recordData", empty when the cell has no "data"
			// entry.
			intent.putExtra("recordData", (HashMap<String, String>) mapItemData.get("data") == null ? new HashMap<String,String>() : (HashMap<String, String>) mapItemData.get("data"));
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	/**
	 * 重新加载页面，获取最新的数据
	 * 
	 */
	public void refreshActivity() {
		try {
			MClientProgressDialog.show(ActivityLookup2.this, "数据初始化",false, null);
			MServerDAO.getInstance().getListDataAsync(dataObjectName, (String) listLayout.get("layout"), queryFilter,page,
					new DAOAsyncListener() {
				        @Override
						public void onSuccess(DAOReturnObject returnObject) {
							listData = (Map<String, Object>) returnObject.getReturnObject();
							// The adapter gets the new "rl" rows; notifyDataSetChanged then
							// redraws the grid.
							lpAdapter.setRecordList((List<Map<String, Object>>) listData.get("rl"));
							lpAdapter.notifyDataSetChanged();
							MClientProgressDialog.dismiss();
						}
						@Override
						public void onError(DAOReturnObject returnObject) {
							MClientProgressDialog.dismiss();
							final int returnCode = returnObject.getReturnCode();
							new AlertDialog.Builder(ActivityLookup2.this).setTitle("错误信息").setMessage(returnObject.getReturnMessage()).setNeutralButton("关闭",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dlg, int arg) {
											// Return code 3 hands ACTIVITY_RESULT_CODE_LOGOUT to
											// the caller and closes the screen; other codes leave
											// it open.
											if (returnCode == 3) {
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
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(this).setTitle("错误信息").setMessage(
					e.toString()).setNeutralButton("关闭",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int arg) {
							ActivityLookup2.this.finish();
						}
					}).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled. REFRESH reloads the grid and GO_URL runs the URL map
		// from the "__MCLIENT_GO_URL" extra with empty parameters. LOGOUT, EXIT, GO_INDEX and
		// USER_CHANGED are each passed up unchanged and this screen finishes, so they travel back
		// down the chain of screens.
		switch (requestCode)
		{
		case 0:
			switch (resultCode) {
			case ACTIVITY_RESULT_CODE_REFRESH: 
				refreshActivity();
				break;
			case ACTIVITY_RESULT_CODE_GO_URL:
				// The GO_URL result must carry an intent with extras, since both data and its
				// extras are read without a null check.
				Map<String, String> url = (Map<String, String>) data.getExtras().get("__MCLIENT_GO_URL");
				UrlAction.doAction(ActivityLookup2.this,url, new HashMap<String, String>());
				break;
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
			default:
				break;
			}
			break;
		}
	}
}
