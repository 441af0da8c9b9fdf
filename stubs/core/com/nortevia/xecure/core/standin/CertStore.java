/*
 * Part of the native core's stand-in (see ShadowCoreWrapper): the certificate store. A media ID is
 * a location plus an index (XErrorCode.XWCERT_LOCATION_*); removable media (100-199) live under the
 * external path, the others under home. A media is a folder, a certificate a subfolder named by its
 * serial with signCert.der, signPri.key (encrypted PKCS#8 under the certificate password) and, when
 * given, kmCert.der and kmPri.key. Folders copied onto the storage by hand are read the same way.
 */
package com.nortevia.xecure.core.standin;

import com.nortevia.xecure.util.XErrorCode;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.bc.BcDefaultDigestProvider;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilderProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

public final class CertStore {

	static final String SIGN_CERT = "signCert.der";
	static final String SIGN_KEY = "signPri.key";
	static final String KM_CERT = "kmCert.der";
	static final String KM_KEY = "kmPri.key";

	private static final Map<String, String> ISSUER_TABLE = new HashMap<>();

	/** One stored certificate. */
	public static final class Entry {
		public final int media;
		public final File dir;
		public final X509Certificate cert;

		Entry(int aMedia, File aDir, X509Certificate aCert) {
			media = aMedia;
			dir = aDir;
			cert = aCert;
		}
	}

	private CertStore() {
	}

	public static synchronized void reset() {
		ISSUER_TABLE.clear();
	}

	private static File root(int aMedia) {
		boolean aRemovable = aMedia >= XErrorCode.XWCERT_LOCATION_REMOVABLE && aMedia < XErrorCode.XWCERT_LOCATION_ICCARD;
		return new File(aRemovable ? CoreState.externalPath() : CoreState.home(), "XecureCerts");
	}

	static File mediaDir(int aMedia) {
		return new File(root(aMedia), String.valueOf(aMedia));
	}

