/*
 * Stand-in for the old Google AdMob banner sizes (com.google.ads), which no registry serves.
 */
package com.google.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
