package com.nortevia.xecure.util;

public class XErrorCode {
    //Common Error
    public static final int XW_ERROR_RESULT_FAIL							= 2;
    public static final	int XW_ERROR_PLUGINS_SS_INVALIDSOCKET			   	= 10000001;
    public static final	int XW_ERROR_PLUGINS_SS_WINEXEC						= 10000002;
    public static final	int XW_ERROR_PLUGINS_SS_CONNECT						= 10000003;
    public static final	int XW_ERROR_PLUGINS_SS_SOCKET						= 10000004;
    public static final	int XW_ERROR_PLUGINS_SS_UNEXPECTEDDATA			   	= 10000005;
    public static final	int XW_ERROR_PLUGINS_SIGN_CANCEL						= 10000006;
    public static final	int XW_ERROR_PLUGINS_CERT_LV_CANCEL					= 10000007;
    public static final	int XW_ERROR_PLUGINS_PWD_CANCEL						= 10000008;
    public static final	int XW_ERROR_PLUGINS_DELETE_CERT_CANCEL				= 10000009;
    public static final	int XW_ERROR_PLUGINS_INSTALL_CERT_CANCEL			= 10000010;
    public static final	int XW_ERROR_PLUGINS_ENVELOP_CANCEL					= 10000011;
    public static final	int XW_ERROR_PLUGINS_INVALID_WEBBROWSER				= 10000012;
    public static final	int XW_ERROR_PLUGINS_INCORRECT_PWD					= 10000013;
    public static final	int XW_ERROR_PLUGINS_CERT_PWD_FAIL                 = 10000013;    // for BASIC prompt
    public static final	int XW_ERROR_PLUGINS_INPUT_NOTHING					= 10000014;
    public static final	int XW_ERROR_PLUGINS_DIFFRENT_PASSWORD				= 10000015;
    public static final	int XW_ERROR_PLUGINS_INPUT_LENGTH					= 10000016;
    public static final	int XW_ERROR_PLUGINS_WRONG_PASSWORD					= 10000017;
    public static final	int XW_ERROR_PLUGINS_WRONG_VID						= 10000018;
    public static final	int XW_ERROR_PLUGINS_INVALID_VID					= 10000019;
    public static final	int XW_ERROR_PLUGINS_HTMLFORM_COUNT				= 10000020;
    public static final	int XW_ERROR_PLUGINS_TRANSKEY_DECRYPT_FAIL			= 10000021;
    public static final	int XW_ERROR_PLUGINS_SHORT_PASSWORD				  	= 10000022;
    public static final	int XW_ERROR_PLUGINS_SELECTFILE					  	= 10000101;	//  - Select a download file.
    public static final	int XW_ERROR_PLUGINS_SELECTFILE_CANCEL				= 10000102;
    public static final	int XW_ERROR_PLUGINS_DOWNLOADFILE_SELECT			= 10000103;
    public static final	int XW_ERROR_PLUGINS_NOT_SUPPORTED_FUNCTION			= 10000104;	//  - 지원하지 않는 기능
    public static final	int XW_ERROR_PLUGINS_ONLY_VISTA					  	= 10000105;
    public static final	int XW_ERROR_PLUGINS_FILE_CERT_CANCEL				= 10000106;
    public static final	int XW_ERROR_PLUGINS_FILE_INCORRECT_PWD				= 10000107;
    public static final	int XW_ERROR_PLUGINS_FILE_CANCEL_PWD				= 10000108;
    public static final	int XW_ERROR_PLUGINS_CANCEL_DIR_SELECT				= 10000109;
    public static final	int XW_ERROR_PLUGINS_DIR_SELECT						= 10000110;
    public static final	int XW_ERROR_PLUGINS_INPUTNULL						= 10000111;
    public static final	int XW_ERROR_PLUGINS_INPUTBIGPARAM					= 10000112;
    public static final	int XW_ERROR_PLUGINS_INVALIDARG						= 10000113;
    public static final	int XW_ERROR_PLUGINS_FILEOPEN						= 10000114;
    public static final	int XW_ERROR_PLUGINS_FILESIGN_CANCEL				= 10000115;
    public static final	int XW_ERROR_PLUGINS_FILE_ENVELOP_CANCEL			= 10000116;
    public static final	int XW_ERROR_PLUGINS_FILE_DEENVELOP_CANCEL			= 10000117;
    public static final	int XW_ERROR_PLUGINS_FILE_DEENVELOP_FAIL			= 10000118;
    public static final	int XW_ERROR_PLUGINS_FILE_VERIFY_FAIL				= 10000119;
    public static final	int XW_ERROR_PLUGINS_PKCS11_SELECT_CANCEL			= 10000120;
    public static final	int XW_ERROR_PLUGINS_PKCS11_INPUT_CANCEL			= 10000121;
    public static final	int XW_ERROR_PLUGINS_PKCS11_INCORRECT_PASSWORD		= 10000122;
    public static final	int XW_ERROR_PLUGINS_PASSWORDS_DO_NOT_MATCH_EACH_OTHER 	= 10000123;
    public static final	int XW_ERROR_PLUGINS_STRING_NUMBER_PASSWORD			= 10000124;
    public static final	int XW_ERROR_PLUGINS_INPUT_PKCS11_PASSWORD			= 10000125;
    public static final	int XW_ERROR_PLUGINS_RESTART_PROGRAM				= 10000126;
    public static final	int XW_ERROR_PLUGINS_INPUT_CERT_PASSWORD			= 10000127; //  - for Basic Prompt
    public static final	int XW_ERROR_PLUGINS_INPUT_NEW_PASSWORD				= 10000128; //  - for Renew Certificate
    public static final	int XW_ERROR_PLUGINS_INPUT_SSN_OR_BN				= 10000129;
    public static final	int XW_ERROR_PLUGINS_INPUT_WITHOUT_DASH_SYMBOL		= 10000130;
    public static final	int XW_ERROR_PLUGINS_INPUT_WITHOUT_SPACE			= 10000131;
    public static final	int XW_ERROR_PLUGINS_INPUT_SOCIAL_SECURITY_NUMBER	= 10000132;
    public static final	int XW_ERROR_PLUGINS_REQUESTED_TASK_IS_FAILED		= 10000133;
    public static final	int XW_ERROR_PLUGINS_REQUESTED_TASK_IS_CANCELED		= 10000134;
    public static final	int XW_ERROR_PLUGINS_INCORRECT_CONFIRM_PASSWORD		= 10000135;
    public static final	int XW_ERROR_PLUGINS_NEW_PASSWORD_EQUAL				= 10000136;
    public static final	int XW_ERROR_PLUGINS_SSN_SHOULD_BE_13_DIGITS		= 10000137;
    public static final	int XW_ERROR_PLUGINS_NOT_EXIST_SDCARD			    = 10000138;
    public static final	int XW_ERROR_PLUGINS_PKCS11_TOKEN_WILL_BE_LOCKED	= 10000139;
    public static final	int XW_ERROR_PLUGINS_PKCS11_TOKEN_INIT_FAILED		= 10000140;
    public static final	int XW_ERROR_PLUGINS_PKCS11_TOKEN_IS_LOCKED			= 10000141;
    public static final	int XW_ERROR_PLUGINS_PASSWORD_IS_WRONG				= 10000143;
    public static final	int XW_ERROR_PLUGINS_CONFIRMED_PASSWORD_DOES_NOT_MATCH	= 10000144;
    public static final	int XW_ERROR_PLUGINS_CONNECTION_IS_FINISHED			= 10000145;

