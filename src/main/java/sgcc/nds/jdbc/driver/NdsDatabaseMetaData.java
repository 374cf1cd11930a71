/*
 * Answers JDBC metadata questions for one connection. Each result-set lookup builds a fresh
 * NdsInfo whose column layout is chosen by a numeric sub-command. It passes that NdsInfo, with the
 * caller's arguments, to the connection's msgFiller, which returns the ResultSet. Product name,
 * product version, user name and the read-only flag come from msgFiller's attribute calls under
 * code 15 with a NdsConnection sub-constant. The remaining methods return fixed answers or throw
 * SQLFeatureNotSupportedException. No lookup here depends on an earlier call, since the only state
 * used is the connection given at construction.
 */
package sgcc.nds.jdbc.driver;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

/**
 * Database metadata of a connection. The result-set methods ask the server through NdsMsgFiller
 * (cmd 15 metadata sub-commands); the rows of every one of them land in {@link #cache}.
 */
public class NdsDatabaseMetaData implements DatabaseMetaData
{
	NdsResultSetCache cache;
	/**
	 * Source of msgFiller for every server-backed method, and the object getConnection returns.
	 */
	private NdsConnection connection;

	/**
	 * Only keeps the reference and sends nothing. A null conn shows up later: getConnection
	 * returns null, and every msgFiller call fails with a NullPointerException.
	 */
	public NdsDatabaseMetaData(NdsConnection conn)
	{
		connection = conn;
	}

	/**
	 * The columns of the result of a metadata sub-command (the JDBC layout of the method that sends
	 * it); the server writes its rows in this layout.
	 */
	public static NdsField[] columns(int subCmd)
	{
		// Short aliases keep the name/type pairs below readable; the other JDBC types used are
		// written out in full.
		final int S = Types.VARCHAR, H = Types.SMALLINT, I = Types.INTEGER;
		switch (subCmd)
		{
		case 46: // getCatalogs
			return fields("TABLE_CAT", S);
		case 49: // getColumnPrivileges
			return fields("TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "COLUMN_NAME", S,
					"GRANTOR", S, "GRANTEE", S, "PRIVILEGE", S, "IS_GRANTABLE", S);
		case 50: // getColumns
			// Twenty-four columns. DATA_TYPE is INTEGER and SOURCE_DATA_TYPE is SMALLINT, so their
			// precisions come out as 10 and 5 in fields.
			return fields("TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "COLUMN_NAME", S,
					"DATA_TYPE", I, "TYPE_NAME", S, "COLUMN_SIZE", I, "BUFFER_LENGTH", I,
					"DECIMAL_DIGITS", I, "NUM_PREC_RADIX", I, "NULLABLE", I, "REMARKS", S,
					"COLUMN_DEF", S, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I,
					"CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I, "IS_NULLABLE", S,
					"SCOPE_CATALOG", S, "SCOPE_SCHEMA", S, "SCOPE_TABLE", S,
					"SOURCE_DATA_TYPE", H, "IS_AUTOINCREMENT", S, "IS_GENERATEDCOLUMN", S);
		// The three key lookups fall through to one shared fourteen-column layout, so changing it
		// changes all three result shapes at once.
		case 51: // getCrossReference
		case 57: // getExportedKeys
		case 60: // getImportedKeys
			return fields("PKTABLE_CAT", S, "PKTABLE_SCHEM", S, "PKTABLE_NAME", S,
					"PKCOLUMN_NAME", S, "FKTABLE_CAT", S, "FKTABLE_SCHEM", S, "FKTABLE_NAME", S,
					"FKCOLUMN_NAME", S, "KEY_SEQ", H, "UPDATE_RULE", H, "DELETE_RULE", H,
					"FK_NAME", S, "PK_NAME", S, "DEFERRABILITY", H);
		case 61: // getIndexInfo
			// NON_UNIQUE is BOOLEAN, which fields gives precision 1. CARDINALITY and PAGES are
			// BIGINT, which get precision 19.
			return fields("TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S,
					"NON_UNIQUE", Types.BOOLEAN, "INDEX_QUALIFIER", S, "INDEX_NAME", S, "TYPE", H,
					"ORDINAL_POSITION", H, "COLUMN_NAME", S, "ASC_OR_DESC", S,
					"CARDINALITY", Types.BIGINT, "PAGES", Types.BIGINT, "FILTER_CONDITION", S);
		case 83: // getPrimaryKeys
			return fields("TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "COLUMN_NAME", S,
					"KEY_SEQ", H, "PK_NAME", S);
		case 84: // getProcedureColumns
			return fields("PROCEDURE_CAT", S, "PROCEDURE_SCHEM", S, "PROCEDURE_NAME", S,
					"COLUMN_NAME", S, "COLUMN_TYPE", H, "DATA_TYPE", I, "TYPE_NAME", S,
					"PRECISION", I, "LENGTH", I, "SCALE", H, "RADIX", H, "NULLABLE", H,
					"REMARKS", S, "COLUMN_DEF", S, "SQL_DATA_TYPE", I, "SQL_DATETIME_SUB", I,
					"CHAR_OCTET_LENGTH", I, "ORDINAL_POSITION", I, "IS_NULLABLE", S,
					"SPECIFIC_NAME", S);
		case 85: // getProcedures
			return fields("PROCEDURE_CAT", S, "PROCEDURE_SCHEM", S, "PROCEDURE_NAME", S,
					"RESERVED1", S, "RESERVED2", S, "RESERVED3", S, "REMARKS", S,
					"PROCEDURE_TYPE", H, "SPECIFIC_NAME", S);
		case 88: // getSchemas
			return fields("TABLE_SCHEM", S, "TABLE_CATALOG", S);
		case 97: // getTablePrivileges
			return fields("TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "GRANTOR", S,
					"GRANTEE", S, "PRIVILEGE", S, "IS_GRANTABLE", S);
		case 98: // getTables
			return fields("TABLE_CAT", S, "TABLE_SCHEM", S, "TABLE_NAME", S, "TABLE_TYPE", S,
					"REMARKS", S, "TYPE_CAT", S, "TYPE_SCHEM", S, "TYPE_NAME", S,
					"SELF_REFERENCING_COL_NAME", S, "REF_GENERATION", S);
		// Not sent by a method of the same name: getBestRowIdentifier uses this number when
		// calling msgFiller.getSpecialColumns.
		case 300: // getSpecialColumns (getBestRowIdentifier)
			return fields("SCOPE", H, "COLUMN_NAME", S, "DATA_TYPE", I, "TYPE_NAME", S,
					"COLUMN_SIZE", I, "BUFFER_LENGTH", I, "DECIMAL_DIGITS", H,
					"PSEUDO_COLUMN", H);
		// Reached only if a caller outside this class passes an unknown number; every lookup below
		// uses a listed case.
		default:
			throw new IllegalArgumentException("metadata sub-command " + subCmd);
		}
	}

