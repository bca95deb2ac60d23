package com.fc2.pow2p.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CipherManagerTest {

	private final CipherManager man = CipherManager.getInstance();

	@Test
	public void decryptGivesBackWhatEncryptStored() {
		for (final String plain : new String[] { "token-1234", "秘密のトークン é" }) {
			final String first = man.encrypt(plain);
			final String second = man.encrypt(plain);
			assertNotEquals(first, second);
			assertEquals(plain, man.decrypt(first));
			assertEquals(plain, man.decrypt(second));
		}
	}

	@Test
	public void decryptAnswersNullForWhatItCannotTake() {
		assertNull(man.decrypt(Base64.encode(new byte[17])));
		assertNull(man.decrypt("not Base64!"));

		final String stored = man.encrypt("token-1234");
		final int at = stored.length() - 8;
		final char changed = stored.charAt(at) == 'A' ? 'B' : 'A';
		assertNull(man.decrypt(stored.substring(0, at) + changed + stored.substring(at + 1)));
	}
}
