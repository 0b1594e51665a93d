/*
 * A chain step and session factory for implicit TLS. createSession builds the FtpConnection
 * through FtpConnection.createImplicit and sets private protection right away. runStep does not
 * enable SSL itself: it asks the optional session handler to confirm, runs the remaining chain,
 * then calls quit and sets protection level P. Any FtpClientException from those last two calls is
 * swallowed.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

class TlsSessionFactory extends SessionFactory {

	private static final String message = unmask(mask(""));

	TlsSessionFactory(SessionFactory next) {
		super(next);
	}

	public void runStep(FtpConnection session, String hostname, String ipaddress, String port)
			throws FtpClientException {

		boolean success = true;

		if ((session.getSessionHandler() != null)) {
			success = session.getSessionHandler().confirm();
		}

		if (success) {

			super.runStep(session, hostname, ipaddress, port);

			try {
				session.quit();
				// quit and setProtectionLevel share one try block, so a failure in quit skips the
				// P request, and neither error is reported.
				session.setProtectionLevel('P');

			} catch (FtpClientException ex) {
				//ignore
			}
		} else
			throw new FtpClientException(message);

	}

	public FtpConnection createSession(ClientConfig config, ConnectionParameters connectionParameters,
			SSLContext sslContext, String[] enabledSuites, Logger logger) throws FtpClientException {

		FtpConnection session = FtpConnection.createImplicit(config, connectionParameters, sslContext, enabledSuites,
				logger);
		// Protection is set before the session is returned, so callers receive a session already
		// at PROT_PRIVATE.
		session.setProtectionLevel(FtpConnection.PROT_PRIVATE);

		return session;
	}

    private static char[] mask(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    // Decodes an embedded string constant
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
