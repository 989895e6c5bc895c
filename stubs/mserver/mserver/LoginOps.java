/*
 * A stand-in for the business server ("MServer"): login, the login captcha, logout and the menus.
 */
package mserver;

import java.util.Base64;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * users.json: {partyId: {users: [{userId, password, captcha: Boolean, guest: Boolean, sms: Boolean,
 * mobile, role}]}}; a guest user logs in without a password; an sms user gets nck "2"
 * and a dynamic password by SMS, and is logged in by the op authcode (SmsOps). menus.json: {partyId:
 * {role: {app: [menu], sct: [shortcut]}}}, where a menu item is {id, label, icon, url?, showc?, login?,
 * items?: [menu]} and items are what getMenuOfApp (below a top item) and getSubMenu (below a deeper
 * item) answer; a top item with "login": true asks a guest to log in as a member (code "4").
 */
public class LoginOps implements Area {
	static final String USERS = "users.json";
	static final String MENUS = "menus.json";

	@Override
	public void register(Routes routes) {
		routes.op("login", false, this::login);
		routes.op("getLoginAuthCode", false, this::getLoginAuthCode);
		routes.op("logout", true, this::logout);
		routes.op("getMenuOfApp", true, this::getMenuOfApp);
		routes.op("getSubMenu", true, this::getSubMenu);
	}

	/** {partyId, userId, pwd, openudid, imsi, authCode} */
	Object login(Call c) throws Exception {
		String partyId = c.str("partyId");
		String userId = c.str("userId");
		String pwd = c.str("pwd");
		String authCode = c.str("authCode");
		if (partyId == null || partyId.length() == 0) {
			throw new Fault("1", "会员名不能为空!");
		}
		if (userId == null || userId.length() == 0) {
			throw new Fault("1", "用户名不能为空!");
		}
		partyId = party(c.store, partyId);
		JSONObject user = findUser(c.store.object(USERS).getJSONObject(partyId), userId);
		if (user == null && "guest".equals(userId)) {
			throw new Fault("1", "该会员不允许游客登录!");
		}
		boolean guest = user != null && user.optBoolean("guest");
		if (user == null || (!guest && !user.optString("password").equals(pwd == null ? "" : pwd))) {
			throw new Fault("1", "用户名或密码错误!");
		}
		Session s = c.openSession();
		JSONObject res = new JSONObject();
		res.put("ldt", c.store.lastChange());
		if (user.optBoolean("captcha")) {
			// the code issued to this session is good for one try
			String issued = partyId.equals(s.captchaParty) ? s.captcha : null;
			s.captcha = null;
			s.captchaParty = null;
			if (authCode == null || authCode.trim().length() == 0 || !authCode.trim().equals(issued)) {
				c.msg(authCode == null || authCode.trim().length() == 0 ? "请输入验证码" : "验证码错误，请重新输入");
				res.put("nck", "1");
				return res;
			}
		}
		// an SMS user is logged in once the dynamic password sent to the phone comes back (SmsOps)
		boolean sms = user.optBoolean("sms");
		s.partyId = partyId;
		s.userId = sms ? null : user.optString("userId");
		s.guest = guest;
		s.role = user.optString("role", guest ? "guest" : "member");
		s.openudid = c.str("openudid");
		s.imsi = c.str("imsi");
		JSONObject menus = menusOf(c, s);
		if (sms) {
			SmsOps.send(c, s, user);
		}
		res.put("nck", sms ? "2" : "0");
		res.put("app", items(menus.optJSONArray("app")));
		res.put("sct", copy(menus.optJSONArray("sct")));
		return res;
	}

	/** {partyId}: the captcha image (PNG, base64) of a new code, kept in the session for the next login. */
	Object getLoginAuthCode(Call c) throws Exception {
		String partyId = party(c.store, c.need("partyId"));
		Session s = c.openSession();
		String code = Captcha.newCode();
		s.captcha = code;
		s.captchaParty = partyId;
		s.captchaTime = System.nanoTime();
		System.out.println("[mserver] login captcha for " + partyId + ": " + code);
		return Base64.getEncoder().encodeToString(Captcha.png(code));
	}

	/** {}: ends the session. */
	Object logout(Call c) {
		c.endSession();
		return null;
	}

	/** {id}: the items below the top menu item id; code "4" for a guest at an item with "login": true. */
	Object getMenuOfApp(Call c) throws Exception {
		String id = c.need("id");
		JSONObject item = find(menusOf(c, c.session()).optJSONArray("app"), id, false);
		if (item == null) {
			throw new Fault("1", "菜单" + id + "不存在或无权访问!");
		}
		if (item.optBoolean("login") && c.session().guest()) {
			throw new Fault("4", "请先登录会员帐号!");
		}
		return items(item.optJSONArray("items"));
	}

	/** {id}: the items below the menu item id at a lower level. */
	Object getSubMenu(Call c) throws Exception {
		String id = c.need("id");
		JSONArray top = menusOf(c, c.session()).optJSONArray("app");
		JSONObject item = null;
		for (int i = 0; top != null && item == null && i < top.length(); i++) {
			item = find(top.getJSONObject(i).optJSONArray("items"), id, true);
		}
		if (item == null) {
			throw new Fault("1", "菜单" + id + "不存在或无权访问!");
		}
		return items(item.optJSONArray("items"));
	}

	/**
	 * The party's key in users.json, matched without regard to case (the client keeps ids in lower
	 * case); a Fault "1" when there is none.
	 */
	static String party(Store store, String partyId) throws Fault {
		for (Iterator<String> it = store.object(USERS).keys(); it.hasNext();) {
			String key = it.next();
			if (key.equalsIgnoreCase(partyId)) {
				return key;
			}
		}
		throw new Fault("1", "会员名" + partyId + "不存在!");
	}

	/** The user userId of the party (users.json), matched without regard to case, or null. */
	static JSONObject findUser(JSONObject party, String userId) {
		JSONArray users = party.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject u = users.optJSONObject(i);
			if (u != null && userId.equalsIgnoreCase(u.optString("userId"))) {
				return u;
			}
		}
		return null;
	}

	/** The menu set {app, sct} of the session's party and role. */
	private static JSONObject menusOf(Call c, Session s) {
		JSONObject party = c.store.object(MENUS).optJSONObject(s.partyId);
		JSONObject menus = party == null ? null : party.optJSONObject(s.role);
		return menus == null ? new JSONObject() : menus;
	}

	/** The item with this id in list (and, when deep, below it). */
	private static JSONObject find(JSONArray list, String id, boolean deep) throws JSONException {
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			if (id.equals(item.optString("id"))) {
				return item;
			}
			if (deep) {
				JSONObject below = find(item.optJSONArray("items"), id, true);
				if (below != null) {
					return below;
				}
			}
		}
		return null;
	}

	/** Menu items as the client gets them: without their sub-items. */
	private static JSONArray items(JSONArray list) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = new JSONObject(list.getJSONObject(i).toString());
			item.remove("items");
			out.put(item);
		}
		return out;
	}

	private static JSONArray copy(JSONArray list) throws JSONException {
		return list == null ? new JSONArray() : new JSONArray(list.toString());
	}
}
