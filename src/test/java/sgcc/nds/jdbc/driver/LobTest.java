package sgcc.nds.jdbc.driver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sgcc.nds.TestServer;

class LobTest {
	static Connection conn;
	static final byte[][] BLOBS = { bytes(100000, 1), bytes(30000, 7) };
	static final String[] CLOBS = { "\u4e2d\u6587\u6587\u672c".repeat(3000), "other \u6587\u5b57".repeat(9) };

	static byte[] bytes(int n, int seed) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * seed);
		return b;
	}

	static String readAll(Reader r) throws Exception {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[5000];
		for (int n; (n = r.read(buf, 0, buf.length)) != -1;) {
			assertTrue(n > 0);
			sb.append(buf, 0, n);
		}
		return sb.toString();
	}

	@BeforeAll
	static void setUp() throws Exception {
		conn = TestServer.connect("lob");
		conn.createStatement().execute("CREATE TABLE LOB_T(ID INT, B BLOB, C CLOB)");
		PreparedStatement ps = conn.prepareStatement("INSERT INTO LOB_T VALUES(?, ?, ?)");
		ps.setInt(1, 0);
		ps.setBinaryStream(2, new ByteArrayInputStream(BLOBS[0]), BLOBS[0].length);
		ps.setCharacterStream(3, new StringReader(CLOBS[0]), CLOBS[0].length());
		ps.executeUpdate();
		ps.setInt(1, 1);
		ps.setBytes(2, BLOBS[1]);
		ps.setCharacterStream(3, new StringReader(CLOBS[1]), CLOBS[1].length());
		ps.executeUpdate();
		ps.setInt(1, 2);
		ps.setNull(2, Types.BLOB);
		ps.setNull(3, Types.CLOB);
		ps.executeUpdate();
	}

	@AfterAll
	static void tearDown() throws Exception {
		conn.close();
	}

	@Test
	void lobsReadBackPerRow() throws Exception {
		ResultSet rs = conn.createStatement().executeQuery("SELECT B, C FROM LOB_T ORDER BY ID");
		for (int i = 0; i < 2; i++) {
			assertTrue(rs.next());
			assertArrayEquals(BLOBS[i], rs.getBytes(1));
			Blob b = rs.getBlob("B");
			assertEquals(BLOBS[i].length, b.length());
			assertArrayEquals(BLOBS[i], b.getBytes(1, (int) b.length()));
			assertArrayEquals(BLOBS[i], rs.getBinaryStream(1).readAllBytes());
			assertEquals(CLOBS[i], rs.getString(2));
			Clob c = rs.getClob("C");
			assertEquals(CLOBS[i].length(), c.length());
			assertEquals(CLOBS[i], c.getSubString(1, (int) c.length()));
			assertEquals(CLOBS[i], readAll(rs.getCharacterStream(2)));
		}
		assertTrue(rs.next());
		assertNull(rs.getBlob(1));
		assertNull(rs.getClob(2));
		assertNull(rs.getBytes(1));
		assertTrue(rs.wasNull());
	}

	@Test
	void clobReaderReadsEachSourceToTheEnd() throws Exception {
		ResultSet rs = conn.createStatement().executeQuery("SELECT B, C FROM LOB_T WHERE ID = 0");
		assertTrue(rs.next());
		String blob = readAll(new NdsClobReader(rs.getBlob(1), null));
		byte[] got = new byte[blob.length()];
		for (int i = 0; i < got.length; i++)
			got[i] = (byte) blob.charAt(i);
		assertArrayEquals(BLOBS[0], got);
		assertEquals(CLOBS[0], readAll(new NdsClobReader(rs.getClob(2), null)));
		assertEquals("\u00ff\u0001", readAll(new NdsClobReader(new byte[] { (byte) 0xFF, 1 }, null)));
		NdsClobReader r = new NdsClobReader(rs.getClob(2), null);
		assertEquals(CLOBS[0].charAt(0), r.read());
		char[] c = new char[5];
		assertEquals(3, r.read(c, 2, 3));
		assertEquals("\0\0" + CLOBS[0].substring(1, 4), new String(c));
		c = new char[5];
		assertEquals(3, new NdsClobReader(rs.getBlob(1), null).read(c, 2, 3));
		assertArrayEquals(new char[] { 0, 0, 0, 1, 2 }, c);
		c = new char[5];
		assertEquals(2, new NdsClobReader(new byte[] { 1, 2, 3 }, null).read(c, 3, 2));
		assertArrayEquals(new char[] { 0, 0, 0, 1, 2 }, c);
	}

	@Test
	void cachedBlobIsReadBySegment() throws Exception {
		ResultSet rs = conn.createStatement().executeQuery("SELECT B FROM LOB_T WHERE ID = 1");
		assertTrue(rs.next());
		rs.getClob(1).length(); // holds the column's bytes in the result-set cache
		Blob b = rs.getBlob(1);
		assertArrayEquals(Arrays.copyOfRange(BLOBS[1], 2, 6), b.getBytes(3, 4));
		assertArrayEquals(Arrays.copyOfRange(BLOBS[1], BLOBS[1].length - 2, BLOBS[1].length),
				b.getBytes(BLOBS[1].length - 1, 10));
	}

	@Test
	void clobEncodingsPositionsAndNull() throws Exception {
		try (Connection cn = TestServer.connect("lob")) {
			NdsStatement st = (NdsStatement) cn.createStatement();
			ResultSet rs = st.executeQuery("SELECT C FROM LOB_T WHERE ID = 2");
			assertTrue(rs.next());
			assertNull(new NdsClob(st, 0, 0).getCharacterStream());
			rs = st.executeQuery("SELECT C FROM LOB_T WHERE ID = 1");
			assertTrue(rs.next());
			Clob c = rs.getClob(1);
			c.setString(1, CLOBS[1]);
			assertEquals(CLOBS[1], readAll(c.getCharacterStream()));
			// type 0 connection whose server encoding is UTF-8, then unset
			st.rsCache.setLobBytes((short) 0, CLOBS[1].getBytes(StandardCharsets.UTF_8));
			st.connection.setSvrConnType(0);
			c = rs.getClob(1);
			assertEquals(CLOBS[1].length(), c.length());
			assertEquals(CLOBS[1].substring(2, 7), c.getSubString(3, 5));
			st.connection.serverEncoding = null;
			assertEquals(CLOBS[1].substring(2, 7), c.getSubString(3, 5));
		}
	}
}
