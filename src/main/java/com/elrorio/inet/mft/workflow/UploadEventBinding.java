/*
 * Trigger container that receives external file upload events. On construction it binds itself to
 * its domain under an event class that is looked up by name and cached statically. destroy removes
 * that binding. Each upload notification is passed unchanged to the inherited fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.UploadEventListener;
import com.elrorio.util.event.Event;

public class UploadEventBinding extends TriggerContainer implements UploadEventListener {

    static Class eventClass;

    private static final String eventClassName = decode(prepare(""));

    public UploadEventBinding(Domain d) {
        super(d);
        // Binding in the constructor registers the instance as soon as it exists, using the domain
        // set by super(d); destroy must be called to release it.
        domain.bind(eventClass != null ? eventClass : (eventClass = loadClass(eventClassName)), this);
    }

    public void destroy() {
        // Resolves the same cached class as the constructor, so this unbind matches the earlier
        // bind.
        domain.unbind(eventClass != null ? eventClass : (eventClass = loadClass(eventClassName)), this);
    }

    public void onUpload(ExternalFileUploadEvent event) {
        // The cast requires the upload event object to also be an Event, or a ClassCastException
        // is thrown.
        fireEvent((Event) event);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with
            // the original as cause, so a missing class fails construction with an Error.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // XOR-decodes an obfuscated string constant
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0 ; i < chars.length ; i++) {
            int key;
            // XORs each character with one of five keys chosen by index mod 5, then interns the
            // result.
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
