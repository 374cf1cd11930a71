/*
 * Reads the OUT and IN/OUT values of a prepared call by parameter index. registerOutParameter
 * marks a parameter through the superclass's param lookup. After execution, each typed getter
 * fetches the parameter through out, which records whether its value was NULL. It then derives the
 * encoding type with type and passes value, type, precision, scale and the connection's
 * serverEncoding to one shared NdsGetValue for conversion. The date, time, timestamp and object
 * getters also pass the connection's zeroDateTimeBehavior; name-based access and several JDBC
 * types throw SQLFeatureNotSupportedException.
 */
package sgcc.nds.jdbc.driver;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * A prepared call: registered OUT (4) and IN/OUT (2) parameters get their values from the execute
 * reply (NdsMsgFiller.getDescAndResultSet) and are read here by index.
 */
public class NdsCallableStatement extends NdsPreparedStatement implements CallableStatement {
	/**
	 * NULL flag of the parameter read last through out; it starts false, so wasNull before any
	 * getter reports false, and each getter call overwrites it.
	 */
	private boolean wasNull = false;
	/**
	 * One converter per statement, built with this statement and shared by every getter.
	 */
	private final NdsGetValue getter = new NdsGetValue(this);

	/**
	 * Package-private: callers get instances from NdsConnection.prepareCall, which passes the
	 * connection, the SQL text and the result set type and concurrency.
	 */
	NdsCallableStatement(NdsConnection conn, String sql, int type, int concurrency)
			throws SQLException {
		super(conn, sql, type, concurrency);
	}

	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		// The false and 0 tell registerOut that no scale was given.
		param(parameterIndex).registerOut(sqlType, false, 0);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		// Here the scale is kept, e.g. registerOutParameter(3, Types.DECIMAL, 2) becomes
		// registerOut(DECIMAL, true, 2).
		param(parameterIndex).registerOut(sqlType, true, scale);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
		// The type name is dropped, so this behaves like the two-argument form.
		registerOutParameter(parameterIndex, sqlType);
	}

	public boolean wasNull() throws SQLException {
		// Reflects only the last out value read; a getter that throws inside param leaves the
		// earlier flag unchanged.
		return wasNull;
	}

	private NdsParameter out(int index) throws SQLException {
		// Sets wasNull from this parameter before any conversion, so type(p), called next, sees
		// the flag for the same parameter.
		NdsParameter p = param(index);
		wasNull = p.isOutNull();
		return p;
	}

	/**
	 * The type the server encoded the out value by: the type sent, that is the registered one for
	 * OUT (REAL goes as DOUBLE, see setParasMsg) and the input's for IN/OUT; NULL when it is NULL.
	 */
	private int type(NdsParameter p) {
		// A NULL out value yields Types.NULL whatever was registered, e.g. an INTEGER out
		// parameter that returned NULL reaches NdsGetValue as NULL.
		if (wasNull)
			return Types.NULL;
		// Any in-out type other than 4 takes getJdbcSqlType, the type recorded for the input, e.g.
		// an IN/OUT parameter registered as INTEGER reports its input's type rather than INTEGER.
		if (p.getInOutType() != 4)
			return p.getJdbcSqlType();
		// For OUT (4) the registered type is used with one mapping: REAL (7) becomes DOUBLE (8),
		// so registerOutParameter(1, Types.REAL) followed by a getter converts from DOUBLE.
		return p.getRegisterParamType() == Types.REAL ? Types.DOUBLE : p.getRegisterParamType();
	}

	public String getString(int parameterIndex) throws SQLException {
		// The out call stays a separate statement ahead of the getter call so wasNull is current
		// when type(p) runs in the argument list.
		NdsParameter p = out(parameterIndex);
		return getter.getString(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding);
	}

	/**
	 * Takes the same path as getString with only the NdsGetValue method changed; NdsGetValue
	 * decides what a NULL gives for a primitive.
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException {
		NdsParameter p = out(parameterIndex);
		return getter.getBoolean(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding);
	}

	public byte getByte(int parameterIndex) throws SQLException {
		NdsParameter p = out(parameterIndex);
		return getter.getByte(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding);
	}

	public short getShort(int parameterIndex) throws SQLException {
		NdsParameter p = out(parameterIndex);
		return getter.getShort(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding);
	}

	public int getInt(int parameterIndex) throws SQLException {
		NdsParameter p = out(parameterIndex);
		return getter.getInt(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding);
	}

	public long getLong(int parameterIndex) throws SQLException {
		NdsParameter p = out(parameterIndex);
		return getter.getLong(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding);
	}

	public float getFloat(int parameterIndex) throws SQLException {
		NdsParameter p = out(parameterIndex);
		return getter.getFloat(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding);
	}

	public double getDouble(int parameterIndex) throws SQLException {
		NdsParameter p = out(parameterIndex);
		// The natural getter for a registered REAL out, since type(p) reports it as DOUBLE.
		return getter.getDouble(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		// Callers wanting a fixed scale can apply BigDecimal.setScale to this result, since the
		// two-argument getBigDecimal throws.
		NdsParameter p = out(parameterIndex);
		return getter.getBigDecimal(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding);
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		NdsParameter p = out(parameterIndex);
		return getter.getBytes(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding);
	}

	public Date getDate(int parameterIndex) throws SQLException {
		NdsParameter p = out(parameterIndex);
		return getter.getDate(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding, connection.zeroDateTimeBehavior);
	}

	public Time getTime(int parameterIndex) throws SQLException {
		// Reads connection.zeroDateTimeBehavior at each call rather than holding a copy.
		NdsParameter p = out(parameterIndex);
		return getter.getTime(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding, connection.zeroDateTimeBehavior);
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		NdsParameter p = out(parameterIndex);
		return getter.getTimestamp(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding, connection.zeroDateTimeBehavior);
	}

	/**
	 * The Java type of the result follows type(p), so a registered REAL out arrives as whatever
	 * NdsGetValue builds for DOUBLE.
	 */
	public Object getObject(int parameterIndex) throws SQLException {
		NdsParameter p = out(parameterIndex);
		return getter.getObject(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding, connection.zeroDateTimeBehavior);
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		// Like getString, this passes serverEncoding but not zeroDateTimeBehavior.
		NdsParameter p = out(parameterIndex);
		return getter.getCharacterStream(parameterIndex, p.getOutValue(), type(p), p.getPrecision(),
				p.getScale(), connection.serverEncoding);
	}

	// by parameter name, and the rest without a protocol counterpart
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The Calendar variants throw, so no time-zone shift through a Calendar is applied; getDate,
	 * getTime and getTimestamp by index are the only temporal paths.
	 */
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Custom type maps are not supported; getObject(int) returns whatever NdsGetValue builds.
	 */
	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Typed retrieval throws; cast the result of getObject(int) instead.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * No LOB, REF, ARRAY, URL, ROWID, NCLOB or SQLXML out value is readable; each of these getters
	 * throws before touching the parameter, so wasNull keeps its earlier value.
	 */
	public Blob getBlob(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Clob getClob(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Ref getRef(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Array getArray(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public URL getURL(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public RowId getRowId(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public NClob getNClob(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The national-character getters throw even though getString and getCharacterStream work by
	 * index.
	 */
	public String getNString(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Reader getNCharacterStream(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Out parameters can be registered only by index, through the three registerOutParameter(int,
	 * ...) forms above.
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public URL getURL(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Every read by name throws; SQLFeatureNotSupportedException extends SQLException, so callers
	 * catching SQLException catch these too.
	 */
	public String getString(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean getBoolean(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public byte getByte(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public short getShort(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getInt(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public long getLong(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public float getFloat(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public double getDouble(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public byte[] getBytes(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Date getDate(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Time getTime(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Timestamp getTimestamp(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Object getObject(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public BigDecimal getBigDecimal(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Ref getRef(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Blob getBlob(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Clob getClob(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Array getArray(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Date getDate(String parameterName, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Time getTime(String parameterName, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public RowId getRowId(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public NClob getNClob(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML getSQLXML(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public String getNString(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Reader getNCharacterStream(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Reader getCharacterStream(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * All setters by name throw; input values are bound by index with the setters inherited from
	 * NdsPreparedStatement.
	 */
	public void setURL(String parameterName, URL val) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * setNull by name throws in both overloads, so NULL inputs also go through the index form.
	 */
	public void setNull(String parameterName, int sqlType) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setBoolean(String parameterName, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setByte(String parameterName, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setShort(String parameterName, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setInt(String parameterName, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setLong(String parameterName, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setFloat(String parameterName, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setDouble(String parameterName, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setString(String parameterName, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setBytes(String parameterName, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The Calendar forms throw as well, so no temporal value can be bound by name.
	 */
	public void setDate(String parameterName, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setTime(String parameterName, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setTimestamp(String parameterName, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The stream setters by name throw with an int length, a long length or none.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * setObject by name throws in all three forms, with or without a target type and scale.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setObject(String parameterName, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * setRowId and the national-character setters by name throw too.
	 */
	public void setRowId(String parameterName, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNString(String parameterName, String value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNCharacterStream(String parameterName, Reader value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNClob(String parameterName, NClob value) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNClob(String parameterName, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The LOB setters by name throw whether given an object, a Reader or an InputStream.
	 */
	public void setClob(String parameterName, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setClob(String parameterName, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setClob(String parameterName, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setBlob(String parameterName, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Like every stub here, it throws without touching any parameter state.
	 */
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
