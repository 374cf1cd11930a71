/*
 * Runs SQL text on one server statement handle through the connection's message filler and keeps
 * the outcome of the last execute, either a result set object or an update count. Each execute
 * path logs the SQL, clears the previous result, sends the SQL with a flag for the kind of call
 * and hands the reply to setResult. getMoreResults takes the same route for the server's next
 * result. Batches are collected locally as SQL strings, sent in one call, and emptied even when
 * the send fails. Timeout and row-limit settings are read and written on the server by handle.
 */
package sgcc.nds.jdbc.driver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * A statement on a server handle; the rows of its current result arrive in rsCache.
 */
public class NdsStatement implements Statement {
	NdsConnection connection;
	NdsMsgFiller msgFiller;
	/**
	 * Stays 0 here when allocHandle is false, and every server call that passes the handle depends
	 * on it being set before use.
	 */
	int handle;
	/**
	 * Dropped together with currentRs before each execute, so a new result never reads the rows of
	 * the previous one.
	 */
	NdsResultSetCache rsCache;
	NdsResultSet currentRs;
	int resultSetType;
	int resultSetConcurrency;

	/**
	 * -1 stands for "no count". It is kept as a long and narrowed to int only in getUpdateCount.
	 */
	private long updateCount = -1;
	private boolean closed = false;
	private final ArrayList<String> batch = new ArrayList<String>();

	NdsStatement(NdsConnection conn, int type, int concurrency) throws SQLException {
		this(conn, type, concurrency, true);
	}

	/** Prepared statements get their handle from the prepare reply instead. */
	NdsStatement(NdsConnection conn, int type, int concurrency, boolean allocHandle)
			throws SQLException {
		connection = conn;
		msgFiller = conn.msgFiller;
		resultSetType = type;
		resultSetConcurrency = concurrency;
		if (allocHandle)
			handle = msgFiller.allocStmtHandle(this);
	}

	/** Keeps the result of an execute: a result set or an update count. */
	void setResult(NdsInfo info) throws SQLException {
		// The else branch leaves currentRs untouched, so callers run clearResult first; otherwise
		// an update-count reply could leave an old result set showing.
		if (info.getHasResultSet()) {
			currentRs = new NdsResultSet(this, info);
			updateCount = -1;
		}
		else
			updateCount = info.getRowCount();
	}

	void clearResult() {
		rsCache = null;
		currentRs = null;
	}

	private boolean run(String sql, int flag) throws SQLException {
		connection.log(this + ".execute(" + sql + ")");
		clearResult();
		// The flag tells the server the kind of call: 0 for execute, 1 for executeQuery and 2 for
		// executeUpdate.
		setResult(msgFiller.executeSQL(this, sql, flag));
		return currentRs != null;
	}

	public boolean execute(String sql) throws SQLException {
		return run(sql, 0);
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		// If the server replies with an update count, this returns null rather than throwing.
		run(sql, 1);
		return currentRs;
	}

	public int executeUpdate(String sql) throws SQLException {
		run(sql, 2);
		// Returns -1 if the server sent back a result set instead of a count.
		return getUpdateCount();
	}

	public ResultSet getResultSet() throws SQLException {
		return currentRs;
	}

	public int getUpdateCount() throws SQLException {
		// Reports -1 while a result set is current, so at most one of getResultSet and
		// getUpdateCount gives a result at a time.
		return currentRs != null ? -1 : (int) updateCount;
	}

	public boolean getMoreResults() throws SQLException {
		clearResult();
		// A fresh NdsInfo is filled by the filler for each call, so no state from the previous
		// reply carries over.
		setResult(msgFiller.getMoreResult(this, new NdsInfo()));
		return currentRs != null;
	}

	public void addBatch(String sql) throws SQLException {
		batch.add(sql);
	}

	public void clearBatch() throws SQLException {
		batch.clear();
	}

	public int[] executeBatch() throws SQLException {
		connection.log(this + ".executeBatch(" + batch + ")");
		try {
			// An empty batch sends nothing to the server. Both that case and a null reply give an
			// empty array.
			int[] counts = batch.isEmpty() ? null : msgFiller.executeBatch(this, batch);
			return counts == null ? new int[0] : counts;
		}
		finally {
			// Cleared in finally, so a failed batch is not sent again by the next executeBatch.
			batch.clear();
		}
	}

	public void cancel() throws SQLException {
		msgFiller.cancel(this);
	}

	public void close() throws SQLException {
		// A second close does nothing, so the handle is closed on the server at most once.
		if (closed)
			return;
		closed = true;
		// On a closed connection no message is sent, but the statement is still marked closed.
		if (!connection.isClosed())
			msgFiller.closeHandle(this);
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		// Setters pass request code 14 and getters 15, each with a sub-code naming the attribute,
		// here the query timeout in seconds.
		msgFiller.setStmtIntAttr(handle, 14, NdsConnection.SUB_QUERY_TIMEOUT, seconds);
	}

	public int getQueryTimeout() throws SQLException {
		return msgFiller.getStmtIntAttr(handle, 15, NdsConnection.SUB_QUERY_TIMEOUT);
	}

	public void setMaxRows(int max) throws SQLException {
		msgFiller.setStmtIntAttr(handle, 14, NdsConnection.SUB_MAX_ROWS, max);
	}

	public int getMaxRows() throws SQLException {
		return msgFiller.getStmtIntAttr(handle, 15, NdsConnection.SUB_MAX_ROWS);
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public int getResultSetType() throws SQLException {
		return resultSetType;
	}

	public int getResultSetConcurrency() throws SQLException {
		return resultSetConcurrency;
	}

	// errors and warnings of the server are thrown, never chained here
	public SQLWarning getWarnings() throws SQLException { return null; }
	public void clearWarnings() throws SQLException { }

	public int getMaxFieldSize() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setMaxFieldSize(int max) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setEscapeProcessing(boolean enable) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setCursorName(String name) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setFetchDirection(int direction) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getFetchDirection() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setFetchSize(int rows) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getFetchSize() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean getMoreResults(int current) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public ResultSet getGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean execute(String sql, String[] columnNames) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public int getResultSetHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public void setPoolable(boolean poolable) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Reports false even though setPoolable and closeOnCompletion throw, so these queries stay
	 * usable.
	 */
	public boolean isPoolable() throws SQLException { return false; }
	public void closeOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	public boolean isCloseOnCompletion() throws SQLException { return false; }
	/**
	 * Class.cast throws ClassCastException, not SQLException, when this statement is not an
	 * instance of iface.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { return iface.cast(this); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
