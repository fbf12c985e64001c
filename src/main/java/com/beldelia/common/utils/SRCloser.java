package com.beldelia.common.utils;

/**
 * Closes statements and result sets; null is ignored and a failure is only shown in debug mode.
 */
public class SRCloser {

    public static void close(AutoCloseable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
            Debugger.debug(e);
        }
    }
}
