/*
 * Answers JDBC parameter-metadata questions for one prepared statement from the descriptions its
 * prepare reply filled in. Each lookup goes through the statement's param method, so an index
 * outside 1..count throws SQLException. Signedness is the only question sent to the server: it is
 * asked through the statement's message filler with the statement handle and the 1-based index.
 */
package sgcc.nds.jdbc.driver;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Parameter descriptions of a prepared statement; isSigned is asked of the server.
 */
public class NdsParameterMetaData implements ParameterMetaData {
	private final NdsPreparedStatement stmt;

	NdsParameterMetaData(NdsPreparedStatement stmt) {
		this.stmt = stmt;
	}

	public int getParameterCount() throws SQLException {
		// Reads the statement's live params array, whose length is fixed at prepare time.
		return stmt.params.length;
	}

	public int isNullable(int param) throws SQLException {
		return stmt.param(param).getNullable() ? parameterNullable : parameterNoNulls;
	}

	public boolean isSigned(int param) throws SQLException {
		// Called only for its index check; the result is discarded, so the server query below runs
		// only for a valid index.
		stmt.param(param);
		return stmt.msgFiller.getParamBooleanAttr(stmt.handle, 15, NdsConnection.SUB_PARAM_SIGNED, param);
	}

	public int getPrecision(int param) throws SQLException {
		return stmt.param(param).getPrecision();
	}

	public int getScale(int param) throws SQLException {
		return stmt.param(param).getScale();
	}

	public int getParameterType(int param) throws SQLException {
		return stmt.param(param).getJdbcSqlType();
	}

	public String getParameterTypeName(int param) throws SQLException {
		return stmt.param(param).getTypeName();
	}

	// in/out types 1, 2 and 4 are parameterModeIn, parameterModeInOut and parameterModeOut
	public int getParameterMode(int param) throws SQLException {
		return stmt.param(param).getInOutType();
	}

	public String getParameterClassName(int param) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Unwrapping yields only this object itself, cast to the asked interface.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { return iface.cast(this); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
