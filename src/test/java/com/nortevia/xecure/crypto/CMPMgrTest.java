/*
 * Runs CMPMgr's issue, reissue, renew and revoke calls against the CA address and checks their
 * effect through CertMgr on the HARD media. Each operation is called in every password form it
 * offers: a String, raw bytes, and a KDF form taking KDF_KEY with the kdf hex. Renew and revoke
 * also have a form addressed by issuer and serial. Certificates are found again by the subject
 * built from their reference number; a change shows up as a new serial and the new password
 * verifying.
 */
package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.nortevia.xecure.TestCerts;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XErrorCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CMPMgrTest {

	/**
	 * The location constant plus one is the media ID given to every call here, as in the other
	 * tests.
	 */
	private static final int HARD = XErrorCode.XWCERT_LOCATION_HARD + 1;
	private static final String PW = TestCerts.PASSWORD;
	private static final byte[] KEY = TestCerts.KDF_KEY;
	private static final String CA = "ca.example.test";

	@Rule
	public TemporaryFolder mWork = new TemporaryFolder();
	private final CMPMgr mCmp = new CMPMgr();
	private final CertMgr mCerts = CertMgr.getInstance();

	/**
	 * The DN an issued certificate carries, built the same way for every lookup, so the reference
	 * number alone finds a certificate.
	 */
	private static String subject(String aRefNum) {
		return "CN=" + aRefNum + ",OU=Test RA,O=Test CA";
	}

	private XDetailData record(String aRefNum) {
		// Search 14 at level 5 returns the simple record, parsed as TYPE_CERT_SIMPLE; get(0)
		// throws if nothing matches.
		return XDetailDataParser.parse(mCerts.getCertTree(HARD, 2, 14, 5, subject(aRefNum), null), XDetailData.TYPE_CERT_SIMPLE).get(0);
	}

	private String serial(String aRefNum) {
		return record(aRefNum).getValue(XDetailData.CERT_KEY_SIMPLE.SERIAL);
	}

	private int request(String aRefNum) {
		// Issues with the String password; 0 means success and a negative value means failure.
		return mCmp.requestCertificateEx(4502, CA, HARD, aRefNum, "auth-code", 0, PW, 0, "Test CA", "Test RA");
	}

	@Test
	public void issuesAndReissuesInEachForm() throws Exception {
		assertEquals(0, request("ref-1"));
		assertEquals(0, mCmp.requestCertificateEx(4502, CA, HARD, "ref-2", "auth-code", 0, PW.getBytes(), 0, "Test CA", "Test RA"));
		assertEquals(0, mCmp.requestCertificateEx(4502, CA, HARD, "ref-3", "auth-code", 0, KEY, TestCerts.kdf(PW), 0, "Test CA", "Test RA"));
		// An empty reference number or auth code is refused with a negative result, and the second
		// case also records INVALIDARG.
		assertTrue(request("") < 0);
		assertTrue(mCmp.requestCertificateEx(4502, CA, HARD, "ref-4", "", 0, PW, 0, "Test CA", "Test RA") < 0);
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, XCoreUtil.getInstance().lastErrCode());
		for (String aRef : new String[] {"ref-1", "ref-2", "ref-3"}) {
			assertEquals(0, mCerts.verifyPassword(HARD, 0, subject(aRef), PW));
		}

		// Encrypting once against the CA address gives a session whose server certificate is then
		// saved as the CA file, so verifyCert on ref-1 can succeed.
		BlockMgr.getInstance().blockEnc(1L, CA, "p", "x", "k", null);
		File aCa = mWork.newFile("ca.pem");
		Files.write(aCa.toPath(), SessionMgr.getInstance().getSessionServerCert(CA).getBytes());
		assertEquals(0, mCerts.putCACert(HARD, "stand-in", aCa.getPath()));
		assertEquals(0, mCerts.verifyCert(HARD, 2, subject("ref-1"), 0));

		String aBefore = serial("ref-1");
		assertEquals(0, mCmp.reissueCertificate(4502, CA, HARD, "ref-1", "auth-code", 0, "new-pw".getBytes()));
		assertNotEquals(aBefore, serial("ref-1"));
		assertEquals(0, mCerts.verifyPassword(HARD, 0, subject("ref-1"), "new-pw"));
		assertEquals(0, mCmp.reissueCertificate(4502, CA, HARD, "ref-2", "auth-code", 0, KEY, TestCerts.kdf("new-pw")));
		assertEquals(0, mCerts.verifyPassword(HARD, 0, subject("ref-2"), "new-pw"));
		// Reissue replaces rather than adds: three issued references still leave three
		// certificates.
		assertEquals(3, XDetailDataParser.parse(mCerts.getCertTree(HARD, 2, 0, 0, "", null), 0).size());
		// A reference that was never issued cannot be reissued.
		assertTrue(mCmp.reissueCertificate(4502, CA, HARD, "ref-9", "auth-code", 0, PW.getBytes()) < 0);
	}

	@Test
	public void renewsUnderTheNewPasswordInEachForm() throws Exception {
		for (int i = 1; i <= 4; i++) request("ref-" + i);
		String[] aBefore = {serial("ref-1"), serial("ref-2"), serial("ref-3"), serial("ref-4")};
		// A wrong current password fails with INCORRECT_PWD and leaves both the serial and the old
		// password as they were.
		assertTrue(mCmp.renewCertificateEx(4502, CA, subject("ref-1"), HARD, 0, "wrong", "pw-2", 0) < 0);
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_INCORRECT_PWD, XCoreUtil.getInstance().lastErrCode());
		assertEquals(aBefore[0], serial("ref-1"));
		assertEquals(0, mCerts.verifyPassword(HARD, 0, subject("ref-1"), PW));

		assertEquals(0, mCmp.renewCertificateEx(4502, CA, subject("ref-1"), HARD, 0, PW, "pw-2", 0));
		assertEquals(0, mCmp.renewCertificateEx(4502, CA, subject("ref-2"), HARD, 0, PW.getBytes(), "pw-2".getBytes(), 0));
		assertEquals(0, mCmp.renewCertificateEx(4502, CA, subject("ref-3"), HARD, 0, KEY, TestCerts.kdf(PW), TestCerts.kdf("pw-2"), 0));
		// The issuer-and-serial form needs the issuer DN as the full tree lists it, read here from
		// ref-4's record.
		String aIssuer = XDetailDataParser.parse(mCerts.getCertTree(HARD, 2, 14, 0, subject("ref-4"), null), 0).get(0).getValue(XDetailData.CERT_KEY.ISSUER_RDN);
		assertEquals(0, mCmp.renewCertificateEx(4502, CA, aIssuer, aBefore[3], HARD, 0, KEY, TestCerts.kdf(PW), TestCerts.kdf("pw-2"), 0));
		for (int i = 1; i <= 4; i++) {
			assertNotEquals(aBefore[i - 1], serial("ref-" + i));
			assertEquals(0, mCerts.verifyPassword(HARD, 0, subject("ref-" + i), "pw-2"));
		}
	}

	@Test
	public void revokesInEachForm() throws Exception {
		for (int i = 1; i <= 4; i++) request("ref-" + i);
		// After a refused revocation the certificate is still VALID and still verifies.
		assertTrue(mCmp.RevokeCertificate(4502, CA, subject("ref-1"), HARD, 0, 1, 0, "wrong") < 0);
		assertEquals("VALID", record("ref-1").getValue(XDetailData.CERT_KEY_SIMPLE.STATE));
		assertEquals(0, mCerts.verifyCert(HARD, 2, subject("ref-1"), 0));

		assertEquals(0, mCmp.RevokeCertificate(4502, CA, subject("ref-1"), HARD, 0, 1, 0, PW));
		assertEquals(0, mCmp.RevokeCertificate(4502, CA, subject("ref-2"), HARD, 0, 1, 0, PW.getBytes()));
		assertEquals(0, mCmp.RevokeCertificate(4502, CA, subject("ref-3"), HARD, 0, 1, 0, KEY, TestCerts.kdf(PW)));
		XDetailData aFourth = record("ref-4");
		// The full issuer DN from the simple record, not the short ISSUER_RDN, is paired with the
		// serial here.
		assertEquals(0, mCmp.RevokeCertificate(4502, CA, aFourth.getValue(XDetailData.CERT_KEY_SIMPLE.ISSUER_RDN_FULL),
				aFourth.getValue(XDetailData.CERT_KEY_SIMPLE.SERIAL), HARD, 0, 1, 0, KEY, TestCerts.kdf(PW)));
		for (int i = 1; i <= 4; i++) {
			assertEquals("REVOKED", record("ref-" + i).getValue(XDetailData.CERT_KEY_SIMPLE.STATE));
			// After revocation the record state reads REVOKED and verifyCert returns a negative
			// value.
			assertTrue(mCerts.verifyCert(HARD, 2, subject("ref-" + i), 0) < 0);
		}
	}
}
