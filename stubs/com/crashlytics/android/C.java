/*
 * Stand-in for a Crashlytics internal type that ActivityFilter implements; the crash reporting
 * service is not rebuilt.
 */
package com.crashlytics.android;

interface C {
    Object a(as input);
}
