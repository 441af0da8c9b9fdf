/*
 * Drives SignEnvelopMgr end to end, with Bouncy Castle as an independent checker. The tests cover
 * signing in every overload, verifying and extracting content and signer, enveloping to
 * certificates or passwords, and enveloping an ID number for a server. Before each test a fresh
 * certificate and key for "signer" is stored on the HARD medium. Signed and enveloped results are
 * Base64 CMS, so the helpers decode and open them directly. The calls also touch shared
 * singletons: a session address caches the password in CertMgr, and failures set XCoreUtil's last
 * error code.
 */
package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.nortevia.xecure.TestCerts;
import com.nortevia.xecure.TestCerts.Made;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XErrorCode;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.PasswordRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JcePasswordEnvelopedRecipient;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SignEnvelopMgrTest {

	/**
	 * One past XErrorCode.XWCERT_LOCATION_HARD, used as the medium code for storing and for every
	 * signing or enveloping call.
	 */
	private static final int HARD = XErrorCode.XWCERT_LOCATION_HARD + 1;
	private static final String PW = TestCerts.PASSWORD;
	private static final byte[] KEY = TestCerts.KDF_KEY;
	/**
	 * Session address for calls that should open or reuse a cached session.
	 */
	private static final String ADDRESS = "xgate://sso.example.test:443";

	@Rule
	public TemporaryFolder mWork = new TemporaryFolder();
	private final SignEnvelopMgr mMgr = new SignEnvelopMgr();
	private Made mMade;

	@Before
	public void storeACertificate() throws Exception {
		mMade = TestCerts.stored(HARD, "signer", mWork.getRoot());
	}

	/**
	 * Failing calls return only null or 0, so the reason is read from XCoreUtil's last error code.
	 */
	private static int lastError() {
		return XCoreUtil.getInstance().lastErrCode();
	}

	private static byte[] content(String aSigned) throws Exception {
		// Takes the encapsulated content straight out of the CMS structure without going through
		// SignEnvelopMgr.
		return (byte[]) new CMSSignedData(Base64.getDecoder().decode(aSigned)).getSignedContent().getContent();
	}

	private static String pem(X509Certificate aCert) throws Exception {
		// Builds PEM text for the envelope calls; the MIME Base64 encoder wraps the body into
		// lines.
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(aCert.getEncoded()) + "\n-----END CERTIFICATE-----\n";
	}

	private static String open(String aEnveloped, PrivateKey aKey) throws Exception {
		// Decrypts a certificate-based envelope with the recipient's private key through the first
		// recipient info, then decodes the result as UTF-8.
		return new String(new CMSEnvelopedData(Base64.getDecoder().decode(aEnveloped)).getRecipientInfos().getRecipients().iterator().next()
				.getContent(new JceKeyTransEnvelopedRecipient(aKey)), "UTF-8");
	}

	private void assertSigned(String aSigned, byte[] aContent) throws Exception {
		assertNotNull(aSigned);
		assertEquals("0", mMgr.verifySignedData(aSigned, 0, null));
		// ISO-8859-1 maps each byte to one char, so EUC-KR and UTF-8 content is compared byte for
		// byte.
		assertEquals(new String(aContent, "ISO-8859-1"), new String(content(aSigned), "ISO-8859-1"));
	}

	@Test
	public void signsInEveryFormAndCachesThePasswordUnderTheSession() throws Exception {
		String aSubject = mMade.subject;
		// The same text in two encodings: overloads without a charset sign the UTF-8 bytes, and
		// those given EUC-KR sign the EUC-KR bytes.
		byte[] aUtf8 = "안녕 hello".getBytes("UTF-8");
		byte[] aEucKr = "안녕 hello".getBytes("EUC-KR");
		assertSigned(mMgr.signDataCMS(1L, null, HARD, aSubject, PW, "안녕 hello", 0, 0), aUtf8);
		assertSigned(mMgr.signDataCMS(1L, null, HARD, aSubject, PW.getBytes(), "안녕 hello", 0, 0), aUtf8);
		assertSigned(mMgr.signDataCMS(1L, null, HARD, aSubject, PW.getBytes(), "안녕 hello", 0, 0, "EUC-KR"), aEucKr);
		// KDF overloads take the key plus the password derived with it in place of the plain
		// password; the overloads on the next two lines also take the issuer.
		assertSigned(mMgr.signDataCMS(1L, null, HARD, aSubject, KEY, TestCerts.kdf(PW), "안녕 hello", 0), aUtf8);
		assertSigned(mMgr.signDataCMS(1L, null, HARD, aSubject, KEY, TestCerts.kdf(PW), "안녕 hello", 0, "EUC-KR"), aEucKr);
		assertSigned(mMgr.signDataCMS(1L, null, HARD, aSubject, mMade.issuer, KEY, TestCerts.kdf(PW), "안녕 hello", 0), aUtf8);
		assertSigned(mMgr.signDataCMS(1L, null, HARD, aSubject, mMade.issuer, KEY, TestCerts.kdf(PW), "안녕 hello", 0, "EUC-KR"), aEucKr);
		assertSigned(mMgr.signDataAdd(1L, null, HARD, aSubject, PW, "added", 0, 0), "added".getBytes());
		assertSigned(mMgr.signDataAdd(1L, null, HARD, aSubject, PW.getBytes(), "added", 0, 0), "added".getBytes());
		// signFileInfo is given the session address, yet it caches nothing under it, as the
		// assertion two lines down checks.
		assertSigned(mMgr.signFileInfo(1L, ADDRESS, HARD, aSubject, mMade.issuer, PW.getBytes(), "file", 0), "file".getBytes());
		assertSigned(mMgr.signFileInfo(1L, ADDRESS, HARD, aSubject, mMade.issuer, KEY, TestCerts.kdf(PW), "file", 0), "file".getBytes());
		assertEquals("signFileInfo has nothing to do with the session", 0, CertMgr.getInstance().hasCachedData(1L, ADDRESS));

		// A wrong password gives null and sets the incorrect-password error.
		assertNull(mMgr.signDataCMS(1L, null, HARD, aSubject, "wrong", "x", 0, 0));
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_INCORRECT_PWD, lastError());

		// With an address but nothing cached yet, an empty password cannot sign.
		assertNull(mMgr.signDataCMS(1L, ADDRESS, HARD, aSubject, "", "x", 0, 0));
		// A successful sign with the real password caches it under session 1 and ADDRESS, so the
		// next call signs with an empty password.
		assertSigned(mMgr.signDataCMS(1L, ADDRESS, HARD, aSubject, PW, "first", 0, 0), "first".getBytes());
		assertEquals(1, CertMgr.getInstance().hasCachedData(1L, ADDRESS));
		assertSigned(mMgr.signDataCMS(1L, ADDRESS, HARD, aSubject, "", "cached", 0, 0), "cached".getBytes());
		// Clearing the address's cache brings the empty-password failure back.
		CertMgr.getInstance().clearCachedData(ADDRESS, 0);
		assertEquals(0, CertMgr.getInstance().hasCachedData(1L, ADDRESS));
		assertNull(mMgr.signDataCMS(1L, ADDRESS, HARD, aSubject, "", "x", 0, 0));
	}

	@Test
	public void verifiesAndExtractsTheContentAndSigner() throws Exception {
		String aSigned = mMgr.signDataCMS(1L, null, HARD, mMade.subject, PW, "hello world", 0, 0);
		String[] aPlain = new String[1];
		String[] aSerial = new String[1];
		// getPlainData returns 1 for attached content and fills in the text and the signer's
		// serial.
		assertEquals(1, mMgr.getPlainData(aSigned, aPlain, aSerial));
		assertEquals("hello world", aPlain[0]);
		assertEquals(mMade.serial, aSerial[0]);
		XDetailData aSigner = new XDetailData(mMgr.getCertInfoEx(aSigned, null, 0, 0, 0).trim(), XDetailData.TYPE_CERT);
		assertEquals(mMade.subject, aSigner.getValue(XDetailData.CERT_KEY.SUBJECT_RDN));

		byte[] aDer = Base64.getDecoder().decode(aSigned);
		String aDerText = new String(aDer, "ISO-8859-1");
		// Decoding as ISO-8859-1 makes the text index equal the byte offset, so this flips the low
		// bit of the content's first byte and the signature no longer matches.
		aDer[aDerText.indexOf("hello world")] ^= 1;
		String aChanged = Base64.getEncoder().encodeToString(aDer);
		// Tampered data verifies as -625 and yields no signer info; text that is not Base64 gives
		// -300, and Base64 that is not CMS gives -382.
		assertEquals("-625", mMgr.verifySignedData(aChanged, 0, null));
		assertNull(mMgr.getCertInfoEx(aChanged, null, 0, 0, 0));
		assertEquals("-300", mMgr.verifySignedData("not base64!", 0, null));
		assertEquals("-382", mMgr.verifySignedData("AAAA", 0, null));
		// getPlainData returns -1 for input it cannot parse.
		assertEquals(-1, mMgr.getPlainData("AAAA", aPlain, aSerial));

		// A detached, signer-less CMS built by Bouncy Castle carries no content, so getPlainData
		// returns 0.
		String aDetached = Base64.getEncoder().encodeToString(new CMSSignedDataGenerator().generate(new CMSProcessableByteArray("x".getBytes()), false).getEncoded());
		assertEquals(0, mMgr.getPlainData(aDetached, aPlain, aSerial));
	}

	@Test
	public void envelopesToACertificateOrAPassword() throws Exception {
		int[] aType = new int[1];
		String[] aSerial = new String[1];
		// Envelopes made from PEM and from a stored certificate must both open with the signer's
		// key and report the cert-based type and the recipient's serial.
		for (String aEnveloped : new String[] {mMgr.envelopeDataWithPEM("secret", 0, pem(mMade.cert)),
				mMgr.envelopeDataWithCert("secret", 0, String.valueOf(HARD), mMade.subject)}) {
			assertEquals("secret", open(aEnveloped, mMade.pair.getPrivate()));
			assertEquals(0, mMgr.getEnvelopeTypeAndCertSerial(aEnveloped, aType, aSerial));
			assertEquals(XErrorCode.XW_ENV_CERT_BASED, aType[0]);
			assertEquals(mMade.serial, aSerial[0]);
		}
		// The String, byte and KDF password variants must all open with the plain password under
		// the PKCS#5 scheme 2 UTF-8 conversion.
		for (String aEnveloped : new String[] {mMgr.envelopeDataWithPasswd("secret", 0, "env-pw"),
				mMgr.envelopeDataWithPasswd("secret", 0, "env-pw".getBytes()), mMgr.envelopeDataWithPasswd("secret", 0, KEY, TestCerts.kdf("env-pw"))}) {
			byte[] aPlain = new CMSEnvelopedData(Base64.getDecoder().decode(aEnveloped)).getRecipientInfos().getRecipients().iterator().next()
					.getContent(new JcePasswordEnvelopedRecipient("env-pw".toCharArray()).setPasswordConversionScheme(PasswordRecipient.PKCS5_SCHEME2_UTF8));
			assertEquals("secret", new String(aPlain, "UTF-8"));
			assertEquals(0, mMgr.getEnvelopeTypeAndCertSerial(aEnveloped, aType, aSerial));
			assertEquals(XErrorCode.XW_ENV_PWD_BASED, aType[0]);
			// A password envelope has no recipient certificate, so the serial is empty.
			assertEquals("", aSerial[0]);
		}
		// A subject not stored on the medium gives null; a string that is not CMS gives -1.
		assertNull(mMgr.envelopeDataWithCert("secret", 0, String.valueOf(HARD), "CN=nobody"));
		assertEquals(-1, mMgr.getEnvelopeTypeAndCertSerial("AAAA", aType, aSerial));
	}

	@Test
	public void envelopesTheIdNumberWithTheKeysRandom() throws Exception {
		// A second key pair and certificate play the server; only its private key can open the
		// results.
		Made aServer = TestCerts.make("server", false);
		String aPem = pem(aServer.cert);
		// The plaintext is the ID number, a $ and the hex of the signer key's random value.
		String aExpected = TestCerts.ID_NUMBER + "$" + TestCerts.hex(mMade.random);
		// No envelope is held before the first successful call.
		assertNull(mMgr.getVidInfo());
		// Without a prior setIdNum the call returns 0.
		assertEquals(0, mMgr.envelopIdNum(1L, ADDRESS, HARD, mMade.subject, PW, 0, aPem));

		assertEquals(1, mMgr.setIdNum(TestCerts.ID_NUMBER));
		assertEquals(1, mMgr.envelopIdNum(1L, ADDRESS, HARD, mMade.subject, PW, 0, aPem));
		assertEquals(aExpected, open(mMgr.getVidInfo(), aServer.pair.getPrivate()));
		assertEquals(1, mMgr.setIdNum(TestCerts.ID_NUMBER.getBytes()));
		assertEquals(1, mMgr.envelopIdNum(1L, ADDRESS, HARD, mMade.subject, PW.getBytes(), 0, aPem));
		assertEquals(aExpected, open(mMgr.getVidInfo(), aServer.pair.getPrivate()));
		assertEquals(1, mMgr.setIdNum(KEY, TestCerts.kdf(TestCerts.ID_NUMBER)));
		assertEquals(1, mMgr.envelopIdNum(1L, ADDRESS, HARD, mMade.subject, KEY, TestCerts.kdf(PW), aPem));
		assertEquals(aExpected, open(mMgr.getVidInfo(), aServer.pair.getPrivate()));
		assertEquals(1, mMgr.envelopIdNum(1L, ADDRESS, HARD, mMade.subject, mMade.issuer, KEY, TestCerts.kdf(PW), aPem));
		assertEquals(aExpected, open(mMgr.getVidInfo(), aServer.pair.getPrivate()));
		// This overload takes the random bytes directly, so {1, 2, 3} appears as 010203.
		assertEquals(1, mMgr.envelopIdNum(aPem, new byte[] {1, 2, 3}));
		assertEquals(TestCerts.ID_NUMBER + "$010203", open(mMgr.getVidInfo(), aServer.pair.getPrivate()));

		// A wrong password returns 0 and sets the password error, and the previous envelope stays
		// in place.
		String aBefore = mMgr.getVidInfo();
		assertEquals(0, mMgr.envelopIdNum(1L, ADDRESS, HARD, mMade.subject, "wrong", 0, aPem));
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_INCORRECT_PWD, lastError());
		assertEquals(aBefore, mMgr.getVidInfo());

		// With no PEM the call uses the server certificate of ADDRESS's session, shown by the
		// recipient serial matching it in lowercase hex.
		assertEquals(1, mMgr.envelopIdNum(1L, ADDRESS, HARD, mMade.subject, PW, 0, null));
		X509Certificate aSessionServer = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(SessionMgr.getInstance().getSessionServerCert(ADDRESS).getBytes()));
		int[] aType = new int[1];
		String[] aSerial = new String[1];
		mMgr.getEnvelopeTypeAndCertSerial(mMgr.getVidInfo(), aType, aSerial);
		assertEquals(aSessionServer.getSerialNumber().toString(16), aSerial[0]);
	}
}
