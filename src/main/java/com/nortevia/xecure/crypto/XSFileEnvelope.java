package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * 파일 전자봉투만 기능을 수행하는 클래스
 *
 */
public class XSFileEnvelope {
	private long mSessionID;
	
	public XSFileEnvelope(long aSessionID){
		mSessionID = aSessionID;
	}
	/**
	 * 비밀번호를 통한 파일 전자봉투 기능
	 * 
	 * @param aInFilePath - 암호화할 대상 파일명
	 * @param aOutFilePath - 암호화된 대상 경로
	 * @param aPassword - 암호화시 사용할 비밀번호 (해당 인자는 평문 정보여야 한다)
	 * @return -1 : 파일을 위한 전자봉투 기능 처리 실패<br>
	 *         - 아닌경우 : 스레드 핸들
	 */
	public int envelopeFileWithPasswd(String aInFilePath, String aOutFilePath,	byte[] aPassword){
		int aResult = -1;
		
		aResult = CoreWrapper.envelopeFileWithPasswd(mSessionID, aInFilePath, aOutFilePath, aPassword);
		
		return aResult;
	}
	
	/**
	 * 매체 정보가 들어있는 인증서를 통한 파일 전자봉투 기능
	 * 
	 * @param aInFilePath - 암호화할 대상 파일명
	 * @param aOutFilePath - 암호화된 대상 경로
	 * @param aMediaIDList - 암호화시 사용할 매체 리스트 (세로바를 단위로 하는 리스트 EX  1 | 1 | 4) 순서대 
	 * @param aSubjectDNList - 서명시 사용할 인증서의 주제 subject dn리스트
	 * @return -1 : 파일을 위한 전자봉투 기능 처리 실패<br>
	 *         - 아닌경우 : 스레드 핸들
	 */
	public int envelopeFileWithCert(String aInFilePath, String aOutFilePath, String aMediaIDList, String aSubjectDNList){
		int aResult = -1;
		
		aResult = CoreWrapper.envelopeFileWithCert(mSessionID, aInFilePath, aOutFilePath, aMediaIDList, aSubjectDNList);
		
		return aResult;
	}
	
	/**
	 * PEM 스트링을 통한 전자봉투 기능
	 * @param aInFilePath
	 * @param aOutFilePath
	 * @param aDN
	 * @param aPemString
	 * @return -1 : 파일을 위한 전자봉투 기능 처리 실패<br>
	 *         - 아닌경우 : 스레드 핸들
	 */
	public int envelopeFileWithPEM(String aInFilePath, String aOutFilePath,	String aDN, String aPemString){
		int aResult = -1;
		
		aResult = CoreWrapper.envelopeFileWithPEM(mSessionID, aInFilePath, aOutFilePath, aDN, aPemString);
				
		return aResult;
	}
	
	/**
	 * 전자봉투로 만들어진 파일의 정보를 가져오는 기능
	 * 
	 * @param aInFilePath - 전자봉투된 파일 경로(전체 풀네임)
	 * @param aEnvelopeType - 전자봉투로 만들어진 파일 타입 정보 반환 (default: 1, PEM추가 :2) (*)
	 * @param aCertSerial - 전자봉투로 만들어진 시리얼 정보(*) (PEM일경우 DN)
	 * @param aOrgFileName - 전자봉투 전의 파일명 반환 (*)
	 * @return - 0 : 0번이면 정검 통과<br>
	 *         - 아닌경우 : 에러코드
	 */
	public int getEnvelopedFileInfo(String aInFilePath, int[] aEnvelopeType, String[] aCertSerial, String[] aOrgFileName){
		int aResult = -1;
		
		aResult = CoreWrapper.getEnvelopedFileInfo(mSessionID, aInFilePath, aEnvelopeType, aCertSerial, aOrgFileName);
		
		return aResult;
	}
	
	/**
	 * 전자봉투로 만들어진 파일의 정보를 가져오는 기능
	 * 
	 * @return : 현재 동작중인 전자봉투로 만들어진 파일의 생성된 파일
	 */
	public String getFileName(){
		return CoreWrapper.getEnvelopeFileName(mSessionID);
	}
	
	/**
	 * 전자봉투로 만들어진 파일의 생성 퍼센트 정보
	 * 
	 * @return : 현재 생성중인 파일의 생성 퍼센트
	 */
	public int getPercent(){
		return CoreWrapper.getEnvelopePercent(mSessionID);
	}
	
	/**
	 * 전자봉투로 만들어진 파일의 전체 파일 사이즈 정보(KB)
	 * 
	 * @return : 현재 진행중인 전자봉투로 만들어지는 있는 파일의 사이즈 (KB 정보)
	 */
	public long getTotalSize(){
		return CoreWrapper.getEnvelopeTotalSize(mSessionID);
	}
	
	/**
	 * 전자봉투로 만들어진 파일의 생성 정보 정보(KB)
	 * 
	 * @return : 현재 생성중인 파일의 생성 정보 정보(KB)
	 */
	public long getDoneSize(){
		return CoreWrapper.getEnvelopeDoneSize(mSessionID);
	}
	
	/**
	 * 전자봉투로 만들어진 파일 취소기능
	 * 
	 * @return - -1 : 과거에 취소했거나 생성된 쓰레드 없음<br>
	 *         - -1 이상 : 작업중인 파일 생성 쓰레드에 취소명령 내림
	 */
	public int cancel(){
		int aResult = -1;
		
		aResult = CoreWrapper.setEnvelopeIsCancel(mSessionID);
		
		return aResult;
	}
}
