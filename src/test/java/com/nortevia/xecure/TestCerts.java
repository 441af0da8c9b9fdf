/*
 * Builds the certificate material the tests feed to the library. One RSA CA key pair is made on
 * first use and reused, so every certificate from make and the self-signed file from caCertFile
 * share one issuer key. make puts a policy and a VID into each certificate, then encryptedKey,
 * derFiles and pfx write it out as files in the two layouts the import calls read. stored chains
 * make and derFiles into CertMgr.importCertificateWithDer. kdf turns a plain password into the hex
 * form that the KDF_KEY overloads take.
 */
package com.nortevia.xecure;

import com.nortevia.xecure.crypto.CertMgr;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Test input made here: certificates from a test CA, their DER, encrypted PKCS#8 and PFX files, KDF passwords. */
public final class TestCerts {

	/**
	 * The password stored puts every key under, and the one the tests later check with
	 * verifyPassword.
	 */
	public static final String PASSWORD = "cert-pass1!";
	/**
	 * Hashed with each certificate's random into its VID, so the owner checks pass only for this
	 * exact value and one changed digit gives a different VID.
	 */
	public static final String ID_NUMBER = "8001011234567";
	/**
	 * Policy OID written into each made certificate; the tests expect getPolicyID to return it
	 * unchanged.
	 */
	public static final String POLICY = "1.2.410.200004.5.2.1.2";
	/**
	 * 16 ASCII bytes, so kdf runs AES with a 128-bit key; the same array goes to the library's KDF
	 * overloads so both sides use one key.
	 */
	public static final byte[] KDF_KEY = "0123456789abcdef".getBytes();
	/**
	 * Subject and issuer of the CA certificate and issuer of every made one, so all stored
	 * certificates name this CA as issuer.
	 */
	public static final X500Name CA_NAME = new X500Name("CN=Test CA,O=Test");
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Kept for the whole process, so a CA file written after certificates were made still verifies
	 * them.
	 */
	private static KeyPair sCaPair;

	/** One made certificate with its key, VID random and stored subject. */
	public static final class Made {
		public X509Certificate cert;
		public KeyPair pair;
		/**
		 * Filled by make with 20 random bytes, which are hashed into the VID and also written into
		 * the key's attributes by encryptedKey.
		 */
		public byte[] random = new byte[20];
		/**
		 * Subject and issuer are taken from the JDK principals in RFC 2253 form; these are the DN
		 * strings the tests pass to the library's lookups.
		 */
		public String subject;
		public String issuer;
		/**
		 * Lower-case hex without leading zeros, from BigInteger.toString(16); it also names the
		 * per-certificate folder used by stored and the file written by pfx.
		 */
		public String serial;
	}

	private TestCerts() {
	}

	/**
	 * Upper-case, two digits per byte, e.g. {0x0A, 0xFF} gives 0AFF; masking with 0xff keeps
	 * negative bytes from widening to sign-extended ints.
	 */
	public static String hex(byte[] aData) {
		StringBuilder aHex = new StringBuilder();
		for (byte b : aData) aHex.append(String.format("%02X", b & 0xff));
		return aHex.toString();
	}

