/*
 * Service descriptor that carries an array of workflow triggers, exposed through TriggerSource and
 * TriggerHolder. The copy constructor builds a new Trigger for each element. setTriggers stores
 * the caller's array itself, so later changes to that array show through. toString returns a fixed
 * label that is built when the class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.inet.mft.workflow.TriggerHolder;
import com.elrorio.inet.mft.workflow.TriggerSource;
import com.elrorio.util.Assert;

public class EventServiceDescriptor implements ServiceDescriptor, TriggerSource, TriggerHolder {

    private Trigger triggers[];
    private static final String label = decode(toChars(""));

    public EventServiceDescriptor(Trigger triggers[]) {
        setTriggers(triggers);
    }

    public EventServiceDescriptor() {
    }

    /**
     * A source whose triggers field is null gives an empty array here: getTriggers returns zero
     * length, so the loop never reads service.triggers.
     */
    public EventServiceDescriptor(EventServiceDescriptor service) {
        triggers = new Trigger[service.getTriggers().length];
        for (int i = 0; i < triggers.length; i++) {
            triggers[i] = new Trigger(service.triggers[i]);
        }

    }

    public Trigger[] getTriggers() {
        // Returns the stored array, not a copy; the zero-length fallback is new on each call.
        return triggers != null ? triggers : new Trigger[0];
    }

    public void setTriggers(Trigger triggers[]) {
        Assert.notNull(triggers);
        // Null is rejected, but the array is kept by reference.
        this.triggers = triggers;
    }

    public String toString() {
        return label;
    }

    private static char[] toChars(String s) {
        // A one-char input is XORed with 8 before decode XORs it with its position-0 key of 124.
        char array[] = s.toCharArray();
        if (array.length == 1) {
            array[0] = (char) (array[0] ^ 8);
        }
        return array;
    }

    // XORs each char with a key that repeats every five positions
    private static String decode(char array[]) {
        int i = 0;
        // The key repeats every five positions; for example, index 6 gives 6 % 5 = 1 and key 54.
        for (int size = array.length; size > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 8;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }

        return (new String(array)).intern();
    }
}
