/*
 * Checks what the driver appends to its trace file, NdsTrace.FILE, under different errorLevel and
 * errorLogInfo settings. traced notes the file length, runs one prepared statement while
 * swallowing its SQLException, and returns only the bytes added since. Each check therefore sees
 * just that statement's output.
 */
package sgcc.nds.jdbc.driver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import sgcc.nds.TestServer;

class TraceTest {

	/** What the statement wrote to the trace file. */
	static String traced(Connection c, String sql, Integer param) throws Exception {
		// The length before the statement marks where new trace text begins; a file that does not
		// exist yet gives 0.
		long start = new java.io.File(NdsTrace.FILE).length();
		try {
			PreparedStatement ps = c.prepareStatement(sql);
			if (param != null)
				ps.setInt(1, param);
			ps.execute();
		}
		catch (SQLException e) {
		}
		try (RandomAccessFile f = new RandomAccessFile(NdsTrace.FILE, "rw")) {
			byte[] b = new byte[(int) (f.length() - start)];
			f.seek(start);
			f.readFully(b);
			return new String(b, StandardCharsets.UTF_8);
		}
	}

	static Connection connect(String query) throws Exception {
		// Loads the driver class before DriverManager looks for a driver for the URL.
		Class.forName("sgcc.nds.jdbc.driver.NdsDriver");
		return DriverManager.getConnection(TestServer.url("trace") + "&" + query, "root", "root");
	}

	@Test
	void errorLevelDecidesWhatIsTraced() throws Exception {
		try (Connection c = connect("errorLevel=online&errorLogInfo=unique"); Statement s = c.createStatement()) {
			s.execute("create table t(id int primary key)");
			// The traced insert repeats key 777, so it fails with 23505. With errorLogInfo=unique,
			// the trace holds that error and the bound parameter.
			s.execute("insert into t values (777)");
			String out = traced(c, "insert into t values (?)", 777);
			assertTrue(out.contains("A DB ERROR:[23505]") && out.contains("param 1 : 777"), out);
		}
		try (Connection c = connect("errorLevel=online&errorLogInfo=nomatch")) {
			// With errorLogInfo=nomatch, the same duplicate-key failure writes nothing.
			assertEquals("", traced(c, "insert into t values (?)", 777));
		}
		try (Connection c = connect("errorLevel=nojdbc")) {
			// Under nojdbc a successful query writes nothing, but a server error naming the
			// missing table is traced.
			assertEquals("", traced(c, "select id from t where id = ?", 777));
			assertTrue(traced(c, "select id from nosuch", null).contains("NOSUCH"));
		}
	}
}
