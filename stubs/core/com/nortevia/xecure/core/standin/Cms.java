/*
 * Part of the native core's stand-in (see ShadowCoreWrapper): CMS on BouncyCastle. Attached
 * SignedData (SHA-256 with RSA, signer certificate included, signing time) and its checks,
 * EnvelopedData to a certificate or a password, the ID-number (VID) envelopes, and the IC card's
 * split signing (signed attributes made here, signed on the card, assembled here).
 *
 * verifySignedData's codes, from SignEnvelopMgr's javadoc: -300 not base64, -382 not CMS, -381 no
 * SignedData content or signer, -605 no certificate for the signer, -625 the signature or the
 * content digest does not verify.
 */
package com.nortevia.xecure.core.standin;

import com.nortevia.xecure.util.XErrorCode;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.PasswordRecipient;
import org.bouncycastle.cms.RecipientInfoGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcePasswordRecipientInfoGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collection;
import java.util.Date;

public final class Cms {

	private static final AlgorithmIdentifier SHA256 = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
	private static String sIdNumber;
	private static String sVidInfo;

	private Cms() {
	}

	public static synchronized void reset() {
		sIdNumber = null;
		sVidInfo = null;
	}

	// --- sign and verify ---

	public static String sign(Sessions.Signer aSigner, byte[] aData) throws Exception {
		CMSSignedDataGenerator aGenerator = new CMSSignedDataGenerator();
		aGenerator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider(Pki.BC)
				.build("SHA256withRSA", aSigner.key, aSigner.entry.cert));
		aGenerator.addCertificate(new JcaX509CertificateHolder(aSigner.entry.cert));
		return Pki.b64(aGenerator.generate(new CMSProcessableByteArray(aData), true).getEncoded());
	}

	/** The signed data, or the negative code of SignEnvelopMgr.verifySignedData's javadoc. */
	static CMSSignedData parse(String aSigned) throws CoreError {
		byte[] aDer;
		try {
			aDer = Pki.unb64(aSigned);
		} catch (RuntimeException e) {
			throw new CoreError(-300, "not base64");
		}
		try {
			return new CMSSignedData(aDer);
		} catch (Exception e) {
			throw new CoreError(-382, "not CMS SignedData");
		}
	}

	/** The signer's certificate once the first signature verifies. */
	static X509Certificate verify(CMSSignedData aSigned) throws Exception {
		Collection<SignerInformation> aSigners = aSigned.getSignerInfos().getSigners();
		if (aSigned.getSignedContent() == null || aSigners.isEmpty()) {
			throw new CoreError(-381, "no signed content or signer");
		}
		SignerInformation aSigner = aSigners.iterator().next();
		@SuppressWarnings("unchecked")
		Collection<X509CertificateHolder> aCerts = aSigned.getCertificates().getMatches(aSigner.getSID());
		if (aCerts.isEmpty()) {
			throw new CoreError(-605, "no certificate for the signer");
		}
		X509CertificateHolder aCert = aCerts.iterator().next();
		boolean aGood;
		try {
			aGood = aSigner.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(Pki.BC).build(aCert));
		} catch (Exception e) {
			aGood = false;
		}
		if (!aGood) {
			throw new CoreError(-625, "the signature does not verify");
		}
		return Pki.cert(aCert.getEncoded());
	}

	public static String verifySignedData(String aSigned) {
		try {
			verify(parse(aSigned));
			return "0";
		} catch (CoreError e) {
			return String.valueOf(e.code);
		} catch (Exception e) {
			return "-625";
		}
	}

	public static int plainData(String aSigned, String[] aPlain, String[] aSerial) {
		try {
			CMSSignedData aData = parse(aSigned);
			if (aData.getSignedContent() == null) {
				return 0;
			}
			aPlain[0] = new String((byte[]) aData.getSignedContent().getContent(), StandardCharsets.UTF_8);
			BigInteger aSignerSerial = aData.getSignerInfos().getSigners().iterator().next().getSID().getSerialNumber();
			aSerial[0] = aSignerSerial == null ? "" : aSignerSerial.toString(16); // none when the signer is named by key identifier
			return 1;
		} catch (Exception e) {
			return -1;
		}
	}

	public static String certInfo(String aSigned) throws Exception {
		X509Certificate aCert = verify(parse(aSigned));
		return Pki.record(aCert, CertStore.state(aCert), 0) + "\t\n";
	}

	// --- envelopes ---

	static String envelope(byte[] aData, RecipientInfoGenerator aRecipient) throws Exception {
		CMSEnvelopedDataGenerator aGenerator = new CMSEnvelopedDataGenerator();
		aGenerator.addRecipientInfoGenerator(aRecipient);
		return Pki.b64(aGenerator.generate(new CMSProcessableByteArray(aData),
				new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(Pki.BC).build()).getEncoded());
	}

	public static RecipientInfoGenerator toCert(X509Certificate aCert) throws Exception {
		return new JceKeyTransRecipientInfoGenerator(aCert).setProvider(Pki.BC);
	}

	public static RecipientInfoGenerator toPassword(String aPassword) {
		return new JcePasswordRecipientInfoGenerator(CMSAlgorithm.AES128_CBC, aPassword.toCharArray()).setProvider(Pki.BC)
				.setPasswordConversionScheme(PasswordRecipient.PKCS5_SCHEME2_UTF8);
	}

	public static String envelope(String aText, RecipientInfoGenerator aRecipient) throws Exception {
		return envelope(aText.getBytes(StandardCharsets.UTF_8), aRecipient);
	}

	public static int typeAndSerial(String aEnveloped, int[] aType, String[] aSerial) throws Exception {
		CMSEnvelopedData aData;
		try {
			aData = new CMSEnvelopedData(Pki.unb64(aEnveloped));
		} catch (Exception e) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "not CMS EnvelopedData");
		}
		RecipientInformation aRecipient = aData.getRecipientInfos().getRecipients().iterator().next();
		boolean aCertBased = aRecipient.getRID() instanceof KeyTransRecipientId;
		aType[0] = aCertBased ? XErrorCode.XW_ENV_CERT_BASED : XErrorCode.XW_ENV_PWD_BASED;
		aSerial[0] = aCertBased ? ((KeyTransRecipientId) aRecipient.getRID()).getSerialNumber().toString(16) : "";
		return 0;
	}

	// --- ID-number (VID) envelopes ---

	public static synchronized int setIdNumber(String aIdNumber) throws CoreError {
		if (aIdNumber.isEmpty()) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "empty ID number");
		}
		sIdNumber = aIdNumber;
		return 1;
	}

	private static synchronized String idNumber() throws CoreError {
		if (sIdNumber == null) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "no ID number set");
		}
		return sIdNumber;
	}

	/** "ID number$R(hex)" enveloped to the PEM given, else to the session's server certificate. */
	public static synchronized int envelopIdNum(String aAddress, CertStore.Entry aEntry, String aPassword, String aPem)
			throws Exception {
		String aIdNumber = idNumber();
		byte[] aRandom = Pki.randomOf(CertStore.key(aEntry, aPassword));
		X509Certificate aRecipient = CertStore.empty(aPem) ? serverCert(aAddress) : Pki.cert(aPem);
		sVidInfo = envelope(aIdNumber + "$" + Pki.hex(aRandom), toCert(aRecipient));
		return 1;
	}

	private static X509Certificate serverCert(String aAddress) throws Exception {
		Sessions.open(aAddress);
		return StandInCa.cert();
	}

	public static synchronized int setEnvelopIdNum(String aPem, byte[] aRandom) throws Exception {
		String aIdNumber = idNumber();
		sVidInfo = envelope(aIdNumber + "$" + Pki.hex(aRandom), toCert(Pki.cert(aPem)));
		return 1;
	}

	public static synchronized String vidInfo() {
		return sVidInfo;
	}

	// --- IC card helpers ---

	/** encodePKCS7Init: content | signed attributes | DigestInfo(SHA-256 of the signed attributes), in hex. */
	public static String encodePKCS7Init(byte[] aContent) throws Exception {
		ASN1EncodableVector aAttributes = new ASN1EncodableVector();
		aAttributes.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
		aAttributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(new DERUTCTime(new Date()))));
		aAttributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(Pki.sha256(aContent)))));
		byte[] aSigned = new DERSet(aAttributes).getEncoded();
		return Pki.hex(aContent) + "|" + Pki.hex(aSigned) + "|"
				+ Pki.hex(new DigestInfo(SHA256, Pki.sha256(aSigned)).getEncoded());
	}

	/** pkcs7Final: the SignedData of the content whose signed attributes the card signed. */
	public static String pkcs7Final(byte[] aContent, byte[] aSignedAttributes, byte[] aSignature, byte[] aCertificate)
			throws Exception {
		Certificate aCert = Certificate.getInstance(aCertificate);
		SignerInfo aSigner = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(aCert)), SHA256,
				ASN1Set.getInstance(aSignedAttributes),
				new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), new DEROctetString(aSignature), null);
		SignedData aData = new SignedData(new DERSet(SHA256), new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(aContent)),
				new DERSet(aCert), null, new DERSet(aSigner));
		return Pki.b64(new ContentInfo(CMSObjectIdentifiers.signedData, aData).getEncoded("DER"));
	}

	/** decodePrivKey: the RSA CRT key as n|d|p|q|dp|dq|qinv in hex. */
	public static String privateKeyFields(PrivateKey aPrivateKey) {
		RSAPrivateCrtKey aKey = (RSAPrivateCrtKey) aPrivateKey;
		return String.join("|", Pki.hex(aKey.getModulus()), Pki.hex(aKey.getPrivateExponent()), Pki.hex(aKey.getPrimeP()),
				Pki.hex(aKey.getPrimeQ()), Pki.hex(aKey.getPrimeExponentP()), Pki.hex(aKey.getPrimeExponentQ()),
				Pki.hex(aKey.getCrtCoefficient()));
	}

	/** decodePubKey: n|e of the certificate's key in hex. */
	public static String publicKeyFields(byte[] aCertificate) throws CoreError {
		RSAPublicKey aKey = (RSAPublicKey) Pki.cert(aCertificate).getPublicKey();
		return Pki.hex(aKey.getModulus()) + "|" + Pki.hex(aKey.getPublicExponent());
	}

	/** makePublicKey: the SubjectPublicKeyInfo of modulus and exponent. */
	public static byte[] publicKey(byte[] aModulus, byte[] aExponent) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(new BigInteger(1, aModulus), new BigInteger(1, aExponent))).getEncoded();
	}

	/** reBuilePKCS7: a SignedData of the data under the PKCS#8 key, its signer named by key identifier. */
	public static String signWithKey(String aData, byte[] aPkcs8) throws Exception {
		RSAPrivateCrtKey aKey = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(aPkcs8));
		byte[] aPublic = KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(aKey.getModulus(), aKey.getPublicExponent())).getEncoded();
		CMSSignedDataGenerator aGenerator = new CMSSignedDataGenerator();
		aGenerator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(aKey), Pki.sha256(aPublic)));
		return Pki.b64(aGenerator.generate(new CMSProcessableByteArray(aData.getBytes(StandardCharsets.UTF_8)), true).getEncoded());
	}
}
