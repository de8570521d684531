/*
 * Caches one image through ObjectCache, backed by a single file. download writes the HTTP body to
 * that file, then decodes the file; loadFromDisk decodes an existing file. An optional processor
 * transforms each decoded bitmap. needsReload is always false, so once the file exists it is
 * reused until deleteFile removes it.
 */
package org.jallator.android.moapp2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jallator.android.moapp2.config.AppConfig;
import org.apache.commons.io.IOUtils;

public class BitmapLoader extends ObjectCache<Bitmap> {
    private static final String TAG = BitmapLoader.class.getName();
    private final URL url;
    private final File file;
    private final BitmapProcessor processor;

    public BitmapLoader(final URL url, final File file) {
        this(url, file, null);
    }

    public BitmapLoader(final URL url, final File file, final BitmapProcessor processor) {
        // Passes a null handler to ObjectCache.
        super(TAG, null);
        this.url = url;
        this.file = file;
        this.processor = processor;
    }

    private void writeToFile(final InputStream nextInputStream) throws IOException {
        FileOutputStream out = null;
        try {
            // Creates missing parent directories; an existing file is overwritten.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            IOUtils.copy(nextInputStream, out);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    private Bitmap decodeBitmap() {
        // decodeFile returns null for data it cannot decode, and the processor then receives null.
        final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return processor != null ? processor.process(bitmap) : bitmap;
    }

    @Override
    protected Bitmap download(final Context context, final AppConfig config, final Bitmap defaultValue) throws IOException {
        HttpURLConnection conn = null;
        try {
            // The body is stored before decoding, so an undecodable response still replaces the
            // cached file.
            conn = HttpHelper.openConnection(context, config, null, url, null);
            writeToFile(conn.getInputStream());
            return decodeBitmap();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected Message createMessage(final Bitmap bitmap) {
        return ResultCallback.createMessage(bitmap);
    }

    @Override
    protected boolean deleteFile(final Context context) {
        return !file.exists() || file.delete();
    }

    @Override
    protected boolean needsReload(final Context context, final Bitmap config) {
        return false; // Never needs a reload
    }

    @Override
    protected Bitmap loadFromDisk(final Context context) {
        if (file.exists()) {
            return decodeBitmap();
        }
        return null;
    }

    public interface BitmapProcessor {
        Bitmap process(Bitmap bitmap);
    }
}
