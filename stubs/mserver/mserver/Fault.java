/*
 * A stand-in for the business server ("MServer"): an error reply.
 */
package mserver;

/** Thrown by a handler: the reply gets this code (a string, not "0") and the message as msg. */
public class Fault extends Exception {
	final String code;

	public Fault(String code, String msg) {
		super(msg);
		this.code = code;
	}
}
