/*
 * Checks the Crypt handshake and data encryption. Two Crypt objects built from one key pair
 * exchange key packets, then encrypt and decrypt for each other in both directions. A key packet
 * signed with a different private key is refused with CryptException. The order used is
 * crypt_pkt_build, then crypt_pkt_analyze of the peer's packet, before any encrypt or decrypt.
 */
package sgcc.nds.util.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sgcc.nds.util.net.crypt.Crypt;
import sgcc.nds.util.net.crypt.CryptException;
import standin.Keys;

class CryptTest {
	@TempDir
	static File dir;
	static String cert, p12;

	@BeforeAll
	static void keys() throws Exception {
		cert = new File(dir, "a.cer").getPath();
		p12 = new File(dir, "a.key").getPath();
		Keys.create(new File(cert), new File(p12));
	}

	/**
	 * Only the first getCryptLength bytes of getCryptData are the result, so the copy is cut to
	 * that length.
	 */
	private static byte[] out(Crypt c) {
		return Arrays.copyOf(c.getCryptData(), c.getCryptLength());
	}

	@Test
	void peersShareTheSessionKey() throws Exception {
		Crypt a = new Crypt(cert, p12);
		Crypt b = new Crypt(cert, p12);
		a.crypt_pkt_build();
		// Each side's key packet is copied out before the other side analyzes it.
		byte[] pa = out(a);
		b.crypt_pkt_build();
		byte[] pb = out(b);
		a.crypt_pkt_analyze(pb, 0, pb.length);
		b.crypt_pkt_analyze(pa, 0, pa.length);

		byte[] text = "select 1 from dual where x = 'some longer text'".getBytes();
		// Each direction uses its own encrypt and the peer's decrypt, so both halves of the
		// exchanged session state are tested.
		a.encrypt(text, 0, text.length);
		byte[] enc = out(a);
		b.decrypt(enc, 0, enc.length);
		assertArrayEquals(text, out(b));
		b.encrypt(text, 0, text.length);
		enc = out(b);
		a.decrypt(enc, 0, enc.length);
		assertArrayEquals(text, out(a));
	}

	@Test
	void packetSignedWithAnotherKeyIsRefused() throws Exception {
		File otherP12 = new File(dir, "b.key");
		Keys.create(new File(dir, "b.cer"), otherP12);
		// encrypts to the right public key, but signs with the other private key
		Crypt intruder = new Crypt(cert, otherP12.getPath());
		intruder.crypt_pkt_build();
		byte[] p = out(intruder);
		// A fresh Crypt holding the matching private key must refuse the packet, because its
		// signature does not match the certificate.
		assertThrows(CryptException.class, () -> new Crypt(cert, p12).crypt_pkt_analyze(p, 0, p.length));
	}
}
