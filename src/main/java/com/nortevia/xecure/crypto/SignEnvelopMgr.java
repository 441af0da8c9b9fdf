package com.nortevia.xecure.crypto;

import android.content.Context;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XUtil;

/**
 * 서명/전자봉투 관련
 *
 */
public class SignEnvelopMgr {
	private Context mCallersContext = null;
	private XCoreUtil mCoreUtil = null;
	
	public void setMCallersContext(Context aContext) {	
		mCallersContext = aContext;
	}

	// / 서명
	/**
	 * 서명
	 * 
	 * @param sessionID
	 *            : 사용할 세션
	 * @param xaddr
	 *            : 사용할 세션의 주소
	 * @param media_id
	 *            : 매체 아이디
	 * @param subject_dn
	 *            : 사용할 인증서의 subject_dn
	 * @param passwd
	 *            : 비밀번호
	 * @param enc_data
	 *            : 서명 할 데이터
	 * @param search_condition
	 *            : 인증서 검색 조건 (0 : 전체 검색, 1 : 서명, 2 : 암호용 )
	 * @param option
	 *            : 동작 옵션
	 *          <div></div>
	 *          - 0x00010000 : base64 인코딩<br>
	 *          - 0x00000001 : PKCS1_v1_5 모드<br>
	 *          - 0x00000010 : PKCS7 attributed signing time<br>
	 *          - 0x00000020 : PKCS7 attributed signing id(subject_id)<br>
	 *          - 0x00000040 : PKCS7 attributed signing private<br>
	 * @return - null : 서명 실패<br>
	 *         - 아닌경우 : 서명데이터
	 */
	public String signDataCMS(long sessionID, String xaddr, int media_id,
			String subject_dn, String passwd, String enc_data,
			int search_condition, int option) {
		byte[] bpasswd = null;
		String signedData = null;
		
		if (passwd != ""){
			bpasswd = passwd.getBytes();
		} else {
			bpasswd = new byte[1];
			bpasswd[0] = 0;
		}
		
		signedData = signDataCMS(sessionID, xaddr, media_id, subject_dn, bpasswd, enc_data, search_condition, option);
		XUtil.resetByteArray(bpasswd);
		
		passwd = null;
		return signedData;
	}
	
	/**
	 * 서명
	 * 
	 * @param sessionID
	 *            : 사용할 세션
	 * @param xaddr
	 *            : 사용할 세션의 주소
	 * @param media_id
	 *            : 매체 아이디
	 * @param subject_dn
	 *            : 사용할 인증서의 subject_dn
	 * @param passwd
	 *            : 비밀번호
	 * @param enc_data
	 *            : 서명 할 데이터
	 * @param search_condition
	 *            : 인증서 검색 조건 (0 : 전체 검색, 1 : 서명, 2 : 암호용 )
	 * @param option
	 *            : 동작 옵션
	 *            - 0x00010000 : base64 인코딩<br>
	 *            - 0x00000001 : PKCS1_v1_5 모드<br>
	 *            - 0x00000010 : PKCS7 attributed signing time<br>
	 *            - 0x00000020 : PKCS7 attributed signing id(subject_id)<br>
	 *            - 0x00000040 : PKCS7 attributed signing private<br>
	 * @return  - null : 서명 실패<br>
	 * 			 - 아닌경우 : 서명데이터
	 */
	public String signDataCMS(long sessionID, String xaddr, int media_id,
			String subject_dn, byte[] passwd, String enc_data,
			int search_condition, int option) {
		int result = 0;
		String[] sign_data = new String[1];
		if(passwd == null || passwd.length == 0)
		{
			passwd = new byte[1];
			passwd[0] = 0x00;
		}
		result = CoreWrapper.signDataCMS(sessionID, xaddr, media_id, subject_dn, passwd, enc_data, sign_data, search_condition, option);
		return sign_data[0];
	}

	public String signDataCMS(long sessionID, String xaddr, int media_id,
			String subject_dn, byte[] passwd, String enc_data,
			int search_condition, int option, String charset) {
		int result = 0;
		String[] sign_data = new String[1];
		if(passwd == null || passwd.length == 0)
		{
			passwd = new byte[1];
			passwd[0] = 0x00;
		}
		result = CoreWrapper.signDataCMSWithCharset(sessionID, xaddr, media_id, subject_dn, passwd, enc_data, sign_data, search_condition, option, charset);
		return sign_data[0];
	}


