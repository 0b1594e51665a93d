/*
 * Pools resources per descriptor, keeping at most resourceQuota idle resources for each one and
 * closing the rest. allocateResource first takes an open resource from the descriptor's list. If
 * there is none, it fires a CreateResourceRequest through the event context. releaseResource keeps
 * a resource for reuse only while the pool is started. start schedules a daemon timer with a task
 * built from this pool, and purge closes and drops expired or closed resources. Public methods
 * synchronize on the pool, and each descriptor's list is also locked while it is read or changed.
 */
package com.elrorio.util.resources;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QuotedResourcePool implements ResourcePool {

    private final EventContext context;
    private final int resourceQuota;
    private final long purgeTimeout;
    /**
     * Maps each descriptor to a synchronized list of idle resources. Lists are added on first
     * release and are only ever emptied, never removed from the map.
     */
    private final Map resources;
    /**
     * Non-null exactly while the pool is started, which is what isStarted tests.
     */
    private Timer timer;

    /**
     * messages[0] is the text for allocation failures, and messages[1] is the text for the
     * constructor's argument checks.
     */
    private static final String[] messages = {xorToString(toXorChars("")),
                                              xorToString(toXorChars(""))};

    public QuotedResourcePool(EventContext context, int resourceQuota, long purgeTimeout) {
        int i = CreateResourceRequest.toggle;
        Assert.notNull(context);
        this.context = context;

        // A quota of zero is accepted and means nothing is kept: pool.size() < 0 is never true, so
        // every released resource is closed.
        Assert.greaterOrEqual(resourceQuota, 0L, messages[1]);
        this.resourceQuota = resourceQuota;

        // Must be positive because start uses it as both the first delay and the repeat period of
        // the timer.
        Assert.greater(purgeTimeout, 0L, messages[1]);
        this.purgeTimeout = purgeTimeout;

        resources = Collections.synchronizedMap(new HashMap());
        if (Event.eventToggle) {
            i++;
            CreateResourceRequest.toggle = i;
        }
    }

    public int getResourceQuota() {
        return resourceQuota;
    }

    public long getPurgeTimeout() {
        return purgeTimeout;
    }

    /**
     * Reuses a pooled resource first and creates one only when none is open. A new resource is not
     * added to the pool here; it enters only when released. Any creation failure, including no
     * handler answering, becomes ResourceException with the CreationException as cause.
     */
    public synchronized Resource allocateResource(ResourceDescriptor descriptor) throws ResourceException {
        Resource resource = getResource(descriptor);
        if (resource == null) {
            try {
                resource = new CreateResourceRequest(context, descriptor).fire().getResource();
            }
            catch (CreateResourceRequest.CreationException e) {
                throw new ResourceException(messages[0], e);
            }
        }
        return resource;
    }

    /**
     * Pools the resource only if the pool is started, the list holds fewer than resourceQuota
     * entries, and the resource is neither already listed nor closed. Otherwise it is closed. With
     * quota 2 and two idle resources, a third release closes it, and while stopped every release
     * closes.
     */
    public synchronized void releaseResource(Resource resource) {
        int i = CreateResourceRequest.toggle;
        ResourceDescriptor descriptor = resource.getDescriptor();
        List pool = (List) resources.get(descriptor);
        // The list is created on the first release for a descriptor, even when that resource is
        // then closed.
        if (pool == null) {
            pool = Collections.synchronizedList(new ArrayList());
            resources.put(descriptor, pool);
        }

        // Holds the list's own lock so the size check and the add happen as one step.
        synchronized (pool) {
            if (isStarted() && (pool.size() < resourceQuota)
                && !pool.contains(resource) && !resource.isClosed()) {

                pool.add(resource);
                if (i != 0) {
                    Event.eventToggle = !Event.eventToggle;
                    resource.close();
                }
            }
            else {
                resource.close();
            }
        }
    }

    /**
     * Closes every pooled resource and empties each list, but keeps the lists in the map.
     */
    public synchronized void clear() {
        int i = CreateResourceRequest.toggle;
        Iterator poolItr = resources.values().iterator();
        while (poolItr.hasNext()) {
            List pool = (List) poolItr.next();
            synchronized (pool) {
                int j = pool.size();
                for (int k = 0; k < j; k++) {
                    ((Resource) pool.get(k)).close();
                    if (i != 0) {
                        break;
                    }
                }
                pool.clear();
            }
            if (i != 0) {
                return;
            }
        }
    }

    /**
     * Does nothing if already started. Timer(true) runs on a daemon thread, and the task first
     * runs after purgeTimeout ms, then every purgeTimeout ms.
     */
    public synchronized void start() {
        if (isStarted()) {
            return;
        }
        timer = new Timer(true);
        TimerTask task = new QuotedResourcePoolClosure(this);
        timer.schedule(task, purgeTimeout, purgeTimeout);
    }

    /**
     * Cancels and nulls the timer before clear, so isStarted is already false. Any release that
     * follows closes the resource instead of pooling it.
     */
    public synchronized void stop() {
        if (!isStarted()) {
            return;
        }
        timer.cancel();
        timer = null;
        clear();
    }

    public synchronized boolean isStarted() {
        return timer != null;
    }

    /**
     * Removes entries from the head, discarding closed ones, and returns the first open one. It
     * returns null when the descriptor has no list or every entry was closed. With [closed, open,
     * open], it removes two entries, returns the first open one and leaves one in the list.
     */
    private Resource getResource(ResourceDescriptor descriptor) {
        int i = CreateResourceRequest.toggle;
        List pool = (List) resources.get(descriptor);
        if (pool == null) {
            return null;
        }

        synchronized (pool) {
            int j = pool.size();
            for (int k = 0; k < j; k++) {
                // Take the head of the pool each time, dropping closed resources
                Resource resource = (Resource) pool.remove(0);
                if (!resource.isClosed()) {
                    return resource;
                }
                if (i != 0) {
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Visits every descriptor's list and cleans it under that list's own lock.
     */
    private void purge() {
        int i = CreateResourceRequest.toggle;
        Iterator itr = resources.values().iterator();
        while (itr.hasNext()) {
            List pool = (List) itr.next();
            synchronized (pool) {
                removeClosed(pool);
            }
            if (i != 0) {
                return;
            }
        }
    }

    /**
     * Walks a copy so that removals from pool do not shift the loop index. Each expired or closed
     * resource is closed, then removed.
     */
    private void removeClosed(List pool) {
        int i = CreateResourceRequest.toggle;
        List copy = new ArrayList(pool);
        int size = copy.size();
        for (int j = 0; j < size; j++) {
            Resource resource = (Resource) copy.get(j);
            if (resource.isExpired() || resource.isClosed()) {
                resource.close();
                pool.remove(resource);
            }
            if (i != 0) {
                return;
            }
        }
    }

    /**
     * Package-level entry that runs the private purge on the given pool.
     */
    static void access$000(QuotedResourcePool pool) {
        pool.purge();
    }

    /**
     * Only a one-character string has its char XORed with a fixed key, and any other string passes
     * through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char)(arr[0] ^ 0x7b);
        }
        return arr;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5 and returns the interned string.
     */
    private static String xorToString(char[] arr) {
        int j = arr.length;
        for (int i = 0; i < j; i++) {
            int k = 0;
            switch (i % 5) {
                case 1:
                    k = 0x19;
                    break;
                case 2:
                    k = 0x7a;
                    break;
                case 3:
                    k = 0x26;
                    break;
                case 0:
                    k = 0x22;
                    break;
                default:
                    k = 0x7b;
            }
            arr[i] = (char)(arr[i] ^ k);
        }
        return new String(arr).intern();
    }

}
