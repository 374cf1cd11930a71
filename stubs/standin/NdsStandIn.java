// Part of the stand-in for the database server (stubs/, see README), not of the driver.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the database server the driver talks to, for tests and local runs: it speaks the
 * driver's packet protocol (framing, optional SM2/SM4 encryption, handshake, NdsMsg commands) and
 * hands the SQL to an embedded H2 database, one in-memory H2 database per database name. It is
 * not part of the driver.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=standin.NdsStandIn -Dexec.args=18600
 */
public class NdsStandIn {
	static final String VERSION = "2.3.1";

	private final ServerSocket server;
	private final Thread acceptor;
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	// sessions logged in now: the cost this server answers to packet type 8
	final AtomicInteger sessions = new AtomicInteger();
	// {certificate, PKCS#12}: the one key pair used for both sides of the key exchange
	final File[] keys;

	private NdsStandIn(int port) throws IOException {
		keys = Keys.ensureDefault();
		server = new ServerSocket(port);
		acceptor = new Thread(this::accept, "nds-stand-in-" + server.getLocalPort());
		acceptor.setDaemon(true);
	}

	public static NdsStandIn start(int port) throws IOException {
		NdsStandIn s = new NdsStandIn(port);
		s.acceptor.start();
		return s;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Socket s : sockets)
			closed(s);
	}

	private void accept() {
		try {
			while (true) {
				Socket s = server.accept();
				s.setTcpNoDelay(true);
				sockets.add(s);
				Thread t = new Thread(new Session(this, s), "nds-session");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// server socket closed
		}
	}

	void closed(Socket s) {
		sockets.remove(s);
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	public static void main(String[] args) throws Exception {
		NdsStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18600);
		System.out.println("NDS stand-in listening on port " + s.getPort());
		s.acceptor.join();
	}
}
