/*
 * Holds the first handshake packet, a version-match flag plus version and message strings. getBuf
 * converts it to bytes and getVersionMsg converts it back, both through PktBuf and in the same
 * field order.
 */
package sgcc.nds.jdbc.pkt;

/**
 * Handshake step 1 (packet type 1), both directions: [byte match][str version][str message].
 */
public class VersionMsg {
	private boolean versionMatch;
	private String version;
	private String message;

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void setVersionMatch(boolean versionMatch) {
		this.versionMatch = versionMatch;
	}

	public boolean isVersionMatch() {
		return versionMatch;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public byte[] getBuf() {
		return new PktBuf().putByte(versionMatch ? 1 : 0).putStr(version).putStr(message).toBytes();
	}

	public static VersionMsg getVersionMsg(byte[] buf, int off, int len) {
		PktBuf in = new PktBuf(buf, off);
		VersionMsg m = new VersionMsg();
		// Any non-zero first byte counts as a match, and the strings follow at off + 1.
		m.versionMatch = in.getByte() != 0;
		m.version = in.getStr();
		m.message = in.getStr();
		return m;
	}
}
