/*
 * Holds an array of ResourceDescriptor entries and returns a fixed, class-wide description from
 * toString. Entries arrive through the array constructor, the copy constructor or setDescriptors,
 * and all three store them via setDescriptors. The no-arg constructor leaves the field null, and
 * getDescriptors then returns a new empty array.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.resources.Exporter;
import com.elrorio.inet.mft.resources.Importer;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceServiceDescriptor implements ServiceDescriptor, Importer, Exporter {

	private ResourceDescriptor[] descriptors;

	private static final String description = decodeString(toXorChars(""));

	public ResourceServiceDescriptor(ResourceDescriptor[] descriptors) {
		setDescriptors(descriptors);
		
	}

	public ResourceServiceDescriptor() {
	}

	public ResourceServiceDescriptor(ResourceServiceDescriptor descriptor) throws CloneNotSupportedException {
		// Clones the source's array, so the two objects hold separate arrays that share the same
		// ResourceDescriptor elements. An unset source gives a clone of a new empty array.
		this(descriptor.getDescriptors().clone());
	}

	public ResourceDescriptor[] getDescriptors() {
		return (descriptors != null) ? descriptors : new ResourceDescriptor[0]; 
	}

	public void setDescriptors(ResourceDescriptor[] descriptors) {
		com.elrorio.util.Assert.notNull(descriptors);
		// Stores the given array itself, so the array constructor keeps the caller's reference.
		this.descriptors = descriptors;
	}

	public String toString() {
		return description;
	}
	
	private static char[] toXorChars(String defaultString) {
		char[] chars = defaultString.toCharArray();
        if (chars.length == 1) {
        	// Only a one-char input is changed here, by XOR with 0x22.
        	chars[0] ^= 0x22;
        }
		return chars;
	}
	
	// Undoes the XOR obfuscation of the string constants.
	private static String decodeString(char[] encodedString) {
		char[] chars = encodedString;
		for (int i = 0, length = chars.length; i < length; i++) {
			char xor;
			switch (i % 5) {
				case 0:  xor = 126; break;
				case 1:  xor = 80; break;
				case 2:  xor = 68; break;
				case 3:  xor = 41; break;
				default: xor = 34; break;
			}
			chars[i] ^= xor;
		}
		return new String(chars).intern();
	}
}
