/*
 * Tests callable statements with out and in/out parameters through an H2 alias. Also tests batch
 * execution with plain and prepared statements, including the update counts reported when one
 * entry fails.
 */
package sgcc.nds.jdbc.driver;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;
import org.junit.jupiter.api.Test;

import sgcc.nds.TestServer;

public class CallableBatchTest {

	/** H2 alias: the first row gives the out values, in order of the out and in/out parameters. */
	public static ResultSet outs(Integer out, Integer inout, String none, Float real) {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("O", Types.INTEGER, 10, 0);
		rs.addColumn("IO", Types.INTEGER, 10, 0);
		rs.addColumn("N", Types.VARCHAR, 10, 0);
		rs.addColumn("R", Types.REAL, 7, 0);
		int v = inout == null ? 0 : inout;
		// With inout 4 the row is 40, 5, null, 2.5, which the first test expects as parameters 1
		// to 4.
		rs.addRow(v * 10, v + 1, null, 2.5f);
		return rs;
	}

	@Test
	void outAndInOutParametersIncludingNullAndReal() throws Exception {
		try (Connection c = TestServer.connect("call")) {
			c.createStatement().execute("create alias outs for \"sgcc.nds.jdbc.driver.CallableBatchTest.outs\"");
			CallableStatement cs = c.prepareCall("{call outs(?, ?, ?, ?)}");
			cs.registerOutParameter(1, Types.INTEGER);
			cs.setInt(2, 4);
			cs.registerOutParameter(2, Types.INTEGER);
			cs.registerOutParameter(3, Types.VARCHAR);
			cs.registerOutParameter(4, Types.REAL);
			cs.execute();
			assertEquals(40, cs.getInt(1));
			// wasNull reports on the most recent getter, so it is checked right after each value
			// of interest.
			assertFalse(cs.wasNull());
			assertEquals(5, cs.getInt(2));
			assertNull(cs.getString(3));
			assertTrue(cs.wasNull());
			assertEquals(2.5f, cs.getFloat(4));
		}
	}

	@Test
	void batchesCountEachEntryAndAFailureKeepsTheCountsBeforeIt() throws Exception {
		try (Connection c = TestServer.connect("batch"); Statement s = c.createStatement()) {
			s.execute("create table b(id int primary key)");
			s.addBatch("insert into b values (1)");
			// The select inserts 2 and 3, so its count is 2 and the table then holds 1, 2 and 3.
			s.addBatch("insert into b select x + 1 from system_range(1, 2)");
			assertArrayEquals(new int[] { 1, 2 }, s.executeBatch());
			PreparedStatement ps = c.prepareStatement("insert into b values (?)");
			for (int id : new int[] { 10, 20 }) {
				ps.setInt(1, id);
				ps.addBatch();
			}
			assertArrayEquals(new int[] { 1, 1 }, ps.executeBatch());
			for (int id : new int[] { 100, 200, 1, 300 }) {
				ps.setInt(1, id);
				ps.addBatch();
			}
			// Id 1 already exists, so the third entry fails, only the two counts before it are
			// reported, and 300 is not inserted. The sum 1+2+3+10+20+100+200 = 336 shows that the
			// earlier entries stayed.
			BatchUpdateException e = assertThrows(BatchUpdateException.class, ps::executeBatch);
			assertArrayEquals(new int[] { 1, 1 }, e.getUpdateCounts());
			ResultSet rs = s.executeQuery("select sum(id) from b");
			rs.next();
			assertEquals(336, rs.getInt(1));
		}
	}
}
