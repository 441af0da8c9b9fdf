package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XUtil;

/**
 * 
 * <p>Provides method called to CMP Server<br>
 *
 */
public class CMPMgr {

	private XCoreUtil mCoreUtil = new XCoreUtil();

	public CMPMgr() {
	}

	/**
	 * <p>Password 문자열을 바이트 배열로 변환하여 Core의 requestCertificate 함수를 호출합니다.<br>
	 * @param aCAport CA 의 Port
	 * @param aCAaddr CA 의 Address
	 * @param aMediaID Media ID
	 * @param aRefNum CA 로 부터 전달받은 레퍼런스 번호
	 * @param aAuthCode CA 로부터 전달 받은 인증 코드
	 * @param aCaType CA 의 종류. </br>
	 * @param aPassWord 문자열로 된  Password값
	 * @param aRequestOption 발급 방법을 나타내는 옵션
	 * @param aCaName 요청할 CA 의 이름
	 * @param aRaName 요청할 RA 의 이름
	 * @return int 함수 수행 결과값
	 */
	public int requestCertificateEx( int aCAport, String aCAaddr, int aMediaID, String aRefNum, String aAuthCode, int aCaType, String aPassWord, int aRequestOption, String aCaName, String aRaName )
	{
		int aResult = 0;
		byte[] aBytePassword = null;
		aBytePassword = aPassWord.getBytes();
		aResult = requestCertificateEx(aCAport, aCAaddr, aMediaID, aRefNum, aAuthCode, aCaType, aBytePassword, aRequestOption, aCaName, aRaName);
		XUtil.resetByteArray(aBytePassword);
		aPassWord = null;
		return aResult;
	}
	/**
	 * <p>Password 값과 함께 Core의 requestCertificate 함수를 호출합니다.<br>
	 * @param aCAport CA 의 Port
	 * @param aCAaddr CA 의 Address
	 * @param aMediaID Media ID
	 * @param aRefNum CA 로 부터 전달받은 레퍼런스 번호
	 * @param aAuthCode CA 로부터 전달 받은 인증 코드
	 * @param aCaType CA 의 종류. </br>
	 * @param aPassWord 바이트 배열로 된  Password값
	 * @param aRequestOption 발급 방법을 나타내는 옵션
	 * @param aCaName 요청할 CA 의 이름
	 * @param aRaName 요청할 RA 의 이름
	 * @return int 함수 수행 결과값
	 */
	public int requestCertificateEx( int aCAport, String aCAaddr, int aMediaID, String aRefNum, String aAuthCode, int aCaType, byte[] aPassWord, int aRequestOption, String aCaName, String aRaName )
	{
		int aResult = 0;
		aResult = CoreWrapper.requestCertificate(aCAport, aCAaddr, aMediaID, aRefNum, aAuthCode, aCaType, aPassWord, aRequestOption, aCaName, aRaName);
		return aResult;
	}
	/**
	 * <p>암호화된 Password 값과 함께 Core의 requestCertificateWithKDF 함수를 호출합니다.<br>
	 * @param aCAport CA 의 Port
	 * @param aCAaddr CA 의 Address
	 * @param aMediaID Media ID
	 * @param aRefNum CA 로 부터 전달받은 레퍼런스 번호
	 * @param aAuthCode CA 로부터 전달 받은 인증 코드
	 * @param aCaType CA 의 종류. </br>
	 * @param aPasswordKey Password 암호화에 사용된 키
	 * @param aEncryptedPassword <b>aPasswordKey</b>로 암호화된 Password 값
	 * @param aRequestOption 발급 방법을 나타내는 옵션
	 * @param aCaName 요청할 CA 의 이름
	 * @param aRaName 요청할 RA 의 이름
	 * @return int 함수 수행 결과값
	 */
	public int requestCertificateEx( int aCAport, String aCAaddr, int aMediaID, String aRefNum, String aAuthCode, int aCaType, byte[] aPasswordKey, String aEncryptedPassword, int aRequestOption, String aCaName, String aRaName )
	{
		int aResult = 0;
		aResult = CoreWrapper.requestCertificateWithKDF(aCAport, aCAaddr, aMediaID, aRefNum, aAuthCode, aCaType, aPasswordKey, aEncryptedPassword, aRequestOption, aCaName, aRaName);
		return aResult;
	}
	/**
	 * <p>Password 값과 함께 Core의 reissueCertificate 함수를 호출합니다.(PKCS#5)<br>
	 * @param aPort CA 의 Port
	 * @param aAddress CA 의 Address
	 * @param aMediaID Media ID
	 * @param aReferenceNumber CA 로 부터 전달받은 레퍼런스 번호
	 * @param aAuthenticationCode CA 로부터 전달 받은 인증 코드
	 * @param aCAType CA 의 종류
	 * @param aPKCS5Password 사용자의 Password
	 * @return int 함수 수행 결과값
	 */
	public int reissueCertificate( int aPort, String aAddress, int aMediaID, String aReferenceNumber, String aAuthenticationCode, int aCAType, byte[] aPKCS5Password )
	{
		int aResult = 0;
		aResult = CoreWrapper.reissueCertificate(aPort, aAddress, aMediaID, aReferenceNumber, aAuthenticationCode, aCAType, aPKCS5Password);		
		return aResult;
	}
	/**
	 * <p>암호화된 Password 값과 함께 Core의 reissueCertificateWithKDF 함수를 호출합니다.<br>
	 * @param aPort CA 의 Port
	 * @param aAddress CA 의 Address
	 * @param aMediaID Media ID
	 * @param aReferenceNumber CA 로 부터 전달받은 레퍼런스 번호
	 * @param aAuthenticationCode CA 로부터 전달 받은 인증 코드
	 * @param aCAType CA 의 종류
	 * @param aPasswordKey Password 암호화에 사용된 키
	 * @param aEncryptedPassword <b>aPasswordKey</b>로 암호화된 Password 값
	 * @return int 함수 수행 결과값
	 */
	public int reissueCertificate( int aPort, String aAddress, int aMediaID, String aReferenceNumber, String aAuthenticationCode, int aCAType, byte[] aPasswordKey, String aEncryptedPassword )
	{
		int aResult = 0;
		aResult = CoreWrapper.reissueCertificateWithKDF(aPort, aAddress, aMediaID, aReferenceNumber, aAuthenticationCode, aCAType, aPasswordKey, aEncryptedPassword);
		return aResult;		
	}

