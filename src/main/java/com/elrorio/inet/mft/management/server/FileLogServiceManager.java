/*
 * Serves file-based audit logs to the event system. A matching FileLogServiceDescriptor in a
 * service request becomes a FileAuditLog, and a live log of the matched class is turned back into
 * a descriptor. A bind is refused when its descriptor equals one already exported by a bound log.
 * The Class objects it matches are looked up by decoded name on first use and cached in static
 * fields shared by all instances. The public handlers are synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.AuditLog;
import com.elrorio.inet.mft.audit.logging.FileAuditLog;
import com.elrorio.inet.mft.audit.logging.RecordFormatter;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.FileRegexpFilter;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.List;
import java.util.logging.Level;

public class FileLogServiceManager extends AbstractLogServiceHandler {

    private static final AuditLog defaultLog = new RecordFormatter();

    private final AuditLog log;
    static Class fileLogClass;
    static Class logConfigClass;
    static Class serviceDescriptorClass;


    public FileLogServiceManager(EventContext context, String objectName, AuditLog log, DataFileFactory dataFileFactory) {

        super(context, objectName, dataFileFactory);
        // The log must not be null, and it is assigned before initBindings runs.
        Assert.notNull(log);
        this.log = log;
        initBindings();
    }


    public FileLogServiceManager(EventContext context, String objectName, DataFileFactory dataFileFactory) {

        // Falls back to the single static RecordFormatter shared by every instance built this way.
        this(context, objectName, defaultLog, dataFileFactory);
    }


    protected boolean isSupported(ServiceDescriptor descriptor) {

        // Compares exact classes, so a subclass of the class named by encodedNames[0] is not
        // supported.
        Class aClass = serviceDescriptorClass == null ? (serviceDescriptorClass = loadClass(encodedNames[0])) : serviceDescriptorClass;
        return (aClass).equals(descriptor.getClass());
    }


    public synchronized void onServiceRequest(ServiceRequestEvent event) {

        // Requests for other descriptor types are left for other handlers without setting a result
        // or failure.
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            FileLogServiceDescriptor descriptor = (FileLogServiceDescriptor) event.getServiceDescriptor();
            String directory = descriptor.getDirectory();
            // The directory is rewritten through a FileRegexpFilter built from the request name,
            // and the result is stored back into the event's descriptor, so the caller's object is
            // changed.
            String path = new FileRegexpFilter(event.getRequest().getName(), "").apply(directory);
            descriptor.setDirectory(path);
            checkPermission(event, fileLogClass == null ? (fileLogClass = loadClass(encodedNames[2])) : fileLogClass);
            // The configuration comes from resolveConfiguration for the class named by
            // encodedNames[4], with DEFAULT_CONFIGURATION as the fallback.
            LogConfiguration configuration = (LogConfiguration) resolveConfiguration(event, logConfigClass == null ? (logConfigClass = loadClass(encodedNames[4])) : logConfigClass, DEFAULT_CONFIGURATION);
            FileLogTarget target = FileLogTarget.create(configuration, log, descriptor);
            event.setResult(new FileAuditLog(event.getRequest(), target));
        }
        catch (PermissionException exc) {
            // A permission denial becomes a ServerOptions failure and is not logged.
            event.setFailure(new ServerOptions());
        }
        catch (Throwable throwable) {
            // Any other error, including a NoClassDefFoundError from loadClass, is logged as a
            // warning and wrapped in a ServerException.
            logger.log(Level.WARNING, encodedNames[3], throwable);
            event.setFailure(new ServerException(throwable));
        }
    }


    public synchronized void listLogServices(LogServiceLister lister) {

        lister.addServiceClass(fileLogClass == null ? (fileLogClass = loadClass(encodedNames[2])) : fileLogClass);
    }


    public synchronized void describeService(AuthenticationResultEvent event) {

        // Only services whose class equals the one named by encodedNames[2] are described.
        if (!acceptsEntity(event.getService())) {
            return;
        }

        FileAuditLog fileLog = (FileAuditLog) event.getService();
        // The live log exports its settings into a fresh default target, and the descriptor built
        // there becomes the answer.
        FileLogTarget target = FileLogTarget.createDefault();
        fileLog.exportTo(target);
        event.setDescriptor(target.getDescriptor());
    }


    public synchronized void checkPermission(DescriptorBindEvent event) {

        // The flag is read once; when it is nonzero the loop stops after the first handler.
        int flag = ServerHandlerBase.flag;

        if (!isSupported(event.getDescriptor())) {
            return;
        }

        FileLogServiceDescriptor descriptor = (FileLogServiceDescriptor) event.getDescriptor();
        Class aClass = fileLogClass == null ? (fileLogClass = loadClass(encodedNames[2])) : fileLogClass;
        List fileLogs = event.findAllHandlers(aClass);
        int i = 0;
        for (int size = fileLogs.size(); i < size; i++) {

            FileAuditLog fileLog = (FileAuditLog) fileLogs.get(i);
            FileLogTarget target = FileLogTarget.createDefault();
            fileLog.exportTo(target);

            // The denial message joins the matching log, a decoded text from encodedNames[1] and
            // the log's context.
            if (descriptor.equals(target.getDescriptor())) {

                PermissionException denial = new PermissionException(new StringBuffer().append(fileLog).append(encodedNames[1]).append(fileLog.getContext()).append("").toString());
                event.setDenied(denial);
            }

            if (flag != 0) {
                break;
            }
        }
    }


    private boolean acceptsEntity(BindableEventHandler entity) {

        Class aClass = fileLogClass == null ? (fileLogClass = loadClass(encodedNames[2])) : fileLogClass;
        return (aClass).equals(entity.getClass());
    }

    // Decoding of the masked string constants

    static Class loadClass(String name) {

        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // A missing class surfaces as an unchecked NoClassDefFoundError, with the
            // ClassNotFoundException as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * As used above: 0 is the descriptor class, 1 the denial text, 2 the log class, 3 the warning
     * message and 4 the configuration class.
     */
    private static final String[] encodedNames = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    private static char[] toXorChars(String s) {

        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            // Only a one-character input is XORed with '\r' before the cyclic decode.
            charArray[0] = (char) (charArray[0] ^ '\r');
        }
        return charArray;
    }

    private static String xorDecode(char[] chars) {

        int i = 0;
        for (int length = chars.length; i < length; i++) {
            // The key cycles 87, 125, 77, 91, 13 by position mod 5, so index 6 uses 125. XOR is
            // its own inverse, so the same pass both encodes and decodes.
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0:
                    yield 87;
                case 1:
                    yield 125;
                case 2:
                    yield 77;
                case 3:
                    yield 91;
                default:
                    yield 13;
            });
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
