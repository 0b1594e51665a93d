/*
 * Task dialog that runs a StoreReportTask for a target and a report under a localized title.
 * perform calls start and then assertSuccess, and passes on anything either call throws.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.StoreReportTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ReportExecutionDialog extends TaskBase {

    /**
     * Built once at class load, then resolved to the dialog title through StringResource.
     */
    private static final String titleKey = xorToString(xorChars(""));

    public ReportExecutionDialog(EventContext eventContext, String target, Report report) {
        super(eventContext, new StringResource(eventContext, titleKey).toString(), new StoreReportTask(eventContext, target, report));
    }

    public void perform() throws Throwable {
        start();
        assertSuccess();
    }

    /**
     * Only a one-character input is changed here, by XOR with 0x46; longer inputs are returned
     * unchanged.
     */
    private static char[] xorChars(String str){
        char[] chars = str.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x46;
        }

        return chars;
    }

    /**
     * XORs each character in place with a key selected by its index modulo 5; for example, index 9
     * gives 9 % 5 = 4 and key 70. Returns the interned string.
     */
    private static String xorToString(char[] chars){
        int len = chars.length;

        for(int i = 0; i < len; i++){
            switch(i % 5){
                case 0:
                    chars[i] ^= 76;
                    break;
                case 1:
                    chars[i] ^= 83;
                    break;
                case 2:
                    chars[i] ^= 43;
                    break;
                case 3:
                    chars[i] ^= 15;
                    break;
                default:
                    chars[i] ^= 70;
                    break;
            }
        }

        return new String(chars).intern();
    }
}
