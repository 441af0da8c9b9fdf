/*
 * Copies RSA keys and certificates onto an IC card reached over NFC IsoDep, has the card issue a
 * new certificate for a key pair it generates, and uses the card to sign. Each card method builds
 * a TokenControl on the given IsoDep, connects, verifies the PIN, then sends a series of Bundle
 * requests through Transmit, each keyed by REQUEST_ACTION. After every request it reads
 * RESULT_CODE, and any value other than "0000" ends the call. The two copy methods and the issuing
 * method also run MTKAuth mutual authentication before any key work. Results come back as
 * pipe-separated strings, and the instance fields keep the last token, codes and intermediate data
 * between calls.
 */
package com.nortevia.xecure.crypto;

import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.tmonet.mobiletoken.auth.MTKAuth;

import kr.or.kftc.mobiletoken_lib.device_control.TokenControl;
import kr.or.kftc.smartcard.SecurityToken;

/**
 * One instance holds a single mToken and a set of result fields that every card method overwrites,
 * so calls on the same instance must not overlap.
 */
public class ICCardMgr {

	final String TAG = SecurityToken.class.getSimpleName();
	private IsoDep isoDep;
	/**
	 * Replaced only when a card method gets a non-null IsoDep. With a null IsoDep the method
	 * reuses the token an earlier call left behind, or returns null if there is none.
	 */
	private TokenControl mToken = null;
	/**
	 * Holds the RESULT_CODE of the latest card response. "-1111" marks a caught exception, and on
	 * success it is rebuilt as "0000|" plus the slot index.
	 */
	private String ErrorCode = "1111";
	private String ErrorMessage = null;
	private String ErrorFinal = null;
	/**
	 * MODULUS and EXPONENT are filled from the GENERATE_KEY_PAIR response in
	 * requestICCardCertificate and combined into PUBLICKEY.
	 */
	private byte[] MODULUS = null;
	private byte[] EXPONENT = null;
	/**
	 * Card slot assigned by GENERATE_KEY_PAIR. The signature, the certificate push and
	 * PUT_CERTIFICATE_R all target this slot.
	 */
	private int KEY_INDEX;
	private byte[] PUBLICKEY = null;
	private byte[] MESSAGE = null;
	private byte[] CERTIFICATEDER = null;
	private byte[] mSignData = null;
	private byte[] aPublicCert = null;
	private byte[] aVidRandom = null;
	/**
	 * RETRY_COUNT from a failed VERIFY_PIN, returned as the third field of the result.
	 */
	private int mRetryCounter = 0;
	
	public ICCardMgr() {
		
	}
	
	/**
	 * Pure delegation to CoreWrapper with no card access, so it works without a connected token.
	 */
	public String makeCertificateListFromByteArray(byte[] pCertificateDER, int pContentLevel) {
		return CoreWrapper.makeCertificateListFromByteArray(pCertificateDER, pContentLevel);
	}