    //Client SM Error
    public static final	int XW_ERROR_CLIENTSM_NOT_SUPPORTED_FUNCTION	   	   	= 20000007;


    // copy certificate error
    public static final	int XW_ERROR_PLUGINS_COPY_CERT_FAILED	   	   	= 21000403;



    public static final int FILEPICKER_MODE_OPEN               = 0;
    public static final int FILEPICKER_MODE_SAVE               = 1;
    public static final int FILEPICKER_MODE_GETFOLDER          = 2;
    public static final int FILEPICKER_MODE_OPENMULTIPLE       = 3;

    public static final int FILEPICKER_FILTER_ALL              = 0x0001;
    public static final int FILEPICKER_FILTER_HTML             = 0x0002;
    public static final int FILEPICKER_FILTER_TEXT             = 0x0004;
    public static final int FILEPICKER_FILTER_IMAGES           = 0x0008;
    public static final int FILEPICKER_FILTER_XML              = 0x0010;
    public static final int FILEPICKER_FILTER_XUL              = 0x0020;
    public static final int FILEPICKER_FILTER_APPS             = 0x0040;

    public static final int CONFIRMTYPE_FILESIGN  				= 1;
    public static final int CONFIRMTYPE_FILEENVELOP 			= 2;

    //==========================================================//
    //--------------------------------------------------------//
    // Select Cert Window Option
    public static final int SELECT_CERT_WINDOW_TYPE_SIGN			= 0;
    public static final int SELECT_CERT_WINDOW_TYPE_LOGIN			= 1;
    public static final int SELECT_CERT_WINDOW_TYPE_RENEW			= 2;
    public static final int SELECT_CERT_WINDOW_TYPE_ENVELOPE		= 3;
    public static final int SELECT_CERT_WINDOW_TYPE_DEENVELOPE		= 4;
    public static final int SELECT_CERT_WINDOW_TYPE_VERIFYVID		= 5;
    public static final int SELECT_CERT_WINDOW_TYPE_REVOKE		= 6;

