// Part of the stand-in for the database server (stubs/, see README), not of the driver.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import sgcc.nds.jdbc.dbaccess.NdsMsg;
import sgcc.nds.util.common.Convertion;

/**
 * Helpers of the stand-in server for writing NdsMsg replies (little-endian, as NdsMsg reads them).
 */
public class Wire {

	static void ensure(NdsMsg m, int size) {
		if (size > m.getBufLength())
			m.setBuffer(Math.max(size, 2 * m.getBufLength()));
	}

	static int putBytes(NdsMsg m, int off, byte[] b) {
		int len = b == null ? -1 : b.length;
		ensure(m, off + 4 + Math.max(len, 0));
		m.setInt(len, off);
		off += 4;
		if (b != null) {
			m.setBytes(b, 0, off, len);
			off += len;
		}
		return off;
	}

	static int putUtf16(NdsMsg m, int off, String s) {
		return putBytes(m, off, s.getBytes(StandardCharsets.UTF_16LE));
	}

	static int putText(NdsMsg m, int off, String s) {
		return putBytes(m, off, s.getBytes());
	}

	static String getText(NdsMsg m, int off) {
		int len = m.getInt(off);
		return len < 0 ? null : m.getString(off + 4, len);
	}

	static byte[] row(byte[][] values) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] v : values) {
			out.writeBytes(Convertion.IntToByteArray(v == null ? -1 : v.length));
			if (v != null)
				out.writeBytes(v);
		}
		return out.toByteArray();
	}
}
