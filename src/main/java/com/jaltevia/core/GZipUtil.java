/*
 * Gzips text in memory and returns the bytes. A null input, or any I/O or charset failure, becomes
 * an empty array after the failure is logged.
 */
package com.jaltevia.core;

import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Gzips a string, encoded in the given charset, for the Base64 X-PT-BASE headers.
 */
public class GZipUtil {
    private static final ILogger logger = LogFactory.getLogger();

    /**
     * Returns the gzip bytes, or an empty array when the data is null or the charset is unknown.
     */
    public static byte[] compress(String data, String charset) {
        if (data == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            // An unknown charset throws UnsupportedEncodingException, which is an IOException, so
            // it lands in the catch below.
            gzip.write(data.getBytes(charset));
            // close writes the gzip trailer, so toByteArray must come after it. An empty string
            // still yields a complete gzip stream, not an empty array.
            gzip.close();
        } catch (IOException e) {
            logger.error("occur exception: " + e);
            return new byte[0];
        }
        return out.toByteArray();
    }
}
