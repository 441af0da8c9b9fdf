/*
 * Exercises ICCardMgr against a Robolectric mock IsoDep handle. The tests copy a stored
 * certificate onto the card with either a password or a KDF key, have the card make a key and
 * obtain a certificate for it, sign with a card slot, and build certificate records from DER
 * bytes. tapACard gives each test a fresh handle and a freshly stored certificate. signWithCard
 * ties the flows together: whatever was put in a slot is shown to be usable by signing with it and
 * checking the PKCS#7 through SignEnvelopMgr. Card calls report their outcome as strings, mostly a
 * status code followed by pipe-separated fields.
 */
package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.nortevia.xecure.TestCerts;
import com.nortevia.xecure.TestCerts.Made;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XErrorCode;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ICCardMgrTest {

	/**
	 * One past XErrorCode.XWCERT_LOCATION_HARD, used as the storage medium code for
	 * TestCerts.stored, CertMgr and the card calls.
	 */
	private static final int HARD = XErrorCode.XWCERT_LOCATION_HARD + 1;
	private static final byte[] PIN = "123456".getBytes();
	/**
	 * Passed unchanged to the card calls as the key type argument; PUBLIC_2048 goes only to the
	 * two copy calls.
	 */
	private static final byte KEY_2048 = 18;
	private static final byte PUBLIC_2048 = 64;
	private static final String AUTH = "auth.example.test";

	@Rule
	public TemporaryFolder mWork = new TemporaryFolder();
	/**
	 * JUnit builds a new test instance per method, so both managers start fresh in each test.
	 */
	private final ICCardMgr mCard = new ICCardMgr();
	private final SignEnvelopMgr mSign = new SignEnvelopMgr();
	private IsoDep mIsoDep;
	private Made mMade;

	@Before
	public void tapACard() throws Exception {
		// Builds a mock Tag from a fixed 4-byte id and a single tech entry and wraps it with
		// IsoDep.get; this runs before every test.
		mIsoDep = IsoDep.get(Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {3}, new Bundle[] {new Bundle()}, 0L));
		// Stores a key pair and certificate for "card holder" on HARD under the temporary folder;
		// mMade keeps the subject, serial, keys and certificate for later comparison.
		mMade = TestCerts.stored(HARD, "card holder", mWork.getRoot());
	}

	private XDetailData record() {
		// Looks up the stored certificate in CertMgr's tree by subject and parses the first
		// TYPE_CERT record, the form the copy calls take.
		return XDetailDataParser.parse(CertMgr.getInstance().getCertTree(HARD, 2, 14, 0, mMade.subject, null), XDetailData.TYPE_CERT).get(0);
	}

	/** Signs with the card's key and returns the signer's subject once the PKCS#7 verifies. */
	private String signWithCard(int aKeyIndex) throws Exception {
		// Signs "card data" with the key in the given slot. A "0" from verifySignedData means the
		// signature checks out, and getPlainData returning 1 with the original text shows the
		// content is attached.
		String aPkcs7 = mCard.encodePKCS7(mIsoDep, aKeyIndex, "card data".getBytes(), KEY_2048, (byte) 1, PIN);
		assertEquals("0", mSign.verifySignedData(aPkcs7, 0, null));
		String[] aPlain = new String[1];
		String[] aSerial = new String[1];
		assertEquals(1, mSign.getPlainData(aPkcs7, aPlain, aSerial));
		assertEquals("card data", aPlain[0]);
		// Reads the signer certificate carried in the PKCS#7 and returns its subject RDN, which
		// tells the caller which certificate sits in the slot.
		return new XDetailData(mSign.getCertInfoEx(aPkcs7, null, 0, 0, 0).trim(), XDetailData.TYPE_CERT).getValue(XDetailData.CERT_KEY.SUBJECT_RDN);
	}

	@Test
	public void copiesAStoredCertificateOntoTheCard() throws Exception {
		// With the right PIN and password the copy succeeds with status 0000, and the second field
		// is the slot that is later signed with.
		assertEquals("0000|1", mCard.copyCertToICCard(mIsoDep, PIN, record(), TestCerts.PASSWORD.getBytes(), HARD, KEY_2048, PUBLIC_2048, (byte) 1, AUTH, 8443));
		// A wrong PIN gives the card's status word, a message and a trailing count instead of a
		// slot.
		assertEquals("63C4|wrong PIN|4", mCard.copyCertToICCard(mIsoDep, "000000".getBytes(), record(), TestCerts.PASSWORD.getBytes(), HARD, KEY_2048, PUBLIC_2048, (byte) 1, AUTH, 8443));
		// A wrong certificate password fails while decoding the private key and comes back as a
		// bare message with no status field.
		assertEquals("decodePrivKey error", mCard.copyCertToICCard(mIsoDep, PIN, record(), "wrong".getBytes(), HARD, KEY_2048, PUBLIC_2048, (byte) 1, AUTH, 8443));
		// An empty auth server address with port 0 is refused with status 4098.
		assertEquals("4098|no auth server address or port", mCard.copyCertToICCard(mIsoDep, PIN, record(), TestCerts.PASSWORD.getBytes(), HARD, KEY_2048, PUBLIC_2048, (byte) 1, "", 0));
		// Same copy, but with a KDF key and a derived password in place of the raw password; this
		// copy lands in slot 2.
		assertEquals("0000|2", mCard.copyCertToICCardWithTranskey(mIsoDep, PIN, record(), HARD, KEY_2048, PUBLIC_2048, (byte) 1,
				TestCerts.KDF_KEY, TestCerts.kdf(TestCerts.PASSWORD), AUTH, 8443));
		// Both slots now sign as the stored certificate's subject, so each copy is usable on its
		// own.
		assertEquals(mMade.subject, signWithCard(1));
		assertEquals(mMade.subject, signWithCard(2));
		// A null record makes both copy variants fail with a -1111 status instead of throwing.
		assertTrue(mCard.copyCertToICCard(mIsoDep, PIN, null, TestCerts.PASSWORD.getBytes(), HARD, KEY_2048, PUBLIC_2048, (byte) 1, AUTH, 8443).startsWith("-1111|"));
		assertTrue(mCard.copyCertToICCardWithTranskey(mIsoDep, PIN, null, HARD, KEY_2048, PUBLIC_2048, (byte) 1,
				TestCerts.KDF_KEY, TestCerts.kdf(TestCerts.PASSWORD), AUTH, 8443).startsWith("-1111|"));
	}

	@Test
	public void issuesACertificateForAKeyMadeOnTheCard() throws Exception {
		// Has the card make a key and request a certificate for it from ca.example.test, using the
		// reference "ic-ref" and an authorisation code; success reports slot 1.
		String aResult = mCard.requestICCardCertificate(mIsoDep, PIN, KEY_2048, (byte) 1, KEY_2048, (byte) 1, 4502, "ca.example.test",
				"ic-ref", "auth-code", 0, "Test CA", "Test RA", 0, (byte) 1, AUTH, 8443);
		assertEquals("0000|1", aResult);
		// The issued subject is built from the reference as CN, the RA name as OU and the CA name
		// as O.
		assertEquals("CN=ic-ref,OU=Test RA,O=Test CA", signWithCard(1));
		// With an empty authorisation code the request fails, and the result starts with CMP
		// instead of a status code.
		assertTrue(mCard.requestICCardCertificate(mIsoDep, PIN, KEY_2048, (byte) 1, KEY_2048, (byte) 1, 4502, "ca.example.test",
				"ic-ref", "", 0, "Test CA", "Test RA", 0, (byte) 1, AUTH, 8443).startsWith("CMP"));
	}

	@Test
	public void signsWithTheCardsKey() throws Exception {
		// Fills slot 1 first; the result is not checked here because
		// copiesAStoredCertificateOntoTheCard covers it.
		mCard.copyCertToICCard(mIsoDep, PIN, record(), TestCerts.PASSWORD.getBytes(), HARD, KEY_2048, PUBLIC_2048, (byte) 1, AUTH, 8443);
		assertEquals(mMade.subject, signWithCard(1));
		// Slot 5 was never filled, so signing there returns status 6A88 and names the empty slot.
		assertEquals("6A88|no key in slot 5", mCard.encodePKCS7(mIsoDep, 5, "x".getBytes(), KEY_2048, (byte) 1, PIN));
	}

	@Test
	public void makesARecordFromCertificateBytes() throws Exception {
		// Mode 0 gives a full certificate record, read back here by subject RDN and serial.
		XDetailData aFull = new XDetailData(mCard.makeCertificateListFromByteArray(mMade.cert.getEncoded(), 0), XDetailData.TYPE_CERT);
		assertEquals(mMade.subject, aFull.getValue(XDetailData.CERT_KEY.SUBJECT_RDN));
		assertEquals(mMade.serial, aFull.getValue(XDetailData.CERT_KEY.SERIAL));
		// Mode 5 gives the simple record format, which carries the policy identifier.
		XDetailData aSimple = new XDetailData(mCard.makeCertificateListFromByteArray(mMade.cert.getEncoded(), 5), XDetailData.TYPE_CERT_SIMPLE);
		assertEquals(TestCerts.POLICY, aSimple.getValue(XDetailData.CERT_KEY_SIMPLE.POLICY_ID));
		// Bytes that do not parse as a certificate give null.
		assertNull(mCard.makeCertificateListFromByteArray(new byte[] {1, 2, 3}, 0));
	}

	@Test
	public void signsWithAKeyTakenFromTheCard() throws Exception {
		// Passes the private key's PKCS#8 encoding to both rebuild paths, once as raw bytes and
		// once Base64-encoded.
		byte[] aPkcs8 = mMade.pair.getPrivate().getEncoded();
		for (String aSigned : new String[] {ICCardMgr2.reBuilePKCS7("taken", aPkcs8), ICCardMgr2.reMakePKCS7("taken", Base64.getEncoder().encodeToString(aPkcs8))}) {
			// Each output is Base64 of CMS signed data; Bouncy Castle checks the first signer
			// against the matching public key.
			CMSSignedData aData = new CMSSignedData(Base64.getDecoder().decode(aSigned));
			SignerInformation aSigner = aData.getSignerInfos().getSigners().iterator().next();
			assertTrue(aSigner.verify(new JcaSimpleSignerInfoVerifierBuilder().build(mMade.pair.getPublic())));
			String[] aPlain = new String[1];
			String[] aSerial = new String[1];
			assertEquals(1, new SignEnvelopMgr().getPlainData(aSigned, aPlain, aSerial));
			assertEquals("taken", aPlain[0]);
			// The serial field comes back empty for signatures made this way.
			assertEquals("", aSerial[0]);
		}
		// Key bytes that are not valid PKCS#8 give null.
		assertNull(ICCardMgr2.reBuilePKCS7("taken", new byte[] {1, 2, 3}));
	}
}
