/*
 * A null-safe delete helper that reports whether File.delete removed anything.
 */
package com.lanrato.riversdk.common.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes the file at path; an empty path or a missing file does nothing.
     */
    public static boolean delete(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        // A directory that still holds files is not removed and also gives false.
        return new File(path).delete();
    }
}