	static byte[] read(String aPath) throws CoreError {
		try {
			return Files.readAllBytes(new File(aPath).toPath());
		} catch (Exception e) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_FILEOPEN, "cannot read " + aPath);
		}
	}

	static boolean empty(String aText) {
		return aText == null || aText.isEmpty();
	}

	public static List<Entry> list(int aMedia) throws CoreError {
		List<Entry> aEntries = new ArrayList<>();
		File[] aDirs = mediaDir(aMedia).listFiles();
		if (aDirs != null) {
			Arrays.sort(aDirs);
			for (File aDir : aDirs) {
				File aCert = new File(aDir, SIGN_CERT);
				if (aCert.isFile()) {
					aEntries.add(new Entry(aMedia, aDir, Pki.cert(read(aCert.getPath()))));
				}
			}
		}
		return aEntries;
	}

	static Entry find(int aMedia, Predicate<X509Certificate> aMatch, String aWhat) throws CoreError {
		for (Entry aEntry : list(aMedia)) {
			if (aMatch.test(aEntry.cert)) {
				return aEntry;
			}
		}
		throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_FILEOPEN, "no certificate " + aWhat + " in media " + aMedia);
	}

	public static Entry bySubject(int aMedia, String aSubjectDN) throws CoreError {
		return find(aMedia, c -> Pki.sameDN(c.getSubjectX500Principal(), aSubjectDN), aSubjectDN);
	}

	/**
	 * The issuer forms: issuer DN plus serial (hex), or, as SignEnvelopMgr names its arguments, subject
	 * DN plus issuer DN.
	 */
	public static Entry byIssuer(int aMedia, String aFirst, String aSecond) throws CoreError {
		return find(aMedia, c -> (Pki.sameDN(c.getIssuerX500Principal(), aFirst) && Pki.sameSerial(c, aSecond))
				|| (Pki.sameDN(c.getSubjectX500Principal(), aFirst) && Pki.sameDN(c.getIssuerX500Principal(), aSecond)),
				aFirst + " / " + aSecond);
	}

	public static PrivateKeyInfo key(Entry aEntry, String aPassword) throws CoreError {
		return Pki.decryptKey(read(new File(aEntry.dir, SIGN_KEY).getPath()), aPassword);
	}

	public static PrivateKey signingKey(Entry aEntry, String aPassword) throws Exception {
		return Pki.privateKey(key(aEntry, aPassword));
	}

	static boolean matches(PrivateKeyInfo aKey, X509Certificate aCert) throws Exception {
		return ((RSAPrivateKey) Pki.privateKey(aKey)).getModulus().equals(((RSAPublicKey) aCert.getPublicKey()).getModulus());
	}

	/** Stores a certificate and its key (already encrypted under the certificate password). */
	public static synchronized Entry store(int aMedia, X509Certificate aCert, byte[] aEncryptedKey) throws Exception {
		File aDir = CoreState.folder(new File(mediaDir(aMedia), Pki.serial(aCert)));
		Files.write(new File(aDir, SIGN_CERT).toPath(), aCert.getEncoded());
		Files.write(new File(aDir, SIGN_KEY).toPath(), aEncryptedKey);
		return new Entry(aMedia, aDir, aCert);
	}

	public static void delete(Entry aEntry) {
		File[] aFiles = aEntry.dir.listFiles();
		for (File aFile : aFiles == null ? new File[0] : aFiles) {
			aFile.delete();
		}
		aEntry.dir.delete();
	}

	// --- import and export ---

	/** importCert: a PFX when its path is given, else DER files; the key is stored under aPassword. */
	public static int importCert(int aMedia, String aPassword, String aPfxPassword, String aPfxPath, String aSignCert,
			String aSignKey, String aKmCert, String aKmKey) throws Exception {
		if (empty(aPfxPath)) {
			return importDer(aMedia, aPassword, aSignCert, aSignKey, aKmCert, aKmKey);
		}
		PKCS12PfxPdu aPfx = new PKCS12PfxPdu(read(aPfxPath));
		InputDecryptorProvider aDecryptor = Pki.decryptor(aPfxPassword);
		PrivateKeyInfo aKey = null;
		List<X509Certificate> aCerts = new ArrayList<>();
		try {
			if (aPfx.hasMac() && !aPfx.isMacValid(new BcPKCS12MacCalculatorBuilderProvider(BcDefaultDigestProvider.INSTANCE), aPfxPassword.toCharArray())) {
				throw new PKCSException("MAC does not verify");
			}
			// BouncyCastle keeps the key bag's PKCS#8 whole, the VID random R in its attributes
			for (ContentInfo aInfo : aPfx.getContentInfos()) {
				boolean aEncrypted = PKCSObjectIdentifiers.encryptedData.equals(aInfo.getContentType());
				for (PKCS12SafeBag aBag : (aEncrypted ? new PKCS12SafeBagFactory(aInfo, aDecryptor) : new PKCS12SafeBagFactory(aInfo)).getSafeBags()) {
					Object aValue = aBag.getBagValue();
					if (aValue instanceof PKCS8EncryptedPrivateKeyInfo) {
						aKey = ((PKCS8EncryptedPrivateKeyInfo) aValue).decryptPrivateKeyInfo(aDecryptor);
					} else if (aValue instanceof PrivateKeyInfo) {
						aKey = (PrivateKeyInfo) aValue;
					} else if (aValue instanceof X509CertificateHolder) {
						aCerts.add(Pki.cert(((X509CertificateHolder) aValue).getEncoded()));
					}
				}
			}
		} catch (PKCSException e) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INCORRECT_PWD, "incorrect PKCS#12 password");
		}
		for (X509Certificate aCert : aCerts) {
			if (aKey != null && matches(aKey, aCert)) {
				store(aMedia, aCert, Pki.encryptKey(aKey, aPassword));
				return 0;
			}
		}
		throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "no key with its certificate in " + aPfxPath);
	}

	/** DER certificate and encrypted PKCS#8 key files, the key under aPassword. */
	public static int importDer(int aMedia, String aPassword, String aSignCert, String aSignKey, String aKmCert,
			String aKmKey) throws Exception {
		X509Certificate aCert = Pki.cert(read(aSignCert));
		byte[] aKeyFile = read(aSignKey);
		if (!matches(Pki.decryptKey(aKeyFile, aPassword), aCert)) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "the key does not match the certificate");
		}
		Entry aEntry = store(aMedia, aCert, aKeyFile);
		if (!empty(aKmCert) && !empty(aKmKey)) {
			Files.write(new File(aEntry.dir, KM_CERT).toPath(), read(aKmCert));
			Files.write(new File(aEntry.dir, KM_KEY).toPath(), read(aKmKey));
		}
		return 0;
	}

	public static String importSubjectDN(String aSignCert) throws CoreError {
		return Pki.dn(Pki.cert(read(aSignCert)).getSubjectX500Principal());
	}

	/** exportCert: a PFX at aPath under the PKCS#12 password, once the certificate password is right; the key keeps its attributes. */
	public static int export(Entry aEntry, String aPassword, String aPfxPassword, String aPath) throws Exception {
		PrivateKeyInfo aKey = key(aEntry, aPassword);
		DEROctetString aKeyId = new DEROctetString(Pki.sha256(aEntry.cert.getPublicKey().getEncoded()));
		PKCS12SafeBag aCertBag = new PKCS12SafeBagBuilder(new X509CertificateHolder(aEntry.cert.getEncoded()))
				.addBagAttribute(PKCS12SafeBag.localKeyIdAttribute, aKeyId).build();
		PKCS12SafeBag aKeyBag = new PKCS12SafeBagBuilder(aKey, Pki.encryptor(aPfxPassword))
				.addBagAttribute(PKCS12SafeBag.localKeyIdAttribute, aKeyId).build();
		PKCS12PfxPdu aPfx = new PKCS12PfxPduBuilder().addData(aCertBag).addData(aKeyBag).build(new BcPKCS12MacCalculatorBuilder(), aPfxPassword.toCharArray());
		Files.write(new File(aPath).toPath(), aPfx.getEncoded(ASN1Encoding.DER));
		return 0;
	}

	/** The stored bytes of one file, an empty array when absent. */
	public static byte[] raw(int aMedia, String aSubjectDN, String aName) {
		try {
			File aFile = new File(bySubject(aMedia, aSubjectDN).dir, aName);
			return aFile.isFile() ? Files.readAllBytes(aFile.toPath()) : new byte[0];
		} catch (Exception e) {
			return new byte[0];
		}
	}

	// --- passwords and checks ---

	public static int changePassword(Entry aEntry, String aOld, String aNew) throws Exception {
		PrivateKeyInfo aKey = key(aEntry, aOld);
		File aKmKey = new File(aEntry.dir, KM_KEY);
		if (aKmKey.isFile()) {
			Files.write(aKmKey.toPath(), Pki.encryptKey(Pki.decryptKey(Files.readAllBytes(aKmKey.toPath()), aOld), aNew));
		}
		Files.write(new File(aEntry.dir, SIGN_KEY).toPath(), Pki.encryptKey(aKey, aNew));
		return 0;
	}

	/** verifyCertOwner: SHA-256(SHA-256(ID number || R)) against the certificate's VID. */
	public static int verifyOwner(Entry aEntry, String aPassword, String aIdNumber) throws Exception {
		byte[] aRandom = Pki.randomOf(key(aEntry, aPassword));
		byte[] aVid = Pki.vidOf(aEntry.cert);
		if (!Arrays.equals(aVid, Pki.sha256(Pki.sha256(aIdNumber.getBytes("UTF-8"), aRandom)))) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_WRONG_VID, "the ID number does not match the VID");
		}
		return 0;
	}

	/**
	 * checkValidCertPair: without the password the key can't be opened, so the pair is good when the
	 * certificate parses (an entry is only listed then) and the key file is an encrypted PKCS#8 key.
	 */
	public static int checkPair(Entry aEntry) throws CoreError {
		byte[] aKey = read(new File(aEntry.dir, SIGN_KEY).getPath());
		try {
			new PKCS8EncryptedPrivateKeyInfo(aKey);
		} catch (Exception e) {
			throw new CoreError(XErrorCode.XW_ERROR_RESULT_FAIL, "the key file is not an encrypted PKCS#8 key");
		}
		return 0;
	}

	public static String state(X509Certificate aCert) {
		if (StandInCa.isRevoked(aCert)) {
			return "REVOKED";
		}
		return aCert.getNotAfter().getTime() < System.currentTimeMillis() ? "EXPIRED" : "VALID";
	}

	private static File trustedDir() {
		return CoreState.folder(new File(CoreState.home(), "XecureCA/trusted"));
	}

	private static List<X509Certificate> trusted() throws CoreError {
		List<X509Certificate> aCerts = new ArrayList<>();
		File[] aFiles = trustedDir().listFiles();
		for (File aFile : aFiles == null ? new File[0] : aFiles) {
			aCerts.add(Pki.cert(read(aFile.getPath())));
		}
		return aCerts;
	}

	/** verifyCert: validity dates, revocation, and the signature when the issuer's CA certificate is trusted. */
	public static int verify(Entry aEntry) throws CoreError {
		try {
			aEntry.cert.checkValidity();
		} catch (Exception e) {
			throw new CoreError(XErrorCode.XW_ERROR_RESULT_FAIL, "certificate out of its validity dates");
		}
		if (StandInCa.isRevoked(aEntry.cert)) {
			throw new CoreError(XErrorCode.XW_ERROR_RESULT_FAIL, "certificate revoked");
		}
		for (X509Certificate aCa : trusted()) {
			if (aCa.getSubjectX500Principal().equals(aEntry.cert.getIssuerX500Principal())) {
				try {
					aEntry.cert.verify(aCa.getPublicKey());
				} catch (Exception e) {
					throw new CoreError(XErrorCode.XW_ERROR_RESULT_FAIL, "certificate signature does not verify");
				}
			}
		}
		return 0;
	}

	/** putCACert: a DER or PEM CA certificate read from the URL (or path), trusted from now on. */
	public static int putCACert(String aName, String aUrl) throws Exception {
		byte[] aData;
		try (InputStream aIn = aUrl.contains("://") ? new URL(aUrl).openStream() : new FileInputStream(aUrl)) {
			aData = aIn.readAllBytes();
		} catch (java.io.IOException e) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_FILEOPEN, "cannot read " + aUrl);
		}
		Files.write(new File(trustedDir(), new File(aName).getName() + ".der").toPath(), Pki.cert(aData).getEncoded());
		return 0;
	}

	public static String rootCA(Entry aEntry) throws CoreError {
		for (X509Certificate aCa : trusted()) {
			try {
				aEntry.cert.verify(aCa.getPublicKey());
				return Pki.dn(aCa.getSubjectX500Principal());
			} catch (Exception e) {
				// not signed by this CA
			}
		}
		throw new CoreError(XErrorCode.XW_ERROR_RESULT_FAIL, "no trusted CA signed the certificate");
	}

	// --- lists ---

	public static synchronized int setIssuerConvert(String aFrom, String aTo) throws CoreError {
		if (empty(aFrom)) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "no issuer name");
		}
		ISSUER_TABLE.put(aFrom, aTo == null ? "" : aTo);
		return 0;
	}

	static synchronized String convertIssuer(String aName) {
		return ISSUER_TABLE.getOrDefault(aName, aName);
	}

	/** getCertTree: search 0 all, 14 subject DN equals aValue, 24 issuer DN equals aValue and serial equals aSerial. */
	public static String tree(int aMedia, int aSearch, int aContentLevel, String aValue, String aSerial) throws Exception {
		Predicate<X509Certificate> aMatch;
		if (aSearch == 0) {
			aMatch = c -> true;
		} else if (aSearch == 14) {
			aMatch = c -> Pki.sameDN(c.getSubjectX500Principal(), aValue);
		} else if (aSearch == 24) {
			aMatch = c -> Pki.sameDN(c.getIssuerX500Principal(), aValue) && Pki.sameSerial(c, aSerial);
		} else {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "unknown search " + aSearch);
		}
		StringBuilder aTree = new StringBuilder();
		for (Entry aEntry : list(aMedia)) {
			if (aMatch.test(aEntry.cert)) {
				aTree.append(Pki.record(aEntry.cert, state(aEntry.cert), aContentLevel)).append("\t\n");
			}
		}
		return aTree.toString();
	}

	/** getMediaList: the IDs of the location's media that hold certificates, $-joined, null when none. */
	public static String mediaList(int aLocation) throws CoreError {
		TreeSet<Integer> aIds = new TreeSet<>();
		String[] aNames = root(aLocation).list();
		for (String aName : aNames == null ? new String[0] : aNames) {
			if (aName.matches("\\d+")) {
				int aId = Integer.parseInt(aName);
				if (aId >= aLocation && aId < aLocation + 100 && !list(aId).isEmpty()) {
					aIds.add(aId);
				}
			}
		}
		List<String> aTexts = new ArrayList<>();
		aIds.forEach(i -> aTexts.add(String.valueOf(i)));
		return aIds.isEmpty() ? null : String.join("$", aTexts);
	}
}
