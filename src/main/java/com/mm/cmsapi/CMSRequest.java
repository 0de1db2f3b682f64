package com.mm.cmsapi;

import com.mm.util.MMException;
import com.mm.util.XmlNode;
import com.mm.util.XmlParser;
import com.mm.util.XmlRequest;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Abstract base class for all the requests sent to the CMS
 */

public abstract class CMSRequest
{
    private static Logger logger = Logger.getLogger(CMSRequest.class);

    public static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    public static final String NODE_RESPONSE   = "response";

    // Attribute common to all requests
    public static final String ATTR_DEVID      = "deviceId";
    public static final String ATTR_OPERATION  = "operation";
    public static final String ATTR_AVATARID   = "avatarId";
    public static final String ATTR_AVATARIDS  = "avatarIds";
    public static final String ATTR_AVATARIDS_WITH_UPDATE_TIME  = "avatarIdsWithUpdateTime";

    public static final String OPERATION_GET   = "get";
    public static final String OPERATION_SET   = "set";

    // Attributes common to all responses
    public static final String ATTR_CODE       = "code";
    public static final String CODE_SUCCESS    = "success";

    /**
     * Subclasses set nodeName in their constructor. It names both the request element and the
     * element expected back inside the response element.
     */
    protected String nodeName;
    /**
     * Created lazily by whichever setter runs first. Every entry becomes an attribute of the
     * request element.
     */
    protected Properties reqProp;

    public CMSRequest() 
    {
    	// Empty constructor. Members are initialized by request setters.
    }

    /**
     * Device ID for all requests
     */
    public void setDeviceId(int deviceId)
    {
        if (reqProp == null) {
            reqProp = new Properties();
        }
        reqProp.setProperty(ATTR_DEVID, Integer.toString(deviceId));
    }

    /**
     * Request opearation
     */
    public void setOperation(String operation)
    {
        if (reqProp == null) {
            reqProp = new Properties();
        }
        // The operation decides how the reply is parsed: only "get" reaches processGetResponse.
        reqProp.setProperty(ATTR_OPERATION, operation);
    }

    /**
     * Media ID for all requests
     */
    public void setAvatarId(String id)
    {
        if (reqProp == null) {
            reqProp = new Properties();
        }
        reqProp.setProperty(ATTR_AVATARID, id);
    }
    
    public void setAvatarIds(String ids)
    {
        if (reqProp == null) {
            reqProp = new Properties();
        }
        reqProp.setProperty(ATTR_AVATARIDS, ids);
    }
    
    public void setAvatarIdsWithUpdateTime(String ids)
    {
    	if (reqProp == null) {
            reqProp = new Properties();
        }
        reqProp.setProperty(ATTR_AVATARIDS_WITH_UPDATE_TIME, ids);
    }

    /**
     * Subclasses can override this to send their own custom XML nodes
     */
    public String generateRequestDoc()
    {
        XmlNode reqNode = new XmlNode(nodeName);

        prepareRequestNode(reqNode);

        XmlRequest xreq = new XmlRequest(reqNode);
        logger.debug("Into CMSRequests : generateDoc : XML + xreq.writeXml() ="+XML + xreq.writeXml());
        // The XML declaration is prepended as plain text ahead of what XmlRequest writes.
        return XML + xreq.writeXml();
    }


    /**
     * Return the processed response node for the request's operation.
     * @param response
     */
    public Object processResponseDoc(String response) throws MMException
    {
        Node node = null;

        Document doc = XmlParser.parseDocument(response);

        node = doc.getFirstChild();

        // Only the document's first child is checked, and its name is compared ignoring case.
        if (!node.getNodeName().equalsIgnoreCase(NODE_RESPONSE)) {
            throw new MMException("Not a valid response");
        }
        
        // Assumes a single response node for all CMS
        // Operations. Hence using getLastChild(), stepping back over any whitespace after it
        Node resp = node.getLastChild();
        while (resp.getNodeType() != Node.ELEMENT_NODE && resp.getPreviousSibling() != null) {
            resp = resp.getPreviousSibling();
        }

        // The inner element must match nodeName exactly, case included, unlike the outer check.
        if (!resp.getNodeName().equals(nodeName)) {
            throw new MMException("Unexpected Response");
        }

        // Any operation other than "get", including none, goes to processSetResponse.
        String operation = reqProp.getProperty(ATTR_OPERATION);

        if (OPERATION_GET.equals(operation)) {
            return processGetResponse(resp);
        }
        else {
            return processSetResponse(resp);
        }
    }

    protected void prepareRequestNode(XmlNode reqNode)
    {
        if (reqProp == null) {
            return;
        }

        // Properties has no defined enumeration order, so attribute order in the generated XML is
        // unspecified.
        Enumeration propNames = reqProp.propertyNames();
        
        while (propNames.hasMoreElements()) {
            String propName = (String)propNames.nextElement();
            String propVal = reqProp.getProperty(propName);
            reqNode.setAttribute(propName, propVal);
        }
    }

    protected void setRequestProperties(Properties prop)
    {
        // Replaces every property set so far, including device id and operation.
        reqProp = prop;
    }

    
    /**
     * Default get response -- returns null 
     */
    protected Object processGetResponse(Node respNode) 
    {
        // Subclasses that do not override this make get calls return null to callers that cast the
        // result.
        return null;
    }

    /**
     * Default set response -- returns null. 
     */
    protected Object processSetResponse(Node respNode) 
    {
        return null;
    }

}
