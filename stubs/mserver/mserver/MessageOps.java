/*
 * A stand-in for the business server ("MServer"): the message poll (ServicePopMessage).
 */
package mserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * messages.json: {partyId: [{to?: [userId], title, time ("yyyy-MM-dd HH:mm:ss"), content, url}]};
 * a message without "to" is for every user of the party.
 */
public class MessageOps implements Area {
	static final String FILE = "messages.json";

	@Override
	public void register(Routes routes) {
		routes.path("GET", "/beapp/message", true, this::message);
	}

	/**
	 * GET /beapp/message[?ctime=]: {r: [{title, time, content, url}] newer than ctime, ctime: the newest time
	 * as yyyyMMddHHmmss}; the client sends ctime back URL-encoded.
	 */
	Object message(Call c) throws Exception {
		Session s = c.session();
		String ctime = c.str("ctime");
		JSONArray all = c.store.object(FILE).optJSONArray(s.partyId());
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			JSONArray to = m.optJSONArray("to");
			boolean mine = to == null;
			for (int j = 0; to != null && j < to.length(); j++) {
				mine |= s.userId().equals(to.optString(j));
			}
			if (mine && (ctime == null || stamp(m.optString("time")).compareTo(ctime) > 0)) {
				found.add(m);
			}
		}
		Collections.sort(found, (a, b) -> a.optString("time").compareTo(b.optString("time")));
		JSONArray r = new JSONArray();
		String newest = ctime;
		for (JSONObject m : found) {
			JSONObject item = new JSONObject();
			item.put("title", m.optString("title"));
			item.put("time", m.optString("time"));
			item.put("content", m.optString("content"));
			item.put("url", m.optString("url"));
			r.put(item);
			newest = stamp(m.optString("time"));
		}
		JSONObject res = new JSONObject();
		res.put("r", r);
		res.put("ctime", newest == null ? JSONObject.NULL : newest);
		return res;
	}

	/** "yyyy-MM-dd HH:mm:ss" as yyyyMMddHHmmss. */
	static String stamp(String time) {
		return time.replaceAll("\\D", "");
	}
}
