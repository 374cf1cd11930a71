/*
 * Runs the driver end to end against test servers. It covers encrypted logins in both receive
 * modes, the refusal of a non-matching private key, and host choice from a three-host URL where
 * one port has no listener and one server already carries two connections. The load connections
 * and both servers are closed in finally, even when an assertion fails.
 */
package sgcc.nds.jdbc.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sgcc.nds.TestServer;
import standin.Keys;
import standin.NdsStandIn;

class EncryptionAndHostsTest {

	/**
	 * send_encrypt is always on, and recv chooses whether replies are decrypted too. The
	 * certificate and private key are passed as file paths.
	 */
	private static Properties props(boolean recv, File cert, File p12) {
		Properties p = new Properties();
		p.setProperty("user", "root");
		p.setProperty("password", "root");
		p.setProperty("send_encrypt", "true");
		p.setProperty("recv_decrypt", String.valueOf(recv));
		p.setProperty("server_cert_path", cert.getPath());
		p.setProperty("jdbc_p12_path", p12.getPath());
		return p;
	}

	@Test
	void encryptedConnectionsRunQueriesAndAForeignKeyIsRefused(@TempDir File dir) throws Exception {
		// keys[0] is the certificate and keys[1] the private key file, the order in which props
		// takes them.
		File[] keys = Keys.ensureDefault();
		for (boolean recv : new boolean[] { true, false }) {
			try (Connection c = DriverManager.getConnection(TestServer.url("crypt"), props(recv, keys[0], keys[1]));
					ResultSet rs = c.createStatement().executeQuery("select 'secret ' || 42")) {
				rs.next();
				assertEquals("secret 42", rs.getString(1));
			}
		}
		// A freshly created pair gives a private key that does not match keys[0], so the login
		// must end in an SQLException.
		File cert = new File(dir, "other.cer"), p12 = new File(dir, "other.key");
		Keys.create(cert, p12);
		assertThrows(SQLException.class,
				() -> DriverManager.getConnection(TestServer.url("crypt"), props(true, keys[0], p12)));
	}

	@Test
	void connectsToTheHostWithTheLowestCostAndSkipsOneThatIsDown() throws Exception {
		TestServer.port();
		NdsStandIn busy = NdsStandIn.start(0), idle = NdsStandIn.start(0);
		int down;
		// Binding port 0 and closing the socket at once leaves a port number with no listener,
		// which the driver has to skip.
		try (ServerSocket s = new ServerSocket(0)) {
			down = s.getLocalPort();
		}
		List<Connection> load = new ArrayList<Connection>();
		try {
			// Two open connections make busy the costlier host, so idle should win although it is
			// listed last.
			for (int i = 0; i < 2; i++)
				load.add(DriverManager.getConnection("jdbc:nds://127.0.0.1:" + busy.getPort() + "/hosts?appname=t", "root", "root"));
			String url = "jdbc:nds://127.0.0.1:" + down + ",127.0.0.1:" + busy.getPort() + ",127.0.0.1:" + idle.getPort()
					+ "/hosts?appname=t";
			try (Connection c = DriverManager.getConnection(url, "root", "root")) {
				// getPortNumber reports the port the connection actually used, which must be the
				// idle server's.
				assertEquals(String.valueOf(idle.getPort()), ((NdsConnection) c).getPortNumber());
			}
		} finally {
			for (Connection c : load)
				c.close();
			busy.close();
			idle.close();
		}
	}
}
