/*
 * Dialog that hosts a DescriptorEditorPanel and returns the resource it holds through
 * getSelectedResource. It uses a fixed 470 by 650 pixel size instead of sizing itself to the
 * content.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

final class ResourceSelectDialog extends StandardDialog {

    private static final String title = decodeString(toCharArrayXor(""));

    public ResourceSelectDialog(EventContext context) {
        super(null, new StringResource(context, title).toString(), new DescriptorEditorPanel(context, true), context);
        // Clears the inherited packed flag before setting an explicit size.
        packed = false;
        setSize(470, 650);
    }

    public ResourceDescriptor getSelectedResource() {
        // The cast holds because the constructor always passes a DescriptorEditorPanel as the
        // content.
        return ((DescriptorEditorPanel) getContent()).getResource();
    }

    // Prepares an encoded string for decodeString()
    private static char[] toCharArrayXor(String s) {
        // A one-character input is XORed with 93; longer input is unchanged.
        char[] arr = s.toCharArray();
        if (arr.length == 1) arr[0] ^= 93;
        return arr;
    }

    // XOR-decodes the characters with a five-value key
    private static String decodeString(char[] s) {
        // Index i uses key i % 5; for example index 4 gives XOR 93. The array is changed in place
        // and the result interned.
        for (int end = s.length, i = 0; end > i; i++) {
            char c = s[i];
            switch (i % 5) {
                case 0:
                    c ^= 28;
                    break;
                case 1:
                    c ^= 80;
                    break;
                case 2:
                    c ^= 89;
                    break;
                case 3:
                    c ^= 70;
                    break;
                default:
                    c ^= 93;
                    break;
            }
            s[i] = c;
        }
        return new String(s).intern();
    }
}
