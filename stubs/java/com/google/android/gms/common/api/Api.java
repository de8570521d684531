// Stand-in for Google Play services (play-services-base): Api only names a
// service (such as LocationServices.API) handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

/**
 * Not generic here, unlike the library's Api<O>, which carries the service's options type.
 */
public final class Api {
}
