/*
 * Gives JDBC row-by-row access to rows the server returns. Every positioning call goes through
 * moveTo, which works with 0-based row indexes and asks the statement's message filler for a new
 * block whenever the wanted row lies outside the held block. Getters take the raw bytes of a
 * column in the current row, preferring values kept in rsValueHash. They pass those bytes, with
 * the column's type, precision, scale and the server encoding, to NdsGetValue for conversion.
 * Updates are staged per column as encoded NdsParamValue objects and sent with the row index and
 * an action flag through updateResultSet. When built from a statement, the result set becomes that
 * statement's current result set and shares its row cache.
 */
package sgcc.nds.jdbc.driver;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Result set over the rows of an NdsResultSetCache. A statement's result set holds one block of
 * rows at a time and fetches the block holding the wanted row; a metadata result set holds all
 * its rows.
 */
public class NdsResultSet implements ResultSet {
	/** 0-based index of the current row: -1 before the first, the row count after the last. */
	long currentRow = -1;
	/** 0-based index of the first row held in the cache. */
	long startRow = 0;
	/** Values kept by updateRow ("row+1/column") and rows deleted ("row+1"), see updateResultSet. */
	HashMap<String, NdsParamValue> rsValueHash = null;

	/**
	 * Passed to the getters when the column is NULL, so they never receive a null array; wasNull
	 * and type() tell them the value is NULL.
	 */
	private static final byte[] EMPTY = new byte[0];
	/**
	 * Null for a result set built only from a cache; the statement constructor sets it.
	 */
	private NdsStatement stmt = null;
	private final NdsConnection conn;
	/**
	 * The block of rows currently held: cache.getRows() rows starting at startRow.
	 */
	private NdsResultSetCache cache;
	private final NdsField[] fields;
	/**
	 * Total rows reported by the server; fixed for the life of this result set, and the bound for
	 * all positioning.
	 */
	private final long rowCount;
	/**
	 * Built with null by the cache constructor and replaced with one built on the owning statement
	 * when there is one.
	 */
	private NdsGetValue getter;
	/**
	 * Set by every value() call; it drives both type() and wasNull().
	 */
	private boolean wasNull = false;
	private boolean closed = false;
	/**
	 * Parallel per-column arrays: updated[i] marks column i+1 as staged, and updateValues[i] holds
	 * its encoded value.
	 */
	private final boolean[] updated;
	private final NdsParamValue[] updateValues;

	public NdsResultSet(NdsStatement stmt, NdsInfo info) {
		// Starts from the statement's current cache, which may still be null; moveTo creates one
		// at the first fetch.
		this(stmt.rsCache, info, stmt.connection);
		this.stmt = stmt;
		getter = new NdsGetValue(stmt);
		// Registers this object as the statement's current result set, which execute() reports on.
		stmt.currentRs = this;
	}

	public NdsResultSet(NdsResultSetCache cache, NdsInfo info, NdsConnection conn) {
		this.cache = cache;
		this.conn = conn;
		// Missing column descriptions mean zero columns, so every column index then fails the
		// range check in value().
		fields = info.getColumnsInfo() == null ? new NdsField[0] : info.getColumnsInfo();
		rowCount = info.getRowCount();
		// With no statement, conversion runs with a getter built on null.
		getter = new NdsGetValue(null);
		updated = new boolean[fields.length];
		updateValues = new NdsParamValue[fields.length];
	}

	private void log(String s) {
		// Logs only when the connection's log level is 0.
		if (conn.logLevel == 0)
			conn.log(conn + "" + stmt + this + s);
	}