	/**
	 * Imports a locally stored signing certificate and its encrypted private key into the card.
	 * The certificate and key are exported for the subject RDN from pMediaID and the key is
	 * decrypted with pPassword. The private key goes in with STORE_PRIVATE_KEY, then the
	 * certificate's public key and the certificate go to the slot the card assigns. Results:
	 * "0000|index" on success, null when there is no token or Connect fails, "code|message" for
	 * card errors, a message alone for local failures, and "-1111|exception" when anything throws.
	 */
	public String copyCertToICCard(IsoDep pIsoDep, final byte[] pPin, 
			XDetailData pSelectedData, byte[] pPassword, 
			int pMediaID, final byte pPriKeyLength, final byte pPubKeyLength, final byte pSaveCertType, String mAuthAddr, int mAuthPort) {
		
		byte[] PRI_MODULUS = null;
		byte[] PRI_PRIVATE_EXPONENT = null;
		byte[] PRI_CRT_PRIME1 = null;
		byte[] PRI_CRT_PRIME2 = null;
		byte[] PRI_CRT_EXPONENT1 = null;
		byte[] PRI_CRT_EXPONENT2 = null; 
		byte[] PRI_CRT_COEFFICIENT = null;
		byte[] PUB_MODULUS = null;
		byte[] PUB_PUBLIC_EXPONENT = null;
		
		byte[] aCertificateDER = null;
		byte[] aKeyDER = null;
		
		String aSubjectRDN = null;
		String aSplitData = null;
		String[] aMetaDataArray = null;
		isoDep = pIsoDep;
		int aKeyIndex = 0;
		
		Bundle requestBundle = null;
		Bundle responseBundle = null;
		
		try {
			// A null pIsoDep keeps the mToken from an earlier call.
			if(isoDep != null) {
				mToken = new TokenControl(isoDep);
			}
			
			if(mToken == null) {
				return null;
			}
			
			if(mToken.Connect() == false) {
				return null;
			}
			
			// The same two bundles carry every request below. A put replaces an earlier key of the
			// same name, but keys left untouched, such as PIN, stay in the request for the later
			// actions.
			requestBundle = new Bundle();
			responseBundle = new Bundle();
			
			//VERIFY_PIN
			requestBundle.putString("REQUEST_ACTION", "VERIFY_PIN");
			requestBundle.putByteArray("PIN", pPin);
			mToken.Transmit(requestBundle, responseBundle);
			
			// A PIN failure returns three fields, e.g. "code|message|2" when RETRY_COUNT is 2.
			ErrorCode = responseBundle.getString("RESULT_CODE");
			if(ErrorCode.equals("0000") == false) {
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				mRetryCounter = responseBundle.getInt("RETRY_COUNT");
				ErrorFinal = ErrorCode + "|" + ErrorMessage + "|" + String.valueOf(mRetryCounter);
				return ErrorFinal;
			}

			// Mutual authentication has to pass before any local key material is read. A non-zero
			// result is cast to int for the code field of the result.
			MTKAuth aObj = new MTKAuth(mToken, mAuthAddr, mAuthPort);
			long mutualResult = aObj.mutualAuthenticate();
			if(mutualResult != 0) {
				ErrorMessage = aObj.getErrorMessage(mutualResult);
				ErrorFinal = String.valueOf((int)mutualResult) + "|" + ErrorMessage;
				return ErrorFinal;
			}
			
			// 1. 인증서, 개인키 파일 가져오기
			aSubjectRDN = pSelectedData.getValue(XDetailData.CERT_KEY.SUBJECT_RDN);
			aCertificateDER = CoreWrapper.getExportRawSignCert(pMediaID, aSubjectRDN);
			aKeyDER = CoreWrapper.getExportRawSignKey(pMediaID, aSubjectRDN);
			// An empty certificate or key export returns a message with no code field, while a
			// null export throws and ends up in the catch as "-1111|...".
			if(aCertificateDER.length < 1 || aKeyDER.length < 1) {
				ErrorFinal = "\uc778\uc99d\uc11c \ud30c\uc77c \uac00\uc838\uc624\uae30 \uc5d0\ub7ec";
				return ErrorFinal;
			}
			
			// 2. 개인키 decode
			aSplitData = CoreWrapper.decodePrivKey(aKeyDER, pPassword);
			
			// pPassword is wiped whether or not decoding succeeded, so the caller's array holds no
			// usable password after this call.
			if(pPassword != null) {
				XUtil.resetByteArray(pPassword); // 잔류메모리 해제
			}
			
			if(aSplitData == null || aSplitData.length() < 1) {
				ErrorFinal = "decodePrivKey error";
				return ErrorFinal;
			}
			
			// The decoded private key arrives as '|'-separated hex fields, read below in this
			// order: modulus, private exponent, prime1, prime2, exponent1, exponent2, coefficient.
			aMetaDataArray = aSplitData.split("\\|");
	
			if(aMetaDataArray.length < 6) {
				ErrorFinal = "decodePrivKey error";
				return ErrorFinal;
			}
			
			String aTemp = aMetaDataArray[0];
			
			if(aTemp == null) {
				ErrorFinal = "decodePriKey error";
				return ErrorFinal;
			}
			
			// Prepends a single "00" when the string is shorter than the target width: 512
			// characters when pPriKeyLength is 18, otherwise 256. For example, a 510-character
			// value becomes 512. A string two or more characters short is still short after this
			// step, and one at or above the target is unchanged.
			if (pPriKeyLength == 18) {
				if (aTemp.length() < 512) {
					aTemp = "00" + aTemp;
				}
			} else {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			}
			
			PRI_MODULUS = XUtil.hexStringToByteArray(aTemp);
			aTemp = aMetaDataArray[1];
			
			if(aTemp == null) {
				ErrorFinal = "decodePriKey error";
				return ErrorFinal;
			}
			
			if (pPriKeyLength == 18) {
				if (aTemp.length() < 512) {
					aTemp = "00" + aTemp;
				}
			} else {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			}

			PRI_PRIVATE_EXPONENT = XUtil.hexStringToByteArray(aTemp);
			aTemp = aMetaDataArray[2];
			
			if(aTemp == null) {
				ErrorFinal = "decodePriKey error";
				return ErrorFinal;
			}
			
			// The CRT parts use half the modulus target: 256 characters when pPriKeyLength is 18,
			// otherwise 128.
			if (pPriKeyLength == 18) {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			} else {
				if (aTemp.length() < 128) {
					aTemp = "00" + aTemp;
				}
			}

			PRI_CRT_PRIME1 = XUtil.hexStringToByteArray(aTemp);
			aTemp = aMetaDataArray[3];
			
			if(aTemp == null) {
				ErrorFinal = "decodePriKey error";
				return ErrorFinal;
			}
			
			if (pPriKeyLength == 18) {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			} else {
				if (aTemp.length() < 128) {
					aTemp = "00" + aTemp;
				}
			}

			PRI_CRT_PRIME2 = XUtil.hexStringToByteArray(aTemp);
			aTemp = aMetaDataArray[4];
			
			if(aTemp == null) {
				ErrorFinal = "decodePriKey error";
				return ErrorFinal;
			}
			
			if (pPriKeyLength == 18) {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			} else {
				if (aTemp.length() < 128) {
					aTemp = "00" + aTemp;
				}
			}

			PRI_CRT_EXPONENT1 = XUtil.hexStringToByteArray(aTemp);
			aTemp = aMetaDataArray[5];
			
			if(aTemp == null) {
				ErrorFinal = "decodePriKey error";
				return ErrorFinal;
			}
			
			if (pPriKeyLength == 18) {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			} else {	
				if (aTemp.length() < 128) {
					aTemp = "00" + aTemp;
				}
			}

			PRI_CRT_EXPONENT2 = XUtil.hexStringToByteArray(aTemp);
			aTemp = aMetaDataArray[6];
			
			if(aTemp == null) {
				ErrorFinal = "decodePriKey error";
				return ErrorFinal;
			}
			
			if (pPriKeyLength == 18) {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			} else {
				if (aTemp.length() < 128) {
					aTemp = "00" + aTemp;
				}
			}
			
			PRI_CRT_COEFFICIENT = XUtil.hexStringToByteArray(aTemp);
			
			// 3. 공개키 decode
			aSplitData = CoreWrapper.decodePubKey(aCertificateDER);
			
			// The certificate's public key is split the same way: field 0 is the modulus and field
			// 1 the public exponent.
			if(aSplitData == null || aSplitData.length() < 1) {
				ErrorFinal = "decodePubKey error";
				return ErrorFinal;
			}
			
			aMetaDataArray = aSplitData.split("\\|");
	
			if(aMetaDataArray.length < 1) {
				ErrorFinal = "decodePubKey error";
				return ErrorFinal;
			}
			
			aTemp = aMetaDataArray[0];
			if(aTemp == null) {
				ErrorFinal = "decodePubKey error";
				return ErrorFinal;
			}
			
			// The modulus target depends on pPubKeyLength, not on pPriKeyLength: 512 characters
			// when it is 64, otherwise 256.
			if (pPubKeyLength == 64) {
				if (aTemp.length() < 512) {
					aTemp = "00" + aTemp;
				}
			} else {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			}
			
			PUB_MODULUS = XUtil.hexStringToByteArray(aTemp);
			aTemp = aMetaDataArray[1];
			
			// The exponent gets one "00" when it is shorter than 8 characters, so a 6-character
			// value becomes 8. A null value is passed through unpadded.
			if(aTemp != null) {
				if (aTemp.length() < 8) {
					aTemp = "00" + aTemp;
				}
			}
			
			PUB_PUBLIC_EXPONENT = XUtil.hexStringToByteArray(aTemp);
			
			// Only the CRT parts are checked here, because the modulus and private exponent are
			// used only for small key-type values.
			if(PRI_CRT_PRIME1 == null || PRI_CRT_PRIME2 == null || PRI_CRT_EXPONENT1 == null ||
					PRI_CRT_EXPONENT2 == null || PRI_CRT_COEFFICIENT == null) {
				ErrorFinal = "\uacf5\uac1c\ud0a4 \ub610\ub294 \uac1c\uc778\uae30 decode \uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
				return ErrorFinal;
			}

			requestBundle.putString("REQUEST_ACTION", "STORE_PRIVATE_KEY");
			requestBundle.putByte("KEY_TYPE_LENGTH", pPriKeyLength);
			
			// With pPriKeyLength of 17 or more, the card receives the CRT components alone.
			if (pPriKeyLength < 17) {	// 2K Key 사용시 제거
				requestBundle.putByteArray("MODULUS", PRI_MODULUS);
				requestBundle.putByteArray("PRIVATE_EXPONENT", PRI_PRIVATE_EXPONENT);
			}
			
			requestBundle.putByteArray("CRT_PRIME1", PRI_CRT_PRIME1);
			requestBundle.putByteArray("CRT_PRIME2", PRI_CRT_PRIME2);
			requestBundle.putByteArray("CRT_EXPONENT1", PRI_CRT_EXPONENT1);
			requestBundle.putByteArray("CRT_EXPONENT2", PRI_CRT_EXPONENT2);
			requestBundle.putByteArray("CRT_COEFFICIENT", PRI_CRT_COEFFICIENT);
			mToken.Transmit(requestBundle, responseBundle);
			
			ErrorCode = responseBundle.getString("RESULT_CODE");
			if(ErrorCode.equals("0000") == false) {
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}
			
			// The slot index returned for the private key ties the public key and certificate to
			// the same slot. That is why these three requests must run in this order.
			aKeyIndex = responseBundle.getInt("KEY_INDEX");
			requestBundle.putString("REQUEST_ACTION", "STORE_PUBLIC_KEY");
			requestBundle.putInt("KEY_INDEX", aKeyIndex);
			requestBundle.putByte("KEY_LENGTH", pPubKeyLength);
			requestBundle.putByteArray("MODULUS", PUB_MODULUS);
			requestBundle.putByteArray("PUBLIC_EXPONENT", PUB_PUBLIC_EXPONENT);
			mToken.Transmit(requestBundle, responseBundle);
			
			ErrorCode = responseBundle.getString("RESULT_CODE");
			if(ErrorCode.equals("0000") == false) {
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}
			
			requestBundle.putString("REQUEST_ACTION", "PUSH_CERTIFICATE");
			requestBundle.putInt("CERTIFICATE_INDEX", aKeyIndex);
			requestBundle.putByte("CERTIFICATE_TYPE", pSaveCertType);
			// The certificate length goes alongside the full DER bytes.
			requestBundle.putInt("CERTIFICATE_LENGTH", aCertificateDER.length);
			requestBundle.putByteArray("CERTIFICATE", aCertificateDER);
			mToken.Transmit(requestBundle, responseBundle);
			
			ErrorCode = responseBundle.getString("RESULT_CODE");
			if(ErrorCode.equals("0000") == false) {
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}

			// The success result carries the slot index, e.g. "0000|3" when the card assigned slot
			// 3.
			ErrorCode = ErrorCode + "|" + String.valueOf(aKeyIndex);
			
			if (mToken != null) {
				mToken.Disconnect();
			}
			
			return ErrorCode;
		} catch (Exception e) {
			// Any exception, including a null RESULT_CODE, is reported as "-1111|" plus the
			// exception text.
			ErrorCode = "-1111";
			ErrorFinal = ErrorCode + "|" + e.toString();
			return ErrorFinal;
		}
	}
	
