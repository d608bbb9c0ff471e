package com.dorvalor.plugin.executor;

/**
 * A task for TaskExecutor: run() runs runTask(). The timestamp, in seconds, records when the task
 * was handed in.
 */
public abstract class DelayedTask implements Runnable {
    private int timestamp;

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public abstract void runTask();

    @Override
    public void run() {
        runTask();
    }
}