	/** Moves to the 0-based row, fetching the block that starts there when the cache lacks it. */
	private boolean moveTo(long row) throws SQLException {
		// clearLobs runs on the held block before every move, whether or not the row changes or
		// the move succeeds.
		if (cache != null)
			cache.clearLobs();
		// A negative target, or any target on an empty result, parks the cursor before the first
		// row; with zero rows even next() leaves currentRow at -1.
		if (row < 0 || rowCount == 0) {
			currentRow = -1;
			return false;
		}
		// Targets past the end park the cursor after the last row: with rowCount 10, absolute(15)
		// targets index 14 and leaves currentRow at 10.
		if (row >= rowCount) {
			currentRow = rowCount;
			return false;
		}
		// A fetch is needed when nothing is cached or the row lies outside startRow to startRow
		// plus the cached count. With startRow 100 and 50 rows held, rows 100..149 are served
		// locally, and row 99 or 150 fetches.
		if (cache == null || row < startRow || row >= startRow + cache.getRows()) {
			if (stmt.rsCache == null)
				stmt.rsCache = new NdsResultSetCache(stmt);
			cache = stmt.rsCache;
			// The fetched block starts at the wanted row, so startRow becomes row. Moving back
			// from index 150 to 149 fetches a block that begins at 149.
			stmt.msgFiller.fetch(stmt, row, this);
			startRow = row;
			// An empty block means the server has no row there, so the cursor moves after the last
			// row.
			if (cache.getRows() == 0) {
				currentRow = rowCount;
				return false;
			}
		}
		// Reached only when the row lies inside the held block, either already there or just
		// fetched.
		currentRow = row;
		return true;
	}

	private byte[] value(int columnIndex) throws SQLException {
		// Fails when the result set is closed, the cursor is off a row, or the index is outside
		// 1..column count.
		if (closed || currentRow < 0 || currentRow >= rowCount || columnIndex < 1
				|| columnIndex > fields.length)
			throw new SQLException("no current row or no column " + columnIndex);
		// The key is the 1-based row and the column, such as "5/2" for column 2 of the row at
		// index 4; a value kept there wins over the cached bytes.
		NdsParamValue kept = rsValueHash == null ? null
				: rsValueHash.get((currentRow + 1) + "/" + columnIndex);
		byte[] v;
		if (kept != null)
			v = kept.getIsInDataNull() ? null : kept.getInValue();
		else
			v = cache.getValue((int) (currentRow - startRow), columnIndex - 1, fields.length);
		wasNull = v == null;
		// NdsGetValue.getBytes reads val.length before it looks at the type
		return wasNull ? EMPTY : v;
	}

	/** The column's type, or Types.NULL when the value just read is NULL. */
	private int type(int columnIndex) {
		return wasNull ? Types.NULL : fields[columnIndex - 1].getJdbcSqlType();
	}

	private int prec(int columnIndex) {
		// Precision and scale come from the column description and are passed unchanged to every
		// conversion.
		return fields[columnIndex - 1].getPrecision();
	}

	private int scale(int columnIndex) {
		return fields[columnIndex - 1].getScale();
	}

	public boolean next() throws SQLException {
		// From before-first (-1) this asks for index 0; after the last it asks for rowCount+1,
		// which stays after the last.
		return moveTo(currentRow + 1);
	}

	public boolean previous() throws SQLException {
		// The clamp makes the target the last row when the cursor is after the last: with rowCount
		// 10 and currentRow 10, the target is 9.
		return moveTo(Math.min(currentRow, rowCount) - 1);
	}

	public boolean absolute(int row) throws SQLException {
		// JDBC rows are 1-based and negative numbers count back from the end. absolute(3) targets
		// index 2, absolute(-1) targets rowCount-1, and absolute(0) targets -1, before the first
		// row.
		return moveTo(row >= 0 ? row - 1 : rowCount + row);
	}

	public boolean relative(int rows) throws SQLException {
		// Any overshoot in either direction is clamped by moveTo to before-first or after-last.
		return moveTo(currentRow + rows);
	}

	public boolean first() throws SQLException {
		return moveTo(0);
	}

	public boolean last() throws SQLException {
		// On an empty result rowCount-1 is -1, so last() moves before the first row and returns
		// false.
		return moveTo(rowCount - 1);
	}

	public void beforeFirst() throws SQLException {
		moveTo(-1);
	}

	public void afterLast() throws SQLException {
		moveTo(rowCount);
	}

	public boolean isBeforeFirst() throws SQLException {
		// These four position tests all return false on an empty result, whatever currentRow
		// holds.
		return rowCount > 0 && currentRow < 0;
	}

	public boolean isAfterLast() throws SQLException {
		return rowCount > 0 && currentRow >= rowCount;
	}

	public boolean isFirst() throws SQLException {
		return rowCount > 0 && currentRow == 0;
	}

	public boolean isLast() throws SQLException {
		return rowCount > 0 && currentRow == rowCount - 1;
	}

