/*
 * Shows a confirmation dialog for a push message whose target is stored as JSON text in a file
 * named by the "fileName" extra. On confirm the file is read as UTF-8, parsed, and its "url" map
 * is taken; if ActivityBase.currentStatus is 1 the map goes to UrlAction.doAction, otherwise it is
 * forwarded to ActivityMClient with an "isPush" flag. Cancel just finishes the activity.
 */
package com.zalralia.mclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentaza.mclient.common.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送叶面
 */
public class ActivityReceivePushMessage extends Activity 
{

	private static final String TAG = "ActivityReceivePushMessage";
	
	private TextView messageText;
	private Button sureButton;
	private Button cancleButton;
	private String message = "你有新的消息";
	private String fileName;
	/**
	 * "0" skips any action and "1" runs UrlAction; since it is fixed at "1", confirming always
	 * acts when logged in.
	 */
	private String actionType = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.push_message_dialog);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null )
		{
			fileName = bundle.getString("fileName");
		}
		// Returning here leaves the layout shown but with no text set and no button listeners.
		if(fileName == null || fileName.equals("")) return;
		
		messageText = (TextView)findViewById(R.id.push_message);
		sureButton = (Button)findViewById(R.id.push_sure);
		cancleButton = (Button)findViewById(R.id.push_cancle);
		messageText.setText(message);
		
		sureButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String url = getUrl(fileName);
				if(url!=null && !url.equals(""))
				{
					Map<String,Object> mapUrl = new HashMap<String,Object>();
					try 
					{
						// If parsing fails, mapUrl stays an empty HashMap and is still passed on.
						JSONObject jsonObject = new JSONObject(url);
						Log.i(TAG, "jsonArray2map:"+jsonObject);
				 		Map<String,Object> mapJson = (Map)JsonUtil.json2Object(jsonObject);
				 		// mapUrl is replaced only when the JSON has a "url" key.
				 		if(mapJson.containsKey("url"))mapUrl = (Map)mapJson.get("url");
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
					
					if(isLogin())
					{
						if(!actionType.equals("0"))
						{
							if(actionType.equals("1") )
							{
								Log.i(TAG, "to assigned page");
						 		UrlAction.doAction(ActivityReceivePushMessage.this, mapUrl, new HashMap<String, Object>());
							}
						}
					}else
					{
						Log.i(TAG, "no Login");
						forwardToLogin(mapUrl);
					}
				}else
				{
					Log.i(TAG, "url is null");
				}
			}
		});
		
		cancleButton.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
	}
	private boolean isLogin()
	{
		return ActivityBase.currentStatus == 1;
	}
	private void forwardToLogin(Map url)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The cast needs the map to be a HashMap at runtime to be stored as a Serializable extra.
		bundle.putSerializable("url", (HashMap) url);
		bundle.putBoolean("isPush", true);
		intent.putExtras(bundle);
		intent.setClass(this, ActivityMClient.class);
		startActivity(intent);
		// Finishing keeps the push dialog from staying behind the login screen.
		finish();
	}
	
	/**
	 * Reads the file into a buffer sized to its length and decodes it as UTF-8; returns "" when
	 * the file does not exist or reading throws.
	 */
	private String getUrl(String fileName)
	{
		String url = "";
		File file = new File(fileName);
		if(file.exists())
		{
			FileInputStream mFileInputStream;
			try 
			{
				mFileInputStream = new FileInputStream(file);
				Long fileLength = file.length();
				byte[] urlByte = new byte[fileLength.intValue()];
				mFileInputStream.read(urlByte);
				mFileInputStream.close();
				url = new String(urlByte,"UTF-8");
			} catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}catch (IOException e) 
			{
				e.printStackTrace();
			} 
		}
		return url;
	}
}
