/*
 * Builds a multipart/form-data POST body with a single image part for UploadTask's connection. The
 * whole body is buffered in memory, so its exact length can be set before any bytes are sent.
 */
package org.jallator.android.moapp2.mainactivity;

import android.content.ContentResolver;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;

import org.jallator.android.moapp2.util.HttpHelper;
import org.apache.commons.io.IOUtils;

class MultipartBodyWriter implements HttpHelper.ConnectionConfigurer {
	final UploadTask owner;

	MultipartBodyWriter(UploadTask owner) {
		this.owner = owner;
	}

	@Override
	public void configure(HttpURLConnection connection) throws IOException {
		// The part header and the closing line below must use this exact boundary, the closing
		// line with a trailing --.
		final String MULTIPART_BOUNDARY = "----------------------873509832745092837450982345lkjsahfLKHLKJhfsdxx";
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.addRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + MULTIPART_BOUNDARY);

		// The writer and the raw image copy share baos, so writer.flush() must run before bytes
		// are written directly, or the header text would land after the image.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter writer = new PrintWriter(baos);
		InputStream input;

		// Content URIs are read through the content resolver; any other scheme is read as a plain
		// file path.
		if (TextUtils.equals(owner.imageUri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
			ContentResolver cr = owner.context.getContentResolver();
			input = cr.openInputStream(owner.imageUri);
		} else {
			input = new FileInputStream(owner.imageUri.getPath());
		}

		OutputStream os = null;

		try {
			String boundaryStr = String.format("--%s\r\n", MULTIPART_BOUNDARY);

			// file part header
			writer.print(boundaryStr);
			writer.print("Content-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"\r\n");
			writer.print("Content-Type: image/jpeg\r\n");
			writer.print("Content-Transfer-Encoding: binary\r\n");
			writer.print("\r\n");

			writer.flush();
			IOUtils.copy(input, baos);
			baos.flush();

			// final multipart boundary
			writer.print("\r\n");
			writer.print(String.format("--%s--\r\n", MULTIPART_BOUNDARY));
			writer.flush();

			// Fixed-length mode sends exactly the buffered size and must be set before
			// getOutputStream.
			connection.setFixedLengthStreamingMode(baos.size());
			os = connection.getOutputStream();
			os.write(baos.toByteArray());

		} finally {
			IOUtils.closeQuietly(writer);
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(os);
		}
	}
}
