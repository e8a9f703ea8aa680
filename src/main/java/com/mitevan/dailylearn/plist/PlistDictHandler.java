/*
 * Turns SAX callbacks into a node tree: startElement creates nodes and passes them to add(),
 * characters() feeds text into whichever key buffer or string node is open, and endElement closes
 * them. A stack of open dicts gives add() the parent, and the last key read names the next child.
 * Only dict, key and string elements are handled; any other element has no effect.
 */
package com.mitevan.dailylearn.plist;

import com.mitevan.dailylearn.node.DictNode;
import com.mitevan.dailylearn.node.Node;
import com.mitevan.dailylearn.node.StringNode;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds the node tree of a plist: each &lt;dict&gt; becomes a DictNode whose children are keyed by
 * the preceding &lt;key&gt;, each &lt;string&gt; a StringNode. The outermost dict is the root.
 */
public class PlistDictHandler extends DefaultHandler {

    /**
     * The parsed document.
     */
    public static class Plist {
        private Node rootNode;

        public Node getRootNode() {
            return rootNode;
        }
    }

    private final Plist plist = new Plist();
    private final Deque<DictNode> dicts = new ArrayDeque<>();
    /**
     * Non-null only inside a key element, collecting text that may arrive over several
     * characters() calls.
     */
    private StringBuilder keyText;
    /**
     * The finished key awaiting its value; add() consumes it, so each key names at most one child.
     */
    private String key;
    private StringNode stringNode;

    public Plist getPlist() {
        return plist;
    }

    /**
     * The plist DTD named in the DOCTYPE is never fetched.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // Returning an empty source for every entity stops the parser's default lookup of the
        // DOCTYPE's system id.
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("dict".equals(qName)) {
            add(new DictNode());
        } else if ("key".equals(qName)) {
            keyText = new StringBuilder();
        } else if ("string".equals(qName)) {
            stringNode = new StringNode();
            add(stringNode);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (keyText != null) {
            keyText.append(ch, start, length);
        } else if (stringNode != null) {
            stringNode.appendText(new String(ch, start, length));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("dict".equals(qName)) {
            // Popping the closed dict makes later values attach to the enclosing one.
            dicts.pop();
        } else if ("key".equals(qName)) {
            key = keyText.toString();
            keyText = null;
        } else if ("string".equals(qName)) {
            stringNode = null;
        }
    }

    private void add(Node node) {
        if (dicts.isEmpty()) {
            // A later top-level node is not attached, though a top-level dict is still pushed
            // below and collects its own children.
            if (plist.rootNode == null) {
                plist.rootNode = node;
            }
        } else if (key != null) {
            dicts.peek().addChild(key, node);
            key = null;
        }
        if (node instanceof DictNode) {
            dicts.push((DictNode) node);
        }
    }
}
