/*
 * Fetches a byte range of a URL into a new array of exactly length bytes, returning it only when
 * every byte arrived and null otherwise. A Range header asks for the span, and if a server ignores
 * it and sends the whole resource with status 200, the bytes before offset are read and thrown
 * away first. Both methods run the same steps, one static and one on an instance.
 */
package com.fenvofen.s530.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDown {
    public static byte[] downRange(String url, int offset, int length) {
        // A negative length throws here, before the try, instead of returning null.
        byte[] buf = new byte[length];
        int tmp = -1;
        int total = 0;
        HttpURLConnection conn = null;
        InputStream inputStream = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setChunkedStreamingMode(0);
            // Example: offset 100 and length 50 send bytes=100-149, whose end is inclusive.
            conn.setRequestProperty("RANGE", "bytes=" + offset + "-" + (offset + length - 1));

            // A 200 reply carries the whole resource, so its bytes before offset are read and
            // dropped first; a 206 reply starts at offset.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                inputStream = conn.getInputStream();
                // The skip pass uses buf as scratch in chunks of at most length bytes; the data
                // pass overwrites it starting again at index 0.
                int skipped = 0;
                while (conn.getResponseCode() == HttpURLConnection.HTTP_OK && skipped < offset
                        && (tmp = inputStream.read(buf, 0, Math.min(length, offset - skipped))) > 0) {
                    skipped += tmp;
                }
                // Reads until buf is full, when a read of zero remaining bytes returns 0, or until
                // the stream ends; a short body leaves total below length.
                while ((tmp = inputStream.read(buf, total, length - total)) > 0) {
                    total += tmp;
                }
            }

        } catch (Exception e) {
            // Any failure, including a 5-second connect or read timeout, is printed and falls
            // through to cleanup, so the result is null unless buf was already full.
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A status other than 200 or 206 leaves total at 0, giving null unless length is 0.
        return (total == length) ? buf : null;
    }

    /**
     * Same steps as downRange, but called on an instance; the class keeps no state.
     */
    public byte[] downloadRange(String url, int offset, int length) {
        byte[] buf = new byte[length];
        int tmp = -1;
        int total = 0;
        HttpURLConnection conn = null;
        InputStream inputStream = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("RANGE", "bytes=" + offset + "-" + (offset + length - 1));

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                inputStream = conn.getInputStream();
                int skipped = 0;
                while (conn.getResponseCode() == HttpURLConnection.HTTP_OK && skipped < offset
                        && (tmp = inputStream.read(buf, 0, Math.min(length, offset - skipped))) > 0) {
                    skipped += tmp;
                }
                while ((tmp = inputStream.read(buf, total, length - total)) > 0) {
                    total += tmp;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return (total == length) ? buf : null;
    }


}
