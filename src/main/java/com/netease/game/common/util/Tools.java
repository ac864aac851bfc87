/*
 * Small helpers: null-or-empty checks for String and CharSequence, and reading a channel name from
 * the installed package file's zip entries.
 */
package com.netease.game.common.util;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Tools {
    private static final String CHANNEL_ENTRY = "META-INF/channel_";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * The channel written into the installed package as an empty entry META-INF/channel_NAME;
     * empty when the package holds none or cannot be read.
     */
    public static String getChannel(Context context) {
        ZipFile apk = null;
        try {
            apk = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // Entries are scanned in zip order and the first match wins. For
                // META-INF/channel_xiaomi the result is "xiaomi".
                if (name.startsWith(CHANNEL_ENTRY)) {
                    return name.substring(CHANNEL_ENTRY.length());
                }
            }
        } catch (Exception e) {
        } finally {
            // The close runs on every path, including the early return inside the loop, and a
            // failure to close is ignored.
            try {
                if (apk != null) {
                    apk.close();
                }
            } catch (Exception e) {
            }
        }
        return "";
    }
}
