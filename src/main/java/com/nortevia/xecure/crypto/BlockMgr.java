/*
 * Exposes block encryption and decryption, hashing and constant-value encryption through one
 * lazily created shared instance. Every method forwards its arguments unchanged to the matching
 * static CoreWrapper method and returns that result. blockEncEx is the one exception: it takes no
 * Context argument and instead reads the one stored by setMCallersContext. That setter therefore
 * has to run first, or a null Context is forwarded. All callers of getInstance share that stored
 * Context.
 */
package com.nortevia.xecure.crypto;

import android.content.Context;

import com.nortevia.xecure.core.CoreWrapper;

public class BlockMgr {

	/**
	 * Declared volatile so that, under the double-checked locking in getInstance, a thread that
	 * reads a non-null value also sees the fully constructed object.
	 */
	private static volatile BlockMgr mUniqueBlockMgrInstance;
	private BlockMgr() {}
	/**
	 * Context held on the shared instance. It stays null until setMCallersContext is called, and
	 * each later call replaces it for every user of the singleton.
	 */
	private Context mCallersContext = null;

	public static BlockMgr getInstance() 
	{
		// The first check, outside the lock, skips locking once the instance exists. The second
		// check, inside the lock, stops two threads that both saw null from each creating an
		// instance.
		if ( null == mUniqueBlockMgrInstance ) {
			synchronized (BlockMgr.class) {
				if ( null == mUniqueBlockMgrInstance ) {
					mUniqueBlockMgrInstance = new BlockMgr();
				}
			}
		}
		return mUniqueBlockMgrInstance;
	}


	public String blockEncEx(long sessionID, String xgate_addr, String cipher_path, String sign_msg, String license_key, String ca_name )
	{
		// Unlike the other encrypt methods, this one takes the Context from the stored field
		// rather than from a parameter.
		return CoreWrapper.blockEncEx(sessionID, xgate_addr, cipher_path, sign_msg, license_key, ca_name, getMCallersContext());
	}

	public String blockDecEx( String xgate_addr, String cipher_text, String iv )
	{
		return CoreWrapper.blockDecEx(xgate_addr, cipher_text, iv);
	}

	public String hashData( String aData, int aHashAlg )
	{
		return CoreWrapper.hashData(aData, aHashAlg);
	}

	public String blockEnc(long sessionID, String xgate_addr, String cipher_path,	String sign_msg, String license_key, Context context)
	{
		return CoreWrapper.blockEnc(sessionID, xgate_addr, cipher_path, sign_msg, license_key, context);
	}
	public String blockEncAsync(long sessionID, String xgate_addr, String cipher_path, String sign_msg, String license_key, String ca_name, Context context)
	{
		return CoreWrapper.blockEncAsync(sessionID, xgate_addr, cipher_path, sign_msg, license_key, ca_name, context);
	}
	
	public String blockEncSwab(long sessionID, String xgate_addr, String cipher_path, String sign_msg, String license_key, String ca_name, int aSwapMode, Context context)
	{
		return CoreWrapper.blockEncSwab(sessionID, xgate_addr, cipher_path, sign_msg, license_key, ca_name, aSwapMode, context);
	}
	
	public String blockEncBin(long sessionID, String xgate_addr, String cipher_path,	byte[] sign_msg, int msgLen, String license_key, String ca_name)
	{
		return CoreWrapper.blockEncBin(sessionID, xgate_addr, cipher_path, sign_msg, msgLen, license_key, ca_name);
	}

	public byte[] blockDecBin( String xgate_addr, String cipher_text )
	{
		return CoreWrapper.blockDecBin(xgate_addr, cipher_text);
	}
	public String blockEncBinAsync(long sessionID, String xgate_addr, String cipher_path, String sign_msg, int msgLen, String license_key, String ca_name, Context context)
	{
		return CoreWrapper.blockEncBinAsync(sessionID, xgate_addr, cipher_path, sign_msg, msgLen, license_key, ca_name, context);
	}

	public String blockEncBinSwab(long sessionID, String xgate_addr, String cipher_path, String sign_msg, int msgLen, String license_key, String ca_name, int aSwapMode, Context context)
	{
		return CoreWrapper.blockEncBinSwab(sessionID, xgate_addr, cipher_path, sign_msg, msgLen, license_key, ca_name, aSwapMode, context);
	}

	public String blockEncConstant( String aPlain )
	{
		return CoreWrapper.blockEncConstant(aPlain);
	}

	public String blockDecConstant( String aCipher, String aMediaKey )
	{
		return CoreWrapper.blockDecConstant(aCipher, aMediaKey);
	}

	public Context getMCallersContext() {
		return mCallersContext;
	}

	public void setMCallersContext(Context mCallersContext) {
		this.mCallersContext = mCallersContext;
	}
}
