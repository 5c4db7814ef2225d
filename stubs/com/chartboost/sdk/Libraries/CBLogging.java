/*
 * Stand-in for the Chartboost ad SDK's logging levels (the SDK is not served).
 */
package com.chartboost.sdk.Libraries;

public final class CBLogging {
	public enum Level {
		ALL
	}
}
