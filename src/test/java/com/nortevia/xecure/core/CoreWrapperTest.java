/*
 * Checks which external storage path CoreWrapper.load leaves in XCoreUtil, using Robolectric's
 * ShadowEnvironment to set the storage state before loading. The second test also stores a
 * certificate on removable media to show that it lands under the host's external directory.
 */
package com.nortevia.xecure.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.nortevia.xecure.TestCerts;
import com.nortevia.xecure.TestCerts.Made;
import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XErrorCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CoreWrapperTest {

	@Rule
	public TemporaryFolder mWork = new TemporaryFolder();

	/**
	 * Passes the app's files directory and a res folder inside it to the two-argument load, with
	 * the Context coming from XApplication.
	 */
	private static void loadWithXApplicationsContext() {
		Context aContext = XApplication.getContext();
		CoreWrapper.load(aContext.getFileStreamPath("").getPath(), aContext.getFileStreamPath("res").getPath());
	}

	@Test
	public void loadSetsTheMountedExternalStorageAsSdCardPath() {
		// The state is set before load, because the assertion expects load to read it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loadWithXApplicationsContext();
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), XCoreUtil.getInstance().getExternalPath());
	}

	@Test
	public void loadFallsBackToSdcardWhenNothingIsMountedWhichIsTheHostsExternalStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The no-argument load runs first and the path-taking load after it; only the state after
		// both is asserted.
		CoreWrapper.load();
		loadWithXApplicationsContext();
		File aHost = Environment.getExternalStorageDirectory();
		assertEquals(aHost.getPath(), XCoreUtil.getInstance().getExternalPath());
		// The file is expected under XecureCerts/101 and then the serial folder that
		// TestCerts.stored writes.
		Made aMade = TestCerts.stored(XErrorCode.XWCERT_LOCATION_REMOVABLE + 1, "removable", mWork.getRoot());
		assertTrue(new File(aHost, "XecureCerts/101/" + aMade.serial + "/signCert.der").isFile());
		// Nothing may be written to a literal /sdcard path.
		assertFalse(new File("/sdcard/XecureCerts/101/" + aMade.serial).exists());
	}
}
