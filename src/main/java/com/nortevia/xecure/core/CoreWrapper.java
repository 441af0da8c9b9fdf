/*
 * Loads the native libraries behind this wrapper, starts the native module, then exposes that
 * module to Java as a flat set of static native methods. The static initializer runs once, on
 * first use of the class, and calls load with two paths taken from the application context. load
 * picks a library directory, loads two or three shared libraries from it, calls the native init
 * with the crypto library path, and passes an external-storage path to the native side. Every
 * other member is a declaration whose body lives in those libraries, so each call depends on that
 * startup having run. Several families share a long handle: a starting call, getters for file
 * name, sizes and percent, and a cancel setter.
 */
package com.nortevia.xecure.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XSLog;

/**
 * Has no instance state and only static members, so it is used only through its class name.
 */
public class CoreWrapper {

	/**
	 * Runs once, when the JVM first initializes this class (for example on the first call to any
	 * static method), so the libraries are loaded and init has run before any native declaration
	 * below is invoked. If init is found in none of the loaded libraries, its call throws
	 * UnsatisfiedLinkError, which leaves this block as ExceptionInInitializerError.
	 */
	static 
	{
		// The application context must already be available; if getContext returns null here, the
		// next line throws NullPointerException and class initialization fails.
		Context aContext = XApplication.getContext();
		// Home path for init, taken from getFileStreamPath in the app's private file area.
		String aResPath = aContext.getFileStreamPath("").getPath();
		// The entry named res in the same private area, passed to init as the resource path;
		// getFileStreamPath only builds the path and creates nothing.
		String aResPathForRes = aContext.getFileStreamPath("res").getPath();
		
		load(aResPath, aResPathForRes);
	}
	
	/**
	 * Empty body: its only effect is that the first call triggers class initialization, and so the
	 * static block, at a moment the caller chooses; later calls do nothing because the initializer
	 * runs once.
	 */
	public static void load() {}
	
	/**
	 * 네이티브 라이브러리 로드하는 함수.
	 */
	public static void load(String aResPath, String aResPathForRes)
	{
		String aJniPath;
		// Kept in a local because the same full path is both loaded below and handed to init at
		// the end.
		String aCryptoPath = null;
		String aExStoragePath = null;
		String aExStorageState = null;
		
		// mPreloaded selects the system library directory instead of the app's native library
		// directory. Every branch ends the directory with a slash so file names are appended
		// directly, e.g. /system/lib/ plus the configured crypto file name.
		if(EnvironmentConfig.mPreloaded) {
			aJniPath= "/system/lib/";
		} else {
			// Android 2.3(GingerBread)
			if (Build.VERSION.SDK_INT > 9) { // 9 - Build.VERSION_CODES.GINGERBREAD_MR1
				// Taken when SDK_INT is 10 or above: API 10 passes the greater-than-9 test and
				// uses nativeLibraryDir, while API 9 or lower falls through to the fixed data
				// path.
				aJniPath = XApplication.getContext().getApplicationInfo().nativeLibraryDir + "/";
			} else {	//  2.3 이하
				// Builds the lib directory by hand, e.g. /data/data/ plus the package name plus
				// /lib/.
				aJniPath = "/data/data/" + XApplication.getContext().getPackageName() + "/lib/";
			}
		}
		
		aCryptoPath = aJniPath + EnvironmentConfig.mXecureCryptoLibFilePath;
		
		// 파일 로드
		// [XecureCrypto]
		try { 
			// System.load needs an absolute file path, not a library name, which is why the
			// directory was resolved first.
			System.load(aCryptoPath); 
		} catch (UnsatisfiedLinkError error) {
			// Only logged: the error is swallowed, so the remaining libraries are still tried and
			// load goes on to init.
			XSLog.e("[libXecureCrypto.so load failed.]");
		}
		
		// [XWClient]
		try {
			// Each library has its own try block, so a failure of the crypto load above does not
			// stop this one.
			System.load(aJniPath + EnvironmentConfig.mXWClientLibFilePath);
		} catch (UnsatisfiedLinkError error) {
			XSLog.e("[libXWClientSM_jni.so load failed.]");
		}
		
		// [MYSignCore]
		if(EnvironmentConfig.mMysignLibFilePath != null) {
			// A null mMysignLibFilePath skips this library entirely, without logging; only a
			// non-null name is loaded.
			try {
				System.load(aJniPath + EnvironmentConfig.mMysignLibFilePath);
			} catch (UnsatisfiedLinkError error) {
				XSLog.e("[libKeySharp_Android_Core.so load failed.]");
			}
		}
		
		// Has to follow the loads, since init is itself native and is linked from those libraries;
		// it gets the home path, the resource path and the same crypto path loaded above.
		init(aResPath, aResPathForRes, aCryptoPath);
		
		// SDCARD 경로 설정
		aExStorageState = Environment.getExternalStorageState();
		// Both mounted and mounted read-only count as usable, so a read-only card still yields the
		// real external directory.
		if (aExStorageState.equals(Environment.MEDIA_MOUNTED) || aExStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)){
			aExStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {    // 외부 저장소가 마운트되지 않은 경우 기본 경로 사용
			// Any other state, such as removed or unmounted, falls back to this fixed path, so
			// setSDCardPath always receives a non-null string.
			aExStoragePath = "/sdcard";
		}
		// Last step of loading, made after init; its int result is ignored.
		setSDCardPath(aExStoragePath);
	}

