/*
 * Tests CertMgr on two media, HARD and REMOVABLE, with certificates made by TestCerts: listing and
 * searching the stored tree, importing from PFX and DER files, exporting to PFX and raw bytes,
 * deleting, checking and changing passwords, checking the owner's ID number, and checking
 * validity, trust and the key pair. Several calls come in a String, a byte-array and a KDF form,
 * and each form is run to show they agree. A failure returns a negative value, and its cause is
 * read back afterwards through lastErrCode.
 */
package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nortevia.xecure.TestCerts;
import com.nortevia.xecure.TestCerts.Made;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XErrorCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.interfaces.RSAPrivateKey;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CertMgrTest {

	/**
	 * Media IDs are the location constants plus one; for REMOVABLE this gives 101, the value
	 * getMediaList reports.
	 */
	private static final int HARD = XErrorCode.XWCERT_LOCATION_HARD + 1;
	private static final int REMOVABLE = XErrorCode.XWCERT_LOCATION_REMOVABLE + 1;
	private static final String PW = TestCerts.PASSWORD;

	@Rule
	public TemporaryFolder mWork = new TemporaryFolder();
	private final CertMgr mCerts = CertMgr.getInstance();

	/**
	 * Error code of the last failed call as kept by XCoreUtil; each test reads it right after the
	 * call it belongs to.
	 */
	private static int lastError() {
		return XCoreUtil.getInstance().lastErrCode();
	}

	/**
	 * Searches with option 2 and parses with the record type that matches the level: level 5 gives
	 * the simple record, any other level the full one.
	 */
	private List<XDetailData> tree(int aMedia, int aSearch, int aLevel, String aValue, String aSerial) {
		return XDetailDataParser.parse(mCerts.getCertTree(aMedia, 2, aSearch, aLevel, aValue, aSerial), aLevel == 5 ? XDetailData.TYPE_CERT_SIMPLE : XDetailData.TYPE_CERT);
	}

	@Test
	public void listsSearchesAndFindsMediaAndPolicies() throws Exception {
		// Points external storage at a temp folder so the removable import writes there.
		XCoreUtil.getInstance().setExternalPath(mWork.newFolder("sdcard").getPath());
		Made aFirst = TestCerts.stored(HARD, "first", mWork.getRoot());
		Made aSecond = TestCerts.stored(HARD, "second", mWork.getRoot());
		Made aRemovable = TestCerts.stored(REMOVABLE, "removable", mWork.getRoot());

		// Search 0 with an empty value lists all certificates on HARD: the two stored there, not
		// the removable one.
		List<XDetailData> aAll = tree(HARD, 0, 0, "", null);
		assertEquals(2, aAll.size());
		// Search code 14 takes a subject DN and returns that certificate's full record.
		XDetailData aFull = tree(HARD, 14, 0, aSecond.subject, null).get(0);
		assertEquals(aSecond.subject, aFull.getValue(XDetailData.CERT_KEY.SUBJECT_RDN));
		assertEquals(aSecond.serial, aFull.getValue(XDetailData.CERT_KEY.SERIAL));
		assertEquals("VALID", aFull.getValue(XDetailData.CERT_KEY.STATE));
		// Search 24 takes the issuer DN together with the serial; the simple record's short
		// ISSUER_RDN shows only Test rather than the whole DN.
		XDetailData aSimple = tree(HARD, 24, 5, aFirst.issuer, aFirst.serial).get(0);
		assertEquals(aFirst.subject, aSimple.getValue(XDetailData.CERT_KEY_SIMPLE.SUBJECT_RDN));
		assertEquals("Test", aSimple.getValue(XDetailData.CERT_KEY_SIMPLE.ISSUER_RDN));
		assertEquals(TestCerts.POLICY, aSimple.getValue(XDetailData.CERT_KEY_SIMPLE.POLICY_ID));
		// Passing the subject where the issuer belongs matches nothing and returns an empty
		// string, not null.
		assertEquals("", mCerts.getCertTree(HARD, 2, 24, 5, aFirst.subject, aFirst.serial));

		// The first argument selects a location: 0 yields 1, 100 yields 101, and 200 yields null.
		assertEquals("1", mCerts.getMediaList(0, 0, 1));
		assertEquals("101", mCerts.getMediaList(100, 0, 1));
		assertNull(mCerts.getMediaList(200, 0, 1));
		// hasCertificate finds the removable certificate but not the HARD one, and null counts as
		// found.
		assertTrue(mCerts.hasCertificate(aRemovable.subject));
		assertFalse(mCerts.hasCertificate(aFirst.subject));
		assertTrue(mCerts.hasCertificate(null));
		assertEquals(TestCerts.POLICY, mCerts.getPolicyID(HARD, 2, aSecond.issuer, aSecond.serial));
		assertEquals(TestCerts.POLICY, mCerts.getPolicyIDWithSubjectDN(HARD, 2, aFirst.subject));
		// A subject held on another media gives null.
		assertNull(mCerts.getPolicyIDWithSubjectDN(HARD, 2, aRemovable.subject));
	}

	@Test
	public void importsFromPfxAndDerFilesInEachForm() throws Exception {
		Made aPfx = TestCerts.make("pfx", false);
		String aPfxPath = TestCerts.pfx(mWork.getRoot(), aPfx, "p12-pass");
		// The first password is the one the key is stored under on the media, and the second opens
		// the PFX; a wrong second one fails with INCORRECT_PWD.
		assertTrue(mCerts.importCert(HARD, PW, "wrong", aPfxPath, null, null, null, null) < 0);
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_INCORRECT_PWD, lastError());
		assertEquals(0, mCerts.importCert(HARD, PW, "p12-pass", aPfxPath, null, null, null, null));
		assertEquals(0, mCerts.verifyPassword(HARD, 0, aPfx.subject, PW));

		Made aDer = TestCerts.make("der", false);
		String[] aFiles = TestCerts.derFiles(mWork.newFolder("der"), aDer, PW);
		// Returns the subject read from the DER pair.
		assertEquals(aDer.subject, mCerts.importCertSubjectDN(HARD, aFiles[0], aFiles[1], null, null));
		// KDF form with DER files: the two PFX password slots are empty strings because no PFX is
		// read.
		assertEquals(0, mCerts.importCert(HARD, TestCerts.KDF_KEY, TestCerts.kdf(PW), "", "", aFiles[0], aFiles[1], null, null));

		Made aKdfPfx = TestCerts.make("kdf-pfx", false);
		String aKdfPfxPath = TestCerts.pfx(mWork.getRoot(), aKdfPfx, "p12-pass");
		assertEquals(0, mCerts.importCert(HARD, TestCerts.KDF_KEY, TestCerts.kdf(PW), TestCerts.kdf("p12-pass"), aKdfPfxPath, null, null, null, null));

		Made aWithDer = TestCerts.make("with-der", false);
		String[] aWithDerFiles = TestCerts.derFiles(mWork.newFolder("with-der"), aWithDer, PW);
		// A wrong key password fails, so the count below is four: pfx, der, kdf-pfx and with-der.
		assertTrue(mCerts.importCertificateWithDer(HARD, "wrong", aWithDerFiles[0], aWithDerFiles[1], null, null, 0) < 0);
		assertEquals(0, mCerts.importCertificateWithDer(HARD, TestCerts.KDF_KEY, TestCerts.kdf(PW), aWithDerFiles[0], aWithDerFiles[1], null, null, 0));
		assertEquals(4, tree(HARD, 0, 0, "", null).size());
	}

	@Test
	public void exportsAPfxAndTheRawFiles() throws Exception {
		Made aMade = TestCerts.make("export", false);
		String[] aFiles = TestCerts.derFiles(mWork.newFolder("in"), aMade, PW);
		Made aKm = TestCerts.make("km", false);
		String[] aKmFiles = TestCerts.derFiles(mWork.newFolder("km"), aKm, PW);
		// Imports a sign pair together with a KM pair, both under PW, so the raw export below has
		// all four files to return.
		assertEquals(0, mCerts.importCertificateWithDer(HARD, PW, aFiles[0], aFiles[1], aKmFiles[0], aKmFiles[1], 0));

		String[] aPaths = {new File(mWork.getRoot(), "a.pfx").getPath(), new File(mWork.getRoot(), "b.pfx").getPath(), new File(mWork.getRoot(), "c.pfx").getPath()};
		// All three forms must write a PFX that opens with p12, loaded back through the JDK PKCS12
		// KeyStore.
		assertEquals(0, mCerts.exportCert(HARD, aMade.subject, PW, "p12", aPaths[0]));
		assertEquals(0, mCerts.exportCert(HARD, aMade.subject, PW.getBytes(), "p12".getBytes(), aPaths[1]));
		assertEquals(0, mCerts.exportCert(HARD, aMade.subject, TestCerts.KDF_KEY, TestCerts.kdf(PW), TestCerts.kdf("p12"), aPaths[2]));
		for (String aPath : aPaths) {
			KeyStore aStore = KeyStore.getInstance("PKCS12");
			try (FileInputStream aIn = new FileInputStream(aPath)) {
				aStore.load(aIn, "p12".toCharArray());
			}
			String aAlias = aStore.aliases().nextElement();
			assertEquals(aMade.cert, aStore.getCertificate(aAlias));
			// Comparing the private exponents shows the stored key came out unchanged inside the
			// PFX.
			assertEquals(((RSAPrivateKey) aMade.pair.getPrivate()).getPrivateExponent(),
					((RSAPrivateKey) aStore.getKey(aAlias, "p12".toCharArray())).getPrivateExponent());
		}
		assertTrue(mCerts.exportCert(HARD, aMade.subject, "wrong", "p12", new File(mWork.getRoot(), "d.pfx").getPath()) < 0);
		// A failed export leaves no file behind.
		assertFalse(new File(mWork.getRoot(), "d.pfx").exists());

		assertEquals(0, mCerts.exportRawCert(HARD, aMade.subject));
		assertArrayEquals(aMade.cert.getEncoded(), mCerts.getExportRawSignCert());
		// The raw key comes back byte for byte as the imported file, still encrypted under PW.
		assertArrayEquals(Files.readAllBytes(new File(aFiles[1]).toPath()), mCerts.getExportRawSignKey());
		assertArrayEquals(aKm.cert.getEncoded(), mCerts.getExportRawKmCert());
		assertArrayEquals(Files.readAllBytes(new File(aKmFiles[1]).toPath()), mCerts.getExportRawKmKey());
		// An unknown subject clears the earlier raw export to an empty array instead of keeping it
		// or returning null.
		mCerts.exportRawCert(HARD, "CN=nobody");
		assertEquals(0, mCerts.getExportRawSignCert().length);
	}

	@Test
	public void deletesByIssuerAndSerialOrBySubject() throws Exception {
		Made aFirst = TestCerts.stored(HARD, "first", mWork.getRoot());
		Made aSecond = TestCerts.stored(HARD, "second", mWork.getRoot());
		// First's issuer with an altered serial matches nothing, so nothing is deleted.
		assertTrue(mCerts.deleteCertificate(HARD, 2, aFirst.issuer, aSecond.serial + "0") < 0);
		assertEquals(0, mCerts.deleteCertificate(HARD, 2, aFirst.issuer, aFirst.serial));
		assertEquals(1, tree(HARD, 0, 0, "", null).size());
		assertEquals(0, mCerts.deleteCertificateWithSubjectDN(HARD, 2, aSecond.subject));
		assertEquals("", mCerts.getCertTree(HARD, 2, 0, 0, "", null));
		// Deleting again fails and reports FILEOPEN.
		assertTrue(mCerts.deleteCertificateWithSubjectDN(HARD, 2, aSecond.subject) < 0);
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_FILEOPEN, lastError());
	}

	@Test
	public void checksAndChangesPasswordsInEachForm() throws Exception {
		Made aMade = TestCerts.stored(HARD, "pw", mWork.getRoot());
		byte[] aKey = TestCerts.KDF_KEY;
		assertEquals(0, mCerts.verifyPassword(HARD, 0, aMade.subject, PW));
		assertEquals(0, mCerts.verifyPassword(HARD, 0, aMade.subject, PW.getBytes()));
		// KDF forms, by subject or by issuer and serial, each taking KDF_KEY and the kdf hex.
		assertEquals(0, mCerts.verifyPassword(HARD, aMade.subject, aKey, TestCerts.kdf(PW)));
		assertEquals(0, mCerts.verifyPassword(HARD, aMade.issuer, aMade.serial, aKey, TestCerts.kdf(PW)));
		assertTrue(mCerts.verifyPassword(HARD, 0, aMade.subject, "wrong") < 0);
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_INCORRECT_PWD, lastError());

		// A refused change leaves the old password working.
		assertTrue(mCerts.changePassword(HARD, aMade.subject, "wrong", "pw-2") < 0);
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_INCORRECT_PWD, lastError());
		assertEquals(0, mCerts.verifyPassword(HARD, 0, aMade.subject, PW));

		assertEquals(0, mCerts.changePassword(HARD, aMade.subject, PW, "pw-2"));
		assertEquals(0, mCerts.changePassword(HARD, aMade.subject, "pw-2".getBytes(), "pw-3".getBytes()));
		// Each change starts from the password set by the one before, so all four forms must
		// succeed in order for pw-5 to verify at the end.
		assertEquals(0, mCerts.changePassword(HARD, aMade.subject, aKey, TestCerts.kdf("pw-3"), TestCerts.kdf("pw-4")));
		assertEquals(0, mCerts.changePassword(HARD, aMade.issuer, aMade.serial, aKey, TestCerts.kdf("pw-4"), TestCerts.kdf("pw-5")));
		assertTrue(mCerts.verifyPassword(HARD, 0, aMade.subject, PW) < 0);
		assertEquals(0, mCerts.verifyPassword(HARD, 0, aMade.subject, "pw-5"));
	}

	@Test
	public void checksTheOwnerByIdNumberInEachForm() throws Exception {
		Made aMade = TestCerts.stored(HARD, "owner", mWork.getRoot());
		byte[] aKey = TestCerts.KDF_KEY;
		String aId = TestCerts.ID_NUMBER;
		// The right ID number passes in every form, plain or KDF.
		assertEquals(0, mCerts.verifyCertOwner(HARD, 0, aMade.subject, PW, aId));
		assertEquals(0, mCerts.verifyCertOwner(HARD, 0, aMade.subject, PW.getBytes(), aId.getBytes()));
		assertEquals(0, mCerts.verifyCertOwner(HARD, aMade.subject, aKey, TestCerts.kdf(PW), TestCerts.kdf(aId)));
		assertEquals(0, mCerts.verifyCertOwner(HARD, aMade.issuer, aMade.serial, aKey, TestCerts.kdf(PW), TestCerts.kdf(aId)));
		// An ID one digit off fails with WRONG_VID, while a wrong password fails with
		// INCORRECT_PWD.
		assertTrue(mCerts.verifyCertOwner(HARD, 0, aMade.subject, PW, "8001011234568") < 0);
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_WRONG_VID, lastError());
		assertTrue(mCerts.verifyCertOwner(HARD, 0, aMade.subject, "wrong", aId) < 0);
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_INCORRECT_PWD, lastError());

		// Export, delete, then import from the PFX: the owner check still passes afterwards, so
		// what it needs survives the PFX round trip.
		String aPfx = new File(mWork.getRoot(), "owner.pfx").getPath();
		assertEquals(0, mCerts.exportCert(HARD, aMade.subject, PW, "p12", aPfx));
		assertEquals(0, mCerts.deleteCertificateWithSubjectDN(HARD, 2, aMade.subject));
		assertEquals(0, mCerts.importCert(HARD, PW, "p12", aPfx, null, null, null, null));
		assertEquals(0, mCerts.verifyCertOwner(HARD, 0, aMade.subject, PW, aId));
	}

	@Test
	public void checksValidityTrustAndTheKeyPair() throws Exception {
		Made aValid = TestCerts.stored(HARD, "valid", mWork.getRoot());
		Made aOther = TestCerts.stored(HARD, "other", mWork.getRoot());
		Made aExpired = TestCerts.make("expired", true);
		String[] aFiles = TestCerts.derFiles(mWork.newFolder("expired"), aExpired, PW);
		// The expired certificate still imports; its expiry shows only in verifyCert and in the
		// record state.
		assertEquals(0, mCerts.importCertificateWithDer(HARD, PW, aFiles[0], aFiles[1], null, null, 0));

		assertEquals(0, mCerts.verifyCert(HARD, 2, aValid.subject, 0));
		assertTrue(mCerts.verifyCert(HARD, 2, aExpired.subject, 0) < 0);
		assertEquals("EXPIRED", tree(HARD, 14, 5, aExpired.subject, null).get(0).getValue(XDetailData.CERT_KEY_SIMPLE.STATE));

		// Before the CA file is added no root is found and null comes back; after putCACert the CA
		// DN is returned.
		assertNull(mCerts.verifyRootCaCert(HARD, 0, aValid.subject));
		assertEquals(0, mCerts.putCACert(HARD, "test-ca", TestCerts.caCertFile(mWork.newFolder("ca"))));
		assertEquals("O=Test,CN=Test CA", mCerts.verifyRootCaCert(HARD, 0, aValid.subject));
		assertEquals(0, mCerts.verifyCert(HARD, 2, aValid.subject, 0));

		// A matching pair passes, and so does a pair written straight into the media folder
		// without an import.
		assertEquals(0, mCerts.checkValidCertPair(HARD, aValid.subject));
		Made aCopied = TestCerts.make("copied", false);
		// Stored files sit under the app's files directory in XecureCerts, then the media ID, with
		// one folder per certificate.
		File aStored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "XecureCerts/" + HARD);
		TestCerts.derFiles(new File(aStored, "copied"), aCopied, PW);
		assertEquals(0, mCerts.checkValidCertPair(HARD, aCopied.subject));
		// Putting the certificate where the key belongs makes the pair check fail with
		// RESULT_FAIL, and a missing key file fails with FILEOPEN.
		Files.write(new File(aStored, aValid.serial + "/signPri.key").toPath(), aValid.cert.getEncoded());
		assertTrue(mCerts.checkValidCertPair(HARD, aValid.subject) < 0);
		assertEquals(XErrorCode.XW_ERROR_RESULT_FAIL, lastError());
		new File(aStored, "copied/signPri.key").delete();
		assertTrue(mCerts.checkValidCertPair(HARD, aCopied.subject) < 0);
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_FILEOPEN, lastError());

		// Maps the short issuer name Test to a display name; only ISSUER_RDN is converted, while
		// ISSUER_RDN_FULL keeps the original DN.
		assertEquals(0, mCerts.setIssuerConvertTable("Test", "시험기관", "", 0));
		XDetailData aSimple = tree(HARD, 14, 5, aOther.subject, null).get(0);
		assertEquals("시험기관", aSimple.getValue(XDetailData.CERT_KEY_SIMPLE.ISSUER_RDN));
		assertNotEquals("시험기관", aSimple.getValue(XDetailData.CERT_KEY_SIMPLE.ISSUER_RDN_FULL));
	}
}
