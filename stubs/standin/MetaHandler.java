// Part of the stand-in for the database server (stubs/, see README), not of the driver.
package standin;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import sgcc.nds.jdbc.dbaccess.NdsMsg;
import sgcc.nds.jdbc.driver.NdsDatabaseMetaData;
import sgcc.nds.jdbc.driver.NdsField;
import sgcc.nds.jdbc.driver.NdsParamValue;

/**
 * Part of the stand-in server: answers the driver's metadata requests (cmd 15 metadata
 * sub-commands, cmd 23 for the next chunk) from H2's DatabaseMetaData, in the driver's layouts
 * (NdsDatabaseMetaData.columns).
 */
public class MetaHandler {

	private static final int CHUNK = 32768; // body of one chunk: rows + 30-byte tail
	private static final int TAIL = 30;

	private final Connection h2;
	private final Map<Integer, ArrayDeque<Chunk>> pending = new HashMap<>();
	private int lastHandle;
	private NdsMsg req;
	private int pos;

	private static class Chunk {
		final ByteArrayOutputStream rows = new ByteArrayOutputStream();
		int count;
	}

	public MetaHandler(Connection h2) {
		this.h2 = h2;
	}

	public NdsMsg handle(NdsMsg req) throws SQLException {
		int cmd = req.getShort(8);
		int handle = req.getStmtId();
		if (cmd != 23) {
			handle = ++lastHandle;
			pending.put(handle, chunks(req));
		}
		ArrayDeque<Chunk> rest = pending.get(handle);
		Chunk c = rest.poll();
		if (rest.isEmpty())
			pending.remove(handle);
		NdsMsg reply = new NdsMsg();
		int len = 40 + c.rows.size() + TAIL;
		Wire.ensure(reply, len);
		reply.setCmd(cmd);
		reply.setStmtId(handle);
		reply.setInt(c.count, 36);
		reply.setColumnCount((short) (rest.isEmpty() ? 1 : 0));
		reply.setInt(0, 26);
		reply.setInt(0, 30);
		reply.setBytes(c.rows.toByteArray(), 0, 40, c.rows.size());
		reply.setLength(len);
		return reply;
	}

	private ArrayDeque<Chunk> chunks(NdsMsg req) throws SQLException {
		int sub = req.getReserved();
		ArrayDeque<Chunk> chunks = new ArrayDeque<>();
		Chunk c = new Chunk();
		chunks.add(c);
		try (ResultSet rs = query(req, sub)) {
			NdsField[] cols = NdsDatabaseMetaData.columns(sub);
			while (rs.next()) {
				byte[][] values = new byte[cols.length][];
				for (int i = 0; i < cols.length; i++) {
					int type = cols[i].getJdbcSqlType();
					Object v = value(rs, i + 1, type);
					values[i] = rs.wasNull() ? null : NdsParamValue.toBytes(v, type, "UTF-8");
				}
				byte[] row = Wire.row(values);
				if (c.count > 0 && c.rows.size() + row.length + TAIL > CHUNK) {
					c = new Chunk();
					chunks.add(c);
				}
				c.rows.writeBytes(row);
				c.count++;
			}
		}
		return chunks;
	}

	/** H2's value re-typed to the driver's column type. */
	private static Object value(ResultSet rs, int col, int type) throws SQLException {
		switch (type) {
		case Types.SMALLINT:
			return rs.getShort(col);
		case Types.INTEGER:
			return rs.getInt(col);
		case Types.BIGINT:
			return rs.getLong(col);
		case Types.BOOLEAN:
			return rs.getBoolean(col);
		default:
			return rs.getString(col);
		}
	}

	/** Arguments in the order and form NdsMsgFiller writes them (product name not "MYSQL"). */
	private ResultSet query(NdsMsg req, int sub) throws SQLException {
		this.req = req;
		pos = 40;
		DatabaseMetaData md = h2.getMetaData();
		switch (sub) {
		case 46:
			return md.getCatalogs();
		case 49:
			return md.getColumnPrivileges(text(), text(), text(), text());
		case 50:
			return md.getColumns(text(), text(), text(), text());
		case 51:
			return md.getCrossReference(text(), text(), text(), text(), text(), text());
		case 57:
			return md.getExportedKeys(text(), text(), text());
		case 60:
			return md.getImportedKeys(text(), text(), text());
		case 61:
			return md.getIndexInfo(text(), text(), text(), integer() != 0, integer() != 0);
		case 83:
			return md.getPrimaryKeys(text(), text(), text());
		case 84:
			return md.getProcedureColumns(text(), text(), text(), text());
		case 85:
			return md.getProcedures(text(), text(), text());
		case 88:
			return md.getSchemas();
		case 97:
			return md.getTablePrivileges(text(), text(), text());
		case 98:
			return md.getTables(text(), text(), text(), types(text()));
		case 300:
			return md.getBestRowIdentifier(text(), text(), text(), integer(), req.getByte(pos) != 0);
		default:
			throw new SQLFeatureNotSupportedException("metadata sub-command " + sub);
		}
	}

	/**
	 * Next text argument. The driver sends "%" for a null catalog or schema; H2 reads a catalog
	 * or a plain schema name literally, so "%" becomes null (any).
	 */
	private String text() {
		String s = Wire.getText(req, pos);
		pos += 4 + Math.max(req.getInt(pos), 0);
		return "%".equals(s) ? null : s;
	}

	private int integer() {
		pos += 4;
		return req.getInt(pos - 4);
	}

	/** 'TABLE', 'VIEW' as the driver joins them. */
	private static String[] types(String list) {
		return list == null ? null : list.replace("'", "").split(", ");
	}
}
