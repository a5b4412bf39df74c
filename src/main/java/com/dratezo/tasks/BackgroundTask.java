package com.dratezo.tasks;

/** Runs its Runnable off the main thread on start(). */
public class BackgroundTask extends Thread {
    public BackgroundTask(Runnable runnable) {
        super(runnable);
    }
}
