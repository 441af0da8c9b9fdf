/*
 * Runs BlockMgr.hashData through XCoreWrapperAsyncCaller by reflection and waits for the result
 * with get. A matching argument list yields the digest string. Too few arguments yield null rather
 * than an exception from get.
 */
package com.nortevia.xecure.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nortevia.xecure.crypto.BlockMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class XCoreWrapperAsyncCallerTest {

	@Test
	public void runsTheReflectedCoreCallInTheBackground() throws Exception {
		Method aHash = BlockMgr.class.getMethod("hashData", String.class, int.class);
		Object aDigest = new XCoreWrapperAsyncCaller()
				.execute(new XCoreWrapperAsyncParam(aHash, BlockMgr.getInstance(), "abc", 2)).get();
		// The expected Base64 digest of "abc" with the second argument set to 2.
		assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", aDigest);
	}

	@Test
	public void aFailingCallGivesNull() throws Exception {
		Method aHash = BlockMgr.class.getMethod("hashData", String.class, int.class);
		// The two-parameter method gets a single argument, so the reflective call fails and the
		// result is null.
		assertNull(new XCoreWrapperAsyncCaller().execute(new XCoreWrapperAsyncParam(aHash, BlockMgr.getInstance(), "abc")).get());
	}
}
