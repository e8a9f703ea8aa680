/*
 * Parses one XML stream with a SAX parser from a fresh SAXParserFactory, driving the handler given
 * through setHandler; results are read from that handler afterwards.
 */
package com.mitevan.dailylearn.plist;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a plist XML stream with the platform's SAX parser into the handler set before.
 */
public class PlistParser {

    private DefaultHandler handler;

    public void setHandler(DefaultHandler handler) {
        this.handler = handler;
    }

    public DefaultHandler getHandler() {
        return handler;
    }

    public void parse(InputStream in) throws IOException {
        // setHandler() must be called before parse().
        if (handler == null) {
            throw new IllegalStateException("no handler set");
        }
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (SAXException | ParserConfigurationException e) {
            // Parser and configuration errors surface as IOException, so callers catch one type.
            throw new IOException(e);
        } finally {
            // The stream is closed on success and on failure alike.
            in.close();
        }
    }
}
