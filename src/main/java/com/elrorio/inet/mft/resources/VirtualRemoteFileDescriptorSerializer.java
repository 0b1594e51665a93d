/*
 * Converts VirtualRemoteFileDescriptor to and from bytes as a BinarySerializerEntry keyed by
 * getSupportedClass. serialize writes the path, the name and then the access permissions.
 * deserialize reads them back in the same order into a fresh descriptor, so changing one order
 * without the other misaligns every field.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.AccessPermissionsSerializer;
import com.elrorio.util.serialization.binary.BinarySerializerEntry;
import com.elrorio.util.serialization.binary.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class VirtualRemoteFileDescriptorSerializer implements BinarySerializerEntry {

    @Override
    public Class getSupportedClass() {
        return VirtualRemoteFileDescriptor.class;
    }

    @Override
    public void serialize(Object object, OutputStream outputStream) throws IOException {
        // The unchecked cast throws ClassCastException when given any other object type.
        VirtualRemoteFileDescriptor descriptor = (VirtualRemoteFileDescriptor)object;
        StringSerializer.serialize(descriptor.getPath(), outputStream);
        StringSerializer.serialize(descriptor.getName(), outputStream);
        new AccessPermissionsSerializer().serialize(descriptor.getAccessPermissions(), outputStream);
    }

    @Override
    public Object deserialize(InputStream inputStream) throws IOException {
        VirtualRemoteFileDescriptor descriptor = new VirtualRemoteFileDescriptor();
        descriptor.setPath(StringSerializer.deserialize(inputStream));
        descriptor.setName(StringSerializer.deserialize(inputStream));
        // Reads the permissions last, after both strings, matching the write order in serialize.
        descriptor.setAccessPermissions((AccessPermissions)new AccessPermissionsSerializer().deserialize(inputStream));
        return descriptor;
    }
}
