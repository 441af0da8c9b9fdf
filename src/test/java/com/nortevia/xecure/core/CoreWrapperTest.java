package com.nortevia.xecure.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.util.XCoreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreWrapperTest {

	private static void loadWithXApplicationsContext() {
		Context aContext = XApplication.getContext();
		CoreWrapper.load(aContext.getFileStreamPath("").getPath(), aContext.getFileStreamPath("res").getPath());
	}

	@Test
	public void loadSetsTheMountedExternalStorageAsSdCardPath() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loadWithXApplicationsContext();
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), XCoreUtil.getInstance().getExternalPath());
	}

	@Test
	public void loadFallsBackToSdcardWhenNothingIsMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CoreWrapper.load();
		loadWithXApplicationsContext();
		assertEquals("/sdcard", XCoreUtil.getInstance().getExternalPath());
	}
}