	/**
	 * Passes an Android Context to the native side, a separate step from init, which takes only
	 * paths.
	 */
	public static native void setContextToJNI(Context context);
	
	/**
	* <b>기능 </b><br>
	* 모듈 초기화 함수
	*
	* @param aResPath 홈 경로
	* @param aResPathForRes resource file 경로
	* @param aCryptoPath 암호 라이브러리 파일의 경로
	*/
	public static native void init(String aResPath, String aResPathForRes, String aCryptoPath);
	
	/**
	 * blockEncEx takes the blockEnc arguments plus pRID; blockDecEx, by contrast, needs neither a
	 * handle nor a Context.
	 */
	public static native String blockEncEx(long pNetHandle, String pURL, String pFieldName, String pContents, String pExtra, String pRID, Context ctx);
	public static native String blockDecEx(String pURL, String pPriKey, String pIV);
	
	public static native String blockEnc(long pNetHandle, String pURL, String pFieldName, String pContents, String pExtra, Context ctx);
	/**
	 * The Async and Swab variants keep the handle-first order; the Swab ones add an int order
	 * argument just before the Context.
	 */
	public static native String blockEncAsync(long pNetHandle, String pURL, String pFieldName, String aContext, String aExtra, String aETC, Context ctx);
	public static native String blockEncSwab(long pNetHandle, String pURL, String pFieldName, String pContents, String pExtra, String pRID, int order, Context ctx);
	/**
	 * blockEncBin is the only block encoder taking raw bytes with a separate pLength, and it takes
	 * no Context; blockDecBin answers with a byte array.
	 */
	public static native String blockEncBin(long pNetHandle, String pURL, String pFieldName, byte[] pContents_Byte, int pLength, String pExtra, String pRID);
	public static native String blockEncBinAsync(long pNetHandle, String pURL, String pFieldName, String pContents, int pLength, String pExtra, String pRID, Context ctx);
	public static native String blockEncBinSwab(long pNetHandle, String pURL, String pFieldName, String pContents, int pLength, String pExtra, String pRID, int order, Context ctx);
	public static native byte[] blockDecBin(String pURL, String pRID);
	/**
	 * The Constant pair takes no handle, URL or Context: only the contents and, for decoding,
	 * pRID.
	 */
	public static native String blockEncConstant(String pContents);
	public static native String blockDecConstant(String pContents, String pRID);
	/**
	 * The two upload calls differ only by the extra pCookie string; aIsProxy is an int flag, not a
	 * boolean.
	 */
	public static native String uploadFile(long pNetHandle, String pURL, String pFileName, String pParamName, String pRID, int pPort, String pExtra, String pExtra2, int aIsProxy);
	public static native String uploadFileCookie(long pNetHandle, String pURL, String pFileName, String pParamName, String pRID, int pPort, String pExtra, String pExtra2, String pCookie, int aIsProxy);
	/**
	 * These getters and the cancel setter take only the long handle, the same kind of value
	 * uploadFile receives first, so the caller has to keep that value to read progress or cancel.
	 */
	public static native String getUploadFileName(long pNetHandle);
	public static native long getUploadTotalSize(long pNetHandle);
	public static native long getUploadDoneSize(long pNetHandle);
	public static native int getUploadPercent(long pNetHandle);
	public static native int setUploadIsCancel(long pNetHandle);
	/**
	 * The cookie variant inserts cookie just before aDstPath; both take the destination path and
	 * the proxy flag last.
	 */
	public static native String downloadFile(long pNetHandle, String aURL, String aParamName, String aRID, String aData, int aPort, String aFileName, String aExtra3, String aDstPath, int aIsProxy);
	/**
	 * Unlike the upload and envelope families, downloads expose only a percent and a file name,
	 * with no total or done size getters.
	 */
	public static native int getDownloadPercent(long pNetHandle);
	public static native String getDownloadFileName(long pNetHandle); 
	public static native String downloadFileCookie(long pNetHandle, String aURL, String aParamName, String aRID, String aData, int aPort, String aFileName, String aExtra3, String cookie, String aDstPath, int aIsProxy);
	public static native int setDownloadIsCancel(long pNetHandle);
	/**
	 * The three envelope calls differ by key source: a password as bytes, a certificate path with
	 * a recipient RDN, or a PEM path with an option string; each returns an int.
	 */
	public static native int envelopeFileWithPasswd(long pNetHandle, String pInputFile, String pOutFile, byte[] pPass);
	public static native int envelopeFileWithCert(long pNetHandle, String pInputFile, String pOutFile, String pCertPath, String pRecipientRDN);
	public static native int envelopeFileWithPEM(long pNetHandle, String pInputFile, String pOutFile, String pPEMPath, String pOption);
	/**
	 * Progress and cancel for enveloping follow the upload pattern, keyed by the same long handle.
	 */
	public static native String getEnvelopeFileName(long pNetHandle);
	public static native long getEnvelopeTotalSize(long pNetHandle);
	public static native long getEnvelopeDoneSize(long pNetHandle);
	public static native int getEnvelopePercent(long pNetHandle);
	public static native int setEnvelopeIsCancel(long pNetHandle);
	/**
	 * pInfo, pCertInfo and pSN are arrays that a native implementation can fill, since Java passes
	 * array references rather than copies.
	 */
	public static native int getEnvelopedFileInfo(long pNetHandle, String pInputFile, int[] pInfo, String[] pCertInfo, String[] pSN);
	/**
	 * De-enveloping mirrors enveloping by certificate or password, writing to pOutFile, and its
	 * progress and cancel accessors follow just below.
	 */
	public static native int deenvelopeFileWithCert(long pNetHandle, String pInputFile, String pOutFile, int pIndex, String pCertPath, byte[] pPassInfo);
	public static native int deenvelopeFileWithPasswd(long pNetHandle, String pInputFile, String pOutFile, byte[] pPass);
	public static native String getDeEnvelopeFileName(long pNetHandle);
	public static native long getDeEnvelopeTotalSize(long pNetHandle);
	public static native long getDeEnvelopeDoneSize(long pNetHandle);
	public static native int getDeEnvelopePercent(long pNetHandle);
	public static native int setDeEnvelopeIsCancel(long pNetHandle);
	/**
	 * fileSign returns a String rather than the int status of the envelope calls; its progress and
	 * cancel accessors keep the same handle pattern.
	 */
	public static native String fileSign(long pNetHandle, int pSignType, String pSrcFile, String pSigFile, String pCertPath, String pRDN, String pOpt, byte[] pPass_Byte, String pName1, String pName2);
	public static native String getSignFileName(long pNetHandle);
	public static native long getSignTotalSize(long pNetHandle);
	public static native long getSignDoneSize(long pNetHandle);
	public static native int getSignPercent(long pNetHandle);
	public static native int setSignIsCancel(long pNetHandle);
	/**
	 * Hashing takes no handle; hashData takes a source file name while hashDataEx takes the data
	 * and an extra pEncType.
	 */
	public static native String hashData(String pSrcFile, int pAlgId);
	public static native String hashDataEx(String pSrcData, int pAlgId, int pEncType);
	/**
	 * CMS signing calls return an int and carry results back through the String[] outData array;
	 * the variants append pRDN, kdf or a charset name to the base list, and pDetached appears only
	 * in signDataCMS, signDataCMSWithCharset and signDataAdd.
	 */
	public static native int signDataCMS(long pNetHandle, String pOrg, int pOrg_len, String pCertPath, byte[] pPassInfo, String pOpt, String[] outData, int pDetached, int pCount);
	public static native int signDataCMSWithCharset(long pNetHandle, String pOrg, int pOrg_len, String pCertPath, byte[] pPassInfo, String pOpt, String[] outData, int pDetached, int pCount, String charset);
	/**
	 * Unlike the byte[] pPassInfo of the CMS calls, these take the password as a String pw, and
	 * the KDF form puts kdf before the output array.
	 */
	public static native int signFileInfo(long pNetHandle, String inPath, int flag, String certPath, String pw, byte[] keyInfo, String param1, String[] param2, int param3);
	public static native int signFileInfoWithKDF(long pNetHandle, String inPath, int flag, String certPath, String pw, byte[] keyInfo, String param1, String kdf, String[] param2, int param3);
	public static native int signDataCMSwithIssuerRDN(long pNetHandle, String pOrg, int pOrg_len, String pCertPath, String pRDN, byte[] pPassInfo, String pOpt, String[] outData, int pCount);
	public static native int signDataCMSWithKDF(long pNetHandle, String pOrg, int pOrg_len, String pCertPath, byte[] pPassInfo, String pOpt, String kdf, String[] outData, int pCount);
	public static native int signDataCMSWithKDFWithCharset(long pNetHandle, String pOrg, int pOrg_len, String pCertPath, byte[] pPassInfo, String pOpt, String kdf, String[] outData, int pCount, String charset);
	public static native int signDataCMSWithIssuerRDNWithKDF(long pNetHandle, String pOrg, int pOrg_len, String pCertPath, String pRDN, byte[] pPassInfo, String pOpt, String kdf, String[] outData, int pCount);
	public static native int signDataCMSWithIssuerRDNWithKDFWithCharset(long pNetHandle, String pOrg, int pOrg_len, String pCertPath, String pRDN, byte[] pPassInfo, String pOpt, String kdf, String[] outData, int pCount,String charset);
	public static native int signDataAdd(long pNetHandle, String pOrg, int pOrg_len, String pCertPath, byte[] pPassInfo, String pOpt, String[] outData, int pDetached, int pCount);
	/**
	 * Neither call needs a handle; getPlainData reports through two String arrays.
	 */
	public static native int getPlainData(String pfxSignData, String[] plainData, String[] CertSN);
	public static native String verifySignedData(String pOrg, int pSize, String pImportOpt);
	/**
	 * envelopIdNum takes an int removeSalt and rID, while the KDF versions take a file name and a
	 * length plus kdf.
	 */
	public static native int  envelopIdNum(long pNetHandle, String pOrg, int pOrg_len, String RecipientRDN, byte[] Password, int removeSalt, String rID);
	public static native int  setEnvelopIdNum(String IdNum, byte[] pPass);
	public static native int  envelopIdNumWithKDF(long pNetHandle, String pFileName, int pIdNum_length, String pRecipientRDN, byte[] pPass, String pRID, String kdf);
	public static native int  envelopIdNumWithIssuerRDNWithKDF(long pNetHandle, String pFileName, int pIdNum_length, String pRecipientRDN, String pIssuerRDN, byte[] pPass, String pRID, String kdf);
	/**
	 * setIdNum takes only a byte array; its KDF version adds aEDFRID, the same argument
	 * getInputLengthWithKDF takes.
	 */
	public static native int  setIdNum(byte[] pPass);
	public static native int  setIdNumWithKDF(byte[] pPass_Byte, String aEDFRID);
	public static native int  checkPasswordWithKDF(String pBeforeRID, byte[] pPass_Byte, int posThree);
	public static native int  getInputLengthWithKDF(String aEDFRID, byte[] pIdNum);
	public static native String decryptPassword(String aURL, byte[] aParam);
	public static native String getVidInfo();
	/**
	 * The two VID verifiers differ in the type of pMode: int in the plain version, String in the
	 * KDF one.
	 */
	public static native String verifyAndGetVID(String pOrg, int pOrg_len, String pRecipientRDN, byte[] pPassInfo, int pMode, String pExtra1, String pExtra2);
	public static native String verifyAndGetVIDWithKDF(String pOrg, int pOrg_len, String pRecipientRDN, byte[] pPassInfo, String pMode, String pExtra1, String pExtra2);
	/**
	 * All data envelope helpers here return Strings and take an explicit length, except the two
	 * password de-envelopers, which take only the data and key bytes.
	 */
	public static native String envelopeDataWithPEM(String pSrcData, int pPEMContentLen, String pPEMPath);
	public static native String envelopeDataWithCert(String pSrcData, int pSourceContentLen, String pCertPath, String pRecipientRDN);
	public static native String envelopeDataWithPasswd(String pSrcData, int pSourceLen, byte[] pIdNum);
	public static native String envelopeDataWithPasswdWithKDF(String pSrcData, int pSourceLen, byte[] pIdNum, String aRID);
	public static native String deEnvelopeDataWithCert(String pData, int pLen, String pRecipientRDN, byte[] pPassInfo);
	public static native String deEnvelopeDataWithCertWithKDF(String pData, int pLen, String pRecipientRDN, byte[] pPassInfo, String timestamp);
	public static native String deEnvelopeDataWithCertWithIssuerRDNWithKDF(String pData, int pLen, String pRecipientRDN, String pIssuerRDN, byte[] pPassInfo, String timestamp);
	public static native String deEnvelopeDataWithPasswd(String pData, byte[] pIdNum);
	public static native String deEnvelopeDataWithPasswdWithKDF(String pData, byte[] pIdNum, String aRID);
	/**
	 * Both results come back through arrays: pType for the type and pCertSerialno for the serial.
	 */
	public static native int getEnvelopeTypeAndCertSerial(String pEnvData, int[] pType, String[] pCertSerialno);
	/**
	 * Issuance calls take the web port first and proxy info as bytes; the KDF forms insert kdf
	 * right after pProxyInfo.
	 */
	public static native int requestCertificate(int pWebport, String pRaURL, int pRaPort, String pAuthCode, String pRefNum, int pGWFlag, byte[] pProxyInfo, int pCertSaveFlag, String pPubkeyinfo, String pCertType);
	public static native int requestCertificateWithKDF(int pWebport, String pRaURL, int pRaPort, String pAuthCode, String pRefNum, int pGWFlag, byte[] pProxyInfo, String kdf, int pCertSaveFlag, String pPubkeyinfo, String pCertType);
	public static native int reissueCertificate(int pWebport, String pRaURL, int pRaPort, String pAuthCode, String pRefNum, int pGWFlag, byte[] pProxyInfo);
	public static native int reissueCertificateWithKDF(int pWebport, String pRaURL, int pRaPort, String pAuthCode, String pRefNum, int pGWFlag, byte[] pProxyInfo, String kdf);
	/**
	 * renewCertificate takes pPin as bytes, while the KDF versions take it as a String after kdf.
	 */
	public static native int renewCertificate(int pWebport, String pRaURL, String pWhere, int pGWFlag, int pRaPort, byte[] pProxyInfo, byte[] pPin, int pRemoveSalt);
	public static native int renewCertificateWithKDF(int pWebport, String pRaURL, String pWhere, int pGWFlag, int pRaPort, byte[] pProxyInfo, String kdf, String pPin, int pRemoveSalt);
	public static native int renewCertificateWithIssuerRDNWithKDF(int pWebport, String pRaURL, String pWhere, String pOpt, int pGWFlag, int pRaPort, byte[] pProxyInfo, String kdf, String pPin, int pRemoveSalt);
	/**
	 * In the revoke family pPin is an int and the byte array is pRefNum; kdf, when present, comes
	 * last.
	 */
	public static native int revokeCertificate(int pWebport, String pRaURL, String pWhere, int pGWFlag, int pProxyIp, int pPort, int pPin, byte[] pRefNum);
	public static native int revokeCertificateWithKDF(int pWebport, String pRaURL, String pWhere, int pGWFlag, int pProxyIp, int pPort, int pPin, byte[] pRefNum, String kdf);
	public static native int revokeCertificateWithIssuerRDNWithKDF(int pWebport, String pRaURL, String pWhere, String pOpt, int pGWFlag, int pProxyIp, int pPort, int pPin, byte[] pRefNum, String kdf);
	/**
	 * The plain password change takes two byte arrays; the KDF forms keep the old password as
	 * bytes but take the new one as a String.
	 */
	public static native int changeCertPassword(int pWebport, String pWhere, byte[] pOri, byte[] pNew);
	public static native int changeCertPasswordWithKDF(int pWebport, String pWhere, byte[] pOri, String kdf, String pNew);
	public static native int changeCertPasswordWithIssuerRDNWithKDF(int pWebport, String pWhere1, String pWhere2, byte[] pOri, String kdf, String pNew);
	/**
	 * getCertInfoEx extends getCertInfo with an algorithm id, an encoding type and an int URL
	 * flag.
	 */
	public static native String getCertInfo(String pRDN, String pExtra);
	public static native String getCertInfoEx(String pRDN, String pExtra, int pAlgId, int pEncType, int aIsURL);
	public static native int isEncryptedTypeCert(int pType);
	public static native int installCertificate(int pType, int pDrive, String pWhere, byte[] pPin);
	public static native int putCACert(int pWebport, String pWhere, String subWhere);
	public static native int putCertificate(int pWebport, String pWhere, String subWhere, int type);
	/**
	 * deleteCertificate takes a pScreen string that the SubjectDN form drops.
	 */
	public static native int deleteCertificate(int pWebport, int pType, String pWhere, String pScreen);	
	public static native int deleteCertificateWithSubjectDN(int pWebport, int pType, String pWhere);
	public static native int setIssuerConvertTable(String pRDN, String pSave, String pMap, int pinfo2);
	public static native int setPolicyConvertTable(String pRDN, String pOID, String pMap, int pinfo);
	public static native int checkPFXPwd(String pInPfxFile, byte[] p12_PWD);
	/**
	 * importCert takes its key path as a String but importCertWithKDF as a byte array; the DER
	 * pair does the same with PrvKeyFileName.
	 */
	public static native int importCert(int pWebport, String key_fPath, String key_fName, String cert_fPath, String cert_fName, String pwd, String rootDir, String EXData);
	public static native int importCertWithKDF(int pWebport, byte[] key_fPath, String key_fName, String cert_fPath, String cert_fName, String pwd, String rootDir, String EXData, String aRrand);
	public static native int importCertificateWithDer(int pWebport, String PrvKeyFileName, String _filePath, String _fileName, String Password, String rootDir, int nStorage);
	public static native int importCertificateWithDerWithKDF(int pWebport, byte[] PrvKeyFileName, String _filePath, String _fileName, String Password, String kdf, String rootDir, int nStorage);
	public static native String importCertSubjectDN(int pWebport, String key_fPath, String key_fName, String cert_fPath, String cert_fName);
	/**
	 * exportCert takes the old and new pin as bytes; the KDF version takes one pin plus kdf and an
	 * option string.
	 */
	public static native int exportCert(int pWebport, String pRDN, byte[] pPin, byte[] pNewPin, String filePath);
	public static native int exportCertWithKDF(int pWebport, String pRDN, byte[] pPin, String kdf, String filePath, String pOpt);
	public static native int exportRawCert(int pWebport, String pRDN);
	/**
	 * Each raw getter returns one byte array keyed by web port and RDN, while exportRawCert itself
	 * returns an int.
	 */
	public static native byte[] getExportRawSignCert(int pWebport, String pRDN);
	public static native byte[] getExportRawSignKey(int pWebport, String pRDN);
	public static native byte[] getExportRawKmCert(int pWebport, String pRDN);
	public static native byte[] getExportRawKmKey(int pWebport, String pRDN);
	public static native int insertCert(int pWebport, int pType, int pIndex, String pRDN, String pPin);
	/**
	 * The KDF form inserts pExportRID after the password bytes and keeps the remaining int
	 * arguments in the same order.
	 */
	public static native int saveCert(String pRDN, byte[] pPasswd_Byte, int pKeyLen, int pExportStorage, int pCertType, int pDBFlag);
	public static native int saveCertWithKDF(String pRDN, byte[] pPasswd_Byte, String pExportRID, int pKeyLen, int pExportStorage, int pCertType, int pDBFlag);
	public static native int verifyCert(int pType_1, int pType_2, String pSubjectRDN, int timeOut);
	/**
	 * The plain owner check takes the phone number as bytes; the KDF forms take it as a String and
	 * drop pType.
	 */
	public static native int verifyCertOwner(int pRemoveSalt, int pType, String pSubject, byte[] pPasswd_Byte, byte[] pPhoneNumber_Byte);
	public static native int verifyCertOwnerWithKDF(int pRemoveSalt, String pSubject, byte[] pPasswd_Byte, String pExportRID, String pPhoneNumber);
	public static native int verifyCertOwnerWithIssuerRDNWithKDF(int pRemoveSalt, String pSubject, String pIssuer, byte[] pPasswd_Byte, String pExportRID, String pPhoneNumber);
	public static native String verifyRootCaCert(int pWebport, int pWhere, String pOpt);
	public static native int verifyPassword(int pRemoveSalt, int pType, String pSubject, byte[] pPasswd_Byte);
	public static native int verifyPasswordWithKDF(int pRemoveSalt, String pSubject, byte[] pPasswd_Byte, String pExportRID);
	public static native int verifyPasswordWithIssuerRDNWithKDF(int pRemoveSalt, String pSubject, String pIssuer, byte[] pPasswd_Byte, String pExportRID);
	/**
	 * Session calls are keyed by a String pID instead of a long handle; getSessionCipherID returns
	 * extra values through two int arrays.
	 */
	public static native String getSessionList();
	public static native String getSessionDetail(String pID);
	public static native String getSessionServerCert(String pID);
	public static native String getSessionClientCert(String pID);
	public static native String getSessionClientRDN(String pID);
	public static native int getSessionClientMedia(String pID);
	public static native String getSessionID(String pID);
	public static native int getSessionCipherID(String pID, int pRemoveSalt, int[] pInteger1, int[] pInteger2);
	public static native int deleteSession(String pID);
	public static native String getCertTree(int pAlgId, int pEncType, int pFileCheck, int aIsEsync, String aDir, String aPath);
	public static native String makeCertificateListFromByteArray(byte[] pSrc, int pSize);
	/**
	 * hasCachedData takes the key first and the handle second, the reverse of most handle methods
	 * here.
	 */
	public static native int hasCachedData(String pKey, long pNetHandle);	
	public static native int clearCachedData(String pID, int pRemoveSalt);
	public static native String getMediaList(int pWebport, int pRemoveSalt, int pIVLen);	
	public static native int getPKCS11DefaultProvider(int pStorage);
	public static native int getStorage(int pIVLen);
	public static native int getDefaultStorage(int pEDFID);
	public static native int checkValidCertPair(int pStorage, String pData);
	/**
	 * The error accessors pair a reset, a setter taking an int, and two readers for code and
	 * message.
	 */
	public static native void resetError();
	public static native void setError(int pError_Int);
	public static native int lastErrCode();
	public static native String lastErrMsg();
	public static native void putBigBannerUrl(String aStockCode, String aBanueUrl);
	public static native String getBigBannerUrl(String aStockCode, int aType);
	/**
	 * Configuration getters and setters come in pairs, and each setter returns an int.
	 */
	public static native int getProxyUsage();
	public static native int setProxyUsage(int aUsage);
	public static native int getValidChkMode();
	public static native int setValidChkMode(int aChkMode);
	public static native int getLocation();
	public static native int setLocation(int aLocation);
	public static native int setLanguage(String aLang);
	public static native String getHWInfo(int aRemoveSalt);
	public static native String getUserHWInfo(int aRemoveSalt, String aFuncName);
	/**
	 * getAttribute is keyed by aKeyID while setAttribute takes pNetHandle; both are long values.
	 */
	public static native String getAttribute(long aKeyID, String aAttribute);
	public static native void setAttribute(long pNetHandle, String pKey, String pValue);	
	public static native void setHostName(long pNetHandle, String aHostName);
	/**
	 * The static initializer runs only once, so after destroy this class neither reloads the
	 * libraries nor calls init again.
	 */
	public static native void destroy();
	/**
	 * The software token calls take PINs as Strings and return int results.
	 */
	public static native int initSoftwareToken();
	public static native int loginPKCS11(String pPin, String pTokenName);
	public static native int changeSoftwareTokenPIN(String oldPin, String newPin);
	public static native int lockSoftwareTokenPIN();
	public static native int isSoftwareTokenPINLocked();
	public static native String getExternalPath();
	public static native int setExternalPath(String pName);
	/**
	 * setSDCardPath is the one call load makes here, after init; getExternalPath and
	 * setExternalPath form a separate pair.
	 */
	public static native int setSDCardPath(String path);
	public static native String getVersion();
	public static native void setLogLevel(int pLevel);
	
