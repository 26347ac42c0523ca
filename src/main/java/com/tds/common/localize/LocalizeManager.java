/*
 * Holds the SDK-wide preferred language as an index into LANGUAGES; it is read for the lang header
 * of every real-name request.
 */
package com.tds.common.localize;

/**
 * The language the SDK asks its servers to answer in.
 */
public final class LocalizeManager {
    /**
     * Indexed by the language mode given to TapBootstrap.setPreferredLanguage.
     */
    private static final String[] LANGUAGES = {"zh_CN", "en_US", "zh_TW"};

    private static volatile int preferredLanguage = 0;

    private LocalizeManager() {
    }

    /**
     * An unknown mode falls back to the first language.
     */
    public static void setPreferredLanguage(int langMode) {
        // Example: mode 2 gives zh_TW, while mode 5 or -1 falls back to 0, which is zh_CN.
        preferredLanguage = langMode >= 0 && langMode < LANGUAGES.length ? langMode : 0;
    }

    public static String getPreferredLanguageString() {
        return LANGUAGES[preferredLanguage];
    }
}
