/*
 * Redirects System.out into an in-memory buffer from open until close, so printed output such as
 * Bead2's request log can be collected as text; close restores the console stream and returns the
 * captured text, or an empty string if open was not called first.
 */
package com.miterix.ead21;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class CaptureLog {
    private static PrintStream console;
    private static ByteArrayOutputStream baos;
    private static PrintStream ps;

    public static void open() {
        baos = new ByteArrayOutputStream();
        console = System.out;
        if (baos != null) {
            ps = new PrintStream(baos);
            if (ps != null)
                System.setOut(ps);
        }
    }

    public static String close() {
        String info = "";
        if (ps != null) {
            System.setOut(console);
            info = baos.toString();
            ps = null;
            baos = null;
        }
        return info;
    }
}
