/*
 * Follows SessionMgr through one lifecycle of two sessions. The manager starts with no sessions,
 * gains one when BlockMgr encrypts for FIRST and another when SignEnvelopMgr signs for SECOND, and
 * then reports the list, detail, certificates, RDN and media for each address. Only the signing
 * session carries client-certificate data, so FIRST reports empty values. Deleting FIRST and
 * ending SECOND through XCoreUtil brings the list back to null.
 */
package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertEquals;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionMgrTest {

	private static final int HARD = XErrorCode.XWCERT_LOCATION_HARD + 1;
	private static final String FIRST = "xgate://first.example.test:443";
	private static final String SECOND = "xgate://second.example.test:443";

	@Rule
	public TemporaryFolder mWork = new TemporaryFolder();

	@Test
	public void listsDetailsAndEndsSignOnSessions() throws Exception {
		SessionMgr aSessions = SessionMgr.getInstance();
		// With no sessions yet, the list is null rather than empty.
		assertNull(aSessions.getSessionList());
		Made aMade = TestCerts.stored(HARD, "client", mWork.getRoot());
		// An encryption call addressed to FIRST opens a session with no client certificate
		// attached.
		BlockMgr.getInstance().blockEnc(1L, FIRST, "p", "x", "k", null);
		// Without a client certificate the PEM is empty and the media is -1.
		assertEquals("", aSessions.getSesisonClientCert(FIRST));
		assertEquals(-1, aSessions.getSessionClientMedia(FIRST));
		// Signing with the stored certificate for SECOND opens a second session that records the
		// signer's certificate, subject and medium.
		new SignEnvelopMgr().signDataCMS(1L, SECOND, HARD, aMade.subject, TestCerts.PASSWORD, "login", 0, 0);

		List<XDetailData> aList = XDetailDataParser.parse(aSessions.getSessionList(), XDetailData.TYPE_SESSION);
		// Entries come back in creation order, FIRST before SECOND.
		assertEquals(2, aList.size());
		assertEquals(FIRST, aList.get(0).getValue(XDetailData.SESSION_KEY.XGATE_ADDR));
		assertEquals(SECOND, aList.get(1).getValue(XDetailData.SESSION_KEY.XGATE_ADDR));
		assertEquals(aMade.subject, aList.get(1).getValue(XDetailData.SESSION_KEY.DN));
		assertEquals("client", aList.get(1).getValue(XDetailData.SESSION_KEY.CN));

		XDetailData aDetail = XDetailDataParser.parse(aSessions.getSessionDetail(SECOND), XDetailData.TYPE_SESSION_DETAIL).get(0);
		assertEquals(aMade.subject, aDetail.getValue(XDetailData.SESSION_DETAIL_KEY.SESSION_DETAIL_USER_CERT));
		// The start time has the form yyyy-MM-dd HH:mm:ss.
		assertTrue(aDetail.getValue(XDetailData.SESSION_DETAIL_KEY.SESSION_DETAIL_START_TIME).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assertTrue(aSessions.getSessionServerCert(SECOND).startsWith("-----BEGIN CERTIFICATE-----"));
		assertTrue(aSessions.getSesisonClientCert(SECOND).startsWith("-----BEGIN CERTIFICATE-----"));
		assertEquals(aMade.subject, aSessions.getSessionClientRDN(SECOND));
		assertEquals(HARD, aSessions.getSessionClientMedia(SECOND));
		assertNotEquals(aSessions.getSessionID(FIRST), aSessions.getSessionID(SECOND));

		// Deleting returns 1 the first time and 0 once the address has no session left.
		assertEquals(1, aSessions.deleteSession(FIRST));
		assertEquals(0, aSessions.deleteSession(FIRST));
		assertNull(aSessions.getSessionID(FIRST));
		// Ending the last session through XCoreUtil leaves SessionMgr empty, so the list is null
		// again.
		assertEquals(1, XCoreUtil.getInstance().endSession(SECOND));
		assertNull(aSessions.getSessionList());
	}
}
