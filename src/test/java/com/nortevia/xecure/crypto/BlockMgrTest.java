/*
 * Checks BlockMgr's block encryption and hashing. Every encrypt variant, text or binary, is tied
 * to the address it ran under: its output decrypts under that address and gives null under any
 * other. The constant form needs no address, and hashing is checked for two algorithm codes and
 * one unknown code.
 */
package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertArrayEquals;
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
	public void encryptsBlocksUnderTheAddressSessionOnly() throws Exception {
		String aFirst = "xgate://first.example.test:443";
		String aSecond = "xgate://second.example.test:443";
		byte[] aBinary = {0, 1, 2, (byte) 0xff, 4};
		// The binary variants take a length and encrypt only that many characters, so 5 of plain
		// and more gives plain, the same as the text variants.
		String[] aTexts = {
				mBlock.blockEnc(1L, aFirst, "p", "plain", "k", null),
				mBlock.blockEncEx(1L, aFirst, "p", "plain", "k", "ca"),
				mBlock.blockEncAsync(1L, aFirst, "p", "plain", "k", "ca", null),
				mBlock.blockEncSwab(1L, aFirst, "p", "plain", "k", "ca", 1, null),
				mBlock.blockEncBinAsync(1L, aFirst, "p", "plain and more", 5, "k", "ca", null),
				mBlock.blockEncBinSwab(1L, aFirst, "p", "plain and more", 5, "k", "ca", 1, null)};
		for (String aCipher : aTexts) {
			assertEquals("plain", mBlock.blockDecEx(aFirst, aCipher, null));
			// Under another address decryption must yield null, not wrong text.
			assertNull(mBlock.blockDecEx(aSecond, aCipher, null));
		}
		// Once second has output of its own, that output decrypts only under second.
		String aOther = mBlock.blockEnc(1L, aSecond, "p", "other", "k", null);
		assertEquals("other", mBlock.blockDecEx(aSecond, aOther, null));
		assertNull(mBlock.blockDecEx(aFirst, aOther, null));
		// Length 4 keeps the first four bytes and drops the trailing 4; the 0xff byte checks that
		// bytes above 127 come back intact.
		String aBin = mBlock.blockEncBin(1L, aFirst, "p", aBinary, 4, "k", "ca");
		assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xff}, mBlock.blockDecBin(aFirst, aBin));
		// An address that never encrypted anything also gives null.
		assertNull(mBlock.blockDecBin("xgate://unknown", aBin));
		assertEquals("constant", mBlock.blockDecConstant(mBlock.blockEncConstant("constant"), null));
		// Output tied to an address is rejected by the constant decryptor.
		assertNull(mBlock.blockDecConstant(aOther, null));
	}

	@Test
	public void hashesWithTheAlgorithmAsked() {
		// Results are Base64 strings; code 2 is the one the example prints as SHA-256.
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", mBlock.hashData("abc", 1));
		assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", mBlock.hashData("abc", 2));
		// An unknown code returns null and records INVALIDARG as the last error, which is read
		// back through XCoreUtil.
		assertNull(mBlock.hashData("abc", 9));
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, XCoreUtil.getInstance().lastErrCode());
	}
}
