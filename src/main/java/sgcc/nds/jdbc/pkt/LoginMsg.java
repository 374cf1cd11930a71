/*
 * Holds the third handshake packet: an accept flag, user, password, message and three ints. getBuf
 * serialises it and getLoginMsg parses it, both through PktBuf. The format carries no field names
 * or tags, so both methods must keep the same field order; reordering one side shifts every later
 * read.
 */
package sgcc.nds.jdbc.pkt;

/**
 * Handshake step 3 (packet type 4), both directions: [byte accept][str user][str password]
 * [str message][int count][int time][int cacheSize].
 */
public class LoginMsg {
	private boolean connAccept;
	private String user;
	private String password;
	private String message;
	private int count;
	private int time;
	private int cacheSize;

	public void setUser(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setConnAccept(boolean connAccept) {
		this.connAccept = connAccept;
	}

	public boolean isConnAccept() {
		return connAccept;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getTime() {
		return time;
	}

	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public byte[] getBuf() {
		// The accept flag takes one byte, 1 or 0, and the three ints follow the strings as 4
		// little-endian bytes each.
		return new PktBuf().putByte(connAccept ? 1 : 0).putStr(user).putStr(password).putStr(message)
				.putInt(count).putInt(time).putInt(cacheSize).toBytes();
	}

	public static LoginMsg getLoginMsg(byte[] buf, int off, int len) {
		PktBuf in = new PktBuf(buf, off);
		LoginMsg m = new LoginMsg();
		// Any non-zero byte reads as accepted, not just 1.
		m.connAccept = in.getByte() != 0;
		m.user = in.getStr();
		m.password = in.getStr();
		m.message = in.getStr();
		m.count = in.getInt();
		m.time = in.getInt();
		m.cacheSize = in.getInt();
		return m;
	}
}