	/** 개인키 사용 서명 기능
	 * 
	 * @param sessionID - 사용할 세션
	 * @param xaddr - 사용할 세션의 주소
	 * @param media_id - 매체 타입 (미사용)
	 * @param subject_dn - 개인키 주체
	 * @param passwd_tmp128 - 128비트 난수로 만들어진 128비트 인증서 비밀번호(*)
	 * @param passmman_addr - 인증서 비밀번호가 들어있는 메모리의 주소(*)
	 * @param plain_data - 서명할 문자열
	 * @param option - 사용할 알고리즘
	 *          <div></div>
	 *          - 0x00010000 : base64 인코딩<br>
	 *          - 0x00000001 : PKCS1_v1_5 모드<br>
	 *          - 0x00000010 : PKCS7 attributed signing time<br>
	 *          - 0x00000020 : PKCS7 attributed signing id(subject_id)<br>
	 *          - 0x00000040 : PKCS7 attributed signing private<br>
	 * @return - null : 서명 실패<br>
	 *         - 아닌경우 : 서명데이터
	 */
	public String signDataCMS(long sessionID, String xaddr,
			int media_id, String subject_dn, byte[] passwd_tmp128, String passmman_addr,
			String plain_data, int option) {
		int result = 0;
		String[] sign_data = new String[1];
	
		result = CoreWrapper
				.signDataCMSWithKDF(sessionID, xaddr, media_id, subject_dn, passwd_tmp128, passmman_addr, plain_data, sign_data, option);
		return sign_data[0];
	}

	
	public String signDataCMS(long sessionID, String xaddr,
			int media_id, String subject_dn, byte[] passwd_tmp128, String passmman_addr,
			String plain_data, int option, String charset) {
		int result = 0;
		String[] sign_data = new String[1];
		
		result = CoreWrapper
				.signDataCMSWithKDFWithCharset(sessionID, xaddr, media_id, subject_dn, passwd_tmp128, passmman_addr, plain_data, sign_data, option, charset);
		return sign_data[0];
	}

	
	public String signDataCMS(long sessionID, String xaddr,
			int media_id, String subject_dn, String issuer_rdn, byte[] passwd_tmp128, String passmman_addr,
			String plain_data, int option) {
		int result = 0;
		String[] sign_data = new String[1];
		
		result = CoreWrapper
				.signDataCMSWithIssuerRDNWithKDF(sessionID, xaddr, media_id, subject_dn, issuer_rdn, passwd_tmp128, passmman_addr, plain_data, sign_data, option);
		return sign_data[0];
	}
	
	public String signDataCMS(long sessionID, String xaddr,
			int media_id, String subject_dn, String issuer_rdn, byte[] passwd_tmp128, String passmman_addr,
			String plain_data, int option, String charset) {
		int result = 0;
		String[] sign_data = new String[1];
		
		result = CoreWrapper
				.signDataCMSWithIssuerRDNWithKDFWithCharset(sessionID, xaddr, media_id, subject_dn, issuer_rdn, passwd_tmp128, passmman_addr, plain_data, sign_data, option, charset);
		return sign_data[0];
	}
	
