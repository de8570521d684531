// Stand-in for Google Play services (play-services-base): the result type of
// calls such as FusedLocationProviderApi.requestLocationUpdates. Here every
// call completes at once, so it carries nothing.
package com.google.android.gms.common.api;

/**
 * Has neither await nor setResultCallback, unlike the library's PendingResult.
 */
public abstract class PendingResult<R> {
}
