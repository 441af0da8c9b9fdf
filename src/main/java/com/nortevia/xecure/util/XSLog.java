/*
 * Wraps Android logcat behind one shared static level: each i, e or d call logs only when
 * mLogLevel reaches that method's threshold, and the one-argument forms use the tag "XecureSmart".
 */
package com.nortevia.xecure.util;

import android.util.Log;

public class XSLog {
	public static final int NONE = 0;
	public static final int INFO = 1;
	public static final int ERROR = 2;
	public static final int DEBUG = 3;
	
	/**
	 * Starts at NONE, so nothing logs until setLogLevel is called; level ERROR (2) lets i and e
	 * through but not d.
	 */
	public static int mLogLevel = NONE;
	
	public static void setLogLevel(int pLogLevel){
		mLogLevel = pLogLevel;
	}
	
	public static void i(String pTag, String pMsg){
		if(mLogLevel >= INFO){
			Log.i(pTag, pMsg);
		}
	}
	
	public static void i(String pMsg){
		if(mLogLevel >= INFO){
			Log.i("XecureSmart", pMsg);
		}
	}
	
	public static void e(String pTag, String pMsg){
		if(mLogLevel >= ERROR){
			Log.e(pTag, pMsg);
		}
	}
	
	public static void e(String pMsg){
		if(mLogLevel >= ERROR){
			Log.e("XecureSmart", pMsg);
		}
	}
	
	public static void d(String pTag, String pMsg){
		if(mLogLevel >= DEBUG){
			Log.d(pTag, pMsg);
		}
	}
	
	public static void d(String pMsg){
		if(mLogLevel >= DEBUG){
			Log.d("XecureSmart", pMsg);
		}
	}
}