	/**
	 * Follows the same sequence and returns the same result formats as copyCertToICCard. The
	 * difference is that the private key is decrypted by decodePrivKeyWithKDF from pRandomValue
	 * and pEncryptedData, so no plain password is involved.
	 */
	public String copyCertToICCardWithTranskey(IsoDep pIsoDep, final byte[] pPin, XDetailData pSelectedData, int pMediaID,
			final byte pPriKeyLength, final byte pPubKeyLength, final byte pSaveCertType, byte[] pRandomValue, String pEncryptedData, String mAuthAddr, int mAuthPort) {
		
		byte[] PRI_MODULUS = null;
		byte[] PRI_PRIVATE_EXPONENT = null;
		byte[] PRI_CRT_PRIME1 = null;
		byte[] PRI_CRT_PRIME2 = null;
		byte[] PRI_CRT_EXPONENT1 = null;
		byte[] PRI_CRT_EXPONENT2 = null; 
		byte[] PRI_CRT_COEFFICIENT = null;
		byte[] PUB_MODULUS = null;
		byte[] PUB_PUBLIC_EXPONENT = null;
		
		byte[] aCertificateDER = null;
		byte[] aKeyDER = null;
		
		String aSubjectRDN = null;
		String aSplitData = null;
		String[] aMetaDataArray = null;
		// A null pIsoDep keeps the mToken from an earlier call.
		isoDep = pIsoDep;
		int aKeyIndex = 0;
		
		Bundle requestBundle = null;
		Bundle responseBundle = null;
		
		try {
			if(isoDep != null) {
				mToken = new TokenControl(isoDep);
			}
			
			if(mToken == null) {
				return null;
			}
			
			if(mToken.Connect() == false) {
				return null;
			}
			
			// Both bundles are reused for every action, so keys from earlier requests such as PIN
			// stay in the request.
			requestBundle = new Bundle();
			responseBundle = new Bundle();
			
			//VERIFY_PIN
			requestBundle.putString("REQUEST_ACTION", "VERIFY_PIN");
			requestBundle.putByteArray("PIN", pPin);
			mToken.Transmit(requestBundle, responseBundle);
			
			ErrorCode = responseBundle.getString("RESULT_CODE");
			if(ErrorCode.equals("0000") == false) {
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				mRetryCounter = responseBundle.getInt("RETRY_COUNT");
				ErrorFinal = ErrorCode + "|" + ErrorMessage + "|" + String.valueOf(mRetryCounter);
				return ErrorFinal;
			}

			MTKAuth aObj = new MTKAuth(mToken, mAuthAddr, mAuthPort);
			long mutualResult = aObj.mutualAuthenticate();
			if(mutualResult != 0) {
				ErrorMessage = aObj.getErrorMessage(mutualResult);
				ErrorFinal = String.valueOf((int)mutualResult) + "|" + ErrorMessage;
				return ErrorFinal;
			}

			// 1. 인증서, 개인키 파일 가져오기
			aSubjectRDN = pSelectedData.getValue(XDetailData.CERT_KEY.SUBJECT_RDN);
			aCertificateDER = CoreWrapper.getExportRawSignCert(pMediaID, aSubjectRDN);
			aKeyDER = CoreWrapper.getExportRawSignKey(pMediaID, aSubjectRDN);
			if(aCertificateDER.length < 1 || aKeyDER.length < 1) {
				ErrorFinal = "\uc778\uc99d\uc11c \ud30c\uc77c \uac00\uc838\uc624\uae30 \uc5d0\ub7ec";
				return ErrorFinal;
			}
			
			// 2. 개인키 decode
			aSplitData = CoreWrapper.decodePrivKeyWithKDF(aKeyDER, pRandomValue, pEncryptedData);
			
			// pRandomValue is cleared whether or not decoding succeeded, so a retry needs a fresh
			// value from the caller.
			if(pRandomValue != null) {
				XUtil.resetByteArray(pRandomValue); // 잔류메모리 해제
			}
			
			if(aSplitData == null || aSplitData.length() < 1) {
				ErrorFinal = "decodePrivKey error";
				return ErrorFinal;
			}
			
			// The field order and count match those of copyCertToICCard.
			aMetaDataArray = aSplitData.split("\\|");
	
			if(aMetaDataArray.length < 6) {
				ErrorFinal = "decodePrivKey error";
				return ErrorFinal;
			}
			
			String aTemp = aMetaDataArray[0];
			
			if(aTemp == null) {
				ErrorFinal = "decodePriKey error";
				return ErrorFinal;
			}
			
			// Same padding rule: one "00" when under 512 characters for pPriKeyLength 18,
			// otherwise under 256.
			if (pPriKeyLength == 18) {
				if (aTemp.length() < 512) {
					aTemp = "00" + aTemp;
				}
			} else {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			}
			
			PRI_MODULUS = XUtil.hexStringToByteArray(aTemp);
			aTemp = aMetaDataArray[1];
			
			if(aTemp == null) {
				ErrorFinal = "decodePriKey error";
				return ErrorFinal;
			}
			
			if (pPriKeyLength == 18) {
				if (aTemp.length() < 512) {
					aTemp = "00" + aTemp;
				}
			} else {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			}

			PRI_PRIVATE_EXPONENT = XUtil.hexStringToByteArray(aTemp);
			aTemp = aMetaDataArray[2];
			
			if(aTemp == null) {
				ErrorFinal = "decodePriKey error";
				return ErrorFinal;
			}
			
			// The CRT parts use 256 or 128 characters as their target.
			if (pPriKeyLength == 18) {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			} else {
				if (aTemp.length() < 128) {
					aTemp = "00" + aTemp;
				}
			}

			PRI_CRT_PRIME1 = XUtil.hexStringToByteArray(aTemp);
			aTemp = aMetaDataArray[3];
			
			if(aTemp == null) {
				ErrorFinal = "decodePriKey error";
				return ErrorFinal;
			}
			
			if (pPriKeyLength == 18) {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			} else {
				if (aTemp.length() < 128) {
					aTemp = "00" + aTemp;
				}
			}

			PRI_CRT_PRIME2 = XUtil.hexStringToByteArray(aTemp);
			aTemp = aMetaDataArray[4];
			
			if(aTemp == null) {
				ErrorFinal = "decodePriKey error";
				return ErrorFinal;
			}
			
			if (pPriKeyLength == 18) {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			} else {
				if (aTemp.length() < 128) {
					aTemp = "00" + aTemp;
				}
			}

			PRI_CRT_EXPONENT1 = XUtil.hexStringToByteArray(aTemp);
			aTemp = aMetaDataArray[5];
			
			if(aTemp == null) {
				ErrorFinal = "decodePriKey error";
				return ErrorFinal;
			}
			
			if (pPriKeyLength == 18) {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			} else {	
				if (aTemp.length() < 128) {
					aTemp = "00" + aTemp;
				}
			}

			PRI_CRT_EXPONENT2 = XUtil.hexStringToByteArray(aTemp);
			aTemp = aMetaDataArray[6];
			
			if(aTemp == null) {
				ErrorFinal = "decodePriKey error";
				return ErrorFinal;
			}
			
			if (pPriKeyLength == 18) {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			} else {
				if (aTemp.length() < 128) {
					aTemp = "00" + aTemp;
				}
			}
			
			PRI_CRT_COEFFICIENT = XUtil.hexStringToByteArray(aTemp);
			
			// 3. 공개키 decode
			aSplitData = CoreWrapper.decodePubKey(aCertificateDER);
			
			if(aSplitData == null || aSplitData.length() < 1) {
				ErrorFinal = "decodePubKey error";
				return ErrorFinal;
			}
			
			aMetaDataArray = aSplitData.split("\\|");
	
			if(aMetaDataArray.length < 1) {
				ErrorFinal = "decodePubKey error";
				return ErrorFinal;
			}
			
			aTemp = aMetaDataArray[0];
			if(aTemp == null) {
				ErrorFinal = "decodePubKey error";
				return ErrorFinal;
			}
			
			// The modulus width follows pPubKeyLength: 512 characters for 64, otherwise 256.
			if (pPubKeyLength == 64) {
				if (aTemp.length() < 512) {
					aTemp = "00" + aTemp;
				}
			} else {
				if (aTemp.length() < 256) {
					aTemp = "00" + aTemp;
				}
			}
			
			PUB_MODULUS = XUtil.hexStringToByteArray(aTemp);
			aTemp = aMetaDataArray[1];
			
			if(aTemp != null) {
				if (aTemp.length() < 8) {
					aTemp = "00" + aTemp;
				}
			}
			
			PUB_PUBLIC_EXPONENT = XUtil.hexStringToByteArray(aTemp);
			
			if(PRI_CRT_PRIME1 == null || PRI_CRT_PRIME2 == null || PRI_CRT_EXPONENT1 == null ||
					PRI_CRT_EXPONENT2 == null || PRI_CRT_COEFFICIENT == null) {
				ErrorFinal = "\uacf5\uac1c\ud0a4 \ub610\ub294 \uac1c\uc778\uae30 decode \uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
				return ErrorFinal;
			}

			requestBundle.putString("REQUEST_ACTION", "STORE_PRIVATE_KEY");
			requestBundle.putByte("KEY_TYPE_LENGTH", pPriKeyLength);
			
			// Only small key-type values send the modulus and private exponent; 17 and above send
			// the CRT parts alone.
			if (pPriKeyLength < 17) {	// 2K Key 사용시 제거
				requestBundle.putByteArray("MODULUS", PRI_MODULUS);
				requestBundle.putByteArray("PRIVATE_EXPONENT", PRI_PRIVATE_EXPONENT);
			}
			
			requestBundle.putByteArray("CRT_PRIME1", PRI_CRT_PRIME1);
			requestBundle.putByteArray("CRT_PRIME2", PRI_CRT_PRIME2);
			requestBundle.putByteArray("CRT_EXPONENT1", PRI_CRT_EXPONENT1);
			requestBundle.putByteArray("CRT_EXPONENT2", PRI_CRT_EXPONENT2);
			requestBundle.putByteArray("CRT_COEFFICIENT", PRI_CRT_COEFFICIENT);
			mToken.Transmit(requestBundle, responseBundle);
			
			ErrorCode = responseBundle.getString("RESULT_CODE");
			if(ErrorCode.equals("0000") == false) {
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}
			
			// The slot assigned here is reused for the public key and the certificate that follow.
			aKeyIndex = responseBundle.getInt("KEY_INDEX");
			requestBundle.putString("REQUEST_ACTION", "STORE_PUBLIC_KEY");
			requestBundle.putInt("KEY_INDEX", aKeyIndex);
			requestBundle.putByte("KEY_LENGTH", pPubKeyLength);
			requestBundle.putByteArray("MODULUS", PUB_MODULUS);
			requestBundle.putByteArray("PUBLIC_EXPONENT", PUB_PUBLIC_EXPONENT);
			mToken.Transmit(requestBundle, responseBundle);
			
			ErrorCode = responseBundle.getString("RESULT_CODE");
			if(ErrorCode.equals("0000") == false) {
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}
			
			requestBundle.putString("REQUEST_ACTION", "PUSH_CERTIFICATE");
			requestBundle.putInt("CERTIFICATE_INDEX", aKeyIndex);
			requestBundle.putByte("CERTIFICATE_TYPE", pSaveCertType);
			requestBundle.putInt("CERTIFICATE_LENGTH", aCertificateDER.length);
			requestBundle.putByteArray("CERTIFICATE", aCertificateDER);
			mToken.Transmit(requestBundle, responseBundle);
			
			ErrorCode = responseBundle.getString("RESULT_CODE");
			if(ErrorCode.equals("0000") == false) {
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}

			// The result has the form "0000|index".
			ErrorCode = ErrorCode + "|" + String.valueOf(aKeyIndex);
			
			if (mToken != null) {
				mToken.Disconnect();
			}
			
			return ErrorCode;
		} catch (Exception e) {
			ErrorCode = "-1111";
			ErrorFinal = ErrorCode + "|" + e.toString();
			return ErrorFinal;
		}
	}
		
