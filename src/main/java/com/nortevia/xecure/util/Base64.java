package com.nortevia.xecure.util;

/**
 * Base64 변환 유틸리티입니다.
 */
public class Base64 {

	/**
	 * Base64 문자열을 디코딩합니다.
	 * @param aData Base64 문자열 (줄바꿈 허용)
	 * @return 디코딩된 바이트 배열
	 */
	public static byte[] decode(String aData) {
		return java.util.Base64.getMimeDecoder().decode(aData);
	}
}
