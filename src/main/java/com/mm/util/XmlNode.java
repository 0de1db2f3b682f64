package com.mm.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One XML element to be written: its name and its attributes, in the order they were set.
 */
public class XmlNode
{
    String name;
    Map<String, String> attributes = new LinkedHashMap<String, String>();

    /**
     * @param name the element name
     */
    public XmlNode(String name)
    {
        this.name = name;
    }

    /**
     * Sets an attribute, replacing any earlier value of the same name.
     */
    public void setAttribute(String name, String value)
    {
        attributes.put(name, value);
    }
}