	/** What a secure keypad hands over: the password under AES/ECB with KDF_KEY, in hex. */
	public static String kdf(String aPlain) throws Exception {
		// PKCS5 padding rounds up to whole 16-byte blocks, so the 11-byte PASSWORD becomes one
		// block and 32 hex digits.
		Cipher aCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KDF_KEY, "AES"));
		return hex(aCipher.doFinal(aPlain.getBytes("UTF-8")));
	}

	/**
	 * Each call makes a fresh 2048-bit RSA pair; synchronized, so calls run one at a time.
	 */
	public static synchronized KeyPair keyPair() throws Exception {
		KeyPairGenerator aGenerator = KeyPairGenerator.getInstance("RSA");
		aGenerator.initialize(2048);
		return aGenerator.generateKeyPair();
	}

	/**
	 * Synchronized so that two first calls cannot create two different CA keys; a second key would
	 * leave certificates signed by the first unverifiable against the CA file.
	 */
	private static synchronized KeyPair caPair() throws Exception {
		if (sCaPair == null) sCaPair = keyPair();
		return sCaPair;
	}

	/** The test CA's self-signed certificate as a DER file. */
	public static String caCertFile(File aDir) throws Exception {
		// The result of mkdirs is ignored, so a folder that already exists is fine.
		aDir.mkdirs();
		// Self-signed: CA_NAME is both issuer and subject and the CA's own key signs it, with
		// serial 1 and validity from one day back to a year ahead.
		X509Certificate aCa = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(CA_NAME, BigInteger.ONE,
				new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 365 * DAY), CA_NAME, caPair().getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(caPair().getPrivate())));
		File aFile = new File(aDir, "ca.der");
		Files.write(aFile.toPath(), aCa.getEncoded());
		return aFile.getPath();
	}

	/** A certificate from the test CA with a policy and the VID of ID_NUMBER; expired when asked. */
	public static Made make(String aCommonName, boolean aExpired) throws Exception {
		Made aMade = new Made();
		aMade.pair = keyPair();
		// The random is drawn before hashing, because the VID depends on it.
		RANDOM.nextBytes(aMade.random);
		MessageDigest aSha = MessageDigest.getInstance("SHA-256");
		aSha.update(ID_NUMBER.getBytes("UTF-8"));
		aSha.update(aMade.random);
		// A hash of a hash: the inner SHA-256 covers the ID number bytes followed by the random,
		// and the outer SHA-256 runs over that 32-byte result.
		byte[] aVid = MessageDigest.getInstance("SHA-256").digest(aSha.digest());
		// The otherName value is this OID followed by an explicit [0] that holds a sequence with
		// the VID as an octet string.
		ASN1EncodableVector aOther = new ASN1EncodableVector();
		aOther.add(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"));
		aOther.add(new DERTaggedObject(true, 0, new DERSequence(new DEROctetString(aVid))));
		// For an expired certificate the window moves back 400 days, so it ran from 401 days ago
		// until 35 days ago; otherwise it runs from yesterday to a year ahead.
		long aNow = System.currentTimeMillis() - (aExpired ? 400 * DAY : 0);
		// nextInt gives 0 to MAX_VALUE - 1, and adding 1L turns this into 1 to MAX_VALUE as a
		// long, so zero never comes up and the add can't overflow.
		aMade.cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(CA_NAME,
				BigInteger.valueOf(RANDOM.nextInt(Integer.MAX_VALUE) + 1L), new Date(aNow - DAY), new Date(aNow + 365 * DAY),
				new X500Name("CN=" + aCommonName + ",OU=Test,O=Test,C=KR"), aMade.pair.getPublic())
				.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(POLICY))))
				.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.otherName, new DERSequence(aOther))))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(caPair().getPrivate())));
		aMade.subject = aMade.cert.getSubjectX500Principal().getName();
		aMade.issuer = aMade.cert.getIssuerX500Principal().getName();
		aMade.serial = aMade.cert.getSerialNumber().toString(16);
		return aMade;
	}

	/** The key as encrypted PKCS#8 under the password, R in its attributes. */
	public static byte[] encryptedKey(Made aMade, String aPassword) throws Exception {
		// Re-parses the JCA encoding so PrivateKeyInfo can be rebuilt with the same algorithm and
		// key plus one attribute holding the random as a bit string.
		PrivateKeyInfo aInfo = PrivateKeyInfo.getInstance(aMade.pair.getPrivate().getEncoded());
		PrivateKeyInfo aWithR = new PrivateKeyInfo(aInfo.getPrivateKeyAlgorithm(), aInfo.parsePrivateKey(),
				new DERSet(new Attribute(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"), new DERSet(new DERBitString(aMade.random)))));
		// Password-based encryption with AES-256-CBC through BouncyCastle; the DER of the
		// encrypted info becomes the content of signPri.key.
		return new PKCS8EncryptedPrivateKeyInfoBuilder(aWithR).build(new JcePKCSPBEOutputEncryptorBuilder(CMSAlgorithm.AES256_CBC)
				.setProvider(new BouncyCastleProvider()).build(aPassword.toCharArray())).getEncoded();
	}

	/** signCert.der and signPri.key in aDir; returns {certificate path, key path}. */
	public static String[] derFiles(File aDir, Made aMade, String aPassword) throws Exception {
		// The file names are fixed, so each certificate needs its own folder or a later call
		// overwrites an earlier one.
		aDir.mkdirs();
		File aCert = new File(aDir, "signCert.der");
		File aKey = new File(aDir, "signPri.key");
		Files.write(aCert.toPath(), aMade.cert.getEncoded());
		Files.write(aKey.toPath(), encryptedKey(aMade, aPassword));
		return new String[] {aCert.getPath(), aKey.getPath()};
	}

	/**
	 * Writes a PKCS#12 file named after the serial, with one key entry aliased sign whose chain is
	 * only the certificate; the same password protects the key and the store.
	 */
	public static String pfx(File aDir, Made aMade, String aPfxPassword) throws Exception {
		aDir.mkdirs();
		KeyStore aStore = KeyStore.getInstance("PKCS12");
		// load(null, null) initialises an empty store; setKeyEntry would throw on an uninitialised
		// one.
		aStore.load(null, null);
		aStore.setKeyEntry("sign", aMade.pair.getPrivate(), aPfxPassword.toCharArray(), new Certificate[] {aMade.cert});
		File aFile = new File(aDir, aMade.serial + ".pfx");
		try (FileOutputStream aOut = new FileOutputStream(aFile)) {
			aStore.store(aOut, aPfxPassword.toCharArray());
		}
		return aFile.getPath();
	}

	/** A made certificate imported into the media through CertMgr under PASSWORD. */
	public static Made stored(int aMediaID, String aCommonName, File aWork) throws Exception {
		// Always a valid, non-expired certificate, written under aWork/serial so each certificate
		// gets its own folder.
		Made aMade = make(aCommonName, false);
		String[] aFiles = derFiles(new File(aWork, aMade.serial), aMade, PASSWORD);
		// No KM pair and option 0; any nonzero result stops the caller's setup with an exception.
		if (CertMgr.getInstance().importCertificateWithDer(aMediaID, PASSWORD, aFiles[0], aFiles[1], null, null, 0) != 0) {
			throw new IllegalStateException("import failed");
		}
		return aMade;
	}
}
