/*
 * Part of the native core's stand-in (see ShadowCoreWrapper): the shared crypto helpers, on the JDK
 * and BouncyCastle. Passwords, the KDF form's encrypted passwords, encrypted PKCS#8 keys and the
 * VID random R they carry, certificates given as PEM, hex or base64, and the records of
 * XDetailData's layouts (CERT_KEY and CERT_KEY_SIMPLE).
 */
package com.nortevia.xecure.core.standin;

import com.nortevia.xecure.util.XErrorCode;
import com.nortevia.xecure.util.XUtil;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public final class Pki {

	public static final Provider BC = new BouncyCastleProvider();
	public static final SecureRandom RANDOM = new SecureRandom();
	/** The PKCS#8 attribute that carries the VID random R. */
	public static final ASN1ObjectIdentifier VID_RANDOM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");
	/** The subjectAltName otherName that carries the VID. */
	public static final ASN1ObjectIdentifier VID_NAME = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");

	private static final String[] KEY_USAGES = {"digitalSignature", "nonRepudiation", "keyEncipherment",
			"dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly"};

	private Pki() {
	}

	// --- encodings ---

	public static String b64(byte[] aData) {
		return Base64.getEncoder().encodeToString(aData);
	}

	public static byte[] unb64(String aData) {
		return Base64.getDecoder().decode(aData.replaceAll("\\s", ""));
	}

	public static String hex(byte[] aData) {
		StringBuilder aHex = new StringBuilder();
		for (byte b : aData) {
			aHex.append(String.format("%02X", b & 0xff));
		}
		return aHex.toString();
	}

	/** An unsigned big-endian value as hex of whole bytes. */
	public static String hex(BigInteger aValue) {
		byte[] aBytes = aValue.toByteArray();
		return hex(aBytes[0] == 0 && aBytes.length > 1 ? Arrays.copyOfRange(aBytes, 1, aBytes.length) : aBytes);
	}

	public static byte[] sha256(byte[]... aParts) throws Exception {
		MessageDigest aDigest = MessageDigest.getInstance("SHA-256");
		for (byte[] aPart : aParts) {
			aDigest.update(aPart);
		}
		return aDigest.digest();
	}

	// --- passwords ---

	/** A password as the Java sends it: null or the single zero byte means empty. */
	public static String password(byte[] aPassword) {
		if (aPassword == null || (aPassword.length == 1 && aPassword[0] == 0)) {
			return "";
		}
		return new String(aPassword, StandardCharsets.UTF_8);
	}

	/** The KDF forms' password: the hex string decrypted with AES/ECB/PKCS5Padding under the 16-byte key. */
	public static String kdf(byte[] aKey, String aEncryptedHex) throws CoreError {
		try {
			Cipher aCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aKey, "AES"));
			return new String(aCipher.doFinal(XUtil.hexStringToByteArray(aEncryptedHex)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_TRANSKEY_DECRYPT_FAIL, "encrypted password: " + e);
		}
	}

	// --- keys ---

	/** Password-based encryption of keys, in stored key files and in PFX key bags: PBES2 with AES-256-CBC. */
	public static OutputEncryptor encryptor(String aPassword) throws Exception {
		return new JcePKCSPBEOutputEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider(BC).build(aPassword.toCharArray());
	}

	public static InputDecryptorProvider decryptor(String aPassword) throws Exception {
		return new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(aPassword.toCharArray());
	}

	public static byte[] encryptKey(PrivateKeyInfo aKey, String aPassword) throws Exception {
		return new PKCS8EncryptedPrivateKeyInfoBuilder(aKey).build(encryptor(aPassword)).getEncoded();
	}

	public static PrivateKeyInfo decryptKey(byte[] aEncrypted, String aPassword) throws CoreError {
		try {
			return new PKCS8EncryptedPrivateKeyInfo(aEncrypted).decryptPrivateKeyInfo(decryptor(aPassword));
		} catch (Exception e) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INCORRECT_PWD, "incorrect password");
		}
	}

	public static PrivateKey privateKey(PrivateKeyInfo aKey) throws Exception {
		return KeyFactory.getInstance("RSA", BC).generatePrivate(new PKCS8EncodedKeySpec(aKey.getEncoded()));
	}

	/** The key with a VID random R in its attributes. */
	public static PrivateKeyInfo withRandom(PrivateKey aKey, byte[] aRandom) throws Exception {
		PrivateKeyInfo aInfo = PrivateKeyInfo.getInstance(aKey.getEncoded());
		return new PrivateKeyInfo(aInfo.getPrivateKeyAlgorithm(), aInfo.parsePrivateKey(),
				new DERSet(new Attribute(VID_RANDOM, new DERSet(new DERBitString(aRandom)))));
	}

	public static byte[] randomOf(PrivateKeyInfo aKey) throws CoreError {
		ASN1Set aAttributes = aKey.getAttributes();
		if (aAttributes != null) {
			for (ASN1Encodable aEncodable : aAttributes) {
				Attribute aAttribute = Attribute.getInstance(aEncodable);
				if (VID_RANDOM.equals(aAttribute.getAttrType())) {
					return ASN1BitString.getInstance(aAttribute.getAttrValues().getObjectAt(0)).getOctets();
				}
			}
		}
		throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALID_VID, "the key holds no VID random");
	}

	public static byte[] random(int aLength) {
		byte[] aData = new byte[aLength];
		RANDOM.nextBytes(aData);
		return aData;
	}

	// --- certificates ---

	public static X509Certificate cert(byte[] aData) throws CoreError {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(aData));
		} catch (Exception e) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "not a certificate: " + e);
		}
	}

	/** A certificate given as PEM text, hex or base64 DER. */
	public static X509Certificate cert(String aText) throws CoreError {
		if (aText == null || aText.isEmpty()) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "no certificate given");
		}
		if (aText.contains("-----BEGIN")) {
			return cert(aText.getBytes(StandardCharsets.US_ASCII));
		}
		try {
			return cert(aText.matches("[0-9a-fA-F]+") ? XUtil.hexStringToByteArray(aText) : unb64(aText));
		} catch (IllegalArgumentException e) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "not a certificate");
		}
	}

	public static String pem(X509Certificate aCert) throws Exception {
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(aCert.getEncoded())
				+ "\n-----END CERTIFICATE-----\n";
	}

	public static String dn(X500Principal aName) {
		return aName.getName(X500Principal.RFC2253);
	}

	public static boolean sameDN(X500Principal aName, String aDN) {
		try {
			return aDN != null && aName.equals(new X500Principal(aDN.trim()));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public static boolean sameSerial(X509Certificate aCert, String aSerialHex) {
		try {
			return aSerialHex != null && aCert.getSerialNumber().equals(new BigInteger(aSerialHex.trim(), 16));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String serial(X509Certificate aCert) {
		return aCert.getSerialNumber().toString(16);
	}

	public static String date(Date aDate) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(aDate);
	}

	/** The VID: the first OCTET STRING in the subjectAltName otherName 1.2.410.200004.10.1.1. */
	public static byte[] vidOf(X509Certificate aCert) throws Exception {
		Extensions aExtensions = new X509CertificateHolder(aCert.getEncoded()).getExtensions();
		GeneralNames aNames = aExtensions == null ? null : GeneralNames.fromExtensions(aExtensions, Extension.subjectAlternativeName);
		if (aNames != null) {
			for (GeneralName aName : aNames.getNames()) {
				if (aName.getTagNo() == GeneralName.otherName) {
					ASN1Sequence aOther = ASN1Sequence.getInstance(aName.getName());
					if (VID_NAME.equals(aOther.getObjectAt(0))) {
						byte[] aVid = firstOctets(aOther.getObjectAt(1));
						if (aVid != null) {
							return aVid;
						}
					}
				}
			}
		}
		throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALID_VID, "the certificate holds no VID");
	}

	private static byte[] firstOctets(ASN1Encodable aValue) {
		if (aValue instanceof ASN1OctetString) {
			return ((ASN1OctetString) aValue).getOctets();
		}
		if (aValue instanceof ASN1TaggedObject) {
			return firstOctets(((ASN1TaggedObject) aValue).getBaseObject());
		}
		if (aValue instanceof ASN1Sequence || aValue instanceof ASN1Set) {
			for (ASN1Encodable aPart : aValue instanceof ASN1Sequence ? ((ASN1Sequence) aValue).toArray() : ((ASN1Set) aValue).toArray()) {
				byte[] aFound = firstOctets(aPart);
				if (aFound != null) {
					return aFound;
				}
			}
		}
		return null;
	}

	// --- records in XDetailData's layouts ---

	public static String policyId(Extensions aExtensions) {
		CertificatePolicies aPolicies = aExtensions == null ? null : CertificatePolicies.fromExtensions(aExtensions);
		return aPolicies == null ? "" : aPolicies.getPolicyInformation()[0].getPolicyIdentifier().getId();
	}

	/** The issuer's short name: its O (else its CN), as the issuer convert table shows it. */
	public static String shortIssuer(X509Certificate aCert) {
		X500Name aIssuer = X500Name.getInstance(aCert.getIssuerX500Principal().getEncoded());
		RDN[] aRdns = aIssuer.getRDNs(BCStyle.O).length > 0 ? aIssuer.getRDNs(BCStyle.O) : aIssuer.getRDNs(BCStyle.CN);
		String aName = aRdns.length > 0 ? aRdns[0].getFirst().getValue().toString() : dn(aCert.getIssuerX500Principal());
		return CertStore.convertIssuer(aName);
	}

	private static String names(GeneralNames aNames) {
		List<String> aTexts = new ArrayList<>();
		for (GeneralName aName : aNames == null ? new GeneralName[0] : aNames.getNames()) {
			aTexts.add(aName.getTagNo() == GeneralName.otherName ? "otherName" : aName.getName().toString());
		}
		return String.join(", ", aTexts);
	}

	/** Content level 5 gives the CERT_KEY_SIMPLE layout, any other the full CERT_KEY layout. */
	public static String record(X509Certificate aCert, String aState, int aContentLevel) throws Exception {
		Extensions aExt = new X509CertificateHolder(aCert.getEncoded()).getExtensions();
		List<String> aFields = new ArrayList<>();
		if (aContentLevel == 5) {
			aFields.addAll(Arrays.asList(aState, policyId(aExt), dn(aCert.getSubjectX500Principal()), shortIssuer(aCert),
					date(aCert.getNotAfter()), dn(aCert.getIssuerX500Principal()), serial(aCert)));
			return String.join("$", aFields);
		}
		AuthorityKeyIdentifier aAki = aExt == null ? null : AuthorityKeyIdentifier.fromExtensions(aExt);
		GeneralNames aSan = aExt == null ? null : GeneralNames.fromExtensions(aExt, Extension.subjectAlternativeName);
		BasicConstraints aBasic = aExt == null ? null : BasicConstraints.fromExtensions(aExt);
		List<String> aUsages = new ArrayList<>();
		boolean[] aUsageBits = aCert.getKeyUsage();
		for (int i = 0; aUsageBits != null && i < aUsageBits.length && i < KEY_USAGES.length; i++) {
			if (aUsageBits[i]) aUsages.add(KEY_USAGES[i]);
		}
		List<String> aCrl = new ArrayList<>();
		CRLDistPoint aPoints = aExt == null ? null : CRLDistPoint.fromExtensions(aExt);
		for (DistributionPoint aPoint : aPoints == null ? new DistributionPoint[0] : aPoints.getDistributionPoints()) {
			if (aPoint.getDistributionPoint() != null) aCrl.add(names(GeneralNames.getInstance(aPoint.getDistributionPoint().getName())));
		}
		String aNotice = "";
		String aCps = "";
		CertificatePolicies aPolicies = aExt == null ? null : CertificatePolicies.fromExtensions(aExt);
		for (PolicyInformation aPolicy : aPolicies == null ? new PolicyInformation[0] : aPolicies.getPolicyInformation()) {
			ASN1Sequence aQualifiers = aPolicy.getPolicyQualifiers();
			for (int i = 0; aQualifiers != null && i < aQualifiers.size(); i++) {
				PolicyQualifierInfo aQualifier = PolicyQualifierInfo.getInstance(aQualifiers.getObjectAt(i));
				if (PolicyQualifierId.id_qt_cps.equals(aQualifier.getPolicyQualifierId())) {
					aCps = aQualifier.getQualifier().toString();
				} else if (PolicyQualifierId.id_qt_unotice.equals(aQualifier.getPolicyQualifierId())) {
					UserNotice aUserNotice = UserNotice.getInstance(aQualifier.getQualifier());
					aNotice = aUserNotice.getExplicitText() == null ? "" : aUserNotice.getExplicitText().getString();
				}
			}
		}
		List<String> aAia = new ArrayList<>();
		AuthorityInformationAccess aAccess = aExt == null ? null : AuthorityInformationAccess.fromExtensions(aExt);
		for (AccessDescription aDescription : aAccess == null ? new AccessDescription[0] : aAccess.getAccessDescriptions()) {
			aAia.add(aDescription.getAccessLocation().getName().toString());
		}
		aFields.addAll(Arrays.asList(aState, "V" + aCert.getVersion(), serial(aCert), aCert.getSigAlgName(),
				dn(aCert.getIssuerX500Principal()), date(aCert.getNotBefore()), date(aCert.getNotAfter()),
				dn(aCert.getSubjectX500Principal()), aCert.getPublicKey().getAlgorithm(), hex(aCert.getPublicKey().getEncoded()),
				hex(aCert.getSignature()), aAki == null || aAki.getKeyIdentifier() == null ? "" : hex(aAki.getKeyIdentifier()),
				policyId(aExt), names(aSan), String.join(", ", aUsages),
				aBasic == null ? "" : (aBasic.isCA() ? "CA" : "EE"), String.join(", ", aCrl), aNotice, aCps, String.join(", ", aAia)));
		return String.join("$", aFields);
	}
}
