/*
 * Gives one shared object through which callers reach the native core's error state, session
 * teardown, per-session attributes, software-token PIN handling and the external storage path.
 * Each method forwards straight to a CoreWrapper call and holds no state of its own. The error
 * read through lastErrCode and lastErrMsg is therefore the core's error, not one kept per
 * instance.
 */
package com.nortevia.xecure.util;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * xCore를 손쉽게 사용하기 위한 래퍼 클래스입니다.
 */
public class XCoreUtil {
	
	/** 현재 인스턴스를 가리키는 전역변수입니다.	 */
	private static volatile XCoreUtil mUniqueXCoreUtilInstance;

    /**
     * 해당 클래스 내의 인스턴스를 얻어옵니다.  
     * synchronized 블록을 통해 멀티스레드 경합에 대비합니다.
     * @return 내부에 생성된 인스턴스
     */
    public static XCoreUtil getInstance()
    {
        // Double-checked locking. The outer null check skips the lock once the instance exists.
        // The inner check stops two threads that both saw null from each creating an instance. The
        // volatile field makes the finished object visible to other threads.
        if (null == mUniqueXCoreUtilInstance)
        {
            synchronized (XCoreUtil.class)
            {
                if (null == mUniqueXCoreUtilInstance)
                {
                	mUniqueXCoreUtilInstance = new XCoreUtil();
                }
            }
        }
        return mUniqueXCoreUtilInstance;
    }
    
	/**
	 * 에러 초기화 함수입니다.
	 */
	public void resetError() {
		// resetError and setError both act on the core's error state, which lastErrCode and
		// lastErrMsg then read.
		CoreWrapper.resetError();
	}
	
	/**
	 * 에러코드를 설정합니다.
	 * @param aErrorKey 에러코드 값
	 */
	public void setError(int aErrorKey) {
		CoreWrapper.setError(aErrorKey);
	}
	
	/**
	 * 최근에러 코드를 구합니다.
	 * @return 최근에러 코드
	 */
	public int lastErrCode() {
		return CoreWrapper.lastErrCode();
	}
	
	/**
	 * 최근에러 메시지를 구합니다.
	 * @return 최근에러 메시지  
	 */
	public String lastErrMsg() {
		return CoreWrapper.lastErrMsg();
	}
	
	/**
	 * 세션을 종료합니다.
	 * @param aXaddr XSession 주소값
	 * @return 성공 시 XCore의 응답값, 실패 시 디코딩된 에러코드 리턴
	 */
	public int endSession(String aXaddr) {
		// Clearing first means a later lastErrCode reflects only the result of this deletion, not
		// an earlier failure.
		resetError();
		return CoreWrapper.deleteSession(aXaddr);
	}
	
	/**
	 * 지정된 이름의 정보를 읽습니다.
	 * @param aSessionID 파일암호화 모듈에 의해 생성되는 세션ID
	 * @param aName 이름
	 * @return 성공 시 지정된 이름의 정보, 실패 시 디코딩된 에러코드 리턴
	 */
	public String getAttribute(long aSessionID, String aName) {
		return CoreWrapper.getAttribute(aSessionID, aName);
	}
	
	/**
	 * 지정된 이름으로 값을 설정합니다.
	 * @param aSessionID 파일암호화 모듈에 의해 생성되는 세션ID
	 * @param aName 이름
	 * @param aValue 값
	 */
	public void setAttribute(long aSessionID, String aName, String aValue) {
		CoreWrapper.setAttribute(aSessionID, aName, aValue);
	}
	
	/**
	 * 연결중인 호스트이름을 설정합니다. 대칭키 교환 시 필요합니다.
	 * @param aSessionID 파일암호화 모듈에 의해 생성되는 세션ID
	 * @param aHostName 호스트이름
	 */
	public void setHostName(long aSessionID, String aHostName) {
		CoreWrapper.setHostName(aSessionID, aHostName);
	}
	
	/**
	 * 저장매체를 초기화합니다.
	 * 저장매체가 이미 존재하는 경우에도 초기화하므로 기존 데이터를 사용할 수 없습니다.
	 * @return 성공 시 0 또는 양의 정수, 실패 시 디코딩된 에러코드 리턴
	 */
	public int initSoftwareToken() {
		return CoreWrapper.initSoftwareToken();
	}
	
	/**
	 * 저장매체와 동일하게 사용할 PKCS#11을 설정합니다.
	 * @param aProviderName 저장매체와 동일하게 사용할 Provider의 이름
	 * @param aPIN PIN 번호
	 * @return 성공 시 0 또는 양의 정수, 실패 시 디코딩된 에러코드 리턴
	 */
	public int loginPKCS11(String aProviderName, String aPIN) {
		return CoreWrapper.loginPKCS11(aProviderName, aPIN);
	}
	
	/**
	 * 저장매체의 PIN을 변경합니다.
	 * PIN 잠김여부와 무관하게 변경되므로, 적합한 사용자 인증과정을 Application에서 실행해야 합니다.
	 * @param aOldPIN 기존 PIN 번호
	 * @param aNewPIN 새로운 PIN 번호
	 * @return 성공 시 0 또는 양의 정수, 실패 시 디코딩된 에러코드 리턴
	 */
	public int changeSoftwareTokenPIN(String aOldPIN, String aNewPIN) {
		return CoreWrapper.changeSoftwareTokenPIN(aOldPIN, aNewPIN);
	}
	
	/**
	 * 저장매체의 PIN번호를 잠궈 로그인 및 변경이 불가능하도록 합니다.
	 * @return 성공 시 0 또는 양의 정수, 실패 시 디코딩된 에러코드 리턴
	 */
	public int lockSoftwareTokenPIN() {
		return CoreWrapper.lockSoftwareTokenPIN();
	}
	
	/**
	 * 저장매체의 PIN잠김여부를 확인합니다.
	 * @return 잠김 시 true, 정상 시 false
	 */
	public boolean isSoftwareTokenPINLocked() {
		// Only a core result of exactly 1 maps to true. A 0 and any negative error code both give
		// false, so an error while reading the state looks the same as an unlocked token.
		return (CoreWrapper.isSoftwareTokenPINLocked() == 1);
	}
	
	/**
	 * 외부저장매체 경로를 가져옵니다.
	 * @return 외부저장매체 경로
	 */
	public String getExternalPath() {
		return CoreWrapper.getExternalPath();
	}

	/**
	 * 외부저장매체 경로를 입력합니다.
	 * @param path 외부저장매체 경로
	 * @return XCore의 결과값
	 */
	public int setExternalPath(String path) {
		return CoreWrapper.setExternalPath(path);
	}
}