    //--------------------------------------------------------------------------//
    // 전자서명 및 암호화 구조 관련 option
    public static final int FILE_SELECT_MULTI					= 0x00000001;	// 파일 다중 선택 허용여부
    public static final int FILE_UPDOWN_MULTI					= 0x00000010;	// 다중 업다운 허용여부
    public static final int FILE_PROGRESS_MODAL					= 0x00000020;	// 프로그래스 모달방식 설정
    public static final int FILE_NO_PROGRESS					= 0x00000040;	// 프로그래스 표시여부
    public static final int FILE_MULTI_CONTINEW					= 0x00000100;	// 파일 다중 업다운를 진행중 error 발생시 계속 진행할지 여부
    public static final int FILE_MULTI_BREAK					= 0x00000200;	// 파일 다중 업다운중 error 발생시 중지할지 여부

    //--------------------------------------------------------------------------//
    // 파일 다운 업 관련 option
    public static final int FILE_DOWNANDSAVE					= 0x00000001;	// 파일 최초 다운로드 저장후 설정한 경로로 저장.
    public static final int FILE_APP_EXECUTE					= 0x00000002;  	// 파일 다운 후 실행 할지 여부.(다중업다운인 경우 paht적용안됨.)
    public static final int FILE_SET_SAVEPATH					= 0x00000004;  	// 파일 다운 업 저장경로 설정 사용여부.
    public static final int FILE_DISABLE_AUTOEXECUTE			= 0x00000008;	// 다운로드된 파일에 대해 자동실행 금지 여부.

    //--------------------------------------------------------------------------//
    //전자서명 및 전자봉투 관련 option
    public static final int FILE_SIGN_ATTACH_CERT_CHAIN			= 0x00000001;	// 인증서 첨부 여부
    public static final int FILE_SIGN_ATTACH_CRL				= 0x00000002;	// 인증서 폐기목록(CRL) 첨부 여부
    public static final int FILE_SIGN_MULTI_CERT				= 0x00000004;	// 다중 인증서 첨부 여부
    public static final int FILE_SIGN_USE_SIGNEDATTRS			= 0x00000008;	// 전자서명시 signedAttrs 정보 사용 여부 설정
    public static final int FILE_SIGN_SAVE_TMP					= 0x00000010;	// 임시 디렉토리에 전자서명 파일 저장여부 설정
    public static final int FILE_SIGN_SAVE_SEL					= 0x00000020;	// 선택 디렉토리에 전자서명 파일 저장여부 설정
    public static final int FILE_SIGN_CMS_TYPE					= 0x00000040;	// 전자서명파일 특수문자 사용여부
    public static final int FILE_SIGN_SEPARATELY				= 0x00000080;	// 전자서명파일 생성시 분리서명 여부
    public static final int FILE_SIGN_VIEW_MATCHED_ONLY			= 0x00000100;	// 전자서명시 매칭된 인증서만 보여주기
    public static final int FILE_SIGN_NO_PROGRESS				= 0x00000200;	// 전자서명 프로그레스 표시 안함
    public static final int FILE_SIGN_VID_VERIFY				= 0x00000400;	// 전자서명시 VID 검증 요청
    public static final int FILE_DETACHED_OUTPUT_BASE64			= 0x00000800;	// 분리서명파일 base64로 만들기(기본값은 DER......)
    public static final int FILE_SIGN_DETACHED					= 0x00001000;	// Detached 방식 전자서명