	/**
	 * Returns raw bytes and takes both the pin and the public key as byte arrays.
	 */
	public static native byte[] requestICCertificate(int pEDFID, String pNotused, String pRaURL, String pAuthCode, int pRaPort, int pOID, String pRefNum, String pStorage, byte[] pPin, byte[] pPubKey);
	public static native byte[] makePublicKey(byte[] pName, byte[] pRemoveSalt);
	public static native byte[] makePOPOSigningKey(byte[] pSrc, int pLen);
	/**
	 * Byte-array helpers like binToHex take and return arrays directly, with no handle.
	 */
	public static native byte[] binToHex(byte[] aBin);

	/**
	 * PKCS7 helpers take byte-array inputs and return Strings.
	 */
	public static native String pkcs7Final(byte[] pData, byte[] pInput, byte[] pSNInfo, byte[] pRandomText);
	public static native String encodePKCS7Init(byte[] pKeyInfo);
	public static native String reBuilePKCS7(String pPath, byte[] pInfo1);
	public static native byte[] encodeUTF8(byte[] aUrl);

	/**
	 * The KDF variant adds only the kdf string after the same data and pin arrays.
	 */
	public static native String decodePrivKey(byte[] pData, byte[] pPin);
	public static native String decodePrivKeyWithKDF(byte[] pData, byte[] pPin, String kdf);
	public static native String decodePubKey(byte[] pData);

	/**
	 * Takes no arguments and returns a byte array.
	 */
	public static native byte[] getVIDRandom();
	
}
