// Stand-in for Google Play services (play-services-base): the status type
// named by PendingResult<Status>; it carries nothing here.
package com.google.android.gms.common.api;

/**
 * No status code or isSuccess here, unlike the library's Status.
 */
public final class Status {
}
