/*
 * Unpacks a published batch into a data store in four stages driven by execute. First a
 * manifest-wait task and three reserved manifests run one at a time on a single-thread pool. Next,
 * every other resource listed in the main manifest is saved concurrently on a fixed pool. Last,
 * the trailing reserved manifest is saved serially. Each task receives its own data store and
 * deserializer copy with a cloned context, while this instance holds the shared state: the main
 * manifest list the wait task fills, progress counters, collected resource groups, and the
 * wait-list bookkeeping used to judge the run hung. execute dereferences the store and
 * deserializer, so both setters must be called first.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataUnpacker;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.realtime.messaging.MonitoredJob;
import com.ralbevex.realtime.event.PublishingEventImpl;
import com.ralbevex.realtime.event.PublishingListnerRegistry;
import com.ralbevex.realtime.event.PublishingStatusEnum;
import com.ralbevex.realtime.util.RTWorkerBase;
import com.ralbevex.realtime.util.RealTimeConstants;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unpacker that first reads the main manifest and saves the reserved
 * manifests serially, then saves the remaining resources in parallel using an
 * ExecutorService with a configurable number of threads, and finally saves the
 * last reserved manifests serially. If a step fails, the following steps are
 * skipped.
 */
public class ParallelUnpacker extends RTWorkerBase implements DataUnpacker<DataStore<Storable>>,
        MonitoredJob {

    /**
     * Prototype deserializer; tasks never use it directly but get copies from _copyDeserializer.
     */
    private Deserializer deserializer;
    /**
     * Prototype store used for key computation; tasks get copies from _copyDataSource.
     */
    private DataStore<Storable> ds;
    /**
     * Handed to the manifest-wait task, which fills it; only element 0 is ever read, by progress
     * and task planning.
     */
    private List<ManifestInfo> mainManifest = new ArrayList<ManifestInfo>();
    /**
     * Shared with the manifest-wait task and published in the context; synchronized because tasks
     * run on pool threads, not the caller's thread.
     */
    private Map<Object, Object> params = Collections.synchronizedMap(new HashMap<Object, Object>());
    /**
     * Stays 0 until the first _recordProgress call loads it from the main manifest; it is the
     * divisor for the progress percentage.
     */
    private Integer totalNumOfResources = 0;
    /**
     * Atomic because it is read for progress while pool threads run; the parallel loop rebuilds it
     * on every pass.
     */
    private AtomicInteger totalSavedResource = new AtomicInteger(0);
    /**
     * Replaced in _defineResourceKeys by the three keys saved serially before the parallel stage.
     */
    private List<String> reservedResKeys = new ArrayList<String>();
    private List<String> lastReservedResKeys = new ArrayList<String>();
    /**
     * Accumulates groups from every stage and is what execute returns.
     */
    private ResourceGroupCollection resGroups = new ResourceGroupCollectionImpl();
    /**
     * Together with lastTimeProgress, feeds _assumeHung: the last nonzero waiting count seen and
     * when it last changed.
     */
    private int lastWaitListSize = 0;
    private long lastTimeProgress = 0;
    /**
     * Milliseconds; 1000 * 60 * 10 = 600000, i.e. ten minutes without a change in the waiting
     * count.
     */
    private long assumeHungTime = 1000 * 60 * 10;
    private static final int _WAIT_TIME_BETWEEN_CHECKS = 1000;
    /**
     * Size of the parallel pool; Executors.newFixedThreadPool rejects values below 1 with
     * IllegalArgumentException.
     */
    private int numParallelTasks = 1;

    public int getNumParallelTasks() {
        return numParallelTasks;
    }

    public void setNumParallelTasks(int numParallelTasks) {
        this.numParallelTasks = numParallelTasks;
    }

    public long getAssumeHungTime() {
        return assumeHungTime;
    }

    /**
     * Value is in milliseconds, compared against elapsed System.currentTimeMillis time.
     */
    public void setAssumeHungTime(long assumeHungTime) {
        this.assumeHungTime = assumeHungTime;
    }

    public void setDeserializer(Deserializer des) {
        this.deserializer = des;

    }

    public Deserializer getDeserializer() {
        return this.deserializer;
    }

    @Override
    public void setDataStore(DataStore<Storable> ds) {
        this.ds = ds;

    }

    public DataStore<Storable> getDataStore() {
        return ds;
    }

    @Override
    public ResourceGroupCollection execute() throws DataException {
        if (Util.pubLogger.isDebugEnabled()) {
            Util.pubLogger.debug(">>> ParallelUnpacker started");
            Util.pubLogger.debug("ParallelUnpacker is configured to work with "
                    + numParallelTasks + " concurrent tasks in a batch");
        }
        // The params map goes into the context before that context is handed to the store and
        // deserializer below.
        this.getContext().getProperties().put("_ext_props", this.params);
        this.ds.setContext(this.getContext());
        this.deserializer.setContext(this.getContext());
        this.getMessenger().start();
        // Starts the hang clock so _assumeHung measures from the start of this run.
        lastTimeProgress = System.currentTimeMillis();
        boolean success = true;
        try {
            this.getMessenger().setLastAction(
                    "Started Unpacker " + this.getClass().getCanonicalName()
                            + " with deserializer "
                            + deserializer.getClass().getCanonicalName());
            /*
             * Step one: fire start event
             */
            this._fireEvent(PublishingStatusEnum.STARTED,
                    "Started",
                    RealTimeConstants.PublishingTasks.UNPACKER);
            /*
             * Step two: Read main manifests and get the list of all resources
             * to publish for this batch.
             */
            this._defineResourceKeys();
            // Runs the manifest-wait task first; mainManifest must be filled before
            // _recordProgress and the later task builders read it.
            List<Task> tasks = this._getSerialTasks();
            success = this._executeSerial(tasks);
            /*
             * Step three: if reading manifest is successful, parallel save all
             * resources
             */
            if (success) {
                // Skipped when the serial stage failed, because without a manifest there is
                // nothing valid to save in parallel.
                success = this._executeParallel();
            }
            /*
             * Step four: save the last manifests (these contain the Tags,
             * which are installed after all other resources)
             */
            if (success) {
                List<Task> last = this._getLastSerialTasks();
                success = this._executeSerial(last);
            }

            // Runs whether or not the stages succeeded, over whatever groups were collected so
            // far.
            this._fireApprovalEvents(resGroups);
        } catch (Throwable t) {
            // Any Throwable, including Errors, is logged and turned into a failed status rather
            // than rethrown, so the caller still receives resGroups.
            _handleError(t);
            success = false;
        } finally {
            if (success) {
                /*
                 * Success event
                 */
                this._fireEvent(PublishingStatusEnum.SUBTASK_FINISHED,
                        "Success",
                        RealTimeConstants.PublishingTasks.UNPACKER);
                /*
                 * Mark messenger as done
                 */
                this.getMessenger().setProgress(100);
                // Status codes written to the messenger: D on success, C when cancelled, F on any
                // other failure.
                this.getMessenger().setStatus('D');
                this.getMessenger().setLastAction("Done");
                if (Util.pubLogger.isDebugEnabled()) {
                    Util.pubLogger.debug("RealTime % complete=100");
                }
            } else {
                // if cancelled, status of unpacker is set to 'C'
                if (this.getMessenger().isCancelled()) {
                    this.getMessenger().setStatus('C');
                    this.getMessenger().setLastAction("Cancelled");
                    this._fireEvent(PublishingStatusEnum.CANCELLED,
                            "Cancelled",
                            RealTimeConstants.PublishingTasks.UNPACKER);
                    // Failure event
                } else {
                    this.getMessenger().setStatus('F');
                    this._fireEvent(PublishingStatusEnum.FAILED,
                            "Failed",
                            RealTimeConstants.PublishingTasks.UNPACKER);
                }
            }

            /*
             * Stop messenger
             */
            this.getMessenger().stop();
            if (Util.pubLogger.isDebugEnabled()) {
                Util.pubLogger.debug("<<< ParallelUnpacker finished");
            }
        }
        // Returned even after a failure, holding only the groups from tasks that were gathered.
        return resGroups;
    }

    private void _fireApprovalEvents(ResourceGroupCollection resGroups) throws DataException {
        ICS ics = Util.getICS(this.getContext());
        // Events are sent only when this property is the string "true", in any letter case.
        boolean shouldFireEvents = "true".equalsIgnoreCase(XcelProperties.getProperty(ics,
                "xcelerate.publishinvalidate"));
        if (shouldFireEvents) {
            for (ResourceGroup rg : resGroups.getGroups()) {
                for (ResourceId r : rg.getResources()) {
                    // Only asset resources are noted; every other resource type is passed over.
                    if (ResourceType.ASSET.equals(r.getType())) {
                        AssetId aid = (AssetId) r.getResourceId();
                        FTValList where = new FTValList();
                        where.setValString("id", Long.toString(aid.getId()));
                        // Looks the asset row up by id; if it is gone or empty, no approval note
                        // is made for it.
                        IList list = Asset.List(ics, where, null, aid.getType());
                        if (list != null && list.hasData()) {
                            try {
                                IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
                                // Passes the row's updated date and whether its status column
                                // equals "VO"; both checked exceptions below are wrapped in
                                // DataException, which stops the loop.
                                approvalsystem.noteAssetCommitted(aid.getType(),
                                        aid.getId(),
                                        null,
                                        list.getValue("updateddate"),
                                        "VO".equals(list.getValue("status")));
                            } catch (NoSuchFieldException ex) {
                                throw new DataException("Cannot fire approval events.", ex);
                            } catch (AssetException ex) {
                                throw new DataException("Cannot fire approval events.", ex);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs the full throwable, then reports only the innermost cause to the messenger together
     * with its stack trace.
     */
    private void _handleError(Throwable t) {
        Util.pubLogger.error("Exception occurred while unpacking ", t);
        Throwable cause = t;
        // Follows getCause until null or until a throwable is its own cause; e.g. a
        // RuntimeException wrapping an IOException ends at the IOException.
        for (Throwable tempCause = t.getCause(); tempCause != null && cause != tempCause; ) {
            cause = tempCause;
            tempCause = tempCause.getCause();
        }
        StringWriter pw = new StringWriter();
        cause.printStackTrace(new PrintWriter(pw));
        this.getMessenger().setLastAction(
                "EXCEPTION: " + cause.getMessage() + "\n" + pw.getBuffer().toString());
    }

    private boolean _executeParallel() throws InterruptedException {
        int failedGroups = 0;
        List<Task> resourceSaveTasks = this._getParallelTasks();
        // Threads are daemons so a left-over worker cannot keep the JVM alive after shutdown.
        ExecutorService service = Executors.newFixedThreadPool(numParallelTasks, new ThreadFactory() {
            private final ThreadFactory tf = Executors.defaultThreadFactory();

            @Override
            public Thread newThread(Runnable r) {
                Thread ret = tf.newThread(r);
                ret.setDaemon(true);
                ret.setName(ret.getName() + "-Publishing-ParallelUnpacker");
                return ret;
            }
        });
        List<Future<TaskStatus>> futures = new ArrayList<Future<TaskStatus>>();
        List<String> failedTaskNames = new ArrayList<String>();
        for (Task task : resourceSaveTasks) {
            futures.add(service.submit(task));
        }
        // Saves counted during the serial stage; every polling pass starts from this base.
        int completeSoFar = totalSavedResource.get();
        try {
            boolean running = true;
            while (running) {
                int stoppedTasks = 0;
                int waitingListSize = 0;
                // Reset each pass because _recordProgress below re-adds the saved count of every
                // finished task on every pass; e.g. base 3 plus finished tasks with 5 and 2 saved
                // gives 10, not a growing sum.
                totalSavedResource.getAndSet(completeSoFar);
                for (int x = 0; x < resourceSaveTasks.size(); x++) {
                    Task task = resourceSaveTasks.get(x);
                    TaskStatus status = task.getCurrentStatus();
                    Future<TaskStatus> f = futures.get(x);
                    // On cancellation every future is cancelled with interruption, on every pass
                    // until the loop ends.
                    if (this.getMessenger().isCancelled()) {
                        f.cancel(true);
                    }
                    if (f.isDone()) {
                        // A finished task that is waiting for data is not counted as stopped; its
                        // waiting count feeds hang detection and it is resubmitted below.
                        if (status.getWaiting().get()) {
                            waitingListSize += status.getWaitingListSize().get();
                            if (Util.pubLogger.isDebugEnabled()) {
                                Util.pubLogger.debug("A task was seen waiting for data. It has been moved to the end of tasks to give a chance for other tasks to proceed. Task details: " + task);
                            }
                        } else if (!status.getFailed().get()) {
                            stoppedTasks++;
                            Util.pubLogger.debug("Task success " + task.getIdentifier());
                        } else {
                            stoppedTasks++;
                            // Each failing task is reported once, keyed by identifier, even though
                            // it stays done across later passes.
                            if (!failedTaskNames.contains(task.getIdentifier())) {
                                StringWriter wr = new StringWriter();
                                try {
                                    // Calling get on a finished future rethrows the task's
                                    // exception wrapped in ExecutionException, which is unwrapped
                                    // to its innermost cause for the message.
                                    f.get();
                                } catch (ExecutionException e) {
                                    Throwable cause = e;
                                    for (Throwable tempCause = e.getCause(); tempCause != null && cause != tempCause; ) {
                                        cause = tempCause;
                                        tempCause = tempCause.getCause();
                                    }
                                    cause.printStackTrace(new PrintWriter(wr));
                                } finally {
                                    failedTaskNames.add(task.getIdentifier());
                                    this.getMessenger().setLastAction(
                                            "Task failure " + task.getIdentifier()
                                                    + " with error " + wr.getBuffer());
                                    Util.pubLogger.error("Task failure " + task.getIdentifier()
                                            + " with error " + wr.getBuffer());
                                }
                            }
                        }
                        // Runs for every done task, waiting ones included, adding its current
                        // saved count to this pass's total.
                        _recordProgress(task);
                    }
                }
                // The loop keeps going while any task is neither succeeded nor failed; waiting
                // tasks keep it alive.
                running = resourceSaveTasks.size() - stoppedTasks > 0;
                this.getMessenger().setProgress(_getCurrentProgress());
                // Waiting tasks must be resubmitted here or their futures would stay done and they
                // would never run again.
                this._queueWaitingTasks(service, resourceSaveTasks, futures);
                this._recordWaitingList(waitingListSize);
                // After assumeHungTime with an unchanged nonzero waiting count, polling stops;
                // tasks still waiting are later counted as failed groups.
                if (this._assumeHung()) {
                    running = false;
                    Util.pubLogger.error("ParallelUnpacker is shutting down. It appears that source or its access to DataStore has been lost.");
                }
                if (running) {
                    Thread.sleep(_WAIT_TIME_BETWEEN_CHECKS);
                }
                if (Util.pubLogger.isDebugEnabled()) {
                    Util.pubLogger.debug("RealTime " + _getCurrentProgress() + "% complete");
                }
            }
            // Collects groups from all tasks and counts those that failed or never left the
            // waiting state.
            failedGroups = _gatherSavedResources(resourceSaveTasks);
        } finally {
            // E.g. with 8 tasks and 2 unfinished, the message reads "split between 8 groups. 2 of
            // those did not complete".
            if (failedGroups > 0) {

                final String msg = "To ensure data integrity, data in this publish was split between "
                        + resourceSaveTasks.size()
                        + " groups. "
                        + failedGroups
                        + " of those did not complete successfully. "
                        + "Please check the logs.";
                Util.pubLogger.error(msg);
                this.getMessenger().setLastAction(msg);
            }
            // shutdown stops new submissions but does not interrupt tasks already running.
            service.shutdown();
        }
        return failedGroups == 0;
    }

    private int _gatherSavedResources(List<Task> resourceSaveTasks) {
        int failedGroups = 0;
        for (Task t : resourceSaveTasks) {
            // A task still waiting at the end counts as failed just like one that reported
            // failure.
            if (t.getCurrentStatus().getFailed().get() || t.getCurrentStatus().getWaiting().get()) {
                failedGroups++;
            }
            List<ResourceGroup> res = t.getResources();
            // Groups are added from every task, failed ones included; a null list is tolerated.
            for (int x = 0; null != res && x < res.size(); x++) {
                resGroups.add(res.get(x));
            }
        }
        return failedGroups;
    }

    /*
     * Resubmits finished tasks that are waiting on a resource and moves them to
     * the end of the list, giving other tasks a chance to progress.
     */
    private void _queueWaitingTasks(ExecutorService service,
            List<Task> resourceSaveTasks,
            List<Future<TaskStatus>> futures) {
        for (int x = 0; x < resourceSaveTasks.size(); x++) {
            Task task = resourceSaveTasks.get(x);
            TaskStatus status = task.getCurrentStatus();
            Future<TaskStatus> f = futures.get(x);
            if (f.isDone() && null != status && status.getWaiting().get()) {
                // Removes from both lists at the same index and appends to both, so task index x
                // still matches future index x, which the polling loop relies on.
                Task waitingTask = resourceSaveTasks.remove(x);
                futures.remove(x);
                Future<TaskStatus> lastFuture = service.submit(waitingTask);
                resourceSaveTasks.add(waitingTask);
                futures.add(lastFuture);
            }
        }
    }

    private boolean _executeSerial(List<Task> tasks) throws ExecutionException,
        InterruptedException {
        // One thread, so tasks run strictly in list order and never overlap.
        ExecutorService serialService = Executors.newFixedThreadPool(1, new ThreadFactory() {
            private final ThreadFactory tf = Executors.defaultThreadFactory();

            @Override
            public Thread newThread(Runnable r) {
                Thread ret = tf.newThread(r);
                ret.setDaemon(true);
                ret.setName(ret.getName() + "-ParallelUnpacker");
                return ret;
            }
        });
        if (Util.pubLogger.isDebugEnabled()) {
            Util.pubLogger.debug("Number of serial tasks " + tasks.size());

        }
        try {
            for (Task c : tasks) {

                Future<TaskStatus> fututeInst = serialService.submit(c);
                // Blocks until the task finishes; an exception thrown by the task surfaces as
                // ExecutionException and propagates to execute's catch.
                fututeInst.get();
                if (this.getMessenger().isCancelled()) {
                    fututeInst.cancel(true);
                    return false;
                }
                TaskStatus status = c.getCurrentStatus();
                // Retries a waiting task about once a second until it stops waiting, the run looks
                // hung, or it is cancelled.
                while (status.getWaiting().get() && !_assumeHung()) {
                    _recordWaitingList(status.getWaitingListSize().get());
                    Util.pubLogger.debug("Task " + c
                            + " is waiting for resources. Operation being retried.");
                    Thread.sleep(1000);
                    serialService.submit(c).get();
                    fututeInst = serialService.submit(c);
                    status = fututeInst.get();
                    if (this.getMessenger().isCancelled()) {
                        fututeInst.cancel(true);
                        break;
                    }
                }
                // A task still waiting, through hang or cancellation, or one that failed ends the
                // stage with false, and the remaining tasks are not run.
                if (status.getWaiting().get() || status.getFailed().get()) {
                    return false;
                }
                for (ResourceGroup rg : c.getResources()) {
                    resGroups.add(rg);
                }
                // On the first call, made after the manifest-wait task, this only loads the total
                // and adds no saved count.
                _recordProgress(c);
                this.getMessenger().setProgress(this._getCurrentProgress());

                if (Util.pubLogger.isDebugEnabled()) {
                    Util.pubLogger.debug("RealTime " + _getCurrentProgress() + "% complete");
                }
            }
            return true;
        } finally {
            serialService.shutdown();
        }
    }

    private int _getCurrentProgress() {
        // Integer percent, multiplying before dividing; e.g. 37 saved of 120 gives 3700 / 120 =
        // 30.
        return 100 * totalSavedResource.get() / totalNumOfResources;
    }

    private void _recordProgress(Task c) {
        if (totalNumOfResources == 0) {
            // Requires the manifest-wait task to have put at least one entry in mainManifest.
            ManifestInfo mInfo = mainManifest.get(0);
            totalNumOfResources = mInfo.getTotalNumOfResources();
            Util.pubLogger.debug("Total number of resources " + totalNumOfResources);
        } else {
            TaskStatus status = c.getCurrentStatus();
            if (null != status) {
                AtomicInteger ai = status.getSaved();
                int saved = ai.get();
                // Adds the task's saved count; the parallel loop relies on resetting
                // totalSavedResource because this is called repeatedly for the same task.
                totalSavedResource.addAndGet(saved);
            }
        }
    }

    private void _defineResourceKeys() {
        // Keys come from the store's own getKey, so they match the keys computed for manifest
        // resources in the task builders; Arrays.asList gives fixed-size lists.
        reservedResKeys = Arrays.asList(new String[]{
                ds.getKey(new ResourceIdImpl<String>("1_TABLEROWS_", ResourceType.MANIFEST)),
                ds.getKey(new ResourceIdImpl<String>("2_ASSETTYPES_", ResourceType.MANIFEST)),
                ds.getKey(new ResourceIdImpl<String>("3_PREMIUM_", ResourceType.MANIFEST))});
        lastReservedResKeys = Arrays.asList(new String[]{
                ds.getKey(new ResourceIdImpl<String>("4_TAGS_", ResourceType.MANIFEST))});
    }

    /**
     * Reserved keys are added without checking that the main manifest lists them, unlike the last
     * serial tasks.
     */
    private List<Task> _getSerialTasks() {
        BasicTask manifestWaitTask = new ManifestWaitTask(_copyDataSource(),
                _copyDeserializer(),
                this.getMessenger(),
                mainManifest,
                params);
        List<Task> ret = new ArrayList<Task>();
        ret.add(manifestWaitTask);
        for (String key : reservedResKeys) {
            ret.add(new ResourceSaveTask(_copyDataSource(), _copyDeserializer(), this
                    .getMessenger(), key));
        }

        return ret;
    }

    private List<Task> _getLastSerialTasks() {
        List<Task> ret = new ArrayList<Task>();
        StringBuilder buf = new StringBuilder("{ ");
        // Only reserved keys that the manifest actually lists are scheduled, in manifest order; an
        // empty result makes _executeSerial return true at once.
        if (mainManifest.size() > 0) {
            ManifestInfo mainManInfo = mainManifest.get(0);
            for (ResourceId res : mainManInfo.getResources()) {
                String key = this.ds.getKey(res);
                if (lastReservedResKeys.contains(key)) {
                    buf.append(key + " ");
                    ret.add(new ResourceSaveTask(_copyDataSource(), _copyDeserializer(), this
                            .getMessenger(), key));
                }
            }
            buf.append("}");
        }

        Util.pubLogger.info("Number of last serial tasks " + ret.size() + ". Manifests " + buf);
        return ret;
    }

    private List<Task> _getParallelTasks() {
        List<Task> ret = new ArrayList<Task>();
        StringBuilder buf = new StringBuilder("{ ");
        if (mainManifest.size() > 0) {
            ManifestInfo mainManInfo = mainManifest.get(0);
            for (ResourceId res : mainManInfo.getResources()) {
                String key = this.ds.getKey(res);
                // One task per remaining manifest resource, so the pool size, not the resource
                // count, bounds concurrency.
                if (!reservedResKeys.contains(key) && !lastReservedResKeys.contains(key)) {
                    buf.append(key + " ");
                    ret.add(new ResourceSaveTask(_copyDataSource(), _copyDeserializer(), this
                            .getMessenger(), key));
                }
            }
            buf.append("}");
        }
        Util.pubLogger.info("Number of parallel tasks " + ret.size() + ". Manifests " + buf);
        return ret;
    }

    private DataStore<Storable> _copyDataSource() {
        // Every task gets the object returned by copy() with its own cloned context rather than
        // sharing this instance's store.
        DataStore<Storable> copy = this.ds.copy();
        copy.setContext(Util.cloneContext(this.getContext()));
        return copy;

    }

    private Deserializer _copyDeserializer() {
        Deserializer copy = this.deserializer.copy();
        copy.setContext(Util.cloneContext(this.getContext()));
        return copy;

    }

    private void _fireEvent(PublishingStatusEnum status,
            String message,
            RealTimeConstants.PublishingTasks taskName) {
        // A fresh registry and dispatcher are built for each event.
        PublishingListnerRegistry reg = new PublishingListnerRegistry();
        SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry> dispatcher = new SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry>();
        dispatcher.setRegistry(reg);
        try {
            dispatcher.dispatchEvent(new PublishingEventImpl(this.getMessenger().getJobId(),
                    status,
                    message,
                    taskName));
        } catch (EventException e) {
            // Dispatch failures are only logged, so an event problem never changes the unpack
            // outcome.
            Util.pubLogger.error(e, e);
        }
    }

    private void _recordWaitingList(int waitingResources) {
        // Zero clears the count without touching the clock, which makes _assumeHung return false.
        if (waitingResources == 0) {
            lastWaitListSize = 0;
        }
        // The clock restarts only when the count changes; e.g. 5, 5, 5 leaves it running, while 5
        // then 3 restarts it.
        if (waitingResources != lastWaitListSize) {
            lastWaitListSize = waitingResources;
            lastTimeProgress = System.currentTimeMillis();
        }
    }

    private boolean _assumeHung() {
        // Nothing waiting means no hang, however much time has passed.
        if (lastWaitListSize == 0) {
            return false;
        }
        // With the default, hung means the same nonzero waiting count for over 600000 ms.
        return (System.currentTimeMillis() - lastTimeProgress) > assumeHungTime;
    }
}
