// Part of the stand-in for the database server (stubs/, see README), not of the driver.
package standin;

// Part of the stand-in server (tests only, not the driver): message queue commands 25 (enqueue) and
// 26 (dequeue) of one session. Messages live in table AQ.MESSAGES of the session's H2 database and
// are written and removed on the session's own connection, so the client's commit and rollback apply.

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import sgcc.nds.jdbc.aq.AQConstants;
import sgcc.nds.jdbc.aq.AQDequeueOptions;
import sgcc.nds.jdbc.dbaccess.NdsMsg;

public class AqHandler {
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Connection h2;
	private boolean tableChecked;

	public AqHandler(Connection h2) {
		this.h2 = h2;
	}

	// Request: 40 byte 1, queue name (int len + text), options (int len + entries), properties
	// (int len + type/len/value entries), payload (int len + bytes). Reply: 40 message id (len + bytes).
	public NdsMsg enqueue(NdsMsg req) throws SQLException {
		int off = 41;
		int len = req.getInt(off);
		String queue = req.getString(off + 4, len);
		off += 4 + len;
		off += 4 + req.getInt(off);
		int propLen = req.getInt(off);
		byte[] props = req.getBytes(off + 4, propLen);
		String correlation = null;
		List<String> recipients = new ArrayList<>();
		for (int p = off + 4, end = p + propLen; p < end; p += 8 + req.getInt(p + 4)) {
			int type = req.getInt(p);
			if (type == AQConstants.ATTR_CORRELATION) {
				correlation = req.getString(p + 8, req.getInt(p + 4));
			} else if (type == AQConstants.ATTR_RECIPIENT_LIST) {
				// count, then per agent: name (id, len, text), address (id, len, text), protocol (id, 4, int)
				int q = p + 12;
				for (int i = req.getInt(p + 8); i > 0; i--) {
					int nameLen = req.getInt(q + 4);
					recipients.add(req.getString(q + 8, nameLen));
					q += 8 + nameLen;
					q += 8 + req.getInt(q + 4) + 12;
				}
			}
		}
		off += 4 + propLen;
		byte[] payload = req.getBytes(off + 4, req.getInt(off));
		byte[] id = new byte[16];
		RANDOM.nextBytes(id);

		checkTable();
		try (PreparedStatement ps = h2.prepareStatement("INSERT INTO AQ.MESSAGES(MSG_ID, QUEUE, CORRELATION, RECIPIENTS, PROPERTIES, PAYLOAD) VALUES (?, ?, ?, ?, ?, ?)")) {
			ps.setBytes(1, id);
			ps.setString(2, queue);
			ps.setString(3, correlation);
			if (recipients.isEmpty()) {
				ps.setNull(4, Types.ARRAY);
			} else {
				ps.setArray(4, h2.createArrayOf("VARCHAR", recipients.toArray()));
			}
			// kept as enqueued: the dequeue reply carries the same entries
			ps.setBytes(5, props);
			ps.setBytes(6, payload);
			ps.executeUpdate();
		}
		NdsMsg reply = new NdsMsg();
		reply.setLength(Wire.putBytes(reply, 40, id));
		return reply;
	}

	// Request: 40 byte 1, queue name (int len + text), options (int len + type/len/value entries).
	// Reply: 44 properties (int len + entries as enqueued), payload and message id (len + bytes each).
	public NdsMsg dequeue(NdsMsg req) throws SQLException {
		int off = 41;
		int len = req.getInt(off);
		String queue = req.getString(off + 4, len);
		off += 4 + len;
		String consumer = null;
		String correlation = null;
		int wait = 0;
		boolean browse = false;
		for (int p = off + 4, end = p + req.getInt(off); p < end; p += 8 + req.getInt(p + 4)) {
			int type = req.getInt(p);
			if (type == AQConstants.ATTR_CONSUMER_NAME) {
				consumer = req.getString(p + 8, req.getInt(p + 4));
			} else if (type == AQConstants.ATTR_CORRELATION) {
				correlation = req.getString(p + 8, req.getInt(p + 4));
			} else if (type == AQConstants.ATTR_WAIT) {
				wait = req.getInt(p + 8);
			} else if (type == AQConstants.ATTR_DEQ_MODE) {
				browse = req.getInt(p + 8) == AQDequeueOptions.DequeueMode.BROWSE.getCode();
			}
		}

		checkTable();
		// a message without recipients goes to any consumer; READ COMMITTED hides other sessions' uncommitted rows
		String sql = "SELECT SEQ, MSG_ID, PROPERTIES, PAYLOAD FROM AQ.MESSAGES WHERE QUEUE = ?"
				+ " AND (RECIPIENTS IS NULL OR ARRAY_CONTAINS(RECIPIENTS, ?))"
				+ (correlation != null ? " AND CORRELATION = ?" : "") + " ORDER BY SEQ FETCH FIRST ROW ONLY";
		long deadline = wait < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + wait * 1000L;
		while (true) {
			try (PreparedStatement ps = h2.prepareStatement(sql)) {
				ps.setString(1, queue);
				ps.setString(2, consumer);
				if (correlation != null) {
					ps.setString(3, correlation);
				}
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						long seq = rs.getLong(1);
						byte[] id = rs.getBytes(2);
						byte[] props = rs.getBytes(3);
						byte[] payload = rs.getBytes(4);
						if (browse || remove(seq)) {
							NdsMsg reply = new NdsMsg();
							int end = Wire.putBytes(reply, 44, props);
							end = Wire.putBytes(reply, end, payload);
							reply.setLength(Wire.putBytes(reply, end, id));
							return reply;
						}
					}
				}
			}
			if (System.currentTimeMillis() >= deadline) {
				throw new SQLException("no message for consumer " + consumer + " in queue " + queue, "02000");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new SQLException(e);
			}
		}
	}

	// false when another session has taken the row meanwhile
	private boolean remove(long seq) throws SQLException {
		try (PreparedStatement ps = h2.prepareStatement("DELETE FROM AQ.MESSAGES WHERE SEQ = ?")) {
			ps.setLong(1, seq);
			return ps.executeUpdate() == 1;
		}
	}

	// DDL commits the session's transaction, so the table is created only when it is missing
	private void checkTable() throws SQLException {
		if (tableChecked) {
			return;
		}
		try (PreparedStatement ps = h2.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) {
			ps.setString(1, "AQ");
			ps.setString(2, "MESSAGES");
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				if (rs.getInt(1) == 0) {
					try (Statement st = h2.createStatement()) {
						st.execute("CREATE SCHEMA IF NOT EXISTS AQ");
						st.execute("CREATE TABLE IF NOT EXISTS AQ.MESSAGES(SEQ BIGINT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,"
								+ " MSG_ID BINARY(16) NOT NULL, QUEUE VARCHAR NOT NULL, CORRELATION VARCHAR,"
								+ " RECIPIENTS VARCHAR ARRAY, PROPERTIES VARBINARY, PAYLOAD VARBINARY)");
					}
				}
			}
		}
		tableChecked = true;
	}
}
