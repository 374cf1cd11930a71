/*
 * Checks an updatable, scrollable result set. It changes the first row's NAME through updateRow,
 * deletes the second row, and adds a third through the insert row. A plain query then confirms the
 * table holds exactly rows 1 ('x') and 3 ('c').
 */
package sgcc.nds.jdbc.driver;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import sgcc.nds.TestServer;

class UpdatableResultSetTest {

	@Test
	void updateDeleteAndInsertRows() throws Exception {
		try (Connection c = TestServer.connect("upd"); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE UP_T(ID INT PRIMARY KEY, NAME VARCHAR(20))");
			st.execute("INSERT INTO UP_T VALUES(1, 'a'), (2, 'b')");
			Statement us = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			ResultSet rs = us.executeQuery("SELECT ID, NAME FROM UP_T ORDER BY ID");
			assertTrue(rs.next());
			rs.updateString("NAME", "x");
			rs.updateRow();
			assertTrue(rs.next());
			rs.deleteRow();
			assertTrue(rs.rowDeleted());
			rs.moveToInsertRow();
			rs.updateInt(1, 3);
			rs.updateString(2, "c");
			rs.insertRow();
			rs.moveToCurrentRow();
			// first returns to the changed row; rowUpdated must still flag it and its value must
			// show the new name.
			assertTrue(rs.first());
			assertTrue(rs.rowUpdated());
			assertEquals("x", rs.getString("NAME"));
			// A separate statement reads the table, proving the changes reached the server and not
			// only the result set's own rows.
			ResultSet back = st.executeQuery("SELECT ID, NAME FROM UP_T ORDER BY ID");
			assertTrue(back.next());
			assertEquals("x", back.getString(2));
			assertTrue(back.next());
			assertEquals(3, back.getInt(1));
			assertEquals("c", back.getString(2));
			assertFalse(back.next());
		}
	}
}
