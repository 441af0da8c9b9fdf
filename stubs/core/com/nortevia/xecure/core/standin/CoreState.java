/*
 * Part of the native core's stand-in (see ShadowCoreWrapper): the core's own state. The home folder
 * that init gets, the external path, the last error, the network settings, per-session attributes
 * and the software token's PIN. All of it lives in memory and is reset between tests; folders are
 * made on demand, since Robolectric deletes each test's data folder.
 */
package com.nortevia.xecure.core.standin;

import android.os.Environment;

import com.nortevia.xecure.util.XErrorCode;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class CoreState {

	private static String sHome;
	private static String sExternalPath;
	private static int sErrorCode;
	private static String sErrorMessage = "";
	private static int sProxyUsage;
	private static int sValidChkMode;
	private static final Map<Long, Map<String, String>> ATTRIBUTES = new HashMap<>();
	private static String sTokenPin = "";
	private static boolean sTokenLocked;

	private CoreState() {
	}

	public static synchronized void reset() {
		sHome = null;
		sExternalPath = null;
		sErrorCode = 0;
		sErrorMessage = "";
		sProxyUsage = 0;
		sValidChkMode = 0;
		ATTRIBUTES.clear();
		sTokenPin = "";
		sTokenLocked = false;
	}

	public static synchronized void init(String aHome) {
		sHome = aHome;
	}

	/** The home folder given to init; after a reset, the running application's files folder. */
	public static synchronized File home() {
		String aHome = sHome != null ? sHome : RuntimeEnvironment.getApplication().getFileStreamPath("").getPath();
		return folder(new File(aHome));
	}

	/**
	 * The external path; on a device /sdcard is the primary external storage, so here it and the
	 * paths under it are in the Android host's external storage folder.
	 */
	public static synchronized File externalPath() {
		File aHost = Environment.getExternalStorageDirectory();
		if (sExternalPath == null) {
			return aHost;
		}
		return sExternalPath.matches("/sdcard(/.*)?") ? new File(aHost, sExternalPath.substring("/sdcard".length())) : new File(sExternalPath);
	}

	public static synchronized String getExternalPath() {
		return externalPath().getPath();
	}

	public static synchronized int setExternalPath(String aPath) throws CoreError {
		if (aPath == null || aPath.isEmpty()) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "empty path");
		}
		sExternalPath = aPath;
		return 0;
	}

	static File folder(File aFolder) {
		aFolder.mkdirs();
		return aFolder;
	}

	// --- error state ---

	public static synchronized void fail(int aCode, String aMessage) {
		sErrorCode = aCode;
		sErrorMessage = aMessage;
	}

	/** setError takes a code alone: its message is the name of the XErrorCode constant. */
	public static synchronized void setError(int aCode) {
		String aName = "unknown error " + aCode;
		for (Field aField : XErrorCode.class.getFields()) {
			try {
				if (aField.getType() == int.class && aField.getInt(null) == aCode && aField.getName().startsWith("XW_ERROR")) {
					aName = aField.getName();
					break;
				}
			} catch (IllegalAccessException e) {
				// public constants only
			}
		}
		fail(aCode, aName);
	}

	public static synchronized void resetError() {
		fail(0, "");
	}

	public static synchronized int lastErrCode() {
		return sErrorCode;
	}

	public static synchronized String lastErrMsg() {
		return sErrorMessage;
	}

	// --- network settings ---

	private static int checkFlag(int aValue) throws CoreError {
		if (aValue != 0 && aValue != 1) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "value must be 0 or 1: " + aValue);
		}
		return aValue;
	}

	public static synchronized int getProxyUsage() {
		return sProxyUsage;
	}

	public static synchronized int setProxyUsage(int aUsage) throws CoreError {
		sProxyUsage = checkFlag(aUsage);
		return 1;
	}

	public static synchronized int getValidChkMode() {
		return sValidChkMode;
	}

	public static synchronized int setValidChkMode(int aMode) throws CoreError {
		sValidChkMode = checkFlag(aMode);
		return 1;
	}

	// --- per-session attributes; the host name is kept as the attribute "HostName" ---

	public static synchronized String getAttribute(long aHandle, String aName) throws CoreError {
		String aValue = ATTRIBUTES.getOrDefault(aHandle, Map.of()).get(aName);
		if (aValue == null) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_INVALIDARG, "no attribute " + aName);
		}
		return aValue;
	}

	public static synchronized void setAttribute(long aHandle, String aName, String aValue) {
		ATTRIBUTES.computeIfAbsent(aHandle, k -> new HashMap<>()).put(aName, aValue);
	}

	// --- software token ---

	public static synchronized int initSoftwareToken() {
		sTokenPin = "";
		sTokenLocked = false;
		return 0;
	}

	private static void checkPin(String aPin) throws CoreError {
		if (sTokenLocked) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_PKCS11_TOKEN_IS_LOCKED, "software token is locked");
		}
		if (!sTokenPin.equals(aPin == null ? "" : aPin)) {
			throw new CoreError(XErrorCode.XW_ERROR_PLUGINS_PKCS11_INCORRECT_PASSWORD, "wrong PIN");
		}
	}

	public static synchronized int loginPKCS11(String aProviderName, String aPin) throws CoreError {
		checkPin(aPin);
		return 0;
	}

	public static synchronized int changeSoftwareTokenPIN(String aOldPin, String aNewPin) throws CoreError {
		checkPin(aOldPin);
		sTokenPin = aNewPin == null ? "" : aNewPin;
		return 0;
	}

	public static synchronized int lockSoftwareTokenPIN() {
		sTokenLocked = true;
		return 0;
	}

	public static synchronized int isSoftwareTokenPINLocked() {
		return sTokenLocked ? 1 : 0;
	}
}
