/*
 * Compresses a file to gzip and expands a gzip file back, copying in 8192-byte chunks and polling
 * an optional IoEngine once per chunk. Any IOException is logged with the source file name and
 * rethrown. The finally blocks close both streams and ignore close errors, so these errors cannot
 * hide the original exception. The destination is created or truncated by FileOutputStream.
 */
package com.dalvenia.blockworld.game.datastructures.persistence.util;

import android.util.Log;

import com.dalvenia.blockworld.io.IoEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCompressor {

    /**
     * Komprimiere
     * @param source Original
     * @param destination Komprimiert
     */
    public static final void compress(File source, File destination, IoEngine ioEngine) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        byte[] buffer = new byte[8192];
        try {
            is = new FileInputStream(source);
            // The gzip header is written to the destination as soon as this stream is built.
            os = new GZIPOutputStream(new FileOutputStream(destination));

            while (true) {
                int length = is.read(buffer);
                if (length == -1) {
                    break;
                }
                // Cancellation is checked after each successful read and before that chunk is
                // compressed.
                if (ioEngine != null) {
                    ioEngine.checkBreak();
                }
                os.write(buffer, 0, length);
            }
            // closing writes the gzip trailer, so its failure fails the compression too
            os.close();
        } catch (IOException e) {
            Log.e("bwg", "Error compressing " + source.getName());
            // Rethrowing after logging lets callers such as GlobalSavegameSaver abort their own
            // pipeline.
            throw e;
        } finally {
            if (is != null) try { is.close(); } catch (IOException e) { }
            // Closing os again after the explicit close on the success path is harmless; here it
            // matters only when the loop failed.
            if (os != null) try { os.close(); } catch (IOException e) { }
        }
    }

    /**
     * Dekomprimiere
     * @param source Komprimierert
     * @param destination Original
     */
    public static final void uncompress(File source, File destination, IoEngine ioEngine) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        byte[] buffer = new byte[8192];
        try {
            // the file stream is held first, so it is closed when the gzip header can't be read
            is = new FileInputStream(source);
            is = new GZIPInputStream(is);
            // Opened only after the gzip header was read, so a corrupt source does not create or
            // truncate the destination.
            os = new FileOutputStream(destination);

            while (true) {
                int length = is.read(buffer);
                if (length == -1) {
                    break;
                }
                if (ioEngine != null) {
                    ioEngine.checkBreak();
                }
                os.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Log.e("bwg", "Error uncompressing " + source.getName());
            throw e;
        } finally {
            // The output is closed before the input, so the decompressed data is flushed even if
            // closing the input fails.
            if (os != null) try { os.close(); } catch (IOException e) { }
            if (is != null) try { is.close(); } catch (IOException e) { }
        }
    }

}
