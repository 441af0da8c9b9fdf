package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * 네트워크 설정 관련
 */
public class ConfigMgr {

	/**
	 * 프록시 설정값 반환
	 * @return - 0 : 프록시 사용 안함<br> 
	 *         - 1 : 프록시 사용 함
	 */
	public int getProxyUsage(){
		return CoreWrapper.getProxyUsage();
	}
	
	/**
	 * 프록시 설정값 설정
	 * @param aUsage - 0 : 프록시 사용 안하게 설정<br>
	 *               - 1 : 프록시 사용 하게 설정
	 * @return - 0 : 프록시 설정 실패<br>
	 *         - 1 : 프록시 설정 성공
	 */
	public int setProxyUsage(int aUsage){
		int nRet = CoreWrapper.setProxyUsage(aUsage);
		return nRet;
	}
	/**
	 * 유효성 검증 모드 반환(설정되어 있는)
	 * @return - 0 : CRL을 이용한 인증서의 폐기여부 체크 수행안함<br>
	 *         - 1 : CRL을 이용한 인증서의 폐기여부 체크 수행
	 */
	public int getValidChkMode(){
		return CoreWrapper.getValidChkMode();
	}
	
	/**
	 * 유효성 검증 모드 설정<br>
	 * @param aMode - 0 : CRL을 이용한 인증서의 폐기여부 체크 수행안하게<br>
	 *              - 1 : CRL을 이용한 인증서의 폐기여부 체크 하게 
	 * @return - 0 : 설정 실패<br>
	 *         - 1 : 설정 성공
	 */
	public int setValidChkMode(int aMode){
		int nRet = CoreWrapper.setValidChkMode(aMode);
		return nRet;
	}
}