	/**
	 * Obtains a new certificate for a key pair generated on the card. The card generates the pair
	 * and returns its modulus, exponent and slot, and CoreWrapper builds the public key and a POPO
	 * message from them. The card signs that message, and the public key and signature go to the
	 * CA at pCAaddr and pCAport with pRefNum and pAuthCode. The issued DER is then pushed into the
	 * same slot, followed by a VID random value. The result is "0000|index" on success.
	 */
	public String requestICCardCertificate(IsoDep pIsoDep, final byte[] pPin, final byte pGenerateKeyTypeLength,
			final byte pPurpose, final byte pSignKeyLength, final byte pMechanism, int pCAport, String pCAaddr, String pRefNum, String pAuthCode,
			int pOption, String pCAName, String pRAName, int pCAType, final byte pSaveCertficateType, String mAuthAddr, int mAuthPort) {

		// A null pIsoDep keeps the mToken from an earlier call.
		isoDep = pIsoDep;
		try {
			if(isoDep != null) {
				mToken = new TokenControl(isoDep);
			}
			
			if(mToken == null) {
				return null;
			}
			
			if(mToken.Connect() == false) {
				return null;
			}
			
			Bundle requestBundle = new Bundle();
			Bundle responseBundle = new Bundle();
			
			requestBundle.putString("REQUEST_ACTION", "VERIFY_PIN");
			requestBundle.putByteArray("PIN", pPin);
			mToken.Transmit(requestBundle, responseBundle);
			
			// PIN and mutual-auth failures return without disconnecting; from key generation on,
			// every exit closes the session first.
			ErrorCode = responseBundle.getString("RESULT_CODE");
			if(ErrorCode.equals("0000") == false) {
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				mRetryCounter = responseBundle.getInt("RETRY_COUNT");
				ErrorFinal = ErrorCode + "|" + ErrorMessage + 
						"|" + String.valueOf(mRetryCounter);
				return ErrorFinal;
			}

			MTKAuth aObj = new MTKAuth(mToken, mAuthAddr, mAuthPort);
			long mutualResult = aObj.mutualAuthenticate();
			if(mutualResult != 0) {
				ErrorMessage = aObj.getErrorMessage(mutualResult);
				ErrorFinal = String.valueOf((int)mutualResult) + "|" + ErrorMessage;
				return ErrorFinal;
			}

			//GENERATE_KEY_PAIR
			requestBundle.putString("REQUEST_ACTION", "GENERATE_KEY_PAIR");
			// The card creates the key pair itself, so no private key leaves the device on this
			// path.
			requestBundle.putByte("KEY_TYPE_LENGTH", pGenerateKeyTypeLength);
			requestBundle.putByte("PURPOSE", pPurpose);
			mToken.Transmit(requestBundle, responseBundle);
	

			ErrorCode = responseBundle.getString("RESULT_CODE");
			if(ErrorCode.equals("0000") == false) {
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				if(mToken != null) {
					mToken.Disconnect();
				}
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}

			MODULUS = responseBundle.getByteArray("MODULUS");
			EXPONENT = responseBundle.getByteArray("EXPONENT");

			//KeyPair Generate 시 각 MODULUS와 EXPONENET를 결합한다.
			try{
				// The card returns the public key as separate modulus and exponent. makePublicKey
				// combines them into the form that the POPO and CA steps take.
				PUBLICKEY = CoreWrapper.makePublicKey(MODULUS, EXPONENT);
			}catch(Exception e){
				if(mToken != null) {
					mToken.Disconnect();
				}
				ErrorFinal = "makePublicKey Error";
				return ErrorFinal;
			}
			
			// Read from responseBundle, which still holds the key-generation response because no
			// Transmit has run since.
			KEY_INDEX = responseBundle.getInt("KEY_INDEX");

			//POPO Singing Key 만들기
			try{
				// The POPO message depends on both the new public key and pCAType.
				MESSAGE = CoreWrapper.makePOPOSigningKey(PUBLICKEY, pCAType);
			}catch(Exception e){
				if(mToken != null) {
					mToken.Disconnect();
				}
				ErrorFinal = "makePOPOSigningKey Error";
				return ErrorFinal;
			}

			//SIGN 만들기
			requestBundle.putString("REQUEST_ACTION", "GENERATE_SIGNATURE");
			// The card signs MESSAGE with the key in the newly generated slot, and that signature
			// goes to the CA together with PUBLICKEY.
			requestBundle.putInt("CERTIFICATE_INDEX", KEY_INDEX);
			requestBundle.putByteArray("TO_BE_SIGNED_DATA", MESSAGE);
			requestBundle.putByte("KEY_LENGTH", pSignKeyLength);
			requestBundle.putByte("MECHANISM", pMechanism);
			mToken.Transmit(requestBundle, responseBundle);
			
			ErrorCode = responseBundle.getString("RESULT_CODE");
			if(ErrorCode.equals("0000") == false) {
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				if(mToken != null) {
					mToken.Disconnect();
				}
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}
			
			mSignData = responseBundle.getByteArray("SIGNATURE");
			
			// An empty SIGNATURE ends the call with only the current code, which is "0000" at this
			// point, and no slot index.
			if (mSignData == null || mSignData.length <= 0) {
				if(mToken != null) {
					mToken.Disconnect();
				}
				return ErrorCode;
			} else {
				//CERTIFICATE 요청하기
				try{
					CERTIFICATEDER = CoreWrapper.requestICCertificate(pCAport, pCAaddr,	pRefNum, pAuthCode,
						pCAType, pOption, pCAName, pRAName, PUBLICKEY, mSignData);
				}catch (Exception e) {
					if(mToken != null) {
						mToken.Disconnect();
					}
					ErrorFinal = "requestICCardCertificate Error";
					return ErrorFinal;
				}
			}

			// A null or empty reply from the CA is reported with a message and no code field.
			if(CERTIFICATEDER == null || CERTIFICATEDER.length <= 0) {
				if (mToken != null) {
					mToken.Disconnect();
				}
				ErrorFinal = "CMP\uc778\uc99d\uc11c \ubc1c\uae09 \uc2e4\ud328.";
				return ErrorFinal;
			}
			
			// The issued certificate goes into the slot that holds its key pair.
			requestBundle.putString("REQUEST_ACTION", "PUSH_CERTIFICATE");
			requestBundle.putInt("CERTIFICATE_INDEX", KEY_INDEX);
			requestBundle.putByte("CERTIFICATE_TYPE", pSaveCertficateType);
			requestBundle.putInt("CERTIFICATE_LENGTH", CERTIFICATEDER.length);
			requestBundle.putByteArray("CERTIFICATE", CERTIFICATEDER);
			mToken.Transmit(requestBundle, responseBundle);
	
			ErrorCode = responseBundle.getString("RESULT_CODE");
			if(ErrorCode.equals("0000") == false) {
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				if(mToken != null) {
					mToken.Disconnect();
				}
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}
		
			boolean nvid = false;
			
			aVidRandom = CoreWrapper.getVIDRandom();
			// nvid is true for a null or empty value. A non-empty value is sent only if it is
			// longer than one byte, so a one-byte value skips PUT_CERTIFICATE_R and the result
			// still reflects PUSH_CERTIFICATE's "0000".
			nvid = (aVidRandom == null) || (aVidRandom.length < 1);
			
			if(nvid) {
				ErrorMessage = "VIDRandom \uc0dd\uc131 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
				ErrorCode = "-1111";
				if(mToken != null) {
					mToken.Disconnect();
				}
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}
			
			if(aVidRandom != null && aVidRandom.length > 1) {
				
				requestBundle.putString("REQUEST_ACTION", "PUT_CERTIFICATE_R");
				requestBundle.putInt("CERTIFICATE_INDEX", KEY_INDEX);
				requestBundle.putByteArray("CERTIFICATE_R", aVidRandom);
				mToken.Transmit(requestBundle, responseBundle);
				
				ErrorCode = responseBundle.getString("RESULT_CODE");
			}
			
			// ErrorCode here comes from PUT_CERTIFICATE_R when it was sent, otherwise from
			// PUSH_CERTIFICATE.
			if(ErrorCode.equals("0000")) {
				if(mToken != null) {
					mToken.Disconnect();
				}
				return ErrorCode + "|" + String.valueOf(KEY_INDEX);
			}else{
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				if(mToken != null) {
					mToken.Disconnect();
				}
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}
		} catch (Exception e) {
			// Unlike the copy methods, this catch also closes the card session before returning
			// "-1111|" plus the exception text.
			if(mToken != null) {
				mToken.Disconnect();
			}
			ErrorCode = "-1111";
			ErrorFinal = ErrorCode + "|" + e.toString();
			return ErrorFinal;
		}

	}
	
