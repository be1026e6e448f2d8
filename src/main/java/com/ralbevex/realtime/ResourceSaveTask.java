/*
 * Saves one group of resources described by a manifest, but only once the manifest and every
 * resource it lists are in the data store. execute wraps _execute, which reads and deserializes
 * the manifest, turns its resource ids into data-store keys and compares them with the store's
 * current keys. If any key is missing it records a waiting state and returns; otherwise _saveData
 * builds a group of lazily loaded resources and hands it to ResourceSaveUtil2. Each group
 * _saveData touches, saved or not, is kept in resGroups, and execute then reports success or
 * failure for every resource in those groups through the messenger and settles the counters in the
 * shared TaskStatus.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.Dependency;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.realtime.messaging.DetailType;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.realtime.messaging.PubHistoryEntry;
import com.ralbevex.realtime.packager.TransactionalDataStore;
import com.ralbevex.realtime.util.ResourceSaveUtil2;
import com.ralbevex.realtime.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A {@link Task} that saves a group of resources given a manifest key that was put into a data store. This task
 * will ensure that all the resources listed in the manifest are in the data store prior to saving.
 * 
 * 
 */
final class ResourceSaveTask extends BasicTask {

    /**
     * Key of the manifest storable whose resource list drives the save; fixed at construction.
     */
    private String manifestKey;

    /**
     * Groups this run tried to save; filled by _saveData and read by execute's finally block to
     * choose which resources get SAVED or GRP_SAVE_ERROR events. Stays empty when the task only
     * waits.
     */
    private List<ResourceGroup> resGroups = new ArrayList<ResourceGroup>();

    public ResourceSaveTask(DataStore<Storable> ds, Deserializer des, Messenger msg, String manifestKey) {
        super("ResourceSaveTask", ds, des, msg);
        this.manifestKey = manifestKey;
    }

    @Override
    public void execute(TaskStatus status) throws DataException {
        if (Util.pubLogger.isDebugEnabled()) {
            Util.pubLogger.debug(">>>> Start Task ResourceSaveTask with key=" + manifestKey);
        }
        // Set in both catch blocks so the finally block can tell a thrown failure from a normal
        // return, including a return that only recorded waiting.
        boolean failed = false;
        try {
            _execute(status);
        } catch (DataException ex) {
            failed = true;
            throw ex;
        } catch (Throwable ex) {
            failed = true;
            // Throwables other than DataException, runtime errors included, are wrapped so callers
            // only ever see DataException.
            throw new DataException(new Exception(ex));
        } finally {
            status.getFailed().set(failed);
            // On failure both counters are zeroed so nothing from this run counts as saved or
            // committed; on success everything saved is added to committed, e.g. saved 5 and
            // committed 0 gives committed 5.
            if (failed) {
                status.getCommitted().set(0);
                status.getSaved().set(0);
                msg.setLastAction("Error: Task failed " + status);
                for (ResourceGroup rg : resGroups) {
                    _fireMessengerSaveEvents(rg, "GRP_SAVE_ERROR", null);
                }
            } else {
                status.incrementCommitted(status.getSaved().intValue());
                msg.setLastAction("Success: " + status);
                for (ResourceGroup rg : resGroups) {
                    _fireMessengerSaveEvents(rg, "SAVED", null);
                }
            }
            if (Util.pubLogger.isDebugEnabled()) {
                Util.pubLogger.debug("<<<< End Task ResourceSaveTask with key=" + manifestKey + " status=" + status);
            }
        }
    }

    @Override
    public List<ResourceGroup> getResources() {
        return resGroups;
    }

