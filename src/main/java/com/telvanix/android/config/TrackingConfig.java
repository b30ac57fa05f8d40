/*
 * Holds one process-wide Mixpanel client in a public static field that any class can read.
 */
package com.telvanix.android.config;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class TrackingConfig {
	/**
	 * Set only by LockedFragmentActivity on resume; no screen extends it now, so this stays null and
	 * its readers check for that.
	 */
	public static MixpanelAPI mMixpanelAPI;
}
