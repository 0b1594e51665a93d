/*
 * Dialog around a VirtualFileDescriptorEditor over a set of resource roots. The first constructor
 * opens an editor with the flag true. The second passes false, retitles the dialog with a second
 * key and fills the editor from an existing descriptor. getSelectedFile builds a descriptor from
 * the editor's current contents.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

public final class FileSelectionDialog extends StandardDialog {

    /**
     * Both keys are produced once at class load by toCharArrayXor and then decodeString.
     */
    private static final String titleKey = decodeString(toCharArrayXor(""));
    private static final String chooserTitleKey = decodeString(toCharArrayXor(""));

    private final VirtualFileDescriptorEditor content;

    public FileSelectionDialog(EventContext context, ResourceDescriptor[] roots) {
        super(null, new StringResource(context, titleKey).toString(),
                new VirtualFileDescriptorEditor(context, roots, true), context);
        // The editor is created inside the super call, so it is fetched back through getContent
        // and cast to keep a typed reference.
        content = (VirtualFileDescriptorEditor) getContent();
    }

    public FileSelectionDialog(EventContext context,
                               VirtualFileDescriptor descriptor, ResourceDescriptor[] roots) {
        super(null, new StringResource(context, titleKey).toString(),
                new VirtualFileDescriptorEditor(context, roots, false), context);
        content = (VirtualFileDescriptorEditor) getContent();
        // This title replaces the one given to super. this.context is the context field held by
        // StandardDialog.
        setTitle(new StringResource(this.context, chooserTitleKey).toString());
        content.populate(descriptor);
    }

    /**
     * The descriptor is built from the editor's state at the time of the call; it is not cached.
     */
    public VirtualFileDescriptor getSelectedFile() {
        return content.createDescriptor();
    }

    /**
     * Only an input of exactly one character is changed: it is XORed with '\r' before decodeString
     * runs.
     */
    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ '\r');
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each character is XORed with a lock character chosen by index mod 5, in the order 'I',
        // 'I', 'F', '5', '\r'; for example, index 2 uses 'F'. The result is interned.
        for (int i = 0, ii = chars.length; i < ii; i++) {
            char lock;
            switch (i % 5) {
                case 0:
                    lock = 'I';
                    break;
                case 1:
                    lock = 'I';
                    break;
                case 2:
                    lock = 'F';
                    break;
                case 3:
                    lock = '5';
                    break;
                default:
                    lock = '\r';
                    break;
            }
            chars[i] = (char)(chars[i] ^ lock);
        }
        return new String(chars).intern();
    }
}
