/*
 * Builds the "MediaKeys" request element. For a get, it copies the reply's Key, Duration and Size
 * attributes into a map keyed by those same attribute names.
 */
package com.mm.cmsapi;

import java.util.HashMap;

import org.w3c.dom.Node;

public class MediaKeysRequest extends CMSRequest
{
    public static final String ATTR_KEY       = "Key";
    public static final String ATTR_SIZE      = "Size";
    public static final String ATTR_DURATION  = "Duration";
    
    public MediaKeysRequest() 
    {
        nodeName = "MediaKeys";
    }

    /**
     * Values stay as unparsed strings. An attribute missing from the reply is simply absent from
     * the map, so callers get null when they look it up.
     */
    protected Object processGetResponse(Node respNode) 
    {
        HashMap result = new HashMap();
        
        Node n = respNode.getAttributes().getNamedItem(ATTR_KEY);
        if (n != null) {
            String val = n.getNodeValue();
            result.put(ATTR_KEY, val);
        }
        
        n = respNode.getAttributes().getNamedItem(ATTR_DURATION);
        if (n != null) {
            String val = n.getNodeValue();
            result.put(ATTR_DURATION, val);
        }
        
        n = respNode.getAttributes().getNamedItem(ATTR_SIZE);
        if (n != null) {
            String val = n.getNodeValue();
            result.put(ATTR_SIZE, val);
        }

        return result;
    }
    
}