	/** name, jdbc type, name, jdbc type, ... */
	private static NdsField[] fields(Object... spec)
	{
		NdsField[] f = new NdsField[spec.length / 2];
		for (int i = 0; i < f.length; i++)
		{
			// The cast unboxes the Types constant, so a null type entry throws
			// NullPointerException.
			int type = (Integer) spec[2 * i + 1];
			// VARCHAR gets 128. BIGINT, INTEGER and SMALLINT get 19, 10 and 5, the decimal digits
			// of a long, an int and a short at their widest. Every other type, BOOLEAN included,
			// falls through to 1.
			int precision = type == Types.VARCHAR ? 128 : type == Types.BIGINT ? 19
					: type == Types.INTEGER ? 10 : type == Types.SMALLINT ? 5 : 1;
			f[i] = new NdsField((String) spec[2 * i], type, precision, 0, true);
		}
		return f;
	}

	/**
	 * Builds a new NdsInfo for each lookup, so two result sets never share one column layout
	 * object.
	 */
	private static NdsInfo info(int subCmd)
	{
		NdsInfo info = new NdsInfo();
		info.setColumnsInfo(columns(subCmd));
		return info;
	}

	/**
	 * Sub-command 46; no filter arguments are passed.
	 */
	public ResultSet getCatalogs() throws SQLException { return connection.msgFiller.getCatalogs(info(46)); }

	/**
	 * Sub-command 49; the four arguments go through unchanged, null included.
	 */
	public ResultSet getColumnPrivileges(String catalog, String schema, String table,
			String columnNamePattern) throws SQLException
	{
		return connection.msgFiller.getColumnPrivileges(catalog, schema, table,
				columnNamePattern, info(49));
	}

