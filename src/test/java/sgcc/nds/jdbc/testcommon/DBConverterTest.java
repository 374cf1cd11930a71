/*
 * Checks that the Oracle and MySQL converters both produce timestamp expressions the server
 * evaluates to the same Timestamp.
 */
package sgcc.nds.jdbc.testcommon;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import sgcc.nds.TestServer;

class DBConverterTest {

	@Test
	void timestampLiteralsRunOnTheServer() throws Exception {
		try (Connection c = TestServer.connect("conv")) {
			// Oracle mode is set once for the session, so both converters' output must run under
			// it.
			c.createStatement().execute("SET MODE Oracle");
			for (DBConverter conv : new DBConverter[] { new DBConvert_Oracle(), new DBConvert_MySQL() }) {
				ResultSet rs = c.createStatement().executeQuery("SELECT " + conv.toTimestamp("2024-01-02 13:04:05"));
				assertTrue(rs.next());
				assertEquals(Timestamp.valueOf("2024-01-02 13:04:05"), rs.getTimestamp(1));
			}
		}
	}
}
