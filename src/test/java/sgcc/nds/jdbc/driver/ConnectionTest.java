/*
 * Tests login and closing, transactions and savepoints, and statement attributes against the test
 * server, using an in-memory H2 connection as the reference for nativeSQL.
 */
package sgcc.nds.jdbc.driver;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import sgcc.nds.TestServer;

class ConnectionTest {

	@Test
	void logsInAndAWrongPasswordFailsWithTheServersMessage() throws Exception {
		Connection c = TestServer.connect("conn");
		assertFalse(c.isClosed());
		c.close();
		// Closing a second time must not throw.
		c.close();
		assertTrue(c.isClosed());
		SQLException e = assertThrows(SQLException.class,
				() -> DriverManager.getConnection(TestServer.url("conn"), "root", "wrong"));
		// Passing the message as the assertion text shows the actual message when the prefix
		// differs.
		assertTrue(e.getMessage().startsWith("Wrong user name or password"), e.getMessage());
	}

	@Test
	void rollbackUndoesCommitKeepsAndASavepointKeepsWhatCameBefore() throws Exception {
		try (Connection c = TestServer.connect("conn"); Statement s = c.createStatement()) {
			s.execute("create table tx(id int)");
			c.setAutoCommit(false);
			assertFalse(c.getAutoCommit());
			s.executeUpdate("insert into tx values (1)");
			// Only 20 and 300 survive. 1 is rolled back here, and 4000 comes after savepoint sp,
			// so rollback(sp) undoes it. Releasing the named savepoint leaves sp usable. The sum
			// is therefore 20 + 300 = 320.
			c.rollback();
			s.executeUpdate("insert into tx values (20)");
			c.commit();
			s.executeUpdate("insert into tx values (300)");
			Savepoint sp = c.setSavepoint();
			s.executeUpdate("insert into tx values (4000)");
			c.releaseSavepoint(c.setSavepoint("named"));
			c.rollback(sp);
			c.commit();
			ResultSet rs = s.executeQuery("select sum(id) from tx");
			rs.next();
			assertEquals(320, rs.getInt(1));
		}
	}

	@Test
	void theServerAnswersMoreResultsCancelNativeSqlAndStatementAttributes() throws Exception {
		String sql = "select {d '2020-01-02'}";
		try (Connection c = TestServer.connect("conn"); Statement s = c.createStatement();
				Connection h2 = DriverManager.getConnection("jdbc:h2:mem:")) {
			// nativeSQL must return the same text H2 does, so the {d ...} escape is translated the
			// way H2 translates it.
			assertEquals(h2.nativeSQL(sql), c.nativeSQL(sql));
			s.setQueryTimeout(7);
			assertEquals(7, s.getQueryTimeout());
			s.setMaxRows(2);
			assertEquals(2, s.getMaxRows());
			assertTrue(s.execute("select x from system_range(1, 5)"));
			ResultSet rs = s.getResultSet();
			// maxRows 2 caps the five-row result at two rows.
			assertTrue(rs.next() && rs.next() && !rs.next());
			assertFalse(s.getMoreResults());
			assertEquals(-1, s.getUpdateCount());
			// Cancel with nothing running is only expected not to throw.
			s.cancel();
			PreparedStatement ps = c.prepareStatement("select x from system_range(1, 5) where x = ?");
			assertTrue(ps.getParameterMetaData().isSigned(1));
		}
	}
}
