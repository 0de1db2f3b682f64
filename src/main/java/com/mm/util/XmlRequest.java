package com.mm.util;

import java.util.Map;

/**
 * Writes an XmlNode as XML text, without an XML declaration.
 */
public class XmlRequest
{
    private XmlNode node;

    /**
     * @param node the element to be written
     */
    public XmlRequest(XmlNode node)
    {
        this.node = node;
    }

    /**
     * @return the element as an empty-element tag, e.g. {@code <DiskUsage deviceId="1"/>}, with
     *         attribute values escaped
     */
    public String writeXml()
    {
        StringBuilder out = new StringBuilder("<").append(node.name);
        for (Map.Entry<String, String> attr : node.attributes.entrySet()) {
            out.append(' ').append(attr.getKey()).append("=\"").append(escape(attr.getValue())).append('"');
        }
        return out.append("/>").toString();
    }

    private static String escape(String value)
    {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
