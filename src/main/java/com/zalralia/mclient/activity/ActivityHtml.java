/*
 * Loads a page from the configured server into a WebView and gives the WebView the session cookies
 * held by the JSON DAO's cookie store, so the page opens under the same server session. The path
 * comes from the "url" extra and is joined to the server address under "/beapp/". Any exception
 * during setup shows a dialog whose close button finishes the activity.
 */
package com.zalralia.mclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.MServerJsonDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class ActivityHtml extends ActivityBase {	
	private WebView webview;
	private ArrayList filter;
	private String url;
	private String reportDefId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Android requires window features to be requested before setContentView, which
			// follows below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        Bundle extras = getIntent().getExtras();

			if (extras != null) {
				url = extras.getString("url");
			}
			setContentView(R.layout.report);
			
			//设置标题
			UICreator.setTitleView(this, "", true, null, null);
			
			webview = (WebView) findViewById(R.id.webview);
			
			webview.getSettings().setBuiltInZoomControls(true);
			
			webview.getSettings().setJavaScriptEnabled(true);

			String serverUrl = MServerSettingInfoDAO.getInstance().getUrl();
			String myurl = serverUrl+"/beapp/"+url;

			Log.d("myurl",myurl);
			//设置cookie
			CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);        
            List<Cookie> cookies= MServerJsonDAO.getCookieStore().getCookies();  
            int i=0;
            for (Cookie cookie : cookies) {  
            	Log.d("i",i+""); i++;
            	// Each cookie is rebuilt as "name=value; domain=d" and bound to the full page
            	// address.
            	String cookstring=cookie.getName() + "=" + cookie.getValue()+ "; domain=" + cookie.getDomain();
	        	cookieManager.setCookie(myurl, cookstring);  	  
	        	CookieSyncManager.getInstance().sync();           
            } 
			Log.d("M-Client", "loadUrl:" + url);
			
			// Loading happens only after all cookies are set and synced, so the first request
			// already carries them.
			webview.loadUrl(myurl);
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(this)
			.setTitle("信息提示")
			.setMessage(e.toString())
			.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
		}
	}
}
