/*
 * Task that stores a Group under a name. It wraps a StoreGroupTask in TaskBase with a title
 * resolved through StringResource. runAndCheck starts the task and then asserts that it succeeded.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StoreGroupTask;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class TitledServiceTask
extends TaskBase {
    private static final String title;

    public TitledServiceTask(EventContext eventContext, String name, Group group) {
        // The inner StoreGroupTask is built with the same context, name and group that were passed
        // in.
        super(eventContext, new StringResource(eventContext, title).toString(), new StoreGroupTask(eventContext, name, group));
    }

    public void runAndCheck() throws Throwable {
        // assertSuccess is called only after start returns, so the check sees the task's completed
        // state.
        this.start();
        this.assertSuccess();
    }

    static {
        title = TitledServiceTask.xorToString(TitledServiceTask.xorChars(""));
    }

    /**
     * Only a one-character input is changed, by an XOR with 5. Other lengths pass through
     * unchanged.
     */
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 5);
        }
        return chars;
    }

    // Decodes an obfuscated string with a rotating five-value XOR key.
    private static String xorToString(char[] chars) {
        // The key cycles with i % 5, so index 0 and index 5 both use 54. The conversion happens in
        // place.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // The result is interned, so equal strings share one pooled instance.
        return new String(chars).intern();
    }
}
