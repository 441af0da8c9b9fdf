/*
 * Holds one record of display data (a certificate, a session or a session detail) as an array of
 * values and a matching array of Korean labels. A constructor either splits a $-separated string
 * or copies a ready array, then setKeyTexts picks the labels for the data type. getKeyText and
 * getValue index both arrays by the same position, and the nested key classes name those positions
 * for each type.
 */
package com.nortevia.xecure.util;

/**
 * 인증서 정보를 가지고 있는 클래스입니다.
 */
public class XDetailData {

	/**
	 * Data type codes chosen at construction; each one selects the label array that setKeyTexts
	 * installs.
	 */
	public static final int TYPE_CERT = 0;
	public static final int TYPE_SESSION = 1;
	public static final int TYPE_SESSION_DETAIL = 2;
	public static final int TYPE_CERT_SIMPLE = 3;
	public static final int TYPE_USIM_CERT = 4;

	private String[] mValueArray = null;
	private String[] mKeyTextArray = null;
	private int mDataType = 0;
	/**
	 * Remains 0 unless the three-argument constructor supplied a media ID.
	 */
	private int mMediaID = 0;
	
	/**
	 * 인증서 상세보기 화면에 적용되는 데이터 종류 구분값입니다.
	 */
	public static class CERT_KEY {		
		/** 인증서 상태를 나타냅니다. */
		public static final int STATE = 0;
		/** 인증서 버전을 나타냅니다. */
		public static final int VERSION = STATE+1;
		/** 일련번호를 나타냅니다. */
		public static final int SERIAL = VERSION+1;
		/** 서명 알고리즘을 나타냅니다. */
		public static final int SIGNATURE_ALG_DESC = SERIAL+1;
		/** 발급자 DN을 나타냅니다. */
		public static final int ISSUER_RDN = SIGNATURE_ALG_DESC+1;
		/** 인증서 유효기간(시작)을 나타냅니다. */
		public static final int FROM = ISSUER_RDN+1;
		/** 인증서 유효기간(만료)을 나타냅니다. */
		public static final int TO = FROM+1;
		/** 인증서 주체를 나타냅니다. */
		public static final int SUBJECT_RDN = TO+1;
		/** 공개키 알고리즘을 나타냅니다. */
		public static final int SUBJECT_KEY_ALG_DESC = SUBJECT_RDN+1;
		/** 공개키를 가리킵니다. */
		public static final int SUBJECT_PUBLIC_KEY = SUBJECT_KEY_ALG_DESC+1;
		/** 전자서명을 나타냅니다. */
		public static final int SIGNATURE = SUBJECT_PUBLIC_KEY+1;
		/** 주체 키 식별자를 나타냅니다. */
		public static final int AUTHORITY_KEY_ID = SIGNATURE+1;
		/** 인증서 정책을 나타냅니다. */
		public static final int POLICY_ID = AUTHORITY_KEY_ID+1;
		/** 주체 대체 이름을 나타냅니다. */
		public static final int SUBJECT_ALT_NAME = POLICY_ID+1;
		/** 키 사용 용도를 나타냅니다. */
		public static final int KEY_USAGE_DESC = SUBJECT_ALT_NAME+1;
		/** 기관 상태를 나타냅니다.(EE, CA) */
		public static final int BASIC_CONSTRAINTS = KEY_USAGE_DESC+1;
		/** CRL 분배점을 가리킵니다. */
		public static final int CRL_DISTRIBUTION_POINTS = BASIC_CONSTRAINTS+1;
		/** 사용자 알림을 나타냅니다. */
		public static final int USER_NOTICE = CRL_DISTRIBUTION_POINTS+1;
		/** CPS 주소 정보를 나타냅니다. */
		public static final int CPS_URI = USER_NOTICE+1;
		/** 기관 정보 엑세스 주소를 나타냅니다. */
		public static final int AIAS = CPS_URI+1;
	}
	
