/*
 * Carries the progress of one task: saved and committed counts, failure and waiting flags, the
 * number of outstanding items and the time since creation. The counters and flags are atomic
 * objects handed out by reference, so a task and its watchers update and read the same instances.
 * The setters swap in whole new instances rather than changing values.
 */
package com.ralbevex.realtime;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread safe status object that communicates all status information of the task.
 * 
 */
public final class TaskStatus {

    private AtomicInteger saved;

    private AtomicInteger committed;

    private AtomicBoolean failed;

    private AtomicBoolean waiting;

    private AtomicInteger waitingListSize;

    private long startTime;

    private String name;

    /**
     * The start time is taken here, so getRunningTime measures from construction, not from when
     * the task began executing.
     */
    TaskStatus() {
        saved = new AtomicInteger(0);
        committed = new AtomicInteger(0);
        failed = new AtomicBoolean(false);
        waiting = new AtomicBoolean(false);
        waitingListSize = new AtomicInteger(0);
        startTime = System.currentTimeMillis();
    }

    public TaskStatus(String name) {
        this();
        this.name = name;
    }

    public void incrementSaved(int by) {
        saved.addAndGet(by);
    }

    public AtomicInteger getSaved() {
        return saved;
    }

    public void incrementCommitted(int by) {
        committed.addAndGet(by);
    }

    public AtomicInteger getCommitted() {
        return committed;
    }

    public AtomicBoolean getFailed() {
        return failed;
    }

    /**
     * Replaces the flag object itself; anyone holding the old object from getFailed no longer sees
     * changes made through the new one.
     */
    public void setFailed(AtomicBoolean failed) {
        this.failed = failed;
    }

    public long getRunningTime() {
        return System.currentTimeMillis() - startTime;
    }

    public AtomicBoolean getWaiting() {
        return waiting;
    }

    public void setWaiting(AtomicBoolean waiting) {
        this.waiting = waiting;
    }

    public AtomicInteger getWaitingListSize() {
        return waitingListSize;
    }

    public void setWaitingListSize(AtomicInteger waitingListSize) {
        this.waitingListSize = waitingListSize;
    }

    @Override
    public String toString() {
        // The text carries only the name, the failure marker, the saved count and the running
        // time; committed and waiting are left out.
        StringBuilder builder = new StringBuilder(name);
        builder.append((getFailed().get() ? " Task failed " : ""));
        builder.append(" saved " + getSaved().intValue());
        builder.append(" running time (ms) " + getRunningTime());
        return builder.toString();
    }
}
