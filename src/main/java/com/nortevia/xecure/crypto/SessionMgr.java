package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Sign on server 연결 정보 관리 
 * */
public class SessionMgr {
	
	private volatile static SessionMgr mUniqueSessionMgrInstance  = null;
	
	// singleton
	private SessionMgr(){		
	}
	
	public static SessionMgr getInstance(){
		if (null == mUniqueSessionMgrInstance){
			synchronized(SessionMgr.class){
				if (null == mUniqueSessionMgrInstance){
					mUniqueSessionMgrInstance = new SessionMgr();	
				}
			}
		}
		return mUniqueSessionMgrInstance;
	}
	
	/** 접속정보 리스트 출력 
	 * 
	 * @return - 세션 정보 리스트 문자열 ("xgate1##xgate2#...") 형태로 리턴<br> 
	 *           --null값일 경우 접속 정보 없음을 의미한다.
	 */
	public String getSessionList(){
		return CoreWrapper.getSessionList();
	}
	
	/** 접속 정보 상세 (인증서 정보)
	 * 
	 * @param aXgateAddr - 확인하고자 하는 세션의 Sign on server 주소
	 * @return - 접속정보 출력
	 */
	public String getSessionDetail(String aXgateAddr){
		return CoreWrapper.getSessionDetail(aXgateAddr);
	}
	
	/** 접속정보 삭제
	 * 
	 * @param aXgateAddr - 삭제하고자하는 접속정보의 Sign on server 주소
	 * @return - 0 : 실패<br>
	 *         - 1 : 성공
	 */
	public int deleteSession(String aXgateAddr){
		int nRet = CoreWrapper.deleteSession(aXgateAddr);
		return nRet;
	}
	
	/**
	 * 세션 서버 인증서 리턴
	 * @param xgate_addr : xgate 서버의 주소 (xgate://ip:port)
	 * @return
	 */
	public String getSessionServerCert(String xgate_addr)
	{
		return CoreWrapper.getSessionServerCert(xgate_addr);
	}
	
	/**
	 * 세션 인증서(클라이언트 인증서) 리턴 
	 * @param xgate_addr
	 * @return
	 */
	public String getSesisonClientCert(String xgate_addr)
	{
		return CoreWrapper.getSessionClientCert(xgate_addr);
	}
	
	/**
	 * 세션 클라이언트 매체 리턴
	 * @param xgate_addr
	 * @return 매체 종류
	 */
	public int getSessionClientMedia(String xgate_addr){
		return CoreWrapper.getSessionClientMedia(xgate_addr);
	}
	public String getSessionClientRDN(String xgate_addr){
		return CoreWrapper.getSessionClientRDN(xgate_addr);
	}
	
	/**
	 * 세션 아이디 리턴
	 * @param xgate_addr
	 * @return 세션 아이디
	 */
	public String getSessionID(String xgate_addr){
		
		return CoreWrapper.getSessionID(xgate_addr);
	}
}
