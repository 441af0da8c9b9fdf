/*
 * Part of the native core's stand-in (see ShadowCoreWrapper): file envelope and open, file sign,
 * upload and download. Progress (file name, total and done KB, percent, cancel flag) is kept per
 * session handle and family. Envelope and de-envelope run on a thread and return a handle at once;
 * sign, upload and download block until done. The current file name is the input while it is read
 * and the output while it is written; when idle it is null ("" for sign). Cancel stops the work and
 * removes partial output. Enveloped files are CMS EnvelopedData whose unprotected attributes carry
 * the original file name (friendlyName) and, for a PEM recipient, its DN (unstructuredName).
 */
package com.nortevia.xecure.core.standin;

import com.nortevia.xecure.util.XErrorCode;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.PasswordRecipientInformation;
import org.bouncycastle.cms.Recipient;
import org.bouncycastle.cms.RecipientInfoGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FileJobs {

	public static final String ENVELOPE = "envelope";
	public static final String DEENVELOPE = "deenvelope";
	public static final String SIGN = "sign";
	public static final String UPLOAD = "upload";
	public static final String DOWNLOAD = "download";

	/** The progress of one family's work under one session handle. */
	public static final class Progress {
		public volatile String name;
		public volatile long totalKB = -1;
		public volatile long doneKB = -1;
		public volatile int percent = -1;
		volatile boolean running;
		volatile boolean cancel;
		private long total;

		void update(String aName, long aDone, long aTotal) {
			name = aName;
			total = aTotal;
			totalKB = aTotal / 1024;
			doneKB = aDone / 1024;
			percent = aTotal > 0 ? (int) Math.min(100, aDone * 100 / aTotal) : 0;
		}
	}

	/** Work whose failure sets the core's error. */
	private interface Work {
		void run() throws Exception;
	}

	private static final Map<String, Progress> PROGRESS = new HashMap<>();
	private static int sNextHandle = 0;

	private FileJobs() {
	}

	public static synchronized void reset() {
		for (Progress aProgress : PROGRESS.values()) {
			aProgress.cancel = true;
		}
		PROGRESS.clear();
	}

	public static synchronized Progress progress(String aFamily, long aHandle) {
		return PROGRESS.computeIfAbsent(aFamily + ":" + aHandle, k -> {
			Progress aIdle = new Progress();
			aIdle.name = SIGN.equals(aFamily) ? "" : null;
			return aIdle;
		});
	}

	public static synchronized int cancel(String aFamily, long aHandle) {
		Progress aProgress = progress(aFamily, aHandle);
		if (!aProgress.running || aProgress.cancel) {
			return -1;
		}
		aProgress.cancel = true;
		return 0;
	}

	private static synchronized Progress start(String aFamily, long aHandle, String aName) {
		Progress aProgress = new Progress();
		aProgress.name = aName;
		aProgress.running = true;
		PROGRESS.put(aFamily + ":" + aHandle, aProgress);
		return aProgress;
	}

	private static int cancelCode(String aFamily) {
		switch (aFamily) {
		case ENVELOPE: return XErrorCode.XW_ERROR_PLUGINS_FILE_ENVELOP_CANCEL;
		case DEENVELOPE: return XErrorCode.XW_ERROR_PLUGINS_FILE_DEENVELOP_CANCEL;
		case SIGN: return XErrorCode.XW_ERROR_PLUGINS_FILESIGN_CANCEL;
		default: return XErrorCode.XW_ERROR_PLUGINS_REQUESTED_TASK_IS_CANCELED;
		}
	}

	/** Copies with progress under aName, checking the cancel flag between chunks. */
	private static long pump(InputStream aIn, OutputStream aOut, Progress aProgress, String aFamily, String aName,
			long aDone, long aTotal) throws Exception {
		byte[] aBuffer = new byte[64 * 1024];
		int aRead;
		aProgress.update(aName, aDone, aTotal);
		while ((aRead = aIn.read(aBuffer)) > 0) {
			if (aProgress.cancel) {
				throw new CoreError(cancelCode(aFamily), "canceled");
			}
			aOut.write(aBuffer, 0, aRead);
			aDone += aRead;
			aProgress.update(aName, aDone, aTotal);
		}
		return aDone;
	}

	/** Runs the work, removes the output when it fails, and leaves the progress idle. */
	private static boolean finish(String aFamily, Progress aProgress, File aOutput, Work aWork) {
		try {
			aWork.run();
			aProgress.update(aProgress.name, aProgress.total, aProgress.total);
			return true;
		} catch (Exception e) {
			if (aOutput != null) {
				aOutput.delete();
			}
			CoreState.fail(e instanceof CoreError ? ((CoreError) e).code : XErrorCode.XW_ERROR_PLUGINS_REQUESTED_TASK_IS_FAILED,
					String.valueOf(e.getMessage()));
			return false;
		} finally {
			aProgress.name = SIGN.equals(aFamily) ? "" : null;
			aProgress.running = false;
		}
	}

	private static synchronized int background(String aFamily, long aHandle, File aOutput, Work aWork) {
		Progress aProgress = start(aFamily, aHandle, aOutput.getPath());
		new Thread(() -> finish(aFamily, aProgress, aOutput, aWork), "core-" + aFamily).start();
		return sNextHandle++;
	}

	static File input(String aPath) throws CoreError {
		File aFile = new File(aPath == null ? "" : aPath);
		if (!aFile.isFile()) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_FILEOPEN, "cannot read " + aPath);
		}
		return aFile;
	}

	// --- envelope and open ---

	private static final ASN1ObjectIdentifier FILE_NAME = PKCSObjectIdentifiers.pkcs_9_at_friendlyName;
	private static final ASN1ObjectIdentifier PEM_DN = PKCSObjectIdentifiers.pkcs_9_at_unstructuredName;

	public static int envelope(long aHandle, String aIn, String aOut, List<RecipientInfoGenerator> aRecipients, String aPemDN)
			throws CoreError {
		File aInput = input(aIn);
		File aOutput = new File(aOut);
		ASN1EncodableVector aAttributes = new ASN1EncodableVector();
		aAttributes.add(new Attribute(FILE_NAME, new DERSet(new DERUTF8String(aInput.getName()))));
		if (aPemDN != null) {
			aAttributes.add(new Attribute(PEM_DN, new DERSet(new DERUTF8String(aPemDN))));
		}
		return background(ENVELOPE, aHandle, aOutput, () -> {
			CMSEnvelopedDataStreamGenerator aGenerator = new CMSEnvelopedDataStreamGenerator();
			aRecipients.forEach(aGenerator::addRecipientInfoGenerator);
			aGenerator.setUnprotectedAttributeGenerator(new SimpleAttributeTableGenerator(new AttributeTable(aAttributes)));
			try (InputStream aFrom = new FileInputStream(aInput); OutputStream aFile = new FileOutputStream(aOutput);
					OutputStream aTo = aGenerator.open(aFile, new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(Pki.BC).build())) {
				pump(aFrom, aTo, progress(ENVELOPE, aHandle), ENVELOPE, aOut, 0, aInput.length());
			}
		});
	}

	public static int envelopedFileInfo(String aIn, int[] aType, String[] aSerial, String[] aName) throws Exception {
		try (InputStream aFile = new BufferedInputStream(new FileInputStream(input(aIn)))) {
			CMSEnvelopedData aData = new CMSEnvelopedData(aFile);
			List<String> aSerials = new ArrayList<>();
			for (RecipientInformation aRecipient : aData.getRecipientInfos().getRecipients()) {
				if (aRecipient.getRID() instanceof KeyTransRecipientId) {
					aSerials.add(((KeyTransRecipientId) aRecipient.getRID()).getSerialNumber().toString(16));
				}
			}
			AttributeTable aAttributes = aData.getUnprotectedAttributes();
			Attribute aPem = aAttributes.get(PEM_DN);
			aType[0] = aPem == null ? 1 : 2;
			aSerial[0] = aPem == null ? String.join("|", aSerials) : text(aPem);
			aName[0] = text(aAttributes.get(FILE_NAME));
			return 0;
		} catch (CoreError e) {
			throw e;
		} catch (Exception e) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "not an enveloped file: " + e);
		}
	}

	private static String text(Attribute aAttribute) {
		return ((ASN1String) aAttribute.getAttrValues().getObjectAt(0)).getString();
	}

	/** Opens the enveloped file for the recipient the chooser picks; a wrong key fails here, before any output. */
	public interface Opener {
		InputStream open(CMSEnvelopedDataParser aParser) throws Exception;
	}

	public static int deenvelope(long aHandle, String aIn, String aOut, Opener aOpener) throws Exception {
		File aInput = input(aIn);
		File aOutput = new File(aOut);
		InputStream aFile = new BufferedInputStream(new FileInputStream(aInput));
		InputStream aPlain;
		try {
			aPlain = aOpener.open(new CMSEnvelopedDataParser(aFile));
		} catch (Exception e) {
			aFile.close();
			throw e instanceof CoreError ? e : new CoreError(XErrorCode.XW_ERROR_PLUGINS_INCORRECT_PWD, "the envelope does not open: " + e);
		}
		return background(DEENVELOPE, aHandle, aOutput, () -> {
			try (InputStream aFrom = aFile; OutputStream aTo = new FileOutputStream(aOutput)) {
				pump(aPlain, aTo, progress(DEENVELOPE, aHandle), DEENVELOPE, aOut, 0, aInput.length());
			}
		});
	}

	public static InputStream passwordRecipient(CMSEnvelopedDataParser aParser, Recipient aRecipient) throws Exception {
		for (RecipientInformation aInfo : aParser.getRecipientInfos().getRecipients()) {
			if (aInfo instanceof PasswordRecipientInformation) {
				return aInfo.getContentStream(aRecipient).getContentStream();
			}
		}
		throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "not a password envelope");
	}

	// --- sign ---

	/** fileSign: the digest is made while the input is read, then the SignedData written to the output. */
	public static String sign(long aHandle, String aIn, String aOut, Sessions.Signer aSigner) throws CoreError {
		File aInput = input(aIn);
		File aOutput = new File(aOut);
		Progress aProgress = start(SIGN, aHandle, aIn);
		boolean aDone = finish(SIGN, aProgress, aOutput, () -> {
			MessageDigest aDigest = MessageDigest.getInstance("SHA-256");
			try (InputStream aFrom = new FileInputStream(aInput);
					OutputStream aTo = new java.security.DigestOutputStream(OutputStream.nullOutputStream(), aDigest)) {
				pump(aFrom, aTo, aProgress, SIGN, aIn, 0, aInput.length());
			}
			byte[] aHash = aDigest.digest();
			DigestCalculatorProvider aMadeDigest = aAlgorithm -> new DigestCalculator() {
				public AlgorithmIdentifier getAlgorithmIdentifier() { return aAlgorithm; }
				public OutputStream getOutputStream() { return OutputStream.nullOutputStream(); }
				public byte[] getDigest() { return aHash; }
			};
			CMSSignedDataStreamGenerator aGenerator = new CMSSignedDataStreamGenerator();
			aGenerator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(aMadeDigest)
					.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(Pki.BC).build(aSigner.key), aSigner.entry.cert));
			aGenerator.addCertificate(new JcaX509CertificateHolder(aSigner.entry.cert));
			try (InputStream aFrom = new FileInputStream(aInput); OutputStream aFile = new FileOutputStream(aOutput);
					OutputStream aTo = aGenerator.open(aFile, true)) {
				pump(aFrom, aTo, aProgress, SIGN, aOut, 0, aInput.length());
			}
		});
		if (!aDone) {
			return String.valueOf(CoreState.lastErrCode());
		}
		try {
			return Pki.b64(Files.readAllBytes(aOutput.toPath()));
		} catch (java.io.IOException e) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_FILEOPEN, "cannot read " + aOut);
		}
	}

	// --- upload and download ---

	private static HttpURLConnection connect(String aHost, int aPort, String aPath, String aQuery, String aCookie) throws Exception {
		String aFile = (aPath == null || aPath.startsWith("/") ? "" : "/") + (aPath == null ? "" : aPath)
				+ (CertStore.empty(aQuery) ? "" : "?" + aQuery);
		HttpURLConnection aConnection = (HttpURLConnection) new URL("http", aHost, aPort, aFile).openConnection();
		if (!CertStore.empty(aCookie)) {
			aConnection.setRequestProperty("Cookie", aCookie);
		}
		return aConnection;
	}

	/** uploadFile: POSTs the file to http://host:port/path?query and returns the reply body. */
	public static String upload(long aHandle, String aHost, int aPort, String aPath, String aQuery, String aIn, String aCookie)
			throws CoreError {
		File aInput = input(aIn);
		Progress aProgress = start(UPLOAD, aHandle, aIn);
		String[] aReply = new String[1];
		boolean aDone = finish(UPLOAD, aProgress, null, () -> {
			HttpURLConnection aConnection = connect(aHost, aPort, aPath, aQuery, aCookie);
			try {
				aConnection.setRequestMethod("POST");
				aConnection.setDoOutput(true);
				aConnection.setFixedLengthStreamingMode(aInput.length());
				aConnection.setRequestProperty("Content-Type", "application/octet-stream");
				try (InputStream aFrom = new FileInputStream(aInput); OutputStream aTo = aConnection.getOutputStream()) {
					pump(aFrom, aTo, aProgress, UPLOAD, aIn, 0, aInput.length());
				}
				if (aConnection.getResponseCode() / 100 != 2) {
					throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_SS_UNEXPECTEDDATA, "HTTP " + aConnection.getResponseCode());
				}
				try (InputStream aBody = aConnection.getInputStream()) {
					aReply[0] = new String(aBody.readAllBytes(), StandardCharsets.UTF_8);
				}
			} finally {
				aConnection.disconnect();
			}
		});
		return aDone ? aReply[0] : String.valueOf(CoreState.lastErrCode());
	}

	/** downloadFile: GETs into the target file (overwrite 1, else resume from its size) and returns its path. */
	public static String download(long aHandle, String aHost, int aPort, String aPath, String aQuery, String aCookie,
			File aTarget, int aOverwrite) {
		Progress aProgress = start(DOWNLOAD, aHandle, aTarget.getPath());
		boolean aDone = finish(DOWNLOAD, aProgress, aTarget, () -> {
			long aHave = aOverwrite == 1 || !aTarget.isFile() ? 0 : aTarget.length();
			HttpURLConnection aConnection = connect(aHost, aPort, aPath, aQuery, aCookie);
			try {
				if (aHave > 0) {
					aConnection.setRequestProperty("Range", "bytes=" + aHave + "-");
				}
				int aCode = aConnection.getResponseCode();
				if (aCode == 416) {
					return;
				}
				if (aCode / 100 != 2) {
					throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_SS_UNEXPECTEDDATA, "HTTP " + aCode);
				}
				long aStart = aCode == 206 ? aHave : 0;
				CoreState.folder(aTarget.getAbsoluteFile().getParentFile());
				try (InputStream aFrom = aConnection.getInputStream(); OutputStream aTo = new FileOutputStream(aTarget, aStart > 0)) {
					pump(aFrom, aTo, aProgress, DOWNLOAD, aTarget.getPath(), aStart, aStart + aConnection.getContentLengthLong());
				}
			} finally {
				aConnection.disconnect();
			}
		});
		return aDone ? aTarget.getPath() : String.valueOf(CoreState.lastErrCode());
	}
}
