/*
 * Text leaf node: appendText adds to the TextBuffer's writable builder, and getText returns the
 * text of the buffer's builder.
 */
package com.mitevan.dailylearn.node;

import com.mitevan.dailylearn.text.TextBuffer;

public class StringNode extends Node {
    protected TextBuffer buffer;
    public StringNode()
    {
        this.setType(NodeType.STRING);
        buffer = new TextBuffer();
    }

    public String getText()
    {
        return buffer.getBuilder().toString();
    }

    public void appendText(String value)
    {
        buffer.getWritableBuilder().append(value);
    }
}
