/*
 * Parses records of $-separated fields, each ended by a tab and newline, into XDetailData entries.
 * It then checks field values and Korean labels looked up by key constant.
 */
package com.nortevia.xecure.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;

public class XDetailDataTest {

	@Test
	public void parsesRecordsAndLabelsEachPositionByItsKey() {
		// The input has three terminators, but one record is empty and the test expects 2 entries.
		// The second record, "VALID$$CN=b", has only three fields, so its later fields read as
		// empty strings.
		ArrayList<XDetailData> aList = XDetailDataParser.parse(
				"VALID$1.2.3$CN=a$Issuer$2030-01-01 00:00:00$CN=Issuer,O=X$1f\t\n\t\nVALID$$CN=b\t\n", XDetailData.TYPE_CERT_SIMPLE, 101);
		assertEquals(2, aList.size());
		XDetailData aFirst = aList.get(0);
		assertEquals(101, aFirst.getMediaID());
		assertEquals("CN=a", aFirst.getValue(XDetailData.CERT_KEY_SIMPLE.SUBJECT_RDN));
		assertEquals("주체", aFirst.getKeyText(XDetailData.CERT_KEY_SIMPLE.SUBJECT_RDN));
		assertEquals("Issuer", aFirst.getValue(XDetailData.CERT_KEY_SIMPLE.ISSUER_RDN));
		assertEquals("발급자", aFirst.getKeyText(XDetailData.CERT_KEY_SIMPLE.ISSUER_RDN));
		assertEquals("", aList.get(1).getValue(XDetailData.CERT_KEY_SIMPLE.POLICY_ID));
		assertEquals("", aList.get(1).getValue(XDetailData.CERT_KEY_SIMPLE.SERIAL));

		XDetailData aCert = new XDetailData(new String[] {"VALID"}, XDetailData.TYPE_CERT);
		assertEquals("주체 대체 이름", aCert.getKeyText(XDetailData.CERT_KEY.SUBJECT_ALT_NAME));
		assertEquals("키사용", aCert.getKeyText(XDetailData.CERT_KEY.KEY_USAGE_DESC));
		assertEquals("기본 규제", aCert.getKeyText(XDetailData.CERT_KEY.BASIC_CONSTRAINTS));
		// A key outside the defined constants gets an empty label.
		assertEquals("", aCert.getKeyText(99));
	}
}
