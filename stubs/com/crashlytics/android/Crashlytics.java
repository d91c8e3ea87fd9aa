/*
 * Stand-in for the Crashlytics core that ActivityFilter calls; the crash reporting service is not
 * rebuilt, so it reports nothing and never asks for an activity's consent.
 */
package com.crashlytics.android;

import android.app.Activity;

public class Crashlytics {

    boolean l() {
        return false;
    }

    static Object access$2300(Crashlytics crashlytics, Activity activity, Object input) {
        return true;
    }
}
