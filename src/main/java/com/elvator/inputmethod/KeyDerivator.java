package com.elvator.inputmethod;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives key bytes from a seed with SHA-256: the digest of the seed, then of a counter and the
 * seed for each further block, cut to the requested length.
 */
public class KeyDerivator {
	public static byte[] deriveKey(byte[] seed, int len) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] key = new byte[len];
		for (int filled = 0, counter = 0; filled < len; counter++) {
			if (counter > 0)
				digest.update((byte) counter);
			byte[] block = digest.digest(seed);
			int n = Math.min(block.length, len - filled);
			System.arraycopy(block, 0, key, filled, n);
			filled += n;
		}
		return key;
	}
}
