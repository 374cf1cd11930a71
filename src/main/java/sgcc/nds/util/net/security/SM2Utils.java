/*
 * Wraps BouncyCastle's SM2 engine and signer, using one shared curve domain and one SecureRandom.
 * Key bytes are turned into parameters on each call: a public key is decoded as a curve point, and
 * a private key as an unsigned integer d. encrypt and decrypt are paired: encrypt's hex output,
 * once decoded and stripped of its first byte, is what decrypt expects.
 */
package sgcc.nds.util.net.security;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;

/**
 * SM2 encryption (C1||C3||C2, C1 uncompressed) and SM3withSM2 signatures as plain r||s, on the curve
 * sm2p256v1. Keys are the bytes of SM2Util's hex forms.
 */
public class SM2Utils {
	private static final ECDomainParameters DOMAIN = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
	private static final SecureRandom RANDOM = new SecureRandom();

	private static ECPublicKeyParameters publicKey(byte[] pubKey) {
		// The bytes must be a point encoding such as 04||X||Y, which is 65 bytes for this 256-bit
		// curve.
		return new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(pubKey), DOMAIN);
	}

	private static ECPrivateKeyParameters privateKey(byte[] priKey) {
		// Signum 1 makes the bytes read as a positive number even when the top bit is set.
		return new ECPrivateKeyParameters(new BigInteger(1, priKey), DOMAIN);
	}

	// hex starting with "04", the first byte of C1
	public static String encrypt(byte[] pubKey, byte[] data) throws InvalidCipherTextException {
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(true, new ParametersWithRandom(publicKey(pubKey), RANDOM));
		return Util.byteToHex(engine.processBlock(data, 0, data.length));
	}

	// data is the ciphertext without the leading 04 of C1
	public static byte[] decrypt(byte[] priKey, byte[] data) throws InvalidCipherTextException {
		// The 04 prefix is put back before decryption so the engine sees a complete uncompressed
		// C1.
		byte[] c = Util.byteMerger(new byte[] { 0x04 }, data);
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		engine.init(false, privateKey(priKey));
		return engine.processBlock(c, 0, c.length);
	}

	public static SM2SignVO Sign2SM2(byte[] priKey, byte[] data) throws CryptoException {
		SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
		signer.init(true, new ParametersWithRandom(privateKey(priKey), RANDOM));
		signer.update(data, 0, data.length);
		return new SM2SignVO(Util.byteToHex(signer.generateSignature()), true);
	}

	public static SM2SignVO VerifySignSM2(byte[] pubKey, byte[] data, byte[] sign) {
		SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
		signer.init(false, publicKey(pubKey));
		signer.update(data, 0, data.length);
		// The returned hex is the signature that was checked, not a new one, and the flag is false
		// when it does not verify.
		return new SM2SignVO(Util.byteToHex(sign), signer.verifySignature(sign));
	}
}
