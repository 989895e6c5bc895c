/*
 * Turns a server-described action map into either an Android navigation step or a server call
 * followed by navigation. The url map's actionType selects one branch of a single if-else chain,
 * and the first match wins. Most branches read keys such as dto, lytn, qflt and pkey from url and
 * authKey, authId, button and form data from the optional parameters map. They then show
 * MClientProgressDialog and call an asynchronous MServerDAO method whose listener dismisses the
 * dialog and starts the next activity or shows a result dialog. Save, delete and service replies
 * can carry a follow-up url map that goes to the calling activity's navigation interface. Any
 * exception thrown while dispatching is shown in a dialog that finishes the activity.
 */
package com.zalralia.mclient.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.rentaza.mclient.common.MClientProgressDialog;
import com.rentaza.mclient.dao.DAOAsyncListener;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members and keeps no state of its own. Every call works on the Activity passed
 * in, which serves as the Context for intents and dialogs and, in the save, delete and service
 * branches, is also cast to ActivityNavigationInterface.
 */
public class UrlAction {
    // 系统应用操作类型
    private static final String ACTION_BIZ_SERVICE = "biz_service";// 自定义服务(业务动作)
    private static final String ACTION_DELETE = "delete";// 删除操作
    /**
     * Matched with case-sensitive equals in doAction, like the custom-list value and unlike the
     * other constants.
     */
    private static final String ACTION_FORWARD_CASTOM_FORM = "forward_custom_form";// 自定义单据
    private static final String ACTION_FORWARD_CASTOM_LIST = "forward_custom_list";// 自定义列表
    private static final String ACTION_FORWARD_EDIT = "forward_edit";// 数据对象编辑
    private static final String ACTION_FORWARD_LIST = "forward_list";// 数据对象列表
    private static final String ACTION_FORWARD_TREE = "forward_tree";// 树
    private static final String ACTION_FORWARD_VIEW = "forward_view";// 数据对象查看
    private static final String ACTION_REPORT = "report";// 报表
    private static final String ACTION_REPORT_QUERY = "report_query";// 报表查询
    private static final String ACTION_SAVE = "save";// 保存操作

