package com.weldevex.dyutils.file;

/**
 * Stand-in for the personalisation SDK's file helper, which no registry serves. The stand-in
 * writes no log file, so there is no log content.
 */
public class DYFilePaths {

    public static String getLogFileContent() {
        return null;
    }
}
