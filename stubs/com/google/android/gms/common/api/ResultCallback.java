/*
 * Stand-in for a Google Play services result callback (the service is not here).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
