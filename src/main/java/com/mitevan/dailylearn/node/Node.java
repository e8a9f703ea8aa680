/*
 * Base tree node carrying only a NodeType tag, which each subclass sets in its constructor.
 */
package com.mitevan.dailylearn.node;

import java.io.Serializable;

public class Node implements Serializable, Cloneable {
    private NodeType type;

    public void setType(NodeType type)
    {
        this.type = type;
    }

    public NodeType getType()
    {
        return type;
    }
}
