/*
 * Splits a multi-record string into XDetailData objects, one per record, all of the same data
 * type. Records are separated by a tab followed by a newline. For a source of a$b, tab-newline,
 * tab-newline, c, the split gives "a$b", "" and "c"; the empty middle record is skipped, leaving
 * two objects.
 */
package com.nortevia.xecure.util;

import java.util.ArrayList;

/**
 * 인증서 정보를 XDetailData 형태로 생성하여 가지고 있는 클래스입니다.<br>
 * 인증서 관련한 전체 데이터를 생성하거나 파싱하려면 이 클래스를 이용해야 합니다.
 */
public class XDetailDataParser {
	
	/**
	 * Private, so the class is used only through its static parse methods.
	 */
	private XDetailDataParser() {
	}
	
	public static ArrayList<XDetailData> parse(String source, int dataType) {
		
		ArrayList<XDetailData> result = new ArrayList<XDetailData>();
			
		String[] aItem = source.split("\t\n");
		
		for(int i = 0; i < aItem.length; i++) {
			
			if("".equals(aItem[i])) continue;
			
			XDetailData aXDetailData = new XDetailData(aItem[i], dataType);
			result.add(aXDetailData);
		}
		
		return result;
	}
	
	/**
	 * 인증서 상세보기를 위한 정보를 파싱하여 클래스 형태로 변환하는 기능의 함수
	 * @param source 인증서 데이터
	 * @param dataType 인증서 타입
	 * @param MediaID 미디어아이디
	 * @return XDetailData 목록
	 */
	public static ArrayList<XDetailData> parse(String source, int dataType, int MediaID) {
		
		ArrayList<XDetailData> result = new ArrayList<XDetailData>();
			
		String[] aItem = source.split("\t\n");
		
		for(int i = 0; i < aItem.length; i++) {
			
			if("".equals(aItem[i])) continue;
			
			// Works the same as the two-argument parse, except that each record also carries
			// MediaID.
			XDetailData aXDetailData = new XDetailData(aItem[i], dataType,MediaID);
			result.add(aXDetailData);
		}
		
		return result;
	}

}
