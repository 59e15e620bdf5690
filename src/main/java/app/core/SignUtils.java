/*
 * One helper that hashes strings with MD5.
 */
package app.core;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SignUtils {
	/**
	 * The MD5 digest of the UTF-8 bytes of text, as 32 lower-case hex digits.
	 */
	public static String sign(String text) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] bytes = digest.digest(text.getBytes("UTF-8"));
		// Signum 1 keeps a digest whose top bit is set from turning negative, and %032x puts back
		// the leading zeros that BigInteger drops.
		return String.format("%032x", new BigInteger(1, bytes));
	}
}
