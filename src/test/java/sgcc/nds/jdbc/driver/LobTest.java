package sgcc.nds.jdbc.driver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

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
	}
}
