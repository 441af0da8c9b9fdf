/*
 * Frames byte tokens over a plain TCP socket, each as a one-byte type, a two-byte big-endian
 * length and the payload. netOpen must run before readToken or writeToken, and netClose releases
 * the streams and the socket.
 */
package com.nortevia.xecure.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class Network {
	public static final int TIMEOUT = 300000;

	public Socket cs = null;
	public DataOutputStream outBound = null;
	public DataInputStream inBound = null;
	public byte type;

	public void netOpen(String serverIP, int serverPort) throws Exception {
		try {
			InetAddress serverAddr = InetAddress.getByName(serverIP);

			cs = new Socket(serverAddr, serverPort);

			outBound = new DataOutputStream(cs.getOutputStream());
			inBound = new DataInputStream(cs.getInputStream());
		} catch (IOException e) {
			throw new Exception("netOpen error");
		}

	}

	public void netClose() throws IOException {
		try {
			if(inBound != null) {
			inBound.close();
			}
			if(outBound != null) {
				outBound.close();
			}
			if(cs != null) {
				cs.close();
			}
		} catch (IOException e) {
			throw new IOException("netClose error : " + e.getMessage());
		}
	}

	public byte[] readToken() throws Exception {
		byte[] head = new byte[3];

		try {
			inBound.readFully(head);

			// The type byte of the last token read is kept in the public field for the caller.
			type = head[0];

			// Each byte is masked to 0..255 before combining; for example, head bytes 0x01 and
			// 0x02 give 1*256+2 = 258. A zero length is rejected.
			int len = (head[1] & 0xff) * 256;
			len += head[2] & 0xff;

			if (len <= 0 || len > 65536) {
				throw new Exception("Invalid data length : " + len);
			}

			byte[] token = new byte[len];

			inBound.readFully(token);

			return token;
		} catch (IOException e) {
			throw new Exception("readToken error ");
		}
	}

	public void writeToken(byte[] token, byte sendType) throws Exception {
		try {
			byte[] sendData = new byte[token.length + 3];

			sendData[0] = sendType;
			// The length is written high byte first, which is the order readToken decodes.
			sendData[1] = (byte) ((token.length >> 8) & 0xff);
			sendData[2] = (byte) (token.length & 0xff);
			System.arraycopy(token, 0, sendData, 3, token.length);

			outBound.write(sendData);
		} catch (IOException e) {
			throw new Exception("writeToken error ");
		}
	}
}
