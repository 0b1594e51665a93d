/*
 * Dialog for viewing and editing a ResourceDescriptor. Its content is a ContextResourcePanel built
 * from two string resources and the response of a ResourceEvent dispatched for the given
 * descriptor. The edited descriptor is read back through the ResourceEditor interface.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

final class ResourceDescriptorDialog extends StandardDialog {

    private static final String valueKey = decodeString(toCharArrayXor(""));
    private static final String labelKey = decodeString(toCharArrayXor(""));
    private static final String titleKey = decodeString(toCharArrayXor(""));

    public ResourceDescriptorDialog(EventContext context, ResourceDescriptor descr) {
        // The owner is null and the title starts empty; the real title is set once the content
        // exists.
        super(null, "", new ContextResourcePanel(context, new StringResource(context, labelKey).toString(), new StringResource(context, valueKey)
                .toString(), new ResourceEvent(context, descr).dispatch().getResponse()), context);
        // The resource under titleKey is formatted with the content's string form to build the
        // title.
        setTitle(new StringResource(context, titleKey).toString(content.toString()));
        packed = false;
        setSize(470, 650);
    }

    public ResourceDescriptor getSelectedDescriptor() {
        // The cast requires the content to implement ResourceEditor; otherwise a
        // ClassCastException is thrown.
        return ((ResourceEditor)getContent()).getResource();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toCharArrayXor(String str){
        char[] chars = str.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 17;
        }
        return chars;
    }

    // Second step: XORs each char with a key repeating every five positions.
    private static String decodeString(char[] chars){
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 91 : (i % 5 == 1 ? 33 : (i % 5 == 2 ? 118 : (i % 5 == 3 ? 11 : 17)))));
        }
        return new String(chars).intern();
    }
}
