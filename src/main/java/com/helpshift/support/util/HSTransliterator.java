package com.helpshift.support.util;

public class HSTransliterator {
    private static final String TAG = "HelpShiftDebug";
    private static boolean initDone = false;

    /**
     * True only between an init call and the next deinit; nothing else is loaded.
     */
    public static boolean isLoaded() {
        return initDone;
    }

    /**
     * Calling this again just leaves the flag set.
     */
    public static void init() {
        if (!initDone) {
            initDone = true;
        }
    }

    public static void deinit() {
        initDone = false;
    }

    // No transliteration is done: the input comes back unchanged, null becomes an empty string.
    public static String unidecode(String str) {
        return (str == null || str.length() == 0) ? "" : str;
    }
}
