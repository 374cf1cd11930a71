/*
 * Answers JDBC column-description calls for a result set from an array of NdsField objects,
 * mapping the 1-based column numbers of JDBC onto the 0-based array through field, which throws
 * for any number out of range. Sizes, names, types and nullability come straight from the field.
 * The case, search, currency, sign, read-only and writable questions go through ask, which checks
 * the index and then either queries the server with the statement's handle or, when there is no
 * statement, returns a fixed default. getColumnClassName turns the JDBC type code into a Java
 * class name.
 */
package sgcc.nds.jdbc.driver;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

/**
 * Column descriptions of a result set. The yes/no questions the server holds are asked through
 * getRsBooleanAttr when the result set has a statement; metadata result sets answer plainly.
 */
public class NdsResultSetMetaData implements ResultSetMetaData {
	private final NdsStatement stmt;
	private final NdsField[] fields;

	public NdsResultSetMetaData(NdsStatement stmt, NdsField[] fields) {
		this.stmt = stmt;
		this.fields = fields;
	}

	/**
	 * For three fields, column 1 gives fields[0] and column 3 gives fields[2], while 0 or 4 throw,
	 * so every getter below rejects a bad index the same way.
	 */
	private NdsField field(int column) throws SQLException {
		if (column < 1 || column > fields.length)
			throw new SQLException("invalid column index " + column);
		return fields[column - 1];
	}

	private boolean ask(int subCmd, int column, boolean plain) throws SQLException {
		// Called only for its range check, so a bad index fails before any message goes to the
		// server, and also when there is no statement.
		field(column);
		// Metadata result sets have no statement, so they get the fixed answer passed in as plain.
		if (stmt == null)
			return plain;
		// Uses the same request code 15 that the statement's attribute getters use; the column
		// number is sent 1-based, as given.
		return stmt.msgFiller.getRsBooleanAttr(stmt.handle, 15, subCmd, column);
	}

	public int getColumnCount() throws SQLException {
		return fields.length;
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		return field(column).getIdentity();
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		return ask(NdsConnection.SUB_COL_CASE_SENSITIVE, column, false);
	}

	public boolean isSearchable(int column) throws SQLException {
		return ask(NdsConnection.SUB_COL_SEARCHABLE, column, false);
	}

	public boolean isCurrency(int column) throws SQLException {
		return ask(NdsConnection.SUB_COL_CURRENCY, column, false);
	}

	public int isNullable(int column) throws SQLException {
		return field(column).getNullable() ? columnNullable : columnNoNulls;
	}

	public boolean isSigned(int column) throws SQLException {
		return ask(NdsConnection.SUB_COL_SIGNED, column, false);
	}

	/**
	 * The display size is the field's precision, the same value that getPrecision reports.
	 */
	public int getColumnDisplaySize(int column) throws SQLException {
		return field(column).getPrecision();
	}

	/**
	 * Label and name both give the field name, so a column alias and the column name cannot be
	 * told apart here.
	 */
	public String getColumnLabel(int column) throws SQLException {
		return field(column).getName();
	}

	public String getColumnName(int column) throws SQLException {
		return field(column).getName();
	}

	public String getSchemaName(int column) throws SQLException {
		return field(column).getSchema();
	}

	public int getPrecision(int column) throws SQLException {
		return field(column).getPrecision();
	}

	public int getScale(int column) throws SQLException {
		return field(column).getScale();
	}

	public String getTableName(int column) throws SQLException {
		return field(column).getTable();
	}

	public String getCatalogName(int column) throws SQLException {
		return field(column).getCatalog();
	}

	public int getColumnType(int column) throws SQLException {
		return field(column).getJdbcSqlType();
	}

	public String getColumnTypeName(int column) throws SQLException {
		return field(column).getTypeName();
	}

	public boolean isReadOnly(int column) throws SQLException {
		// Without a statement, read-only defaults to true and writable to false, so the two
		// answers stay consistent.
		return ask(NdsConnection.SUB_COL_READ_ONLY, column, true);
	}

	public boolean isWritable(int column) throws SQLException {
		return ask(NdsConnection.SUB_COL_WRITABLE, column, false);
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		// Checks the index only; the answer for a valid column is always false.
		field(column);
		return false;
	}

	/** The class NdsGetValue.getObject returns for the column's type. */
	public String getColumnClassName(int column) throws SQLException {
		// TINYINT and SMALLINT both map to Integer, and any code not listed, such as VARBINARY,
		// falls to "[B", the JVM class name of byte[].
		switch (field(column).getJdbcSqlType()) {
		case Types.BIT:
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.REAL:
			return "java.lang.Float";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "java.math.BigDecimal";
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return "java.lang.String";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case Types.BLOB:
			return "java.sql.Blob";
		case Types.CLOB:
			return "java.sql.Clob";
		default:
			return "[B";
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Always throws, and isWrapperFor always answers false, so callers cannot reach another
		// interface through this object.
		throw new SQLFeatureNotSupportedException();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}
}
