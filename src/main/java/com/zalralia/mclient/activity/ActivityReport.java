/*
 * Shows a server-rendered report in a WebView. onCreate takes a report id and a list of filter
 * maps from the intent extras. It builds a servlet URL with one query parameter per filter. It
 * copies the cookies held by MServerJsonDAO into the WebView cookie manager for that URL, then
 * loads it. Any setup failure shows the exception text, and the screen closes when the dialog is
 * dismissed.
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

import com.rentaza.mclient.common.FieldUtil;
import com.rentaza.mclient.common.UICreator;
import com.rentaza.mclient.dao.MServerJsonDAO;
import com.rentaza.mclient.dao.MServerSettingInfoDAO;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class ActivityReport extends ActivityBase {

	private WebView webview;

	// 报表Id
	private String reportDefId;

	// 报表查询参数
	private ArrayList filter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Bundle extras = getIntent().getExtras();
			// Without extras, filter stays null and the loop below throws, which ends in the error
			// dialog.
			if (extras != null) {
				reportDefId = extras.getString("reportDefId");
				filter = (ArrayList) extras.get("filter");
			}

			// 填充报表显示画面
			setContentView(R.layout.report);
			
			// 画面Title的设定
			UICreator.setTitleView(this, "", true, null, null);

			// 获取报表显示画面
			webview = (WebView) findViewById(R.id.webview);
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setJavaScriptEnabled(true);

			// 报表URL
			String serverUrl = MServerSettingInfoDAO.getInstance().getUrl();
			// The report id is appended without encoding.
			String url = serverUrl
					+ "/beapp/AppPageServlet?__action=forward_report&__report_def_id="
					+ reportDefId;

			// 组装报表各查询参数Url
			for (int i = 0; i < filter.size(); i++) {
				// When present, "rfld" is appended to "fld" (for example "a" and "b" give "ab");
				// "type" must parse as an integer.
				Map fil = (Map) filter.get(i);
				String fld = (String) fil.get("fld");
				String value = (String) fil.get("value");
				String type = (String) fil.get("type");
				if (fil.get("rfld") != null) {
					fld = (String) fil.get("fld") + (String) fil.get("rfld");
				}
				fld = FieldUtil.getQueryName(fld, Integer.parseInt(type));
				// The one-argument encode uses the platform default charset; a space becomes "+".
				url += "&" + fld + "=" + URLEncoder.encode(value);
			}

			// 设置报表Cookies、Url
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager
					.getInstance();
			cookieManager.setAcceptCookie(true);
			// Each cookie is copied with its domain and synced before loadUrl, so the report
			// request carries them.
			for (Cookie ck : MServerJsonDAO.getCookieStore().getCookies()) {
				CharSequence cookie = ck.getName()
						+ "=" + ck.getValue() 
						+ "; domain=" + ck.getDomain();
				cookieManager.setCookie(url, cookie.toString());
				CookieSyncManager.getInstance().sync();
			}
			Log.d("M-Client", "loadUrl:" + url);
			webview.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(this).setTitle("错误信息")
					.setMessage(e.toString())
					.setNeutralButton("关闭", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dlg, int arg1) {
							ActivityReport.this.finish();
						}
					}).show();
		}
	}
}