	/**
	 * <p>Password 문자열을 바이트 배열로 변환하여 Core의 renewCertificate 함수를 호출합니다.<br>
	 * @param aCAport CA 의 Port
	 * @param aCAaddr CA 의 Address
	 * @param aSubjectDN 디렉토리에 올려져 있는 인증서 중에서 사용하려는 인증서를 선택하는 문자열
	 * @param aMediaID Media ID
	 * @param aCAType CA 의 종류
	 * @param aOldPassWord 문자열로 된  Password값
	 * @param aNewPassWord 문자열로 된  Password값
	 * @param aRenewOption 옵션
	 * @return int 함수 수행 결과값
	 */
	public int renewCertificateEx( int aCAport, String aCAaddr, String aSubjectDN, int aMediaID, int aCAType, String aOldPassWord, String aNewPassWord, int aRenewOption )
	{
		int aResult = 0;
		byte[] aByteOldPassword = null;
		byte[] aByteNewPassword = null;
		aByteOldPassword = aOldPassWord.getBytes();
		aByteNewPassword = aNewPassWord.getBytes();
		aResult = renewCertificateEx(aCAport, aCAaddr, aSubjectDN, aMediaID, aCAType, aByteOldPassword, aByteNewPassword, aRenewOption);
		return aResult;
	}
	/**
	 * <p>Password 값과 함께 Core의 renewCertificate 함수를 호출합니다.<br>
	 * @param aCAport CA 의 Port
	 * @param aCAaddr CA 의 Address
	 * @param aSubjectDN 디렉토리에 올려져 있는 인증서 중에서 사용하려는 인증서를 선택하는 문자열
	 * @param aMediaID Media ID
	 * @param aCAType CA 의 종류
	 * @param aOldPassWord 바이트 배열로 된  Password값
	 * @param aNewPassWord 바이트 배열로 된  Password값
	 * @param aRenewOption 옵션
	 * @return int 함수 수행 결과값
	 */
	public int renewCertificateEx( int aCAport, String aCAaddr, String aSubjectDN, int aMediaID, int aCAType, byte[] aOldPassWord, byte[] aNewPassWord, int aRenewOption )
	{
		int aResult = 0;
		aResult = CoreWrapper.renewCertificate(aCAport, aCAaddr, aSubjectDN, aMediaID, aCAType, aOldPassWord, aNewPassWord, aRenewOption);
		return aResult;
	}
	/**
	 * <p>암호화된 Password 값과 함께 Core의 renewCertificateWithKDF 함수를 호출합니다.<br>
	 * @param aCAport CA 의 Port
	 * @param aCAaddr CA 의 Address
	 * @param aSubjectDN 디렉토리에 올려져 있는 인증서 중에서 사용하려는 인증서를 선택하는 문자열
	 * @param aMediaID Media ID
	 * @param aCAType CA 의 종류
	 * @param aPasswordKey Password 암호화에 사용된 키
	 * @param aOldEncryptedPassword <b>aPasswordKey</b>로 암호화된 이전 Password 값
	 * @param aNewEncryptedPassword <b>aPasswordKey</b>로 암호화된 새 Password 값
	 * @param aRenewOption 옵션
	 * @return int 함수 수행 결과값
	 */
	public int renewCertificateEx( int aCAport, String aCAaddr, String aSubjectDN, int aMediaID, int aCAType, byte[] aPasswordKey, String aOldEncryptedPassword, String aNewEncryptedPassword, int aRenewOption )
	{
		int aResult = 0;
		aResult = CoreWrapper.renewCertificateWithKDF(aCAport, aCAaddr, aSubjectDN, aMediaID, aCAType, aPasswordKey, aOldEncryptedPassword, aNewEncryptedPassword, aRenewOption);
		return aResult;
	}
	/**
	 * <p>암호화된 Password 값과 함께 Core의 renewCertificateWithIssuerRDNWithKDF 함수를 호출합니다.<br>
	 * @param aCAport CA 의 Port
	 * @param aCAaddr CA 의 Address
	 * @param aIssuerRDN 디렉토리에 올려져 있는 인증서 중에서 사용하려는 인증서를 선택하는 문자열의 IssuerRDN
	 * @param aCertSerial 디렉토리에 올려져 있는 인증서 중에서 사용하려는 인증서를 선택하는 문자열의 SerialNumber
	 * @param aMediaID Media ID
	 * @param aCAType CA 의 종류
	 * @param aPasswordKey Password 암호화에 사용된 키
	 * @param aOldEncryptedPassword <b>aPasswordKey</b>로 암호화된 이전 Password 값
	 * @param aNewEncryptedPassword <b>aPasswordKey</b>로 암호화된 새 Password 값
	 * @param aRenewOption 옵션
	 * @return int 함수 수행 결과값
	 */
	public int renewCertificateEx( int aCAport, String aCAaddr, String aIssuerRDN, String aCertSerial, int aMediaID, int aCAType, byte[] aPasswordKey, String aOldEncryptedPassword, String aNewEncryptedPassword, int aRenewOption )
	{
		int aResult = 0;
		aResult = CoreWrapper.renewCertificateWithIssuerRDNWithKDF(aCAport, aCAaddr, aIssuerRDN, aCertSerial, aMediaID, aCAType, aPasswordKey, aOldEncryptedPassword, aNewEncryptedPassword, aRenewOption);
		return aResult;
	}