	/**
	 * 파일 등록용 서명 --> 로그인된 세션과 관계가 없음  
	 * 
	 * @param sessionID
	 * @param xaddr
	 * @param media_id
	 * @param subject_dn
	 * @param issuer_rdn
	 * @param passwd_tmp128
	 * @param passmman_addr
	 * @param enc_data
	 * @param option
	 * <div></div>
	 *          - 0x00010000 : base64 인코딩<br>
	 *          - 0x00000001 : PKCS1_v1_5 모드<br>
	 *          - 0x00000010 : PKCS7 attributed signing time<br>
	 *          - 0x00000020 : PKCS7 attributed signing id(subject_id)<br>
	 *          - 0x00000040 : PKCS7 attributed signing private<br>
	 * @return
	 */
	public String signFileInfo(long sessionID, String xaddr,
			int media_id, String subject_dn, String issuer_rdn, byte[] passwd_tmp128, String passmman_addr,
			String enc_data, int option) {
		int result = 0;
		String[] sign_data = new String[1];
		
		result = CoreWrapper
		.signFileInfoWithKDF(sessionID, xaddr, media_id, subject_dn, issuer_rdn, passwd_tmp128, passmman_addr, enc_data, sign_data, option);
		return sign_data[0];
	}
	
	
	public String signFileInfo(long sessionID, String xaddr, int media_id, String subject_dn, String issuer_rdn,
			byte[] passwd_tmp128, String enc_data, int option){
		int result = 0;
		String[] sign_data = new String[1];
			
		result = CoreWrapper.signFileInfo(sessionID, xaddr, media_id, subject_dn, issuer_rdn, passwd_tmp128, enc_data, sign_data, option);
		return sign_data[0];
	}
	
	
	/**
	 * 서명 다발 (패킷크기 제한이 없는게 특징)
	 * 
	 * @param sessionID
	 * @param xaddr
	 * @param media_id
	 * @param subject_dn
	 * @param passwd
	 * @param enc_data
	 * @param search_condition
	 * @param option 
	 *            - 0x00010000 : base64 인코딩<br>
	 *            - 0x00000001 : PKCS1_v1_5 모드<br>
	 *            - 0x00000010 : PKCS7 attributed signing time<br>
	 *            - 0x00000020 : PKCS7 attributed signing id(subject_id)<br>
	 *            - 0x00000040 : PKCS7 attributed signing private<br>
	 *            - 0x10000000 : 2048 Secure Channel<br>
	 * @return
	 */
	public String signDataAdd(long sessionID, String xaddr, int media_id,
			String subject_dn, String passwd, String enc_data,
			int search_condition, int option) {
		byte[] bpasswd = null;
		String signedData = null;
		
		if (passwd != ""){
			bpasswd = passwd.getBytes();
		} else {
			bpasswd = new byte[1];
			bpasswd[0] = 0;
		}
		
		signedData = signDataAdd(sessionID, xaddr, media_id, subject_dn, bpasswd, enc_data, search_condition, option);
		XUtil.resetByteArray(bpasswd);
		
		passwd = null;
		return signedData;
	}
	
	/**
	 * 서명 다발 (패킷크기 제한이 없는게 특징)
	 * 
	 * @param sessionID
	 * @param xaddr
	 * @param media_id
	 * @param subject_dn
	 * @param passwd
	 * @param enc_data
	 * @param search_condition
	 * @param option 
	 *            - 0x00010000 : base64 인코딩<br>
	 *            - 0x00000001 : PKCS1_v1_5 모드<br>
	 *            - 0x00000010 : PKCS7 attributed signing time<br>
	 *            - 0x00000020 : PKCS7 attributed signing id(subject_id)<br>
	 *            - 0x00000040 : PKCS7 attributed signing private<br>
	 * @return
	 */
	public String signDataAdd(long sessionID, String xaddr, int media_id,
			String subject_dn, byte[] passwd, String enc_data,
			int search_condition, int option) {
		String[] sign_data = new String[1];
		if(passwd == null || passwd.length == 0)
		{
			passwd = new byte[1];
			passwd[0] = 0x00;
		}
		CoreWrapper.signDataAdd(sessionID, xaddr, media_id, subject_dn, passwd,
				enc_data, sign_data, search_condition, option);
		return sign_data[0];
	}
	// // 서명

	// / 서명 검증 ////////////

	/**
	 * 서명 다발일 경우 원문 추출
	 * 
	 * @param sigData
	 *            : 원문을 분리 할 서명 데이터
	 * @param plainData
	 *            : 원문
	 * @param certlist
	 *            : 인증서 정보 
	 * @return  1 : 평문서명<br>
	 *          0 : 만들어진 평문서명 존재하지 않음.<br>
	 *          -1 : 잘못된 형식의 서명 데이터 
	 */
	public int getPlainData(String sigData, String[] plainData,
			String[] certlist) {
		return CoreWrapper.getPlainData(sigData, plainData, certlist);
	}

