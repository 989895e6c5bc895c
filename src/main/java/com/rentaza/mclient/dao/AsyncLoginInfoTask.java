/*
 * Posts a login statistics string to /statistics/count on a background thread and returns the
 * reply body. The result is null on a non-200 status or any exception. Unlike the other tasks, it
 * uses no shared cookie store and no encryption. It records request and reply traffic sizes and
 * always shuts down its client's connection manager. onProgressUpdate and onPostExecute are empty,
 * so the returned string goes nowhere.
 */
package com.rentaza.mclient.dao;

import android.os.AsyncTask;
import android.util.Log;

import com.rentaza.mclient.common.MClientFunction;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 提交登录统计信息
 *
 */
public class AsyncLoginInfoTask extends AsyncTask<String, String, String> {
	 private static String DEFAULT_ENCODING = "UTF-8";
	DAOAsyncListener listener ;			//事件监听者
	@Override
	protected String doInBackground(String... loginIfo) {
		// 提交JSON, 返回 JSON Response
		String ret = null;
		try{
			//获取配置表中的服务地址
			String url = MServerSettingInfoDAO.getInstance().getUrl();
			//接口地址
			String server = url + "/statistics/count";
			//请求实例			
			HttpPost httpPost = new HttpPost(server); 
			//设置数据流
			StringEntity entitys =  new StringEntity(loginIfo[0],DEFAULT_ENCODING);
			//设置数据流处理类
			MServerSettingInfoDAO.getInstance().setStreamInfo(MClientFunction.getFileDir(), loginIfo[0].getBytes(DEFAULT_ENCODING).length, "req");
			//设置客户端发出的流量(单位：byte)
			MClientFunction.setReqCurrentStream(loginIfo[0].getBytes(DEFAULT_ENCODING).length);
			
			// This logs the character count, while traffic above uses UTF-8 bytes; for example,
			// three Chinese characters log 3 but count 9 bytes.
			Log.d("M-Client", "request JSON length: " + loginIfo[0].length());
					
			httpPost.setEntity(entitys);
			//设置如何从服务端解析数据
			httpPost.setHeader("Accept", "application/json");
			//设置如何将数据压包到服务端
			httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				HttpContext localContext = new BasicHttpContext();	//建立HTTPContext
				
				HttpResponse response = httpclient.execute(httpPost, localContext);
				// A non-200 status throws nothing and leaves ret null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					 ret = EntityUtils.toString(response.getEntity());
					//设置数据流处理类
					MServerSettingInfoDAO.getInstance().setStreamInfo(MClientFunction.getFileDir(), ret.getBytes().length, "res");
					//设置客户端接收的流量(单位：byte)
					MClientFunction.setResCurrentStream(ret.getBytes().length);
					
					Log.d("M-Client", "response JSON:\n" + ret);
					
				} 
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = null;
			} catch (IOException e) {
				e.printStackTrace();
				ret = null;
			} finally {
				// Runs on success and on network failure, so connections are released either way.
				httpclient.getConnectionManager().shutdown();
			}
		}catch(Exception e){
			// Any earlier failure, such as an unsupported encoding, also yields null.
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}
	@Override
	protected void onProgressUpdate(String... values) {
	}
	protected void onPostExecute(String result) {
	}
}
