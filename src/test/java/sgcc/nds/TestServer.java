/*
 * Gives the tests one shared NdsStandIn server per JVM, started on the first call to port and
 * reused after that. port is synchronized so that parallel tests cannot start two servers.
 */
package sgcc.nds;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;

import standin.NdsStandIn;

/**
 * The stand-in server for the tests: one per JVM, on a free port.
 */
public class TestServer {
    private static NdsStandIn server;

    public static synchronized int port() {
        if (server == null) {
            try {
                server = NdsStandIn.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server.getPort();
    }

    public static String url(String db) {
        return "jdbc:nds://127.0.0.1:" + port() + "/" + db + "?appname=test";
    }

    public static Connection connect(String db) throws Exception {
        Class.forName("sgcc.nds.jdbc.driver.NdsDriver");
        // Every connection logs in as root with password root, and ConnectionTest relies on a
        // different password being rejected.
        return DriverManager.getConnection(url(db), "root", "root");
    }
}
