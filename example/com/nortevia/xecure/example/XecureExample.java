package com.nortevia.xecure.example;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.BlockMgr;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.SignEnvelopMgr;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XErrorCode;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Uses the library as an app would, with Robolectric as the Android host: the core loads, the text
 * (-Dexample.text) is hashed, and, when a PFX is given (-Dexample.pfx, -Dexample.password), it is
 * imported, the text signed with it and the signature verified.
 */
@RunWith(RobolectricTestRunner.class)
public class XecureExample {

	public static void main(String[] aArgs) {
		Result aResult = new JUnitCore().run(XecureExample.class);
		for (Failure aFailure : aResult.getFailures()) {
			System.err.println(aFailure.getTrace());
		}
		// Robolectric's main thread outlives the run: end the program here.
		System.exit(aResult.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		CoreWrapper.load();
		String aText = System.getProperty("example.text", "");
		if (aText.isEmpty()) {
			aText = "Hello, Xecure";
		}
		System.out.println("SHA-256(" + aText + ") = " + BlockMgr.getInstance().hashData(aText, 2));

		String aPfx = System.getProperty("example.pfx", "");
		if (aPfx.isEmpty()) {
			return;
		}
		String aPassword = System.getProperty("example.password", "");
		int aMediaID = XErrorCode.XWCERT_LOCATION_HARD + 1;
		CertMgr aCertMgr = CertMgr.getInstance();
		if (aCertMgr.importCert(aMediaID, aPassword, aPassword, aPfx, null, null, null, null) != 0) {
			throw new IllegalStateException("import failed: " + XCoreUtil.getInstance().lastErrMsg());
		}
		List<XDetailData> aCerts = XDetailDataParser.parse(aCertMgr.getCertTree(aMediaID, 0, 0, 0, "", null), XDetailData.TYPE_CERT);
		String aSubjectDN = aCerts.get(0).getValue(XDetailData.CERT_KEY.SUBJECT_RDN);
		SignEnvelopMgr aSigner = new SignEnvelopMgr();
		String aSigned = aSigner.signDataCMS(0L, null, aMediaID, aSubjectDN, aPassword, aText, 0, 0);
		if (aSigned == null) {
			throw new IllegalStateException("sign failed: " + XCoreUtil.getInstance().lastErrMsg());
		}
		System.out.println("signed by " + aSubjectDN + ": " + aSigned);
		String aVerified = aSigner.verifySignedData(aSigned, 0, null);
		System.out.println("verify: " + ("0".equals(aVerified) ? "OK" : "failed (" + aVerified + ")"));
	}
}
