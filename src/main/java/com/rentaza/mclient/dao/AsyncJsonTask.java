/*
 * Sends one JSON request on a background thread and turns the server's JSON reply into a
 * DAOReturnObject for the listener. The digitalCert setting picks the endpoint. When it is "1",
 * the body is encrypted and the reply decrypted with the symmetric key stored by AsyncJsonTask's
 * counterpart AsyncAuthTask, so that handshake must have succeeded first. The auth and party
 * headers come from package fields set before execute. Cookies are shared through MServerJsonDAO.
 * The reply's code decides between onSuccess (0) and onError, and any exception becomes code 99.
 */
package com.rentaza.mclient.dao;

import android.os.AsyncTask;
import android.util.Log;

import com.rentaza.mclient.common.CCITUtil;
import com.rentaza.mclient.common.JsonUtil;
import com.rentaza.mclient.common.MClientException;
import com.rentaza.mclient.common.MClientFunction;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步JSON获取数据
 */
public class AsyncJsonTask extends AsyncTask<JSONObject, String, DAOReturnObject> {
	/**
	 * Used both to encode the request JSON and to decode the reply bytes.
	 */
	private static String DEFAULT_ENCODING = "UTF-8";
	/**
	 * authKey is the header name and authId its value; the header is sent only when both are
	 * non-null.
	 */
	String authId;
	String authKey;
	DAOAsyncListener listener ;			//事件监听者
	/**
	 * When set, it is sent as the "pid" header on every request from this task.
	 */
	String partyId;

