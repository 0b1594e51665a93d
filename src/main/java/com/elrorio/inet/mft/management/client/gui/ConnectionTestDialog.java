/*
 * Task dialog whose constructor pairs a localized title with a DeleteDomainRequest for the given
 * target. startAndCheck calls start and then assertSuccess, and passes on anything either call
 * throws.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteDomainRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class ConnectionTestDialog extends TaskBase {

    /**
     * Resource key resolved through StringResource in the constructor; built once at class load.
     */
    private static final String titleKey = xorToString(xorChars(""));

    public ConnectionTestDialog(EventContext eventContext, String target) {
        super(eventContext, new StringResource(eventContext, titleKey).toString(), new DeleteDomainRequest(eventContext, target));
    }

    public void startAndCheck() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x1D; longer inputs are returned as
     * is.
     */
    private static char[] xorChars(String str){
        char[] chars = str.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x1D;
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5; for example, index 6
     * gives 6 % 5 = 1 and key 5. Returns the interned string.
     */
    private static String xorToString(char[] chars){
        int len = chars.length;

        for(int i = 0; i < len; i++){
            switch(i % 5){
                case 0:
                    chars[i] ^= 89;
                    break;
                case 1:
                    chars[i] ^= 5;
                    break;
                case 2:
                    chars[i] ^= 36;
                    break;
                case 3:
                    chars[i] ^= 119;
                    break;
                default:
                    chars[i] ^= 29;
                    break;
            }
        }

        return new String(chars).intern();
    }
}
