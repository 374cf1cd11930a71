// Part of the stand-in for the database server (stubs/, see README), not of the driver.
package standin;

import static sgcc.nds.jdbc.driver.NdsConnection.*;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import sgcc.nds.jdbc.dbaccess.NdsMsg;
import sgcc.nds.jdbc.driver.NdsParamValue;
import sgcc.nds.jdbc.pkt.DatabaseMsg;
import sgcc.nds.jdbc.pkt.LoginMsg;
import sgcc.nds.jdbc.pkt.VersionMsg;
import sgcc.nds.util.common.Convertion;
import sgcc.nds.util.net.PacketConst;
import sgcc.nds.util.net.PacketHeader;
import sgcc.nds.util.net.PacketNet;
import sgcc.nds.util.net.crypt.Crypt;
import sgcc.nds.util.net.crypt.CryptException;

/**
 * One client connection of the stand-in server: packet framing and encryption as PacketNet does
 * them, the handshake, and the NdsMsg commands carried out on the session's H2 connection.
 */
class Session implements Runnable {
	private static final int BLOCK = 64 * 1024; // row data per execute/fetch reply
	private static final int LOB_CHUNK = 20404;
	private static final String ENCODING = "UTF-8"; // the answer to SUB_SERVER_ENCODING

	private final NdsStandIn server;
	private final Socket socket;
	private OutputStream out;
	private Crypt crypt;
	private int cryptLoad = PacketConst.OPTION_NOCRYPT;
	private String database;
	private Connection h2;
	private MetaHandler meta;
	private AqHandler aq;
	private final Map<Integer, Stmt> stmts = new HashMap<>();
	private final Map<String, Savepoint> savepoints = new HashMap<>();
	private int nextHandle = 1;

	/** A statement handle with its H2 statement and the result the client reads from. */
	private static class Stmt {
		Statement st;
		PreparedStatement ps;
		ResultSet rs;
		int[] types; // wire type codes of rs's columns
		long total; // rows of rs
		final Map<String, Lob> lobs = new HashMap<>(); // "column/row"
		int[] inOut; // parameters of the execution in progress
		int[] paramTypes;
		final ArrayDeque<Integer> pendingLobs = new ArrayDeque<>();
		ByteArrayOutputStream lobData;
	}

	private static class Lob {
		byte[] data; // null for SQL NULL
		int pos; // read position of cmd 20
	}

