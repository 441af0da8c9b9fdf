/*
 * Part of the native core's stand-in (see ShadowCoreWrapper): no CA can be had, so the stand-in is
 * its own. A CA key and self-signed certificate are made once under home; it issues, reissues,
 * renews and revokes (a list of revoked serials under home) as the CMP natives ask, and issues IC
 * card certificates once the card's proof-of-possession signature verifies. Each issued software
 * key carries a fresh VID random R in its PKCS#8 attributes.
 */
package com.nortevia.xecure.core.standin;

import com.nortevia.xecure.util.XErrorCode;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

/**
 * Every path that signs, including key() and issue(), calls cert() first, so the CA key and
 * certificate files exist before they are read; revocation is recorded only as appended
 * serial-and-issuer lines that isRevoked() matches by substring. requestIC() leaves a fresh
 * 20-byte random in sLastRandom for lastRandom() to return until the next IC issue or reset().
 */
public final class StandInCa {

	private static final long DAY = 24L * 60 * 60 * 1000;
	private static byte[] sLastRandom;

	private StandInCa() {
	}

	public static synchronized void reset() {
		sLastRandom = null;
	}

	private static File dir() {
		return CoreState.folder(new File(CoreState.home(), "XecureCA"));
	}

	static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator aGenerator = KeyPairGenerator.getInstance("RSA");
		aGenerator.initialize(2048);
		return aGenerator.generateKeyPair();
	}

	/** The CA certificate, made with its key the first time it is needed. */
	public static synchronized X509Certificate cert() throws Exception {
		File aCert = new File(dir(), "ca.der");
		if (!aCert.isFile()) {
			KeyPair aPair = newKeyPair();
			X500Name aName = new X500Name("CN=Stand-in CA,O=Core Stand-in");
			X509Certificate aCa = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(aName,
					BigInteger.ONE, new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 3650 * DAY),
					aName, aPair.getPublic())
					.addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
					.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign))
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(aPair.getPrivate())));
			Files.write(new File(dir(), "ca.key").toPath(), aPair.getPrivate().getEncoded());
			Files.write(aCert.toPath(), aCa.getEncoded());
		}
		return Pki.cert(Files.readAllBytes(aCert.toPath()));
	}

	private static synchronized PrivateKey key() throws Exception {
		cert();
		return KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Files.readAllBytes(new File(dir(), "ca.key").toPath())));
	}

	/** Issues a certificate for the key, valid for a year, with a fresh serial. */
	public static X509Certificate issue(X500Name aSubject, PublicKey aKey) throws Exception {
		X509Certificate aCa = cert();
		long aNow = System.currentTimeMillis();
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(aCa, new BigInteger(63, Pki.RANDOM),
				new Date(aNow - 60_000), new Date(aNow + 365 * DAY), aSubject, aKey)
				.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(aCa))
				.addExtension(Extension.basicConstraints, true, new BasicConstraints(false))
				.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(key())));
	}

	static X500Name subject(String aRefNum, String aRaName, String aCaName) throws CoreError {
		if (CertStore.empty(aRefNum)) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "no reference number");
		}
		X500NameBuilder aName = new X500NameBuilder(BCStyle.INSTANCE);
		if (!CertStore.empty(aCaName)) aName.addRDN(BCStyle.O, aCaName);
		if (!CertStore.empty(aRaName)) aName.addRDN(BCStyle.OU, aRaName);
		return aName.addRDN(BCStyle.CN, aRefNum).build();
	}

	private static void checkAuthCode(String aAuthCode) throws CoreError {
		if (CertStore.empty(aAuthCode)) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "no authorization code");
		}
	}

	/** Issues a new key and certificate for the subject and stores them under the password. */
	private static CertStore.Entry issueInto(int aMedia, X500Name aSubject, String aPassword) throws Exception {
		KeyPair aPair = newKeyPair();
		X509Certificate aCert = issue(aSubject, aPair.getPublic());
		return CertStore.store(aMedia, aCert, Pki.encryptKey(Pki.withRandom(aPair.getPrivate(), Pki.random(20)), aPassword));
	}

	public static int request(int aMedia, String aRefNum, String aAuthCode, String aPassword, String aCaName, String aRaName)
			throws Exception {
		X500Name aSubject = subject(aRefNum, aRaName, aCaName);
		checkAuthCode(aAuthCode);
		issueInto(aMedia, aSubject, aPassword);
		return 0;
	}

	/** Replaces the media's certificate issued for the reference number with a new key and serial. */
	public static int reissue(int aMedia, String aRefNum, String aAuthCode, String aPassword) throws Exception {
		checkAuthCode(aAuthCode);
		CertStore.Entry aOld = CertStore.find(aMedia, c -> {
			RDN[] aCn = X500Name.getInstance(c.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.CN);
			return aCn.length > 0 && aCn[0].getFirst().getValue().toString().equals(aRefNum);
		}, "for reference number " + aRefNum);
		CertStore.delete(aOld);
		issueInto(aMedia, X500Name.getInstance(aOld.cert.getSubjectX500Principal().getEncoded()), aPassword);
		return 0;
	}

	public static int renew(CertStore.Entry aEntry, String aOldPassword, String aNewPassword) throws Exception {
		CertStore.key(aEntry, aOldPassword);
		issueInto(aEntry.media, X500Name.getInstance(aEntry.cert.getSubjectX500Principal().getEncoded()), aNewPassword);
		CertStore.delete(aEntry);
		return 0;
	}

	private static File revokedList() {
		return new File(dir(), "revoked");
	}

	private static String revokedLine(X509Certificate aCert) {
		return Pki.serial(aCert) + "\t" + Pki.dn(aCert.getIssuerX500Principal()) + "\n";
	}

	public static synchronized int revoke(CertStore.Entry aEntry, String aPassword) throws Exception {
		CertStore.key(aEntry, aPassword);
		Files.write(revokedList().toPath(), revokedLine(aEntry.cert).getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return 0;
	}

	public static synchronized boolean isRevoked(X509Certificate aCert) {
		try {
			return revokedList().isFile() && new String(Files.readAllBytes(revokedList().toPath()), StandardCharsets.UTF_8)
					.contains(revokedLine(aCert));
		} catch (Exception e) {
			return false;
		}
	}

	// --- IC card issue ---

	/** makePOPOSigningKey: the DigestInfo (SHA-256) of the public key, for the card to sign. */
	public static byte[] popoSigningKey(byte[] aPublicKey) throws Exception {
		return new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE),
				Pki.sha256(aPublicKey)).getEncoded();
	}

	public static synchronized byte[] requestIC(String aRefNum, String aAuthCode, String aCaName, String aRaName,
			byte[] aPublicKey, byte[] aSignature) throws Exception {
		X500Name aSubject = subject(aRefNum, aRaName, aCaName);
		checkAuthCode(aAuthCode);
		PublicKey aKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(aPublicKey));
		Signature aVerifier = Signature.getInstance("SHA256withRSA");
		aVerifier.initVerify(aKey);
		aVerifier.update(aPublicKey);
		if (!aVerifier.verify(aSignature)) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "proof-of-possession signature does not verify");
		}
		byte[] aCert = issue(aSubject, aKey).getEncoded();
		sLastRandom = Pki.random(20);
		return aCert;
	}

	public static synchronized byte[] lastRandom() {
		return sLastRandom;
	}
}