	public int getRow() throws SQLException {
		// 0 when the cursor is off a row; otherwise the 1-based number, narrowed to int.
		return currentRow < 0 || currentRow >= rowCount ? 0 : (int) currentRow + 1;
	}

	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	public int findColumn(String columnLabel) throws SQLException {
		for (int i = 0; i < fields.length; i++) {
			// Compares names without regard to case; among duplicate names, the first column wins.
			if (fields[i].getName().equalsIgnoreCase(columnLabel))
				return i + 1;
		}
		throw new SQLException("no column " + columnLabel);
	}

	public String getString(int columnIndex) throws SQLException {
		// value() must run before type(): it checks the position and sets wasNull, which type()
		// reads. Every index getter below keeps this order.
		byte[] v = value(columnIndex);
		return getter.getString(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getBoolean(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding);
	}

	public byte getByte(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getByte(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding);
	}

	public short getShort(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getShort(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding);
	}

	public int getInt(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getInt(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding);
	}

	public long getLong(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getLong(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding);
	}

	public float getFloat(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getFloat(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding);
	}

	public double getDouble(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getDouble(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding);
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getBigDecimal(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getBytes(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding);
	}

	public Date getDate(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		// Date, time and timestamp getters, and getObject, also pass the connection's zero-date
		// setting.
		return getter.getDate(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding, conn.zeroDateTimeBehavior);
	}

	public Time getTime(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getTime(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding, conn.zeroDateTimeBehavior);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getTimestamp(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding, conn.zeroDateTimeBehavior);
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getAsciiStream(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding);
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getBinaryStream(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding);
	}

	public Object getObject(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getObject(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding, conn.zeroDateTimeBehavior);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return getter.getCharacterStream(columnIndex, v, type(columnIndex), prec(columnIndex),
				scale(columnIndex), conn.serverEncoding);
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		// A NULL column gives null directly, without asking NdsGetValue to build a LOB object.
		return wasNull ? null
				: getter.getBlob(columnIndex, v, type(columnIndex), prec(columnIndex), scale(columnIndex));
	}

	public Clob getClob(int columnIndex) throws SQLException {
		byte[] v = value(columnIndex);
		return wasNull ? null
				: getter.getClob(columnIndex, v, type(columnIndex), prec(columnIndex), scale(columnIndex));
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		// Built with stmt, which is null for a result set built only from a cache.
		return new NdsResultSetMetaData(stmt, fields);
	}

	public Statement getStatement() throws SQLException {
		return stmt;
	}

	public int getType() throws SQLException {
		// Without a statement, reports forward-only and read-only.
		return stmt == null ? TYPE_FORWARD_ONLY : stmt.resultSetType;
	}

	public int getConcurrency() throws SQLException {
		return stmt == null ? CONCUR_READ_ONLY : stmt.resultSetConcurrency;
	}

	public void close() throws SQLException {
		// Logs only on the first close. Closing makes value() throw but leaves the cache and the
		// position as they are.
		if (!closed)
			log(".close()");
		closed = true;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	public void clearWarnings() throws SQLException {
	}

	/**
	 * Fetch direction and size are not tracked: the setters do nothing and the getters report
	 * fixed values.
	 */
	public void setFetchDirection(int direction) throws SQLException {
	}

	public int getFetchDirection() throws SQLException {
		return FETCH_FORWARD;
	}

	public void setFetchSize(int rows) throws SQLException {
	}

	public int getFetchSize() throws SQLException {
		return 0;
	}

	/* updatable result sets: values kept per column until updateRow or insertRow sends them */

	private void update(int columnIndex, Object x) throws SQLException {
		// Only the column range is checked here; the cursor position is not, since the row index
		// is sent later by send.
		if (columnIndex < 1 || columnIndex > fields.length)
			throw new SQLException("no column " + columnIndex);
		NdsParamValue v = new NdsParamValue();
		// Encoded now with the column's described type, not the Java type of x. An int staged on a
		// VARCHAR column becomes the text "42" in the server encoding, and x must suit the cast
		// that type's branch makes, such as a Number for INTEGER.
		v.setValue(x, fields[columnIndex - 1].getJdbcSqlType(), conn.serverEncoding);
		updateValues[columnIndex - 1] = v;
		// A later update of the same column replaces the staged value; only the last one is sent.
		updated[columnIndex - 1] = true;
	}

	private void send(int flag) throws SQLException {
		// Sends the staged state with the 0-based currentRow. The flags are cleared only after the
		// call returns; if it throws, they stay set.
		stmt.msgFiller.updateResultSet(stmt, currentRow, flag, updated, updateValues,
				fields.length, fields, this);
		cancelRowUpdates();
	}

	public void updateRow() throws SQLException {
		log(".updateRow()");
		// The action flag is 3 for update, 2 for delete and 1 for insert, passed unchanged to
		// updateResultSet.
		send(3);
	}

	public void deleteRow() throws SQLException {
		log(".deleteRow()");
		send(2);
	}

	public void insertRow() throws SQLException {
		log(".insertRow()");
		send(1);
	}

	public void moveToInsertRow() throws SQLException {
		// Insert row and current row share the same staging arrays and currentRow is left as is;
		// insertRow therefore sends the current index with flag 1.
		cancelRowUpdates();
	}

	public void moveToCurrentRow() throws SQLException {
		cancelRowUpdates();
	}

	public void cancelRowUpdates() throws SQLException {
		// Only the flags are reset; old values stay in updateValues but are no longer marked as
		// updated.
		Arrays.fill(updated, false);
	}

	public boolean rowUpdated() throws SQLException {
		if (rsValueHash == null)
			return false;
		// Scans keys for the "row/" prefix; the slash keeps row 1 from matching keys of row 12.
		for (String key : rsValueHash.keySet()) {
			if (key.startsWith((currentRow + 1) + "/"))
				return true;
		}
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		// A deleted row is keyed by its 1-based number alone, such as "5" for currentRow 4.
		return rsValueHash != null && rsValueHash.containsKey(String.valueOf(currentRow + 1));
	}

	public boolean rowInserted() throws SQLException {
		return false;
	}

	public void updateNull(int columnIndex) throws SQLException {
		// Null stages SQL NULL: setValue marks it null with empty bytes.
		update(columnIndex, null);
	}

	public void updateNull(String columnLabel) throws SQLException {
		update(findColumn(columnLabel), null);
	}

	/**
	 * scaleOrLength is ignored; the value is encoded with the column's type.
	 */
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		update(columnIndex, x);
	}

	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	public String getString(String columnLabel) throws SQLException {
		// Label getters resolve the column with findColumn and delegate to the index form, so an
		// unknown label throws before any row check.
		return getString(findColumn(columnLabel));
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return getAsciiStream(findColumn(columnLabel));
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return getBinaryStream(findColumn(columnLabel));
	}

	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		// The primitive is boxed, and update encodes it with the column's described type.
		update(columnIndex, x);
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		update(columnIndex, x);
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		update(columnIndex, x);
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		update(columnIndex, x);
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		update(columnIndex, x);
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		update(columnIndex, x);
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		update(columnIndex, x);
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		update(columnIndex, x);
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		update(columnIndex, x);
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		update(columnIndex, x);
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		update(columnIndex, x);
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		update(columnIndex, x);
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		update(columnIndex, x);
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		update(columnIndex, x);
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		update(findColumn(columnLabel), x);
	}

	/**
	 * The remaining getters and updaters, and refreshRow, cursor name and holdability, throw
	 * SQLFeatureNotSupportedException.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Ref getRef(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Array getArray(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Ref getRef(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Array getArray(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Date getDate(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Date getDate(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Time getTime(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Time getTime(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public URL getURL(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public URL getURL(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRef(int columnIndex, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRef(String columnLabel, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(int columnIndex, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(String columnLabel, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(int columnIndex, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(String columnLabel, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateArray(int columnIndex, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateArray(String columnLabel, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public RowId getRowId(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public RowId getRowId(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRowId(int columnIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateRowId(String columnLabel, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(int columnIndex, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(String columnLabel, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public NClob getNClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public NClob getNClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public String getNString(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public String getNString(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Reader getNCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Reader getNCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateClob(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void updateNClob(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }

	/**
	 * Unwrapping is not offered: unwrap throws and isWrapperFor reports false.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return false; }
}