	@Override
	protected DAOReturnObject doInBackground(JSONObject... params) {
		DAOReturnObject ret = null;
		
		try{
			//更新当前进度
			this.publishProgress("处理中...");
			//获取配置表中的URL和数字证书使用状态
			String url = MServerSettingInfoDAO.getInstance().getUrl();
			// A null value here throws at the equals("1") check and ends as code 99.
			String digitalCert = MServerSettingInfoDAO.getInstance().getDigitalCert();
			//请求实例			
			String reqUrl = url + "/beapp/MobileCommunicationServletV4";
			//如果证书被使用
			if (digitalCert.equals("1")) {
				// Certificate mode switches to the SSL servlet, the same one the handshake uses.
				reqUrl = url + "/beapp/SSLMobileCommunicationServlet";
			}
			HttpPost httpPost = new HttpPost(reqUrl);
			Log.i("URL",reqUrl);
			//JSON对象
			JSONObject reqJSONObject = (JSONObject)params[0];
			//JSON字符串
			String reqJSONString = reqJSONObject.toString();
			byte[] req;
			ByteArrayEntity bae;
			try {
				//请求JSON字符串
				req = reqJSONString.getBytes(DEFAULT_ENCODING);
				//如果证书被使用
				if(digitalCert.equals("1")){
					//对称加密因子
					byte[] pbSymmKey = MClientFunction.getPbSymmKey();
					//使用对称加密因子，对请求JSON字符串进行加密
					req = CCITUtil.SymEncrypt(pbSymmKey, req);
					Log.d("M-Client", "SymEncrypt JSON");
				}
				
				// Traffic is counted on the plain JSON byte length, not the encrypted length; for
				// example, "{}" counts 2 bytes whatever the ciphertext size.
				bae = new ByteArrayEntity(req);
				//设置数据流处理类
				MServerSettingInfoDAO.getInstance().setStreamInfo(MClientFunction.getFileDir(), reqJSONString.getBytes(DEFAULT_ENCODING).length, "req");
				//设置客户端发出的流量(单位：byte)
				MClientFunction.setReqCurrentStream(reqJSONString.getBytes(DEFAULT_ENCODING).length);
			} catch (UnsupportedEncodingException e) {
				// Surfaces to the listener as code 99 with the packaging message.
				e.printStackTrace();
				//JSON字符串压缩错误
				throw new MClientException("数据打包出错!");
			}
			// In certificate mode this is the encrypted length, so it can differ from the counted
			// traffic.
			Log.d("M-Client", "request JSON length: " + req.length);
			
			//设置数据流
			httpPost.setEntity(bae);
			//获取JSON格式返回结果
			byte[] rspInChars = null;
			//设置数据流
			httpPost.setEntity(bae);
			//如果验证类型和验证ID存在
			if(authKey != null && authId!= null){
				// The header name is whatever authKey holds, not a fixed name.
				httpPost.setHeader(authKey, authId);
			}
			if(partyId!=null){
				//如果登陆成功后，有Party的ID，则需要把所有请求都带上
				httpPost.setHeader("pid", partyId);
			}
			
			
			//设置如何从服务端解析数据
			httpPost.setHeader("Accept", "application/json");
			//设置如何将数据压包到服务端
			httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
			String rspJSONString = null;
			try {
				DefaultHttpClient httpclient = new DefaultHttpClient();					
				HttpContext localContext = new BasicHttpContext();	//建立HTTPContext
				
				// 从单例工具类中再获得cookieStore
				if (MServerJsonDAO.getCookieStore() != null) {
					localContext.setAttribute(ClientContext.COOKIE_STORE, MServerJsonDAO.getCookieStore());
				}
				
				// The shared cookie store, when present, ties this request to the session created
				// by earlier calls.
				HttpResponse response = httpclient.execute(httpPost, localContext);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					rspInChars = EntityUtils.toByteArray(response.getEntity());
					//设置数据流处理类
					MServerSettingInfoDAO.getInstance().setStreamInfo(MClientFunction.getFileDir(), rspInChars.length, "res");
					//设置客户端接收的流量(单位：byte)
					MClientFunction.setResCurrentStream(rspInChars.length);
					//将cookieStore放置到单例工具类中
					if (MServerJsonDAO.getCookieStore() == null) {
						MServerJsonDAO.setCookieStore(httpclient.getCookieStore());
					}
				} else {
					// Non-200 replies never reach JSON parsing.
					throw new MClientException("接收数据出错:" + response.getStatusLine().toString());
				}
				// In certificate mode this logs the still-encrypted bytes.
				Log.d("M-Client", "response JSON:\n" + new String(rspInChars, 0, rspInChars.length, DEFAULT_ENCODING));
				
				//如果证书被使用
				if(digitalCert.equals("1")){
					//对称加密因子
					byte[] pbSymmKey = MClientFunction.getPbSymmKey();
					//使用对称加密因子，对返回数据进行解密
					rspInChars = CCITUtil.SymDecrypt(pbSymmKey, rspInChars);
					Log.d("M-Client", "SymDecrypt JSON");
				}
				
				// Decryption must happen before this decode, or the JSON parse below fails.
				rspJSONString = new String(rspInChars, 0, rspInChars.length, DEFAULT_ENCODING);
			} catch (ClientProtocolException e) {
				Log.e("M-Client", "接收数据出错!",e);
				throw new MClientException("接收数据出错:" + e.getMessage(), e);
			} catch (IOException e) {
				Log.e("M-Client", "接收数据出错!",e);
				throw new MClientException("接收数据出错:" + e.getMessage(), e);
			}
			//解析返回数据
			try 
			{
				// The reply must carry "code", "msg" and "res". For example,
				// {"code":"0","msg":"ok","res":{...}} yields return code 0. The code must come
				// back from JsonUtil as a String holding an integer; otherwise the cast or
				// parseInt throws and the result is code 99.
				Map<String, Object> map = (Map)JsonUtil.json2Object(new JSONObject(rspJSONString));
				//返回错误码、提示信息、数据
				ret = new DAOReturnObject(Integer.parseInt((String)map.get("code")), (String)map.get("msg"), map.get("res"));
			} catch (JSONException e) {
				Log.e("M-Client", "接收数据出错!",e);
				throw new MClientException("接收数据出错:" + e.getMessage(), e);
			}
			

		}catch(Exception e){
			// Catches the MClientException rethrows above as well as parse and cast errors, giving
			// null data.
			ret = new DAOReturnObject(99, e.getMessage(), null);
		}

		return ret;
	}
	@Override
	protected void onProgressUpdate(String... values) {
		//把当前任务进度信息显示在UI上
		listener.setProgressMessage(values[0]);
	}
	/**
	 * Only code 0 reaches onSuccess; a server code such as 1 goes to onError with its msg and res.
	 */
	protected void onPostExecute(DAOReturnObject result) {
		//如果是成功调用
		if(result.getReturnCode()==0){
			this.listener.onSuccess(result);
		}else{
			//如果是错误调用
			listener.onError(result);
		}
	}
}
