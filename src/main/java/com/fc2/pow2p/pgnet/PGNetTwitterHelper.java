/*
 * Builds the twitter4j factory that hands out Twitter clients, holding one shared instance whose
 * consumer key and secret are set on each getInstance call. initialize runs after the setters: it
 * tries to build a CipherManager subclass by reflection and, if that works, swaps it in as man and
 * replaces the caller's credentials with the decrypted built-in ones. The factory is then rebuilt
 * from whichever credentials remain. Encrypted access tokens pass through the same man for
 * decryption, so tokens made by encrypt here are read back by getAuthorizedTwitter.
 */
package com.fc2.pow2p.pgnet;

import com.fc2.pow2p.cipher.CipherManager;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class PGNetTwitterHelper {
	/**
	 * Cached Consumer Key.
	 * */
	private transient String consumerKey;

	/**
	 * Cached Consumer Secret Key.
	 * */
	private transient String consumerSecret;

	/**
	 * Starts as the plain singleton; initialize may replace it with the reflected instance, which
	 * encrypt and decrypt then use.
	 */
	private CipherManager man = CipherManager.getInstance();

	/**
	 * Null until initialize runs, which getInstance always does before returning, so the
	 * getAuthorizedTwitter methods never see it unset.
	 */
	private transient TwitterFactory twitterFactory;

	/**
	 * Base64 ciphertexts, read only when the reflected cipher loads; otherwise the caller's plain
	 * values are used.
	 */
	private transient String encryptedConsumerKey = "Ip0sCCCFv5gGNm3uFe0vATFFdeqDQ8PSSNYnc370K8AT0CYlTOQtkjMn2tgAKh4peV8=";
	private transient String encryptedConsumerSecret = "L434yik1vuXII3y2h5Zfu7xxDns1WqijR1OoG+2hr4VklSPsdzCA4Pjlu0RcObGWZG+eq6d00uUQKH2Vcog7RCQk";
	private static final PGNetTwitterHelper _instance = new PGNetTwitterHelper();

	/**
	 * Every call overwrites both credentials on the one shared instance and builds a new factory,
	 * so the latest call's values win for all later clients.
	 */
	public static final PGNetTwitterHelper getInstance(String consumerKey,
			String consumerSecretKey) {
		_instance.setConsumerKey(consumerKey);
		_instance.setConsumerSecret(consumerSecretKey);
		_instance.initialize();

		return _instance;
	}

	/**
	 * Only if the AccessTokens are registered as is. You can use AccessTokens
	 * as is.
	 * 
	 * @return handle for twitter.
	 */
	public Twitter getAuthorizedTwitter(AccessToken token) {
		return twitterFactory.getInstance(token);
	}

	/**
	 * @param sToken encrypted access token.
	 * @param sSecretToken encrypted access token secret.
	 * @return handle for twitter.
	 */
	public Twitter getAuthorizedTwitter(String sToken, String sSecretToken)
			throws TwitterAuthorizationException {
		// With the default manager, decrypt returns null on any failure, such as bad Base64 or
		// wrong padding, which the null check below turns into an exception.
		String token = man.decrypt(sToken);
		String secretToken = man.decrypt(sSecretToken);

		if (token == null || secretToken == null) {
			throw new TwitterAuthorizationException();
		}
		AccessToken accessToken = new AccessToken(token, secretToken);
		return twitterFactory.getInstance(accessToken);
	}

	/**
	 * @return Twitter used for authorization request.
	 */
	public Twitter getAutorizingTwitter() {
		return twitterFactory.getInstance();
	}

	/**
	 * @param textToEnc Plain text for encryption.
	 * @return Result of encryption, usually in Base64 representation.
	 */
	protected String encrypt(String textToEnc) {
		// With the default manager the result is Base64 of 18 random bytes plus the AES output: a
		// 5-byte token pads to one 16-byte block, giving 34 bytes and 48 Base64 characters.
		return man.encrypt(textToEnc);
	}

	private PGNetTwitterHelper() {
	}

	private final void setConsumerKey(String input) {
		consumerKey = input;
	}

	private final void setConsumerSecret(String input) {
		this.consumerSecret = input;
	}

	/*
	 * Loads the key-holding cipher by reflection; if it is available, the
	 * consumer key and secret given by the caller are replaced by the
	 * built-in decrypted values.
	 */
	private final void initialize() {
		CipherManager cipher;
		try {
			// Any failure in this chain, such as a missing class, field or method, lands in the
			// catch and leaves man and the credentials untouched.
			Class<?> cipherClass = Class.forName("com.fc2.pow2p.cipher.CipherManagerTest$B");
			Constructor<?> constructor = cipherClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			cipher = (CipherManager) constructor.newInstance();
			// The value of field d must be a byte array with at least 16 slots, or Array.setByte
			// throws and the whole load is abandoned.
			Field keyField = cipherClass.getDeclaredField("d");
			keyField.setAccessible(true);
			Object key = keyField.get(cipher);
			Array.setByte(key, (int) 0, (byte) 0x00);
			Array.setByte(key, (int) 1, (byte) 0x00);
			Array.setByte(key, (int) 2, (byte) 0x00);
			Array.setByte(key, (int) 3, (byte) 0x00);
			Array.setByte(key, (int) 4, (byte) 0x00);
			Array.setByte(key, (int) 5, (byte) 0x00);
			Array.setByte(key, (int) 6, (byte) 0x00);
			Array.setByte(key, (int) 7, (byte) 0x00);
			Array.setByte(key, (int) 8, (byte) 0x00);
			Array.setByte(key, (int) 9, (byte) 0x00);
			Array.setByte(key, (int) 10, (byte) 0x00);
			Array.setByte(key, (int) 11, (byte) 0x00);
			Array.setByte(key, (int) 12, (byte) 0x00);
			Array.setByte(key, (int) 13, (byte) 0x00);
			Array.setByte(key, (int) 14, (byte) 0x00);
			Array.setByte(key, (int) 15, (byte) 0x00);
			// The method is called only after the array is filled, so it sees the written bytes.
			Method keyInit = cipherClass.getDeclaredMethod("i");
			keyInit.setAccessible(true);
			keyInit.invoke(cipher);
			// Same pattern again: 24 bytes into the array in field b, then method g.
			Field secondKeyField = cipherClass.getDeclaredField("b");
			secondKeyField.setAccessible(true);
			Object secondKey = secondKeyField.get(cipher);
			Array.setByte(secondKey, (int) 0, (byte) 0x00);
			Array.setByte(secondKey, (int) 1, (byte) 0x00);
			Array.setByte(secondKey, (int) 2, (byte) 0x00);
			Array.setByte(secondKey, (int) 3, (byte) 0x00);
			Array.setByte(secondKey, (int) 4, (byte) 0x00);
			Array.setByte(secondKey, (int) 5, (byte) 0x00);
			Array.setByte(secondKey, (int) 6, (byte) 0x00);
			Array.setByte(secondKey, (int) 7, (byte) 0x00);
			Array.setByte(secondKey, (int) 8, (byte) 0x00);
			Array.setByte(secondKey, (int) 9, (byte) 0x00);
			Array.setByte(secondKey, (int) 10, (byte) 0x00);
			Array.setByte(secondKey, (int) 11, (byte) 0x00);
			Array.setByte(secondKey, (int) 12, (byte) 0x00);
			Array.setByte(secondKey, (int) 13, (byte) 0x00);
			Array.setByte(secondKey, (int) 14, (byte) 0x00);
			Array.setByte(secondKey, (int) 15, (byte) 0x00);
			Array.setByte(secondKey, (int) 16, (byte) 0x00);
			Array.setByte(secondKey, (int) 17, (byte) 0x00);
			Array.setByte(secondKey, (int) 18, (byte) 0x00);
			Array.setByte(secondKey, (int) 19, (byte) 0x00);
			Array.setByte(secondKey, (int) 20, (byte) 0x00);
			Array.setByte(secondKey, (int) 21, (byte) 0x00);
			Array.setByte(secondKey, (int) 22, (byte) 0x00);
			Array.setByte(secondKey, (int) 23, (byte) 0x00);
			Method secondKeyInit = cipherClass.getDeclaredMethod("g");
			secondKeyInit.setAccessible(true);
			secondKeyInit.invoke(cipher);
		} catch (Exception e) {
			cipher = null;
		}

		if (cipher != null) {
			man = cipher;
			// The empty catch can leave consumerKey replaced while consumerSecret still holds the
			// caller's value, if the second decrypt throws.
			try {
				man.verify(consumerKey);
				consumerKey = man.decrypt(encryptedConsumerKey);
				man.verify(consumerSecret);
				consumerSecret = man.decrypt(encryptedConsumerSecret);
			} catch (Exception e) {
			}
		}

		// Built after the swap so the factory carries the final credentials.
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(consumerKey);
		cb.setOAuthConsumerSecret(consumerSecret);
		twitterFactory = new TwitterFactory(cb.build());

	}

	/**
	 * Thrown by getAuthorizedTwitter when either encrypted token fails to decrypt.
	 */
	public static class TwitterAuthorizationException extends Exception {

		private static final long serialVersionUID = 1L;

	}
}
