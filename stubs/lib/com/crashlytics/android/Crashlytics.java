package com.crashlytics.android;

/**
 * Plain stand-in for the Crashlytics kit of the crash-reporting service, which is not rebuilt
 * here: the kit that ActSplash hands to Fabric.with.
 */
public class Crashlytics {
}