	/**
	 * 서명 검증
	 * 
	 * @param sigData : 검증할 데이터
	 * @param option : 미사용 사용가능하게 HFO 적용되어 있음
	 * @param dir_base64 : 미사용 디렉토리 처리 HFO로 하도록 결정되어있음 
	 * @return 성공 : verifySignedData 함수에서 반환하는 char* 의 값 "0"<br>
	 * 		   실패 : 0 이외의 값으로, 아래의 에러코드 중에 한가지가 반환됩니다.(%d)<br>
	 * 			- TCP_E_MEMORY_ALLOC = -199 -> 메모리 할당 오류<br>
	 *              - TCP_E_BASE64_DECODE = -300 -> Base64 Decoding 오류<br>
	 *              - VERIFY_E_OPEN_OPTION = -380 -> Option 설정 오류<br> 
	 *              - VERIFY_E_DATA_TYPE= -381 -> 데이터 타입 오류<br>
	 *              - VERIFY_E_DATA = -382 -> Data Init 오류<br>
	 *              - VERIFY_E_ASN1P7_VERSION = -387 -> Version 체크에 에러 발생<br>
	 *              - VERIFY_E_ASN1P7_SIGNERDATA = -388 -> SignerInfos 추출시 에러 발생<br>
	 *              - VERIFY_E_ASN1P7_SIGNERINFO1 = -389 -> SignerInfos 추출시 에러 발생<br>
	 *              - VERIFY_E_ASN1P7_SIGNERINFO2 = -390 -> SignerInfos 추출시 에러 발생<br>
	 *              - VERIFY_E_ASN1P7_SIGNERINFO3 = -391 -> SignerInfos 추출시 에러 발생<br>
	 *              - VERIFY_E_ASN1SK5_MEM = -506 -> Out of Memory<br> 
	 *              - VERIFY_E_PKI_CERT_FORMAT = -605 -> 인증서 Format이 맞지 않음<br>
	 *              - VERIFY_E_PKCS7FO_ONE = -625 -> Format Only Verify Part 1 Failure<br>
	 *              - VERIFY_E_MEM = -630 -> 메모리 관련 에러<br>
	 */
	public String verifySignedData(String sigData, int option, String dir_base64) {
		return CoreWrapper.verifySignedData(sigData, option, dir_base64);
	}

	// // 서명 검증

	// / 전자봉투 ////////////
	
	public String envelopeDataWithPEM(String plain_data, int option,
			String cert_pem) {
		return CoreWrapper.envelopeDataWithPEM(plain_data, option, cert_pem);
	}
	
	/**
	 * 미지원 업데이트 예정
	 * @param plain_data
	 * @param option
	 * @param media_id
	 * @param subject_dn
	 * @return
	 */
	public String envelopeDataWithCert(String plain_data, int option,
			String media_id, String subject_dn) {
		return CoreWrapper.envelopeDataWithCert(plain_data, option, media_id,
				subject_dn);
	}

	/**
	 * 암호문이 담긴 문자열을 리턴 (전자봉투 기능 안쓸 경우 자동으로 1회용 PEM 인증서로 암호화 수행)
	 * 
	 * @param plain_text : 전자봉투로 처리할 문자열
	 * @param option : 전자봉투 생성 옵션 (default 0x00000001)
	 *          <div></div>
	 *          - 0x00000000 : 1회용 인증서<br>
	 *          - 0x00000001 : 서버 설정의 전자봉투 인증서가 등록되지 않은 경우 암호화 거부<br>
	 *          - 0x00000002 : 서버 설정의 전자봉투 인증서가 등록되지 않도 힌트로 가지는 인증서를 사용하여 전자봉투 생성<br>
	 * @param passwd : 전자봉투에 사용할 비밀번호
	 * @return - null : 실패<br>
	 *         - 아닌경우 : 암호화 데이터
	 */
	public String envelopeDataWithPasswd(String plain_text, int option,
			String passwd) {
		byte[] bpasswd = null;
		String signedData = null;
		
		bpasswd = passwd.getBytes();
		signedData = envelopeDataWithPasswd(plain_text, option, bpasswd);
		XUtil.resetByteArray(bpasswd);

		passwd = null;
		return signedData;
	}

	public String envelopeDataWithPasswd(String plain_text, int option,
			byte[] passwd) {
		String enc_data = null;

		enc_data = CoreWrapper.envelopeDataWithPasswd(plain_text, option,
				passwd);
		
		return enc_data;
	}
	
	/** 비밀번호 입력 스펙션 전자봉투 기능
	 * 
	 * @param plain_text - 전자봉투로 처리할 문자열
	 * @param option - 전자봉투 작업 옵션<br>
 	 *       [ 0x00000000 : 1회용 인증서 ]<br>
 	 *       [ 0x00000001 : 서버 설정의 전자봉투 인증서가 등록되지 않은 경우 암호화 거부 ]<br>
 	 *       [ 0x00000002 : 서버 설정의 전자봉투 인증서가 등록되지 않도 힌트로 가지는 인증서를 사용하여 전자봉투 생성 ]
	 * @param passwd_handle - avarta의 커널에서 관리되는 delayedResource를 protect 하기 위해 이를 구분하기 위한 핸들 값.
	 * @param passmman_addr - 인증서 비밀번호가 들어있는 메모리의 주소(*)
	 * @return - null : 실패<br>
	 *         - 아닌경우 : 암호화 데이터
	 */
	public String envelopeDataWithPasswd(String plain_text, int option,
			byte[] passwd_handle, String passmman_addr) {
		String enc_data = null;
		
		enc_data = CoreWrapper.envelopeDataWithPasswdWithKDF(plain_text, option,
				passwd_handle, passmman_addr);
		
		return enc_data;
	}

