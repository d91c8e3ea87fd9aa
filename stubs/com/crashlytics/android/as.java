/*
 * Stand-in for a Crashlytics internal type that ActivityFilter reads; the crash reporting service
 * is not rebuilt.
 */
package com.crashlytics.android;

class as {
    Object d() {
        return null;
    }
}
