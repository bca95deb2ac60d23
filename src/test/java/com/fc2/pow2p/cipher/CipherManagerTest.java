/*
 * Checks that CipherManager gives back what it encrypted, that a key supplied through the
 * KEY_PROPERTY system setting yields stored values only an instance holding that key can read, and
 * that decrypt answers null for input it cannot take.
 */
package com.fc2.pow2p.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class CipherManagerTest {

	private final CipherManager man = CipherManager.getInstance();

	@Test
	public void decryptGivesBackWhatEncryptStored() {
		for (final String plain : new String[] { "token-1234", "秘密のトークン é" }) {
			final String first = man.encrypt(plain);
			final String second = man.encrypt(plain);
			// Two encryptions of the same text must differ, yet both must decrypt to it.
			assertNotEquals(first, second);
			assertEquals(plain, man.decrypt(first));
			assertEquals(plain, man.decrypt(second));
		}
		assertEquals("tok-1", man.decrypt("eyYh7UeYLbYZu5nXN8cnocnKrbqBySGY6X8jwMVxQCMuOw=="));
	}

	@Test
	public void keyFromTheSettingReadsOnlyWhatItStored() throws Exception {
		System.setProperty(CipherManager.KEY_PROPERTY, Base64.encode("0123456789abcdef".getBytes("UTF-8")));
		// A loader with no parent loads a fresh CipherManager from the same location, so its
		// instance is set up while the setting is present; it is reached by reflection, and the
		// field man keeps its earlier key.
		try (URLClassLoader loader = new URLClassLoader(
				new URL[] { CipherManager.class.getProtectionDomain().getCodeSource().getLocation() }, null)) {
			final Class<?> other = loader.loadClass(CipherManager.class.getName());
			final Object otherMan = other.getMethod("getInstance").invoke(null);
			final String stored = (String) other.getMethod("encrypt", String.class).invoke(otherMan, "token-1234");
			assertEquals("token-1234", other.getMethod("decrypt", String.class).invoke(otherMan, stored));
			assertNull(man.decrypt(stored));
		} finally {
			System.clearProperty(CipherManager.KEY_PROPERTY);
		}
	}

	@Test
	public void decryptAnswersNullForWhatItCannotTake() {
		assertNull(man.decrypt(Base64.encode(new byte[17])));
		assertNull(man.decrypt("not Base64!"));

		final String stored = man.encrypt("token-1234");
		// Eight characters from the end lies before any '=' padding, and a character that is 'A'
		// becomes 'B', so the value always changes and must be refused.
		final int at = stored.length() - 8;
		final char changed = stored.charAt(at) == 'A' ? 'B' : 'A';
		assertNull(man.decrypt(stored.substring(0, at) + changed + stored.substring(at + 1)));
	}
}
