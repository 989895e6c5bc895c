/*
 * Polls the server for new messages on a fixed interval and posts a status-bar notification when
 * any arrive. onStart picks the interval and restarts the loop, and msgHandler runs an
 * AsyncMsgTask for each MESG_REQUEST message before scheduling the next one updateTimes
 * milliseconds later. Each task fetches the message endpoint with the shared session cookies.
 * onPostExecute passes the returned records to notifyMsgIncoming and keeps the returned ctime for
 * the next request.
 */
package com.zalralia.mclient.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.rentaza.mclient.common.JsonUtil;
import com.rentaza.mclient.common.MClientException;
import com.rentaza.mclient.dao.DAOReturnObject;
import com.rentaza.mclient.dao.MServerJsonDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePopMessage extends Service{
	/**
	 * The only message type the handler uses; removing it from the queue stops the polling loop.
	 */
	private static final int MESG_REQUEST=1;
	private NotificationManager notificationManager;
	private Handler msgHandler;
	/**
	 * Delay between polls in milliseconds, set by onStart.
	 */
	private long updateTimes;
	// 上次取到的最新消息时间，下一次轮询带上它
	private String ctime;

	@Override
	public void onCreate() {
		super.onCreate();	
		// Created in onCreate so it exists before onStart posts the first message.
		msgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				AsyncMsgTask msgT = new AsyncMsgTask();
				msgT.execute("");
				// Schedules the next poll without waiting for the task to finish, so polls start
				// every updateTimes milliseconds even when one is slow.
				sendMessageDelayed(obtainMessage(MESG_REQUEST), updateTimes);
			}
		};
		notificationManager =(NotificationManager)
				getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {		
		super.onStart(intent, startId);
		Bundle bundle = intent != null ? intent.getExtras() : null;
		// A missing intent or missing extras give 0.
		int  v = bundle != null ? bundle.getInt("interval") : 0;
		// Default 300000 ms, five minutes; interval 2 gives 600000 ms, and any other value,
		// including 1, keeps five minutes.
		updateTimes=300000;
		if (v==1){
			updateTimes = 300000;
		}else if(v==2){
			updateTimes = 600000;
		}
		// Clears any pending poll first, so a repeated start restarts one loop instead of adding a
		// second.
		msgHandler.removeMessages(MESG_REQUEST);
		msgHandler.sendEmptyMessage(MESG_REQUEST);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		msgHandler.removeMessages(MESG_REQUEST);
		// Cancels id 1, the same id notifyMsgIncoming posts under.
		if(notificationManager!=null)
			notificationManager.cancel(1);
	}

	private void notifyMsgIncoming(ArrayList<HashMap<String,String>> recordList) {
		int messageCount = recordList.size();
		// Nothing is shown for an empty list.
		if(notificationManager==null || messageCount == 0)return;
		Intent mIntent = new Intent(this, ActivityPopMessage.class);
		mIntent.putExtra("recordList",recordList);
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Shows the record count; e.g. three records give number 3 and text reporting 3 unread
		// messages.
		notification.number = messageCount;
		notification.tickerText =  "有新消息!";
		notification.icon = R.drawable.mclient_about;  
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so a tap opens
		// ActivityPopMessage with the latest list.
		PendingIntent pi = PendingIntent.getActivity(this, 0,mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, getResources().getString(R.string.app_name), "您有"+messageCount+"条未读消息",
				pi);
		// The fixed id 1 makes each new batch replace the previous notification.
		notificationManager.notify(1, notification);
	}

	public class AsyncMsgTask extends AsyncTask<String, String, DAOReturnObject> {
		String url;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first poll has no ctime and sends no query; later polls pass the stored value
			// URL-encoded.
			if (ctime == null) {
				url = MServerSettingInfoDAO.getInstance().getUrl()+ "/beapp/message";
			} else {
				url = MServerSettingInfoDAO.getInstance().getUrl()+ "/beapp/message" + "?" + "ctime=" +Uri.encode(ctime);
			}
		}
		@Override
		protected DAOReturnObject doInBackground(String... val) {
			try{
				HttpGet get = new HttpGet(url);
				get.setHeader("Accept", "application/json");
				get.setHeader("Content-type", "application/x-www-form-urlencoded");
				HttpContext localContext = new BasicHttpContext();
				// Reuses the session cookies held by MServerJsonDAO when present.
				if (MServerJsonDAO.getCookieStore() != null) {
					localContext.setAttribute(ClientContext.COOKIE_STORE, MServerJsonDAO.getCookieStore());
				}
				byte[] response = null;
				DefaultHttpClient httpclient = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = httpclient.execute(get, localContext);
					int statuscode = httpResponse.getStatusLine().getStatusCode();
					if (statuscode == 200) {
						response = EntityUtils.toByteArray(httpResponse.getEntity());
						// If no cookie store is shared yet, this client's store becomes the shared
						// one after a 200 response.
						if (MServerJsonDAO.getCookieStore() == null) {
							MServerJsonDAO.setCookieStore(httpclient.getCookieStore());
						}
					} else {
						// Any non-200 status counts as no messages.
						return null;
					}
					Log.d("M-Client", "response JSON:\n"+ new String(response, 0, response.length, "UTF-8"));
					String strResult = new String(response, 0, response.length, "UTF-8");
					Map<String, Object> jsonMap = (Map<String, Object>) JsonUtil.json2Object(new JSONObject(strResult));
					// code arrives as a string and is parsed to an int; msg and res pass through
					// unchanged.
					DAOReturnObject psp = new DAOReturnObject(Integer.parseInt((String)jsonMap.get("code")),(String)jsonMap.get("msg"),jsonMap.get("res"));
					return psp;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				catch (JSONException e) {
					Log.e("M-Client", "接收数据出错!", e);
					// This rethrow is caught by the outer catch, so a malformed body also ends as
					// null.
					throw new MClientException("接收数据出错:" + e.getMessage(), e);
				} finally {
					// Runs on every path, closing this request's connections.
					httpclient.getConnectionManager().shutdown();
				}
			}catch(Exception ex){
				// 任何错误均视为本次未取到消息
			}
			return null;

		}

		@Override
		protected void onPostExecute(DAOReturnObject result) {
			if (result == null) {
				Log.d("error", "get message error");
			} else if (result.getReturnCode() == 0) {
				if (result.getReturnObject() != null) {
					Map<String, Object> res = (Map<String, Object>) result.getReturnObject();
					ArrayList<HashMap<String,String>> recordList =  ((ArrayList<HashMap<String,String>>) res.get("r"));
					notifyMsgIncoming(recordList);
					// The previous ctime is kept when the response omits it.
					if(res.get("ctime")!=null){
						ctime=(String)res.get("ctime");
					}
				}
			}
		}
	}
}
