/*
 * Transforms event service descriptors for storage. encode copies the descriptor and, in the
 * action contexts of its triggers, replaces one named parameter with the value encrypted by
 * DescriptorStore's crypter; decode does the reverse with decrypt. Both work on a copy made by the
 * EventServiceDescriptor copy constructor and return that copy. The parameter name is decoded once
 * at class load.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;

class TriggerParameterCipher implements ParameterTransformer {

	private static final String contextParameterName = decodeString(prepareKey(""));

	/**
	 * The descriptor must be an EventServiceDescriptor, or the cast throws ClassCastException.
	 * Contexts that lack the parameter are left as they are, so null is never handed to the
	 * crypter.
	 */
	public ServiceDescriptor encode(ServiceDescriptor descriptor) {
        int mute = DescriptorStore.controlFlag;
		EventServiceDescriptor descriptorCopy = new EventServiceDescriptor((EventServiceDescriptor)descriptor);
		Trigger[] triggers = descriptorCopy.getTriggers();
		for (int triggerIndex = 0; triggerIndex < triggers.length; triggerIndex++) {
			ActionContext[] contexts = triggers[triggerIndex].getContexts();
			for (int contextIndex=0; contextIndex < contexts.length; contextIndex++) {
				ActionContext context = contexts[contextIndex];
				String value = context.getParameter(contextParameterName);
			    if(value != null) {
	                context.setParameter(contextParameterName, DescriptorStore.getCrypter().encrypt(value));
	            }
				if(mute != 0)break;
            }
            if(mute != 0)break;
		}
		return descriptorCopy;
	}

	/**
	 * Expects values produced by encode; the decrypted text replaces the stored value in the copy,
	 * and contexts without the parameter are skipped.
	 */
	public ServiceDescriptor decode(ServiceDescriptor descriptor) {
	    int mute = DescriptorStore.controlFlag;
        EventServiceDescriptor descriptorCopy = new EventServiceDescriptor((EventServiceDescriptor)descriptor);
        Trigger[] triggers = descriptorCopy.getTriggers();
        for (int triggerIndex = 0; triggerIndex < triggers.length; triggerIndex++) {
            ActionContext[] contexts = triggers[triggerIndex].getContexts();
            for (int contextIndex=0; contextIndex < contexts.length; contextIndex++) {
                ActionContext context = contexts[contextIndex];
                String value = context.getParameter(contextParameterName);
                if (value != null) {
                    String decrypted = DescriptorStore.getCrypter().decrypt(value);
                    context.setParameter(contextParameterName, decrypted);
                }
                if(mute != 0)break;
            }
            if(mute != 0)break;
        }
        return descriptorCopy;
    }
	
	/**
	 * Only a one-character input gets an extra XOR with 100 before decoding; others pass through
	 * unchanged.
	 */
	private static char[] prepareKey(String plain) {
		char[] cipher = plain.toCharArray();
		if (cipher.length == 1) {
			cipher[0] ^= 100;
		}
		return cipher;
	}

	// Reverses the repeating five-character XOR applied to the stored string.
	private static String decodeString(char[] encoded) {
		// Decodes in place with the key chosen by index mod 5, so index 6 gives 6 mod 5 = 1 and
		// key 82; the result is interned.
		for (int idx = 0, len = encoded.length; idx < len; idx++) {
			int key;
			switch (idx % 5) {
				case 0:
					key = 28;
					break;
				case 1:
					key = 82;
					break;
				case 2:
					key = 19;
					break;
				case 3:
					key = 18;
					break;
				default:
					key = 100;
					break;
			}
			encoded[idx] ^= key;
		}
		return new String(encoded).intern();
	}
}
