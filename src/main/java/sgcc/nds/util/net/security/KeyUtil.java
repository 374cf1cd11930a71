package sgcc.nds.util.net.security;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Reads the SM2 keys: the peer's public key from an X.509 certificate file and the own private key
 * from a PKCS#12 file.
 */
public class KeyUtil {
	static {
		// Registered once per JVM, because both key lookups below name this provider explicitly.
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
			Security.addProvider(new BouncyCastleProvider());
	}

	public static PublicKey getPublicKey(String certPath) throws Exception {
		try (InputStream in = new FileInputStream(certPath)) {
			// Only the first certificate in the file is read.
			return CertificateFactory.getInstance("X.509", BouncyCastleProvider.PROVIDER_NAME).generateCertificate(in).getPublicKey();
		}
	}

	// the first key entry of the PKCS#12 file
	public static PrivateKey getPrivateKey(String p12Path, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12", BouncyCastleProvider.PROVIDER_NAME);
		try (InputStream in = new FileInputStream(p12Path)) {
			ks.load(in, password.toCharArray());
		}
		for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
			String alias = e.nextElement();
			if (ks.isKeyEntry(alias))
				return (PrivateKey) ks.getKey(alias, password.toCharArray());
		}
		// Reached when the file holds only certificate entries or no entries at all.
		throw new Exception("no private key in " + p12Path);
	}
}
