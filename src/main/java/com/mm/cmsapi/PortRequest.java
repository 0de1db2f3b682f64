/*
 * Builds CMS requests for a port allocation, using the node name "Port" and carrying a port number
 * for PUT.
 */
package com.mm.cmsapi;

import java.util.Properties;

/***********************************************************************
// CMS request for port allocation
************************************************************************/
public class PortRequest extends CMSRequest {
    public final static String ATTR_PORT   = "Port";

    public PortRequest() {
        nodeName = "Port";
    }
    
// set port number (for PUT)
    public void setPort(int pnum) {
        // The property set is created only on first use, so the port is added to any properties
        // already set on this request.
        if(reqProp == null)
            reqProp = new Properties();
        reqProp.setProperty(ATTR_PORT, Integer.toString(pnum));
    }
}
