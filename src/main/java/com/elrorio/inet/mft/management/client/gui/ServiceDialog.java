/*
 * Dialog for services, built in one of two ways. The first constructor builds a ServicePanel from
 * three localized labels and the handlers returned by dispatching a ClassEvent for a class loaded
 * by name. The second wraps the panel returned by a ServiceEvent for an existing descriptor in a
 * DelegatingServicePanel, and derives the title from that content. getDescriptor reads the result
 * by casting the content to ServiceEditor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class ServiceDialog extends StandardDialog {

    private static final String title = decodeString(toCharArrayXor(""));
    private static final String classKey = decodeString(toCharArrayXor(""));
    private static final String typeLabel = decodeString(toCharArrayXor(""));

    private static final String descriptorTitle = decodeString(toCharArrayXor(""));
    private static final String sizeLabel = decodeString(toCharArrayXor(""));
    private static final String nameLabel = decodeString(toCharArrayXor(""));
    /**
     * Loaded on the first use of the first constructor and reused by later dialogs.
     */
    static Class cachedClass;

    public ServiceDialog(EventContext context) {
        super(null, new StringResource(context, title).toString(),
                new ServicePanel(context, new StringResource(context, nameLabel).toString(), new StringResource(context, typeLabel).toString(), new StringResource(context, sizeLabel).toString(), new ClassEvent(context, "", cachedClass == null ? (cachedClass = loadClass(classKey)) : cachedClass ).dispatch().getHandlers(), true ), context);
        // Clears the inherited packed flag and sets an explicit size.
        packed = false;
        setSize( 450, 450 );
    }

    public ServiceDialog(EventContext context, ServiceDescriptor d) {
        // An empty title is passed to super because the real title depends on content, which
        // exists only after construction; setTitle below fills it in.
        super(null, "",
                new DelegatingServicePanel(context, new StringResource(context, nameLabel).toString(), new StringResource(context, typeLabel).toString(), new ServiceEvent(context, "", d ).fire().getPanel()), context);
        // The content's toString is passed as the argument to the localized title.
        setTitle(new StringResource(context, descriptorTitle).toString(content.toString()));
        packed = false;
        setSize( 450, 400 );
    }

    /**
     * The cast succeeds only if the content panel implements ServiceEditor.
     */
    public ServiceDescriptor getDescriptor(){
        return ( (ServiceEditor)content ).getDescriptor();
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError, keeping it as the cause,
     * so the loader can be called inside the constructor's argument expression.
     */
    static Class loadClass(String str){
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }

    /**
     * Only a one-character input is changed here, by XOR with 3.
     */
    private static char[] toCharArrayXor(String str){
        char[] arr = str.toCharArray();
        if(arr.length == 1){
            arr[0] ^= 3;
        }

        return arr;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5; for example,
     * position 3 uses key 62. Returns the interned string.
     */
    private static String decodeString(char[] newStringChars){
        int chLen = newStringChars.length;

        for(int vertical = 0; vertical < chLen; vertical++){
            switch(vertical % 5){
                case 0:
                    newStringChars[vertical] ^= 34;
                    break;
                case 1:
                    newStringChars[vertical] ^= 31;
                    break;
                case 2:
                    newStringChars[vertical] ^= 28;
                    break;
                case 3:
                    newStringChars[vertical] ^= 62;
                    break;
                default:
                    newStringChars[vertical] ^= 3;
                    break;
            }
        }

        return new String(newStringChars).intern();
    }
}
