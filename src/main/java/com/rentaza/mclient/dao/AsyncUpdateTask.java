/*
 * Fetches the update list by POSTing the JSON string given as the first argument to the configured
 * server's /beapp/updatelist path, then parses the JSON reply into a Map through JsonUtil. The
 * request's byte length is recorded through MServerSettingInfoDAO and MClientFunction before
 * sending. doInBackground leaves the map null on a non-200 status or any exception. onPostExecute
 * turns a null map into onError with code -1 and a failure message; otherwise it wraps the map in
 * a DAOReturnObject with code 0 and passes it to onSuccess.
 */
package com.rentaza.mclient.dao;

import android.os.AsyncTask;
import android.util.Log;

import com.rentaza.mclient.common.JsonUtil;
import com.rentaza.mclient.common.MClientFunction;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AsyncUpdateTask extends
		AsyncTask<String, String, Map<String, Object>> {

	private static String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Must be assigned before execute, because onPostExecute dereferences it unconditionally.
	 */
	DAOAsyncListener listener;

	@SuppressWarnings("unchecked")
	@Override
	protected Map<String, Object> doInBackground(String... loginIfo) {

		Map<String, Object> result = null;
		try {
			String mserver = MServerSettingInfoDAO.getInstance().getUrl();
			// The server URL is used as a prefix as is; no separator is added beyond the path's
			// leading slash.
			String url = mserver + "/beapp/updatelist";
			Log.d("url", url);
			HttpPost httppost = new HttpPost(url);
			StringEntity se = new StringEntity(loginIfo[0], DEFAULT_ENCODING);
			// -- Calc request stream length --
			MServerSettingInfoDAO.getInstance().setStreamInfo(
					MClientFunction.getFileDir(),
					loginIfo[0].getBytes(DEFAULT_ENCODING).length, "req");
			MClientFunction.setReqCurrentStream(loginIfo[0].getBytes(
					DEFAULT_ENCODING).length);
			// -- logging request JSON --
			Log.d("M-Client", "request JSON:\n" + loginIfo[0]);

			httppost.setEntity(se);
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type",
					"application/x-www-form-urlencoded");

			try {
				// -- Create Http client --
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();

				// -- request update list --
				HttpResponse response = httpclient.execute(httppost,
						localContext);
				// A non-200 reply leaves result null and logs nothing; onPostExecute reports it as
				// a failure.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					// Request error
				} else {

					String resultJSON = EntityUtils.toString(
							response.getEntity(), "UTF-8");
					// Malformed JSON throws JSONException, which the outer handler catches, so
					// result stays null.
					JSONObject object = new JSONObject(resultJSON);

					// If the conversion does not yield a Map, the cast throws before result is
					// assigned, and the outer catch leaves it null.
					result = (Map<String, Object>) JsonUtil
							.json2Object(object);

					// log HTTP response
					Log.d("M-Client", "response JSON:\n"
							+ result.toString());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {

		// 请求失败、应答不是200或解析失败时result为null
		if (result == null) {
			listener.onError(new DAOReturnObject(-1, "获取更新列表失败!", null));
			return;
		}
		DAOReturnObject object = new DAOReturnObject(0, "", result);
		listener.onSuccess(object);
	}
}
