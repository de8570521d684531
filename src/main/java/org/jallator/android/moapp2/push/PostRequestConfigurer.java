/*
 * Connection configurer that sendFcmToken hands to HttpHelper.openConnection, so the token request
 * uses POST instead of the default GET.
 */
package org.jallator.android.moapp2.push;

import java.net.HttpURLConnection;
import java.net.ProtocolException;

import org.jallator.android.moapp2.util.HttpHelper;

final class PostRequestConfigurer implements HttpHelper.ConnectionConfigurer {
	@Override
	public void configure(HttpURLConnection connection) throws ProtocolException {
		connection.setRequestMethod("POST");
	}
}