	Session(NdsStandIn server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	public void run() {
		try {
			PushbackInputStream in = new PushbackInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new BufferedOutputStream(socket.getOutputStream());
			PacketHeader header = new PacketHeader();
			int b;
			while ((b = in.read()) >= 0) {
				in.unread(b);
				header.readHeader(in);
				int type = header.getPacketType();
				int load = header.getPacketCryptLoad();
				byte[] body = new byte[header.getPacketLength() - PacketConst.PACKET_HEADER_LENGTH];
				PacketNet.readFully(in, body, 0, body.length);
				if (type == PacketConst.PACKET_TYPE_CRYPT) {
					if (!keyExchange(body, load))
						break;
					continue;
				}
				cryptLoad = load;
				if (crypt != null && (load == PacketConst.OPTION_CRYPT || load == PacketConst.OPTION_LOGIN_CRYPT && type == 4)) {
					crypt.decrypt(body, 0, body.length);
					body = Arrays.copyOf(crypt.getCryptData(), crypt.getCryptLength());
				}
				packet(type, body);
			}
		} catch (IOException | CryptException e) {
			// connection lost or undecryptable body: end the session
		} finally {
			end();
		}
	}

	private void end() {
		server.closed(socket);
		if (h2 != null) {
			server.sessions.decrementAndGet();
			try {
				h2.close();
			} catch (SQLException e) {
			}
		}
	}

	/** Mirrors the client's Crypt: analyze its 192 bytes, answer with ours; a bad key ends the session. */
	private boolean keyExchange(byte[] body, int load) throws IOException {
		try {
			crypt = new Crypt(server.keys[0].getPath(), server.keys[1].getPath());
			crypt.crypt_pkt_analyze(body, 0, body.length);
			crypt.crypt_pkt_build();
		} catch (CryptException e) {
			return false;
		}
		cryptLoad = load;
		send(PacketConst.PACKET_TYPE_CRYPT, crypt.getCryptData(), crypt.getCryptLength(), 0);
		return true;
	}

	/** Replies are encrypted only when the client both sends and receives encrypted. */
	private void send(int type, byte[] body, int len, int option) throws IOException {
		if (type != PacketConst.PACKET_TYPE_CRYPT && cryptLoad == PacketConst.OPTION_CRYPT) {
			try {
				crypt.encrypt(body, 0, len);
			} catch (CryptException e) {
				throw new IOException(e.getMessage());
			}
			body = crypt.getCryptData();
			len = crypt.getCryptLength();
		}
		PacketHeader h = new PacketHeader();
		h.setPacketType(type);
		h.setPacketLength(len + PacketConst.PACKET_HEADER_LENGTH);
		h.setPacketCryptLoad(cryptLoad);
		h.setPacketOption(option);
		h.sendHeader(out);
		out.write(body, 0, len);
		out.flush();
	}

	private void packet(int type, byte[] body) throws IOException {
		byte[] b;
		switch (type) {
		case 1: {
			VersionMsg v = VersionMsg.getVersionMsg(body, 0, body.length);
			VersionMsg r = new VersionMsg();
			r.setVersion(NdsStandIn.VERSION);
			r.setVersionMatch(NdsStandIn.VERSION.equals(v.getVersion()));
			r.setMessage(r.isVersionMatch() ? "" : "client version " + v.getVersion() + " does not match server version " + NdsStandIn.VERSION);
			b = r.getBuf();
			send(1, b, b.length, 0);
			break;
		}
		case 2: {
			DatabaseMsg d = DatabaseMsg.getDatabaseMsg(body, 0, body.length);
			database = d.getDatabase();
			DatabaseMsg r = new DatabaseMsg();
			r.setDatabase(database);
			r.setApplication(d.getApplication());
			r.setResult(1);
			r.setMessage("");
			b = r.getBuf();
			send(2, b, b.length, 0);
			break;
		}
		case 4:
			b = login(LoginMsg.getLoginMsg(body, 0, body.length)).getBuf();
			// option = connection type 1 + 65535 * db type 0
			send(4, b, b.length, 1 + 65535 * 0);
			break;
		case 8: {
			NdsMsg r = new NdsMsg();
			r.setLength(44);
			r.setInt(0, 26);
			r.setInt(server.sessions.get(), 40);
			send(8, r.getBuffer(), 44, 0);
			break;
		}
		case 5: {
			NdsMsg req = new NdsMsg();
			req.setBuffer(body);
			NdsMsg r;
			try {
				r = command(req);
			} catch (SQLException e) {
				r = error(-5001, e, null);
			} catch (RuntimeException e) {
				r = error(-5001, new SQLException(e.toString(), "HY000"), null);
			}
			send(5, r.getBuffer(), r.getLength(), 0);
			break;
		}
		default:
			break;
		}
	}

	/** The login's user and password are H2's own; H2's refusal message goes back to the client. */
	private LoginMsg login(LoginMsg l) {
		LoginMsg r = new LoginMsg();
		r.setUser(l.getUser());
		Properties p = new Properties();
		p.setProperty("user", l.getUser());
		p.setProperty("password", l.getPassword());
		try {
			h2 = new org.h2.Driver().connect("jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1", p);
			server.sessions.incrementAndGet();
			r.setConnAccept(true);
			r.setMessage("");
			r.setCount(1024);
			r.setTime(0);
			r.setCacheSize(BLOCK);
		} catch (SQLException e) {
			r.setConnAccept(false);
			r.setMessage(e.getMessage());
		}
		return r;
	}

	private NdsMsg command(NdsMsg req) throws SQLException {
		switch (req.getShort(8)) {
		case 3: {
			Stmt s = new Stmt();
			s.st = h2.createStatement(scrollType(req.getInt(40)), concurrency(req.getInt(44)));
			return reply(add(s), 40);
		}
		case 4: {
			Stmt s = stmts.remove(req.getStmtId());
			if (s != null)
				s.st.close();
			return reply(0, 40);
		}
		case 5: {
			Stmt s = stmt(req);
			drop(s);
			boolean isRs = s.st.execute(utf16(req, 44));
			return execReply(s, isRs, isRs ? 0 : s.st.getUpdateCount(), null);
		}
		case 6:
			return prepare(req);
		case 7:
			return executePrepared(req);
		case 8:
			return fetch(req);
		case 9: {
			Stmt s = stmt(req);
			drop(s);
			boolean isRs = s.st.getMoreResults();
			return execReply(s, isRs, isRs ? 0 : s.st.getUpdateCount(), null);
		}
		case 10: {
			String name = Wire.getText(req, 40);
			savepoints.put(name, h2.setSavepoint(name));
			return reply(0, 40);
		}
		case 11:
			h2.releaseSavepoint(savepoints.remove(Wire.getText(req, 40)));
			return reply(0, 40);
		case 12:
			h2.commit();
			return reply(0, 40);
		case 13:
			if (req.getReserved() == 0)
				h2.rollback();
			else
				h2.rollback(savepoints.get(Wire.getText(req, 40)));
			return reply(0, 40);
		case 14:
			return setAttribute(req);
		case 15:
			return getAttribute(req);
		case 16:
			return updateRow(req);
		case 17:
			return batch(req);
		case 18: {
			NdsMsg r = reply(0, 40);
			r.setLength(Wire.putUtf16(r, 40, h2.nativeSQL(utf16(req, 40))));
			return r;
		}
		case 19:
			stmt(req).st.cancel();
			return reply(0, 40);
		case 20:
			return lobChunk(req);
		case 21:
			return lobParameter(req);
		case 22: {
			Lob lob = lob(req);
			lob.pos = 0;
			NdsMsg r = reply(0, 44);
			r.setInt(lob.data == null ? -1 : lob.data.length, 40);
			return r;
		}
		case 23:
			return meta().handle(req);
		case 25:
			return aq().enqueue(req);
		case 26:
			return aq().dequeue(req);
		default:
			throw new SQLException("unknown command " + req.getShort(8), "HY000");
		}
	}

	private MetaHandler meta() {
		if (meta == null)
			meta = new MetaHandler(h2);
		return meta;
	}

	private AqHandler aq() {
		if (aq == null)
			aq = new AqHandler(h2);
		return aq;
	}

	private int add(Stmt s) {
		stmts.put(nextHandle, s);
		return nextHandle++;
	}

	private Stmt stmt(NdsMsg req) throws SQLException {
		Stmt s = stmts.get(req.getStmtId());
		if (s == null)
			throw new SQLException("invalid statement handle " + req.getStmtId(), "HY010");
		return s;
	}

	/**
	 * Fetch by position and LOB reads by row need random access, so a forward-only result set is
	 * created scroll-insensitive in H2; the driver still moves it forward only.
	 */
	private static int scrollType(int type) {
		return type == ResultSet.TYPE_SCROLL_SENSITIVE ? type : ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	private static int concurrency(int c) {
		return c == ResultSet.CONCUR_UPDATABLE ? c : ResultSet.CONCUR_READ_ONLY;
	}

	/** A success reply; stmtId carries value (a handle or a row count), length as given. */
	private static NdsMsg reply(int stmtId, int length) {
		NdsMsg r = new NdsMsg();
		r.setStmtId(stmtId);
		r.setLength(length);
		return r;
	}

	/** -5001 (or -5004 with the update counts done before the failure). */
	private static NdsMsg error(int sqlcode, SQLException e, int[] counts) {
		NdsMsg r = new NdsMsg();
		r.setInt(sqlcode, 26);
		r.setInt(e.getErrorCode(), 30);
		int off = 40;
		if (counts != null) {
			r.setInt(counts.length, off);
			off += 4;
			for (int c : counts) {
				r.setInt(c, off);
				off += 4;
			}
		}
		String state = e.getSQLState() == null ? "" : e.getSQLState();
		off = Wire.putUtf16(r, off, state);
		off = Wire.putUtf16(r, off, state);
		r.setLength(Wire.putUtf16(r, off, e.getMessage() == null ? "" : e.getMessage()));
		return r;
	}

	/** SQL text: int length (NUL included) + UTF-16LE + 2-byte NUL. */
	private static String utf16(NdsMsg m, int off) {
		return m.getString(off + 4, m.getInt(off) - 2, "UTF-16LE");
	}

	private NdsMsg prepare(NdsMsg req) throws SQLException {
		Stmt s = new Stmt();
		s.ps = h2.prepareStatement(utf16(req, 48), scrollType(req.getInt(40)), concurrency(req.getInt(44)));
		s.st = s.ps;
		ParameterMetaData pm = s.ps.getParameterMetaData();
		ResultSetMetaData md = s.ps.getMetaData();
		int params = pm.getParameterCount();
		int columns = md == null ? 0 : md.getColumnCount();
		NdsMsg r = reply(add(s), 48);
		r.setParamNum(params);
		r.setColumnCount((short) columns);
		if (req.getStmtId() != 1) {
			r.setInt(44, 36);
			return r;
		}
		r.setInt(88, 36);
		int off = 48;
		for (int i = 1; i <= params; i++)
			off = putDesc(r, off, wireType(pm.getParameterType(i)), pm.getPrecision(i), pm.getScale(i),
					pm.isNullable(i) != ParameterMetaData.parameterNoNulls, false, pm.getParameterMode(i),
					"", pm.getParameterTypeName(i), "", "", "");
		off = putColumns(r, off, md, columns);
		r.setLength(off);
		return r;
	}

	private NdsMsg executePrepared(NdsMsg req) throws SQLException {
		Stmt s = stmt(req);
		int n = req.getParamNum();
		s.inOut = new int[n];
		s.paramTypes = new int[n];
		s.pendingLobs.clear();
		bind(s, req, 40, n);
		return s.pendingLobs.isEmpty() ? runPrepared(s) : askLob(s);
	}

	/**
	 * Binds one row of parameters (six ints each: index, in/out type, type, precision, scale, data
	 * length; then the inline bytes). LOB parameters (data length 0) wait in pendingLobs.
	 */
	private int bind(Stmt s, NdsMsg req, int off, int n) throws SQLException {
		for (int k = 0; k < n; k++) {
			int i = req.getInt(off);
			int type = req.getInt(off + 8);
			int len = req.getInt(off + 20);
			s.inOut[i] = req.getInt(off + 4);
			s.paramTypes[i] = type;
			off += 24;
			if (len < 0) {
				s.ps.setNull(i + 1, Types.NULL);
			} else if (isLob(type)) {
				s.pendingLobs.add(i);
			} else {
				s.ps.setObject(i + 1, decode(type, req.getBytes(off, len)));
				off += len;
			}
		}
		return off;
	}

	/** sqlcode 99 asks for the data of the next LOB parameter (1-based in paramNum). */
	private static NdsMsg askLob(Stmt s) {
		s.lobData = new ByteArrayOutputStream();
		NdsMsg r = reply(0, 40);
		r.setInt(99, 26);
		r.setParamNum(s.pendingLobs.peek() + 1);
		return r;
	}

	/** cmd 21: a chunk of LOB parameter data; after the last chunk of the last one, execute. */
	private NdsMsg lobParameter(NdsMsg req) throws SQLException {
		Stmt s = stmt(req);
		s.lobData.write(req.getBuffer(), 45, req.getInt(41));
		if (req.getByte(40) != 1)
			return reply(0, 40);
		int i = s.pendingLobs.poll();
		s.ps.setObject(i + 1, decode(s.paramTypes[i], s.lobData.toByteArray()));
		return s.pendingLobs.isEmpty() ? runPrepared(s) : askLob(s);
	}

	/** Out and in/out values are the columns of the first row of the H2 result, in order. */
	private NdsMsg runPrepared(Stmt s) throws SQLException {
		drop(s);
		boolean isRs = s.ps.execute();
		int outs = 0;
		for (int io : s.inOut)
			if (io != 1)
				outs++;
		if (outs == 0)
			return execReply(s, isRs, isRs ? 0 : s.ps.getUpdateCount(), null);
		byte[][] values = new byte[outs][];
		ResultSet rs = isRs ? s.ps.getResultSet() : null;
		if (rs != null && rs.next()) {
			int columns = rs.getMetaData().getColumnCount();
			for (int i = 0, k = 0; i < s.inOut.length; i++) {
				if (s.inOut[i] == 1)
					continue;
				if (k < columns)
					values[k] = outValue(rs, k + 1, s.paramTypes[i]);
				k++;
			}
		}
		if (rs != null)
			rs.close();
		return execReply(s, false, isRs ? 0 : s.ps.getUpdateCount(), values);
	}

	/**
	 * The execute reply: [out values][has-result byte][column descriptors][first block of rows];
	 * rowCount = total rows (or update count), stmtId = rows in this reply, reserved = their offset.
	 */
	private NdsMsg execReply(Stmt s, boolean isRs, long count, byte[][] outs) throws SQLException {
		NdsMsg r = reply(0, 40);
		int off = 40;
		if (outs != null) {
			r.setParamNum(outs.length);
			for (byte[] v : outs) {
				Wire.ensure(r, off + 2 + (v == null ? 0 : v.length));
				r.setShort(v == null ? -1 : v.length, off);
				off += 2;
				if (v != null) {
					r.setBytes(v, 0, off, v.length);
					off += v.length;
				}
			}
		}
		Wire.ensure(r, off + 1);
		if (!isRs) {
			r.setByte(0, off);
			r.setRowCount(count);
			r.setLength(off + 1);
			return r;
		}
		r.setByte(1, off++);
		s.rs = s.st.getResultSet();
		ResultSetMetaData md = s.rs.getMetaData();
		s.types = new int[md.getColumnCount()];
		for (int i = 0; i < s.types.length; i++)
			s.types[i] = wireType(md.getColumnType(i + 1));
		s.total = s.rs.last() ? s.rs.getRow() : 0;
		off = putColumns(r, off, md, s.types.length);
		r.setRowCount(s.total);
		r.setColumnCount((short) s.types.length);
		r.setInt(off, 36);
		r.setStmtId(putRows(s, r, off, 0));
		return r;
	}

	/** Forgets the statement's current result before it runs again. */
	private static void drop(Stmt s) {
		s.rs = null;
		s.lobs.clear();
	}

	private NdsMsg fetch(NdsMsg req) throws SQLException {
		Stmt s = stmt(req);
		long start = req.getLong(40);
		if (s.rs == null || start >= s.total) {
			NdsMsg r = reply(0, 40);
			r.setInt(-5007, 26);
			return r;
		}
		NdsMsg r = reply(0, 40);
		r.setRowCount(start);
		r.setStmtId(putRows(s, r, 40, start));
		return r;
	}

	/** Rows from start (0-based) up to about BLOCK bytes, at least one; sets the length. */
	private int putRows(Stmt s, NdsMsg r, int off, long start) throws SQLException {
		int n = 0;
		int size = 0;
		if (start < s.total && s.rs.absolute((int) start + 1)) {
			do {
				byte[][] values = new byte[s.types.length][];
				for (int i = 0; i < values.length; i++)
					values[i] = rowValue(s.rs, i + 1, s.types[i]);
				byte[] row = Wire.row(values);
				if (n > 0 && size + row.length > BLOCK)
					break;
				Wire.ensure(r, off + row.length);
				r.setBytes(row, 0, off, row.length);
				off += row.length;
				size += row.length;
				n++;
			} while (s.rs.next());
		}
		r.setLength(off);
		return n;
	}

	private int putColumns(NdsMsg r, int off, ResultSetMetaData md, int columns) throws SQLException {
		for (int i = 1; i <= columns; i++)
			off = putDesc(r, off, wireType(md.getColumnType(i)), md.getPrecision(i), md.getScale(i),
					md.isNullable(i) != ResultSetMetaData.columnNoNulls, md.isAutoIncrement(i), 0,
					md.getColumnLabel(i), md.getColumnTypeName(i), md.getTableName(i), md.getSchemaName(i),
					md.getCatalogName(i));
		return off;
	}

	/** Column/parameter descriptor: 26 fixed bytes, then five UTF-16LE strings. */
	private static int putDesc(NdsMsg r, int off, int type, int prec, int scale, boolean nullable,
			boolean identity, int inOut, String... names) {
		byte[][] b = new byte[names.length][];
		int len = 26;
		for (int i = 0; i < names.length; i++) {
			b[i] = (names[i] == null ? "" : names[i]).getBytes(StandardCharsets.UTF_16LE);
			len += b[i].length;
		}
		Wire.ensure(r, off + len);
		r.setInt(type, off);
		r.setInt(prec, off + 4);
		r.setInt(scale, off + 8);
		r.setByte(nullable ? 1 : 0, off + 12);
		r.setByte(identity ? 1 : 0, off + 13);
		r.setShort(inOut, off + 14);
		for (int i = 0; i < b.length; i++)
			r.setShort(b[i].length, off + 16 + 2 * i);
		off += 26;
		for (byte[] x : b) {
			r.setBytes(x, 0, off, x.length);
			off += x.length;
		}
		return off;
	}

	/** Type codes on the wire are java.sql.Types; what NdsGetValue cannot read goes as VARCHAR text. */
	private static int wireType(int t) {
		switch (t) {
		case Types.INTEGER: case Types.BIGINT: case Types.SMALLINT: case Types.TINYINT:
		case Types.BIT: case Types.BOOLEAN: case Types.REAL: case Types.DOUBLE: case Types.FLOAT:
		case Types.CHAR: case Types.VARCHAR: case Types.DECIMAL: case Types.NUMERIC:
		case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.BINARY: case Types.VARBINARY:
		case Types.BLOB: case Types.CLOB: case Types.LONGVARBINARY: case Types.LONGVARCHAR:
			return t;
		default:
			return Types.VARCHAR;
		}
	}

	/** The types NdsGetValue reads through NdsBlob/NdsClob (cmds 20, 22). */
	private static boolean isLob(int t) {
		return t == Types.BLOB || t == Types.CLOB || t == Types.LONGVARBINARY || t == Types.LONGVARCHAR;
	}

	/** A value in the row layout: NdsParamValue.toBytes, LOBs as an empty value (read by cmd 20). */
	private static byte[] rowValue(ResultSet rs, int col, int type) throws SQLException {
		if (isLob(type))
			return rs.getObject(col) == null ? null : new byte[0];
		Object v = value(rs, col, type);
		return v == null ? null : NdsParamValue.toBytes(v, type, ENCODING);
	}

	private static byte[] outValue(ResultSet rs, int col, int type) throws SQLException {
		type = wireType(type);
		Object v;
		if (type == Types.BLOB || type == Types.LONGVARBINARY)
			v = rs.getBytes(col);
		else if (isLob(type))
			v = rs.getString(col);
		else
			v = value(rs, col, type);
		return v == null ? null : NdsParamValue.toBytes(v, type, ENCODING);
	}

	private static Object value(ResultSet rs, int col, int type) throws SQLException {
		Object v;
		switch (type) {
		case Types.INTEGER: v = rs.getInt(col); break;
		case Types.BIGINT: v = rs.getLong(col); break;
		case Types.SMALLINT: v = rs.getShort(col); break;
		case Types.TINYINT: v = rs.getByte(col); break;
		case Types.BIT: case Types.BOOLEAN: v = rs.getBoolean(col); break;
		case Types.REAL: v = rs.getFloat(col); break;
		case Types.DOUBLE: case Types.FLOAT: v = rs.getDouble(col); break;
		case Types.DECIMAL: case Types.NUMERIC: v = rs.getBigDecimal(col); break;
		case Types.DATE: v = rs.getDate(col); break;
		case Types.TIME: v = rs.getTime(col); break;
		case Types.TIMESTAMP: v = rs.getTimestamp(col); break;
		case Types.BINARY: case Types.VARBINARY: v = rs.getBytes(col); break;
		default: v = rs.getString(col); break;
		}
		return rs.wasNull() ? null : v;
	}

	/** Reverse of NdsParamValue.toBytes; CLOB parameter data comes as UTF-16LE (connection type 1). */
	private static Object decode(int type, byte[] b) {
		switch (type) {
		case Types.INTEGER: return Convertion.fourByteToInt(b);
		case Types.BIGINT: return Convertion.eightByteToLong(b);
		case Types.SMALLINT: return Convertion.twoByteToShort(b);
		case Types.TINYINT: return b[0];
		case Types.BIT: case Types.BOOLEAN: return b[0] != 0;
		case Types.REAL: return Float.intBitsToFloat(Convertion.fourByteToInt(b));
		case Types.DOUBLE: case Types.FLOAT: return Double.longBitsToDouble(Convertion.eightByteToLong(b));
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return b;
		case Types.CLOB: return new String(b, StandardCharsets.UTF_16LE);
		default:
			break;
		}
		String text = new String(b, StandardCharsets.UTF_8);
		switch (type) {
		case Types.DECIMAL: case Types.NUMERIC: return new BigDecimal(text);
		case Types.DATE: return Date.valueOf(text);
		case Types.TIME: return Time.valueOf(text);
		case Types.TIMESTAMP: return Timestamp.valueOf(text);
		default: return text;
		}
	}

	/** cmd 16 on the H2 updatable result: flag 1 insert, 2 delete, 3 update the 0-based row. */
	private NdsMsg updateRow(NdsMsg req) throws SQLException {
		Stmt s = stmt(req);
		ResultSet rs = s.rs;
		int flag = req.getInt(40);
		if (flag == 1)
			rs.moveToInsertRow();
		else
			rs.absolute((int) req.getRowCount() + 1);
		if (flag == 2) {
			rs.deleteRow();
		} else {
			for (int off = 44; off < req.getLength();) {
				int col = req.getInt(off) + 1;
				int type = req.getInt(off + 8);
				int len = req.getInt(off + 20);
				off += 24;
				if (len < 0) {
					rs.updateNull(col);
				} else if (type != Types.CLOB && type != Types.BLOB) {
					rs.updateObject(col, decode(type, req.getBytes(off, len)));
					off += len;
				}
			}
			if (flag == 1) {
				rs.insertRow();
				rs.moveToCurrentRow();
			} else {
				rs.updateRow();
			}
		}
		s.lobs.clear();
		return reply(0, 40);
	}

	/**
	 * cmd 17: sub-command 1 = SQL texts, 2 = parameter rows. Entries run one by one and the batch
	 * stops at the first failure, whose reply carries the counts done before it.
	 */
	private NdsMsg batch(NdsMsg req) throws SQLException {
		Stmt s = stmt(req);
		drop(s);
		int rows = (int) req.getRowCount();
		int[] counts = new int[rows];
		int done = 0;
		int off = 40;
		try {
			for (; done < rows; done++) {
				if (req.getReserved() == 1) {
					String sql = utf16(req, off);
					off += 4 + req.getInt(off);
					counts[done] = s.st.executeUpdate(sql);
				} else {
					int n = req.getParamNum();
					s.inOut = new int[n];
					s.paramTypes = new int[n];
					s.pendingLobs.clear();
					off = bind(s, req, off, n);
					// a batch carries no LOB data
					for (int i : s.pendingLobs)
						s.ps.setNull(i + 1, Types.NULL);
					counts[done] = s.ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			return error(-5004, e, Arrays.copyOf(counts, done));
		}
		NdsMsg r = reply(0, 40 + 4 * rows);
		r.setRowCount(rows);
		for (int i = 0; i < rows; i++)
			r.setInt(counts[i], 40 + 4 * i);
		return r;
	}

	/** The LOB at (handle, 0-based column, 0-based row) with its read position. */
	private Lob lob(NdsMsg req) throws SQLException {
		Stmt s = stmt(req);
		int col = req.getColumnCount();
		long row = req.getRowCount();
		String key = col + "/" + row;
		Lob lob = s.lobs.get(key);
		if (lob == null) {
			lob = new Lob();
			s.rs.absolute((int) row + 1);
			if (s.types[col] == Types.CLOB || s.types[col] == Types.LONGVARCHAR) {
				String v = s.rs.getString(col + 1);
				lob.data = v == null ? null : v.getBytes(StandardCharsets.UTF_16LE);
			} else {
				lob.data = s.rs.getBytes(col + 1);
			}
			s.lobs.put(key, lob);
		}
		return lob;
	}

	/** cmd 20: the next chunk from the read position; the last one has reserved = 1. */
	private NdsMsg lobChunk(NdsMsg req) throws SQLException {
		Lob lob = lob(req);
		NdsMsg r = reply(0, 44);
		if (lob.data == null) {
			r.setInt(-1, 40);
			return r;
		}
		int n = Math.min(LOB_CHUNK, lob.data.length - lob.pos);
		r.setLength(Wire.putBytes(r, 40, Arrays.copyOfRange(lob.data, lob.pos, lob.pos + n)));
		lob.pos += n;
		if (lob.pos >= lob.data.length) {
			r.setInt(1, 36);
			lob.pos = 0;
		}
		return r;
	}

	private NdsMsg setAttribute(NdsMsg req) throws SQLException {
		int v = req.getInt(40);
		switch (req.getReserved()) {
		case SUB_CATALOG: h2.setCatalog(Wire.getText(req, 40)); break;
		case SUB_READ_ONLY: h2.setReadOnly(v != 0); break;
		case SUB_AUTOCOMMIT: h2.setAutoCommit(v != 0); break;
		case SUB_ISOLATION: h2.setTransactionIsolation(v); break;
		case SUB_QUERY_TIMEOUT: stmt(req).st.setQueryTimeout(v); break;
		case SUB_MAX_ROWS: stmt(req).st.setMaxRows(v); break;
		default: throw new SQLException("unknown attribute " + req.getReserved(), "HY092");
		}
		return reply(0, 40);
	}

	private NdsMsg getAttribute(NdsMsg req) throws SQLException {
		int sub = req.getReserved();
		switch (sub) {
		case 46: case 49: case 50: case 51: case 57: case 60: case 61: case 83: case 84: case 85:
		case 88: case 97: case 98: case 300:
			return meta().handle(req);
		case SUB_CATALOG: return text(h2.getCatalog());
		case SUB_USER_NAME: return text(h2.getMetaData().getUserName());
		case SUB_PRODUCT_NAME: return text(h2.getMetaData().getDatabaseProductName());
		case SUB_PRODUCT_VERSION: return text(h2.getMetaData().getDatabaseProductVersion());
		case SUB_SERVER_ENCODING: return text(ENCODING);
		case SUB_READ_ONLY: return number(h2.isReadOnly() ? 1 : 0);
		case SUB_AUTOCOMMIT: return number(h2.getAutoCommit() ? 1 : 0);
		case SUB_ISOLATION: return number(h2.getTransactionIsolation());
		case SUB_QUERY_TIMEOUT: return number(stmt(req).st.getQueryTimeout());
		case SUB_MAX_ROWS: return number(stmt(req).st.getMaxRows());
		case SUB_PARAM_SIGNED: return number(stmt(req).ps.getParameterMetaData().isSigned(req.getParamNum()) ? 1 : 0);
		default:
			break;
		}
		Stmt s = stmt(req);
		ResultSetMetaData md = s.rs != null ? s.rs.getMetaData() : s.ps.getMetaData();
		int c = req.getColumnCount() + 1;
		boolean b;
		switch (sub) {
		case SUB_COL_CASE_SENSITIVE: b = md.isCaseSensitive(c); break;
		case SUB_COL_SEARCHABLE: b = md.isSearchable(c); break;
		case SUB_COL_CURRENCY: b = md.isCurrency(c); break;
		case SUB_COL_SIGNED: b = md.isSigned(c); break;
		case SUB_COL_READ_ONLY: b = md.isReadOnly(c); break;
		case SUB_COL_WRITABLE: b = md.isWritable(c); break;
		default: throw new SQLException("unknown attribute " + sub, "HY092");
		}
		return number(b ? 1 : 0);
	}

	private static NdsMsg number(int v) {
		NdsMsg r = reply(0, 44);
		r.setInt(v, 40);
		return r;
	}

	private static NdsMsg text(String s) {
		NdsMsg r = reply(0, 40);
		r.setLength(Wire.putText(r, 40, s == null ? "" : s));
		return r;
	}
}
