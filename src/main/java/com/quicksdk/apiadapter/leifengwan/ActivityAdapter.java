package com.quicksdk.apiadapter.leifengwan;

/**
 * Holds the log tag that the channel adapter's classes share.
 */
public class ActivityAdapter {
	public static String tag = "leifengwan";
}