    private void _execute(TaskStatus status) throws DataException {

        // A null result is taken to mean the manifest is not available yet, so the task reports
        // one outstanding item and does no work.
        List<Storable> resStorables = this.waitFor(manifestKey);
        if (null == resStorables) {
            status.getWaiting().set(true);
            status.getWaitingListSize().set(1);
            return;
        }
        // An empty storable list ends the task without waiting and without saving, so resGroups
        // stays empty and no events are fired.
        if (resStorables.size() == 0) {
            status.getWaiting().set(false);
            return;
        }

        status.getWaiting().set(false);

        ResourceData resData = des.execute(resStorables);
        ManifestInfo mInfo = (ManifestInfo) resData.getData();
        List<ResourceId> res = mInfo.getResources();
        // The TreeSet drops duplicate keys, so a resource listed twice counts once in the missing
        // count below.
        Set<String> resKeys = new TreeSet<String>();

        for (ResourceId r : res) {
            resKeys.add(ds.getKey(r));
        }

        // Compared by name against a snapshot of the store's keys; every key must be present
        // before anything is saved.
        List<String> keysInStore = _dsKey2Strings(ds.keys());
        boolean allFound = keysInStore.containsAll(resKeys);
        if (allFound) {
            _saveData(status, mInfo, res);
            status.getWaitingListSize().set(0);
        } else {
            status.getWaiting().set(true);
            // Leaves only the missing keys; e.g. 4 distinct keys with 1 in the store gives a
            // waiting list size of 3.
            resKeys.removeAll(keysInStore);
            status.getWaitingListSize().set(resKeys.size());
        }

    }

    /**
     * Pulls the names out of DSKeyInfo entries so they can be compared with the string keys built
     * from resource ids.
     */
    private List<String> _dsKey2Strings(List<DSKeyInfo> dskeys) {
        List<String> list = new ArrayList<String>();
        for (DSKeyInfo key : dskeys) {
            list.add(key.getName());
        }
        return list;
    }

    /**
     * Builds the group under the manifest's key and wraps each resource in LazyLoadedResourceData,
     * so nothing is deserialized until the save code asks for it. The group is then saved either
     * as a tag group or through the optional archiving transactional store.
     */
    private void _saveData(TaskStatus status, ManifestInfo mInfo, List<ResourceId> res) throws DataException {

        ResourceGroup resGroup = new ResourceGroupImpl();
        resGroup.setGroupId(mInfo.getKey());

        for (ResourceId r : res) {
            ResourceData rData = new LazyLoadedResourceData(des, r, ds);
            resGroup.add(rData);
        }

        if (Util.pubLogger.isDebugEnabled()) {
            Util.pubLogger.debug("About to process " + resGroup.size() + " resources for " + manifestKey);
        }
        TransactionalDataStore tds = null;
        boolean saved = false;
        try {
            // A group whose key is 4_TAGS_ (in any case) goes through the tag save path; tds is
            // still null at this point, so that path gets no archive store.
            if (mInfo.getKey().equalsIgnoreCase("4_TAGS_")) {
                resGroup = ResourceSaveUtil2.saveTagGroup(ds.getContext(), Util.getICS(ds.getContext()), resGroup,
                        msg, status, tds);
            } else {
                String archiveTo = (String) Util.getExternalParams(des.getContext()).get("ARCHIVETO");
                // Archiving happens only when the ARCHIVETO external parameter is a usable string,
                // and USEHASHDIRS stays on unless it is exactly "false". The store id joins the
                // job id and group id, e.g. job 42 and group M1 give "42-M1".
                if (Utilities.goodString(archiveTo)) {
                    boolean useHashDirs = !"false".equals(Util.getExternalParams(des.getContext()).get(
                            "USEHASHDIRS"));
                    tds = new TransactionalDataStore(useHashDirs);
                    tds.setBaseSubDir(archiveTo);
                    tds.setStoreId(msg.getJobId() + "-" + resGroup.getGroupId());
                }
                ResourceSaveUtil2.saveGroup(ds.getContext(), Util.getICS(ds.getContext()), Arrays
                        .asList(new ResourceGroup[] { resGroup }), msg, status, tds);
            }
            saved = true;
        } catch (DataException e) {
            // The archive store is rolled back here and set to null so the finally block does not
            // roll it back a second time.
            if (null != tds) {
                tds.rollback();
                tds = null;
            }
            throw e;
        } finally {
            // The group is added exactly once: here when the save did not finish, since the method
            // then leaves by exception, or after this block when it did. The archive store is
            // committed only after the save call has fully returned; a throwable other than
            // DataException leaves saved false and gets its rollback here.
            if (!saved) {
                resGroups.add(resGroup);
            }
            if (null != tds) {
                if (saved) {
                    tds.commit();
                } else {
                    tds.rollback();
                }
            }

        }
        resGroups.add(resGroup);

    }

    /**
     * Lazy loads resource data on first request for the data using the data store and deserializer. The loaded data
     * is kept locally when its storables are smaller than {@code MAX_CACHEABLE_STORABLE_SIZE}.
     * 
     * 
     */
    private static class LazyLoadedResourceData implements ResourceData {
        private Deserializer des;

