/*
 * Stand-in for the library's native crypto core, which can't be had here: a Robolectric shadow of
 * CoreWrapper's native methods, bound in src/test/resources/robolectric.properties, so the tests and
 * the example run the library through it. It implements the natives that the library's Java calls
 * (shared/natives.txt) and no others. Each parameter means what the Java caller's name says, which
 * is not always the name in CoreWrapper's declaration. A failure sets the core's last error (an
 * XErrorCode constant) and returns the failure value the caller's javadoc names (null, -1, 0), else
 * -1 for int natives, which return 0 on success. The families live beside it: CoreState,
 * CertStore, StandInCa, Sessions, Cms and FileJobs.
 *
 * hashData's algorithm codes: 1 SHA-1, 2 SHA-256, 3 SHA-384, 4 SHA-512.
 */
package com.nortevia.xecure.core.standin;

import android.content.Context;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XErrorCode;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.PasswordRecipient;
import org.bouncycastle.cms.RecipientInfoGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JcePasswordEnvelopedRecipient;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(value = CoreWrapper.class, isInAndroidSdk = false)
public class ShadowCoreWrapper {

	/** A native's body; a CoreError (or any exception) becomes the core's last error. */
	private interface Body<T> {
		T run() throws Exception;
	}

	private static <T> T call(T aFailure, Body<T> aBody) {
		try {
			return aBody.run();
		} catch (CoreError e) {
			CoreState.fail(e.code, e.getMessage());
		} catch (Exception e) {
			CoreState.fail(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, e.toString());
		}
		return aFailure;
	}

	/** Forms that return the decoded error code as a string on failure. */
	private static String callForCode(Body<String> aBody) {
		String aResult = call(null, aBody);
		return aResult != null ? aResult : String.valueOf(CoreState.lastErrCode());
	}

	/** Called after each test by StandInReset. */
	public static void reset() {
		FileJobs.reset();
		CoreState.reset();
		CertStore.reset();
		StandInCa.reset();
		Sessions.reset();
		Cms.reset();
	}

	private static String pw(byte[] aPassword) {
		return Pki.password(aPassword);
	}

	private static String kdf(byte[] aKey, String aEncrypted) throws CoreError {
		return CertStore.empty(aEncrypted) ? "" : Pki.kdf(aKey, aEncrypted);
	}

	private static String text(byte[] aData) {
		return new String(aData, StandardCharsets.UTF_8);
	}

	private static byte[] bytes(String aText) {
		return aText.getBytes(StandardCharsets.UTF_8);
	}

	/** The first aLength bytes, or all when aLength is out of range. */
	private static byte[] prefix(byte[] aData, int aLength) {
		return aLength >= 0 && aLength <= aData.length ? Arrays.copyOf(aData, aLength) : aData;
	}

	private static Sessions.Choice bySubject(int aMedia, String aSubjectDN) {
		return () -> CertStore.bySubject(aMedia, aSubjectDN);
	}

	private static Sessions.Choice byIssuer(int aMedia, String aFirst, String aSecond) {
		return () -> CertStore.byIssuer(aMedia, aFirst, aSecond);
	}

	// ===== State =====

	@Implementation
	protected static void init(String aResPath, String aResPathForRes, String aCryptoPath) {
		CoreState.init(aResPath);
	}

	@Implementation
	protected static int setSDCardPath(String aPath) {
		return call(-1, () -> CoreState.setExternalPath(aPath));
	}

	@Implementation
	protected static String getExternalPath() {
		return CoreState.getExternalPath();
	}

	@Implementation
	protected static int setExternalPath(String aPath) {
		return call(-1, () -> CoreState.setExternalPath(aPath));
	}

	@Implementation
	protected static void resetError() {
		CoreState.resetError();
	}

	@Implementation
	protected static void setError(int aCode) {
		CoreState.setError(aCode);
	}

	@Implementation
	protected static int lastErrCode() {
		return CoreState.lastErrCode();
	}

	@Implementation
	protected static String lastErrMsg() {
		return CoreState.lastErrMsg();
	}

	@Implementation
	protected static int getProxyUsage() {
		return CoreState.getProxyUsage();
	}

	@Implementation
	protected static int setProxyUsage(int aUsage) {
		return call(0, () -> CoreState.setProxyUsage(aUsage));
	}

	@Implementation
	protected static int getValidChkMode() {
		return CoreState.getValidChkMode();
	}

	@Implementation
	protected static int setValidChkMode(int aMode) {
		return call(0, () -> CoreState.setValidChkMode(aMode));
	}

	@Implementation
	protected static String getAttribute(long aHandle, String aName) {
		return call(null, () -> CoreState.getAttribute(aHandle, aName));
	}

	@Implementation
	protected static void setAttribute(long aHandle, String aName, String aValue) {
		CoreState.setAttribute(aHandle, aName, aValue);
	}

	@Implementation
	protected static void setHostName(long aHandle, String aHostName) {
		CoreState.setAttribute(aHandle, "HostName", aHostName);
	}

	@Implementation
	protected static int initSoftwareToken() {
		return CoreState.initSoftwareToken();
	}

	/** XCoreUtil passes the provider name first, then the PIN. */
	@Implementation
	protected static int loginPKCS11(String aProviderName, String aPin) {
		return call(-1, () -> CoreState.loginPKCS11(aProviderName, aPin));
	}

	@Implementation
	protected static int changeSoftwareTokenPIN(String aOldPin, String aNewPin) {
		return call(-1, () -> CoreState.changeSoftwareTokenPIN(aOldPin, aNewPin));
	}

