/*
 * Implements JDBC prepared statements. The constructor has the server prepare the SQL and keeps
 * the returned descriptions. Each setter encodes its Java value with NdsParamValue.toBytes and
 * stores it in the matching described parameter. Execution sends the whole params array together
 * with the prepare info and installs the reply as the current result. Batching copies the
 * parameters at each addBatch and sends all rows in one call. Streams, readers, Blobs and Clobs
 * are read fully into memory before binding.
 */
package sgcc.nds.jdbc.driver;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A statement prepared on the server with its descriptions; params are the described parameters
 * and carry the values sent with each execute.
 */
public class NdsPreparedStatement extends NdsStatement implements PreparedStatement {
	/**
	 * Same array object as info.getParamsInfo(): index i holds JDBC parameter i+1, and values
	 * bound here are the ones execute sends.
	 */
	NdsParameter[] params;
	NdsInfo info;
	private final String sql;
	/**
	 * One copy of params per addBatch call, emptied after every executeBatch.
	 */
	private final ArrayList<NdsParameter[]> paramBatch = new ArrayList<NdsParameter[]>();

	NdsPreparedStatement(NdsConnection conn, String sql, int type, int concurrency)
			throws SQLException {
		super(conn, type, concurrency, false);
		this.sql = sql;
		// Logged before the prepare call, so the SQL appears in the log even when preparing fails.
		connection.log(this + ".prepare(" + sql + ")");
		info = msgFiller.prepareSQL(this, sql, 1);
		// A statement with no parameter markers may come back without a parameter array. An empty
		// array keeps params.length and the loops over params valid.
		if (info.getParamsInfo() == null)
			info.setParamsInfo(new NdsParameter[0]);
		params = info.getParamsInfo();
	}

	NdsParameter param(int index) throws SQLException {
		// JDBC indexes are 1-based: with 3 parameters, 1..3 map to params[0..2], and 0 or 4
		// throws.
		if (index < 1 || index > params.length)
			throw new SQLException("invalid parameter index " + index);
		return params[index - 1];
	}

	private void set(int index, int jdbcType, Object x, String encoding) throws SQLException {
		// A null x binds SQL NULL without calling the encoder. The original object is kept as
		// well, so the execute log line can show it.
		param(index).setIn(jdbcType, x == null ? null : NdsParamValue.toBytes(x, jdbcType, encoding), x);
	}

	private void set(int index, int jdbcType, Object x) throws SQLException {
		set(index, jdbcType, x, connection.serverEncoding);
	}

	/** CLOB data travels as UTF-16LE on connection type 1, else in the server encoding. */
	private void clob(int index, String s) throws SQLException {
		set(index, Types.CLOB, s, connection.getSvrConnType() == 1 ? "UTF-16LE" : connection.serverEncoding);
	}

