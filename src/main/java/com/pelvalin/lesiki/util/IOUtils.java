package com.pelvalin.lesiki.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtils {
    private static final int BUFFER_SIZE = 8192;

    private IOUtils() {
    }

    public static void copy(InputStream input, OutputStream output) throws IOException {
        copy(input, output, null);
    }

    /**
     * Copies until the input ends or the listener is cancelled, reporting the bytes copied so far
     * after each block. The input is closed, since the callers hand in a stream they keep no
     * reference to.
     */
    public static void copy(InputStream input, OutputStream output, TaskListener taskListener) throws IOException {
        try (InputStream in = input) {
            transfer(in, output, taskListener);
        }
    }

    /**
     * Copies as copy does, but closes neither stream: for an input that goes on past this copy,
     * such as a zip's entries.
     */
    static void transfer(InputStream input, OutputStream output, TaskListener taskListener) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long copied = 0;
        int read;
        while ((taskListener == null || !taskListener.isCancelled()) && (read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
            copied += read;
            if (taskListener != null) {
                taskListener.reportProgress(copied);
            }
        }
    }
}
