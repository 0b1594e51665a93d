/*
 * Commons FileUpload asks the factory for one item per part through createItem, and each item
 * hands out one wrapped output stream that passes every byte on to the disk item's own stream. The
 * same listener is shared by every item the factory makes. So start and done are called once for
 * each item whose stream is opened, not once per request, and the bytesRead counts add up across
 * all parts.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.OutputStreamListener;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * A {@link DiskFileItemFactory} whose items report the bytes written to them to a listener, so that
 * the progress of an upload can be shown while the request is read. The listener is started when an
 * item begins to be written, and told it is done when the item is closed.
 */
public class MonitoredDiskFileItemFactory extends DiskFileItemFactory {

    /**
     * Shared by every item this factory creates; never null.
     */
    private final OutputStreamListener listener;

    public MonitoredDiskFileItemFactory(OutputStreamListener listener) {
        Assert.notNull(listener);
        this.listener = listener;
    }

    /**
     * Takes the size threshold and repository the factory holds at the moment each item is made.
     */
    public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName) {
        return new MonitoredDiskFileItem(fieldName, contentType, isFormField, fileName,
                getSizeThreshold(), getRepository(), listener);
    }

    private static class MonitoredDiskFileItem extends DiskFileItem {

        /**
         * Transient because DiskFileItem is serializable and a listener has no place in its
         * serialized form.
         */
        private final transient OutputStreamListener listener;
        /**
         * Made on the first call and reused, so start is called only once per item.
         */
        private transient OutputStream monitoredStream;

        MonitoredDiskFileItem(String fieldName, String contentType, boolean isFormField, String fileName,
                              int sizeThreshold, File repository, OutputStreamListener listener) {
            super(fieldName, contentType, isFormField, fileName, sizeThreshold, repository);
            this.listener = listener;
        }

        public OutputStream getOutputStream() throws IOException {
            if (monitoredStream == null) {
                monitoredStream = new MonitoredOutputStream(super.getOutputStream(), listener);
            }
            return monitoredStream;
        }
    }

    private static class MonitoredOutputStream extends FilterOutputStream {

        private final OutputStreamListener listener;

        MonitoredOutputStream(OutputStream out, OutputStreamListener listener) {
            super(out);
            this.listener = listener;
            // Constructing the stream is what starts the listener, so start fires when the item
            // first asks for its output stream.
            this.listener.start();
        }

        public void write(int b) throws IOException {
            out.write(b);
            listener.bytesRead(1);
        }

        /**
         * Overridden because FilterOutputStream would otherwise write and report the array one
         * byte at a time. Here the block goes out in one call, and len is reported once, only
         * after the write succeeded.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            listener.bytesRead(len);
        }

        /**
         * done comes after the close, so if closing throws, done is not called.
         */
        public void close() throws IOException {
            super.close();
            listener.done();
        }
    }
}
