/*
 * A stand-in for the business server ("MServer"): what a handler sees of one request.
 */
package mserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

public final class Call {
	public final MServer server;
	public final Store store;
	/** The operation (JSON servlet) or null (plain path). */
	public final String op;
	/** The JSON body of an operation, or the query parameters of a plain path. */
	public final JSONObject args;
	/** The raw request body. */
	public final String body;
	final HttpExchange exchange;
	private Session session;
	String msg = "";

	Call(MServer server, HttpExchange exchange, String op, JSONObject args, String body, Session session) {
		this.server = server;
		this.store = server.store();
		this.exchange = exchange;
		this.op = op;
		this.args = args;
		this.body = body;
		this.session = session;
	}

	/** The argument as a string; null when absent or JSON null. */
	public String str(String name) {
		Object v = args.opt(name);
		return v == null || v == JSONObject.NULL ? null : v.toString();
	}

	/** The argument as a string; a Fault "2" when absent. */
	public String need(String name) throws Fault {
		String v = str(name);
		if (v == null) {
			throw new Fault("2", "缺少参数: " + name);
		}
		return v;
	}

	/** The session named by the request's cookie, or null. */
	public Session session() {
		return session;
	}

	/** The request's session, or a new one whose cookie goes with this reply. */
	public Session openSession() {
		if (session == null) {
			session = server.newSession();
			exchange.getResponseHeaders().add("Set-Cookie", MServer.COOKIE + "=" + session.id + "; Path=/");
		}
		return session;
	}

	public void endSession() {
		if (session != null) {
			server.endSession(session);
			session = null;
		}
	}

	/** The msg of a successful reply. */
	public void msg(String msg) {
		this.msg = msg;
	}

	public String remoteAddress() {
		return exchange.getRemoteAddress().getAddress().getHostAddress();
	}
}
