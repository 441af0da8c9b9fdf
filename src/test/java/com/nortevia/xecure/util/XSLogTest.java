/*
 * Checks XSLog's level filter by reading back what Robolectric's ShadowLog captured. At ERROR,
 * info and error lines pass and debug is dropped. DEBUG lets debug through, and NONE silences
 * everything.
 */
package com.nortevia.xecure.util;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XSLogTest {

	@After
	public void quiet() {
		// Sets the level back to NONE so a level set in one test does not carry into others.
		XSLog.setLogLevel(XSLog.NONE);
	}

	private static List<String> logged() {
		List<String> aLines = new ArrayList<>();
		for (ShadowLog.LogItem aItem : ShadowLog.getLogs()) {
			// One-argument calls log under the XecureSmart tag. Only that tag and "tag" are kept,
			// each line as priority:message.
			if (aItem.tag.equals("XecureSmart") || aItem.tag.equals("tag")) aLines.add(aItem.type + ":" + aItem.msg);
		}
		return aLines;
	}

	@Test
	public void writesOnlyUpToTheLevelSet() {
		XSLog.setLogLevel(XSLog.ERROR);
		XSLog.i("info");
		XSLog.e("error");
		XSLog.d("tag", "debug");
		XSLog.setLogLevel(XSLog.DEBUG);
		XSLog.d("tag", "debug");
		XSLog.setLogLevel(XSLog.NONE);
		XSLog.e("tag", "silent");
		// The first debug call is dropped under ERROR and the second passes under DEBUG. The
		// "silent" error never appears.
		assertEquals(List.of(Log.INFO + ":info", Log.ERROR + ":error", Log.DEBUG + ":debug"), logged());
	}
}
