/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.universal.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtils {
    /** The whole file, or null when it can't be read. */
    public static byte[] fileToBytes(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
