/*
 * Converts VirtualLocalFileDescriptor objects to and from a byte stream. serialize writes the
 * virtual path, the real path and then the access permissions, and deserialize reads them back in
 * that same order into a new descriptor. The handled class is resolved by name once and cached in
 * a static field.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.binary.BinarySerializerEntry;
import com.elrorio.util.serialization.binary.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 Binary serializer for VirtualLocalFileDescriptor objects.
 */
public final class LocalFileDescriptorSerializer implements BinarySerializerEntry {
	static Class cachedClass;
	private static final String className = decodeXor(toXorChars(""));

	public Class getSupportedClass() {
		// A null cache triggers loadClass, and later calls reuse the stored Class.
		return cachedClass == null? (cachedClass = loadClass(className)) :
				cachedClass;
	}

	public void serialize(Object o,OutputStream outputStream) throws
			IOException {
		// Passing any other type fails here with ClassCastException before anything is written to
		// the stream.
		VirtualLocalFileDescriptor desc = (VirtualLocalFileDescriptor) o;
		StringSerializer.serialize(desc.getPath(),outputStream);
		StringSerializer.serialize(desc.getRealPath(),outputStream);
		(new AccessPermissionsSerializer()).serialize(desc.getAccessPermissions(),
				outputStream);
	}

	public Object deserialize(InputStream inputStream) throws IOException {
		VirtualLocalFileDescriptor desc = new VirtualLocalFileDescriptor();
		// The reads must mirror the write order in serialize; swapping them would put the real
		// path into the path field.
		desc.setPath(StringSerializer.deserialize(inputStream));
		desc.setRealPath(StringSerializer.deserialize(inputStream));
		desc.setAccessPermissions((AccessPermissions) (new AccessPermissionsSerializer()).
				deserialize(inputStream));
		return desc;
	}

	static Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (java.lang.ClassNotFoundException cnf) {
				// A missing class surfaces as NoClassDefFoundError, carrying the original
				// exception as its cause.
				throw new NoClassDefFoundError().initCause(cnf);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}



private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1)
        chars[0] ^= 98;
    return chars;
}



private static String decodeXor(char[] chars) {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
        char value = chars[i];
        int key;
        switch (i % 5) {
            case 0:
                key = 122;
                break;
            case 1:
                key = 103;
                break;
            case 2:
                key = 40;
                break;
            case 3:
                key = 118;
                break;
            default:
                key = 98;
                break;
        }

        chars[i] = (char) (value ^ key);
    }
    return new String(chars).intern();
}


/**
 * The unchecked cast lets any Throwable, checked or not, escape unwrapped, while callers write
 * throw rethrow(t) to satisfy the compiler.
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
    throw (T)t;
}
}
