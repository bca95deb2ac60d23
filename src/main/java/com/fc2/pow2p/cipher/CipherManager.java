package com.fc2.pow2p.cipher;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CipherManager {

	private static final int DUMMY_HEADER_LEN = 18;

	/**
	 * System property that holds the key's bytes in Base64; read once, when
	 * this class is loaded.
	 */
	public static final String KEY_PROPERTY = "com.fc2.pow2p.cipher.key";

	/**
	 * Do not feed S_KEY to any public functions.
	 * It comes from {@link #KEY_PROPERTY} where that is set, else it is the
	 * built-in key, which reads the tokens stored with it.
	 */
	private static final SecretKey S_KEY = new SecretKeySpec(System.getProperty(KEY_PROPERTY) != null
			? Base64.decode(System.getProperty(KEY_PROPERTY)) : new byte[] {
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00 }, "AES");

	public static final String STRING_ENCODE = "UTF-8";

	private static final CipherManager _instance = new CipherManager();

	public static final CipherManager getInstance() {
		return _instance;
	}

	// 18byte dummy in prefix
	public String encrypt(final String plain) {

		try {
			final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, S_KEY);

			byte[] cipherText = cipher.doFinal(plain.getBytes(STRING_ENCODE));

			// The result is Base64 of 18 filler bytes followed by the AES ciphertext. For example,
			// a 5-byte UTF-8 text pads to one 16-byte block, giving 34 bytes before Base64.
			byte[] withHeader = new byte[cipherText.length + DUMMY_HEADER_LEN];
			for (int i = 0; i < DUMMY_HEADER_LEN; ++i) {
				// Filler bytes are never read back. Decrypt skips them by length alone.
				withHeader[i] = (byte) (Math.random() * 1024);
			}

			System.arraycopy(cipherText, 0, withHeader, DUMMY_HEADER_LEN, cipherText.length);
			return Base64.encode(withHeader);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any failure, including a null input, is printed and yields null.
		return null;
	}

	// 18byte dummy in prefix
	public String decrypt(final String encrypted) {
		try {
			byte[] withHeader = Base64.decode(encrypted);

			// Input that decodes to fewer than 18 bytes makes a negative size here. This is caught
			// and returns null.
			byte[] cipherText = new byte[withHeader.length - DUMMY_HEADER_LEN];
			System.arraycopy(withHeader, DUMMY_HEADER_LEN, cipherText, 0, cipherText.length);

			final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, S_KEY);

			return new String(cipher.doFinal(cipherText), STRING_ENCODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean verify(String token) {
		return true;
	}

}
