package com.mm.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses XML text into a DOM document with the JDK's parser.
 */
public class XmlParser
{
    /**
     * @param xml the XML text
     * @return the parsed document
     * @throws MMException when the text is not well-formed XML
     */
    public static Document parseDocument(String xml) throws MMException
    {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e) {
            throw new MMException(e);
        }
    }
}
