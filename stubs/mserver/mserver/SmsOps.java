/*
 * A stand-in for the business server ("MServer"): the SMS dynamic password of a login (nck "2") and the op
 * authcode that brings it back.
 */
package mserver;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sms.json (written to the work copy): the SMS that the server sent, oldest first: [{time, from, to, body,
 * session, userId, code, used}]. The body starts with the six-digit code, which the client reads off it.
 */
public class SmsOps implements Area {
	static final String FILE = "sms.json";
	/** The number that the server's SMS come from. */
	static final String SENDER = "10086042";
	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public void register(Routes routes) {
		routes.op("authcode", false, this::authcode);
	}

	/** Sends the user (users.json "mobile") a new dynamic password for the session's login. */
	static void send(Call c, Session s, JSONObject user) throws JSONException {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JSONObject sms = new JSONObject();
		sms.put("from", SENDER);
		sms.put("to", user.optString("mobile"));
		sms.put("body", code + "是您的登录动态密码，请勿泄露。");
		sms.put("session", s.id);
		sms.put("userId", user.optString("userId"));
		sms.put("code", code);
		sms.put("used", false);
		c.store.log(FILE, sms);
		System.out.println("[mserver] SMS to " + sms.optString("to") + ": " + sms.optString("body"));
	}

	/** {filename: the code from the SMS}: logs the session's user in when it is the code last sent for it. */
	Object authcode(Call c) throws Exception {
		String code = c.need("filename").trim();
		Session s = c.session();
		synchronized (c.store) {
			JSONArray all = c.store.array(FILE);
			JSONObject last = null;
			for (int i = 0; s != null && i < all.length(); i++) {
				if (s.id.equals(all.getJSONObject(i).optString("session"))) {
					last = all.getJSONObject(i);
				}
			}
			if (last == null || last.optBoolean("used")) {
				throw new Fault("3", "会话已失效，请重新登录!");
			}
			if (!last.optString("code").equals(code)) {
				throw new Fault("1", "动态密码错误，请重新输入!");
			}
			last.put("used", true);
			c.store.write(FILE, all);
			s.userId = last.optString("userId");
		}
		return null;
	}
}