	/**
	 * <p>Password 문자열을 바이트 배열로 변환하여 Core의 revokeCertificate 함수를 호출합니다.<br>
	 * @param aCAport CA 의 Port
	 * @param aCAaddr CA 의 Address
	 * @param aMediaID Media ID
	 * @param aSubjectDN 디렉토리에 올려져 있는 인증서 중에서 사용하려는 인증서를 선택하는 문자열
	 * @param aJobCode 작업 코드
	 * @param aRvkReason 폐지 사유 코드
	 * @param aCaType CA 의 종류
	 * @param aPassWord 문자열로 된 사용자의 Password값
	 * @return int 함수 수행 결과값
	 */
	public int RevokeCertificate( int aCAport, String aCAaddr, String aSubjectDN, int aMediaID, int aJobCode, int aRvkReason, int aCaType, String aPassWord )
	{
		int aResult = 0;
		byte[] aBytePassword = null;
		aBytePassword = aPassWord.getBytes();
		aResult = RevokeCertificate(aCAport, aCAaddr, aSubjectDN, aMediaID, aJobCode, aRvkReason, aCaType, aBytePassword);
		return aResult;
	}
	/**
	 * <p>Password 값과 함께 Core의 revokeCertificate 함수를 호출합니다.<br>
	 * @param aCAport CA 의 Port
	 * @param aCAaddr CA 의 Address
	 * @param aMediaID Media ID
	 * @param aSubjectDN 디렉토리에 올려져 있는 인증서 중에서 사용하려는 인증서를 선택하는 문자열
	 * @param aJobCode 작업 코드
	 * @param aRvkReason 폐지 사유 코드
	 * @param aCaType CA 의 종류
	 * @param aPassWord 바이트 배열로 된 사용자의 Password값
	 * @return int 함수 수행 결과값
	 */
	public int RevokeCertificate( int aCAport, String aCAaddr, String aSubjectDN, int aMediaID, int aJobCode, int aRvkReason, int aCaType, byte[] aPassWord )
	{
		int aResult = 0;
		aResult = CoreWrapper.revokeCertificate(aCAport, aCAaddr, aSubjectDN, aMediaID, aJobCode, aRvkReason, aCaType, aPassWord);
		return aResult;
	}
	/**
	 * <p>암호화된 Password 값과 함께 Core의 revokeCertificateWithKDF 함수를 호출합니다.<br>
	 * @param aCAport CA 의 Port
	 * @param aCAaddr CA 의 Address
	 * @param aMediaID Media ID
	 * @param aSubjectDN 디렉토리에 올려져 있는 인증서 중에서 사용하려는 인증서를 선택하는 문자열
	 * @param aJobCode 작업 코드
	 * @param aRvkReason 폐지 사유 코드
	 * @param aCaType CA 의 종류
	 * @param aPasswordKey Password 암호화에 사용된 키
	 * @param aEncryptedPassword <b>aPasswordKey</b>로 암호화된 사용자의 Password값
	 * @return int 함수 수행 결과값
	 */
	public int RevokeCertificate( int aCAport, String aCAaddr, String aSubjectDN, int aMediaID, int aJobCode, int aRvkReason, int aCaType, byte[] aPasswordKey, String aEncryptedPassword )
	{
		int aResult = 0;
		aResult = CoreWrapper.revokeCertificateWithKDF(aCAport, aCAaddr, aSubjectDN, aMediaID, aJobCode, aRvkReason, aCaType, aPasswordKey, aEncryptedPassword);
		return aResult;
	}
	/**
	 * <p>암호화된 Password 값과 함께 Core의 revokeCertificateWithIssuerRDNWithKDF 함수를 호출합니다.<br>
	 * @param aCAport CA 의 Port
	 * @param aCAaddr CA 의 Address
	 * @param aMediaID Media ID
	 * @param aIssuerRDN 디렉토리에 올려져 있는 인증서 중에서 사용하려는 인증서를 선택하는 문자열의 IssuerRDN
	 * @param aCertSerial 디렉토리에 올려져 있는 인증서 중에서 사용하려는 인증서를 선택하는 문자열의 SerialNumber
	 * @param aJobCode 작업 코드
	 * @param aRvkReason 폐지 사유 코드
	 * @param aCaType CA 의 종류
	 * @param aPasswordKey Password 암호화에 사용된 키
	 * @param aEncryptedPassword <b>aPasswordKey</b>로 암호화된 사용자의 Password값
	 * @return int 함수 수행 결과값
	 */
	public int RevokeCertificate( int aCAport, String aCAaddr, String aIssuerRDN, String aCertSerial, int aMediaID, int aJobCode, int aRvkReason, int aCaType, byte[] aPasswordKey, String aEncryptedPassword )
	{
		int aResult = 0;
		aResult = CoreWrapper.revokeCertificateWithIssuerRDNWithKDF(aCAport, aCAaddr, aIssuerRDN, aCertSerial, aMediaID, aJobCode, aRvkReason, aCaType, aPasswordKey, aEncryptedPassword);
		return aResult;
	}
}
