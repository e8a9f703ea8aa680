package com.mitevan.dailylearn.text;

/**
 * Holds the text of a node while the parser appends to it.
 */
public class TextBuffer {

    private final StringBuilder builder = new StringBuilder();

    public StringBuilder getBuilder() {
        return builder;
    }

    public StringBuilder getWritableBuilder() {
        return builder;
    }
}
