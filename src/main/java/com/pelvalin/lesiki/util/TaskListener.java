package com.pelvalin.lesiki.util;

/**
 * Lets a long task see whether it was cancelled and report its progress.
 */
public interface TaskListener {
    boolean isCancelled();

    void reportProgress(long progress);
}
