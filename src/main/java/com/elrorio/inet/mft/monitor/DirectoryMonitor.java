package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.vfs.ByteCountNoticeHandler;
import com.elrorio.inet.vfs.ByteCountNotice;
import com.elrorio.inet.vfs.ChangeHandler;
import com.elrorio.inet.vfs.FileRangeRequest;
import com.elrorio.inet.vfs.FileSystemChangeHandler;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.PermissionDeniedException;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.WriteDeniedException;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.util.Timer;

/**
 * Monitors a directory on a timer. When a quota is set, tracks the space used in the directory
 * and denies further writes once the quota is exceeded.
 */
public class DirectoryMonitor
	implements Destroyable, FileRenameEvent.Handler, FileDeleteEvent.Handler, ByteCountNoticeHandler, FileSystemChangeHandler, ChangeHandler {

	private static final String[] strings;

    private String name;

    /**
     * Directory path.
     */
    private String pathname;

	/**
	 * Should files addition be monitored.
	 */
	private boolean monitorAdding;

	/**
	 * Should files deletion be monitored.
	 */
	private boolean monitorDeleting;

	/**
	 * Should files modification/renaming be monitored.
	 */
	private boolean monitorChanging;

	/**
	 * Should files recursive monitoring by directory and subdirectories be run.
	 */
	private boolean monitorRecursively;

    /**
     * Period in milliseconds between directory checks.
     */
    private long timeout;

    /**
     * Quota for the directory.
     */
    private DirectoryQuota quota;

    private EventContext domain;

	/**
	 * Timer running the monitoring task.
	 */
	private Timer timer;

	public DirectoryMonitor(
        String name,
        String pathname,
        long timeout,
        boolean monitorAdding,
        boolean monitorChanging,
        boolean monitorDeleting,
        boolean monitorRecursively,
        DirectoryQuota quota) {
		setName(name);
		setPathname(pathname);
		setTimeout(timeout);
		setMonitorAdding(monitorAdding);
		setMonitorChanging(monitorChanging);
		setMonitorDeleting(monitorDeleting);
		setMonitorRecursively(monitorRecursively);
		setQuota(quota);
	}

	public DirectoryMonitor() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		Assert.notNull(name);
		this.name = name;
	}

	public String getPathname() {
		return pathname;
	}

	public void setPathname(String pathname) {
		Assert.notNull(pathname);
		this.pathname = pathname;
	}

	public boolean getMonitorAdding() {
		return monitorAdding;
	}

	public void setMonitorAdding(boolean monitorAdding) {
		this.monitorAdding = monitorAdding;
	}

	public boolean getMonitorChanging() {
		return monitorChanging;
	}

	public void setMonitorChanging(boolean monitorChanging) {
		this.monitorChanging = monitorChanging;
	}

	public boolean getMonitorDeleting() {
		return monitorDeleting;
	}

	public void setMonitorDeleting(boolean monitorDeleting) {
		this.monitorDeleting = monitorDeleting;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		Assert.greater(timeout, 0L, strings[5]);
		this.timeout = timeout;
	}

	public DirectoryQuota getQuota() {
		return quota;
	}

	public void setQuota(DirectoryQuota quota) {
		this.quota = quota;
	}

	public boolean getMonitorRecursively() {
		return monitorRecursively;
	}

	public void setMonitorRecursively(boolean monitorRecursively) {
		this.monitorRecursively = monitorRecursively;
	}

	/**
	 * Starts monitoring directory.
	 *
	 * @param eventContext event context used for monitoring purposes
	 */
	public synchronized void start(EventContext eventContext) {
		Assert.notNull(eventContext);
		this.domain = eventContext;
		pathname = new File(pathname).getAbsolutePath();
		if (quota != null) {
			quota.init(pathname, monitorRecursively);
			bindEvents();
		}
		timer = new Timer(true);
		timer.schedule(new DirectoryMonitorTask(this, domain), timeout, timeout);
	}

	/**
	 * Stops monitoring.
	 */
	public synchronized void stop() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		if(domain != null) {
			if(quota != null)
				unbindEvents();
		}
	}

	/**
	 * Resynchronizes the quota when a file in the monitored directory is renamed.
	 *
	 * @param fileRenameEvent rename event received from VFS
	 */
	public synchronized void handle(FileRenameEvent fileRenameEvent) {
		if (!fileRenameEvent.isLocal() || !isControlled(fileRenameEvent.getLocalPath())) return;
		quota.syncState();
		if (quota.isExceeded()) {
			new DirectoryMonitorQuotaExceededEvent(domain, this).fire();
		}
	}

	/**
	 * Resynchronizes the quota when a file in the monitored directory is deleted.
	 *
	 * @param fileDeleteEvent delete event received from VFS
	 */
	public synchronized void handle(FileDeleteEvent fileDeleteEvent) {
		if (!fileDeleteEvent.isLocal() || !isControlled(fileDeleteEvent.getLocalPath())) return;
		quota.syncState();
	}

	/**
	 * Accounts written bytes against the quota.
	 *
	 * @param bcNotice written bytes event received from VFS
	 */
	public synchronized void handle(ByteCountNotice bcNotice) {
		if(!isControlled(bcNotice.getFile())) return;
		quota.spaceTaken(bcNotice.getAmount());
		if(quota.isExceeded()) {
			new DirectoryMonitorQuotaExceededEvent(domain, this).fire();
		}
	}

	/**
	 * Denies the request when the quota is exceeded.
	 *
	 * @param sizeEvent request received from VFS
	 */
	public synchronized void handle(SizeEvent sizeEvent) {
		if(!isControlled(sizeEvent.getFile())) return;
		if(quota.isExceeded()) {
			sizeEvent.setDenied(new PermissionDeniedException());
		}
	}

	/**
	 * Denies the request when the quota is exceeded.
	 *
	 * @param rangeRequest request received from VFS
	 */
	public synchronized void handle(FileRangeRequest rangeRequest) {
		if(!isControlled(rangeRequest.getFile())) return;
		if(quota.isExceeded()) {
			rangeRequest.setDenied(new WriteDeniedException());
		}
	}

	/**
	 * Stops monitoring.
	 */
	public synchronized void destroy() {
		stop();
	}

	private void bindEvents() {
		domain.bind(fileRenameEventClass == null ? (fileRenameEventClass = classForName(strings[1])) : fileRenameEventClass, this);
		domain.bind(fileDeleteEventClass == null ? (fileDeleteEventClass = classForName(strings[4])) : fileDeleteEventClass, this);
		domain.bind(dataWrittenEventClass == null ? (dataWrittenEventClass = classForName(strings[0])) : dataWrittenEventClass, this);
		domain.bind(writeFilePermissionRequestClass == null ? (writeFilePermissionRequestClass = classForName(strings[2])) : writeFilePermissionRequestClass, this);
		domain.bind(furtherWritePermissionRequestClass == null ? (furtherWritePermissionRequestClass = classForName(strings[3])) : furtherWritePermissionRequestClass, this);
	}

	private void unbindEvents() {
		domain.unbind(fileRenameEventClass == null ? (fileRenameEventClass = classForName(strings[1])) : fileRenameEventClass, this);
		domain.unbind(fileDeleteEventClass == null ? (fileDeleteEventClass = classForName(strings[4])) : fileDeleteEventClass, this);
		domain.unbind(dataWrittenEventClass == null ? (dataWrittenEventClass = classForName(strings[0])) : dataWrittenEventClass, this);
		domain.unbind(writeFilePermissionRequestClass == null ? (writeFilePermissionRequestClass = classForName(strings[2])) : writeFilePermissionRequestClass, this);
		domain.unbind(furtherWritePermissionRequestClass == null ? (furtherWritePermissionRequestClass = classForName(strings[3])) : furtherWritePermissionRequestClass, this);
	}

	/**
	 * Checks if path is controlled by this monitor.
	 *
	 * @param vFileObj virtual file object to check
	 * @return true if file is controlled by the monitor
	 */
	private boolean isControlled(VirtualFile vFileObj) {
		return vFileObj instanceof LocalVirtualFile && isControlled(((LocalVirtualFile) vFileObj).getAbsolutePath2());
	}

	/**
	 * Checks if path is controlled by this monitor.
	 *
	 * @param path absolute path to check
	 * @return true if file is controlled by the monitor
	 */
	private boolean isControlled(String path) {
		String dirName = new File(path).getParent();
        if(monitorRecursively && dirName.length() > pathname.length()) {
			return dirName.startsWith((pathname + File.separatorChar));
		} else {
			return dirName.equals(pathname);
		}
	}

    static Class classForName(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    static Class fileRenameEventClass;
    static Class fileDeleteEventClass;
    static Class dataWrittenEventClass;
    static Class writeFilePermissionRequestClass;
    static Class furtherWritePermissionRequestClass;

    static {
        strings = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }

    private static char[] toXorChars(String str) {
        char chars[] = str.toCharArray();
        if ((chars.length == 1)) {
            chars[0] = (char) (chars[0] ^ 0x33);
        }
        return chars;
    }


    private static String xorDecode(char chars[]) {
        char[] result = chars;
        for (int i = 0, len = result.length; i < len; ++i) {
            result[i] = (char) (result[i] ^ ((i % 5 == 0) ? 0x43 :
                    (i % 5 == 1) ? 0x43 :
                            (i % 5 == 2) ? 0x60 :
                                    (i % 5 == 3) ? 0x66 : 0x33));
        }
        return new java.lang.String(result).intern();
    }

    /**
     * Throws the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
