/*
 * A stand-in for the business server ("MServer"): what the main menu screens call besides the menus
 * (LoginOps serves those): changing the user's password.
 */
package mserver;

import org.json.JSONObject;

/** modifyPassword changes the password of the session's user in users.json (the work copy). */
public class MenuOps implements Area {

	@Override
	public void register(Routes routes) {
		routes.op("modifyPassword", true, this::modifyPassword);
	}

	/** {oldPwd, pwd}: the old password must be the user's; the new one may not be empty. */
	Object modifyPassword(Call c) throws Exception {
		String oldPwd = c.str("oldPwd");
		String pwd = c.str("pwd");
		if (pwd == null || pwd.length() == 0) {
			throw new Fault("1", "新密码不能为空!");
		}
		Session s = c.session();
		synchronized (c.store) {
			JSONObject users = c.store.object(LoginOps.USERS);
			JSONObject party = users.optJSONObject(s.partyId());
			JSONObject u = party == null ? null : LoginOps.findUser(party, s.userId());
			if (u == null) {
				throw new Fault("1", "用户" + s.userId() + "不存在!");
			}
			if (u.optBoolean("guest")) {
				throw new Fault("1", "游客不能修改密码!");
			}
			if (!u.optString("password").equals(oldPwd == null ? "" : oldPwd)) {
				throw new Fault("1", "原密码错误!");
			}
			u.put("password", pwd);
			c.store.write(LoginOps.USERS, users);
		}
		return null;
	}
}
