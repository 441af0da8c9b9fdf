/*
 * Stand-in for the IC-card token's mutual-authentication client, which can't be had here, nor its
 * auth server. It authenticates when the token is connected and an auth server address and port
 * are given, and otherwise returns a non-zero code that getErrorMessage explains.
 */
package com.tmonet.mobiletoken.auth;

import kr.or.kftc.mobiletoken_lib.device_control.TokenControl;

public class MTKAuth {

	public static final long ERROR_NOT_CONNECTED = 0x1001;
	public static final long ERROR_NO_SERVER = 0x1002;

	private final TokenControl mToken;
	private final String mAddress;
	private final int mPort;

	public MTKAuth(TokenControl aToken, String aAddress, int aPort) {
		mToken = aToken;
		mAddress = aAddress;
		mPort = aPort;
	}

	public long mutualAuthenticate() {
		if (mToken == null || !mToken.isConnected()) {
			return ERROR_NOT_CONNECTED;
		}
		if (mAddress == null || mAddress.isEmpty() || mPort <= 0) {
			return ERROR_NO_SERVER;
		}
		return 0;
	}

	public String getErrorMessage(long aCode) {
		if (aCode == ERROR_NOT_CONNECTED) {
			return "token is not connected";
		}
		if (aCode == ERROR_NO_SERVER) {
			return "no auth server address or port";
		}
		return aCode == 0 ? "success" : "unknown error " + aCode;
	}
}
