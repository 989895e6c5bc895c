/*
 * A stand-in for the business server ("MServer"): the table of what it answers.
 */
package mserver;

import java.util.HashMap;
import java.util.Map;

/** Operations of the JSON servlet by "op", and plain paths by "METHOD /path". */
public final class Routes {

	/** Computes the reply's res; throws Fault for an error reply. */
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	static final class Route {
		final boolean session;
		final Handler handler;

		Route(boolean session, Handler handler) {
			this.session = session;
			this.handler = handler;
		}
	}

	final Map<String, Route> ops = new HashMap<String, Route>();
	final Map<String, Route> paths = new HashMap<String, Route>();

	/** session: the call needs a logged-in session, else the reply is code "3". */
	public void op(String name, boolean session, Handler handler) {
		if (ops.put(name, new Route(session, handler)) != null) {
			throw new IllegalStateException("op registered twice: " + name);
		}
	}

	public void path(String method, String path, boolean session, Handler handler) {
		if (paths.put(method + " " + path, new Route(session, handler)) != null) {
			throw new IllegalStateException("path registered twice: " + method + " " + path);
		}
	}
}
