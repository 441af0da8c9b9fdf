/*
 * Runs one XCoreWrapperAsyncParam's reflected call on a background thread. Passing anything other
 * than exactly one argument yields null, and any exception is also turned into null.
 */
package com.nortevia.xecure.util;

import android.os.AsyncTask;

/**
 * 서버와 증명서 관련 데이터를 주고 받는 수신처리, 인증서 유효성 검증에 대한 처리를 비동기로 처리하기 위해서 생성된 클래스입니다.
 */
public class XCoreWrapperAsyncCaller extends AsyncTask<XCoreWrapperAsyncParam, Integer, Object> {
	
	@Override
	protected Object doInBackground(XCoreWrapperAsyncParam... aParams) {
		Object aResult = null;
		
		if(null == aParams || (aParams.length != 1))
			return null;
		
		XCoreWrapperAsyncParam aXCoreWrapperParam = aParams[0];
		
		try {
			aResult = aXCoreWrapperParam.invoke();
		} catch (Exception e) {
			aResult = null;
		}
		
		return aResult;
	}
	
}