	/**
	 * Sub-command 50; pattern strings are handed on as given, with no escaping added here.
	 */
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException
	{
		return connection.msgFiller.getColumns(catalog, schemaPattern, tableNamePattern,
				columnNamePattern, info(50));
	}

	/**
	 * Sub-command 51; the parent table arguments come before the foreign table ones, in that
	 * order.
	 */
	public ResultSet getCrossReference(String parentCatalog, String parentSchema,
			String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
			throws SQLException
	{
		return connection.msgFiller.getCrossReference(parentCatalog, parentSchema, parentTable,
				foreignCatalog, foreignSchema, foreignTable, info(51));
	}

	/**
	 * Sub-command 57, which uses the same column layout as imported keys and cross references.
	 */
	public ResultSet getExportedKeys(String catalog, String schema, String table)
			throws SQLException
	{
		return connection.msgFiller.getExportedKeys(catalog, schema, table, info(57));
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table)
			throws SQLException
	{
		return connection.msgFiller.getImportedKeys(catalog, schema, table, info(60));
	}

	/**
	 * Sub-command 61; the unique and approximate flags are passed on unchanged for msgFiller to
	 * apply.
	 */
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique,
			boolean approximate) throws SQLException
	{
		return connection.msgFiller.getIndexInfo(catalog, schema, table, unique, approximate,
				info(61));
	}

