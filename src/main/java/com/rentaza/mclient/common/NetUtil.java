/*
 * Returns the active network's type name in lower case: "wifi" for Wi-Fi, otherwise the network's
 * extra info string in lower case, or null if any step fails.
 */
package com.rentaza.mclient.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	// 获取手机当前网络类型
	public static final String NetType(Context context) {
		String netType = null;
		try {

			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			netType = info.getTypeName();
			netType = netType.toLowerCase();
			System.out.println("111111111111" + netType);
			if (netType.equals("wifi")) {
				System.out.println("22222222222222222" + netType);
			} else {
				netType = info.getExtraInfo();
				netType = netType.toLowerCase();
				System.out.println("33333333333333" + netType);
			}
		} catch (Exception ex) {
			// Also reached when there is no active network, since getActiveNetworkInfo then
			// returns null and the next dereference throws.
			netType = null;
		}
		return netType;
	}
}
