/*
 * Stand-in for the IC-card token SDK's TokenControl, which can't be had here; the card is a
 * device. It keeps one card in memory per IsoDep, across TokenControl instances, and answers
 * Transmit's requests as the card would: PIN check with a retry count, RSA key pairs made, stored
 * and used for PKCS#1 v1.5 signatures, certificates and the VID random R kept per key slot.
 * RESULT_CODE is "0000" on success, another code with ERROR_MESSAGE otherwise.
 */
package kr.or.kftc.mobiletoken_lib.device_control;

import android.nfc.tech.IsoDep;
import android.os.Bundle;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Connect here only checks that an IsoDep was given and never opens it, and no request is sent
 * over it. The IsoDep serves only as the key of a weakly held in-memory Card, so callers that
 * share one IsoDep also share its PIN, retry count and key slots. The PIN-verified flag belongs to
 * each TokenControl, and Disconnect clears it. On a fresh Card, the first VERIFY_PIN sets the PIN
 * it is given, and key indexes count up from 1 for each Card.
 */
public class TokenControl {

	private static final int MAX_RETRY = 5;
	private static final Map<IsoDep, Card> CARDS = new WeakHashMap<>();

	private static class Slot {
		PrivateKey privateKey;
		byte[] modulus;
		byte[] exponent;
		byte[] certificate;
		byte[] random;
	}

	private static class Card {
		byte[] pin;
		int retry = MAX_RETRY;
		int nextIndex = 1;
		final Map<Integer, Slot> slots = new HashMap<>();
	}

	private final IsoDep mIsoDep;
	private boolean mConnected = false;
	private boolean mVerified = false;

	public TokenControl(IsoDep aIsoDep) {
		mIsoDep = aIsoDep;
	}

	public boolean Connect() {
		mConnected = mIsoDep != null;
		return mConnected;
	}

	public void Disconnect() {
		mConnected = false;
		mVerified = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void Transmit(Bundle aRequest, Bundle aResponse) {
		aResponse.remove("ERROR_MESSAGE");
		if (!mConnected) {
			fail(aResponse, "6F00", "card not connected");
			return;
		}
		Card aCard;
		synchronized (CARDS) {
			aCard = CARDS.computeIfAbsent(mIsoDep, k -> new Card());
		}
		synchronized (aCard) {
			try {
				transmit(aCard, aRequest.getString("REQUEST_ACTION"), aRequest, aResponse);
			} catch (GeneralSecurityException | RuntimeException e) {
				fail(aResponse, "6F00", e.toString());
			}
		}
	}

	private void transmit(Card aCard, String aAction, Bundle aRequest, Bundle aResponse) throws GeneralSecurityException {
		if ("VERIFY_PIN".equals(aAction)) {
			verifyPin(aCard, aRequest.getByteArray("PIN"), aResponse);
			return;
		}
		if (!mVerified) {
			fail(aResponse, "6982", "PIN not verified");
			return;
		}
		if ("GENERATE_KEY_PAIR".equals(aAction)) {
			KeyPairGenerator aGenerator = KeyPairGenerator.getInstance("RSA");
			aGenerator.initialize(keyBits(aRequest.getByte("KEY_TYPE_LENGTH")));
			KeyPair aPair = aGenerator.generateKeyPair();
			RSAPublicKey aPublic = (RSAPublicKey) aPair.getPublic();
			Slot aSlot = new Slot();
			aSlot.privateKey = aPair.getPrivate();
			aSlot.modulus = unsigned(aPublic.getModulus());
			aSlot.exponent = unsigned(aPublic.getPublicExponent());
			int aIndex = add(aCard, aSlot);
			aResponse.putByteArray("MODULUS", aSlot.modulus);
			aResponse.putByteArray("EXPONENT", aSlot.exponent);
			aResponse.putInt("KEY_INDEX", aIndex);
		} else if ("STORE_PRIVATE_KEY".equals(aAction)) {
			BigInteger p = positive(aRequest.getByteArray("CRT_PRIME1"));
			BigInteger q = positive(aRequest.getByteArray("CRT_PRIME2"));
			BigInteger dp = positive(aRequest.getByteArray("CRT_EXPONENT1"));
			BigInteger phi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
			BigInteger e = dp.modInverse(p.subtract(BigInteger.ONE));
			Slot aSlot = new Slot();
			aSlot.privateKey = KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(p.multiply(q), e,
					e.modInverse(phi), p, q, dp, positive(aRequest.getByteArray("CRT_EXPONENT2")),
					positive(aRequest.getByteArray("CRT_COEFFICIENT"))));
			aResponse.putInt("KEY_INDEX", add(aCard, aSlot));
		} else if ("STORE_PUBLIC_KEY".equals(aAction)) {
			Slot aSlot = slot(aCard, aRequest.getInt("KEY_INDEX"), aResponse);
			if (aSlot == null) return;
			aSlot.modulus = aRequest.getByteArray("MODULUS");
			aSlot.exponent = aRequest.getByteArray("PUBLIC_EXPONENT");
		} else if ("PUSH_CERTIFICATE".equals(aAction)) {
			Slot aSlot = slot(aCard, aRequest.getInt("CERTIFICATE_INDEX"), aResponse);
			if (aSlot == null) return;
			aSlot.certificate = aRequest.getByteArray("CERTIFICATE");
		} else if ("GET_CERTIFICATE".equals(aAction)) {
			Slot aSlot = slot(aCard, aRequest.getInt("CERTIFICATE_INDEX"), aResponse);
			if (aSlot == null) return;
			if (aSlot.certificate == null) {
				fail(aResponse, "6A82", "no certificate in slot");
				return;
			}
			aResponse.putByteArray("CERTIFICATE", aSlot.certificate);
		} else if ("GENERATE_SIGNATURE".equals(aAction)) {
			Slot aSlot = slot(aCard, aRequest.getInt("CERTIFICATE_INDEX"), aResponse);
			if (aSlot == null) return;
			Signature aSigner = Signature.getInstance("NONEwithRSA");
			aSigner.initSign(aSlot.privateKey);
			aSigner.update(aRequest.getByteArray("TO_BE_SIGNED_DATA"));
			aResponse.putByteArray("SIGNATURE", aSigner.sign());
		} else if ("PUT_CERTIFICATE_R".equals(aAction)) {
			Slot aSlot = slot(aCard, aRequest.getInt("CERTIFICATE_INDEX"), aResponse);
			if (aSlot == null) return;
			aSlot.random = aRequest.getByteArray("CERTIFICATE_R");
		} else {
			fail(aResponse, "6D00", "unknown request " + aAction);
			return;
		}
		aResponse.putString("RESULT_CODE", "0000");
	}

