package com.nortevia.xecure.util;

/**
 * 네이티브 라이브러리 로드 환경 설정입니다.
 */
public class EnvironmentConfig {

	/** 라이브러리가 시스템(/system/lib/)에 미리 설치되어 있는지 여부 */
	public static boolean mPreloaded = false;

	/** 암호 라이브러리 파일 이름 */
	public static String mXecureCryptoLibFilePath = "libXecureCrypto.so";

	/** 클라이언트 라이브러리 파일 이름 */
	public static String mXWClientLibFilePath = "libXWClientSM_jni.so";

	/** MYSign 코어 라이브러리 파일 이름 (사용하지 않는 경우 null) */
	public static String mMysignLibFilePath = "libKeySharp_Android_Core.so";
}
