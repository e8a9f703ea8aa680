/*
 * Tree node that holds named child nodes in a TreeMap, so children iterate in sorted key order and
 * adding an existing key replaces that child. toString joins each key with its child's text, with
 * no separators.
 */
package com.mitevan.dailylearn.node;

import java.util.Map;
import java.util.TreeMap;

public class DictNode extends Node {
    protected Map<String, Node> children = new TreeMap<>();

    public DictNode()
    {
        this.setType(NodeType.DICT);
    }

    public Map<String, Node> getChildren()
    {
        return children;
    }

    public void addChild(String key, Node node)
    {
        children.put(key, node);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String key : this.children.keySet())
        {
            sb.append("key=");
            sb.append(key);
            sb.append(this.children.get(key).toString());
        }
        return sb.toString();
    }
}
