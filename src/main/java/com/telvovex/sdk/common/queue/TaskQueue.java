/*
 * Collects QueuedTask objects under the queue's lock and later runs them in insertion order; init
 * drops all waiting tasks without running them.
 */
package com.telvovex.sdk.common.queue;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks waiting for a token refresh, run in the order they came.
 */
public class TaskQueue {
    private final List<QueuedTask<?, ?>> tasks = new ArrayList<QueuedTask<?, ?>>();

    public synchronized void init() {
        tasks.clear();
    }

    public synchronized void add(QueuedTask<?, ?> task) {
        tasks.add(task);
    }

    /**
     * Empties the queue, then runs what it held.
     */
    public void runAll() {
        List<QueuedTask<?, ?>> waiting;
        // The list is copied and cleared under the lock and run outside it, so a running task can
        // add new work; that work waits for the next runAll.
        synchronized (this) {
            waiting = new ArrayList<QueuedTask<?, ?>>(tasks);
            tasks.clear();
        }
        for (QueuedTask<?, ?> task : waiting) {
            task.run();
        }
    }
}