	private void verifyPin(Card aCard, byte[] aPin, Bundle aResponse) {
		if (aCard.retry == 0) {
			aResponse.putInt("RETRY_COUNT", 0);
			fail(aResponse, "6983", "PIN locked");
			return;
		}
		if (aCard.pin == null) {
			aCard.pin = aPin.clone();
		}
		if (java.util.Arrays.equals(aCard.pin, aPin)) {
			aCard.retry = MAX_RETRY;
			mVerified = true;
			aResponse.putString("RESULT_CODE", "0000");
			return;
		}
		aCard.retry--;
		mVerified = false;
		aResponse.putInt("RETRY_COUNT", aCard.retry);
		fail(aResponse, "63C" + aCard.retry, "wrong PIN");
	}

	private static int add(Card aCard, Slot aSlot) {
		int aIndex = aCard.nextIndex++;
		aCard.slots.put(aIndex, aSlot);
		return aIndex;
	}

	private static Slot slot(Card aCard, int aIndex, Bundle aResponse) {
		Slot aSlot = aCard.slots.get(aIndex);
		if (aSlot == null) {
			fail(aResponse, "6A88", "no key in slot " + aIndex);
		}
		return aSlot;
	}

	private static void fail(Bundle aResponse, String aCode, String aMessage) {
		aResponse.putString("RESULT_CODE", aCode);
		aResponse.putString("ERROR_MESSAGE", aMessage);
	}

	/** The SDK's key type 18 is a 2048-bit RSA key; the others are 1024-bit. */
	private static int keyBits(byte aKeyType) {
		return aKeyType == 18 ? 2048 : 1024;
	}

	private static BigInteger positive(byte[] aBytes) {
		return new BigInteger(1, aBytes);
	}

	private static byte[] unsigned(BigInteger aValue) {
		byte[] aBytes = aValue.toByteArray();
		return aBytes[0] == 0 ? java.util.Arrays.copyOfRange(aBytes, 1, aBytes.length) : aBytes;
	}
}
