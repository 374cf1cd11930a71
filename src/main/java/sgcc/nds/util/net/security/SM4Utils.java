/*
 * Encrypts and decrypts with SM4 in CBC mode with PKCS#7 padding, using the key and IV decoded
 * once in the constructor. Each call builds a fresh cipher, so calls share no chaining state.
 */
package sgcc.nds.util.net.security;

import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SM4-CBC with PKCS#7 padding; key and IV given as hex.
 */
public class SM4Utils {
	private byte[] key;
	private byte[] iv;

	public SM4Utils(String keyHex, String ivHex) {
		key = Util.hexToByte(keyHex);
		iv = Util.hexToByte(ivHex);
	}

	public byte[] encryptData_CBC(byte[] data) throws InvalidCipherTextException {
		return cbc(true, data);
	}

	public byte[] decryptData_CBC(byte[] data) throws InvalidCipherTextException {
		return cbc(false, data);
	}

	private byte[] cbc(boolean encrypt, byte[] data) throws InvalidCipherTextException {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
		// getOutputSize is only an upper bound. On decryption the padding is removed, so doFinal
		// may write fewer bytes and the array is trimmed to n. For example, 32 ciphertext bytes
		// whose last block ends in 4 bytes of padding give n = 28.
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int n = cipher.processBytes(data, 0, data.length, out, 0);
		n += cipher.doFinal(out, n);
		return n == out.length ? out : Arrays.copyOf(out, n);
	}
}