	@Implementation
	protected static int lockSoftwareTokenPIN() {
		return CoreState.lockSoftwareTokenPIN();
	}

	@Implementation
	protected static int isSoftwareTokenPINLocked() {
		return CoreState.isSoftwareTokenPINLocked();
	}

	@Implementation
	protected static String hashData(String aData, int aAlgorithm) {
		return call(null, () -> {
			String[] aNames = {null, "SHA-1", "SHA-256", "SHA-384", "SHA-512"};
			if (aData == null || aAlgorithm < 1 || aAlgorithm >= aNames.length) {
				throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "unknown hash algorithm " + aAlgorithm);
			}
			return Pki.b64(MessageDigest.getInstance(aNames[aAlgorithm]).digest(bytes(aData)));
		});
	}

	// ===== Sessions and blocks =====

	@Implementation
	protected static String blockEncEx(long aHandle, String aAddress, String aPath, String aContents, String aExtra, String aRid, Context aContext) {
		return call(null, () -> Sessions.blockEnc(aAddress, bytes(aContents)));
	}

	@Implementation
	protected static String blockEnc(long aHandle, String aAddress, String aPath, String aContents, String aExtra, Context aContext) {
		return call(null, () -> Sessions.blockEnc(aAddress, bytes(aContents)));
	}

	@Implementation
	protected static String blockEncAsync(long aHandle, String aAddress, String aPath, String aContents, String aExtra, String aEtc, Context aContext) {
		return call(null, () -> Sessions.blockEnc(aAddress, bytes(aContents)));
	}

	@Implementation
	protected static String blockEncSwab(long aHandle, String aAddress, String aPath, String aContents, String aExtra, String aRid, int aOrder, Context aContext) {
		return call(null, () -> Sessions.blockEnc(aAddress, bytes(aContents)));
	}

	@Implementation
	protected static String blockEncBin(long aHandle, String aAddress, String aPath, byte[] aContents, int aLength, String aExtra, String aRid) {
		return call(null, () -> Sessions.blockEnc(aAddress, prefix(aContents, aLength)));
	}

	@Implementation
	protected static String blockEncBinAsync(long aHandle, String aAddress, String aPath, String aContents, int aLength, String aExtra, String aRid, Context aContext) {
		return call(null, () -> Sessions.blockEnc(aAddress, prefix(bytes(aContents), aLength)));
	}

	@Implementation
	protected static String blockEncBinSwab(long aHandle, String aAddress, String aPath, String aContents, int aLength, String aExtra, String aRid, int aOrder, Context aContext) {
		return call(null, () -> Sessions.blockEnc(aAddress, prefix(bytes(aContents), aLength)));
	}

	@Implementation
	protected static String blockDecEx(String aAddress, String aCipherText, String aIv) {
		return call(null, () -> text(Sessions.blockDec(aAddress, aCipherText)));
	}

	@Implementation
	protected static byte[] blockDecBin(String aAddress, String aCipherText) {
		return call(null, () -> Sessions.blockDec(aAddress, aCipherText));
	}

	@Implementation
	protected static String blockEncConstant(String aContents) {
		return call(null, () -> Sessions.seal(Sessions.constantKey(), bytes(aContents)));
	}

	@Implementation
	protected static String blockDecConstant(String aCipherText, String aRid) {
		return call(null, () -> text(Sessions.open(Sessions.constantKey(), aCipherText)));
	}

	@Implementation
	protected static String getSessionList() {
		return Sessions.list();
	}

	@Implementation
	protected static String getSessionDetail(String aAddress) {
		return call(null, () -> Sessions.detail(aAddress));
	}

	@Implementation
	protected static String getSessionServerCert(String aAddress) {
		return call(null, () -> {
			Sessions.get(aAddress);
			return Pki.pem(StandInCa.cert());
		});
	}

	@Implementation
	protected static String getSessionClientCert(String aAddress) {
		return call(null, () -> Sessions.clientCert(aAddress));
	}

	@Implementation
	protected static String getSessionClientRDN(String aAddress) {
		return call(null, () -> Sessions.clientRDN(aAddress));
	}

	@Implementation
	protected static int getSessionClientMedia(String aAddress) {
		return call(-1, () -> Sessions.clientMedia(aAddress));
	}

	@Implementation
	protected static String getSessionID(String aAddress) {
		return call(null, () -> Sessions.id(aAddress));
	}

	@Implementation
	protected static int deleteSession(String aAddress) {
		return Sessions.delete(aAddress);
	}

	// ===== Files =====

	@Implementation
	protected static String uploadFile(long aHandle, String aAddress, String aPath, String aQuery, String aHost, int aPort, String aInFile, String aEncString, int aOption) {
		return callForCode(() -> FileJobs.upload(aHandle, aHost, aPort, aPath, aQuery, aInFile, null));
	}

	@Implementation
	protected static String uploadFileCookie(long aHandle, String aAddress, String aPath, String aQuery, String aHost, int aPort, String aInFile, String aEncString, String aCookie, int aOption) {
		return callForCode(() -> FileJobs.upload(aHandle, aHost, aPort, aPath, aQuery, aInFile, aCookie));
	}

	@Implementation
	protected static String getUploadFileName(long aHandle) {
		return FileJobs.progress(FileJobs.UPLOAD, aHandle).name;
	}

	@Implementation
	protected static long getUploadTotalSize(long aHandle) {
		return FileJobs.progress(FileJobs.UPLOAD, aHandle).totalKB;
	}

	@Implementation
	protected static long getUploadDoneSize(long aHandle) {
		return FileJobs.progress(FileJobs.UPLOAD, aHandle).doneKB;
	}

	@Implementation
	protected static int getUploadPercent(long aHandle) {
		return FileJobs.progress(FileJobs.UPLOAD, aHandle).percent;
	}

	@Implementation
	protected static int setUploadIsCancel(long aHandle) {
		return FileJobs.cancel(FileJobs.UPLOAD, aHandle);
	}

	/** XSFileDownload passes the target file name, then the folder to save it in. */
	@Implementation
	protected static String downloadFile(long aHandle, String aAddress, String aPath, String aQuery, String aHost, int aPort, String aTargetFile, String aDownloadDir, String aEncString, int aOverwrite) {
		return callForCode(() -> FileJobs.download(aHandle, aHost, aPort, aPath, aQuery, null, new File(aDownloadDir, aTargetFile), aOverwrite));
	}

	@Implementation
	protected static String downloadFileCookie(long aHandle, String aAddress, String aPath, String aQuery, String aHost, int aPort, String aTargetFile, String aDownloadDir, String aEncString, String aCookie, int aOverwrite) {
		return callForCode(() -> FileJobs.download(aHandle, aHost, aPort, aPath, aQuery, aCookie, new File(aDownloadDir, aTargetFile), aOverwrite));
	}

	@Implementation
	protected static int getDownloadPercent(long aHandle) {
		return FileJobs.progress(FileJobs.DOWNLOAD, aHandle).percent;
	}

	@Implementation
	protected static String getDownloadFileName(long aHandle) {
		return FileJobs.progress(FileJobs.DOWNLOAD, aHandle).name;
	}

	@Implementation
	protected static int setDownloadIsCancel(long aHandle) {
		return FileJobs.cancel(FileJobs.DOWNLOAD, aHandle);
	}

	@Implementation
	protected static int envelopeFileWithPasswd(long aHandle, String aIn, String aOut, byte[] aPassword) {
		return call(-1, () -> FileJobs.envelope(aHandle, aIn, aOut, List.of(Cms.toPassword(pw(aPassword))), null));
	}

	/** The media IDs and subject DNs come as "|"-separated lists, one pair a recipient. */
	@Implementation
	protected static int envelopeFileWithCert(long aHandle, String aIn, String aOut, String aMediaIDList, String aSubjectDNList) {
		return call(-1, () -> {
			String[] aMedia = aMediaIDList.split("\\|");
			String[] aSubjects = aSubjectDNList.split("\\|");
			List<RecipientInfoGenerator> aRecipients = new ArrayList<>();
			for (int i = 0; i < aSubjects.length; i++) {
				int aMediaID = Integer.parseInt(aMedia[Math.min(i, aMedia.length - 1)].trim());
				aRecipients.add(Cms.toCert(CertStore.bySubject(aMediaID, aSubjects[i].trim()).cert));
			}
			return FileJobs.envelope(aHandle, aIn, aOut, aRecipients, null);
		});
	}

	@Implementation
	protected static int envelopeFileWithPEM(long aHandle, String aIn, String aOut, String aDN, String aPem) {
		return call(-1, () -> {
			java.security.cert.X509Certificate aCert = Pki.cert(aPem);
			String aName = CertStore.empty(aDN) ? Pki.dn(aCert.getSubjectX500Principal()) : aDN;
			return FileJobs.envelope(aHandle, aIn, aOut, List.of(Cms.toCert(aCert)), aName);
		});
	}

	@Implementation
	protected static String getEnvelopeFileName(long aHandle) {
		return FileJobs.progress(FileJobs.ENVELOPE, aHandle).name;
	}

	@Implementation
	protected static long getEnvelopeTotalSize(long aHandle) {
		return FileJobs.progress(FileJobs.ENVELOPE, aHandle).totalKB;
	}

	@Implementation
	protected static long getEnvelopeDoneSize(long aHandle) {
		return FileJobs.progress(FileJobs.ENVELOPE, aHandle).doneKB;
	}

	@Implementation
	protected static int getEnvelopePercent(long aHandle) {
		return FileJobs.progress(FileJobs.ENVELOPE, aHandle).percent;
	}

	@Implementation
	protected static int setEnvelopeIsCancel(long aHandle) {
		return FileJobs.cancel(FileJobs.ENVELOPE, aHandle);
	}

	@Implementation
	protected static int getEnvelopedFileInfo(long aHandle, String aIn, int[] aType, String[] aSerial, String[] aName) {
		return call(-1, () -> FileJobs.envelopedFileInfo(aIn, aType, aSerial, aName));
	}

	/** XSFileDeEnvelope passes the media ID and subject DN of the recipient's certificate. */
	@Implementation
	protected static int deenvelopeFileWithCert(long aHandle, String aIn, String aOut, int aMediaID, String aSubjectDN, byte[] aPassword) {
		return call(-1, () -> {
			CertStore.Entry aEntry = CertStore.bySubject(aMediaID, aSubjectDN);
			PrivateKey aKey = CertStore.signingKey(aEntry, pw(aPassword));
			return FileJobs.deenvelope(aHandle, aIn, aOut, aParser -> {
				RecipientInformation aRecipient = aParser.getRecipientInfos().get(new KeyTransRecipientId(
						X500Name.getInstance(aEntry.cert.getIssuerX500Principal().getEncoded()), aEntry.cert.getSerialNumber()));
				if (aRecipient == null) {
					throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_FILE_DEENVELOP_FAIL, "the certificate is not a recipient");
				}
				return aRecipient.getContentStream(new JceKeyTransEnvelopedRecipient(aKey).setProvider(Pki.BC)).getContentStream();
			});
		});
	}

	@Implementation
	protected static int deenvelopeFileWithPasswd(long aHandle, String aIn, String aOut, byte[] aPassword) {
		return call(-1, () -> FileJobs.deenvelope(aHandle, aIn, aOut, aParser -> FileJobs.passwordRecipient(aParser,
				new JcePasswordEnvelopedRecipient(pw(aPassword).toCharArray()).setProvider(Pki.BC)
						.setPasswordConversionScheme(PasswordRecipient.PKCS5_SCHEME2_UTF8))));
	}

	@Implementation
	protected static String getDeEnvelopeFileName(long aHandle) {
		return FileJobs.progress(FileJobs.DEENVELOPE, aHandle).name;
	}

	@Implementation
	protected static long getDeEnvelopeTotalSize(long aHandle) {
		return FileJobs.progress(FileJobs.DEENVELOPE, aHandle).totalKB;
	}

	@Implementation
	protected static long getDeEnvelopeDoneSize(long aHandle) {
		return FileJobs.progress(FileJobs.DEENVELOPE, aHandle).doneKB;
	}

	@Implementation
	protected static int getDeEnvelopePercent(long aHandle) {
		return FileJobs.progress(FileJobs.DEENVELOPE, aHandle).percent;
	}

	@Implementation
	protected static int setDeEnvelopeIsCancel(long aHandle) {
		return FileJobs.cancel(FileJobs.DEENVELOPE, aHandle);
	}

	/** XSFileSign passes the session address, input, output, media ID, subject DN, password and their lengths. */
	@Implementation
	protected static String fileSign(long aHandle, int aSignOption, String aAddress, String aIn, String aOut, String aMediaID, String aSubjectDN, byte[] aPassword, String aSubjectDNLength, String aPasswordLength) {
		return callForCode(() -> {
			String aPlain = "0".equals(aPasswordLength) ? "" : pw(aPassword);
			Sessions.Signer aSigner = Sessions.signer(aAddress, bySubject(Integer.parseInt(aMediaID), aSubjectDN), aPlain);
			return FileJobs.sign(aHandle, aIn, aOut, aSigner);
		});
	}

	@Implementation
	protected static String getSignFileName(long aHandle) {
		return FileJobs.progress(FileJobs.SIGN, aHandle).name;
	}

	@Implementation
	protected static long getSignTotalSize(long aHandle) {
		return FileJobs.progress(FileJobs.SIGN, aHandle).totalKB;
	}

	@Implementation
	protected static long getSignDoneSize(long aHandle) {
		return FileJobs.progress(FileJobs.SIGN, aHandle).doneKB;
	}

	@Implementation
	protected static int getSignPercent(long aHandle) {
		return FileJobs.progress(FileJobs.SIGN, aHandle).percent;
	}

	@Implementation
	protected static int setSignIsCancel(long aHandle) {
		return FileJobs.cancel(FileJobs.SIGN, aHandle);
	}

	// ===== Sign and verify; password cache =====

	/** Signs the text under the address (null: no session) and puts the SignedData in aOut[0]. */
	private static int sign(String[] aOut, String aAddress, Sessions.Choice aChoice, String aPassword, String aText, String aCharset) {
		aOut[0] = call(null, () -> Cms.sign(Sessions.signer(aAddress, aChoice, aPassword), aText.getBytes(aCharset)));
		return aOut[0] == null ? -1 : 0;
	}

	@Implementation
	protected static int signDataCMS(long aHandle, String aAddress, int aMediaID, String aSubjectDN, byte[] aPassword, String aData, String[] aOut, int aSearchCondition, int aOption) {
		return sign(aOut, aAddress, bySubject(aMediaID, aSubjectDN), pw(aPassword), aData, "UTF-8");
	}

	@Implementation
	protected static int signDataCMSWithCharset(long aHandle, String aAddress, int aMediaID, String aSubjectDN, byte[] aPassword, String aData, String[] aOut, int aSearchCondition, int aOption, String aCharset) {
		return sign(aOut, aAddress, bySubject(aMediaID, aSubjectDN), pw(aPassword), aData, aCharset);
	}

	@Implementation
	protected static int signDataCMSWithKDF(long aHandle, String aAddress, int aMediaID, String aSubjectDN, byte[] aKey, String aEncrypted, String aData, String[] aOut, int aOption) {
		return call(-1, () -> sign(aOut, aAddress, bySubject(aMediaID, aSubjectDN), kdf(aKey, aEncrypted), aData, "UTF-8"));
	}

	@Implementation
	protected static int signDataCMSWithKDFWithCharset(long aHandle, String aAddress, int aMediaID, String aSubjectDN, byte[] aKey, String aEncrypted, String aData, String[] aOut, int aOption, String aCharset) {
		return call(-1, () -> sign(aOut, aAddress, bySubject(aMediaID, aSubjectDN), kdf(aKey, aEncrypted), aData, aCharset));
	}

	@Implementation
	protected static int signDataCMSWithIssuerRDNWithKDF(long aHandle, String aAddress, int aMediaID, String aSubjectDN, String aIssuerRDN, byte[] aKey, String aEncrypted, String aData, String[] aOut, int aOption) {
		return call(-1, () -> sign(aOut, aAddress, byIssuer(aMediaID, aSubjectDN, aIssuerRDN), kdf(aKey, aEncrypted), aData, "UTF-8"));
	}

	@Implementation
	protected static int signDataCMSWithIssuerRDNWithKDFWithCharset(long aHandle, String aAddress, int aMediaID, String aSubjectDN, String aIssuerRDN, byte[] aKey, String aEncrypted, String aData, String[] aOut, int aOption, String aCharset) {
		return call(-1, () -> sign(aOut, aAddress, byIssuer(aMediaID, aSubjectDN, aIssuerRDN), kdf(aKey, aEncrypted), aData, aCharset));
	}

	@Implementation
	protected static int signDataAdd(long aHandle, String aAddress, int aMediaID, String aSubjectDN, byte[] aPassword, String aData, String[] aOut, int aSearchCondition, int aOption) {
		return sign(aOut, aAddress, bySubject(aMediaID, aSubjectDN), pw(aPassword), aData, "UTF-8");
	}

	private static Sessions.Choice fileInfoChoice(int aMediaID, String aSubjectDN, String aIssuerRDN) {
		return CertStore.empty(aIssuerRDN) ? bySubject(aMediaID, aSubjectDN) : byIssuer(aMediaID, aSubjectDN, aIssuerRDN);
	}

	/** A sign for file registration: it has nothing to do with the session, so it neither uses nor fills the cache. */
	@Implementation
	protected static int signFileInfo(long aHandle, String aAddress, int aMediaID, String aSubjectDN, String aIssuerRDN, byte[] aPassword, String aData, String[] aOut, int aOption) {
		return sign(aOut, null, fileInfoChoice(aMediaID, aSubjectDN, aIssuerRDN), pw(aPassword), aData, "UTF-8");
	}

	@Implementation
	protected static int signFileInfoWithKDF(long aHandle, String aAddress, int aMediaID, String aSubjectDN, String aIssuerRDN, byte[] aKey, String aEncrypted, String aData, String[] aOut, int aOption) {
		return call(-1, () -> sign(aOut, null, fileInfoChoice(aMediaID, aSubjectDN, aIssuerRDN), kdf(aKey, aEncrypted), aData, "UTF-8"));
	}

	@Implementation
	protected static int getPlainData(String aSigned, String[] aPlain, String[] aSerial) {
		return Cms.plainData(aSigned, aPlain, aSerial);
	}

	@Implementation
	protected static String verifySignedData(String aSigned, int aOption, String aDirBase64) {
		return Cms.verifySignedData(aSigned);
	}

	@Implementation
	protected static String getCertInfoEx(String aSigned, String aOriginal, int aIsPlain, int aOption, int aVerifyOption) {
		return call(null, () -> Cms.certInfo(aSigned));
	}

	@Implementation
	protected static int hasCachedData(String aAddress, long aHandle) {
		return Sessions.hasCached(aAddress);
	}

	@Implementation
	protected static int clearCachedData(String aAddress, int aOption) {
		return Sessions.clearCached(aAddress);
	}

	// ===== Envelopes and the ID-number envelope =====

	@Implementation
	protected static String envelopeDataWithPEM(String aData, int aOption, String aPem) {
		return call(null, () -> Cms.envelope(aData, Cms.toCert(Pki.cert(aPem))));
	}

	@Implementation
	protected static String envelopeDataWithCert(String aData, int aOption, String aMediaID, String aSubjectDN) {
		return call(null, () -> Cms.envelope(aData, Cms.toCert(CertStore.bySubject(Integer.parseInt(aMediaID.trim()), aSubjectDN).cert)));
	}

	@Implementation
	protected static String envelopeDataWithPasswd(String aData, int aOption, byte[] aPassword) {
		return call(null, () -> Cms.envelope(aData, Cms.toPassword(pw(aPassword))));
	}

	@Implementation
	protected static String envelopeDataWithPasswdWithKDF(String aData, int aOption, byte[] aKey, String aEncrypted) {
		return call(null, () -> Cms.envelope(aData, Cms.toPassword(kdf(aKey, aEncrypted))));
	}

	@Implementation
	protected static int getEnvelopeTypeAndCertSerial(String aEnveloped, int[] aType, String[] aSerial) {
		return call(-1, () -> Cms.typeAndSerial(aEnveloped, aType, aSerial));
	}

	@Implementation
	protected static int setIdNum(byte[] aIdNumber) {
		return call(0, () -> Cms.setIdNumber(pw(aIdNumber)));
	}

	@Implementation
	protected static int setIdNumWithKDF(byte[] aKey, String aEncrypted) {
		return call(0, () -> Cms.setIdNumber(kdf(aKey, aEncrypted)));
	}

	@Implementation
	protected static int envelopIdNum(long aHandle, String aAddress, int aMediaID, String aSubjectDN, byte[] aPassword, int aSearchCondition, String aPem) {
		return call(0, () -> Cms.envelopIdNum(aAddress, CertStore.bySubject(aMediaID, aSubjectDN), pw(aPassword), aPem));
	}

	@Implementation
	protected static int envelopIdNumWithKDF(long aHandle, String aAddress, int aMediaID, String aSubjectDN, byte[] aKey, String aEncrypted, String aPem) {
		return call(0, () -> Cms.envelopIdNum(aAddress, CertStore.bySubject(aMediaID, aSubjectDN), kdf(aKey, aEncrypted), aPem));
	}

	@Implementation
	protected static int envelopIdNumWithIssuerRDNWithKDF(long aHandle, String aAddress, int aMediaID, String aSubjectDN, String aIssuerRDN, byte[] aKey, String aEncrypted, String aPem) {
		return call(0, () -> Cms.envelopIdNum(aAddress, CertStore.byIssuer(aMediaID, aSubjectDN, aIssuerRDN), kdf(aKey, aEncrypted), aPem));
	}

	@Implementation
	protected static int setEnvelopIdNum(String aPem, byte[] aRandom) {
		return call(0, () -> Cms.setEnvelopIdNum(aPem, aRandom));
	}

	@Implementation
	protected static String getVidInfo() {
		return Cms.vidInfo();
	}

	// ===== CMP =====

	@Implementation
	protected static int requestCertificate(int aPort, String aAddress, int aMediaID, String aRefNum, String aAuthCode, int aCaType, byte[] aPassword, int aOption, String aCaName, String aRaName) {
		return call(-1, () -> StandInCa.request(aMediaID, aRefNum, aAuthCode, pw(aPassword), aCaName, aRaName));
	}

	@Implementation
	protected static int requestCertificateWithKDF(int aPort, String aAddress, int aMediaID, String aRefNum, String aAuthCode, int aCaType, byte[] aKey, String aEncrypted, int aOption, String aCaName, String aRaName) {
		return call(-1, () -> StandInCa.request(aMediaID, aRefNum, aAuthCode, kdf(aKey, aEncrypted), aCaName, aRaName));
	}

	@Implementation
	protected static int reissueCertificate(int aPort, String aAddress, int aMediaID, String aRefNum, String aAuthCode, int aCaType, byte[] aPassword) {
		return call(-1, () -> StandInCa.reissue(aMediaID, aRefNum, aAuthCode, pw(aPassword)));
	}

	@Implementation
	protected static int reissueCertificateWithKDF(int aPort, String aAddress, int aMediaID, String aRefNum, String aAuthCode, int aCaType, byte[] aKey, String aEncrypted) {
		return call(-1, () -> StandInCa.reissue(aMediaID, aRefNum, aAuthCode, kdf(aKey, aEncrypted)));
	}

	@Implementation
	protected static int renewCertificate(int aPort, String aAddress, String aSubjectDN, int aMediaID, int aCaType, byte[] aOldPassword, byte[] aNewPassword, int aOption) {
		return call(-1, () -> StandInCa.renew(CertStore.bySubject(aMediaID, aSubjectDN), pw(aOldPassword), pw(aNewPassword)));
	}

	@Implementation
	protected static int renewCertificateWithKDF(int aPort, String aAddress, String aSubjectDN, int aMediaID, int aCaType, byte[] aKey, String aOldEncrypted, String aNewEncrypted, int aOption) {
		return call(-1, () -> StandInCa.renew(CertStore.bySubject(aMediaID, aSubjectDN), kdf(aKey, aOldEncrypted), kdf(aKey, aNewEncrypted)));
	}

	@Implementation
	protected static int renewCertificateWithIssuerRDNWithKDF(int aPort, String aAddress, String aIssuerRDN, String aSerial, int aMediaID, int aCaType, byte[] aKey, String aOldEncrypted, String aNewEncrypted, int aOption) {
		return call(-1, () -> StandInCa.renew(CertStore.byIssuer(aMediaID, aIssuerRDN, aSerial), kdf(aKey, aOldEncrypted), kdf(aKey, aNewEncrypted)));
	}

	@Implementation
	protected static int revokeCertificate(int aPort, String aAddress, String aSubjectDN, int aMediaID, int aJobCode, int aReason, int aCaType, byte[] aPassword) {
		return call(-1, () -> StandInCa.revoke(CertStore.bySubject(aMediaID, aSubjectDN), pw(aPassword)));
	}

	@Implementation
	protected static int revokeCertificateWithKDF(int aPort, String aAddress, String aSubjectDN, int aMediaID, int aJobCode, int aReason, int aCaType, byte[] aKey, String aEncrypted) {
		return call(-1, () -> StandInCa.revoke(CertStore.bySubject(aMediaID, aSubjectDN), kdf(aKey, aEncrypted)));
	}

	@Implementation
	protected static int revokeCertificateWithIssuerRDNWithKDF(int aPort, String aAddress, String aIssuerRDN, String aSerial, int aMediaID, int aJobCode, int aReason, int aCaType, byte[] aKey, String aEncrypted) {
		return call(-1, () -> StandInCa.revoke(CertStore.byIssuer(aMediaID, aIssuerRDN, aSerial), kdf(aKey, aEncrypted)));
	}

	// ===== Certificate store =====

	@Implementation
	protected static int changeCertPassword(int aMediaID, String aSubjectDN, byte[] aOldPassword, byte[] aNewPassword) {
		return call(-1, () -> CertStore.changePassword(CertStore.bySubject(aMediaID, aSubjectDN), pw(aOldPassword), pw(aNewPassword)));
	}

	@Implementation
	protected static int changeCertPasswordWithKDF(int aMediaID, String aSubjectDN, byte[] aKey, String aOldEncrypted, String aNewEncrypted) {
		return call(-1, () -> CertStore.changePassword(CertStore.bySubject(aMediaID, aSubjectDN), kdf(aKey, aOldEncrypted), kdf(aKey, aNewEncrypted)));
	}

	@Implementation
	protected static int changeCertPasswordWithIssuerRDNWithKDF(int aMediaID, String aIssuerRDN, String aSerial, byte[] aKey, String aOldEncrypted, String aNewEncrypted) {
		return call(-1, () -> CertStore.changePassword(CertStore.byIssuer(aMediaID, aIssuerRDN, aSerial), kdf(aKey, aOldEncrypted), kdf(aKey, aNewEncrypted)));
	}

	@Implementation
	protected static int checkValidCertPair(int aMediaID, String aSubjectDN) {
		return call(-1, () -> CertStore.checkPair(CertStore.bySubject(aMediaID, aSubjectDN)));
	}

	@Implementation
	protected static int deleteCertificate(int aMediaID, int aCertType, String aIssuerRDN, String aSerial) {
		return call(-1, () -> {
			CertStore.delete(CertStore.byIssuer(aMediaID, aIssuerRDN, aSerial));
			return 0;
		});
	}

	@Implementation
	protected static int deleteCertificateWithSubjectDN(int aMediaID, int aCertType, String aSubjectDN) {
		return call(-1, () -> {
			CertStore.delete(CertStore.bySubject(aMediaID, aSubjectDN));
			return 0;
		});
	}

	@Implementation
	protected static int exportCert(int aMediaID, String aSubjectDN, byte[] aPassword, byte[] aPfxPassword, String aPath) {
		return call(-1, () -> CertStore.export(CertStore.bySubject(aMediaID, aSubjectDN), pw(aPassword), pw(aPfxPassword), aPath));
	}

	@Implementation
	protected static int exportCertWithKDF(int aMediaID, String aSubjectDN, byte[] aKey, String aEncrypted, String aPfxEncrypted, String aPath) {
		return call(-1, () -> CertStore.export(CertStore.bySubject(aMediaID, aSubjectDN), kdf(aKey, aEncrypted), kdf(aKey, aPfxEncrypted), aPath));
	}

	@Implementation
	protected static String getCertTree(int aMediaID, int aCertType, int aSearch, int aContentLevel, String aValue, String aSerial) {
		return call("", () -> CertStore.tree(aMediaID, aSearch, aContentLevel, aValue, aSerial));
	}

	@Implementation
	protected static byte[] getExportRawSignCert(int aMediaID, String aSubjectDN) {
		return CertStore.raw(aMediaID, aSubjectDN, CertStore.SIGN_CERT);
	}

	@Implementation
	protected static byte[] getExportRawSignKey(int aMediaID, String aSubjectDN) {
		return CertStore.raw(aMediaID, aSubjectDN, CertStore.SIGN_KEY);
	}

	@Implementation
	protected static byte[] getExportRawKmCert(int aMediaID, String aSubjectDN) {
		return CertStore.raw(aMediaID, aSubjectDN, CertStore.KM_CERT);
	}

	@Implementation
	protected static byte[] getExportRawKmKey(int aMediaID, String aSubjectDN) {
		return CertStore.raw(aMediaID, aSubjectDN, CertStore.KM_KEY);
	}

	@Implementation
	protected static String getMediaList(int aLocation, int aReturnType, int aOption) {
		return call(null, () -> CertStore.mediaList(aLocation));
	}

	/** CertMgr passes the certificate password, the PFX password, the PFX path, then the DER files. */
	@Implementation
	protected static int importCert(int aMediaID, String aPassword, String aPfxPassword, String aPfxPath, String aSignCert, String aSignKey, String aKmCert, String aKmKey) {
		return call(-1, () -> CertStore.importCert(aMediaID, aPassword, aPfxPassword, aPfxPath, aSignCert, aSignKey, aKmCert, aKmKey));
	}

	@Implementation
	protected static int importCertWithKDF(int aMediaID, byte[] aKey, String aEncrypted, String aPfxEncrypted, String aPfxPath, String aSignCert, String aSignKey, String aKmCert, String aKmKey) {
		return call(-1, () -> CertStore.importCert(aMediaID, kdf(aKey, aEncrypted), kdf(aKey, aPfxEncrypted), aPfxPath, aSignCert, aSignKey, aKmCert, aKmKey));
	}

	@Implementation
	protected static int importCertificateWithDer(int aMediaID, String aPassword, String aSignCert, String aSignKey, String aKmCert, String aKmKey, int aIsSameCertificate) {
		return call(-1, () -> CertStore.importDer(aMediaID, aPassword, aSignCert, aSignKey, aKmCert, aKmKey));
	}

	@Implementation
	protected static int importCertificateWithDerWithKDF(int aMediaID, byte[] aKey, String aEncrypted, String aSignCert, String aSignKey, String aKmCert, String aKmKey, int aIsSameCertificate) {
		return call(-1, () -> CertStore.importDer(aMediaID, kdf(aKey, aEncrypted), aSignCert, aSignKey, aKmCert, aKmKey));
	}

	@Implementation
	protected static String importCertSubjectDN(int aMediaID, String aSignCert, String aSignKey, String aKmCert, String aKmKey) {
		return call(null, () -> CertStore.importSubjectDN(aSignCert));
	}

	@Implementation
	protected static int putCACert(int aMediaID, String aName, String aUrl) {
		return call(-1, () -> CertStore.putCACert(aName, aUrl));
	}

	@Implementation
	protected static int setIssuerConvertTable(String aFrom, String aTo, String aComment, int aLanguage) {
		return call(-1, () -> CertStore.setIssuerConvert(aFrom, aTo));
	}

	@Implementation
	protected static int verifyCert(int aMediaID, int aCertType, String aSubjectDN, int aVerifyOption) {
		return call(-1, () -> CertStore.verify(CertStore.bySubject(aMediaID, aSubjectDN)));
	}

	@Implementation
	protected static int verifyCertOwner(int aMediaID, int aSearchCondition, String aSubjectDN, byte[] aPassword, byte[] aIdNumber) {
		return call(-1, () -> CertStore.verifyOwner(CertStore.bySubject(aMediaID, aSubjectDN), pw(aPassword), pw(aIdNumber)));
	}

	@Implementation
	protected static int verifyCertOwnerWithKDF(int aMediaID, String aSubjectDN, byte[] aKey, String aEncrypted, String aEncryptedIdNumber) {
		return call(-1, () -> CertStore.verifyOwner(CertStore.bySubject(aMediaID, aSubjectDN), kdf(aKey, aEncrypted), kdf(aKey, aEncryptedIdNumber)));
	}

	@Implementation
	protected static int verifyCertOwnerWithIssuerRDNWithKDF(int aMediaID, String aIssuerRDN, String aSerial, byte[] aKey, String aEncrypted, String aEncryptedIdNumber) {
		return call(-1, () -> CertStore.verifyOwner(CertStore.byIssuer(aMediaID, aIssuerRDN, aSerial), kdf(aKey, aEncrypted), kdf(aKey, aEncryptedIdNumber)));
	}

	@Implementation
	protected static int verifyPassword(int aMediaID, int aSearchCondition, String aSubjectDN, byte[] aPassword) {
		return call(-1, () -> {
			CertStore.key(CertStore.bySubject(aMediaID, aSubjectDN), pw(aPassword));
			return 0;
		});
	}

	@Implementation
	protected static int verifyPasswordWithKDF(int aMediaID, String aSubjectDN, byte[] aKey, String aEncrypted) {
		return call(-1, () -> {
			CertStore.key(CertStore.bySubject(aMediaID, aSubjectDN), kdf(aKey, aEncrypted));
			return 0;
		});
	}

	@Implementation
	protected static int verifyPasswordWithIssuerRDNWithKDF(int aMediaID, String aIssuerRDN, String aSerial, byte[] aKey, String aEncrypted) {
		return call(-1, () -> {
			CertStore.key(CertStore.byIssuer(aMediaID, aIssuerRDN, aSerial), kdf(aKey, aEncrypted));
			return 0;
		});
	}

	@Implementation
	protected static String verifyRootCaCert(int aMediaID, int aSearchCondition, String aSubjectDN) {
		return call(null, () -> CertStore.rootCA(CertStore.bySubject(aMediaID, aSubjectDN)));
	}

	// ===== IC card helpers =====

	@Implementation
	protected static String decodePrivKey(byte[] aKey, byte[] aPassword) {
		return call(null, () -> Cms.privateKeyFields(Pki.privateKey(Pki.decryptKey(aKey, pw(aPassword)))));
	}

	@Implementation
	protected static String decodePrivKeyWithKDF(byte[] aKey, byte[] aPasswordKey, String aEncrypted) {
		return call(null, () -> Cms.privateKeyFields(Pki.privateKey(Pki.decryptKey(aKey, kdf(aPasswordKey, aEncrypted)))));
	}

	@Implementation
	protected static String decodePubKey(byte[] aCertificate) {
		return call(null, () -> Cms.publicKeyFields(aCertificate));
	}

	@Implementation
	protected static String encodePKCS7Init(byte[] aContent) {
		return call(null, () -> Cms.encodePKCS7Init(aContent));
	}

	@Implementation
	protected static String pkcs7Final(byte[] aContent, byte[] aSignedAttributes, byte[] aSignature, byte[] aCertificate) {
		return call(null, () -> Cms.pkcs7Final(aContent, aSignedAttributes, aSignature, aCertificate));
	}

	@Implementation
	protected static String makeCertificateListFromByteArray(byte[] aCertificate, int aContentLevel) {
		return call(null, () -> {
			java.security.cert.X509Certificate aCert = Pki.cert(aCertificate);
			return Pki.record(aCert, CertStore.state(aCert), aContentLevel);
		});
	}

	@Implementation
	protected static byte[] makePOPOSigningKey(byte[] aPublicKey, int aCaType) {
		return call(null, () -> StandInCa.popoSigningKey(aPublicKey));
	}

	@Implementation
	protected static byte[] makePublicKey(byte[] aModulus, byte[] aExponent) {
		return call(null, () -> Cms.publicKey(aModulus, aExponent));
	}

	/** ICCardMgr passes port, address, reference number, auth code, CA type, option, CA and RA names, public key, signature. */
	@Implementation
	protected static byte[] requestICCertificate(int aPort, String aAddress, String aRefNum, String aAuthCode, int aCaType, int aOption, String aCaName, String aRaName, byte[] aPublicKey, byte[] aSignature) {
		return call(null, () -> StandInCa.requestIC(aRefNum, aAuthCode, aCaName, aRaName, aPublicKey, aSignature));
	}

	@Implementation
	protected static byte[] getVIDRandom() {
		return StandInCa.lastRandom();
	}

	@Implementation
	protected static String reBuilePKCS7(String aData, byte[] aPkcs8) {
		return call(null, () -> Cms.signWithKey(aData, aPkcs8));
	}
}