	/**
	 * A negative length reads to the end of the stream; otherwise at most length bytes are read,
	 * fewer if the stream ends first. A null stream yields null, which the caller then binds as
	 * SQL NULL.
	 */
	private static byte[] read(InputStream in, long length) throws SQLException {
		try {
			return in == null ? null : length < 0 ? in.readAllBytes() : in.readNBytes((int) length);
		}
		catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	private static String read(Reader in, long length) throws SQLException {
		if (in == null)
			return null;
		StringWriter w = new StringWriter();
		try {
			// Copies char by char until length chars are held or the reader ends. Length 5 over
			// "abcdefg" keeps "abcde".
			if (length < 0)
				in.transferTo(w);
			else
				for (int c; w.getBuffer().length() < length && (c = in.read()) != -1;)
					w.write(c);
		}
		catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
		return w.toString();
	}

	private void run() throws SQLException {
		connection.log(this + ".execute(" + sql + ") " + Arrays.toString(params));
		// The earlier result is cleared before the new reply is installed by setResult.
		clearResult();
		setResult(msgFiller.executePrepared(this, params, info));
	}

	public boolean execute() throws SQLException {
		run();
		// True only when the reply left a result set in currentRs; an update or other statement
		// gives false.
		return currentRs != null;
	}

	public ResultSet executeQuery() throws SQLException {
		run();
		return currentRs;
	}

	public int executeUpdate() throws SQLException {
		run();
		return getUpdateCount();
	}

	public void addBatch() throws SQLException {
		// Each parameter is cloned, so later setXxx calls on params leave queued rows as they
		// were. Object.clone is shallow and the value arrays are shared, but setIn replaces the
		// array rather than writing into it.
		NdsParameter[] row = new NdsParameter[params.length];
		for (int i = 0; i < row.length; i++)
			row[i] = params[i].copy();
		paramBatch.add(row);
	}

	public void addBatch(String sql) throws SQLException {
		throw new SQLException("addBatch(String) cannot be called on a prepared statement");
	}

	public void clearBatch() throws SQLException {
		paramBatch.clear();
	}

	public int[] executeBatch() throws SQLException {
		connection.log(this + ".executeBatch(" + sql + ") " + paramBatch.size() + " rows");
		try {
			// An empty batch never reaches the server and returns an empty array, as does a null
			// reply.
			int[] counts = paramBatch.isEmpty() ? null : msgFiller.executePreparedBatch(this, paramBatch, info);
			return counts == null ? new int[0] : counts;
		}
		finally {
			// The finally clears queued rows even when the server call throws, so the next batch
			// starts empty.
			paramBatch.clear();
		}
	}

	public void clearParameters() throws SQLException {
		// clearIn also turns an INOUT parameter back into OUT and keeps its out registration.
		for (NdsParameter p : params)
			p.clearIn();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		NdsField[] columns = info.getColumnsInfo();
		// Column descriptions come from prepare; a statement without columns gives metadata with
		// zero columns instead of null.
		return new NdsResultSetMetaData(this, columns == null ? new NdsField[0] : columns);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return new NdsParameterMetaData(this);
	}

	/**
	 * sqlType is recorded as the parameter's type while its bytes stay empty.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		set(parameterIndex, sqlType, null);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		// typeName is ignored.
		setNull(parameterIndex, sqlType);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		set(parameterIndex, Types.BOOLEAN, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		set(parameterIndex, Types.TINYINT, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		set(parameterIndex, Types.SMALLINT, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		set(parameterIndex, Types.INTEGER, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		set(parameterIndex, Types.BIGINT, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		set(parameterIndex, Types.REAL, x);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		set(parameterIndex, Types.DOUBLE, x);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		set(parameterIndex, Types.DECIMAL, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		set(parameterIndex, Types.VARCHAR, x);
	}

	/** A parameter described as BLOB or LONGVARBINARY keeps its type: its bytes go as LOB data. */
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		// Reads the type last recorded for this parameter: the described type, unless an earlier
		// setter replaced it, since every bind records its own type.
		int type = param(parameterIndex).getJdbcSqlType();
		set(parameterIndex, type == Types.BLOB || type == Types.LONGVARBINARY ? type : Types.VARBINARY, x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		set(parameterIndex, Types.DATE, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		set(parameterIndex, Types.TIME, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		set(parameterIndex, Types.TIMESTAMP, x);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		// Byte arrays, Blobs and Clobs take the paths that respect LOB types. Other values map by
		// runtime class, and any unlisted class, such as java.util.UUID, goes as VARCHAR through
		// toString. Null goes as Types.NULL with empty bytes.
		if (x instanceof byte[])
			setBytes(parameterIndex, (byte[]) x);
		else if (x instanceof Blob)
			setBlob(parameterIndex, (Blob) x);
		else if (x instanceof Clob)
			setClob(parameterIndex, (Clob) x);
		else
			set(parameterIndex, x == null ? Types.NULL : x instanceof Integer ? Types.INTEGER
					: x instanceof Long ? Types.BIGINT : x instanceof Short ? Types.SMALLINT
					: x instanceof Byte ? Types.TINYINT : x instanceof Boolean ? Types.BOOLEAN
					: x instanceof Float ? Types.REAL : x instanceof Double ? Types.DOUBLE
					: x instanceof BigDecimal ? Types.DECIMAL : x instanceof Date ? Types.DATE
					: x instanceof Time ? Types.TIME : x instanceof Timestamp ? Types.TIMESTAMP
					: Types.VARCHAR, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		// targetSqlType matters only for null; a non-null value is typed by its own class.
		if (x == null)
			setNull(parameterIndex, targetSqlType);
		else
			setObject(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength)
			throws SQLException {
		// scaleOrLength is ignored.
		setObject(parameterIndex, x, targetSqlType);
	}

	/**
	 * The whole stream is read into memory and bound as BLOB bytes.
	 */
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		set(parameterIndex, Types.BLOB, read(x, -1));
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		set(parameterIndex, Types.BLOB, read(x, length));
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		set(parameterIndex, Types.BLOB, read(x, length));
	}

	/**
	 * Blob.getBytes is 1-based, and the length is cast to int, so the whole LOB is read into one
	 * array.
	 */
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		set(parameterIndex, Types.BLOB, x == null ? null : x.getBytes(1, (int) x.length()));
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		set(parameterIndex, Types.BLOB, read(inputStream, -1));
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		set(parameterIndex, Types.BLOB, read(inputStream, length));
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		// The reader's content is collected into one String, and clob then encodes it as a CLOB
		// value.
		clob(parameterIndex, read(reader, -1));
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		clob(parameterIndex, read(reader, length));
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		clob(parameterIndex, read(reader, length));
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		// getSubString is 1-based and reads the whole Clob as one String.
		clob(parameterIndex, x == null ? null : x.getSubString(1, (int) x.length()));
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		clob(parameterIndex, read(reader, -1));
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		clob(parameterIndex, read(reader, length));
	}

	/**
	 * Calendar-based setters and the stream, N-type, ref, array, URL, rowid and XML setters below
	 * all throw SQLFeatureNotSupportedException.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	@Deprecated
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setRef(int parameterIndex, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setArray(int parameterIndex, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setURL(int parameterIndex, URL x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setRowId(int parameterIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNString(int parameterIndex, String value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNClob(int parameterIndex, NClob value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