	/**
	 * 전자봉투 데이터의 전자봉투 타입과 인증서 시리얼 추출
	 * 
	 * @param plain_text - 전자봉투 데이터
	 * @param envelope_type - 전자봉투 타입 반환(*)
	 * @param cert_serial - 인증서 시리얼 반환(*)
	 * @return
	 */
	public int getEnvelopeTypeAndCertSerial(String plain_text,
			int[] envelope_type, String[] cert_serial) {
		int nRet = 0;
		nRet = CoreWrapper.getEnvelopeTypeAndCertSerial(plain_text,
				envelope_type, cert_serial);
		return nRet;
	}
	
	/**
	 * 개인키에 쓰이는 비밀번호 값을 입력하는 기능 (패킷의 최대 사용가능 사이즈를 체크 할 수 있게 구현)
	 * @param id_num - 개인키에 쓰이는 비밀번호 값
	 * @return - 성공(1) 실패(0)
	 */
	public int setIdNum(String id_num) {
		byte[] bid_num = null;
		
		if (id_num != ""){
			bid_num = id_num.getBytes();
		} else {
			bid_num = new byte[1];
			bid_num[0] = 0;
		}
		
		int nRet = setIdNum(bid_num);
		XUtil.resetByteArray(bid_num);

		id_num = null;				
		return nRet;
	}

	/**
	 * (AVARTA 필수) 파일을 만들기 위한 전처리 (패킷의 최대 사용가능 사이즈를 체크 할 수 있게 구현) 메인
	 * 프로세스랑 연동할 경우 사용되는 기능 (성능저하가 발생할 수 있음)
	 * 
	 * @param id_num
	 *            : 개인키에 쓰이는 비밀번호(*)
	 * @return : 성공(1) 실패(0)
	 */
	public int setIdNum(byte[] id_num) {
		int nRet = 0;

		if(id_num == null || id_num.length ==0 )
		{
			id_num = new byte[1];
			id_num[0] = 0x00;
		}
		nRet = CoreWrapper.setIdNum(id_num);

		return nRet;
	}

	/**
	 *  (AVARTA 필수) 파일을 만들기 위한 전처리 (패킷의 최대 사용가능 사이즈를 체크 할 수 있게 구현) 메인 프로세스 랑
	 * 연동할 경우 사용되는 기능 (AVarta에서 구현)
	 * 
	 * @param passwd_tmp128
	 *            : 개인키에 쓰이는 비밀번호(*)
	 * @param passmman_addr
	 *            : 비밀번호가 들어있는 메모리의 주소(*)
	 * @return : 성공(1) 실패(0)
	 */
	public int setIdNum(byte[] passwd_tmp128, String passmman_addr) {
		int nRet = 0;
		
		nRet = CoreWrapper.setIdNumWithKDF(passwd_tmp128, passmman_addr);
		
		return nRet;
	}

	
	/**
	 * 개인키에 쓰이는 비밀번호 값을 입력하는 기능 + (AVARTA 필수) 파일을 만들기 위한 전처리 (패킷의 최대 사용가능
	 * 사이즈를 체크 할 수 있게 구현) 메인 프로세스랑 연동할 경우 사용되는 기능
	 * 
	 * @param sessionID
	 * @param xaddr
	 * @param media_id
	 * @param subject_dn
	 * @param passwd - 개인키에 쓰이는 비밀번호(*)
	 * @param search_condition
	 * @param cert_pem
	 *            - 전자봉투로 사용할 인증서 PEM 스트링
	 * @return
	 */

	public int envelopIdNum(long sessionID, String xaddr, int media_id,
			String subject_dn, String passwd, int search_condition,
			String cert_pem) {
		
		byte[] bpasswd = null;
		
		bpasswd = passwd.getBytes();
		int nRet = envelopIdNum(sessionID, xaddr, media_id, subject_dn, bpasswd, search_condition, cert_pem);
		XUtil.resetByteArray(bpasswd);

		passwd = null;				
		return nRet;
	}
	