    /**
     * Asks the user to confirm before running the three-argument doAction with the same url and
     * parameters; the negative button drops the action with no side effect. The dialog does not
     * block, so this method returns at once, and a confirmed action runs later from the button
     * listener.
     */
    public static void doAction(final Activity thisActivity, final Map url, final Map parameters, String confirmMessage)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("提示");
        // confirmMessage is shown exactly as given; the icon, title and button labels are fixed.
        builder.setMessage(confirmMessage);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						// url and parameters are only read at this point, so changes made to those
						// maps while the dialog is open are seen by the action.
						doAction(thisActivity,url,parameters);

                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });

        // The builder is used once; each call to this method builds and shows a new dialog.
        AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * Dispatches one action described by url. actionType must be a non-null String, otherwise the
	 * match below throws and the catch block reports it. parameters may be null in the list, view,
	 * edit, tree, report and custom branches, which then send null auth values. The delete, save
	 * and service branches read button and form data from parameters without a null check, so they
	 * expect it to be present.
	 */
	public static void doAction(final Activity thisActivity, final Map url, final Map parameters)
	{
		// The try covers only the synchronous dispatch. The listener methods run after doAction
		// has returned, so an exception thrown inside onSuccess or onError is not caught here.
		try
        {
            // Read once and matched in order down the chain; when nothing matches, the final else
            // shows an unsupported-action message.
            String actionType = (String) url.get("actionType");
            // forward_list either opens one fixed local screen, or fetches the list layout from
            // the server and then opens a query form, an external application, or the list screen,
            // depending on the layout's qft flag and the layout name.
            if (actionType.equalsIgnoreCase(ACTION_FORWARD_LIST))
            {
                final String dataObjectName = (String) url.get("dto");
                final String layoutName = (String) url.get("lytn");
                // qflt is cast straight to ArrayList, so the url map must hold an ArrayList or
                // nothing under this key. A missing value is replaced by an empty list when the
                // intent is filled.
                final ArrayList queryFilter = (ArrayList) url.get("qflt");//查询条件
                
				// This one dto and layout pair, compared ignoring case, goes to
				// MyGuideViewActivity with no server call and no extras. A null dto or lytn throws
				// here and ends in the catch block.
				if (dataObjectName.equalsIgnoreCase("t_dzgg") && layoutName.equalsIgnoreCase("l_dzgg_list_image"))
				{
					Intent in=new Intent(thisActivity,MyGuideViewActivity.class);
					thisActivity.startActivity(in);
				}
                else
                {
                    // authKey and authId stay null when no parameters map is given and are passed
                    // to the server call as null.
                    String authKey = null;
                    String authId = null;
                    if (parameters != null)
                    {
                        authKey = (String) parameters.get("authKey");
                        authId = (String) parameters.get("authId");
                    }
                    // The progress dialog is shown before the request starts and dismissed first
                    // thing in both onSuccess and onError, so it is closed on either outcome
                    // before any new screen or dialog appears.
                    MClientProgressDialog.show(thisActivity, "数据初始化", false, null);
                    // Returns at once; the listener receives the result later. setProgressMessage
                    // lets the DAO update the dialog text while the request is running.
                    MServerDAO.getInstance().getListConfigAsync(dataObjectName, layoutName, authKey, authId,
                            new DAOAsyncListener()
                            {

                                @Override
                                public void onSuccess(DAOReturnObject returnObject)
                                {
                                    MClientProgressDialog.dismiss();
                                    // The reply must be a HashMap holding the list layout. It goes
                                    // into the intent whole as a Serializable extra, so its
                                    // contents must be serializable too.
                                    HashMap listLayout = (HashMap) returnObject.getReturnObject();
                                    // qft defaults to false when the layout omits it. A present
                                    // value is cast to Boolean and unboxed, so a non-Boolean or
                                    // null value throws inside this callback.
                                    boolean queryFirst = false;
                                    if(listLayout.containsKey("qft")){
                                    	queryFirst = (Boolean) listLayout.get("qft");//是否先查询
                                    }
                                    // A bare Intent is filled with extras first and given its
                                    // target class only after qft has chosen the path.
                                    Intent intent = new Intent();
                                    intent.putExtra("dataObjectName", dataObjectName);
                                    intent.putExtra("layoutName", layoutName);
                                    intent.putExtra("listLayout", listLayout);
                                    // A missing filter becomes an empty ArrayList, so the opened
                                    // screen always finds a list under queryFilter.
                                    if (queryFilter == null)
                                    {
                                        intent.putExtra("queryFilter", new ArrayList());
                                    }
                                    else
                                    {
                                        intent.putExtra("queryFilter", queryFilter);
                                    }
                                    // The list opens at page 1, stored as an int extra.
                                    intent.putExtra("page", 1);
                                    intent.putExtra("queryFirst", queryFirst);
                                    // qft is tested before the layout name, so a dt_luxiang layout
                                    // with qft set to true still opens the query form.
                                    if(queryFirst){
                                    	// The query form is started with startActivity, so no
                                    	// result comes back to thisActivity, unlike the list
                                    	// screen, which is started for a result.
                                    	intent.setClass(thisActivity, ActivityQueryForm.class);
                                    	thisActivity.startActivity(intent);
                                    	Log.i("###","###");
                                    }else{
										 // For this layout name the prepared intent and its extras
										 // go unused. Instead, an activity of another installed
										 // application is launched by explicit component name,
										 // with no extras.
										 if("dt_luxiang".equals(layoutName)){
											    Intent intent_dt=new Intent();
												intent_dt.setComponent(new ComponentName("com.android.iVMS_5060", "com.android.iVMS_5060.LoginActivity"));
												// If that application is not installed,
												// ActivityNotFoundException is caught and its text
												// is shown in a dialog whose button only closes it;
												// thisActivity stays open.
												try {
													thisActivity.startActivity(intent_dt);
												} catch (ActivityNotFoundException e) {
													new AlertDialog.Builder(thisActivity).setTitle("错误信息").setMessage(e.toString())
															.setNeutralButton("关闭", null).show();
												}
												// Logs the whole layout map after the launch
												// attempt, whether or not the launch succeeded.
												Log.i("dt_luxiang", "dt_luxiang:" + listLayout);
										 }else{
	                                    	// Default path: the list screen is started for a
	                                    	// result with request code 0, the same request code
	                                    	// that every for-result launch in this method uses.
	                                    	intent.setClass(thisActivity, ActivityList.class);
	                                    	thisActivity.startActivityForResult(intent, 0);
	                                    	Log.i("@@@","@@@");
										 }
                                    }                                   
                                }

                                @Override
                                public void onError(final DAOReturnObject returnObject)
                                {
                                    // Error handling shared by most branches. Code 4 only shows
                                    // the activity's managed dialog 105. Any other code shows the
                                    // server message, and only code 3 then, once the dialog is
                                    // closed, sets ACTIVITY_RESULT_CODE_LOGOUT and finishes
                                    // thisActivity. For example, code 3 shows its text and closes
                                    // the screen on the button press; code 2 only shows its text.
                                    MClientProgressDialog.dismiss();
                                    final int returnCode = returnObject.getReturnCode();
                                    if (returnCode == 4)
                                    {
										// The activity must be able to create dialog id 105 in its
										// onCreateDialog. No message dialog is shown on this path.
										thisActivity.showDialog(105);
									}
									else
									{
                                    new AlertDialog.Builder(thisActivity).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
                                            .setNeutralButton("关闭", new DialogInterface.OnClickListener()
                                            {

                                                public void onClick(DialogInterface dlg, int sumthin)
                                                {
                                                    // setResult comes before finish so that the logout
                                                    // code reaches whichever activity started
                                                    // thisActivity for a result.
                                                    if (returnCode == 3)
                                                    {
                                                    	thisActivity.setResult(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_LOGOUT);
                                                    	thisActivity.finish();
                                                    }
                                                }

                                            }).show();
									}
                                }

                                @Override
                                public void setProgressMessage(String message)
                                {
                                    // Forwards DAO progress text to the dialog opened before the
                                    // request.
                                    MClientProgressDialog.setMessage(message);
                                }
                            });
                }

            }
            else
                if (actionType.equalsIgnoreCase(ACTION_FORWARD_VIEW))
                {
                    // forward_view and the forward_edit branch below differ only in the third
                    // argument to getFormConfigAsync ("0" here, "1" there) and in the target
                    // screen, ActivityViewForm or ActivityEditForm. Both read the same url keys
                    // and fill the same extras.
                    final String dataObjectName = (String) url.get("dto");
                    final String layoutName = (String) url.get("lytn");
                    // In the form branches the qflt list is passed on as initialValues rather than
                    // as a query filter.
                    final ArrayList initialValues = (ArrayList) url.get("qflt");
                    String keyValue = (String) url.get("pkey");
                    // A missing pkey becomes the empty string, so keyValue is never null in the
                    // intent; a url without pkey sends keyValue "".
                    if (keyValue == null)
                    {
                        keyValue = "";
                    }
                    // Copied into a final local because the anonymous listener can only capture
                    // effectively final values, and keyValue is reassigned above.
                    final String key = keyValue;
                    String authKey = null;
                    String authId = null;
                    if (parameters != null)
                    {
                        authKey = (String) parameters.get("authKey");
                        authId = (String) parameters.get("authId");
                    }
                    MClientProgressDialog.show(thisActivity, "数据初始化", false, null);
                    // The layout returned by the server is the only server data placed in the
                    // intent; keyValue and initialValues are taken from the url unchanged.
                    MServerDAO.getInstance().getFormConfigAsync(dataObjectName, layoutName, "0", authKey, authId,
                            new DAOAsyncListener()
                            {

                                @Override
                                public void onSuccess(DAOReturnObject returnObject)
                                {
                                    MClientProgressDialog.dismiss();
                                    // Unlike in the list branch, the target class is fixed in the
                                    // Intent constructor.
                                    Intent intent = new Intent(thisActivity, ActivityViewForm.class);
                                    intent.putExtra("dataObjectName", dataObjectName);
                                    intent.putExtra("layoutName", layoutName);
                                    HashMap formLayout = (HashMap) returnObject.getReturnObject();
                                    intent.putExtra("formLayout", formLayout);
                                    if (initialValues == null)
                                    {
                                        intent.putExtra("initialValues", new ArrayList());
                                    }
                                    else
                                    {
                                        intent.putExtra("initialValues", initialValues);
                                    }
                                    intent.putExtra("keyValue", key);
                                    thisActivity.startActivityForResult(intent, 0);
                                }

                                @Override
                                public void onError(final DAOReturnObject returnObject)
                                {
                                    MClientProgressDialog.dismiss();
                                    final int returnCode = returnObject.getReturnCode();
                                    if (returnCode == 4)
                                    {
										thisActivity.showDialog(105);
									}else
									{
                                    new AlertDialog.Builder(thisActivity).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
                                            .setNeutralButton("关闭", new DialogInterface.OnClickListener()
                                            {

                                                public void onClick(DialogInterface dlg, int sumthin)
                                                {
                                                    if (returnCode == 3)
                                                    {
                                                    	thisActivity.setResult(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_LOGOUT);
                                                    	thisActivity.finish();
                                                    }
                                                }

                                            }).show();
										}
                                }

                                @Override
                                public void setProgressMessage(String message)
                                {
                                    MClientProgressDialog.setMessage(message);
                                }
                            });
                }
                else
                    if (actionType.equalsIgnoreCase(ACTION_FORWARD_EDIT))
                    {
                        // Same url reads, pkey defaulting and final copies as forward_view.
                        final String dataObjectName = (String) url.get("dto");
                        final String layoutName = (String) url.get("lytn");
                        final ArrayList initialValues = (ArrayList) url.get("qflt");
                        String keyValue = (String) url.get("pkey");
                        if (keyValue == null)
                        {
                            keyValue = "";
                        }
                        final String key = keyValue;
                        String authKey = null;
                        String authId = null;
                        if (parameters != null)
                        {
                            authKey = (String) parameters.get("authKey");
                            authId = (String) parameters.get("authId");
                        }
                        MClientProgressDialog.show(thisActivity, "数据初始化", false, null);
                        // "1" here versus "0" in forward_view is the only difference between the
                        // two requests.
                        MServerDAO.getInstance().getFormConfigAsync(dataObjectName, layoutName, "1", authKey, authId,
                                new DAOAsyncListener()
                                {

                                    @Override
                                    public void onSuccess(DAOReturnObject returnObject)
                                    {
                                        MClientProgressDialog.dismiss();
                                        // Edit results come back to thisActivity with request code
                                        // 0, as with the view form.
                                        Intent intent = new Intent(thisActivity, ActivityEditForm.class);
                                        intent.putExtra("dataObjectName", dataObjectName);
                                        intent.putExtra("layoutName", layoutName);
                                        HashMap formLayout = (HashMap) returnObject.getReturnObject();
                                        intent.putExtra("formLayout", formLayout);
                                        if (initialValues == null)
                                        {
                                            intent.putExtra("initialValues", new ArrayList());
                                        }
                                        else
                                        {
                                            intent.putExtra("initialValues", initialValues);
                                        }
                                        intent.putExtra("keyValue", key);
                                        thisActivity.startActivityForResult(intent, 0);
                                    }

                                    @Override
                                    public void onError(final DAOReturnObject returnObject)
                                    {
                                        MClientProgressDialog.dismiss();
                                        final int returnCode = returnObject.getReturnCode();
                                        if (returnCode == 4)
                                        {
											thisActivity.showDialog(105);
										}else
										{
                                        new AlertDialog.Builder(thisActivity).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
                                                .setNeutralButton("关闭", new DialogInterface.OnClickListener()
                                                {

                                                    public void onClick(DialogInterface dlg, int sumthin)
                                                    {
                                                        if (returnCode == 3)
                                                        {
                                                        	thisActivity.setResult(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_LOGOUT);
                                                        	thisActivity.finish();
                                                        }
                                                    }

                                                }).show();
										}
                                    }

                                    @Override
                                    public void setProgressMessage(String message)
                                    {
                                        MClientProgressDialog.setMessage(message);
                                    }
                                });
                    }
                    else
                        if (actionType.equalsIgnoreCase(ACTION_DELETE))
                        {
                            // delete sends a list of primary keys to the server. Depending on the
                            // reply and the current screen, it then refreshes in place, goes back
                            // and refreshes, or navigates to a follow-up url.
                            String authKey = null;
                            String authId = null;
                            if (parameters != null)
                            {
                                authKey = (String) parameters.get("authKey");
                                authId = (String) parameters.get("authId");
                            }
                            String dataObjectName = (String) url.get("dto");
                            // An empty or missing dto falls back to the dataObjectName entry in
                            // parameters, so a url without dto needs that entry.
                            if (dataObjectName == null || dataObjectName.length() == 0)
                            {
                                dataObjectName = (String) parameters.get("dataObjectName");
                            }
                            // buttonId and buttonType are read from parameters directly; a null
                            // parameters map throws here and ends in the catch block.
                            String buttonId = (String) parameters.get("buttonId");
                            String buttonType = (String) parameters.get("buttonType");
                            
                            // Keys come from a single source, tried in order: the url's pkey, then
                            // the formData records, then the primaryKey entry in parameters.
                            // Records are read only when pkey is empty, so a url that has a pkey
                            // ignores any selected records.
                            String keyValue = (String) url.get("pkey");
                            List<Map> records = new ArrayList();
                            if (keyValue == null || keyValue.length() == 0)
                            {
                                keyValue = (String) parameters.get("primaryKey");
                                Map formData = new HashMap();
                                formData = (Map) parameters.get("formData");
                                if(null != formData && formData.containsKey("records")){
                                	// Each record must be a Map that carries its key under "key".
                                	records = (List<Map>)formData.get("records");
                                }
                            }
                            List<String> keys = new ArrayList();
                            // Worked cases: pkey "7" gives keys ["7"]. No pkey with records
                            // [{key:a},{key:b}] gives [a, b]. No pkey, no records and primaryKey
                            // "9" gives ["9"]. If primaryKey is also null, keys stays empty and
                            // the empty list is still sent.
                            if(null != records && records.size() > 0){
                            	for(int i = 0; i < records.size(); i++){
                            		Map record = records.get(i);
                            		String key = (String) record.get("key");
                            		keys.add(key);
                            	}
                            }else if(keyValue != null){
                            	keys.add(keyValue);
                            }
                            MClientProgressDialog.show(thisActivity, "数据初始化", false, null);
                            MServerDAO.getInstance().deleteDataAsync(buttonId, buttonType, authKey, dataObjectName, keys, 
                                    new DAOAsyncListener()
                                    {

                                        @Override
                                        public void onSuccess(DAOReturnObject returnObject)
                                        {
                                            MClientProgressDialog.dismiss();
                                            // The reply must be a Map. msg is the success text,
                                            // and url, if present, must be a map with an
                                            // actionType entry, since that entry is read without a
                                            // null check.
                                            Map obj = (Map) returnObject.getReturnObject();
                                            String message = (String) obj.get("msg");
                                            final Map successUrl = (Map) obj.get("url"); //删除成功后转向该URL
                                            // The cast runs before any dialog is shown, so
                                            // thisActivity must implement
                                            // ActivityNavigationInterface or this callback throws
                                            // ClassCastException.
                                            final ActivityNavigationInterface activityNavigationInterface = (ActivityNavigationInterface) thisActivity;
                                            // No follow-up url, or one whose actionType is exactly
                                            // "empty_url" (case-sensitive), keeps the user in the
                                            // current flow. Any other url is passed to
                                            // replaceAndGoActivity after the user presses the
                                            // button.
                                            if(successUrl == null || successUrl.get("actionType").equals("empty_url"))
                                            {
												new AlertDialog.Builder(thisActivity).setTitle("操作成功").setMessage(message)
													.setNeutralButton("确定", new DialogInterface.OnClickListener()
												{
													public void onClick(DialogInterface dlg, int sumthin)
													{
														// Screens that show a list, a viewed record or a
														// custom list refresh in place. Any other screen, an
														// edit form for example, goes back and refreshes the
														// previous one.
														if(thisActivity instanceof ActivityList || thisActivity instanceof ActivityViewForm || thisActivity instanceof ActivityCustomList){
															activityNavigationInterface.refreshActivity();
														}else{
															activityNavigationInterface.backAndRefreshActivity();
														}
													}
												}).show();
												
											}else{
												new AlertDialog.Builder(thisActivity).setTitle("操作成功").setMessage(message)
													.setNeutralButton("确定", new DialogInterface.OnClickListener()
												{
													public void onClick( DialogInterface dlg, int sumthin)
													{
														// Navigation happens only when the button is
														// pressed, not when the reply arrives.
														activityNavigationInterface.replaceAndGoActivity(successUrl);
													}
												}).show();
											}
                                        }
                                        @Override
                                        public void onError(final DAOReturnObject returnObject)
                                        {
                                            MClientProgressDialog.dismiss();
                                            final int returnCode = returnObject.getReturnCode();
                                            if (returnCode == 4)
                                            {
												thisActivity.showDialog(105);
											}else
											{
                                            new AlertDialog.Builder(thisActivity).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
                                                    .setNeutralButton("关闭", new DialogInterface.OnClickListener()
                                                    {

                                                        public void onClick(DialogInterface dlg, int sumthin)
                                                        {
                                                            if (returnCode == 3)
                                                            {
                                                            	thisActivity.setResult(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_LOGOUT);
                                                            	thisActivity.finish();
                                                            }
                                                        }

                                                    }).show();
											}
                                        }

                                        @Override
                                        public void setProgressMessage(String message)
                                        {
                                            MClientProgressDialog.setMessage(message);
                                        }
                                    });
                        }
                        else
                            if (actionType.equalsIgnoreCase(ACTION_SAVE))
                            {
                                // save posts the formData map from parameters. After the user
                                // acknowledges the success message, it goes back and refreshes or
                                // navigates to the server's follow-up url.
                                String authKey = null;
                                String authId = null;
                                if (parameters != null)
                                {
                                    authKey = (String) parameters.get("authKey");
                                    authId = (String) parameters.get("authId");
                                }
                                String dataObjectName = (String) url.get("dto");
                                // An empty dto is tested here with equals(""), which has the same
                                // effect as the length check in the delete branch.
                                if (dataObjectName == null || dataObjectName.equals(""))
                                {
                                    dataObjectName = (String) parameters.get("dataObjectName");
                                }
                                String buttonId = (String) parameters.get("buttonId");
                                String buttonType = (String) parameters.get("buttonType");

                                // formData is sent as it is found, without the records unpacking
                                // done by delete and biz_service.
                                Map formData = (Map) parameters.get("formData");

                                MClientProgressDialog.show(thisActivity, "数据初始化", false, null);
                                MServerDAO.getInstance().saveFormDataAsync(buttonId, buttonType, authKey, dataObjectName, formData,
                                        new DAOAsyncListener()
                                        {

                                            @Override
                                            public void onSuccess(DAOReturnObject returnObject)
                                            {
                                                MClientProgressDialog.dismiss();
                                                // The reply map is read twice: for msg here and for
                                                // url inside the button listener. It must be a Map
                                                // in both places.
                                                new AlertDialog.Builder(thisActivity).setTitle("操作成功").setMessage((String) ((Map) returnObject.getReturnObject()).get("msg"))
                                                        .setNeutralButton("确定", new DialogInterface.OnClickListener()
                                                        {

                                                            public void onClick(DialogInterface dlg, int sumthin)
                                                            {
                                                                // The follow-up url is read only when the button is
                                                                // pressed, so dismissing the dialog without pressing
                                                                // it navigates nowhere.
                                                                final Map successUrl = (Map) ((Map) returnObject.getReturnObject()).get("url"); //保存成功后转向该URL
                                                                final ActivityNavigationInterface activityNavigationInterface = (ActivityNavigationInterface) thisActivity;
                                                                if(successUrl == null || successUrl.get("actionType").equals("empty_url"))
                                                                {
                                                                    // Unlike delete, save goes back and refreshes
                                                                    // whenever there is no follow-up url, whatever type
                                                                    // of screen is open.
                                                                    activityNavigationInterface.backAndRefreshActivity();
                                                                }else{
                                                                	activityNavigationInterface.replaceAndGoActivity(successUrl);
                                                                }
                                                            }

                                                        }).show();
                                            }

                                            @Override
                                            public void onError(final DAOReturnObject returnObject)
                                            {
                                                MClientProgressDialog.dismiss();
                                                final int returnCode = returnObject.getReturnCode();
                                                if (returnCode == 4)
                                                {
													thisActivity.showDialog(105);
												}else
												{
                                                new AlertDialog.Builder(thisActivity).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
                                                        .setNeutralButton("关闭", new DialogInterface.OnClickListener()
                                                        {

                                                            public void onClick(DialogInterface dlg, int sumthin)
                                                            {
                                                                if (returnCode == 3)
                                                                {
                                                                	thisActivity.setResult(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_LOGOUT);
                                                                	thisActivity.finish();
                                                                }
                                                            }

                                                        }).show();
												}
                                            }

                                            @Override
                                            public void setProgressMessage(String message)
                                            {
                                                MClientProgressDialog.setMessage(message);
                                            }
                                        });
                            }

                            else
                                if (actionType.equalsIgnoreCase(ACTION_BIZ_SERVICE))
                                {
                                    {
	                                	// biz_service runs the server-side service named by sid on
	                                	// one or more records. The success dialog can be skipped
	                                	// through uv.
	                                	String authKey = null;
	                                    String authId = null;
	                                    if (parameters != null)
	                                    {
	                                        authKey = (String) parameters.get("authKey");
	                                        authId = (String) parameters.get("authId");
	                                    }
	                                    String dataObjectName = (String) url.get("dto");
	                                    // sid is sent as the last data argument of the request.
	                                    final String serviceDefId = (String) url.get("sid");
	                                    //uv为true时不弹出提示框，直接转向或返回
	                                    final boolean unVisiable;
	                                    // A missing uv counts as false. A present value is cast to
	                                    // Boolean and unboxed, so it must be a non-null Boolean.
	                                    if(url.containsKey("uv")){
	                                    	unVisiable = (Boolean) url.get("uv");
	                                    }else{
	                                    	unVisiable = false;
	                                    }
	
	                                    if (dataObjectName == null || dataObjectName.equals(""))
	                                    {
	                                        dataObjectName = (String) parameters.get("dataObjectName");
	                                    }
	                                    String buttonId = (String) parameters.get("buttonId");
	                                    String buttonType = (String) parameters.get("buttonType");
	
	                                    Map formData = (Map) parameters.get("formData");
	                                    // Records are chosen in order: a non-empty records list
	                                    // inside formData is sent as it is, otherwise a
	                                    // one-element list holding formData itself is sent. For
	                                    // example, {records:[r1,r2]} sends [r1, r2], {name:x}
	                                    // sends [{name:x}], and a null formData sends [null].
	                                    List<Map> meslRecords = new ArrayList<Map>();
	                                    List<Map> records = new ArrayList();
	                                    if(null != formData && formData.containsKey("records")){
	                                    	meslRecords = (List<Map>)formData.get("records");
	                                    }
	                                    if(null != meslRecords && meslRecords.size() > 0){
	                                    	records = meslRecords;
	                                    }else{
	                                    	records.add(formData);
	                                    }
	                                    MClientProgressDialog.show(thisActivity, "数据初始化", false, null);
	                                    MServerDAO.getInstance().doServiceByRecordAsync(buttonId, buttonType, authKey, dataObjectName, records, serviceDefId,
	                                            new DAOAsyncListener()
	                                            {
	
	                                                @Override
	                                                public void onSuccess(DAOReturnObject returnObject)
	                                                {
	                                                    MClientProgressDialog.dismiss();
	                                                    // A null reply skips every dialog and goes straight
	                                                    // back with a refresh, whatever uv says.
	                                                    final Map obj = (Map) returnObject.getReturnObject();
	                                                    final ActivityNavigationInterface activityNavigationInterface = (ActivityNavigationInterface) thisActivity;
	                                                    if(obj == null){
	                                                    	activityNavigationInterface.backAndRefreshActivity();
	                                                    	return;
	                                                    }
	                                                    // msg is read before the uv test but is used only on
	                                                    // the dialog path.
	                                                    final String message = (String) obj.get("msg");
	                                                    if(unVisiable){
	                                                    	//通过判断服务端的URL对象是否为空来判断服务端的URL是否可访问
	                                                    	final Map successUrl = (Map) obj.get("url");
													        // Uses the same exact "empty_url" match as save and
													        // delete.
													        if(successUrl == null || successUrl.get("actionType").equals("empty_url"))
													        {
													        	activityNavigationInterface.backAndRefreshActivity();
													        }else{
													        	activityNavigationInterface.replaceAndGoActivity(successUrl);
													        }
	                                                    }else{
	                                                    	new AlertDialog.Builder(thisActivity).setTitle("操作成功").setMessage(message)
		                                                        .setNeutralButton("确定", new DialogInterface.OnClickListener()
		                                                        {
		
		                                                            public void onClick(DialogInterface dlg, int sumthin)
		                                                            {
		                                                                // The url is read from the captured reply map when
		                                                                // the button is pressed.
		                                                                final Map successUrl = (Map) obj.get("url");//服务端转向的URL对象
		                                                                //通过判断服务端的URL对象是否为空来判断服务端的URL是否可访问
		                                                                if(successUrl == null || successUrl.get("actionType").equals("empty_url"))
		                                                                {
		                                                                    activityNavigationInterface.backAndRefreshActivity();
		                                                                }else{
		                                                                	activityNavigationInterface.replaceAndGoActivity(successUrl);
		                                                                }
		                                                            }
		
		                                                        }).show();
	                                                    }
	                                                 
	                                                }
	
	                                                @Override
	                                                public void onError(final DAOReturnObject returnObject)
	                                                {
	                                                    MClientProgressDialog.dismiss();
	                                                    final int returnCode = returnObject.getReturnCode();
	                                                    if (returnCode == 4)
	                                                    {
														thisActivity.showDialog(105);
													}else
													{
	                                                    new AlertDialog.Builder(thisActivity).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
	                                                            .setNeutralButton("关闭", new DialogInterface.OnClickListener()
	                                                            {
	
	                                                                public void onClick(DialogInterface dlg, int sumthin)
	                                                                {
	                                                                    if (returnCode == 3)
	                                                                    {
	                                                                    	thisActivity.setResult(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_LOGOUT);
	                                                                    	thisActivity.finish();
	                                                                    }
	                                                                }
	
	                                                            }).show();
													}
	                                                }
	
	                                                @Override
	                                                public void setProgressMessage(String message)
	                                                {
	                                                    MClientProgressDialog.setMessage(message);
	                                                }
	                                            });
	
	                                }
                                }
                                else
                                    if (actionType.equalsIgnoreCase(ACTION_REPORT_QUERY))
                                    {
                                        // report_query fetches the report's query layout. An empty
                                        // layout opens the report at once; otherwise a query form
                                        // opens first.
                                        final String reportDefId = (String) url.get("rptid");
                                        final ArrayList queryFilter = (ArrayList) url.get("qflt");

                                        MClientProgressDialog.show(thisActivity, "数据初始化", false, null);
                                        MServerDAO.getInstance().getReportConfigAsync(reportDefId, new DAOAsyncListener()
                                        {

                                            @Override
                                            public void onSuccess(DAOReturnObject returnObject)
                                            {
                                                MClientProgressDialog.dismiss();
                                                HashMap reportQueryLayout = (HashMap)returnObject.getReturnObject();
                                                // Null and empty are treated alike. On this direct
                                                // path the url's qflt is not passed on, so the
                                                // report always receives an empty filter.
                                                if (reportQueryLayout == null || reportQueryLayout.size() == 0)
                                                {
                                                	//没有查询条件时直接打开报表界面
                                                	Intent intent = new Intent(thisActivity, ActivityReport.class);
                                                    // The direct report is started for a result, while
                                                    // the query-form path below is not.
                                                    intent.putExtra("reportDefId", reportDefId); 
                                                    intent.putExtra("filter", new ArrayList());
			                                    	thisActivity.startActivityForResult(intent, 0);                                                
                                                }
                                                else
                                                {
                                                    // The query form gets the report layout under the
                                                    // same listLayout key the list branch uses, together
                                                    // with reportDefId.
                                                    Intent intent = new Intent(thisActivity, ActivityQueryForm.class);
                                                    intent.putExtra("listLayout", reportQueryLayout);
                                                    intent.putExtra("reportDefId", reportDefId);
                                                    if (queryFilter == null)
                                                    {
                                                        intent.putExtra("queryFilter", new ArrayList());
                                                    }
                                                    else
                                                    {
                                                        intent.putExtra("queryFilter", queryFilter);
                                                    }
                                                    thisActivity.startActivity(intent);
                                                }
                                            }

                                            @Override
                                            public void onError(final DAOReturnObject returnObject)
                                            {
                                                // Unlike most branches, there is no special case for
                                                // code 4: every error shows the server message, and
                                                // code 3 still logs out when the dialog is closed.
                                                MClientProgressDialog.dismiss();
                                                final int returnCode = returnObject.getReturnCode();
                                                new AlertDialog.Builder(thisActivity).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
                                                        .setNeutralButton("关闭", new DialogInterface.OnClickListener()
                                                        {

                                                            public void onClick(DialogInterface dlg, int sumthin)
                                                            {
                                                                if (returnCode == 3)
                                                                {
                                                                	thisActivity.setResult(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_LOGOUT);
                                                                	thisActivity.finish();
                                                                }
                                                            }

                                                        }).show();

                                            }

                                            @Override
                                            public void setProgressMessage(String message)
                                            {
                                                MClientProgressDialog.setMessage(message);
                                            }
                                        });

                                    }
                                    else
                                        if (actionType.equalsIgnoreCase(ACTION_REPORT))
                                        {
                                            // report needs no server round trip and no progress
                                            // dialog. The report screen opens at once with the
                                            // url's filter, or with an empty list when qflt is
                                            // absent.
                                            String reportId = (String) url.get("rptid");
                                            ArrayList filter = (ArrayList) url.get("qflt");

                                            //打开报表界面
                                        	Intent intent = new Intent(thisActivity, ActivityReport.class);
                                            // rptid is sent under the reportDefId key, the same
                                            // extra that report_query uses.
                                            intent.putExtra("reportDefId", reportId);
                                            if (filter == null)
                                            {
                                                intent.putExtra("filter", new ArrayList());
                                            }
                                            else
                                            {
                                                intent.putExtra("filter", filter);
                                            }
		                                    thisActivity.startActivityForResult(intent, 0);

                                        }
                                        else
                                            if (actionType.equalsIgnoreCase(ACTION_FORWARD_TREE))
                                            {
                                                // forward_tree fetches tree data for the url's id
                                                // and opens ActivityTree with the returned label and
                                                // node list.
                                                String authKey = null;
                                                String authId = null;
                                                if (parameters != null)
                                                {
                                                    authKey = (String) parameters.get("authKey");
                                                    authId = (String) parameters.get("authId");
                                                }
                                                final String treeId = (String) url.get("id");
                                                // The tree request always starts with an empty
                                                // filter; this branch never reads the url's qflt.
                                                List queryFilter = new ArrayList();

                                                MClientProgressDialog.show(thisActivity, "数据初始化", false, null);
                                                MServerDAO.getInstance().getTreeAsync(treeId, queryFilter, authKey, authId,
                                                        new DAOAsyncListener()
                                                        {

                                                            @Override
                                                            public void onSuccess(DAOReturnObject returnObject)
                                                            {
                                                                MClientProgressDialog.dismiss();

                                                                HashMap<String, Object> treeData = (HashMap<String, Object>) returnObject.getReturnObject();
                                                                // Each missing part gets a default so that
                                                                // ActivityTree always receives both extras: a null
                                                                // reply becomes an empty map, a missing lbl an empty
                                                                // string, a missing ns an empty list. For example, a
                                                                // reply {ns:[n1]} opens the tree with label "" and
                                                                // nodes [n1].
                                                                if (treeData == null)
                                                                {
                                                                    treeData = new HashMap<String, Object>();
                                                                }
                                                                String lbl = (String) treeData.get("lbl");
                                                                ArrayList<Map<String, Object>> treeNodes;
                                                                if (treeData.containsKey("ns"))
                                                                {
                                                                    // The node list is put into the intent as it is; an
                                                                    // ns value that is not an ArrayList throws
                                                                    // ClassCastException here.
                                                                    treeNodes = (ArrayList) treeData.get("ns");
                                                                }
                                                                else
                                                                {
                                                                    treeNodes = new ArrayList<Map<String, Object>>();
                                                                }
                                                                Intent intent = new Intent(thisActivity, ActivityTree.class);
                                                                if (lbl == null)
                                                                    lbl = "";
                                                                intent.putExtra("label", lbl);
                                                                intent.putExtra("treeNodes", treeNodes);
                                                                thisActivity.startActivityForResult(intent, 0);
                                                            }

                                                            @Override
                                                            public void onError(final DAOReturnObject returnObject)
                                                            {
                                                                // As in report_query, there is no code 4 case here.
                                                                MClientProgressDialog.dismiss();
                                                                final int returnCode = returnObject.getReturnCode();
                                                                new AlertDialog.Builder(thisActivity).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
                                                                        .setNeutralButton("关闭", new DialogInterface.OnClickListener()
                                                                        {

                                                                            public void onClick(DialogInterface dlg, int sumthin)
                                                                            {
                                                                                if (returnCode == 3)
                                                                                {
                                                                                	thisActivity.setResult(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_LOGOUT);
                                                                                	thisActivity.finish();
                                                                                }

                                                                            }

                                                                        }).show();
                                                            }

                                                            @Override
                                                            public void setProgressMessage(String message)
                                                            {
                                                                MClientProgressDialog.setMessage(message);
                                                            }
                                                        });
                                            }
                                            else
                                                if (actionType.equals(ACTION_FORWARD_CASTOM_FORM))
                                                {
                                                    // The url's id, pkey and qflt are all sent to the
                                                    // server, which returns the form description. The
                                                    // same key and initial values also go into the
                                                    // intent.
                                                    final String id = (String) url.get("id");
                                                    final ArrayList initialValues = (ArrayList) url.get("qflt");
                                                    String keyValue = (String) url.get("pkey");
                                                    if (keyValue == null)
                                                    {
                                                        keyValue = "";
                                                    }
                                                    final String key = keyValue;
                                                    String authKey = null;
                                                    String authId = null;
                                                    if (parameters != null)
                                                    {
                                                        authKey = (String) parameters.get("authKey");
                                                        authId = (String) parameters.get("authId");
                                                    }
                                                    MClientProgressDialog.show(thisActivity, "数据初始化", false, null);
                                                    // keyValue has already been defaulted to "" when
                                                    // pkey is missing, and key holds the same value for
                                                    // the listener.
                                                    MServerDAO.getInstance().getCustomFormAsync(
                                                    		keyValue, id, initialValues, authKey, authId,
                                                            new DAOAsyncListener()
                                                            {

                                                                @Override
                                                                public void onSuccess(DAOReturnObject returnObject)
                                                                {
                                                                    MClientProgressDialog.dismiss();
                                                                    Intent intent = new Intent(thisActivity, ActivityCustomForm.class);
                                                                    // The reply goes into the intent under formInfo, not
                                                                    // under formLayout as in the view and edit branches.
                                                                    HashMap formInfo = (HashMap) returnObject.getReturnObject();
                                                                    intent.putExtra("formInfo", formInfo);
                                                                    if (initialValues == null)
                                                                    {
                                                                        intent.putExtra("initialValues", new ArrayList());
                                                                    }
                                                                    else
                                                                    {
                                                                        intent.putExtra("initialValues", initialValues);
                                                                    }
                                                                    intent.putExtra("keyValue", key);
                                                                    thisActivity.startActivityForResult(intent, 0);
                                                                }

                                                                @Override
                                                                public void onError(final DAOReturnObject returnObject)
                                                                {
                                                                    MClientProgressDialog.dismiss();
                                                                    final int returnCode = returnObject.getReturnCode();
                                                                    if (returnCode == 4)
                                                                    {
														thisActivity.showDialog(105);
													}else
													{
                                                                    new AlertDialog.Builder(thisActivity).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
                                                                            .setNeutralButton("关闭", new DialogInterface.OnClickListener()
                                                                            {

                                                                                public void onClick(DialogInterface dlg, int sumthin)
                                                                                {
                                                                                    if (returnCode == 3)
                                                                                    {
                                                                                    	thisActivity.setResult(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_LOGOUT);
                                                                                    	thisActivity.finish();
                                                                                    }
                                                                                }

                                                                            }).show();
													}
                                                                }

                                                                @Override
                                                                public void setProgressMessage(String message)
                                                                {
                                                                    MClientProgressDialog.setMessage(message);
                                                                }
                                                            });
                                                }
                                                else
                                                    if (actionType.equals(ACTION_FORWARD_CASTOM_LIST))
                                                    {
                                                        // The custom list's id serves as the layout name.
                                                        // Unlike forward_list, the request itself carries
                                                        // the query filter and page 1.
                                                        final ArrayList queryFilter = (ArrayList) url.get("qflt");//查询条件
                                                        final String layoutName = (String) url.get("id");
                                                        String authKey = null;
                                                        String authId = null;
                                                        if (parameters != null)
                                                        {
                                                            authKey = (String) parameters.get("authKey");
                                                            authId = (String) parameters.get("authId");
                                                        }
                                                        MClientProgressDialog.show(thisActivity, "数据初始化", false, null);
                                                        // queryFilter may be null in this request, even
                                                        // though the intent later substitutes an empty list.
                                                        MServerDAO.getInstance().getCustomListAsync(layoutName, queryFilter, 1, authKey, authId,
                                                                new DAOAsyncListener()
                                                                {

                                                                    @Override
                                                                    public void onSuccess(DAOReturnObject returnObject)
                                                                    {
                                                                        MClientProgressDialog.dismiss();
                                                                        HashMap listInfo = (HashMap) returnObject.getReturnObject();
                                                                        boolean queryFirst = false;
                                                                        // qft is defaulted and unboxed as in forward_list,
                                                                        // but here it only travels as an extra; the custom
                                                                        // list screen opens whatever its value.
                                                                        if(listInfo.containsKey("qft")){
                                                                        	queryFirst = (Boolean) listInfo.get("qft");//是否先查询
                                                                        }
                                                                        Intent intent = new Intent();
                                                                        intent.putExtra("layoutName", layoutName);
                                                                        intent.putExtra("listInfo", listInfo);
                                                                        // Page 1 in the intent matches the page passed in
                                                                        // the request.
                                                                        intent.putExtra("page", 1);
                                                                        if (queryFilter == null)
                                                                        {
                                                                            intent.putExtra("queryFilter", new ArrayList());
                                                                        }
                                                                        else
                                                                        {
                                                                            intent.putExtra("queryFilter", queryFilter);
                                                                        }
                                                                        // A query-first list opens its query form at once, which reads
                                                                        // the list's layout and hands the filter back to the list.
                                                                        intent.putExtra("queryFirst", queryFirst);
	                                                                    	intent.setClass(thisActivity, ActivityCustomList.class);
	                                                                    	thisActivity.startActivityForResult(intent, 0);
                                                                    }

                                                                    @Override
                                                                    public void onError(final DAOReturnObject returnObject)
                                                                    {
                                                                        MClientProgressDialog.dismiss();
                                                                        final int returnCode = returnObject.getReturnCode();
                                                                        if (returnCode == 4)
                                                                        {
											thisActivity.showDialog(105);
										}else
										{
                                                                        new AlertDialog.Builder(thisActivity).setTitle("错误信息").setMessage(returnObject.getReturnMessage())
                                                                                .setNeutralButton("关闭", new DialogInterface.OnClickListener()
                                                                                {

                                                                                    public void onClick(DialogInterface dlg, int sumthin)
                                                                                    {
                                                                                        if (returnCode == 3)
                                                                                        {
                                                                                        	thisActivity.setResult(ActivityNavigationInterface.ACTIVITY_RESULT_CODE_LOGOUT);
                                                                                        	thisActivity.finish();
                                                                                        }
                                                                                    }

                                                                                }).show();
										}
                                                                    }

                                                                    @Override
                                                                    public void setProgressMessage(String message)
                                                                    {
                                                                        MClientProgressDialog.setMessage(message);
                                                                    }
                                                                });
                                                    }
                                                    else
                                                    {
                                                        // Any unmatched actionType ends here, including a
                                                        // custom-form or custom-list value written in a
                                                        // different case. The button only closes the dialog.
                                                        new AlertDialog.Builder(thisActivity).setTitle("错误信息").setMessage("不支持的应用操作!")
                                                                .setNeutralButton("确定", new DialogInterface.OnClickListener()
                                                                {

                                                                    public void onClick(DialogInterface dlg, int sumthin)
                                                                    {
                                                                        //do nothing
                                                                    }

                                                                }).show();

                                                    }
        }
        catch (Exception e)
        {
            // Prints the stack trace and shows the exception text. Closing the dialog finishes
            // thisActivity, so a malformed url map ends the screen that tried to run it. This
            // covers only failures that occur before an async request starts, such as a missing
            // key or a wrong cast.
            e.printStackTrace();
            new AlertDialog.Builder(thisActivity).setTitle("错误信息").setMessage(e.toString())
                    .setNeutralButton("关闭", new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dlg, int sumthin)
                        {
                        	thisActivity.finish();
                        }

                    }).show();
        }
	
	}
}