	/**
	 * 인증서 SIMPLE 상세보기 화면에 적용되는 데이터 종류 구분값입니다.
	 */
	public static class CERT_KEY_SIMPLE {
		/** 인증서 상태를 나타냅니다. */
		public static final int STATE = 0;
		/**
		 * Position of the certificate policy in a simple-view record.
		 */
		public static final int POLICY_ID = STATE+1;
		/** 인증서 주체를 나타냅니다. */
		public static final int SUBJECT_RDN = POLICY_ID+1;
		/** 실제 공인인증센터를 나타냅니다.  */
		public static final int ISSUER_RDN = SUBJECT_RDN+1;
		/** 인증서 유효기간(만료)을 나타냅니다. */
		public static final int TO = ISSUER_RDN+1;
		/** 발급자 전체이름을 나타냅니다. */
		public static final int ISSUER_RDN_FULL = TO+1;
		/** 일련번호를 나타냅니다. */
		public static final int SERIAL = ISSUER_RDN_FULL+1;
	}
	
	/**
	 * USIM 인증서 상세보기 화면에 적용되는 데이터 종류 구분값입니다.
	 */
	public static class CERT_KEY_USIM {
		/** 인증서 상태를 나타냅니다. */
		public static final int STATE = 0;
		/**
		 * Position of the certificate policy in a USIM record.
		 */
		public static final int POLICY_ID = STATE+1;
		/** 인증서 주체를 나타냅니다. */
		public static final int SUBJECT_RDN = POLICY_ID+1;
		/** 발급기관을 나타냅니다. */
		public static final int ISSUER_NAME = SUBJECT_RDN+1;
		/** 인증서 유효기간(시작)을 나타냅니다. */
		public static final int FROM = ISSUER_NAME+1;
		/** 인증서 유효기간(만료)을 나타냅니다. */
		public static final int TO = FROM+1;
		/** 실제 공인인증센터를 나타냅니다.  */
		public static final int ISSUER_RDN = TO+1;
		/** 일련번호를 나타냅니다. */
		public static final int SERIAL = ISSUER_RDN+1;
	}
	
	/**
	 * 세션 상세보기 화면에 적용되는 데이터 종류 구분값입니다.
	 */
	public static class SESSION_KEY {
		/**
		 * Positions of values in a TYPE_SESSION record, in the order they appear in the source
		 * string.
		 */
		public static final int XGATE_ADDR = 0;
		public static final int DN = XGATE_ADDR +1;
		public static final int CN = DN+1;
	}
	
	/**
	 * Positions of values in a TYPE_SESSION_DETAIL record, matching the four labels setKeyTexts
	 * installs for that type.
	 */
	public static class SESSION_DETAIL_KEY {
		public static final int SESSION_DETAIL_STATE = 0;
		public static final int SESSION_DETAIL_START_TIME = SESSION_DETAIL_STATE+1;
		public static final int SESSION_DETAIL_SERVER_CERT = SESSION_DETAIL_START_TIME+1;
		public static final int SESSION_DETAIL_USER_CERT = SESSION_DETAIL_SERVER_CERT+1;
	}
	
	/**
	 * CERT, SESSION, SESSION_DETAIL 그룹별 정보를 파싱하여 갖고 있는 생성자입니다.
	 * @param source 파싱 대상 문자열
	 * @param aDataType 데이터의 종류
	 */
	public XDetailData(String source, int aDataType) {
		
		// The dollar sign is escaped because split takes a regular expression. Trailing empty
		// fields are dropped, so "a$b$$" yields two values and getLength may be less than the
		// label count.
		mValueArray = source.split("\\$");
		
		mDataType = aDataType;
		
		setKeyTexts(mDataType);
	}
	
	/**
	 * CERT 그룹별 정보를 파싱하여 갖고 있는 생성자입니다.
	 * @param source 파싱 대상 문자열
	 * @param aDataType 데이터의 종류
	 * @param aMediaID 미디어아이디
	 */
	public XDetailData(String source, int aDataType, int aMediaID) {
		
		// Parses the same way as the two-argument constructor, and also records the media ID that
		// getMediaID later returns.
		mValueArray = source.split("\\$");
		
		mDataType = aDataType;
		mMediaID = aMediaID;
		
		setKeyTexts(mDataType);
	}
	
