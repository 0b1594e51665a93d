/*
 * Extends the file-backed source so that each stream runs inside its own transaction of a
 * commons-transaction FileResourceManager. Each getInputStream or getOutputStream call generates a
 * transaction id, starts that transaction and opens the file under it. Closing the stream prepares
 * and commits the transaction, while an IOException from read, write or flush rolls it back and is
 * then rethrown. Availability is still the plain file check inherited from FileSource and runs
 * outside any transaction.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.file.ResourceManagerException;

/**
 * <code>TransactedFileSource</code>, specifies <code>FileSource</code> which acts
 * in transacted mode.
 */
public class TransactedFileSource extends FileSource {

    private final FileResourceManager manager;

    public TransactedFileSource(File file, FileResourceManager manager) {
        super(file);
        Assert.notNull(manager);
        // The manager is required, because every stream this source opens starts its transaction
        // through it.
        this.manager = manager;
    }

    public TransactedFileSource(String path, FileResourceManager manager) {
        this(new File(path), manager);
    }

    public InputStream getInputStream() throws IOException {
        try {
            // Failures while starting the transaction or opening the resource reach the caller as
            // an IOException carrying only the message.
            return new TransactedInputStream(file, manager);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public OutputStream getOutputStream() throws IOException {
        try {
            // Each call opens a separate transaction, so two output streams from one source do not
            // share an id.
            return new TransactedOutputStream(file, manager);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public String toString() {
        Object[] params = {labels[1], this.file, labels[0], this.manager, ""};
        return new StringBuffer().append(params[0]).append(params[1]).append(params[2]).append(params[3]).append(params[4]).toString();
    }

    static {
        // Both labels are decoded once, when the class is initialized.
        String label = decodeText(toKeyChars(""));
        String label1 = decodeText(toKeyChars(""));
        labels = new String[]{label, label1};
    }

    private static final String[] labels;

    private static char[] toKeyChars(String seed) {
        char[] result = seed.toCharArray();
        if (result.length == 1) result[0] ^= 105;
        return result;
    }

    private static String decodeText(char[] source) {
        char[] result = source;
        for (int limit = result.length, i = 0; limit > i; ++i) {
            char c = result[i];
            switch (i % 5) {
                case 0:
                    c ^= 18;
                    break;
                case 1:
                    c ^= 19;
                    break;
                case 2:
                    c ^= 112;
                    break;
                case 3:
                    c ^= 18;
                    break;
                default:
                    c ^= 105;
            }
            result[i] = c;
        }
        return new String(result).intern();
    }

    /**
     * Transacted <code>InputStream</code>.
     */
    final static class TransactedInputStream extends InputStream {

        private final FileResourceManager manager;
        private final String id;
        private final InputStream base;

        public TransactedInputStream(File file, FileResourceManager manager) throws ResourceManagerException {
            this.manager = manager;
            // The id ties every later call on this stream to one transaction, and it has to be
            // started before readResource can use it.
            this.id = this.manager.generatedUniqueTxId();
            this.manager.startTransaction(id);
            this.base = manager.readResource(id, file.getPath());
        }

        public void close() throws IOException {
            IOTools.close(this.base);
            try {
                this.manager.prepareTransaction(id);
                this.manager.commitTransaction(id);
            } catch (ResourceManagerException e) {
                rollbackTransaction();
            }
        }

        public int read() throws IOException {
            try {
                return this.base.read();
            } catch (IOException e) {
                rollbackTransaction();
                throw e;
            }
        }

        /**
         * InputStream.read(byte[]) delegates to this method, so array reads get the same rollback
         * handling.
         */
        public int read(byte[] buf, int offset, int count) throws IOException {
            try {
                return this.base.read(buf, offset, count);
            } catch (IOException e) {
                rollbackTransaction();
                throw e;
            }
        }

        private void rollbackTransaction() {
            try {
                // Rollback errors are swallowed so that the exception which triggered the rollback
                // is the one the caller receives.
                this.manager.rollbackTransaction(this.id);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Transacted <code>OutputStream</code>.
     */
    final static class TransactedOutputStream extends OutputStream {

        private final FileResourceManager manager;
        private final String id;
        private final OutputStream base;

        public TransactedOutputStream(File file, FileResourceManager manager) throws ResourceManagerException {
            this.manager = manager;
            this.id = this.manager.generatedUniqueTxId();
            // The transaction is started before writeResource opens the file under the same id.
            this.manager.startTransaction(id);
            this.base = manager.writeResource(id, file.getPath());
        }

        public void close() throws IOException {
            IOTools.close(this.base);
            try {
                this.manager.prepareTransaction(id);
                this.manager.commitTransaction(id);
            } catch (ResourceManagerException e) {
                // As with reading, a failed prepare or commit ends in a silent rollback, and close
                // returns normally.
                rollbackTransaction();
            }
        }

        public void flush() throws IOException {
            try {
                this.base.flush();
            } catch (IOException e) {
                // Flush failures are handled like write failures: roll back, then rethrow.
                rollbackTransaction();
                throw e;
            }
        }

        public void write(int data) throws IOException {
            try {
                this.base.write(data);
            } catch (IOException e) {
                rollbackTransaction();
                throw e;
            }
        }

        /**
         * OutputStream.write(byte[]) delegates to this method, so array writes share this rollback
         * handling.
         */
        public void write(byte[] buf, int offset, int count) throws IOException {
            try {
                this.base.write(buf, offset, count);
            } catch (IOException e) {
                rollbackTransaction();
                throw e;
            }
        }

        private void rollbackTransaction() {
            try {
                // Exceptions from rollback are discarded, so the caller sees the IOException that
                // caused it.
                this.manager.rollbackTransaction(this.id);
            } catch (Exception ignored) {
            }
        }

    }

}