	/**
	 * 개인키에 쓰이는 비밀번호 값을 입력하는 기능 + (AVARTA 필수) 파일을 만들기 위한 전처리 (패킷의 최대 사용가능
	 * 사이즈를 체크 할 수 있게 구현) 메인 프로세스랑 연동할 경우 사용되는 기능
	 * 
	 * @param sessionID
	 * @param xaddr
	 * @param media_id
	 * @param subject_dn
	 * @param passwd - 개인키에 쓰이는 비밀번호(*)
	 * @param search_condition
	 * @param cert_pem
	 *            - 전자봉투로 사용할 인증서 PEM 스트링
	 * @return
	 */

	public int envelopIdNum(long sessionID, String xaddr, int media_id,
			String subject_dn, byte[] passwd, int search_condition,
			String cert_pem) {
		if(passwd == null || passwd.length == 0)
		{
			passwd = new byte[1];
			passwd[0] = 0x00;
		}
		int nRet = CoreWrapper.envelopIdNum(sessionID, xaddr, media_id,
				subject_dn, passwd, search_condition, cert_pem);
		return nRet;
	}

	
	/**
	 * 인증서 비밀번호 암호화 평문 입력 (AVARTA 필수)
	 * 
	 * @param sessionID
	 * @param xaddr
	 * @param media_id
	 * @param subject_dn
	 * @param passwd_handle
	 *            : avarta의 커널에서 관리되는 delayedResource를 protect 하기 위해 이를 구분하기
	 *            위한 핸들 값(*)
	 * @param passmman_addr
	 *            : 인증서 비밀번호가 들어있는 메모리의 주소(*)
	 * @param cert_pem
	 * 			  : 인증서 PEM 스트링
	 * @return - 0 : 입력 실패<br>
	 *         - 1 : 입력 성공
	 */
	public int envelopIdNum(long sessionID, String xaddr, int media_id,
			String subject_dn, byte[] passwd_handle, String passmman_addr,
			String cert_pem) {
		int nRet = 0;
		nRet = CoreWrapper.envelopIdNumWithKDF(sessionID, xaddr, media_id,
				subject_dn, passwd_handle, passmman_addr, cert_pem);
		return nRet;
	}
	
	
	public int envelopIdNum(long sessionID, String xaddr, int media_id,
			String subject_dn, String issuer_rdn, byte[] passwd_handle, String passmman_addr,
			String cert_pem) {
		int nRet = 0;
		nRet = CoreWrapper.envelopIdNumWithIssuerRDNWithKDF(sessionID, xaddr, media_id,
				subject_dn, issuer_rdn, passwd_handle, passmman_addr, cert_pem);
		return nRet;
	}

	/**
	 * vid용 전자봉투 문자열 생성을 위한 기능
	 * 
	 * @param cert_pem
	 *            : 인증서 데이터 (2048 인증서, 16진수(Hex)에 해당함.)
	 * @param rnd
	 *            : 난수 데이터 (256 Hex 값들이며, 문자열 교환이 아님. 최소 256 문자열의 길이 확보 필요)
	 * @return - 0 : 입력 실패<br>
	 *         - 1 : 입력 성공
	 */
	public int envelopIdNum(String cert_pem, byte[] rnd) {
		int nRet = 0;
		nRet = CoreWrapper.setEnvelopIdNum(cert_pem, rnd);
		return nRet;
	}

	/**
	 * IDN 사용할 때 VID 문자열 생성하기 위해 excrypto 코어로부터 난수값 및 인증서 정보를 추출하기 위한 함수
	 * @return - null : 정보 없음<br>
	 *         - 아닌경우(1024자) : VID 정보 
	 */
	public String getVidInfo() {
		String vid_info = null;

		vid_info = CoreWrapper.getVidInfo();

		return vid_info;
	}
	
	/**
	 * 서명 검증후 서명데이터에 서명한 인증서 정보 추출.
	 * 
	 * @param sigData
	 * @param orgData
	 * @param is_plain
	 * @param option
	 * @param verify_option
	 * @return
	 */
	public String getCertInfoEx(String sigData, String orgData, int is_plain,
			int option, int verify_option) {
		String ret;
		ret = CoreWrapper.getCertInfoEx(sigData, orgData, is_plain, option,
				verify_option);
		return ret;
	}

	// // 전자봉투
}
