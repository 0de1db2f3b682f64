/*
 * Builds the "DiskUsage" request element, with used and free space as attributes. For a get
 * operation it turns the reply element's AllocatedSpace and UsedSpace attributes into a DiskUsage.
 * Set replies go through the base class handling, which returns null.
 */
package com.mm.cmsapi;

import java.util.Properties;

import org.w3c.dom.Node;

public class DiskUsageRequest extends CMSRequest 
{
    public static final String ATTR_FREESPACE      = "FreeSpace";
    public static final String ATTR_USEDSPACE      = "UsedSpace";
    public static final String ATTR_ALLOCSPACE     = "AllocatedSpace";
    
    public DiskUsageRequest() 
    {
        nodeName = "DiskUsage";
    }
    
    public void setUsedSpace(long space)
    {
        if (reqProp == null) {
            reqProp = new Properties();
        }
        reqProp.setProperty(ATTR_USEDSPACE, Long.toString(space));
    }
    
    public void setFreeSpace(long space)
    {
        if (reqProp == null) {
            reqProp = new Properties();
        }
        reqProp.setProperty(ATTR_FREESPACE, Long.toString(space));
    }
    
    /**
     * An absent attribute leaves its field at -1. A present value that is not a whole number makes
     * Long.parseLong throw NumberFormatException, which is not caught here.
     */
    protected Object processGetResponse(Node respNode) 
    {
        DiskUsage ret = new DiskUsage();
        
        Node n = respNode.getAttributes().getNamedItem(ATTR_ALLOCSPACE);
        if (n != null) {
            String val = n.getNodeValue();
            if (val != null) {
                ret.setAllocSpace(Long.parseLong(val));
            }
        }
        
        n = respNode.getAttributes().getNamedItem(ATTR_USEDSPACE);
        if (n != null) {
            String val = n.getNodeValue();
            if (val != null) {
                ret.setUsedSpace(Long.parseLong(val));
            }
        }
        
        return ret;
    }
    
}
