/*
 * Checks Network's framed token exchange against a local TCP peer running on another thread. A
 * token written with a type comes back with the same bytes and type. A frame whose length field is
 * zero makes readToken throw. The header bytes the client sent are checked last.
 */
package com.nortevia.xecure.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

public class NetworkTest {

	@Test
	public void framesTokensOverTcpAndRefusesAZeroLength() throws Exception {
		byte[] aPayload = new byte[300];
		for (int i = 0; i < aPayload.length; i++) aPayload[i] = (byte) i;
		try (ServerSocket aServer = new ServerSocket(0)) {
			// The peer runs asynchronously because accept and readFully block while this thread
			// connects and writes.
			CompletableFuture<byte[]> aPeer = CompletableFuture.supplyAsync(() -> {
				try (Socket aSocket = aServer.accept()) {
					DataInputStream aIn = new DataInputStream(aSocket.getInputStream());
					// A frame is a 3-byte header plus the payload, so readFully waits for exactly
					// 303 bytes.
					byte[] aFrame = new byte[3 + 300];
					aIn.readFully(aFrame);
					OutputStream aOut = aSocket.getOutputStream();
					aOut.write(aFrame);
					// A header with type 9 and length 0 and no payload, which the second readToken
					// must refuse.
					aOut.write(new byte[] {9, 0, 0});
					aOut.flush();
					// Blocks until the client sends a byte or closes, so the connection stays open
					// while the client reads both frames.
					aIn.read();
					return aFrame;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			Network aNetwork = new Network();
			aNetwork.netOpen("127.0.0.1", aServer.getLocalPort());
			aNetwork.writeToken(aPayload, (byte) 7);
			assertArrayEquals(aPayload, aNetwork.readToken());
			assertEquals(7, aNetwork.type);
			Exception aError = assertThrows(Exception.class, aNetwork::readToken);
			assertEquals("Invalid data length : 0", aError.getMessage());
			aNetwork.netClose();
			byte[] aFrame = aPeer.get();
			// The type is 7, followed by the length 300 = 0x012C as two big-endian bytes, 1 and
			// 44.
			assertArrayEquals(new byte[] {7, 1, 44}, java.util.Arrays.copyOf(aFrame, 3));
		}
	}
}
