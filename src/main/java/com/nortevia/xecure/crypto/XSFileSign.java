/*
 * Signs a file through the native core under one session ID and lets callers poll the core for the
 * current file, percentage and byte counts while the work runs. fileSign records the input and
 * output paths it receives. getProgressStatus compares the core's current file name against those
 * paths to tell the digest phase from the save phase. cancel asks the core to stop the same
 * session.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * 전자서명을 수행하는 클래스입니다.
 */
public class XSFileSign {

	/** 파일서명 대상 파일을 읽어, 해쉬값을 생성하는 과정을 나타내는 상수값입니다. */
	public static final int FILE_SIGN_MAKE_DIGEST = 1;
	
	/** 생성된 해쉬값과 사용자 인증서를 이용하여 전자서명을 하고, 서명값을 파일에 저장하는 과정을 나타내는 상수값입니다. */
	public static final int FILE_SIGN_SAVE_FILE = 2;
	
	/**
	 * Set once at construction and passed on every core call, so all progress getters report on
	 * this session's work.
	 */
	private long mSessionID = 0L;
	private String mInFile = "";
	private String mOutFile = "";
	
	public XSFileSign(long aSessionID) {
		mSessionID = aSessionID;
	}
	
	/**
	 * 개인키를 이용하여, 지정된 원문으로 전자서명값(메시지해쉬값)을 생성하여 지정된 파일로 생성합니다.
	 * @param aSignOption 서명 옵션
	 * @param aXaddr XSession 주소값
	 * @param aInFilePath 서명 대상 파일 절대경로
	 * @param aOutDir 파일서명 결과 파일저장경로
	 * @param aMediaID 사용자 인증서 미디어타입 아이디
	 * @param aSubjectDN 사용자 인증서 주체DN
	 * @param aPassword 사용자 인증서 비밀번호
	 * @return 성공 시 서명값, 실패 시 디코딩된 에러코드 리턴
	 */
	public String fileSign(int aSignOption, String aXaddr, String aInFilePath, String aOutDir, int aMediaID, String aSubjectDN, byte[] aPassword) {
		String aResult = "";
		
		String aMediaIDDataSet = "";
		String aSubjectDNLengthSet = "";
		String aPasswordLengthSet = "";
		
		// These are kept so getProgressStatus can later tell which phase the core is in. Before
		// the first fileSign both are empty, so an empty name from the core matches the output
		// check.
		mInFile = aInFilePath;
		mOutFile = aOutDir;
		
		aMediaIDDataSet = String.valueOf(aMediaID);
		// aSubjectDN must not be null. Its character count goes to the core as a decimal string;
		// for example, a 12-character DN gives "12".
		aSubjectDNLengthSet = String.valueOf(aSubjectDN.length());
		
		// An absent or empty password becomes a single zero byte with a declared length of "0", so
		// the core always receives a non-empty array.
		if(null == aPassword || aPassword.length == 0) {
			aPassword = new byte[1];
			aPassword[0] = 0;
			
			aPasswordLengthSet = "0";
		}
		else {
			aPasswordLengthSet = String.valueOf(aPassword.length);
		}
		
		aResult = CoreWrapper.fileSign(
				mSessionID, 
				aSignOption, 
				aXaddr, 
				aInFilePath,
				aOutDir,
				aMediaIDDataSet, 
				aSubjectDN, 
				aPassword, 
				aSubjectDNLengthSet, 
				aPasswordLengthSet);
		
		return aResult;
	}
	
	/**
	 * 파일서명 대상 파일 이름을 얻어옵니다.
	 * @return 현재 파일서명 대상 파일이름
	 */
	public String getFileName() {
		return CoreWrapper.getSignFileName(mSessionID);
	}
	
	/**
	 * 현재 파일서명 처리의 백분율을 구합니다.
	 * @return 백분율
	 */
	public int getPercent() {
		return CoreWrapper.getSignPercent(mSessionID);
	}
	
	/**
	 * 현재 볼륨의 전체 크기를 구합니다.
	 * @return 전체 볼륨 크기
	 */
	public long getTotalSize() {
		return CoreWrapper.getSignTotalSize(mSessionID);
	}
	
	/**
	 * 현재 볼륨에서 현재 파일까지의 지나간 크기를 구합니다.
	 * @return 지나간 크기
	 */
	public long getDoneSize() {
		return CoreWrapper.getSignDoneSize(mSessionID);
	}
	
	/**
	 * 현재 작업 진행 상태를 구합니다.
	 * @return 진행 상태
	 */
	public int getProgressStatus() {
		String aFileName = CoreWrapper.getSignFileName(mSessionID);
		
		// The output path is checked before the input path. A name that matches neither stored
		// path gives -1.
		if(aFileName.equals(mOutFile)) {
			return FILE_SIGN_SAVE_FILE;
		}
		else if(aFileName.equals(mInFile)) {
			return FILE_SIGN_MAKE_DIGEST;
		}
		
		return -1;
	}
	
	/**
	 * 파일서명 작업을 취소합니다.
	 * @return 성공 시 0 또는 양의 정수, 실패 시 디코딩된 에러코드 리턴
	 */
	public int cancel() {
		int aResult = -1;
		
		aResult = CoreWrapper.setSignIsCancel(mSessionID);
		
		return aResult;
	}

}
