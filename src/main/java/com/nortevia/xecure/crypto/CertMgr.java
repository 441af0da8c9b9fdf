/*
 * Wraps certificate handling on one lazily created shared instance, forwarding each operation to a
 * static CoreWrapper method: tree queries, verification, deletion, password checks and changes,
 * import, export, cache control and CA settings. Several operations come in three overloads. A
 * String-password form converts to byte arrays, calls the byte-array form, then hands the arrays
 * to XUtil.resetByteArray. A byte-array form calls CoreWrapper directly. A
 * key-plus-encrypted-password form calls the matching WithKDF entry point. Raw export takes two
 * steps: exportRawCert records a media ID and subject DN on the instance, and the four
 * getExportRaw methods read them back.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XErrorCode;
import com.nortevia.xecure.util.XUtil;

import java.util.ArrayList;

public class CertMgr {
	
	// exportRawCert로 지정된 미디어의 ID
	private int mMediaID = 0;
	// exportRawCert로 지정된 Subject DN
	private String mSubjectDN = null;
	
	/**
	 * Declared volatile so that, under the double-checked locking in getInstance, a thread that
	 * reads a non-null value also sees the fully constructed object.
	 */
	private static volatile CertMgr mUniqueCertMgrInstance;
	
	private CertMgr()
	{
	}

	public static CertMgr getInstance()
	{
		// The unsynchronized check avoids locking once the instance exists. The check repeated
		// inside the lock stops two threads that both saw null from each creating an instance.
		if ( null == mUniqueCertMgrInstance ) {
			synchronized (CertMgr.class) {
				if ( null == mUniqueCertMgrInstance ) {
					mUniqueCertMgrInstance = new CertMgr();
				}
			}
		}
		
		return mUniqueCertMgrInstance;
	}
	
	public String getCertTree( int aMediaID, int aCertType, int aMediaType,	int aContentLevel, String aSearchValue, String aSearchSerial )
	{
		// 미디어 목록을 먼저 조회함 (반환값은 사용하지 않음)
		getMediaList(XErrorCode.XWCERT_LOCATION_REMOVABLE, 0, 1);
	
		// The CoreWrapper string is returned as is. hasCertificate treats a null or empty result
		// as no certificate found.
		return CoreWrapper.getCertTree(aMediaID, aCertType, aMediaType, aContentLevel, aSearchValue, aSearchSerial);
	}
	
	
	public int verifyCert( int aMediaID, int aCertType, String aSubjectDN, int aVerifyOption )
	{
		return CoreWrapper.verifyCert(aMediaID, aCertType, aSubjectDN, aVerifyOption);
	}
	
	
	public int deleteCertificate( int aMediaID, int aCertType, String aIssuerRDN, String aCertSerial )
	{
		return CoreWrapper.deleteCertificate(aMediaID, aCertType, aIssuerRDN, aCertSerial);
	}
	
	
	public int deleteCertificateWithSubjectDN( int aMediaID, int aCertType, String aSubjectDN )
	{
		return CoreWrapper.deleteCertificateWithSubjectDN(aMediaID, aCertType, aSubjectDN);
	}
	
	
	public String getPolicyID( int aMediaID, int aCertType, String aIssuerDN, String aCertSerial )
	{		
		// Searches by issuer DN plus serial using fixed type, media-type and content-level values,
		// and parses the result as TYPE_CERT_SIMPLE entries.
		String aCertListString = CoreWrapper.getCertTree(aMediaID, 2, 24, 5, aIssuerDN, aCertSerial);
		
		ArrayList<XDetailData> aCertListArray = XDetailDataParser.parse(aCertListString, XDetailData.TYPE_CERT_SIMPLE);
		
		// No match gives an empty parsed list and a null return. When several entries match, only
		// the first entry's POLICY_ID is returned.
		if ( aCertListArray.isEmpty() )
		{
			return null;
		}
		return aCertListArray.get(0).getValue(XDetailData.CERT_KEY_SIMPLE.POLICY_ID);		
	}
	
	
	public String getPolicyIDWithSubjectDN( int aMediaID, int aCertType, String aSubjectDN )
	{
		// Same lookup as getPolicyID, but keyed by subject DN alone, with a null serial and media
		// type 14 instead of 24.
		String aCertListString = CoreWrapper.getCertTree(aMediaID, 2, 14, 5, aSubjectDN, null);
		
		ArrayList<XDetailData> aCertListArray = XDetailDataParser.parse(aCertListString, XDetailData.TYPE_CERT_SIMPLE);

		if ( aCertListArray.isEmpty() )
		{
			return null;			
		}	
		return aCertListArray.get(0).getValue(XDetailData.CERT_KEY_SIMPLE.POLICY_ID);		
	}
	
	
	public int verifyCertOwner( int aMediaID, int aSearchCondition, String aSubjectDN, String aPassword, String aIDNum )
	{
	    int res = 0;
	    byte[] aBytePassword = null;
	    byte[] aByteIDNum = null;
	    // String.getBytes uses the platform default charset and throws NullPointerException on a
	    // null password or ID number, before Core is reached.
	    aBytePassword = aPassword.getBytes();
	    aByteIDNum = aIDNum.getBytes();
	    res = verifyCertOwner(aMediaID, aSearchCondition, aSubjectDN, aBytePassword, aByteIDNum);
	    // The result is captured first; both temporary arrays are then passed to
	    // XUtil.resetByteArray before it is returned.
	    XUtil.resetByteArray(aBytePassword, aByteIDNum);
	    aPassword = null;
	    aIDNum = null;
	    return res;
	}
	
	
	public int verifyCertOwner( int aMediaID, int aSearchCondition, String aSubjectDN, byte[] aPassword, byte[] aIDNum )
	{
		int res = 0;
		res = CoreWrapper.verifyCertOwner(aMediaID, aSearchCondition, aSubjectDN, aPassword, aIDNum);

		return res;
	}	
	
	public int verifyCertOwner( int aMediaID, String aSubjectDN, byte[] aPasswordKey, String aEncryptedPassword, String aEncryptedIDNumber )
	{
		int	aResult = 0;
		
		// Passes the encrypted password and ID number, together with the key used to encrypt them,
		// to the WithKDF entry point. No local conversion happens.
		aResult = CoreWrapper.verifyCertOwnerWithKDF(aMediaID, aSubjectDN, aPasswordKey, aEncryptedPassword, aEncryptedIDNumber);
		
		return aResult;
	}
	
	
	public int verifyCertOwner( int aMediaID, String aIssuerRDN, String aCertSerial, byte[] aPasswordKey, String aEncryptedPassword, String aEncryptedIDNumber )
	{
		int	aResult = 0;
		
		// Like the subject-DN KDF overload, except that the certificate is selected by issuer RDN
		// plus serial number.
		aResult = CoreWrapper.verifyCertOwnerWithIssuerRDNWithKDF(aMediaID, aIssuerRDN, aCertSerial, aPasswordKey, aEncryptedPassword, aEncryptedIDNumber);
		
		return aResult;
	}
	
	
	public int changePassword( int aMediaID, String aSubjectDN, String aOldPassword, String aNewPassword )
	{
	    int	res = 0;
	    byte[] aByteOldPassword = null;
	    byte[] aByteNewPassword = null;
	    // Both passwords are converted before either is used. Both are passed to
	    // XUtil.resetByteArray together once the byte-array overload returns.
	    aByteOldPassword = aOldPassword.getBytes();
	    aByteNewPassword = aNewPassword.getBytes();
	    res = changePassword(aMediaID, aSubjectDN, aByteOldPassword, aByteNewPassword);
	    XUtil.resetByteArray(aByteOldPassword, aByteNewPassword);
	    aOldPassword = null;
	    aNewPassword = null;
		return res;
	}
	
	
	public int changePassword( int aMediaID, String aSubjectDN, byte[] aOldPassword, byte[] aNewPassword )
	{
		int	res = 0;
		res = CoreWrapper.changeCertPassword(aMediaID, aSubjectDN, aOldPassword, aNewPassword);

		return res;
	}	

	
	public int changePassword( int aMediaID, String aSubjectDN, byte[] aPasswordKey, String aOldEncryptedPassword, String aNewEncryptedPassword )
	{
		int aResult = 0;
		
		aResult = CoreWrapper.changeCertPasswordWithKDF(aMediaID, aSubjectDN, aPasswordKey, aOldEncryptedPassword, aNewEncryptedPassword);
		
		return aResult;
	}	
	
	
	public int changePassword( int aMediaID, String aIssuerRDN, String aCertSerial, byte[] aPasswordKey, String aOldEncryptedPassword, String aNewEncryptedPassword )
	{
		int aResult = 0;
		
		aResult = CoreWrapper.changeCertPasswordWithIssuerRDNWithKDF(aMediaID, aIssuerRDN, aCertSerial, aPasswordKey, aOldEncryptedPassword, aNewEncryptedPassword);
		
		return aResult;
	}	
	 
	
	public int importCert( int aMediaID, String aPassword, String aPFXPassword, String aPFXPath, String aSignCertPath, String aSignKeyPath, String aKMCertPath, String aKMKeyPath )
	{
		// The passwords reach CoreWrapper as Strings; they are not converted to byte arrays here.
		return CoreWrapper.importCert(aMediaID, aPassword, aPFXPassword, aPFXPath, aSignCertPath, aSignKeyPath, aKMCertPath, aKMKeyPath);
	}	
	
	public int importCert( int aMediaID, byte[] aPasswordKey, String aEncryptedPassword, String aEncryptedPFXPassword, String aPFXPath, String aSignCertPath, String aSignKeyPath, String aKMCertPath, String aKMKeyPath )
	{
		int	aResult = 0;
		
		aResult = CoreWrapper.importCertWithKDF(aMediaID, aPasswordKey, aEncryptedPassword, aEncryptedPFXPassword, aPFXPath, aSignCertPath, aSignKeyPath, aKMCertPath, aKMKeyPath);
		
		return aResult;
	}	

	
	public int importCertificateWithDer( int aMediaID, String aPKCS5Password, String aSignatureCertPath, String aSignatureKeyPath, String aKMCertPath, String aKMKeyPath, int isSameCertificate )
	{
		return CoreWrapper.importCertificateWithDer(aMediaID, aPKCS5Password, aSignatureCertPath, aSignatureKeyPath, aKMCertPath, aKMKeyPath, isSameCertificate);
	}
	
	
	public int importCertificateWithDer( int aMediaID, byte[] aPasswordKey, String aEncryptedPassword, String aSignatureCertPath, String aSignatureKeyPath, String aKMCertPath, String aKMKeyPath, int isSameCertificate )
	{
		int	aResult = 0;
		
		aResult = CoreWrapper.importCertificateWithDerWithKDF(aMediaID, aPasswordKey, aEncryptedPassword, aSignatureCertPath, aSignatureKeyPath, aKMCertPath, aKMKeyPath, isSameCertificate);
		
		return aResult;
	}	

	
	public String importCertSubjectDN( int aMediaID, String aSignCertPath, String aSignKeyPath, String aKMCertPath, String aKMKeyPath )
	{
		String aSubjectRDN = null;
		
		aSubjectRDN = CoreWrapper.importCertSubjectDN(aMediaID, aSignCertPath, aSignKeyPath, aKMCertPath, aKMKeyPath);
		
		return aSubjectRDN;
	}	

	
	public int exportCert( int aMediaID, String aSubjectDN, String aPKCS8Password,	String aPKCS12Password, String aStorePath )
	{
	    int aResult = 0;
	    byte[] aBytePKCS8Password = null;
	    byte[] aBytePKCS12Password = null;
	    // Same convert, call, reset sequence as the String changePassword, applied to the PKCS#8
	    // and PKCS#12 passwords.
	    aBytePKCS8Password = aPKCS8Password.getBytes();
	    aBytePKCS12Password = aPKCS12Password.getBytes();
	    aResult = exportCert(aMediaID, aSubjectDN, aBytePKCS8Password, aBytePKCS12Password, aStorePath);
	    XUtil.resetByteArray(aBytePKCS8Password, aBytePKCS12Password);
	    aPKCS8Password = null;
	    aPKCS12Password = null;
		return aResult;
	}
	
	
	public int exportCert( int aMediaID, String aSubjectDN, byte[] aPKCS8Password,	byte[] aPKCS12Password, String aStorePath )
	{
		int aResult = 0;
		
		aResult = CoreWrapper.exportCert(aMediaID, aSubjectDN, aPKCS8Password, aPKCS12Password, aStorePath);
		
		return aResult;
	}	
	

	public int exportCert( int aMediaID, String aSubjectDN, byte[] aPasswordKey, String aEncryptedPKCS8Password, String aEncryptedPKCS12Password, String aStorePath )
	{
		int aResult = 0;
		
		aResult = CoreWrapper.exportCertWithKDF(aMediaID, aSubjectDN, aPasswordKey, aEncryptedPKCS8Password, aEncryptedPKCS12Password, aStorePath);
		
		return aResult;
	}	
	
	
	public int exportRawCert( int aMediaID, String aSubjectDN )
	{
		int aResult = 0;
		
		// Only records the selection and always returns 0; nothing is read from media here. The
		// getExportRaw methods depend on these values, so call this first. On a fresh instance
		// they would pass media ID 0 and a null subject DN. Because the instance is shared, any
		// later call replaces the selection for every caller.
		this.mMediaID	= aMediaID;
		this.mSubjectDN	= aSubjectDN;
		
		return aResult;
	}	
	
	
	public byte[] getExportRawSignCert()
	{
		byte[] aResult = null;

		// Reads the stored selection at call time. Calling exportRawCert between two getters makes
		// them return data for different certificates.
		aResult = CoreWrapper.getExportRawSignCert(this.mMediaID, this.mSubjectDN);

		return aResult;
	}	
	
	
	public byte[] getExportRawSignKey()
	{
		byte[] aResult = null;

		aResult = CoreWrapper.getExportRawSignKey(this.mMediaID, this.mSubjectDN);
		
		return aResult;
	}	
	

	public byte[] getExportRawKmCert()
	{
		byte[] aResult = null;
		
		aResult = CoreWrapper.getExportRawKmCert(this.mMediaID, this.mSubjectDN);
		
		return aResult;
	}	
	

	public byte[] getExportRawKmKey()
	{
		byte[] aResult = null;
		
		// Each of the four getters makes its own CoreWrapper call with the same stored media ID
		// and subject DN.
		aResult = CoreWrapper.getExportRawKmKey(this.mMediaID, this.mSubjectDN);
		
		return aResult;
	}	
	
	
	public String verifyRootCaCert( int aMediaID, int aSearchCondition,	String aSubjectDN )
	{
		return CoreWrapper.verifyRootCaCert(aMediaID, aSearchCondition, aSubjectDN);
	}
	
	
	public int verifyPassword( int aMediaID, int aSearchCondition, String aSubjectDN, String aPassword )
	{
	    int res = 0;
	    byte[] aPlainData = null;
	    // Same convert, call, reset sequence as the String verifyCertOwner, here for a single
	    // password.
	    aPlainData = aPassword.getBytes();
	    res = verifyPassword(aMediaID, aSearchCondition, aSubjectDN, aPlainData);
	    XUtil.resetByteArray(aPlainData);
	    aPassword = null;
	    return res;
	}
	
	
	public int verifyPassword( int aMediaID, int aSearchCondition, String aSubjectDN, byte[] aPassword )
	{
		int res = 0;
		res = CoreWrapper.verifyPassword(aMediaID, aSearchCondition, aSubjectDN, aPassword);
		return res;
	}	
	

	public int verifyPassword( int aMediaID, String aSubjectDN, byte[] aPasswordKey, String aEncryptedPassword )
	{
		int aResult = 0;
		
		aResult = CoreWrapper.verifyPasswordWithKDF(aMediaID, aSubjectDN, aPasswordKey, aEncryptedPassword);
		
		return aResult;
	}	
	
	
	public int verifyPassword( int aMediaID, String aIssuerRDN,	String aCertSerial, byte[] aPasswordKey, String aEncryptedPassword )
	{
		int aResult = 0;

		aResult = CoreWrapper.verifyPasswordWithIssuerRDNWithKDF(aMediaID, aIssuerRDN, aCertSerial, aPasswordKey, aEncryptedPassword);
		
		return aResult;
	}	
	
	
	public int hasCachedData( long aSessionID, String aXgateAddr )
	{
		// The arguments are reordered: CoreWrapper.hasCachedData takes the address first and the
		// session ID second.
		return CoreWrapper.hasCachedData(aXgateAddr, aSessionID);
	}
	
	
	public int clearCachedData( String aData, int aOption )
	{
		return CoreWrapper.clearCachedData(aData, aOption);
	}
	
	
	public int putCACert( int mediaID, String name, String url )
	{
		return CoreWrapper.putCACert(mediaID, name, url);
	}
	
	
	public boolean hasCertificate(String aFullRDN)
	{
		// The default search uses media type 14 with the given RDN. A null or empty RDN switches
		// to media type 0 and an empty search string. For example, "  cn=a  " is trimmed to "cn=a"
		// and searched with 14, while null becomes "" with 0, so trim never sees null.
		int aMediaType = 14;
		if ( null == aFullRDN || "".equals(aFullRDN) )
		{
			aFullRDN = "";
			aMediaType = 0;
		}
		// Goes through this class's getCertTree, so the media list is fetched first. Media ID 101
		// and cert type 2 are fixed.
		String aCertTree = getCertTree(101, 2, aMediaType, 0, aFullRDN.trim(), null);
		// Any non-empty tree string counts as found; null or "" returns false.
		if ( null != aCertTree && !"".equals(aCertTree) )
			return true;
		else
			return false;
	}
	
	public String getMediaList( int aMediaType, int aReturnType, int aOption )
	{
		return CoreWrapper.getMediaList(aMediaType, aReturnType, aOption);
	}
	
	public int setIssuerConvertTable( String issuer, String convertedIssuer, String comment, int language )
	{	
		return CoreWrapper.setIssuerConvertTable(issuer, convertedIssuer, comment, language);
	}
	
	
	public int checkValidCertPair( int aMediaID, String aSubjectDN )
	{		
		int	aResult = 0;
		
		aResult = CoreWrapper.checkValidCertPair(aMediaID, aSubjectDN);
		
		return aResult;
	}	
}
