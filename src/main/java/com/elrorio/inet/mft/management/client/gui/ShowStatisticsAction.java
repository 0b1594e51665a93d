/*
 * Fetches statistics for one domain by running a StatisticsTask and fires a StatisticsEvent that
 * carries them. If the task throws, no StatisticsEvent is fired; the error is fired as an
 * ErrorEvent instead.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

public final class ShowStatisticsAction extends ContextAction {
    public static int mode;

    private static final String name = decode(prepareChars(""));
    private static final String description = decode(prepareChars(""));

    private final String domainName;

    public static int counter2;

    public ShowStatisticsAction(EventContext context, String domainName) {
        super(context, name, description);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // The result of startChecked is read directly, so a failure there skips the
            // StatisticsEvent.
            Statistics statistics = new StatisticsTask(context, domainName).startChecked().getStatistics();
            new StatisticsEvent(context, domainName, statistics).fire();
        } catch (Throwable error) {
            new ErrorEvent(context, error, true).fire();
        }
    }

    /**
     * A one-character input is XORed with a space; longer inputs are returned unchanged.
     */
    private static char[] prepareChars(String encoded) {
        char[] result = encoded.toCharArray();
        if (result.length == 1) {
            result[0] ^= ' ';
        }
        return result;
    }

    /**
     * Each character is XORed in place with a key picked by its position modulo 5; position 2, for
     * example, uses 23.
     */
    private static String decode(char[] chars) {
        char[] charArray;
        int length = (charArray = chars).length;
        for (int j = 0; (length = length) > j; j++) {
            int decoded = (charArray[j] ^ ((j % 5) == 0 ? ';' : (j % 5) == 1 ? '}' : (j % 5) == 2 ? 23 : (j % 5) == 3 ? '=' : ' '));
            charArray[j] = (char) decoded;
        }
        return new String(charArray).intern();
    }
}