	/**
	 * Sub-command 83.
	 */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table)
			throws SQLException
	{
		return connection.msgFiller.getPrimaryKeys(catalog, schema, table, info(83));
	}

	/**
	 * Sub-command 84, with twenty columns ending in SPECIFIC_NAME.
	 */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern,
			String procedureNamePattern, String columnNamePattern) throws SQLException
	{
		return connection.msgFiller.getProcedureColumns(catalog, schemaPattern,
				procedureNamePattern, columnNamePattern, info(84));
	}

	/**
	 * Sub-command 85.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern,
			String procedureNamePattern) throws SQLException
	{
		return connection.msgFiller.getProcedures(catalog, schemaPattern, procedureNamePattern,
				info(85));
	}

	/**
	 * Sub-command 88; the two-argument getSchemas below throws instead of reaching the server.
	 */
	public ResultSet getSchemas() throws SQLException { return connection.msgFiller.getSchemas(info(88)); }

	/**
	 * Sub-command 97.
	 */
	public ResultSet getTablePrivileges(String catalog, String schemaPattern,
			String tableNamePattern) throws SQLException
	{
		return connection.msgFiller.getTablePrivileges(catalog, schemaPattern, tableNamePattern,
				info(97));
	}

	/**
	 * Sub-command 98; the types array is handed on as given, including null.
	 */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern,
			String[] types) throws SQLException
	{
		return connection.msgFiller.getTables(catalog, schemaPattern, tableNamePattern, types,
				info(98));
	}

	/**
	 * Sub-command 300; scope and nullable are forwarded to msgFiller.getSpecialColumns.
	 */
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table,
			int scope, boolean nullable) throws SQLException
	{
		return connection.msgFiller.getSpecialColumns(catalog, schema, table, scope, nullable,
				info(300));
	}

	/**
	 * These four ask msgFiller on each call, and nothing is kept here between calls. isReadOnly
	 * treats any nonzero integer as true, so both 1 and -1 read as read-only.
	 */
	public String getDatabaseProductName() throws SQLException { return connection.msgFiller.getConnStringAttr(15, NdsConnection.SUB_PRODUCT_NAME); }
	public String getDatabaseProductVersion() throws SQLException { return connection.msgFiller.getConnStringAttr(15, NdsConnection.SUB_PRODUCT_VERSION); }
	public String getUserName() throws SQLException { return connection.msgFiller.getConnStringAttr(15, NdsConnection.SUB_USER_NAME); }
	public boolean isReadOnly() throws SQLException { return connection.msgFiller.getConnIntAttr(15, NdsConnection.SUB_READ_ONLY) != 0; }
	public Connection getConnection() throws SQLException { return connection; }

	/**
	 * Returns null rather than the connect string.
	 */
	public String getURL() throws SQLException { return null; }
	/**
	 * The version string "3.0" must stay in step with the major 3 and minor 0 returned just below.
	 */
	public String getDriverName() throws SQLException { return "NDS JDBC Driver"; }
	public String getDriverVersion() throws SQLException { return "3.0"; }
	public int getDriverMajorVersion() { return 3; }
	public int getDriverMinorVersion() { return 0; }
	/**
	 * Reports JDBC 4.2 regardless of the running platform.
	 */
	public int getJDBCMajorVersion() throws SQLException { return 4; }
	public int getJDBCMinorVersion() throws SQLException { return 2; }
	/**
	 * Server version numbers are not available, so these throw instead of returning a guess.
	 */
	public int getDatabaseMajorVersion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getDatabaseMinorVersion() throws SQLException { throw new SQLFeatureNotSupportedException(); }

	/**
	 * Each of these throws SQLFeatureNotSupportedException, so generic tools that call them must
	 * catch it. getTableTypes and getTypeInfo are among them.
	 */
	public ResultSet getTableTypes() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public ResultSet getTypeInfo() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public ResultSet getClientInfoProperties() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw new SQLFeatureNotSupportedException(); }

	/**
	 * From here the capability answers are constants and never ask the server.
	 */
	public boolean allProceduresAreCallable() throws SQLException { return false; }
	public boolean allTablesAreSelectable() throws SQLException { return false; }
	public boolean nullsAreSortedHigh() throws SQLException { return false; }
	public boolean nullsAreSortedLow() throws SQLException { return false; }
	public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	public boolean usesLocalFiles() throws SQLException { return false; }
	public boolean usesLocalFilePerTable() throws SQLException { return false; }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
	/**
	 * Unquoted identifiers are reported as stored in upper case. Quoted ones are reported as
	 * mixed-case aware, while every quoted stores-case method returns false.
	 */
	public boolean storesUpperCaseIdentifiers() throws SQLException { return true; }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return true; }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
	/**
	 * Identifiers are quoted with a double quote character.
	 */
	public String getIdentifierQuoteString() throws SQLException { return "\""; }
	/**
	 * Empty strings mean no extra keywords or function names are advertised.
	 */
	public String getSQLKeywords() throws SQLException { return ""; }
	public String getNumericFunctions() throws SQLException { return ""; }
	public String getStringFunctions() throws SQLException { return ""; }
	public String getSystemFunctions() throws SQLException { return ""; }
	public String getTimeDateFunctions() throws SQLException { return ""; }
	/**
	 * A backslash escapes wildcards in metadata patterns; for example, "A\_B" matches a literal
	 * underscore instead of any single character.
	 */
	public String getSearchStringEscape() throws SQLException { return "\\"; }
	public String getExtraNameCharacters() throws SQLException { return ""; }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return true; }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return true; }
	public boolean supportsColumnAliasing() throws SQLException { return true; }
	public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
	/**
	 * Both forms of supportsConvert answer false for every pair of types.
	 */
	public boolean supportsConvert() throws SQLException { return false; }
	public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
	public boolean supportsTableCorrelationNames() throws SQLException { return true; }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return true; }
	public boolean supportsOrderByUnrelated() throws SQLException { return true; }
	public boolean supportsGroupBy() throws SQLException { return true; }
	public boolean supportsGroupByUnrelated() throws SQLException { return true; }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return true; }
	public boolean supportsLikeEscapeClause() throws SQLException { return true; }
	public boolean supportsMultipleResultSets() throws SQLException { return true; }
	public boolean supportsMultipleTransactions() throws SQLException { return true; }
	public boolean supportsNonNullableColumns() throws SQLException { return true; }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
	public boolean supportsCoreSQLGrammar() throws SQLException { return true; }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return true; }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	public boolean supportsOuterJoins() throws SQLException { return true; }
	public boolean supportsFullOuterJoins() throws SQLException { return false; }
	public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
	public String getSchemaTerm() throws SQLException { return "schema"; }
	public String getProcedureTerm() throws SQLException { return "procedure"; }
	public String getCatalogTerm() throws SQLException { return "catalog"; }
	/**
	 * A catalog name, if used, comes first and is separated by a dot, even though every
	 * supportsCatalogsIn method returns false.
	 */
	public boolean isCatalogAtStart() throws SQLException { return true; }
	public String getCatalogSeparator() throws SQLException { return "."; }
	public boolean supportsSchemasInDataManipulation() throws SQLException { return true; }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return true; }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return true; }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return true; }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return true; }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsPositionedDelete() throws SQLException { return false; }
	public boolean supportsPositionedUpdate() throws SQLException { return false; }
	public boolean supportsSelectForUpdate() throws SQLException { return true; }
	public boolean supportsStoredProcedures() throws SQLException { return true; }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return true; }
	public boolean supportsSubqueriesInExists() throws SQLException { return true; }
	public boolean supportsSubqueriesInIns() throws SQLException { return true; }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return true; }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return true; }
	public boolean supportsUnion() throws SQLException { return true; }
	public boolean supportsUnionAll() throws SQLException { return true; }
	/**
	 * Cursors are reported as closing at commit and rollback, while statements stay open; this
	 * matches the holdability reported further down.
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return true; }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return true; }
	/**
	 * Zero here means no limit is stated, following the JDBC convention for these max methods.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	public int getMaxCharLiteralLength() throws SQLException { return 0; }
	public int getMaxColumnNameLength() throws SQLException { return 0; }
	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	public int getMaxColumnsInIndex() throws SQLException { return 0; }
	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	public int getMaxColumnsInSelect() throws SQLException { return 0; }
	public int getMaxColumnsInTable() throws SQLException { return 0; }
	public int getMaxConnections() throws SQLException { return 0; }
	public int getMaxCursorNameLength() throws SQLException { return 0; }
	public int getMaxIndexLength() throws SQLException { return 0; }
	public int getMaxSchemaNameLength() throws SQLException { return 0; }
	public int getMaxProcedureNameLength() throws SQLException { return 0; }
	public int getMaxCatalogNameLength() throws SQLException { return 0; }
	public int getMaxRowSize() throws SQLException { return 0; }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
	public int getMaxStatementLength() throws SQLException { return 0; }
	public int getMaxStatements() throws SQLException { return 0; }
	public int getMaxTableNameLength() throws SQLException { return 0; }
	public int getMaxTablesInSelect() throws SQLException { return 0; }
	public int getMaxUserNameLength() throws SQLException { return 0; }
	/**
	 * Read committed is the default isolation; any level but TRANSACTION_NONE is accepted below.
	 */
	public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_READ_COMMITTED; }
	public boolean supportsTransactions() throws SQLException { return true; }
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level != Connection.TRANSACTION_NONE; }
	/**
	 * Transactions are reported as covering data manipulation only, with data definition
	 * committing the open transaction.
	 */
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return true; }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return true; }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
	/**
	 * Only TYPE_SCROLL_SENSITIVE is refused. The concurrency argument is ignored, so read-only and
	 * updatable report alike for the other types.
	 */
	public boolean supportsResultSetType(int type) throws SQLException { return type != ResultSet.TYPE_SCROLL_SENSITIVE; }
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return type != ResultSet.TYPE_SCROLL_SENSITIVE; }
	/**
	 * Changes made through a result set, by this or any other connection, are never reported as
	 * visible or detected.
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
	public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
	public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
	public boolean updatesAreDetected(int type) throws SQLException { return false; }
	public boolean deletesAreDetected(int type) throws SQLException { return false; }
	public boolean insertsAreDetected(int type) throws SQLException { return false; }
	public boolean supportsBatchUpdates() throws SQLException { return true; }
	public boolean supportsSavepoints() throws SQLException { return true; }
	public boolean supportsNamedParameters() throws SQLException { return false; }
	public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
	/**
	 * Only CLOSE_CURSORS_AT_COMMIT is accepted, and the same value is returned as the default.
	 */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	/**
	 * sqlStateSQL is the constant inherited from DatabaseMetaData, meaning SQLSTATE values follow
	 * the SQL standard style.
	 */
	public int getSQLStateType() throws SQLException { return sqlStateSQL; }
	public boolean locatorsUpdateCopy() throws SQLException { return false; }
	public boolean supportsStatementPooling() throws SQLException { return false; }
	public RowIdLifetime getRowIdLifetime() throws SQLException { return RowIdLifetime.ROWID_UNSUPPORTED; }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return true; }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }

	/**
	 * There is no wrapped delegate, so unwrap succeeds only when this object itself is an instance
	 * of iface, such as DatabaseMetaData. Any other interface throws SQLException.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
