/*
 * Maps JDBC connection calls onto one NdsMsgFiller, which the constructor builds and then asks for
 * the server encoding. Most attributes are read with command 15 and written with command 14 plus a
 * sub-command constant. Statements receive this connection, while savepoints and queue calls go
 * straight to the filler. Savepoints and queue messages passed in must be the driver's own
 * NdsSavepoint and AQMessageI objects, because they are cast. Unsupported members throw
 * SQLFeatureNotSupportedException, or SQLClientInfoException for client info.
 */
package sgcc.nds.jdbc.driver;

import java.io.IOException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import sgcc.nds.jdbc.aq.AQDequeueOptions;
import sgcc.nds.jdbc.aq.AQEnqueueOptions;
import sgcc.nds.jdbc.aq.AQMessage;
import sgcc.nds.jdbc.aq.AQMessageI;
import sgcc.nds.jdbc.aq.AQMessagePropertiesI;

/**
 * A connection to the server: NdsMsgFiller logs in when it is built; everything else goes through
 * it.
 */
public class NdsConnection implements Connection {
	// sub-commands of cmd 14 (set) and 15 (get)
	public static final int SUB_CATALOG = 2;
	public static final int SUB_USER_NAME = 47;
	public static final int SUB_PRODUCT_NAME = 54;
	public static final int SUB_PRODUCT_VERSION = 55;
	public static final int SUB_READ_ONLY = 101;
	public static final int SUB_AUTOCOMMIT = 102;
	public static final int SUB_ISOLATION = 108;
	public static final int SUB_SERVER_ENCODING = 110;
	// statement attributes (stmtId = handle)
	public static final int SUB_QUERY_TIMEOUT = 200;
	public static final int SUB_MAX_ROWS = 201;
	// result-set column questions (getRsBooleanAttr)
	public static final int SUB_COL_CASE_SENSITIVE = 210;
	public static final int SUB_COL_SEARCHABLE = 211;
	public static final int SUB_COL_CURRENCY = 212;
	public static final int SUB_COL_SIGNED = 213;
	public static final int SUB_COL_READ_ONLY = 214;
	public static final int SUB_COL_WRITABLE = 215;
	// parameter questions (getParamBooleanAttr)
	public static final int SUB_PARAM_SIGNED = 220;

	int logLevel;
	String[] errorLogInfo;
	/**
	 * Package-private and read directly by statements; NdsCallableStatement hands it to every
	 * out-value conversion. It is set once, right after login.
	 */
	String serverEncoding;
	/**
	 * Every server request made here goes through this one filler.
	 */
	NdsMsgFiller msgFiller;
	/**
	 * Passed unchanged to the date, time, timestamp and object getters of NdsCallableStatement.
	 */
	String zeroDateTimeBehavior;

	private final String host;
	private final String port;
	private final String user;
	private final NdsTrace ndsTrace;
	private int svrConnType;
	private int dbType;
	private int stmtCnt;
	private int stmtTimeout;
	private int cacheSize;
	/**
	 * Counter for unnamed savepoints, incremented before use, so the first one gets id 1.
	 */
	private int savepointId = 0;
	/**
	 * Built on the first getMetaData call and reused afterwards.
	 */
	private NdsDatabaseMetaData metaData = null;

	public NdsConnection(String url, String host, String port, String user, String passwd,
			String database, String appname, Properties info, boolean send_encrypt,
			boolean recv_decrypt, String server_cert_path, String jdbc_p12_path, NdsTrace ndsTrace,
			int logLevel, String[] errorlogInfo, String zeroDateTimeBehavior) throws SQLException {
		this.host = host;
		this.port = port;
		this.user = user;
		this.ndsTrace = ndsTrace;
		this.logLevel = logLevel;
		this.errorLogInfo = errorlogInfo;
		this.zeroDateTimeBehavior = zeroDateTimeBehavior;
		try {
			msgFiller = new NdsMsgFiller(this, user, passwd, database, appname, send_encrypt,
					recv_decrypt, server_cert_path, jdbc_p12_path, ndsTrace);
		}
		catch (IOException e) {
			// An IOException from building the filler becomes an SQLException with the same
			// message and the IOException as cause.
			throw new SQLException(e.getMessage(), e);
		}
		// Fetched once with get command 15 and SUB_SERVER_ENCODING, after the filler exists, and
		// kept for the connection's lifetime.
		serverEncoding = msgFiller.getConnStringAttr(15, SUB_SERVER_ENCODING);
		log(this + " connected to " + host + ":" + port + " as " + user);
	}

	public String getHostName() {
		return host;
	}

	public String getPortNumber() {
		return port;
	}

	public int getSvrConnType() {
		return svrConnType;
	}

	public void setSvrConnType(int type) {
		svrConnType = type;
	}

	public int getDb_type() {
		return dbType;
	}

	public void setDb_type(int type) {
		dbType = type;
	}

	public void setStmtCnt(int count) {
		stmtCnt = count;
	}

	public void setStmtTimeout(int timeout) {
		stmtTimeout = timeout;
	}

	public void setCacheSize(int size) {
		cacheSize = size;
	}

	/** Trace line for errorLevel full and noresultset. */
	public void log(String text) {
		// Levels 0 and 1 write through ndsTrace; at any other level every log call here is silent.
		if (logLevel == 0 || logLevel == 1)
			ndsTrace.log(text);
	}

