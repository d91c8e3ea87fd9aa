/*
 * Stand-in for the old Google AdMob ad request (com.google.ads), which no registry serves.
 */
package com.google.ads;

public class AdRequest {
}
