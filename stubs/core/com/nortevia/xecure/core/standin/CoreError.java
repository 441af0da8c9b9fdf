/*
 * Part of the native core's stand-in (see ShadowCoreWrapper): a failure that the shadow turns into
 * the core's last error (an XErrorCode constant and a message) and the caller's failure value.
 */
package com.nortevia.xecure.core.standin;

public class CoreError extends Exception {

	final int code;

	public CoreError(int aCode, String aMessage) {
		super(aMessage);
		code = aCode;
	}
}
