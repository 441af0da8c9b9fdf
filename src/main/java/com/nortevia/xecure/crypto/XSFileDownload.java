package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * 파일 다운로드 관련
 *
 */
public class XSFileDownload {
	private long mSessionID;
	
	public XSFileDownload(long aSessionID){
		mSessionID = aSessionID;
	}
	
	/**
	 * 외부 파일 다운로드 하는 기능(다운로드 완료시까지 블로킹)
	 * 
	 * @param aXaddr - 사용할 세션 주소 
	 * @param aPath - 다운로드할 대상 URL or URI  
	 * @param aQueryString - 쿼리스트링 정보 (다운로드시 추가로 reqeust 보내야 하는 정보가 없으면 null로 보내도 무방함) 
	 * @param aHostName - 호스트명(URL or URI)
	 * @param aPort - 사용포트
	 * @param aTargetFilePath - 다운로드 할 파일 이름(세션 저장시 사용됨)
	 * @param aDownloadFilePath - 다운받을 경로
	 * @param aEncString - 다운로드할 도메인 정보
	 * @param aIsOverwrite - 덮어쓰기 : 1, Resume :0
	 * @return 
	 */
	public String downloadFile(String aXaddr, String aPath,
			String aQueryString, String aHostName, int aPort,
			String aTargetFilePath, String aDownloadFilePath, String aEncString, int aIsOverwrite){
		String aResult = "";
		aResult = CoreWrapper.downloadFile(mSessionID, aXaddr, aPath, aQueryString, aHostName, aPort, aTargetFilePath, aDownloadFilePath, aEncString, aIsOverwrite);
		
		return aResult;
	}
	/**
	 * 외부 파일 다운로드 하는 기능(다운로드 완료시까지 블로킹)
	 * 
	 * @param aXaddr - 사용할 세션 주소 
	 * @param aPath - 다운로드할 대상 URL or URI  
	 * @param aQueryString - 쿼리스트링 정보 (다운로드시 추가로 reqeust 보내야 하는 정보가 없으면 null로 보내도 무방함) 
	 * @param aHostName - 호스트명(URL or URI)
	 * @param aPort - 사용포트
	 * @param aTargetFilePath - 다운로드 할 파일 이름(세션 저장시 사용됨)
	 * @param aDownloadFilePath - 다운받을 경로
	 * @param aEncString - 다운로드할 도메인 정보
	 * @param aCookie - 다운로드시 서버로 넘길 쿠키 정보(*) 
	 * @param aIsOverwrite - 덮어쓰기 : 1, Resume :0
	 * @return
	 */
	public String downloadFile(String aXaddr, String aPath,
			String aQueryString, String aHostName, int aPort,
			String aTargetFilePath, String aDownloadFilePath, String aEncString, String aCookie, int aIsOverwrite){
		String aResult = "";
		aResult = CoreWrapper.downloadFileCookie(mSessionID, aXaddr, aPath, aQueryString, aHostName, aPort, aTargetFilePath, aDownloadFilePath, aEncString, aCookie, aIsOverwrite);
		
		return aResult;
	}
	
	/**
	 * 현재 다운로드 중인 파일 이름 
	 * 
	 * @return - null : 진행중인 쓰레드 없음<br>
	 *         - 아닌경우 : 진행중인 쓰레드가 다루는 파일명
	 */
	public String getFileName(){
		return CoreWrapper.getDownloadFileName(mSessionID);
	}
	
	/**
	 * 현재 다운로드 중인 쓰레드의 퍼센트 
	 * 
	 * @return -1 : 진행중인 쓰레드 없음<br>
	 *         - 아닌경우 : 진행중인 쓰레드의 퍼센트
	 */
	public int getPercent(){
		return CoreWrapper.getDownloadPercent(mSessionID);
	} 
	
	/**
	 * 현재 다운로드 중인 쓰레드 취소 수행 
	 * 
	 * @return -1 : 진행중인 쓰레드 없음<br>
	 *         - 그 외 : 쓰레드 취소 성공
	 */
	public int cancel(){
		int aResult = -1;
		
		aResult = CoreWrapper.setDownloadIsCancel(mSessionID);
		
		return aResult;
	}
	
}
