/*
 * Runs DatabaseMetaData calls on one shared connection and checks the rows against objects created
 * once in setUp. These are a parent and a child table joined by a foreign key, an index, a view, a
 * Java function alias, and a user with a select grant. Each test reads only the columns it needs,
 * by name or by JDBC column position.
 */
package sgcc.nds.jdbc.driver;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sgcc.nds.TestServer;

class DatabaseMetaDataTest {

	static Connection conn;
	static DatabaseMetaData md;

	/**
	 * Target of the MD_TWICE alias; its int parameter shows up as P1 of type INTEGER in
	 * proceduresAndColumns.
	 */
	public static int twice(int x) {
		return 2 * x;
	}

	@BeforeAll
	static void setUp() throws Exception {
		conn = TestServer.connect("meta");
		try (Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE MD_P(ID INT PRIMARY KEY, NAME VARCHAR(20))");
			st.execute("CREATE TABLE MD_C(ID INT PRIMARY KEY, PID INT REFERENCES MD_P(ID))");
			st.execute("CREATE INDEX MD_IX ON MD_C(PID)");
			st.execute("CREATE VIEW MD_V AS SELECT NAME FROM MD_P");
			st.execute("CREATE ALIAS MD_TWICE FOR 'sgcc.nds.jdbc.driver.DatabaseMetaDataTest.twice'");
			st.execute("CREATE USER MD_U PASSWORD 'x'");
			st.execute("GRANT SELECT ON MD_P TO MD_U");
		}
		md = conn.getMetaData();
	}

	@AfterAll
	static void tearDown() throws Exception {
		conn.close();
	}

	@Test
	void tablesFilteredByType() throws Exception {
		// The VIEW filter leaves only MD_V among the MD_ tables, and column 4 is TABLE_TYPE.
		ResultSet rs = md.getTables(null, "PUBLIC", "MD_%", new String[] { "VIEW" });
		assertTrue(rs.next());
		assertEquals("MD_V", rs.getString("TABLE_NAME"));
		assertEquals("VIEW", rs.getString(4));
		assertFalse(rs.next());
	}

	@Test
	void columns() throws Exception {
		ResultSet rs = md.getColumns(null, "PUBLIC", "MD_P", "%");
		assertTrue(rs.next());
		assertEquals("ID", rs.getString("COLUMN_NAME"));
		assertTrue(rs.next());
		assertEquals("NAME", rs.getString(4));
		// VARCHAR(20) is reported under H2's type name, with size 20.
		assertEquals("CHARACTER VARYING", rs.getString("TYPE_NAME"));
		assertEquals(20, rs.getInt("COLUMN_SIZE"));
		assertEquals(2, rs.getInt("ORDINAL_POSITION"));
		assertFalse(rs.next());
	}

	@Test
	void columnsInSeveralChunks() throws Exception {
		// A plain COUNT query gives the expected number of rows. Every fetched row is then
		// checked, so a lost or blank row anywhere in the large result fails the test.
		ResultSet count = conn.createStatement().executeQuery(
				"SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'INFORMATION_SCHEMA'");
		count.next();
		ResultSet rs = md.getColumns(null, "INFORMATION_SCHEMA", "%", "%");
		int n = 0;
		while (rs.next()) {
			n++;
			assertEquals("INFORMATION_SCHEMA", rs.getString("TABLE_SCHEM"), "row " + n);
			assertNotNull(rs.getString("COLUMN_NAME"), "row " + n);
		}
		assertEquals(count.getInt(1), n);
	}

	@Test
	void primaryKey() throws Exception {
		ResultSet rs = md.getPrimaryKeys(null, null, "MD_P");
		assertTrue(rs.next());
		assertEquals("ID", rs.getString("COLUMN_NAME"));
		assertEquals(1, rs.getShort("KEY_SEQ"));
		assertFalse(rs.next());
	}

