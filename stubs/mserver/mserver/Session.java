/*
 * A stand-in for the business server ("MServer"): one client session (cookie MSESSIONID).
 */
package mserver;

/** A session exists from the first login attempt or captcha request; it is logged in once userId is set. */
public final class Session {
	public final String id;
	volatile String partyId;
	volatile String userId;
	volatile String role;
	volatile boolean guest;
	volatile String openudid;
	volatile String imsi;
	/** The login captcha issued to this session, for captchaParty; used once. */
	volatile String captcha;
	volatile String captchaParty;
	volatile long captchaTime;

	Session(String id) {
		this.id = id;
	}

	public boolean loggedIn() {
		return userId != null;
	}

	public String partyId() {
		return partyId;
	}

	public String userId() {
		return userId;
	}

	/** The menu set of the user (users.json "role"). */
	public String role() {
		return role;
	}

	public boolean guest() {
		return guest;
	}
}