	/**
	 * Builds a PKCS#7 signature over pPlainTextSha256 with a key already on the card at
	 * pCertificateIndex. After the PIN check it reads that slot's certificate and gets three hex
	 * fields from encodePKCS7Init. The card signs the third field, and pkcs7Final assembles the
	 * three fields, the signature and the certificate. The result is the PKCS#7 string, "" when
	 * nothing was signed, "code|message" for card failures, or null when the token is missing,
	 * Connect fails or anything throws.
	 */
	public String encodePKCS7(IsoDep pIsoDep, int pCertificateIndex, byte[] pPlainTextSha256, byte pKeyLengh, byte pMechanism,
			byte[] pPin) {

		String aPKCS7 = "";
		// A null pIsoDep keeps the mToken from an earlier call.
		isoDep = pIsoDep;
		byte[] aICCardSignData = null;
		String aSplitData = null;
		String[] aMetaDataArray = null;
		byte[] aContent = null;
		byte[] aTobesignedData = null;
		byte[] aSignMe = null;
		try {
			if(isoDep != null) {
				mToken = new TokenControl(isoDep);
			}
			
			if(mToken == null) {
				return null;
			}
			
			if(mToken.Connect() == false) {
				return null;
			}
			
			// This path checks only the PIN and runs no mutual authentication before signing.
			Bundle requestBundle = new Bundle();			
			requestBundle.putString("REQUEST_ACTION", "VERIFY_PIN");
			requestBundle.putByteArray("PIN", pPin);
			
			Bundle responseBundle;
			responseBundle = new Bundle();
			mToken.Transmit(requestBundle, responseBundle);
			
			ErrorCode = responseBundle.getString("RESULT_CODE");
			if(ErrorCode.equals("0000") == false) {
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				mRetryCounter = responseBundle.getInt("RETRY_COUNT");
				ErrorFinal = ErrorCode + "|" + ErrorMessage + "|" + String.valueOf(mRetryCounter);
				return ErrorFinal;
			}
			
			//공개키인증서 export
			requestBundle.putString("REQUEST_ACTION", "GET_CERTIFICATE");
			// The certificate is read from the same slot whose key signs below, so the PKCS#7
			// embeds the matching certificate.
			requestBundle.putInt("CERTIFICATE_INDEX", pCertificateIndex);
			mToken.Transmit(requestBundle, responseBundle);

			ErrorCode = responseBundle.getString("RESULT_CODE");
			if(ErrorCode.equals("0000") == false) {
				ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
				ErrorFinal = ErrorCode + "|" + ErrorMessage;
				return ErrorFinal;
			}
			
			aPublicCert = responseBundle.getByteArray("CERTIFICATE"); // 공인인증서
			
			aSplitData = CoreWrapper.encodePKCS7Init(pPlainTextSha256);
			// The init result must hold at least three '|'-separated fields. Fewer makes an index
			// below throw, and the catch turns that into null.
			aMetaDataArray = aSplitData.split("\\|");
			
			String aTemp = aMetaDataArray[0];
			aContent = XUtil.hexStringToByteArray(aTemp);
			
			aTemp = aMetaDataArray[1];
			aTobesignedData = XUtil.hexStringToByteArray(aTemp);
			
			aTemp = aMetaDataArray[2];
			aSignMe = XUtil.hexStringToByteArray(aTemp);

			// A null aSignMe skips signing, which leaves aPKCS7 as the empty string.
			if(aSignMe != null) {
				requestBundle.putString("REQUEST_ACTION", "GENERATE_SIGNATURE");
				requestBundle.putInt("CERTIFICATE_INDEX", pCertificateIndex);
				requestBundle.putByteArray("TO_BE_SIGNED_DATA", aSignMe);
				requestBundle.putByte("KEY_LENGTH", pKeyLengh);
				requestBundle.putByte("MECHANISM", pMechanism);
				mToken.Transmit(requestBundle, responseBundle);
				
				ErrorCode = responseBundle.getString("RESULT_CODE");
				if(ErrorCode.equals("0000") == false) {
					ErrorMessage = responseBundle.getString("ERROR_MESSAGE");
					ErrorFinal = ErrorCode + "|" + ErrorMessage;
					return ErrorFinal;
				}
				
				aICCardSignData = responseBundle.getByteArray("SIGNATURE");
				if(aICCardSignData != null) {
					// pkcs7Final runs only when the card returned a SIGNATURE; otherwise the
					// result stays "".
					aPKCS7 = CoreWrapper.pkcs7Final(aContent, aTobesignedData, aICCardSignData, aPublicCert);
				}
			}
		} catch (Exception e) {
			// Every exception becomes null here, so a thrown error cannot be told apart from a
			// missing token or a failed Connect.
			return null;
		}
		
		// Reached only after the try block finishes without returning, whether or not a signature
		// was produced.
		if (mToken != null) {
			mToken.Disconnect();
		}

		return aPKCS7;
	}
}
