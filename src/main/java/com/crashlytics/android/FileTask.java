/*
 * Passes the file array to a D helper unless core.m reports true, and always yields null.
 */
package com.crashlytics.android;

import java.io.File;
import java.util.concurrent.Callable;

final class FileTask implements Callable {

    private D core;
    private File[] files;

    FileTask(D core, File[] files) {
        this.core = core;
        this.files = files;
    }

    public Object call() throws Exception {
        if(!this.core.m.get()) {
            D.access$2300(this.core, this.files);
        }
        return null;
    }
}
