/*
 * Checks how NdsDriver turns a jdbc:nds URL into connection properties and which URLs it accepts.
 * It also checks that connect rejects bad trace and zero-date settings with a "jdbc url error"
 * message, not with a connection failure.
 */
package sgcc.nds.jdbc.driver;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class DriverUrlTest {
	private final NdsDriver driver = new NdsDriver();

	@Test
	void parsesHostListsIpv6AndQueryParameters() throws Exception {
		// Hosts are numbered from 1 in URL order, the bracketed IPv6 host loses its brackets, and
		// hostnum holds the count. The expected lowercase "full" shows errorLevel is lowercased,
		// while appname keeps its case.
		Properties p = driver.parseURL("jdbc:nds://h1:1,[::1]:2/db?appname=App&errorLevel=FULL", null);
		assertEquals("h1", p.getProperty("host1"));
		assertEquals("1", p.getProperty("port1"));
		assertEquals("::1", p.getProperty("host2"));
		assertEquals("2", p.getProperty("port2"));
		assertEquals("2", p.getProperty("hostnum"));
		assertEquals("db", p.getProperty("dbName"));
		assertEquals("App", p.getProperty("appname"));
		assertEquals("full", p.getProperty("errorLevel"));
		// With no database path, the query string follows the host list directly. Values keep
		// their case, and a value with slashes comes back whole.
		p = driver.parseURL("jdbc:nds://h1:1,h2:2?user=Root&password=PassWd&server_cert_path=/K/S.cer", null);
		assertEquals("2", p.getProperty("hostnum"));
		assertEquals("h2", p.getProperty("host2"));
		assertEquals("Root", p.getProperty("user"));
		assertEquals("PassWd", p.getProperty("password"));
		assertEquals("/K/S.cer", p.getProperty("server_cert_path"));
		// Hosts given without ports still count, so three names give hostnum 3.
		assertEquals("3", driver.parseURL("jdbc:nds://h1,h2,h3", null).getProperty("hostnum"));
		// The nds part of the prefix matches whatever its case.
		assertTrue(driver.acceptsURL("jdbc:NDS://h:1/db"));
		assertFalse(driver.acceptsURL("jdbc:other://h:1/db"));
		// For a foreign URL, connect returns null instead of throwing, so DriverManager can try
		// other drivers.
		assertNull(driver.connect("jdbc:other://127.0.0.1:1/db", new Properties()));
		// An empty parameter value and an extra path segment each make the URL unacceptable.
		assertFalse(driver.acceptsURL("jdbc:nds://h:1/db?appname="));
		assertFalse(driver.acceptsURL("jdbc:nds://h:1/db/more"));
		assertFalse(driver.acceptsURL("http://h:1/db"));
	}

	@Test
	void connectRejectsBadTraceAndZeroDateSettingsBeforeConnecting() {
		// The cases are an unknown level, errorLogInfo alone, errorLogInfo with full, online
		// without errorLogInfo, online with an empty list entry, and an unknown
		// zeroDateTimeBehavior; each must be rejected.
		for (String q : new String[] { "errorLevel=loud", "errorLogInfo=x", "errorLevel=full&errorLogInfo=x",
				"errorLevel=online", "errorLevel=online&errorLogInfo=a,,b", "zeroDateTimeBehavior=never" }) {
			SQLException e = assertThrows(SQLException.class,
					() -> driver.connect("jdbc:nds://127.0.0.1:1/db?" + q, new Properties()));
			// Passing q as the assertion message names the failing case. A failure to reach port 1
			// would not carry this prefix, so it would fail the check.
			assertTrue(e.getMessage().startsWith("jdbc url error"), q);
		}
	}
}
