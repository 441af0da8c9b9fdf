/*
 * Part of the native core's stand-in (see ShadowCoreWrapper): no sign-on server can be had, so the
 * stand-in opens a session in-process for an address the first time a block is encrypted or a sign
 * is made under it: a session ID, an AES key, its start time and, as the server certificate, the
 * stand-in CA's. Block ciphertext is base64 of a 12-byte IV and AES/GCM output, so only the same
 * session's key opens it. The password cache (certificate and password per address) lives here too.
 */
package com.nortevia.xecure.core.standin;

import com.nortevia.xecure.util.XErrorCode;

import java.io.File;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Sessions {

	/** One sign-on session. */
	public static final class Session {
		final String address;
		final String id = Pki.hex(Pki.random(16));
		final byte[] key = Pki.random(16);
		final long start = System.currentTimeMillis();
		X509Certificate client;
		int clientMedia = -1;

		Session(String aAddress) {
			address = aAddress;
		}
	}

	/** How a native picks its certificate. */
	public interface Choice {
		CertStore.Entry get() throws Exception;
	}

	/** A certificate with its opened key. */
	public static final class Signer {
		public final CertStore.Entry entry;
		public final PrivateKey key;

		Signer(CertStore.Entry aEntry, PrivateKey aKey) {
			entry = aEntry;
			key = aKey;
		}
	}

	/** A cached certificate and password for an address. */
	static final class Cached {
		final CertStore.Entry entry;
		final String password;

		Cached(CertStore.Entry aEntry, String aPassword) {
			entry = aEntry;
			password = aPassword;
		}
	}

	private static final Map<String, Session> SESSIONS = new LinkedHashMap<>();
	private static final Map<String, Cached> CACHE = new HashMap<>();

	private Sessions() {
	}

	public static synchronized void reset() {
		SESSIONS.clear();
		CACHE.clear();
	}

	public static synchronized Session open(String aAddress) throws CoreError {
		if (CertStore.empty(aAddress)) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "no session address");
		}
		return SESSIONS.computeIfAbsent(aAddress, Session::new);
	}

	public static synchronized Session get(String aAddress) throws CoreError {
		Session aSession = SESSIONS.get(aAddress);
		if (aSession == null) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "no session for " + aAddress);
		}
		return aSession;
	}

	public static synchronized int delete(String aAddress) {
		return SESSIONS.remove(aAddress) == null ? 0 : 1;
	}

	// --- password cache ---

	/**
	 * The certificate and password that a sign under aAddress uses: with an empty password, the ones
	 * cached for the address. Once the key opens, they are cached and become the session's client.
	 */
	public static synchronized Signer signer(String aAddress, Choice aChoice, String aPassword) throws Exception {
		Cached aCached = aAddress == null ? null : CACHE.get(aAddress);
		boolean aUseCache = aPassword.isEmpty() && aCached != null;
		CertStore.Entry aEntry = aUseCache ? aCached.entry : aChoice.get();
		String aPasswordUsed = aUseCache ? aCached.password : aPassword;
		Signer aSigner = new Signer(aEntry, CertStore.signingKey(aEntry, aPasswordUsed));
		if (!CertStore.empty(aAddress)) {
			CACHE.put(aAddress, new Cached(aEntry, aPasswordUsed));
			Session aSession = open(aAddress);
			aSession.client = aEntry.cert;
			aSession.clientMedia = aEntry.media;
		}
		return aSigner;
	}

	public static synchronized int hasCached(String aAddress) {
		return CACHE.containsKey(aAddress) ? 1 : 0;
	}

	public static synchronized int clearCached(String aAddress) {
		CACHE.remove(aAddress);
		return 0;
	}

	// --- session table in XDetailData's SESSION_KEY and SESSION_DETAIL_KEY layouts ---

	private static String cn(X509Certificate aCert) {
		for (String aPart : Pki.dn(aCert.getSubjectX500Principal()).split(",")) {
			if (aPart.startsWith("CN=")) {
				return aPart.substring(3);
			}
		}
		return "";
	}

	public static synchronized String list() {
		StringBuilder aList = new StringBuilder();
		for (Session aSession : SESSIONS.values()) {
			aList.append(aSession.address).append('$')
					.append(aSession.client == null ? "" : Pki.dn(aSession.client.getSubjectX500Principal())).append('$')
					.append(aSession.client == null ? "" : cn(aSession.client)).append("\t\n");
		}
		return aList.length() == 0 ? null : aList.toString();
	}

	public static synchronized String detail(String aAddress) throws Exception {
		Session aSession = get(aAddress);
		return "CONNECTED$" + Pki.date(new java.util.Date(aSession.start)) + "$"
				+ Pki.dn(StandInCa.cert().getSubjectX500Principal()) + "$"
				+ (aSession.client == null ? "" : Pki.dn(aSession.client.getSubjectX500Principal())) + "\t\n";
	}

	public static synchronized String clientCert(String aAddress) throws Exception {
		Session aSession = get(aAddress);
		return aSession.client == null ? "" : Pki.pem(aSession.client);
	}

	public static synchronized String clientRDN(String aAddress) throws CoreError {
		Session aSession = get(aAddress);
		return aSession.client == null ? "" : Pki.dn(aSession.client.getSubjectX500Principal());
	}

	public static synchronized int clientMedia(String aAddress) throws CoreError {
		return get(aAddress).clientMedia;
	}

	public static synchronized String id(String aAddress) throws CoreError {
		return get(aAddress).id;
	}

	// --- blocks ---

	private static byte[] gcm(int aMode, byte[] aKey, byte[] aIv, byte[] aData) throws Exception {
		Cipher aCipher = Cipher.getInstance("AES/GCM/NoPadding");
		aCipher.init(aMode, new SecretKeySpec(aKey, "AES"), new GCMParameterSpec(128, aIv));
		return aCipher.doFinal(aData);
	}

	static String seal(byte[] aKey, byte[] aPlain) throws Exception {
		byte[] aIv = Pki.random(12);
		byte[] aSealed = gcm(Cipher.ENCRYPT_MODE, aKey, aIv, aPlain);
		byte[] aOut = Arrays.copyOf(aIv, aIv.length + aSealed.length);
		System.arraycopy(aSealed, 0, aOut, aIv.length, aSealed.length);
		return Pki.b64(aOut);
	}

	static byte[] open(byte[] aKey, String aCipherText) throws CoreError {
		try {
			byte[] aData = Pki.unb64(aCipherText);
			return gcm(Cipher.DECRYPT_MODE, aKey, Arrays.copyOf(aData, 12), Arrays.copyOfRange(aData, 12, aData.length));
		} catch (Exception e) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "the block does not open under this key");
		}
	}

	public static String blockEnc(String aAddress, byte[] aPlain) throws Exception {
		return seal(open(aAddress).key, aPlain);
	}

	public static byte[] blockDec(String aAddress, String aCipherText) throws CoreError {
		return open(get(aAddress).key, aCipherText);
	}

	/** The one key of blockEncConstant / blockDecConstant, kept under home. */
	static synchronized byte[] constantKey() throws Exception {
		File aFile = new File(CoreState.folder(new File(CoreState.home(), "XecureCore")), "constant.key");
		if (!aFile.isFile()) {
			Files.write(aFile.toPath(), Pki.random(16));
		}
		return Files.readAllBytes(aFile.toPath());
	}
}
