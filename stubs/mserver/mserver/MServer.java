/*
 * A stand-in for the business server ("MServer") that the client talks to; the real one is not in
 * this tree. It listens on 127.0.0.1 only and computes every reply from the request and its data
 * folder (see README.md next to this folder's data/).
 */
package mserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP side: starts and stops the server, keeps the sessions, and hands each request to the
 * handler that an area registered for it.
 */
public final class MServer {

	/** Every area of the server, one line each; a later area adds its own line. */
	static final Area[] AREAS = {
		new LoginOps(),
		new MessageOps(),
		new StatisticsOps(),
		new FileOps(),
		new SmsOps(),
		new MenuOps(),
		new FormOps(),
		new ReportOps(),
		new ListOps(),
	};

	/** The JSON servlet: the body's "op" names the operation. */
	static final List<String> OP_PATHS = Arrays.asList(
		"/beapp/MobileCommunicationServletV4",
		"/beapp/SSLMobileCommunicationServlet");

	static final String COOKIE = "MSESSIONID";

	/** Stands in data for the address the client reached the server at (a reply carries the full address). */
	static final String SERVER = "${server}";

	private static final SecureRandom RANDOM = new SecureRandom();

	private final Routes routes = new Routes();
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final Store store;
	private final HttpServer http;
	private final ExecutorService executor;

	private MServer(int port, File dataDir) throws IOException {
		store = new Store(dataDir);
		for (Area area : AREAS) {
			area.register(routes);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "mserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port) over a work copy of dataDir. */
	public static MServer start(int port, File dataDir) throws IOException {
		MServer server = new MServer(port, dataDir);
		server.http.start();
		System.out.println("MServer (stand-in) listening on " + server.url() + " data " + dataDir
			+ " (work copy " + server.store.dir() + ")");
		return server;
	}

	/** Usage: MServer [port [dataDir]]; port 0 = any free port, dataDir defaults to stubs/mserver/data. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File data = new File(args.length > 1 ? args[1] : "stubs/mserver/data");
		final MServer server = start(port, data);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		Thread.currentThread().join();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address to type into the client's server setting. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public Store store() {
		return store;
	}

	/** Stops listening and removes the work copy of the data. */
	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		store.delete();
	}

	/** The bodies that POST /statistics/count received, oldest first. */
	public List<String> statistics() {
		List<String> list = new ArrayList<String>();
		JSONArray records = (JSONArray) store.read(StatisticsOps.FILE);
		if (records != null) {
			for (int i = 0; i < records.length(); i++) {
				list.add(records.optJSONObject(i).optString("body"));
			}
		}
		return list;
	}

	/** The login captcha code last issued for the party (what the user reads off the image), or null. */
	public String captchaOf(String partyId) {
		Session last = null;
		for (Session s : sessions.values()) {
			if (s.captcha != null && partyId.equals(s.captchaParty)
					&& (last == null || s.captchaTime > last.captchaTime)) {
				last = s;
			}
		}
		return last == null ? null : last.captcha;
	}

	Session newSession() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder id = new StringBuilder();
		for (byte x : b) {
			id.append(String.format("%02x", x & 0xff));
		}
		Session s = new Session(id.toString());
		sessions.put(s.id, s);
		return s;
	}

	void endSession(Session s) {
		sessions.remove(s.id);
	}

	private Session sessionOf(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String part : header.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && COOKIE.equals(kv[0])) {
						Session s = sessions.get(kv[1].trim());
						if (s != null) {
							return s;
						}
					}
				}
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		String code = "0";
		String msg = "";
		Object res = null;
		String op = null;
		int status = 200;
		try {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			Routes.Route route;
			JSONObject args;
			if (OP_PATHS.contains(path)) {
				if (!"POST".equals(method)) {
					throw new Fault("2", "请使用POST提交");
				}
				try {
					args = new JSONObject(body);
				} catch (JSONException e) {
					throw new Fault("2", "请求数据不是JSON对象");
				}
				op = args.optString("op", "");
				route = routes.ops.get(op);
				if (route == null) {
					throw new Fault("2", "不支持的操作: " + op);
				}
			} else {
				route = routes.paths.get(method + " " + path);
				if (route == null) {
					status = 404;
					throw new Fault("2", "找不到: " + method + " " + path);
				}
				args = query(ex.getRequestURI().getRawQuery());
			}
			Call call = new Call(this, ex, op, args, body, sessionOf(ex));
			if (route.session && (call.session() == null || !call.session().loggedIn())) {
				throw new Fault("3", "会话已失效，请重新登录!");
			}
			res = route.handler.handle(call);
			msg = call.msg;
			if (res instanceof Raw) {
				System.out.println("[mserver] " + method + " " + path + " -> " + ((Raw) res).type);
				((Raw) res).send(ex, 200);
				return;
			}
		} catch (Fault f) {
			code = f.code;
			msg = f.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			code = "9";
			msg = "服务器处理出错: " + e;
		}
		System.out.println("[mserver] " + method + " " + path + (op == null ? "" : " op=" + op)
			+ " -> " + code + (msg.length() == 0 ? "" : " " + msg));
		JSONObject reply = new JSONObject();
		byte[] out;
		try {
			reply.put("code", code);
			reply.put("msg", msg);
			reply.put("res", res == null ? JSONObject.NULL : res);
			out = reply.toString().replace(SERVER, "http://" + host(ex)).getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		new Raw("application/json;charset=UTF-8", out).send(ex, status);
	}

	/** host:port as the request names it. */
	private String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host != null ? host : "127.0.0.1:" + port();
	}

	private static JSONObject query(String raw) throws UnsupportedEncodingException, JSONException {
		JSONObject args = new JSONObject();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				if (pair.length() > 0) {
					String[] kv = pair.split("=", 2);
					args.put(URLDecoder.decode(kv[0], "UTF-8"),
						kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
		}
		return args;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}
}
