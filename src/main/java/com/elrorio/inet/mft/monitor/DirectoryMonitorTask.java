/*
 * A TimerTask that polls one monitored directory. Each run first checks the monitor's quota,
 * firing a quota-exceeded event once each time the limit is crossed. It then takes a fresh
 * DirectorySnapshot, compares it with the one kept from the last run, and fires added, deleted and
 * changed events for whichever of these the monitor has turned on. Afterwards the fresh snapshot
 * becomes the baseline.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.util.TimerTask;

public class DirectoryMonitorTask extends TimerTask {
    private final DirectoryMonitor monitor;
    private final EventContext context;

    private DirectorySnapshot snapshot;
    /**
     * Remembers whether the quota-exceeded event has already fired for the current overrun.
     */
    private boolean quotaExceeded;
    

    public DirectoryMonitorTask(DirectoryMonitor monitor, EventContext context) {
        Assert.notNull(monitor);
        this.monitor = monitor;

        Assert.notNull(context);
        this.context = context;
        
        // The first snapshot is taken here, so files that already exist when the task is built are
        // never reported as added.
        snapshot = new DirectorySnapshot(new File(this.monitor.getPathname()), this.monitor.getMonitorRecursively());
        
        quotaExceeded = false;
    }


    public void run() {
        checkQuota();
        
        rescan();
    }


    private void checkQuota() {
        DirectoryQuota quota = monitor.getQuota();
        
        if (quota != null) {
            quota.syncState();
            
            if (quota.isExceeded()) {
                // Edge-triggered: the event fires only when the quota goes from not exceeded to
                // exceeded, not on every run while it stays over.
                if (quotaExceeded == false) {
                    new DirectoryMonitorQuotaExceededEvent(context, monitor).fire();
                    
                    quotaExceeded = true;
                }
            } else {
                // Clearing the flag once usage drops below the limit lets a later overrun fire the
                // event again.
                quotaExceeded = false;
            }
        }
    }

    private void rescan() {
        // Scans the same directory, with the same recursion setting, as it is now on disk; nothing
        // is copied from the old entries.
        DirectorySnapshot newSnapshot = new DirectorySnapshot(snapshot);

        // All three comparisons use the old snapshot. It is replaced only after all three finish,
        // so if a listener throws, the next run compares against the same baseline again.
        fireAdded(newSnapshot);
        fireDeleted(newSnapshot);
        fireChanged(newSnapshot);

        snapshot = newSnapshot;            
    }

    private void fireAdded(DirectorySnapshot newSnapshot) {
        if (monitor.getMonitorAdding() == false) {
            return;
        }

        // Each added path is wrapped in a File, and one event is fired per path.
        String[] added = snapshot.findAdded(newSnapshot);
        for (int i = 0; i < added.length; i++) {
            new DirectoryMonitorFileAddedEvent(context, monitor, new File(added[i])).fire();
        }
    }

    private void fireDeleted(DirectorySnapshot newSnapshot) {
        if (monitor.getMonitorDeleting() == false) {
            return;
        }

        String[] deleted = snapshot.findRemoved(newSnapshot);
        for (int i = 0; i < deleted.length; i++) {
            new DirectoryMonitorFileDeletedEvent(context, monitor, new File(deleted[i])).fire();
        }
    }

    private void fireChanged(DirectorySnapshot newSnapshot) {
        if (monitor.getMonitorChanging() == false) {
            return;
        }

        String[] changed = snapshot.findChanged(newSnapshot);
        for (int i = 0; i < changed.length; i++) {
            new DirectoryMonitorFileChangedEvent(context, monitor, new File(changed[i])).fire();
        }
    }
}
