/*
 * Hex and byte-array helpers for the security classes; byteToHex always returns upper-case hex,
 * while hexToByte accepts either case.
 */
package sgcc.nds.util.net.security;

import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;

public class Util {

	public static byte[] hexToByte(String hex) {
		return Hex.decode(hex);
	}

	public static String byteToHex(byte[] b) {
		return Hex.toHexString(b).toUpperCase();
	}

	public static byte[] byteMerger(byte[] b1, byte[] b2) {
		return Arrays.concatenate(b1, b2);
	}

	public static byte[] byteMergerAll(byte[]... values) {
		return Arrays.concatenate(values);
	}

	/**
	 * Null input prints nothing.
	 */
	public static void printHexString(byte[] b) {
		if (b != null)
			System.out.println(byteToHex(b));
	}
}
