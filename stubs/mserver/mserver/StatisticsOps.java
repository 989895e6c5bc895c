/*
 * A stand-in for the business server ("MServer"): the login statistics (AsyncLoginInfoTask).
 */
package mserver;

import org.json.JSONObject;

/** statistics.json (written to the work copy): [{time, from, body}], one per POST, oldest first. */
public class StatisticsOps implements Area {
	static final String FILE = "statistics.json";

	@Override
	public void register(Routes routes) {
		routes.path("POST", "/statistics/count", false, this::count);
	}

	/** POST /statistics/count with one string as the body: records it; res = the number recorded so far. */
	Object count(Call c) throws Exception {
		JSONObject record = new JSONObject();
		record.put("from", c.remoteAddress());
		record.put("body", c.body);
		return c.store.log(FILE, record);
	}
}
