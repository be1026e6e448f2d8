/*
 * Base for tasks run through call(): each call creates a fresh TaskStatus keyed by the task
 * identifier, hands it to the subclass's execute, and returns it, so getCurrentStatus returns null
 * until call has started. Subclasses share the data store, deserializer and messenger given to the
 * constructor. They use waitFor to poll the store for a key that may not have been written yet.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.realtime.util.Util;

import java.util.List;

abstract class BasicTask implements Task {

    /**
     * Retries waitFor makes after its first lookup; with the 1000 ms pause below it gives up after
     * roughly 100 seconds plus lookup time.
     */
    protected static final int _MAX_DATASTORE_LOOKUP_ATTEMPT = 100;
    /**
     * Pause in milliseconds between lookups, passed to Thread.sleep.
     */
    protected static final int _RESOURCE_LOOUP_WAIT = 1000;

    private String identifier;

    protected DataStore<Storable> ds;

    protected Deserializer des;

    protected Messenger msg;

    protected TaskStatus status;

    BasicTask(final String identifier, final DataStore<Storable> ds, final Deserializer des, final Messenger msg) {
        this.identifier = identifier;
        this.ds = ds;
        this.des = des;
        this.msg = msg;
    }

    public TaskStatus call() throws Exception {
        // A new status object per call, so a rerun replaces what getCurrentStatus returns rather
        // than adding to it.
        status = new TaskStatus(identifier);
        execute(status);
        return status;
    }

    public TaskStatus getCurrentStatus() {
        return status;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return getIdentifier();
    }

    /**
     * Looks the key up, then retries while the result is null, sleeping between tries and
     * reporting the wait as the messenger's last action. Returns null if the key is still absent
     * after the last retry. An interrupt during the sleep is wrapped in DataStoreException.
     */
    protected List<Storable> waitFor(final String manifestKey) throws DataStoreException {
        List<Storable> ret = ds.get(manifestKey);
        int x = 0;
        // x++ compares before incrementing, so x values 0 through 99 pass: 100 retries, 101
        // lookups in all.
        while (null == ret && x++ < _MAX_DATASTORE_LOOKUP_ATTEMPT) {
            if (Util.pubLogger.isDebugEnabled())
                Util.pubLogger.debug("Resource " + manifestKey + " is still not found in DataStore");
            msg.setLastAction("Waiting for " + manifestKey);
            try {
                Thread.sleep(_RESOURCE_LOOUP_WAIT);
            } catch (final InterruptedException e) {
                throw new DataStoreException(e);
            }
            ret = ds.get(manifestKey);
        }
        return ret;
    }

    abstract void execute(final TaskStatus status) throws DataException;
}