	public Statement createStatement() throws SQLException {
		// Defaults to forward-only, read-only result sets, as do the one-argument prepareStatement
		// and prepareCall.
		return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return new NdsStatement(this, resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return new NdsPreparedStatement(this, sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		return new NdsCallableStatement(this, sql, resultSetType, resultSetConcurrency);
	}

	public String nativeSQL(String sql) throws SQLException {
		return msgFiller.nativeSql(sql);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		log(this + ".setAutoCommit(" + autoCommit + ")");
		// Sent as integer 1 or 0 with set command 14; getAutoCommit treats any nonzero reply as
		// true.
		msgFiller.setConnIntAttr(14, SUB_AUTOCOMMIT, autoCommit ? 1 : 0);
	}

	public boolean getAutoCommit() throws SQLException {
		return msgFiller.getConnIntAttr(15, SUB_AUTOCOMMIT) != 0;
	}

	public void commit() throws SQLException {
		log(this + ".commit()");
		msgFiller.commitWork();
	}

	public void rollback() throws SQLException {
		log(this + ".rollback()");
		msgFiller.rollbackWork();
	}

	public Savepoint setSavepoint() throws SQLException {
		// Unnamed savepoints are sent as kind 1 with a numeric id: the first call sends 1, the
		// next 2. The counter advances before the server call, so a failed call still uses up its
		// id.
		NdsSavepoint svpt = new NdsSavepoint(++savepointId);
		msgFiller.createSvpt(1, null, svpt.getSavepointId());
		return svpt;
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		// Named savepoints are sent as kind 2 with the name and id 0.
		msgFiller.createSvpt(2, name, 0);
		return new NdsSavepoint(name);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		log(this + ".rollback(" + savepoint + ")");
		// The savepoint must be an NdsSavepoint; another Savepoint implementation fails the cast
		// with ClassCastException.
		msgFiller.rollbackWork((NdsSavepoint) savepoint);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		NdsSavepoint svpt = (NdsSavepoint) savepoint;
		// Type 2 marks a named savepoint, released by name; any other type is released by its
		// numeric id, matching how setSavepoint created it.
		if (svpt.getType() == 2)
			msgFiller.removeSvpt(2, svpt.getSavepointName(), 0);
		else
			msgFiller.removeSvpt(1, null, svpt.getSavepointId());
	}

	public void setTransactionIsolation(int level) throws SQLException {
		// The JDBC level is sent as given, e.g. Connection.TRANSACTION_SERIALIZABLE goes out as 8;
		// no check is made here.
		msgFiller.setConnIntAttr(14, SUB_ISOLATION, level);
	}

	public int getTransactionIsolation() throws SQLException {
		return msgFiller.getConnIntAttr(15, SUB_ISOLATION);
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		// Sends 1 for read-only and 0 otherwise; isReadOnly treats any nonzero reply as true.
		msgFiller.setConnIntAttr(14, SUB_READ_ONLY, readOnly ? 1 : 0);
	}

	public boolean isReadOnly() throws SQLException {
		return msgFiller.getConnIntAttr(15, SUB_READ_ONLY) != 0;
	}

	public void setCatalog(String catalog) throws SQLException {
		// Uses a dedicated filler call rather than setConnIntAttr, while getCatalog reads
		// SUB_CATALOG with command 15.
		msgFiller.setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		return msgFiller.getConnStringAttr(15, SUB_CATALOG);
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		if (metaData == null)
			metaData = new NdsDatabaseMetaData(this);
		return metaData;
	}

	public void enqueue(String queueName, AQEnqueueOptions opt, AQMessage msg) throws SQLException {
		// The message must be an AQMessageI whose properties are AQMessagePropertiesI, as
		// AQFactory.createAQMessage builds; other implementations fail the casts.
		byte[][] msgId = msgFiller.doEnqueue(queueName, opt,
				(AQMessagePropertiesI) msg.getMessageProperties(), msg.getPayload());
		// Only the first returned id is kept, and only when the options ask for it; otherwise the
		// message keeps its previous id.
		if (opt.getRetrieveMessageId())
			((AQMessageI) msg).setMessageId(msgId[0]);
	}

	public AQMessage dequeue(String queueName, AQDequeueOptions opt, String queueType)
			throws SQLException {
		return msgFiller.doDequeue(queueName, opt, queueType);
	}

	public void close() throws SQLException {
		// Logs only the close of an open connection, but always forwards close to the filler, so
		// repeated calls are still passed on.
		if (!msgFiller.isClosed())
			log(this + ".close()");
		msgFiller.close();
	}

	public boolean isClosed() throws SQLException {
		return msgFiller.isClosed();
	}

	// errors and warnings of the server are thrown, never chained here
	public SQLWarning getWarnings() throws SQLException { return null; }
	public void clearWarnings() throws SQLException { }

	/**
	 * Type maps, holdability and the statement factories with holdability or generated-key
	 * arguments all throw; use the two- and three-argument forms above.
	 */
	public Map<String, Class<?>> getTypeMap() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setHoldability(int holdability) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Clob createClob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Blob createBlob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public NClob createNClob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public SQLXML createSQLXML() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * isValid throws rather than probing the server; isClosed is the only state check.
	 */
	public boolean isValid(int timeout) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The client info setters throw SQLClientInfoException, the type the JDBC interface declares
	 * for them, while the client info getters throw SQLFeatureNotSupportedException.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	public String getClientInfo(String name) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Properties getClientInfo() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Schemas are not supported; catalogs are, through setCatalog and getCatalog.
	 */
	public void setSchema(String schema) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public String getSchema() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void abort(Executor executor) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getNetworkTimeout() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * unwrap returns this connection cast to iface and isWrapperFor checks the same instance, so
	 * only types this class implements succeed.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { return iface.cast(this); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
