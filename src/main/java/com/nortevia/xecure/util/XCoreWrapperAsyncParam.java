/*
 * Holds a reflected Method, its receiver and its arguments so the call can be made later, as
 * XCoreWrapperAsyncCaller does on a background thread.
 */
package com.nortevia.xecure.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Native API에 대한 비동기 처리를 위해서 메소드와 사용될 매개변수를 Reflection 방법으로 처리하기 위해서 생성된 클래스입니다.<br>
 * XData, XSession와 같은 xecureCore ASO에서 제공되는 클래스들을 비동기로 처리하기 위해서는 이 클래스를 이용하여 native method를 invoke해야 합니다. 
 */
public class XCoreWrapperAsyncParam {

	private Method mMethod;
	private Object mReciever;
	private Object[] mParams;
	
	public XCoreWrapperAsyncParam(Method aMethod, Object aReciever, Object... aParams) {
		int aIndexCount = 0;
		int aArrayLength = 0;
		
		mMethod = aMethod;
		mReciever = aReciever;
		
		// The arguments are copied into a new array, so later changes to the caller's varargs
		// array do not alter the call.
		aArrayLength = aParams.length;
		mParams = new Object[aArrayLength];
		
		for(aIndexCount = 0; aIndexCount < aArrayLength; aIndexCount++) {
			mParams[aIndexCount] = aParams[aIndexCount];
		}
	}
	
	public Object invoke() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Object aResult = null;
		
		// Allows calling methods that are not public. Failures raised inside the target arrive
		// wrapped in InvocationTargetException.
		mMethod.setAccessible(true);
		aResult = mMethod.invoke(mReciever, mParams);
		
		return aResult;
	}
	
}
