/*
 * Builds a change-directory message that moves to a parent directory by reusing CwdMsg. Before the
 * CwdMsg constructor runs, a static helper stores PathUtils.getParentDir() in the request context
 * under a fixed parameter name. That name is produced once at class load by the two XOR routines
 * below.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.vfs.PathUtils;

public class CdupMsg extends CwdMsg {

    private static final String parameterName = decodeChars(seedChars(""));

    /**
     * This is static because it must run inside the super(...) argument, before this object
     * exists. It changes the caller's context in place and hands back the same instance.
     */
    private static RequestContext addParameters(RequestContext context) {
        context.setParameter(parameterName, PathUtils.getParentDir());
        return context;
    }

    public CdupMsg(RequestContext context, ResponseContext response) throws Exception {
        super(addParameters(context), response);
    }

    /**
     * Only a one-character input is altered here; longer or empty input passes through unchanged
     * to decodeChars.
     */
    private static char[] seedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    // XOR each character with a key chosen by its position
    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 11 :
                    (i % 5 == 1) ? 93 :
                            (i % 5 == 2) ? 10 :
                                    (i % 5 == 3) ? 32 :
                                            85;
        }
        return new String(chars).intern();
    }
}
