package com.fc2.pow2p.cipher;

/**
 * Base64 in the standard alphabet with '=' padding, as CipherManager stores
 * its results.
 */
public final class Base64 {

	private Base64() {
	}

	/**
	 * @param data bytes to encode.
	 * @return their Base64 representation.
	 */
	public static String encode(final byte[] data) {
		// The basic encoder writes no line breaks.
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * @param encoded Base64 representation.
	 * @return the bytes it stands for.
	 * @throws IllegalArgumentException when the input is not Base64.
	 */
	public static byte[] decode(final String encoded) {
		// The basic decoder rejects any character outside the alphabet, line breaks included.
		return java.util.Base64.getDecoder().decode(encoded);
	}
}
