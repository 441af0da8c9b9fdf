/*
 * Base hook whose onCallBack does nothing; subclasses override it and may read the stored
 * mParameter.
 */
package com.nortevia.xecure.util;

/**
 * 수신하기 전 데이터, 수신된 데이터를 처리하기 위해서 Callback method를 수행하기 위한 클래스입니다.
 */
public class CallBack {
	protected Object mParameter;
	
	public CallBack() {
		
	}
	
	public CallBack(Object aParameter) {
		mParameter = aParameter;
	}
	
	public void onCallBack() {
		
	}
}
