/*
 * Stand-in for the Crashlytics handler that ExceptionTask and FileTask call; the crash reporting
 * service is not rebuilt, so nothing is recorded or sent.
 */
package com.crashlytics.android;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

class D {

    final AtomicBoolean m = new AtomicBoolean(false);

    static void access$2600(D core, Date date, Thread thread, Throwable throwable) {
    }

    static void access$2300(D core, File[] files) {
    }
}
