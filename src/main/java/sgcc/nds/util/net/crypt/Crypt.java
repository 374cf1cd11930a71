/*
 * Holds the per-connection crypto state for PacketNet. crypt_pkt_build produces the outgoing
 * handshake body: a 16-byte local random, SM2-encrypted with the peer's public key and signed with
 * the own private key. crypt_pkt_analyze recovers the peer's random and XORs both into real_rand,
 * which then keys SM4Utils for encrypt and decrypt. Each operation leaves its output in data with
 * cryptLength as its size, read through getCryptData and getCryptLength until the next operation.
 */
package sgcc.nds.util.net.crypt;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Random;


import sgcc.nds.util.net.PacketConst;
import sgcc.nds.util.net.security.KeyUtil;
import sgcc.nds.util.net.security.SM2SignVO;
import sgcc.nds.util.net.security.SM2Util;
import sgcc.nds.util.net.security.SM2Utils;
import sgcc.nds.util.net.security.SM4Utils;
import sgcc.nds.util.net.security.Util;

/**
 * 
 * 报文对象加解密，需要传递证书路径及加解密之后的报文数据
 * 
 */
public class Crypt {
	private static final int RANDOM_LEN = 16;
	private static final int RSA_CRYPT_LEN = 128;
	private static final int SM2_CRYPT_LEN = 128;
	private static final int SM2_SIGN_LEN = 64;
	private static final int SM2_CRYPT_PADDING = 32;
	private static final int IV_LEN = 16;
	private static final int HASH_LEN = 32;

	/**
	 * Fixed 10240-byte buffer; only the handshake body is written into it, while encrypt and
	 * decrypt swap data to new arrays until reset.
	 */
	private byte[] buf = new byte[PacketConst.CRYPT_MAX_SIZE]; 
	private byte[] data = buf;
	private int cryptLength = 0;

	private PublicKey publicKey; // 对方公钥
	private PrivateKey privateKey; // 自己的私钥

	private String pubKey;
	private String priKey;

	private byte[] peer_rand; // 对方随机数
	private byte[] local_rand;
	private byte[] real_rand; //两个随机数的异或
	private Random random;

	private void random_16bytes(byte[] buf, int start) {
		byte[] tmp = new byte[16];
		random.nextBytes(tmp);
		System.arraycopy(tmp, 0, buf, start, 16);
	}

	// 构造方法
	public Crypt(String server_cert_path, String jdbc_p12_path) throws CryptException {
		try {

			// 读取证书，需要传递路径，
			publicKey = KeyUtil.getPublicKey(server_cert_path); 
			privateKey = KeyUtil.getPrivateKey(jdbc_p12_path, "PRIVATE_KEY_PASSWORD");

			random = new SecureRandom();

			local_rand = new byte[RANDOM_LEN];
			peer_rand = new byte[RANDOM_LEN];
			real_rand = new byte[RANDOM_LEN];

			random_16bytes(local_rand, 0);
		} catch (Exception e) {
			throw new CryptException(e.getMessage());
		}

	}

	public void reset() {
		if (data != buf) {
			data = null;
			data = buf;
			System.gc();
		}
	}

	/**
	 * The 32-byte plaintext is 16 zero bytes followed by local_rand. The encrypted hex loses its
	 * first byte (two hex characters) and must then be exactly 128 bytes, and the signature over
	 * those bytes must be 64, giving a 192-byte result.
	 */
	public void crypt_pkt_build() throws CryptException {
		byte[] buf = new byte[SM2_CRYPT_PADDING];
		try {
			String pubKey = SM2Util.getPublicKey(publicKey);
			String priKey = SM2Util.getPrivateKey(privateKey);

			for (int i = 0; i < SM2_CRYPT_PADDING; i++) {
				buf[i] = 0x00;
			}

			System.arraycopy(local_rand, 0, buf, 16, RANDOM_LEN);

			String e1 = SM2Utils.encrypt(Util.hexToByte(pubKey), buf);
			e1 = e1.substring(2, e1.length());
			byte[] crypt_parts = Util.hexToByte(e1);

			if (crypt_parts.length != SM2_CRYPT_LEN) {
				throw new CryptException("crypt error");
			}

			SM2SignVO sm2SignVO = SM2Utils.Sign2SM2(Util.hexToByte(priKey), Util.hexToByte(e1));
			String sign = sm2SignVO.getSm2_signForSoft();
			byte[] sign_parts = Util.hexToByte(sign);

			if (sign_parts.length != SM2_SIGN_LEN) {
				throw new CryptException("crypt error");
			}

			byte[] m1 = Util.byteMerger(crypt_parts, sign_parts);

			System.arraycopy(m1, 0, data, 0, m1.length);
			cryptLength = m1.length;
		} catch (Exception e) {
			throw new CryptException(e.getMessage());
		}
	}

