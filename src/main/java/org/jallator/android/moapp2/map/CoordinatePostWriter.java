/*
 * Writes the form-encoded POST body for a coordinate submission. The position comes from the
 * owning SubmitCoordinatesTask when HttpHelper hands over the connection to configure.
 */
package org.jallator.android.moapp2.map;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

import org.jallator.android.moapp2.util.HttpHelper;
import org.apache.commons.io.IOUtils;

class CoordinatePostWriter implements HttpHelper.ConnectionConfigurer {
    final SubmitCoordinatesTask owner;

    CoordinatePostWriter(SubmitCoordinatesTask owner) {
        this.owner = owner;
    }
    @Override
    public void configure(HttpURLConnection connection) throws IOException {
        connection.setDoOutput(true);
        // Locale.US keeps '.' as the decimal separator and %f gives six decimals, so 47.5 and 8.25
        // become "latitude=47.500000&longitude=8.250000".
        String body = String.format(Locale.US,
                "latitude=%f&longitude=%f",
                owner.position.latitude, owner.position.longitude);
        // The fixed length must equal the bytes copied below; both sides encode the body with the
        // platform default charset.
        connection.setFixedLengthStreamingMode(body.getBytes().length);
        connection.setRequestMethod("POST");

        OutputStream out = connection.getOutputStream();
        InputStream in = IOUtils.toInputStream(body);

        try {
            IOUtils.copy(in, out);
        } finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
    }
}
