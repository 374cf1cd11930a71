/*
 * Carries the second handshake packet's four fields and converts them to and from bytes through
 * PktBuf. getBuf writes result, database, application and message in that order, and
 * getDatabaseMsg reads them back in that same order, so the two must be changed together.
 */
package sgcc.nds.jdbc.pkt;

/**
 * Handshake step 2 (packet type 2), both directions: [int result][str database][str application]
 * [str message].
 */
public class DatabaseMsg {
	private int result;
	private String database;
	private String application;
	private String message;

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getDatabase() {
		return database;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getApplication() {
		return application;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * A null string field is written as length -1 and reads back as null.
	 */
	public byte[] getBuf() {
		return new PktBuf().putInt(result).putStr(database).putStr(application).putStr(message).toBytes();
	}

	public static DatabaseMsg getDatabaseMsg(byte[] buf, int off, int len) {
		PktBuf in = new PktBuf(buf, off);
		DatabaseMsg m = new DatabaseMsg();
		m.result = in.getInt();
		m.database = in.getStr();
		m.application = in.getStr();
		m.message = in.getStr();
		return m;
	}
}
