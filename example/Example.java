/*
 * Encrypts a command-line access token pair, prints the stored forms, and passes them to a helper
 * built from the consumer pair to get an authorized Twitter handle whose token is printed back. A
 * plain AccessToken is also passed for comparison, and a stored token cut short is tried last.
 */
import com.fc2.pow2p.cipher.CipherManager;
import com.fc2.pow2p.pgnet.PGNetTwitterHelper;
import com.fc2.pow2p.pgnet.PGNetTwitterHelper.TwitterAuthorizationException;

import twitter4j.auth.AccessToken;

/**
 * Stores an access token pair encrypted and gets Twitter handles from it. No
 * Twitter server is called: twitter4j builds the handles locally.
 */
public class Example {

	/**
	 * @param args consumer key, consumer secret, access token, token secret.
	 */
	public static void main(final String[] args) throws Exception {
		// Arguments are read by index, so fewer than four prints the usage line instead of failing
		// with an index error.
		if (args.length < 4) {
			System.out.println("usage: Example CONSUMER_KEY CONSUMER_SECRET TOKEN TOKEN_SECRET");
			return;
		}
		final CipherManager man = CipherManager.getInstance();
		final String storedToken = man.encrypt(args[2]);
		final String storedSecret = man.encrypt(args[3]);
		System.out.println("stored token: " + storedToken);
		System.out.println("stored token secret: " + storedSecret);

		final PGNetTwitterHelper helper = PGNetTwitterHelper.getInstance(args[0], args[1]);
		System.out.println("authorizing consumer key: "
				+ helper.getAutorizingTwitter().getConfiguration().getOAuthConsumerKey());

		final AccessToken readBack = helper.getAuthorizedTwitter(storedToken, storedSecret).getOAuthAccessToken();
		System.out.println("token read back: " + readBack.getToken());
		System.out.println("token secret read back: " + readBack.getTokenSecret());
		System.out.println("token as is: "
				+ helper.getAuthorizedTwitter(new AccessToken(args[2], args[3])).getOAuthAccessToken().getToken());

		try {
			// Eight characters of a stored token are not a whole stored value, so refusal is the
			// outcome the tests expect; either outcome is printed rather than ending the run.
			helper.getAuthorizedTwitter(storedToken.substring(0, 8), storedSecret);
			System.out.println("stored token cut short: taken");
		} catch (TwitterAuthorizationException e) {
			System.out.println("stored token cut short: refused (TwitterAuthorizationException)");
		}
	}
}
