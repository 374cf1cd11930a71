/*
 * Moves numbers and strings in and out of byte arrays, with multi-byte numbers in little-endian
 * order. Charset names are looked up on each call, and null means the JVM default charset. The int
 * readers all go through getInt, and IntToByteArray is its inverse.
 */
package sgcc.nds.util.common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Byte/string conversions shared by the driver; numbers are little-endian like NdsMsg.
 */
public class Convertion {

	private static Charset charset(String name) {
		return name == null ? Charset.defaultCharset() : Charset.forName(name);
	}

	public static String getString(byte[] buf, int offset, int len, String charset) {
		return new String(buf, offset, len, charset(charset));
	}

	public static String getString(byte[] buf, int offset, int len) {
		return new String(buf, offset, len, Charset.defaultCharset());
	}

	public static byte[] getBytes(byte[] buf, int offset, int len) {
		byte[] b = new byte[len];
		System.arraycopy(buf, offset, b, 0, len);
		return b;
	}

	public static byte[] getBytes(String s, int offset, int len, String charset) {
		return s.substring(offset, offset + len).getBytes(charset(charset));
	}

	public static byte[] getBytes(String s, boolean isServerUTF8) {
		return s.getBytes(isServerUTF8 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16LE);
	}

	// writes src and its NUL terminator (1 byte for UTF-8, 2 for UTF-16LE) at offset
	public static byte[] setStringWithNTS(byte[] buffer, int offset, byte[] src, boolean isServerUTF8) {
		// The terminator is one zero byte for UTF-8 and two for UTF-16LE; for example, offset 4
		// with a 3-byte src in UTF-16LE gives end 9. When end passes the array a larger copy is
		// made, so callers must use the returned array rather than the one they passed.
		int end = offset + src.length + (isServerUTF8 ? 1 : 2);
		if (end > buffer.length) {
			byte[] b = new byte[end];
			System.arraycopy(buffer, 0, b, 0, buffer.length);
			buffer = b;
		}
		System.arraycopy(src, 0, buffer, offset, src.length);
		for (int i = offset + src.length; i < end; i++)
			buffer[i] = 0;
		return buffer;
	}

	public static int getInt(byte[] buf, int offset) {
		// Masking with 0xFF stops sign extension; bytes 01 02 00 00 give 0x0201 = 513.
		return (buf[offset] & 0xFF) | (buf[offset + 1] & 0xFF) << 8 | (buf[offset + 2] & 0xFF) << 16 | (buf[offset + 3] & 0xFF) << 24;
	}

	public static short twoByteToShort(byte[] b) {
		return (short) ((b[0] & 0xFF) | (b[1] & 0xFF) << 8);
	}

	public static int fourByteToInt(byte[] b) {
		return getInt(b, 0);
	}

	public static long eightByteToLong(byte[] b) {
		// The low int is masked so its sign bit does not fill the high 32 bits.
		return (getInt(b, 0) & 0xFFFFFFFFL) | (long) getInt(b, 4) << 32;
	}

	public static byte[] IntToByteArray(int n) {
		return new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) };
	}

	public static String bytesToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xFF));
		return sb.toString();
	}
}
