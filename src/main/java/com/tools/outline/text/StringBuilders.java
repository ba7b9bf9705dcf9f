/*
 * Returns new StringBuilders that already hold one or two strings, appended in order; a null
 * argument is appended as the text "null".
 */
package com.tools.outline.text;

/** Starts StringBuilders with text in them. */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder().append(start);
    }

    public static StringBuilder newBuilderWith(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
}
