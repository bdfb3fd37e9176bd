/*
 * Unpacks a zip by reading its entries in order from one ZipInputStream. Each file entry is copied
 * with IOUtils.transfer, which leaves the stream open for the next entry.
 */
package com.pelvalin.lesiki.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {
    private ZipUtils() {
    }

    /**
     * Unpacks every entry of the zip into the folder, keeping the entries' folders.
     */
    public static void unzip(File zip, File folder) throws IOException {
        try (ZipInputStream input = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                // The entry's name is joined to the folder as given.
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A file entry can come before its folder's entry, or without one.
                file.getParentFile().mkdirs();
                try (OutputStream output = new FileOutputStream(file)) {
                    // copy would close the zip stream after the first file.
                    IOUtils.transfer(input, output, null);
                }
            }
        }
    }
}
