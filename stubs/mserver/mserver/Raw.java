/*
 * A stand-in for the business server ("MServer"): a reply that is no JSON.
 */
package mserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;

/**
 * What a handler returns for a page or an image: sent as it is, with its content type, instead of {code, msg, res}
 * (which the server sends through it as well).
 */
public final class Raw {
	final String type;
	final byte[] bytes;

	public Raw(String type, byte[] bytes) {
		this.type = type;
		this.bytes = bytes;
	}

	void send(HttpExchange ex, int status) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