	@Test
	void indexInfo() throws Exception {
		ResultSet rs = md.getIndexInfo(null, null, "MD_C", false, false);
		// The loop searches by name because the result can hold more than one index on MD_C.
		boolean found = false;
		while (rs.next())
			if ("MD_IX".equals(rs.getString("INDEX_NAME"))) {
				found = true;
				assertTrue(rs.getBoolean("NON_UNIQUE"));
				assertEquals("PID", rs.getString("COLUMN_NAME"));
			}
		assertTrue(found);
	}

	@Test
	void importedAndExportedKeys() throws Exception {
		// MD_C.PID references MD_P.ID, so the same key is seen from the child, from the parent and
		// as a cross reference.
		ResultSet rs = md.getImportedKeys(null, "PUBLIC", "MD_C");
		assertTrue(rs.next());
		assertEquals("MD_P", rs.getString("PKTABLE_NAME"));
		assertEquals("PID", rs.getString("FKCOLUMN_NAME"));
		rs = md.getExportedKeys(null, "PUBLIC", "MD_P");
		assertTrue(rs.next());
		assertEquals("MD_C", rs.getString("FKTABLE_NAME"));
		assertEquals(1, rs.getShort("KEY_SEQ"));
		rs = md.getCrossReference(null, "PUBLIC", "MD_P", null, "PUBLIC", "MD_C");
		assertTrue(rs.next());
		assertEquals("ID", rs.getString("PKCOLUMN_NAME"));
	}

	@Test
	void proceduresAndColumns() throws Exception {
		ResultSet rs = md.getProcedures(null, null, "MD_TWICE");
		assertTrue(rs.next());
		assertEquals("MD_TWICE", rs.getString("PROCEDURE_NAME"));
		// A function alias counts as a procedure that returns a result. Its columns list the
		// return value first and then parameter P1, and column 5 is COLUMN_TYPE.
		assertEquals(DatabaseMetaData.procedureReturnsResult, rs.getShort("PROCEDURE_TYPE"));
		rs = md.getProcedureColumns(null, null, "MD_TWICE", null);
		assertTrue(rs.next());
		assertEquals(DatabaseMetaData.procedureColumnReturn, rs.getShort("COLUMN_TYPE"));
		assertTrue(rs.next());
		assertEquals("P1", rs.getString("COLUMN_NAME"));
		assertEquals(DatabaseMetaData.procedureColumnIn, rs.getShort(5));
		assertEquals(java.sql.Types.INTEGER, rs.getInt("DATA_TYPE"));
	}

	@Test
	void catalogsAndSchemas() throws Exception {
		ResultSet rs = md.getCatalogs();
		// Only a non-null catalog name is required.
		assertTrue(rs.next());
		assertNotNull(rs.getString("TABLE_CAT"));
		rs = md.getSchemas();
		boolean found = false;
		while (rs.next())
			found |= "PUBLIC".equals(rs.getString("TABLE_SCHEM"));
		assertTrue(found);
	}

	@Test
	void privileges() throws Exception {
		ResultSet rs = md.getTablePrivileges(null, null, "MD_P");
		assertTrue(rs.next());
		// The expected row is the SELECT granted to MD_U in setUp.
		assertEquals("MD_U", rs.getString("GRANTEE"));
		assertEquals("SELECT", rs.getString("PRIVILEGE"));
		rs = md.getColumnPrivileges(null, null, "MD_P", "NAME");
		assertTrue(rs.next());
		assertEquals("NAME", rs.getString("COLUMN_NAME"));
	}

	@Test
	void bestRowIdentifier() throws Exception {
		// The primary key ID is expected as the best row identifier for session scope.
		ResultSet rs = md.getBestRowIdentifier(null, null, "MD_P", DatabaseMetaData.bestRowSession, false);
		assertTrue(rs.next());
		assertEquals("ID", rs.getString("COLUMN_NAME"));
		assertEquals(java.sql.Types.INTEGER, rs.getInt("DATA_TYPE"));
	}

	@Test
	void productName() throws Exception {
		// The metadata must report H2 as the product name.
		assertEquals("H2", md.getDatabaseProductName());
	}
}