    public static final int FILE_VERIFY_CERT					= 0x00000001;	// 서명인증서 검증 여부
    public static final int FILE_VERIFY_CERT_RFC2459			= 0x00000002;	// 서명인증서에 대한 RFC2459 규약에 대한 검증 여부
    public static final int FILE_VERIFY_CERT_CRL				= 0x00000004;	// 서명인증서에 대한 인증서 폐지 여부를 검증
    public static final int FILE_VERIFY_NO_EXTRACT_FILE			= 0x00000010;  	// 전자서명된 원본 파일 보기만 하고 지우기
    public static final int FILE_VERIFY_NO_SIGNADD				= 0x00000020;	// 서명파일 복사시 서명된 파일의 확장자를 변경하지 않음
    public static final int FILE_VERIFY_SAVE_TMP				= 0x00000040;	// 임시 디렉토리에 다운받은 서명파일의 원문을 저장함
    public static final int FILE_VERIFY_NO_PROGRESS				= 0x00000200;	// 프로그레스바 표시하지 않고 검증
    public static final int FILE_VERIFY_SAVE_FIXED_PATH 		= 0x00000800;	// 고정된 파일명으로 저장됨.
    public static final int FILE_VERIFY_DETACHED				= 0x00001000;	// 분리서명 다이얼로그를 사용
    public static final int FILE_VERIFY_DETACHED_MCURIX			= 0x00004000;	// MCURix OCX Detached Verify
    public static final int FILE_VERIFY_NO_SHOW_INFO			= 0x00010000;	// 분리서명 검증시 원본파일의 정보를 보지 않고 서명 정보값만 호출한다.

    //--------------------------------------------------------------------------//
    //전자서명 및 전자봉투 관련 option
    public static final int FILE_ENV_CERT_BASED					= 0x00000001;	// 인증서 기반 봉투 형태로 생성
    public static final int FILE_ENV_PWD_BASED					= 0x00000002;	// 패스워드 기반 봉투 형태로 생성
    public static final int FILE_ENV_MULTI_CERT_BASED			= 0x00000004;	// 다중 인증서 기반 형태로 생성
    public static final int FILE_ENV_CMS_TYPE					= 0x00000008;	// Cms type 규약 형태로 생성
    public static final int FILE_ENV_SAVE_TMP					= 0x00000010;	// 임시 디렉토리에 전자서명 파일 저장여부 설정
    public static final int FILE_ENV_SAVE_SEL					= 0x00000020;	// 선택 디렉토리에 전자서명 파일 저장여부 설정
    public static final int FILE_ENV_LOCAL_CERT_BASED			= 0x00000040;	// 로컬인증서 기반 봉투 형태로 생성
    public static final int FILE_ENV_VIEW_MATCHED_ONLY			= 0x00000100;	// 매칭된 인증서만 보여주기
    public static final int FILE_ENV_NO_PROGRESS				= 0x00000200;	// 프로그레스 표시 안함
    public static final int FILE_ENV_ENCODE_BASE64				= 0x00000400;	// 전자봉투 속도 개선을 위해 base64생성

    //--------------------------------------------------------------------------//
    // 전자봉투 복호화 관련 option
    public static final int FILE_DEENV_EXECUTE					= 0x00000001; 	// 복호화된 파일을 실행
    public static final int FILE_DEENV_SAVE_TMP					= 0x00000010; 	// 복호화된 파일을 임시 디렉토리에 저장
    public static final int FILE_DEENV_NO_PROGRESS				= 0x00000200; 	// 프로그래스 표시 안함
    public static final int FILE_DEENV_VIEW_MATCHED_ONLY_NO_MSG= 0x00000400;	//복호화 시 매칭된 인증서가 없는 경우 메시지 창을 출력하지 않음
    public static final int FILE_DEENV_FIXED_SAVE_PATH			= 0x00000800; 	// 지정된 파일명으로 저장

