/*
 * A chain step that enables SSL on a session with a fixed mode string, then lets an optional
 * session handler stop the rest of the chain. If the handler approves, it runs the remaining chain
 * through super.runStep, calls quit, and asks for protection level P, dropping to C if that
 * request throws. If the handler refuses, the chain stops with an FtpClientException that carries
 * the second message.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.listing.FtpClientException;

class TlsPolicyHandler extends SessionFactory {

    private static final String[] messages;

	TlsPolicyHandler(SessionFactory next) {
		super(next);
	}

    public void runStep(FtpConnection session, String hostname, String ipaddress, String port) throws FtpClientException {

        // SSL is enabled before confirm is called, so the handler is asked only after the switch
        // has been requested.
        session.enableSsl(messages[0]);

        boolean success = true;

        if (session.getSessionHandler() != null) {
            success = session.getSessionHandler().confirm();
        }

        if (success) {

            super.runStep(session, hostname, ipaddress, port);

            session.quit();

            try {
                session.setProtectionLevel('P');
            } catch (FtpClientException e) {
                // Only the P request is guarded; if C also fails, that exception leaves runStep.
                session.setProtectionLevel('C');
            }
        } else {
            throw new FtpClientException(messages[1]);
        }
    }

    private static char[] mask(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    // Decodes an embedded string constant
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    static {
        messages = new String[]{unmask(mask("")), unmask(mask(""))};
}
}
