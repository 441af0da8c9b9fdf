/*
 * Checks that ConfigMgr's proxy-usage and validity-check setters accept 1 and report it back, and
 * that they reject out-of-range values without losing the stored setting.
 */
package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigMgrTest {

	@Test
	public void proxyUsageAndValidityModeTakeOnlyZeroOrOne() {
		ConfigMgr aConfig = new ConfigMgr();
		assertEquals(1, aConfig.setProxyUsage(1));
		assertEquals(1, aConfig.setValidChkMode(1));
		assertEquals(1, aConfig.getProxyUsage());
		assertEquals(1, aConfig.getValidChkMode());

		// Both 2 and -1 fall outside 0..1, so each setter returns 0 and the earlier value of 1
		// survives.
		assertEquals(0, aConfig.setProxyUsage(2));
		assertEquals(0, aConfig.setValidChkMode(-1));
		assertEquals(1, aConfig.getProxyUsage());
		assertEquals(1, aConfig.getValidChkMode());
	}
}
