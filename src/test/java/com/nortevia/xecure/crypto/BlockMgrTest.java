package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockMgrTest {

	private final BlockMgr mBlock = BlockMgr.getInstance();

	@Test
	public void hashesWithTheAlgorithmAsked() {
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", mBlock.hashData("abc", 1));
		assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", mBlock.hashData("abc", 2));
		assertNull(mBlock.hashData("abc", 9));
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, XCoreUtil.getInstance().lastErrCode());
	}
}
