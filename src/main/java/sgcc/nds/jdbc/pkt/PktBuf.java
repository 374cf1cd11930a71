/*
 * Serialises handshake fields in one direction per instance. The no-argument constructor makes an
 * output buffer for the put methods. The (buf, off) constructor walks an existing array for the
 * get methods, with pos advancing past each field read.
 */
package sgcc.nds.jdbc.pkt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import sgcc.nds.util.common.Convertion;
import sgcc.nds.util.net.PacketConst;

/**
 * Writes and reads the handshake fields: ints little-endian, strings as int length (-1 = null) +
 * bytes in PacketConst.CONNECTION_INFO_ENCODING.
 */
final class PktBuf {
	private static final Charset CHARSET = Charset.forName(PacketConst.CONNECTION_INFO_ENCODING);

	private ByteArrayOutputStream out;
	private byte[] buf;
	private int pos;

	PktBuf() {
		out = new ByteArrayOutputStream();
	}

	PktBuf(byte[] buf, int off) {
		this.buf = buf;
		this.pos = off;
	}

	PktBuf putByte(int b) {
		out.write(b);
		return this;
	}

	PktBuf putInt(int v) {
		out.writeBytes(Convertion.IntToByteArray(v));
		return this;
	}

	/**
	 * A string whose encoding is 3 bytes is written as 03 00 00 00 followed by those 3 bytes; null
	 * is written as FF FF FF FF.
	 */
	PktBuf putStr(String s) {
		if (s == null)
			return putInt(-1);
		byte[] b = s.getBytes(CHARSET);
		putInt(b.length);
		out.writeBytes(b);
		return this;
	}

	byte[] toBytes() {
		return out.toByteArray();
	}

	int getByte() {
		return buf[pos++];
	}

	/**
	 * pos moves first, so the int is read from the four bytes just skipped.
	 */
	int getInt() {
		pos += 4;
		return Convertion.getInt(buf, pos - 4);
	}

	String getStr() {
		int len = getInt();
		if (len < 0)
			return null;
		pos += len;
		return new String(buf, pos - len, len, CHARSET);
	}
}
