// Part of the stand-in for the database server (stubs/, see README), not of the driver.
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Part of the stand-in server (stubs/). Stands in for the server's certificate material: one SM2
 * key pair as a self-signed X.509 certificate and a PKCS#12 file, which both the driver and the
 * stand-in load through Crypt.
 */
public class Keys {
	// the password Crypt passes to KeyUtil.getPrivateKey
	private static final char[] PASSWORD = "PRIVATE_KEY_PASSWORD".toCharArray();

	public static void create(File cert, File p12) throws IOException {
		Security.addProvider(new BouncyCastleProvider());
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
			gen.initialize(new ECGenParameterSpec("sm2p256v1"));
			KeyPair pair = gen.generateKeyPair();
			X500Name name = new X500Name("CN=nds stand-in");
			long now = System.currentTimeMillis();
			JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
					new Date(now - 86400000L), new Date(now + 3650L * 86400000L), name, pair.getPublic());
			X509Certificate x509 = new JcaX509CertificateConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME)
					.getCertificate(builder.build(new JcaContentSignerBuilder("SM3withSM2").build(pair.getPrivate())));
			Files.write(cert.toPath(), x509.getEncoded());

			// BouncyCastle's default of 300000 PBE iterations makes each Crypt take most of a second
			System.setProperty("org.bouncycastle.pkcs12.store_it_count", "1024");
			KeyStore ks = KeyStore.getInstance("PKCS12", BouncyCastleProvider.PROVIDER_NAME);
			ks.load(null, null);
			ks.setKeyEntry("nds", pair.getPrivate(), PASSWORD, new Certificate[] { x509 });
			try (OutputStream out = new FileOutputStream(p12)) {
				ks.store(out, PASSWORD);
			}
		} catch (GeneralSecurityException | OperatorCreationException e) {
			throw new IOException(e);
		}
	}

	// server/sgcc/nds/util/net/security/ECA0001.cer and ECA0001.key under user.dir, the paths
	// PacketUsageExample uses
	public static synchronized File[] ensureDefault() throws IOException {
		File dir = new File(System.getProperty("user.dir"), "server/sgcc/nds/util/net/security");
		File cert = new File(dir, "ECA0001.cer");
		File p12 = new File(dir, "ECA0001.key");
		if (!cert.exists() || !p12.exists()) {
			dir.mkdirs();
			create(cert, p12);
		}
		return new File[] { cert, p12 };
	}
}
