/*
 * Holds billing constants: the subscription SKUs, a log tag, result and request codes, and a
 * 36-character symbol table.
 */
package com.lordeLio.inSave.Util;

public class SubscriptionUtil {
	public static final String SKU_1_MONTH = "1_month_insave";
	public static final String SKU_1_YEAR = "12_month_insave";
	public static final String LOG_IAB = "EZ_REPOST_BILLING";
	public static final int IAB_PURCHASE_FAILED = 101;	
	protected static final char[] symbols = new char[36];
	public static final int IAB_PURCHASE_FAILED_PAYLOAD_PROBLEM = 102;
	public static final int RC_PURCHASE_REQUEST = 10001;
	
	static {
	    // Fills the symbol table with '0' to '9' at indices 0 to 9, then 'a' to 'z' at indices 10
	    // to 35.
	    for (int idx = 0; idx < 10; ++idx)
	      symbols[idx] = (char) ('0' + idx);
	    for (int idx = 10; idx < 36; ++idx)
	      symbols[idx] = (char) ('a' + idx - 10);
	  }
	
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private static boolean mSubscribedToNoAds = false;
	
}
