/*
 * Sends a file to a host through the native core under one session ID, and exposes progress
 * polling and cancellation for that session. Either uploadFile overload starts the transfer; the
 * cookie overload goes to a separate core entry that also receives aCookie. While the transfer
 * runs, getFileName, getPercent, getTotalSize and getDoneSize read the core's counters for the
 * same session, and cancel sets its cancel flag.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * 데이터 전자서명과 암호화를 수행하는 클래스입니다.
 */
public class XSFileUpload {

	/**
	 * Fixed at construction and passed on every core call, so the uploads and progress reads of
	 * one instance always refer to the same session.
	 */
	private long mSessionID = 0L;
	
	public XSFileUpload(long aSessionID) {
		mSessionID = aSessionID;
	}
	
	/**
	 * 지정된 HTTP주소로 대칭키를 이용하여 데이터를, 전자서명을 이용하여 해당 데이터의 무결성을 보장합니다.
	 * @param aXaddr XSession 주소값
	 * @param aPath 경로값
	 * @param aQueryString Query string
	 * @param aHostName Host name
	 * @param aPort Port
	 * @param aInFilePath 전송할 파일 경로
	 * @param aEncString 대칭키
	 * @param aOption 옵션값
	 * @return 성공 시 XCore의 응답값, 실패 시 디코딩된 에러코드 리턴
	 */
	public String uploadFile(String aXaddr, String aPath, String aQueryString, String aHostName, int aPort, String aInFilePath, String aEncString, int aOption) {
		String aResult = "";
		
		// The result string is returned exactly as the core produced it; nothing here parses or
		// checks it.
		aResult = CoreWrapper.uploadFile(mSessionID, aXaddr, aPath, aQueryString, aHostName, aPort, aInFilePath, aEncString, aOption);
		
		return aResult;
	}
	
	/**
	 * 지정된 HTTP주소로 대칭키를 이용하여 데이터를, 전자서명을 이용하여 해당 데이터의 무결성을 보장합니다.
	 * @param aXaddr XSession 주소값
	 * @param aPath 경로값
	 * @param aQueryString Query string
	 * @param aHostName Host name
	 * @param aPort Port
	 * @param aInFilePath 전송할 파일 경로
	 * @param aEncString 대칭키
	 * @param aCookie Cookie
	 * @param aOption 옵션값
	 * @return 성공 시 XCore의 응답값, 실패 시 디코딩된 에러코드 리턴
	 */
	public String uploadFile(String aXaddr, String aPath, String aQueryString, String aHostName, int aPort, String aInFilePath, String aEncString, String aCookie, int aOption) {
		String aResult = "";
		
		// Takes the same arguments as the other overload plus aCookie, which is passed through
		// unchanged.
		aResult = CoreWrapper.uploadFileCookie(mSessionID, aXaddr, aPath, aQueryString, aHostName, aPort, aInFilePath, aEncString, aCookie, aOption);
		
		return aResult;
	}
	
	/**
	 * 파일업로드 시 서버응답을 처리하는 도중, 현재 파일업로드 대상 파일 이름을 얻어옵니다.
	 * @return 현재 파일업로드 대상 파일이름
	 */
	public String getFileName() {
		return CoreWrapper.getUploadFileName(mSessionID);
	}
	
	/**
	 * 현재 파일업로드 처리의 백분율을 구합니다.
	 * @return 백분율
	 */
	public int getPercent() {
		return CoreWrapper.getUploadPercent(mSessionID);
	}
	
	/**
	 * 현재 볼륨의 전체 크기를 구합니다.
	 * @return 전체 볼륨 크기
	 */
	public long getTotalSize() {
		return CoreWrapper.getUploadTotalSize(mSessionID);
	}
	
	/**
	 * 현재 볼륨에서 현재 파일까지의 지나간 크기를 구합니다.
	 * @return 지나간 크기
	 */
	public long getDoneSize() {
		return CoreWrapper.getUploadDoneSize(mSessionID);
	}
	
	/**
	 * 파일업로드 작업을 취소합니다.
	 * @return 성공 시 0 또는 양의 정수, 실패 시 디코딩된 에러코드 리턴
	 */
	public int cancel() {
		int aResult = -1;
		
		aResult = CoreWrapper.setUploadIsCancel(mSessionID);
		
		return aResult;
	}
	
}
