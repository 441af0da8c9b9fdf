package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * 전자봉투로 만들어진 파일 해제 기능을 담당하는 클래스
 *
 */
public class XSFileDeEnvelope {
	private long mSessionID ;
	
	public XSFileDeEnvelope(long aSessionID){
		mSessionID = aSessionID;
	}
	/**
	 * 전자봉투시 사용된 비밀번호를 통해 파일 해제 수행 (파일용 비밀번호 기능으로 평문데이터는 전처리 불필요함)
	 * 
	 * @param aInFilePath - 암호화된 파일 경로 
	 * @param aOutFilePath - 해제된 파일 경로
	 * @param aPassword - 전자봉투시 사용된 비밀번호
	 * @return - -1 : 파일 해제 실패<br>
	 *         - 0 이상 : 쓰레드 핸들
	 */
	public int deenvelopeFileWithPasswd(String aInFilePath, String aOutFilePath,
			byte[] aPassword) {
		int aResult = -1;
		
		aResult = CoreWrapper.deenvelopeFileWithPasswd(mSessionID, aInFilePath, aOutFilePath, aPassword);
		
		return aResult;
	}
	
	/**
	 *전자봉투시 사용된 매체 정보를 통해 파일 해제 수행
	 * 
	 * @param aInFilePath - 암호화된 파일 경로 
	 * @param aOutFilePath - 해제된 파일 경로
	 * @param aMediaID - 해제시 사용할 매체 ID
	 * @param aSubjectDN - 해제시 사용할 인증서의 subject dn
	 * @param aPassword - aMediaID, aSubjectDN에 해당하는 인증서의 비밀번호
	 * @return - -1 : 파일 해제 실패<br>
	 *         - 0 이상 : 쓰레드 핸들
	 */
	public int deenvelopeFileWithCert(String aInFilePath, String aOutFilePath,
			int aMediaID, String aSubjectDN, byte[] aPassword){
		int aResult = -1;
		
		aResult = CoreWrapper.deenvelopeFileWithCert(mSessionID, aInFilePath, aOutFilePath, aMediaID, aSubjectDN, aPassword);
		return aResult;
	}
	
	/**
	 *진행중인 파일의 이름을 반환 (전체 경로를 모두 반환)
	 * 
	 * @return - 파일 풀네임에 해당하는 경로명<br>
	 *         - null : 작업중인 쓰레드 없음
	 */
	public String getFileName(){
		return CoreWrapper.getDeEnvelopeFileName(mSessionID);
	}
	
	/**
	 * 진행중인 쓰레드의 퍼센트 반환
	 * @return - -1 : 작업중인 쓰레드 없음<br>
	 *         - 아닌경우 : 진행중인 쓰레드의 퍼센트
	 */
	public int getPercent(){
		return CoreWrapper.getDeEnvelopePercent(mSessionID);
	}
	
	/**
	 * 진행중인 작업의 총 사이즈를 반환 (KB 단위)
	 *  
	 * @return - -1 : 작업중인 쓰레드 없음<br>
	 *         - 아닌경우 : 진행중인 파일의 총 사이즈
	 */ 
	public long getTotalSize(){
		return CoreWrapper.getDeEnvelopeTotalSize(mSessionID);
	}
	
	/**
	 * 진행중인 작업의 완료된 사이즈를 반환(KB 단위)
	 * @return - -1 : 작업중인 쓰레드 없음<br>
	 *         - 0이상 : 진행중인 작업의 완료된 사이즈를 반환
	 */
	public long getDoneSize(){
		return CoreWrapper.getDeEnvelopeDoneSize(mSessionID);
	}
	
	/**
	 * 진행중인 쓰레드 취소수행
	 * 
	 * @return -1 : 작업중인 쓰레드 없음<br>
	 *         -1이상 : 성공
	 */
	public int cancel(){
		int aResult = -1;
		
		aResult = CoreWrapper.setDeEnvelopeIsCancel(mSessionID);
		
		return aResult;
	}
}
