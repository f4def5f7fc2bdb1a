/*
 * Turns strings into 32-character lowercase hex MD5 digests, reusing one MessageDigest per
 * instance.
 */
package net.solvivan.walttendlite.db;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Hasher {
	private MessageDigest digest;

	public Md5Hasher() {
		try {
			this.digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("MessageDigest.getInstance(\"MD5\") failed");
		}
	}

	public final String md5Hex(String source) {
		// getBytes uses the platform default charset, so non-ASCII input hashes according to that
		// encoding.
		byte[] hashBytes = this.digest.digest(source.getBytes());
		StringBuffer buf = new StringBuffer();
		for (byte b : hashBytes) {
			// Masking with 0xff turns the signed byte into 0–255, so -1 prints as "ff".
			buf.append(String.format("%02x", b & 0xff));
		}
		return buf.toString();
	}
}