	/**
	 * 登陆信息解析包的过程
	 * 需要知道数据、数据起始位、数据包长度
	 * @param data
	 * @param start
	 * @param len
	 * @throws CryptException
	 */
	public void crypt_pkt_analyze(byte[] data, int start, int len) throws CryptException {
		byte[] e2Bytes = new byte[SM2_CRYPT_LEN]; // 加密随机数
		byte[] s2Bytes = new byte[SM2_SIGN_LEN]; // 签名

		// Accepts only a 192-byte body: 128 bytes of SM2 ciphertext, then a 64-byte signature over
		// that ciphertext.
		if (len != SM2_CRYPT_LEN + SM2_SIGN_LEN) {
			throw new CryptException("packet error");
		}

		try {
			String pubKey = SM2Util.getPublicKey(publicKey);
			String priKey = SM2Util.getPrivateKey(privateKey);

			System.arraycopy(data, 0, e2Bytes, 0, SM2_CRYPT_LEN);

			byte[] key_padding = SM2Utils.decrypt(Util.hexToByte(priKey), e2Bytes);

			if (key_padding.length != SM2_CRYPT_PADDING) {
				throw new CryptException("crypt error");
			}

			System.arraycopy(key_padding, 16, peer_rand, 0, RANDOM_LEN);
			System.arraycopy(data, SM2_CRYPT_LEN, s2Bytes, 0, SM2_SIGN_LEN);

			SM2SignVO sm2SignVO = SM2Utils.VerifySignSM2(Util.hexToByte(pubKey), e2Bytes, s2Bytes);
			if (!sm2SignVO.isVerify()) {
				throw new CryptException("crypt error");
			}

			// Each key byte is the XOR of the two randoms, e.g. local 0x0F and peer 0xF0 give
			// 0xFF; XOR is order independent, so swapping the roles gives the same value.
			for (int i = 0; i < RANDOM_LEN; i++) {
				real_rand[i] = (byte) (local_rand[i] ^ peer_rand[i]);
			}
		} catch (Exception e) {
			throw new CryptException(e.getMessage());
		}
	}

	// 加密，
	public void encrypt(byte[] buf, int start, int length) throws CryptException {

		byte[] temp = new byte[length];
		System.arraycopy(buf, start, temp, 0, length);
		byte[] iv = new byte[IV_LEN];
		random_16bytes(iv, 0);

		SM4Utils sm4;
		try {
			//初始化对象时候，传递进去真实随机数和向量
			sm4 = new SM4Utils(Util.byteToHex(real_rand), Util.byteToHex(iv));
			byte[] sm4_data = sm4.encryptData_CBC(temp); //加密数据
			byte[] enc_data = Util.byteMergerAll(iv, sm4_data); //向量拼上密文为加密好的数据
			int len = enc_data.length;
			data = new byte[len];
			System.arraycopy(enc_data, 0, data, 0, len);

			cryptLength = len;
		} catch (Exception e) {
			throw new CryptException(e.getMessage());
		}
	}

	/**
	 * 解密过程
	 * @param buf 待解密数据
	 * @param start 数据起点
	 * @param length 数据长度
	 * @throws CryptException 
	 */
	public void decrypt(byte[] buf, int start, int length) throws CryptException {
		// Expects the layout encrypt produces, a 16-byte IV then ciphertext, taken from the start
		// of buf; the plaintext replaces data, and cryptLength becomes its size.
		int data_len = length - IV_LEN;
		byte[] iv = new byte[IV_LEN];

		System.arraycopy(buf, 0, iv, 0, IV_LEN);
		byte[] enc_data = new byte[data_len];
		System.arraycopy(buf, IV_LEN, enc_data, 0, data_len);

		SM4Utils sm4;
		try {
			sm4 = new SM4Utils(Util.byteToHex(real_rand), Util.byteToHex(iv));
			data = sm4.decryptData_CBC(enc_data);
			cryptLength = data.length;

		} catch (Exception e) {
			throw new CryptException(e.getMessage());
		}
	}

	public int getCryptLength() {
		return cryptLength;
	}

	public byte[] getCryptData() {
		return data;
	}
}
