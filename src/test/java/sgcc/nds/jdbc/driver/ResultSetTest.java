/*
 * Exercises result-set reading against the test server. It reads every column type by index and by
 * label, checks the SQL state and vendor code of a server error, and reads time values and text
 * booleans under zeroDateTimeBehavior=convertToNull. It also reads results larger than one block,
 * scrolls through them and fetches very long strings.
 */
package sgcc.nds.jdbc.driver;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import sgcc.nds.TestServer;

class ResultSetTest {

	@Test
	void statementReadsEveryValueKind() throws Exception {
		try (Connection c = TestServer.connect("rs1"); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE RS_V(I INT, B BIGINT, S SMALLINT, D DOUBLE PRECISION, R REAL,"
					+ " M DECIMAL(10,2), V VARCHAR(20), DT DATE, T TIME, TS TIMESTAMP, VB VARBINARY(4),"
					+ " BO BOOLEAN, N INT)");
			// The UPDATE touches the single row, so getInt(1) then reads -1, proving the update
			// ran and not just the insert of 1.
			assertEquals(1, st.executeUpdate("INSERT INTO RS_V VALUES(1, 1234567890123, 7, 2.5, 1.5,"
					+ " 12.34, '\u4e2d\u6587', DATE '2024-01-02', TIME '03:04:05',"
					+ " TIMESTAMP '2024-01-02 03:04:05.5', X'01FF', TRUE, NULL)"));
			assertEquals(1, st.executeUpdate("UPDATE RS_V SET I = -1"));
			ResultSet rs = st.executeQuery("SELECT * FROM RS_V");
			assertTrue(rs.next());
			assertEquals(-1, rs.getInt(1));
			// Lower-case "b" finds column B, so label lookup ignores case.
			assertEquals(1234567890123L, rs.getLong("b"));
			assertEquals(7, rs.getShort("S"));
			assertEquals(2.5, rs.getDouble("D"));
			assertEquals(1.5f, rs.getFloat("R"));
			assertEquals(new BigDecimal("12.34"), rs.getBigDecimal("M"));
			assertEquals("\u4e2d\u6587", rs.getString("V"));
			assertEquals(java.sql.Date.valueOf("2024-01-02"), rs.getDate("DT"));
			assertEquals(java.sql.Time.valueOf("03:04:05"), rs.getTime("T"));
			assertEquals(java.sql.Timestamp.valueOf("2024-01-02 03:04:05.5"), rs.getTimestamp("TS"));
			assertArrayEquals(new byte[] { 1, (byte) 0xFF }, rs.getBytes("VB"));
			assertTrue(rs.getBoolean("BO"));
			assertFalse(rs.wasNull());
			// NULL reads as 0 through getInt, and wasNull reports it, while after BO it reported
			// false.
			assertEquals(0, rs.getInt("N"));
			assertTrue(rs.wasNull());
			// getObject on a NULL column gives null, not a zero.
			assertNull(rs.getObject(13));
			assertFalse(rs.next());
			// The missing table's SQLState and vendor code must both reach the SQLException.
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM NO_SUCH"));
			assertEquals("42S02", e.getSQLState());
			assertEquals(42102, e.getErrorCode());
		}
	}

	@Test
	void timeUnderConvertToNullAndTextBooleans() throws Exception {
		// convertToNull must not turn a real time into null. getTimestamp on a TIME column gives
		// the same instant as getTime, and both 'false' and the empty string read as false.
		try (Connection c = DriverManager.getConnection(TestServer.url("rs3") + "&zeroDateTimeBehavior=convertToNull",
				"root", "root"); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT TIME '03:04:05', 'false', ''");
			assertTrue(rs.next());
			assertEquals(Time.valueOf("03:04:05"), rs.getTime(1));
			assertEquals(new Timestamp(Time.valueOf("03:04:05").getTime()), rs.getTimestamp(1));
			assertFalse(rs.getBoolean(2));
			assertFalse(rs.getBoolean(3));
		}
	}

	@Test
	void resultLargerThanOneBlockAndScrolling() throws Exception {
		try (Connection c = TestServer.connect("rs2"); Statement st = c.createStatement()) {
			// 3000 rows padded with 100 characters give a result larger than one block, so next
			// has to keep fetching. n checks that every row arrives, in order.
			st.execute("CREATE TABLE RS_BIG AS SELECT CAST(X AS INT) ID, REPEAT('x', 100) PAD"
					+ " FROM SYSTEM_RANGE(1, 3000)");
			String sql = "SELECT ID, PAD FROM RS_BIG ORDER BY ID";
			ResultSet rs = st.executeQuery(sql);
			int n = 0;
			while (rs.next())
				assertEquals(++n, rs.getInt(1));
			assertEquals(3000, n);
			// A scroll-insensitive statement lets absolute and previous move back and forth across
			// the same 3000 rows.
			Statement sc = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			rs = sc.executeQuery(sql);
			assertTrue(rs.absolute(2500));
			assertEquals(2500, rs.getInt("ID"));
			assertTrue(rs.previous());
			assertEquals(2499, rs.getInt(1));
			// absolute(-1) counts from the end and lands on row 3000.
			assertTrue(rs.absolute(-1));
			assertEquals(3000, rs.getInt(1));
			assertTrue(rs.absolute(1));
			assertEquals(1, rs.getInt(1));
			// previous from row 1 returns false and leaves the cursor before the first row.
			assertFalse(rs.previous());
			assertTrue(rs.isBeforeFirst());
			// Each value is 70000 y characters plus the row number, so a single string is very
			// long; both rows must come back whole.
			rs = st.executeQuery("SELECT REPEAT('y', 70000) || X FROM SYSTEM_RANGE(1, 2)");
			for (int i = 1; i <= 2; i++) {
				assertTrue(rs.next());
				assertEquals("y".repeat(70000) + i, rs.getString(1));
			}
		}
	}
}