    //--------------------------------------------------------------------------//
    //압축 관련 option
    public static final int FILE_ZIP_SAVE_TMP					= 0x00000010;	// 임시 디렉토리에 압축 파일 저장여부 설정
    public static final int FILE_ZIP_SAVE_SEL					= 0x00000020;	// 선택 디렉토리에 압축 파일 저장여부 설정
    public static final int FILE_UNZIP_SAVE_TMP					= 0x00000010;	// 임시 디렉토리에 압축 해제 파일 저장여부 설정
    public static final int FILE_UNZIP_SAVE_SEL					= 0x00000020;	// 선택 디렉토리에 압축 해제 파일 저장여부 설정

    //--------------------------------------------------------------------------//
    //파일관련 option
    public static final int FILE_GETINFO_SIZE							= 0x00000001;	//파일 크기
    public static final int FILE_GETINFO_CREATE_TIME					= 0x00000002;	//파일 생성 시간
    public static final int FILE_GETINFO_LASTACCESS_TIME			 	= 0x00000003;	//파일 접근 시간 (최근 읽은 시간)
    public static final int FILE_GETINFO_LASTWRITE_TIME				 	= 0x00000004;	//파일 수정 시간

    //--------------------------------------------------------------------------//
    //공개키 암호화/복호화 관련 opition
    public static final int XW_ENV_CERT_BASED			 				= 0x00000001;	// 기본 암호화 형태(인증서 기반)로
    public static final int XW_ENV_PWD_BASED						 	= 0x00000002;	// 비밀번호 기반 설정
    public static final int XW_ENV_MULTI_CERT_BASED						= 0x00000004;	// 다중 인증서 기반 형태 설정
    public static final int XW_ENV_CMS_TYPE								= 0x00000008;	// CMS 형태(base64) 설정
    public static final int XW_ENV_LOCAL_CERT_BASED						= 0x00000040;	// 하드디스크 기반 인증서만 사용
    public static final int XW_ENV_VIEW_MATCHED_ONLY                    = 0x00000100;   // 매칭된 인증서만 표시
    // SaveMode
    public static final int XFA_OPMODE_READ					= 0x00000001;
    public static final int XFA_OPMODE_WRITE				= 0x00000002;
    public static final int XFA_OPMODE_SIGN					= 0x00000010;
    public static final int XFA_OPMODE_ENV					= 0x00000020;
    public static final int XFA_OPMODE_ENC					= 0x00000040;
    public static final int XFA_OPMODE_HASH					= 0x00000080;
    public static final int XFA_OPMODE_NEW					= 0x00000100;
    public static final int XFA_OPMODE_ADD					= 0x00000200;
    public static final int XFA_OPMODE_DEC					= 0x00000400;
    public static final int XFA_OPMODE_EXTRACT				= 0x00000800;
    // Location, Storage option
    public static final int XWCERT_LOCATION_HARD = 0;
    public static final int XWCERT_LOCATION_REMOVABLE = 100;
    public static final int XWCERT_LOCATION_ICCARD = 200;
    public static final int XWCERT_LOCATION_CSP = 300;
    public static final int XWCERT_LOCATION_PKCS11 = 400;
    public static final int XWCERT_LOCATION_USBTOKEN = 500;
    public static final int XWCERT_LOCATION_USBTOKEN_KB = 600;
    public static final int XWCERT_LOCATION_USBTOKEN_KIUP = 700;
    public static final int XWCERT_LOCATION_MPHONE = 800;
    public static final int XWCERT_LOCATION_YESSIGNM = 900;

    public static final int XWCERT_STORAGE_HARD = 1;
    public static final int XWCERT_STORAGE_REMOVABLE = 2;
    public static final int XWCERT_STORAGE_ICCARD = 4;
    public static final int XWCERT_STORAGE_CSP = 8;
    public static final int XWCERT_STORAGE_PKCS11 = 16;
    public static final int XWCERT_STORAGE_USBTOKEN = 32;
    public static final int XWCERT_STORAGE_USBTOKEN_KB = 64;
    public static final int XWCERT_STORAGE_USBTOKEN_KIUP = 128;
    public static final int XWCERT_STORAGE_MPHONE = 256;
    public static final int XWCERT_STORAGE_YESSIGNM = 512;

}
