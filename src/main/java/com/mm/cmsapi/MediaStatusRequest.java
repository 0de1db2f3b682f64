/*
 * Builds the "MediaStatus" request element carrying a Status attribute. For a get, it reads Status
 * back from the reply into a MediaStatus.
 */
package com.mm.cmsapi;

import java.util.Properties;

import org.w3c.dom.Node;

public class MediaStatusRequest extends CMSRequest 
{
    public static final String ATTR_STATUS      = "Status";
    
    public MediaStatusRequest() 
    {
        nodeName = "MediaStatus";
    }
    
    public void setStatus(short status)
    {
        if (reqProp == null) {
            reqProp = new Properties();
        }
        reqProp.setProperty(ATTR_STATUS, Long.toString(status));
    }
    
    protected Object processGetResponse(Node respNode) 
    {
        MediaStatus ret = new MediaStatus();
        
        Node n = respNode.getAttributes().getNamedItem(ATTR_STATUS);
        if (n != null) {
            String val = n.getNodeValue();
            if (val != null) {
                // Short.parseShort accepts only -32768 to 32767, even though the result is widened
                // into a long field. Any other text throws NumberFormatException.
                ret.setStatus(Short.parseShort(val));
            }
        }
        return ret;        
    }
}
