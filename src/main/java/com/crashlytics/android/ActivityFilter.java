/*
 * Answers a(as) by passing the context, cast to Activity, and input.d() to a Crashlytics helper,
 * or returns true when that cannot apply.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

final class ActivityFilter implements C {

    private Context context;
    private Crashlytics crashlytics;

    ActivityFilter(Crashlytics crashlytics, Context context) {
        this.crashlytics = crashlytics;
        this.context = context;
    }

    @Override
    public Object a(as input) {
        if((context instanceof Activity) && (crashlytics.l())) {
            return Crashlytics.access$2300(crashlytics, (Activity) context, input.d());
        } else {
            // Reached when the context is not an Activity or crashlytics.l() returns false.
            return true;
        }
    }
}
