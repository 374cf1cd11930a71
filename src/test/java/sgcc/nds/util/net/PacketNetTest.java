/*
 * Checks PacketNet framing over a loopback socket pair, plain and encrypted. The client PacketNet
 * is built on another thread, because with encryption on its constructor sends a key packet and
 * waits for a reply, which this thread supplies by hand with a Crypt and a PacketHeader. The test
 * then sends one client message and checks the server gets the same bytes. Finally it writes a
 * reply and checks that readMessage returns it with its option value intact.
 */
package sgcc.nds.util.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import sgcc.nds.util.net.crypt.Crypt;
import standin.Keys;

class PacketNetTest {
	// a login-style option: connection type 1 + 65535 * db type 2
	private static final int OPTION = 1 + 65535 * 2;

	@TempDir
	static File dir;
	static String cert, p12;

	@BeforeAll
	static void keys() throws Exception {
		cert = new File(dir, "a.cer").getPath();
		p12 = new File(dir, "a.key").getPath();
		Keys.create(new File(cert), new File(p12));
	}

	// the server side: reads one packet, decrypting its body when crypt is set
	private static byte[] read(InputStream in, int type, Crypt crypt) throws Exception {
		PacketHeader h = new PacketHeader();
		h.readHeader(in);
		assertEquals(type, h.getPacketType());
		// The header's length counts the header itself, so the body is the length minus
		// PACKET_HEADER_LENGTH.
		byte[] b = new byte[h.getPacketLength() - PacketConst.PACKET_HEADER_LENGTH];
		PacketNet.readFully(in, b, 0, b.length);
		if (crypt == null)
			return b;
		// The decrypted length can differ from the wire length, so the result is cut to
		// getCryptLength.
		crypt.decrypt(b, 0, b.length);
		return Arrays.copyOf(crypt.getCryptData(), crypt.getCryptLength());
	}

	private static void write(OutputStream out, int type, byte[] b, Crypt crypt) throws Exception {
		if (crypt != null) {
			crypt.encrypt(b, 0, b.length);
			b = Arrays.copyOf(crypt.getCryptData(), crypt.getCryptLength());
		}
		PacketHeader h = new PacketHeader();
		h.setPacketType(type);
		// The length covers the header plus the body, which is already encrypted at this point.
		h.setPacketLength(b.length + PacketConst.PACKET_HEADER_LENGTH);
		// OPTION works out to 1 + 65535 * 2 = 131071, and it is checked again once the client has
		// read the reply.
		h.setPacketOption(OPTION);
		h.sendHeader(out);
		out.write(b);
		out.flush();
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void messagesBothWays(boolean encrypted) throws Exception {
		// The client socket connects before accept is called, and a backlog of 1 is enough to
		// queue it.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket c = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket s = server.accept()) {
			FutureTask<PacketNet> client = new FutureTask<>(
					() -> new PacketNet(c.getInputStream(), c.getOutputStream(), encrypted, encrypted, cert, p12));
			new Thread(client).start();
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			Crypt crypt = null;
			if (encrypted) {
				crypt = new Crypt(cert, p12);
				// Key packets travel unencrypted, hence the null crypt. The server side analyzes
				// the client's packet before building its own.
				byte[] key = read(in, PacketConst.PACKET_TYPE_CRYPT, null);
				crypt.crypt_pkt_analyze(key, 0, key.length);
				crypt.crypt_pkt_build();
				write(out, PacketConst.PACKET_TYPE_CRYPT, Arrays.copyOf(crypt.getCryptData(), crypt.getCryptLength()), null);
			}
			// get blocks until the constructor returns, which in encrypted mode needs the key
			// reply just written.
			PacketNet net = client.get();

			byte[] request = "request body of some length, more than one block".getBytes();
			net.sendMessage(5, request, 0, request.length);
			assertArrayEquals(request, read(in, 5, crypt));

			byte[] reply = "reply".getBytes();
			write(out, 5, reply, crypt);
			// The header is read first; readMessage then reads that packet's body into buf and
			// returns its length n.
			net.readPacketHeader();
			byte[] buf = new byte[100];
			int n = net.readMessage(buf, 0, buf.length);
			assertArrayEquals(reply, Arrays.copyOf(buf, n));
			assertEquals(OPTION, net.getPacketHeader().getPacketOption());
		}
	}
}