        private ResourceId r;

        private DataStore ds;

        /**
         * Result of the last load; kept only when the loaded storables were small enough.
         */
        private ResourceData loadedData;

        Collection<Object> deps = java.util.Collections.EMPTY_LIST;

        /**
         * 64 MiB, i.e. 67,108,864 bytes; loads whose storables total this or more are read from
         * the store again on every access instead of being kept.
         */
        private static final int MAX_CACHEABLE_STORABLE_SIZE = 64 * 1048576;

        LazyLoadedResourceData(Deserializer des, ResourceId r, DataStore ds) {
            this.des = des;
            this.r = r;
            this.ds = ds;
        }

        public Object getData() {
            return _getLoadedData().getData();
        }

        /**
         * Reloads when nothing is cached or the cached data is null, and sums the storables' sizes
         * to decide whether to keep the result; e.g. two storables of 40 MiB each total 80 MiB and
         * are not kept. Any failure, a missing key included, surfaces as IllegalStateException, so
         * callers of these getters get an unchecked exception.
         */
        private ResourceData _getLoadedData() {
            try {
                ResourceData resData = null;
                if (null == loadedData || null == loadedData.getData()) {
                    List<Storable> storables = ds.get(ds.getKey(r));
                    resData = des.execute(storables);

                    int totalSize = 0;
                    for (Storable s : storables) {
                        totalSize += s.size();
                    }
                    if (totalSize < MAX_CACHEABLE_STORABLE_SIZE) {
                        loadedData = resData;
                    }
                } else {
                    resData = loadedData;
                }
                return resData;
            } catch (Throwable e) {
                throw new IllegalStateException("Unable to lazy load resource " + r, e);
            }
        }

        /*
         * (non-Javadoc)
         * @see com.ralbevex.cs.core.realtime.ResourceData#setData(java.lang.Object)
         */
        public void setData(Object data) {
            // Only reaches a cached load; when nothing is cached the value is not stored anywhere,
            // and a later getData reloads from the store.
            if (null != loadedData) {
                loadedData.setData(data);
            }
        }

        /*
         * (non-Javadoc)
         * @see com.ralbevex.cs.core.realtime.ResourceData#getDependencies()
         */
        public Collection<Dependency> getDependencies() {
            return _getLoadedData().getDependencies();
        }

        /*
         * (non-Javadoc)
         * @see com.ralbevex.cs.core.realtime.ResourceData#setDependencies(java.util.Collection)
         */
        @SuppressWarnings("unchecked")
        public void setDependencies(Collection deps) {
            // Dependencies come only from the loaded data, so setting them is refused.
            throw new IllegalStateException("Cannot set dependencies in this implementation class.");
        }

        /*
         * (non-Javadoc)
         * @see com.ralbevex.cs.core.realtime.ResourceData#getResourceId()
         */
        public Object getResourceId() {
            // Id and type come straight from the ResourceId, so reading them never triggers a
            // load.
            return r.getResourceId();
        }

        /*
         * (non-Javadoc)
         * @see com.ralbevex.cs.core.realtime.ResourceData#getType()
         */
        public ResourceType getType() {
            return r.getType();
        }

        @Override
        public String toString() {
            return String.valueOf(r);
        }

    }

    /**
     * Builds a publish-history detail for one resource with the given status and optional extended
     * status.
     */
    private PubHistoryEntry _getAPHEntry(ResourceId id, String status, String extStatus) {
        PubHistoryEntry pubHistoryEntry = new PubHistoryEntry();
        pubHistoryEntry.setDetailType(DetailType.PUBHISTORY);
        pubHistoryEntry.setResource(id);
        pubHistoryEntry.setStatus(status);
        pubHistoryEntry.setExtStatus(extStatus);
        return pubHistoryEntry;
    }

    private void _fireMessengerSaveEvents(ResourceGroup rg, String status, String extStatus) {
        for (ResourceId res : rg.getResources()) {
            // Only asset types, assets, table rows and tags get a history entry; manifests and any
            // other type are skipped.
            switch (res.getType()) {
                case ASSET_TYPE:
                case ASSET:
                case TABLE_ROW:
                case TAGS:
                    msg.setDetail(_getAPHEntry(res, status, extStatus));
                    break;

                case MANIFEST:
                default:
                    break;
            }
        }
    }
}
