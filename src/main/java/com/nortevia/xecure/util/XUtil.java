package com.nortevia.xecure.util;

import java.util.Arrays;

/**
 * 바이트 배열 관련 유틸리티입니다.
 */
public class XUtil {

	/**
	 * 비밀번호 등 잔류 메모리를 0으로 지웁니다.
	 * @param aArrays 지울 바이트 배열들 (null은 건너뜀)
	 */
	public static void resetByteArray(byte[]... aArrays) {
		for (byte[] aArray : aArrays) {
			if (aArray != null) {
				Arrays.fill(aArray, (byte) 0);
			}
		}
	}

	/**
	 * 16진수 문자열을 바이트 배열로 변환합니다.
	 * @param aHex 16진수 문자열 (짝수 길이)
	 * @return 바이트 배열
	 */
	public static byte[] hexStringToByteArray(String aHex) {
		byte[] aResult = new byte[aHex.length() / 2];
		for (int i = 0; i < aResult.length; i++) {
			aResult[i] = (byte) Integer.parseInt(aHex.substring(2 * i, 2 * i + 2), 16);
		}
		return aResult;
	}
}
