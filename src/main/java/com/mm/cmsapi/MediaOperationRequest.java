/*
 * Exchanges comma-separated lists of avatar ids. A set request sends the confirmed deletions as
 * the single ConfDeletion attribute of the "MediaOperation" element. A get reply's DeletedMedia
 * attribute is split back into an array.
 */
package com.mm.cmsapi;

import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

public class MediaOperationRequest extends CMSRequest 
{
    public static final String ATTR_DEL_MEDIA  = "DeletedMedia";
    public static final String ATTR_CONF_DEL   = "ConfDeletion";

    public MediaOperationRequest() 
    {
        nodeName = "MediaOperation";
    }
    
    public void setDeleteConfirmList(String[] files)
    {
        if (reqProp == null) {
            reqProp = new Properties();
        }
        reqProp.setProperty(ATTR_CONF_DEL, genAttrVal(files));
    }

    /**
     * Get response would contain one attribute containing the list of the
     * files separated by commas. The getResponse will parse this information
     * and return an array of file names (Avatar Ids).
     */
    protected Object processGetResponse(Node respNode) 
    {
        // A null node and a missing attribute both yield null rather than an empty array.
        if (respNode == null) {
            return null;
        }

        Node v = respNode.getAttributes().getNamedItem(ATTR_DEL_MEDIA);

        if (v == null) {
            return null;
        }

        String fileList = v.getNodeValue();

        return parseAttrVal(fileList);
    }
    
    /**
     * Joins ids with commas and no trailing comma, so {"a","b","c"} gives "a,b,c". A null or empty
     * array gives the empty string, so the attribute is still sent.
     */
    private static String genAttrVal(String[] files)
    {
        String ret = "";
        
        if (files == null || files.length == 0) {
            return ret;
        }
        
        int index;
        
        for (index = 0; index < files.length - 1; index++) {
            ret = ret + files[index] + ",";
        }
        
        ret = ret + files[index];
        
        return ret;
    }
    
    /**
     * StringTokenizer drops empty tokens, so "a,,b," yields {"a","b"} and an empty string yields a
     * zero-length array.
     */
    private static String[] parseAttrVal(String fileAttr)
    {
        if (fileAttr == null) {
            return null;
        }
        
        StringTokenizer st = new StringTokenizer(fileAttr, ",");
        
        String[] ret = new String[st.countTokens()];
        
        for (int i = 0; i < ret.length; i++) {
            ret[i] = st.nextToken();
        }
        
        return ret;
    }
    
}
