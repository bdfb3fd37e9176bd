/*
 * Checks two helpers: IOUtils.copy must stop once its TaskListener reports cancellation and report
 * how far it got, and ZipUtils.unzip must write a nested entry at its folder path under the
 * target. Inputs are built in memory or in the rule's temporary folder.
 */
package com.pelvalin.lesiki.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void copyStopsOnceCancelledAndReportsTheBytesCopied() throws Exception {
        // An array, because the anonymous listener can't assign a captured local.
        final long[] reported = new long[1];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        IOUtils.copy(new ByteArrayInputStream(new byte[100000]), output, new TaskListener() {
            @Override
            public boolean isCancelled() {
                // The asserts below pass only if copy stops with exactly 16384 of the 100000 bytes
                // written and reported.
                return reported[0] >= 16384;
            }

            @Override
            public void reportProgress(long progress) {
                reported[0] = progress;
            }
        });
        assertEquals(16384, output.size());
        assertEquals(16384, reported[0]);
    }

    @Test
    public void unzipKeepsTheEntriesFolders() throws Exception {
        File zip = temp.newFile("book.zip");
        try (ZipOutputStream output = new ZipOutputStream(new FileOutputStream(zip))) {
            // A folder entry, then a file inside it; the file is read back from books/2_us/, so
            // the entry's path must survive unzipping.
            output.putNextEntry(new ZipEntry("2_us/"));
            output.putNextEntry(new ZipEntry("2_us/2_1_us.jpg"));
            output.write(new byte[]{1, 2, 3});
        }
        File folder = temp.newFolder("books");
        ZipUtils.unzip(zip, folder);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(folder, "2_us/2_1_us.jpg").toPath()));
    }
}
