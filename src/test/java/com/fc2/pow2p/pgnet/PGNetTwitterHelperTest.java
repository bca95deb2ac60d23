/*
 * Checks the Twitter handles PGNetTwitterHelper builds: the authorizing one carries the consumer
 * pair given to getInstance, authorized ones hold an access token given directly or as strings
 * made by encrypt, and a pair that does not decrypt raises TwitterAuthorizationException.
 */
package com.fc2.pow2p.pgnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.fc2.pow2p.pgnet.PGNetTwitterHelper.TwitterAuthorizationException;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

public class PGNetTwitterHelperTest {

	@Test
	public void authorizingTwitterCarriesTheCallersConsumerPair() {
		Twitter twitter = PGNetTwitterHelper.getInstance("key-1", "secret-1").getAutorizingTwitter();
		assertEquals("key-1", twitter.getConfiguration().getOAuthConsumerKey());
		assertEquals("secret-1", twitter.getConfiguration().getOAuthConsumerSecret());
		assertFalse(twitter.getAuthorization().isEnabled());

		// A second call with another pair must give a handle carrying that pair, not the first
		// one's.
		twitter = PGNetTwitterHelper.getInstance("key-2", "secret-2").getAutorizingTwitter();
		assertEquals("key-2", twitter.getConfiguration().getOAuthConsumerKey());
		assertEquals("secret-2", twitter.getConfiguration().getOAuthConsumerSecret());
	}

	@Test
	public void authorizedTwitterHoldsTheAccessToken() throws Exception {
		final Twitter twitter = PGNetTwitterHelper.getInstance("key", "secret")
				.getAuthorizedTwitter(new AccessToken("1-token", "token-secret"));
		assertEquals("1-token", twitter.getOAuthAccessToken().getToken());
		assertEquals("token-secret", twitter.getOAuthAccessToken().getTokenSecret());
	}

	@Test
	public void storedTokenPairIsDecryptedOrRefused() throws Exception {
		final PGNetTwitterHelper helper = PGNetTwitterHelper.getInstance("key", "secret");
		// The stored strings come from the helper's own encrypt, the form the string overload of
		// getAuthorizedTwitter takes.
		final String storedToken = helper.encrypt("1-token");
		final String storedSecret = helper.encrypt("token-secret");

		final AccessToken token = helper.getAuthorizedTwitter(storedToken, storedSecret).getOAuthAccessToken();
		assertEquals("1-token", token.getToken());
		assertEquals("token-secret", token.getTokenSecret());

		// Each pair cuts one side to its first eight characters; fail is reached only if
		// getAuthorizedTwitter returns without throwing.
		for (final String[] pair : new String[][] { { storedToken.substring(0, 8), storedSecret },
				{ storedToken, storedSecret.substring(0, 8) } }) {
			try {
				helper.getAuthorizedTwitter(pair[0], pair[1]);
				fail("a pair that does not decrypt was taken");
			} catch (TwitterAuthorizationException expected) {
			}
		}
	}
}
