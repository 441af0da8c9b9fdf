/*
 * Exercises state kept by the XCoreUtil instance. This covers the last error code and its message,
 * attributes per session ID, the software token PIN and its lock, and the external path. The PIN
 * test starts with initSoftwareToken, so it begins from an empty PIN that is not locked. It then
 * walks through a wrong PIN, an explicit lock and a reset.
 */
package com.nortevia.xecure.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XCoreUtilTest {

	private final XCoreUtil mUtil = XCoreUtil.getInstance();

	@Test
	public void errorStateIsSetReadAndReset() {
		mUtil.setError(XErrorCode.XW_ERROR_PLUGINS_INCORRECT_PWD);
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_INCORRECT_PWD, mUtil.lastErrCode());
		// The message is the error constant's own name.
		assertEquals("XW_ERROR_PLUGINS_INCORRECT_PWD", mUtil.lastErrMsg());
		mUtil.resetError();
		// After resetError the code is 0 and the message is empty.
		assertEquals(0, mUtil.lastErrCode());
		assertEquals("", mUtil.lastErrMsg());
	}

	@Test
	public void attributesAndHostNameAreKeptPerSession() {
		mUtil.setAttribute(1L, "lang", "ko");
		mUtil.setAttribute(2L, "lang", "en");
		mUtil.setHostName(1L, "sso.example.test");
		assertEquals("ko", mUtil.getAttribute(1L, "lang"));
		assertEquals("en", mUtil.getAttribute(2L, "lang"));
		// setHostName is read back as the attribute named HostName, and only for session 1.
		assertEquals("sso.example.test", mUtil.getAttribute(1L, "HostName"));
		// Session 2 has no HostName, so getAttribute gives null and records INVALIDARG as the last
		// error.
		assertNull(mUtil.getAttribute(2L, "HostName"));
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, mUtil.lastErrCode());
	}

	@Test
	public void softwareTokenPinIsCheckedChangedAndLocked() {
		assertEquals(0, mUtil.initSoftwareToken());
		// After initSoftwareToken the current PIN is empty, so changing it from "" to 1234
		// succeeds.
		assertEquals(0, mUtil.changeSoftwareTokenPIN("", "1234"));
		assertEquals(0, mUtil.loginPKCS11("software", "1234"));
		assertTrue(mUtil.loginPKCS11("software", "9999") < 0);
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_PKCS11_INCORRECT_PASSWORD, mUtil.lastErrCode());
		// A wrong old PIN fails the change, and the two failures so far do not lock the token.
		assertTrue(mUtil.changeSoftwareTokenPIN("9999", "5678") < 0);
		assertFalse(mUtil.isSoftwareTokenPINLocked());

		mUtil.lockSoftwareTokenPIN();
		assertTrue(mUtil.isSoftwareTokenPINLocked());
		// Once locked, even the right PIN fails, and the error is TOKEN_IS_LOCKED rather than
		// INCORRECT_PASSWORD.
		assertTrue(mUtil.loginPKCS11("software", "1234") < 0);
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_PKCS11_TOKEN_IS_LOCKED, mUtil.lastErrCode());
		assertTrue(mUtil.changeSoftwareTokenPIN("1234", "5678") < 0);

		// Re-initializing clears the lock and the PIN, so the empty PIN logs in again.
		mUtil.initSoftwareToken();
		assertFalse(mUtil.isSoftwareTokenPINLocked());
		assertEquals(0, mUtil.loginPKCS11("software", ""));
	}

	@Test
	public void externalPathIsSetAndRead() {
		assertEquals(0, mUtil.setExternalPath("/mnt/removable"));
		assertEquals("/mnt/removable", mUtil.getExternalPath());
	}
}
