package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.Base64;

/**
 * 스마트카드 관련
 *
 */
public class ICCardMgr2 {
	
	/**
	 * 스마트카드에서 획득한 개인키(데이터)로 평문데이터를 암호화 수행 
	 * 
	 * @param aData - 개인키로 서명할 데이터
	 * @param aP12Data - 스마트카드에서 획득한 개인키 데이터
	 * @return - null : 실패<br>
	 *         - 아닌경우 : 서명 데이터
	 */
	public static String reBuilePKCS7(String aData, byte[] aP12Data) {
		String aRet = CoreWrapper.reBuilePKCS7(aData, aP12Data);		
		return aRet;
	}
	
	/**
	 * 스마트카드에서 획득한 개인키(데이터)로 평문데이터를 암호화 수행 
	 * 
	 * @param aData - 개인키로 서명할 데이터
	 * @param aInPkcs8Key - 스마트카드에서 획득한 개인키 데이터
	 * @return - null : 실패<br>
	 *         - 아닌경우 : 서명 데이터
	 */
	public static String reMakePKCS7(String aData, String aInPkcs8Key){
		String aRet = null;
		byte[] aPKCS7 = null;

		aPKCS7 = Base64.decode(aInPkcs8Key);
		aRet = reBuilePKCS7(aData, aPKCS7);
	
		return aRet;
	}
}