	/**
	 * CERT, SESSION, SESSION_DETAIL 그룹별 값 배열을 복사하여 갖고 있는 생성자입니다.
	 * @param source 값 배열
	 * @param aDataType 데이터의 종류
	 */
	public XDetailData(String[] source, int aDataType) {
		int aIndexCount = 0;
		int aArrayLength = 0;
		
		// Copies element by element, so later changes to the caller's array do not affect this
		// record.
		aArrayLength = source.length;
		mValueArray = new String[aArrayLength];
		
		for(aIndexCount = 0; aIndexCount < aArrayLength; aIndexCount++) {
			mValueArray[aIndexCount] = source[aIndexCount];
		}
		
		mDataType = aDataType;
		
		setKeyTexts(mDataType);
	}
	
	private void setKeyTexts(int aDataType) {
		// A type code outside the five constants matches no case and leaves mKeyTextArray null.
		switch(aDataType) {
		case TYPE_CERT:
		// Labels are listed in display order, one per value position of a full certificate record.
		mKeyTextArray = new String[] {"상태",
				"버전",
				"일련번호",
				"서명 알고리즘",
				"발급자",
				"발급일",
				"만료일",
				"주체",
				"공개키 알고리즘",
				"공개키",
				"서명",
				"주체 키 식별자",
				"인증서 정책",
				"주체 대체 이름",
				"키사용",
				"기본 규제",
				"CRL 분배점",
				"사용자 알림",
				"CPS",
				"기관정보 액세스"
				};
		break;
		
		case TYPE_SESSION:
		mKeyTextArray = new String[] {"상태",
				"DN",
				"CN"
				};
		break;
		
		case TYPE_SESSION_DETAIL:
		mKeyTextArray = new String[] {"세션 상태",
				"연결 시간",
				"서버 인증서",
				"사용자 인증서"
				};
		break;
		
		case TYPE_CERT_SIMPLE:
			mKeyTextArray = new String[] {
					"상태",
					"인증서 정책",
					"주체",
					"발급자",
					"만료일",
					"발급자 전체이름",
					"일련번호"
					};
		break;
		
		case TYPE_USIM_CERT:
			mKeyTextArray = new String[] {
					"상태",
					"인증서 정책",
					"주체",
					"발급기관",
					"발급일",
					"만료일",
					"발급자",
					"일련번호"
					};
		break;
		}
	}
	
	/**
	 * 인덱스에 해당하는 KEY TEXT를 가져옵니다.
	 * @param key 인덱스
	 * @return KEY TEXT
	 */
	public String getKeyText(int key) {
		
		String ret = null;
		
		try {
			// Any index outside the label array yields an empty string instead of an exception.
			ret = mKeyTextArray[key];
		} catch(ArrayIndexOutOfBoundsException e) {
			ret = "";
		}
		
		return ret;
	}
	
	/**
	 * 인덱스에 해당하는 VALUE를 가져옵니다.
	 * @param key 인덱스
	 * @return VALUE
	 */
	public String getValue(int key) {
		
		String ret = null;
		
		try {
			// An index past the parsed values, such as a field dropped by split as a trailing
			// empty, yields an empty string.
			ret = mValueArray[key];
		} catch(ArrayIndexOutOfBoundsException e) {
			ret = "";
		}
		
		return ret;
	}
	
	/**
	 * VALUE 배열 크기를 구합니다.
	 * @return 배열 크기
	 */
	public int getLength() {
		// Counts the parsed values, not the labels; the two numbers can differ.
		return mValueArray.length;
	}
	
	/**
	 * 파싱된 VALUE 배열 데이터를 재생성하여 얻어옵니다.
	 * @return VALUE 배열
	 */
	public String[] getValueArray() {
		int aIndexCount = 0;
		int aArrayLength = 0;
		String[] aValueArray = null;
		
		aArrayLength = mValueArray.length;
		// Returns a fresh copy, so callers cannot change the values this record holds.
		aValueArray = new String[aArrayLength];
		
		for(aIndexCount = 0; aIndexCount < aArrayLength; aIndexCount++) {
			aValueArray[aIndexCount] = mValueArray[aIndexCount];
		}
		
		return aValueArray;
	}
	
	/**
	 * 현재 인스턴스로 지정된 종류의 데이터가 무엇인지 반환합니다.
	 * @return 데이터의 종류
	 */
	public int getDataType() {
		return mDataType;
	}
	
	/**
	 * 미디어아이디 값을 가져옵니다.
	 * @return 미디어아이디
	 */
	public int getMediaID(){
		return mMediaID;
	}
}
