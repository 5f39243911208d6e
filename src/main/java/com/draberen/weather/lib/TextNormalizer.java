package com.draberen.weather.lib;

/**
 * Tidies a name or code read from the location or the weather server before it is compared.
 */
public class TextNormalizer {

    /** The text without surrounding white space; "" for null. */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }
}
