package com.peldenex.data.samcan;

/**
 * Puts a parameter description into the form a table row shows: one line, single spaced.
 */
public final class ParameterDescriptionNormalizer {

    private ParameterDescriptionNormalizer() {
    }

    /**
     * null gives "", the ends are trimmed and each run of whitespace (spaces, tabs, line breaks)
     * inside becomes one space.
     */
    public static String normalize(String description) {
        if (description == null) {
            return "";
        }
        return description.trim().replaceAll("\\s+", " ");
    }
}
