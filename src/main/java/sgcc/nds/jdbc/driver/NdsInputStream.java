/*
 * Exposes LOB content as a byte stream by reading chars through an NdsClobReader and keeping only
 * the low 8 bits of each char.
 */
package sgcc.nds.jdbc.driver;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream over an NdsBlob or NdsClob; reads through an NdsClobReader, one byte per char.
 */
public class NdsInputStream extends InputStream {
	private final NdsClobReader reader;

	public NdsInputStream(Object blobOrClob, String serverEncoding) {
		reader = new NdsClobReader(blobOrClob, serverEncoding);
	}

	public int read() throws IOException {
		int c = reader.read();
		// The mask keeps results in 0..255, so a char 0x0141 comes out as 0x41 and never looks
		// like the -1 end marker.
		return c == -1 ? -1 : c & 0xFF;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		char[] c = new char[len];
		// A -1 count from the reader skips the copy loop and is returned unchanged as end of
		// stream.
		int n = reader.read(c, 0, len);
		for (int i = 0; i < n; i++)
			b[off + i] = (byte) c[i];
		return n;
	}

	public void close() throws IOException {
		reader.close();
	}
}
