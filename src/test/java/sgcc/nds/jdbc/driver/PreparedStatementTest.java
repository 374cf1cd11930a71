/*
 * Sends one row through a prepared insert with one setter per column type plus an explicit SQL
 * NULL. It reads the row back through a prepared select to check that each value survives encoding
 * and decoding unchanged.
 */
package sgcc.nds.jdbc.driver;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import sgcc.nds.TestServer;

class PreparedStatementTest {

	@Test
	void parametersOfEachKindAndNullGoInAndComeBack() throws Exception {
		try (Connection c = TestServer.connect("prep")) {
			c.createStatement().execute("create table v(i int, b bigint, s smallint, d double, r real,"
					+ " n decimal(10,2), v varchar(20), dt date, tm time, ts timestamp, bin varbinary(4), bo boolean, z int)");
			PreparedStatement ps = c.prepareStatement("insert into v values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps.setInt(1, -7);
			// 1L << 40 is 1099511627776, beyond int range, so a value cut to 32 bits would fail
			// the check.
			ps.setLong(2, 1L << 40);
			// 300 is outside byte range, catching a narrowing to one byte.
			ps.setShort(3, (short) 300);
			ps.setDouble(4, 2.5);
			ps.setFloat(5, 1.25f);
			ps.setBigDecimal(6, new BigDecimal("12.34"));
			// A CJK character next to ASCII checks multibyte string encoding, both in the stored
			// value and in the WHERE match below.
			ps.setString(7, "\u6587abc");
			ps.setDate(8, Date.valueOf("2020-01-02"));
			ps.setTime(9, Time.valueOf("10:11:12"));
			ps.setTimestamp(10, Timestamp.valueOf("2020-01-02 10:11:12.5"));
			// -2 checks that the sign of a byte survives.
			ps.setBytes(11, new byte[] { 1, -2 });
			ps.setBoolean(12, true);
			ps.setNull(13, Types.INTEGER);
			assertEquals(1, ps.executeUpdate());

			// Matching on the non-ASCII string and on z is null shows the parameters were bound as
			// sent; a wrong encoding would return no row.
			PreparedStatement q = c.prepareStatement("select * from v where i = ? and v = ? and z is null");
			q.setInt(1, -7);
			q.setString(2, "\u6587abc");
			ResultSet rs = q.executeQuery();
			assertTrue(rs.next());
			assertEquals(1L << 40, rs.getLong(2));
			assertEquals(300, rs.getShort(3));
			assertEquals(2.5, rs.getDouble(4));
			assertEquals(1.25f, rs.getFloat(5));
			assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(6));
			assertEquals(Date.valueOf("2020-01-02"), rs.getDate(8));
			assertEquals(Time.valueOf("10:11:12"), rs.getTime(9));
			assertEquals(Timestamp.valueOf("2020-01-02 10:11:12.5"), rs.getTimestamp(10));
			assertArrayEquals(new byte[] { 1, -2 }, rs.getBytes(11));
			assertTrue(rs.getBoolean(12));
			// getInt gives 0 for SQL NULL, so only wasNull tells it apart from a stored zero.
			assertEquals(0, rs.getInt(13));
			assertTrue(rs.wasNull());
			assertFalse(rs.next());
		}
	}
}
