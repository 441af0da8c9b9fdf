/*
 * Runs the background file workers (XSFileEnvelope, XSFileDeEnvelope, XSFileSign, XSFileUpload and
 * XSFileDownload) on large random files and watches them through their progress getters. The
 * envelope and de-envelope calls return at once with a non-negative result while the work goes on.
 * The tests wait until the percent is midway and then until the file name clears, which marks the
 * end. Sign, upload and download block, so they run on another thread. Upload and download go to a
 * local HttpServer whose handlers can pause after the first megabyte, holding the transfer midway
 * so cancel and progress can be checked. A canceled task leaves no output file.
 */
package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nortevia.xecure.TestCerts;
import com.nortevia.xecure.TestCerts.Made;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XErrorCode;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class XSFileTest {

	private static final int HARD = XErrorCode.XWCERT_LOCATION_HARD + 1;
	private static final int MB = 1024 * 1024;

	@Rule
	public TemporaryFolder mWork = new TemporaryFolder();
	/**
	 * Only the network tests start it; stopServer shuts it down after each test with no delay.
	 */
	private HttpServer mServer;

	@After
	public void stopServer() {
		if (mServer != null) mServer.stop(0);
	}

	private File file(String aName, int aSize) throws Exception {
		byte[] aData = new byte[aSize];
		// Seeding Random with the size makes the content the same for a given size.
		new Random(aSize).nextBytes(aData);
		File aFile = new File(mWork.getRoot(), aName);
		Files.write(aFile.toPath(), aData);
		return aFile;
	}

	private String path(String aName) {
		return new File(mWork.getRoot(), aName).getPath();
	}

	/**
	 * Polls every 2 ms for up to 60 seconds and fails the test on timeout.
	 */
	private static void await(BooleanSupplier aCondition) throws InterruptedException {
		long aEnd = System.currentTimeMillis() + 60_000;
		while (!aCondition.getAsBoolean()) {
			if (System.currentTimeMillis() > aEnd) throw new AssertionError("timed out");
			Thread.sleep(2);
		}
	}

	/**
	 * True only strictly between 0 and 100, meaning the task has started and not finished.
	 */
	private static boolean midway(int aPercent) {
		return aPercent > 0 && aPercent < 100;
	}

	private static void assertSameFile(File aExpected, String aActual) throws Exception {
		assertArrayEquals(Files.readAllBytes(aExpected.toPath()), Files.readAllBytes(new File(aActual).toPath()));
	}

	@Test
	public void envelopesAndOpensFilesWithProgressAndCancel() throws Exception {
		File aIn = file("in.bin", 16 * MB);
		Made aFirst = TestCerts.stored(HARD, "first", mWork.getRoot());
		Made aSecond = TestCerts.stored(HARD, "second", mWork.getRoot());
		XSFileEnvelope aEnvelope = new XSFileEnvelope(7L);
		XSFileDeEnvelope aOpen = new XSFileDeEnvelope(7L);

		// Returns at once while the work continues in the background.
		assertTrue(aEnvelope.envelopeFileWithPasswd(aIn.getPath(), path("pw.env"), "file-pw".getBytes()) >= 0);
		await(() -> midway(aEnvelope.getPercent()));
		assertEquals(path("pw.env"), aEnvelope.getFileName());
		// Sizes are counted in KB, so 16 MB reports 16 * 1024.
		assertEquals(16 * 1024, aEnvelope.getTotalSize());
		assertTrue(aEnvelope.getDoneSize() > 0);
		// The file name returns to null when the task ends; after that the percent is 100 and
		// cancel has nothing to stop, so it returns -1.
		await(() -> aEnvelope.getFileName() == null);
		assertEquals(100, aEnvelope.getPercent());
		assertEquals(-1, aEnvelope.cancel());

		// Medium and subject lists are pipe-separated in matching order, one entry per recipient.
		assertTrue(aEnvelope.envelopeFileWithCert(aIn.getPath(), path("cert.env"), HARD + "|" + HARD, aFirst.subject + "|" + aSecond.subject) >= 0);
		await(() -> aEnvelope.getFileName() == null);
		String aPem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(aFirst.cert.getEncoded()) + "\n-----END CERTIFICATE-----";
		// The PEM recipient takes a name supplied by the caller, which getEnvelopedFileInfo later
		// returns in the serial slot.
		assertTrue(aEnvelope.envelopeFileWithPEM(aIn.getPath(), path("pem.env"), "CN=pem recipient", aPem) >= 0);
		await(() -> aEnvelope.getFileName() == null);

		int[] aType = new int[1];
		String[] aSerial = new String[1];
		String[] aName = new String[1];
		// Type 1 is cert-based, with the recipients' serials joined by | in any order, and type 2
		// is PEM; both keep the original file name.
		assertEquals(0, aEnvelope.getEnvelopedFileInfo(path("cert.env"), aType, aSerial, aName));
		assertEquals(1, aType[0]);
		assertEquals(Set.of(aFirst.serial, aSecond.serial), Set.of(aSerial[0].split("\\|")));
		assertEquals("in.bin", aName[0]);
		assertEquals(0, aEnvelope.getEnvelopedFileInfo(path("pem.env"), aType, aSerial, aName));
		assertEquals(2, aType[0]);
		assertEquals("CN=pem recipient", aSerial[0]);

		// A wrong password fails at once with -1 and creates no output file.
		assertEquals(-1, aOpen.deenvelopeFileWithPasswd(path("pw.env"), path("wrong.out"), "wrong".getBytes()));
		assertFalse(new File(path("wrong.out")).exists());
		assertTrue(aOpen.deenvelopeFileWithPasswd(path("pw.env"), path("pw.out"), "file-pw".getBytes()) >= 0);
		await(() -> midway(aOpen.getPercent()));
		assertEquals(path("pw.out"), aOpen.getFileName());
		await(() -> aOpen.getFileName() == null);
		assertSameFile(aIn, path("pw.out"));
		// Either recipient can open the cert envelope; here the second one does, with its
		// certificate password.
		assertEquals(-1, aOpen.deenvelopeFileWithCert(path("cert.env"), path("cert.out"), HARD, aSecond.subject, "wrong".getBytes()));
		assertTrue(aOpen.deenvelopeFileWithCert(path("cert.env"), path("cert.out"), HARD, aSecond.subject, TestCerts.PASSWORD.getBytes()) >= 0);
		await(() -> aOpen.getFileName() == null);
		assertSameFile(aIn, path("cert.out"));

		// Canceling straight after the start stops the task, sets the envelop-cancel error and
		// removes the partial output.
		assertTrue(aEnvelope.envelopeFileWithPasswd(aIn.getPath(), path("cancel.env"), "file-pw".getBytes()) >= 0);
		assertEquals(0, aEnvelope.cancel());
		await(() -> aEnvelope.getFileName() == null);
		assertEquals(XErrorCode.XW_ERROR_PLUGINS_FILE_ENVELOP_CANCEL, XCoreUtil.getInstance().lastErrCode());
		assertFalse(new File(path("cancel.env")).exists());
		// Canceling a de-envelope the same way leaves no output file either.
		assertTrue(aOpen.deenvelopeFileWithPasswd(path("pw.env"), path("cancel.out"), "file-pw".getBytes()) >= 0);
		assertEquals(0, aOpen.cancel());
		await(() -> aOpen.getFileName() == null);
		assertFalse(new File(path("cancel.out")).exists());
	}

	@Test
	public void signsAFileTellingItsPhasesAndCancels() throws Exception {
		File aIn = file("doc.bin", 32 * MB);
		Made aMade = TestCerts.stored(HARD, "file-signer", mWork.getRoot());
		XSFileSign aSign = new XSFileSign(3L);
		Set<Integer> aSeen = new HashSet<>();
		// fileSign blocks until it is done, so it runs on another thread while this loop records
		// which phase is reported whenever the progress is midway.
		CompletableFuture<String> aSigned = CompletableFuture.supplyAsync(() ->
				aSign.fileSign(0, "xgate://files", aIn.getPath(), path("doc.sig"), HARD, aMade.subject, TestCerts.PASSWORD.getBytes()));
		while (!aSigned.isDone()) {
			if (midway(aSign.getPercent())) aSeen.add(aSign.getProgressStatus());
		}
		// Only the digest-making and file-saving phases show up mid-progress.
		assertEquals(Set.of(XSFileSign.FILE_SIGN_MAKE_DIGEST, XSFileSign.FILE_SIGN_SAVE_FILE), aSeen);
		assertEquals("0", new SignEnvelopMgr().verifySignedData(aSigned.get(), 0, null));
		// The returned Base64 string and the saved file hold the same signature bytes.
		assertArrayEquals(Base64.getDecoder().decode(aSigned.get()), Files.readAllBytes(new File(path("doc.sig")).toPath()));
		assertEquals(32 * 1024, aSign.getTotalSize());
		assertEquals(32 * 1024, aSign.getDoneSize());

		CompletableFuture<String> aCanceled = CompletableFuture.supplyAsync(() ->
				aSign.fileSign(0, "xgate://files", aIn.getPath(), path("cancel.sig"), HARD, aMade.subject, null));
		await(() -> midway(aSign.getPercent()));
		assertEquals(0, aSign.cancel());
		assertEquals(String.valueOf(XErrorCode.XW_ERROR_PLUGINS_FILESIGN_CANCEL), aCanceled.get());
		assertFalse(new File(path("cancel.sig")).exists());
	}

	@Test
	public void uploadsWithProgressCookieAndCancel() throws Exception {
		File aIn = file("up.bin", 32 * MB);
		CountDownLatch aHalfway = new CountDownLatch(1);
		CountDownLatch aGo = new CountDownLatch(1);
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Reads the first MB; for slow=1 it signals halfway and waits on aGo, holding the upload
		// midway. The reply echoes the Cookie header, the byte count and whether the body equals
		// the file.
		mServer.createContext("/up", aExchange -> {
			InputStream aBody = aExchange.getRequestBody();
			byte[] aFirst = aBody.readNBytes(MB);
			if ("slow=1".equals(aExchange.getRequestURI().getQuery())) {
				aHalfway.countDown();
				try { aGo.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
			}
			byte[] aRest = aBody.readAllBytes();
			byte[] aReply = (aExchange.getRequestHeaders().getFirst("Cookie") + ":" + (aFirst.length + aRest.length) + ":"
					+ Arrays.equals(Files.readAllBytes(aIn.toPath()), concat(aFirst, aRest))).getBytes();
			aExchange.sendResponseHeaders(200, aReply.length);
			try (OutputStream aOut = aExchange.getResponseBody()) { aOut.write(aReply); }
		});
		mServer.start();
		int aPort = mServer.getAddress().getPort();
		XSFileUpload aUpload = new XSFileUpload(5L);

		// Path "up" without a slash still reaches the /up context, because the handler receives it
		// and releases aHalfway.
		CompletableFuture<String> aSlow = CompletableFuture.supplyAsync(() ->
				aUpload.uploadFile("xgate://files", "up", "slow=1", "127.0.0.1", aPort, aIn.getPath(), "", 0));
		aHalfway.await();
		await(() -> aUpload.getPercent() > 0);
		assertTrue(midway(aUpload.getPercent()));
		assertEquals(aIn.getPath(), aUpload.getFileName());
		assertEquals(32 * 1024, aUpload.getTotalSize());
		// The cancel lands while the server is still waiting; releasing the server lets the upload
		// end with the canceled code.
		assertEquals(0, aUpload.cancel());
		aGo.countDown();
		assertEquals(String.valueOf(XErrorCode.XW_ERROR_PLUGINS_REQUESTED_TASK_IS_CANCELED), aSlow.get());

		// With no cookie the handler sees null, and the whole 32 MB arrives intact.
		assertEquals("null:" + 32 * MB + ":true", aUpload.uploadFile("xgate://files", "/up", "", "127.0.0.1", aPort, aIn.getPath(), "", 0));
		// The overload with an extra cookie argument sends it as the Cookie header.
		assertEquals("SID=42:" + 32 * MB + ":true", aUpload.uploadFile("xgate://files", "/up", null, "127.0.0.1", aPort, aIn.getPath(), "", "SID=42", 0));
		assertEquals(100, aUpload.getPercent());
	}

	private static byte[] concat(byte[] aFirst, byte[] aSecond) {
		byte[] aAll = Arrays.copyOf(aFirst, aFirst.length + aSecond.length);
		System.arraycopy(aSecond, 0, aAll, aFirst.length, aSecond.length);
		return aAll;
	}

	@Test
	public void downloadsOverwritingOrResumingWithProgressAndCancel() throws Exception {
		File aSource = file("source.bin", 16 * MB);
		byte[] aData = Files.readAllBytes(aSource.toPath());
		CountDownLatch aHalfway = new CountDownLatch(1);
		CountDownLatch aGo = new CountDownLatch(1);
		String[] aCookie = new String[1];
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/files/source.bin", aExchange -> {
			aCookie[0] = aExchange.getRequestHeaders().getFirst("Cookie");
			String aRange = aExchange.getRequestHeaders().getFirst("Range");
			// Strips every non-digit from Range, so "bytes=5242880-" becomes 5242880; the status
			// is 206 and the length sent is what remains from that offset.
			int aFrom = aRange == null ? 0 : Integer.parseInt(aRange.replaceAll("\\D", ""));
			aExchange.sendResponseHeaders(aRange == null ? 200 : 206, aData.length - aFrom);
			try (OutputStream aOut = aExchange.getResponseBody()) {
				aOut.write(aData, aFrom, MB);
				// For slow=1 the first MB is flushed before the handler waits, so the client sees
				// partial progress.
				if ("slow=1".equals(aExchange.getRequestURI().getQuery())) {
					aOut.flush();
					aHalfway.countDown();
					try { aGo.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
				}
				// Sends the rest; once the client cancels and closes the connection this write
				// fails, and the catch below ignores the failure.
				aOut.write(aData, aFrom + MB, aData.length - aFrom - MB);
			} catch (java.io.IOException e) {
				// the client went away
			}
		});
		mServer.start();
		int aPort = mServer.getAddress().getPort();
		XSFileDownload aDownload = new XSFileDownload(9L);
		String aDir = mWork.newFolder("down").getPath();
		String aTarget = new File(aDir, "got.bin").getPath();

		CompletableFuture<String> aSlow = CompletableFuture.supplyAsync(() ->
				aDownload.downloadFile("xgate://files", "/files/source.bin", "slow=1", "127.0.0.1", aPort, "got.bin", aDir, "", 1));
		aHalfway.await();
		await(() -> midway(aDownload.getPercent()));
		assertEquals(aTarget, aDownload.getFileName());
		// Canceling the download removes the partial target file.
		assertEquals(0, aDownload.cancel());
		aGo.countDown();
		assertEquals(String.valueOf(XErrorCode.XW_ERROR_PLUGINS_REQUESTED_TASK_IS_CANCELED), aSlow.get());
		assertFalse(new File(aTarget).exists());

		// The cookie overload sends SID=7, which the handler records.
		assertEquals(aTarget, aDownload.downloadFile("xgate://files", "/files/source.bin", null, "127.0.0.1", aPort, "got.bin", aDir, "", "SID=7", 1));
		assertEquals("SID=7", aCookie[0]);
		assertSameFile(aSource, aTarget);

		// Leaves the first 5 MB of the file in place and downloads again with the last argument 0;
		// the finished file must still equal the source.
		Files.write(new File(aTarget).toPath(), Arrays.copyOf(aData, 5 * MB));
		assertEquals(aTarget, aDownload.downloadFile("xgate://files", "/files/source.bin", null, "127.0.0.1", aPort, "got.bin", aDir, "", 0));
		assertSameFile(aSource, aTarget);
		assertEquals(100, aDownload.getPercent());
	}
}
