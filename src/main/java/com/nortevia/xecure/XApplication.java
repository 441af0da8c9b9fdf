package com.nortevia.xecure;

import android.app.Application;
import android.content.Context;

/**
 * 라이브러리의 Application 클래스입니다. CoreWrapper가 네이티브 코어를 로드할 때 사용할 Context를 제공합니다.
 */
public class XApplication extends Application {

	private static Context mContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	/**
	 * 애플리케이션 Context를 구합니다.
	 * @return 애플리케이션 Context
	 */
	public static Context getContext() {
		return mContext;
	}
}
