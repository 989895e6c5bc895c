/*
 * Downloads a package file by POSTing to the URL given as the task's first argument, and writes
 * the response body to a fixed file on external storage. The same URL string is also sent as the
 * request body, and its byte length is recorded through MServerSettingInfoDAO and MClientFunction.
 * doInBackground returns 0 on success, or 1 on a non-200 status or any exception. onPostExecute
 * then calls the listener's onSuccess only when the result is 0 and the file exists; otherwise it
 * calls onError. Both calls pass null.
 */
package com.rentaza.mclient.dao;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.rentaza.mclient.common.MClientFunction;

import java.io.File;
import java.io.FileOutputStream;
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

public class AsyncDownloadApkTask extends AsyncTask<String, String, Integer> {

	private static String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Must be assigned before execute, because onPostExecute calls it without a null check.
	 */
	DAOAsyncListener listener;

	@Override
	protected Integer doInBackground(String... loginIfo) {

		int result = 0;
		try {
			Log.d("url", loginIfo[0]);
			HttpPost httppost = new HttpPost(loginIfo[0]);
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

				// -- do download --
				HttpResponse response = httpclient.execute(httppost,
						localContext);
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				    // Request error
					result = 1;
				} else {
					 
					String packageFilePath = Environment
							.getExternalStorageDirectory().getPath();
					// Must match the path that onPostExecute checks; renaming the file in one
					// place alone would make every download report an error.
					File file = new File(packageFilePath, "MClientV4.1.apk");  
				    // Removing the old copy before reading the body means a failed read leaves no
				    // file, so onPostExecute cannot mistake a stale download for success.
				    if (file.exists()) {  
				        file.delete();  
				    }  
					
					// The whole body is buffered in memory before anything is written.
					byte[] b = EntityUtils.toByteArray(response.getEntity());
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(b, 0, b.length);
					} finally {
						fos.close();
					}
				}
			} catch (ClientProtocolException e) {
				result = 1;
				e.printStackTrace();
			} catch (IOException e) {
				result = 1;
				e.printStackTrace();
			}
		} catch (Exception e) {
			result = 1;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {

		String packageFilePath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(packageFilePath, "MClientV4.1.apk");
		// Both conditions are needed, because a 0 result alone does not prove the file was
		// written.
		if(result == 0 && file.exists()) {
			listener.onSuccess(null);
		} else {
			listener.onError(null);
		}
	}
}
