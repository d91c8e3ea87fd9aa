/*
 * Holds a date, thread and throwable and, when run, hands them to a D helper unless core.m reports
 * true.
 */
package com.crashlytics.android;

import java.util.Date;

final class ExceptionTask implements Runnable {

    private D core;
    private Date date;
    private Thread thread;
    private Throwable throwable;

    ExceptionTask(D core, Date date, Thread thread, Throwable throwable) {
        this.core = core;
        this.date = date;
        this.thread = thread;
        this.throwable = throwable;
    }

    public void run() {
        // The flag is read at run time rather than at construction, so a change made in between
        // skips the work.
        if(!this.core.m.get()) {
            D.access$2600(this.core, this.date, this.thread, this.throwable);
        }
    }
}
