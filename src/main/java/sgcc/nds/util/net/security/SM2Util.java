package sgcc.nds.util.net.security;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.util.BigIntegers;

/**
 * SM2 keys as hex: the public key as the uncompressed point 04||X||Y, the private key as d in 32 bytes.
 */
public class SM2Util {

	public static String getPublicKey(PublicKey key) {
		// The uncompressed point is 65 bytes, which is 130 hex characters.
		return Util.byteToHex(((ECPublicKey) key).getQ().getEncoded(false));
	}

	public static String getPrivateKey(PrivateKey key) {
		// d is left-padded to 32 bytes (64 hex characters), so leading zero bytes are kept.
		return Util.byteToHex(BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) key).getD()));
	}
}
