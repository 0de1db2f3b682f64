/*
 * Builds the "Media" request element, whose attributes come from the base class setters: device
 * id, operation, and optionally avatar ids with update times. For a get reply it converts each
 * child element of the reply into a map of that element's known attributes. The result maps each
 * media's AvatarId value to its attribute map. An element missing an attribute simply lacks that
 * key, and all values stay as strings.
 */
package com.mm.cmsapi;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class MediaRequest extends CMSRequest
{
    private static Logger logger = Logger.getLogger(MediaRequest.class);
    /**
     * The constants below name the attributes of each media element in a get reply. The returned
     * inner maps use these same strings as keys.
     */
    public static final String ATTR_TITLE        = "Title";
    /**
     * "AvatarId" differs in case from the base class's "avatarId" request attribute. This constant
     * names the attribute read from reply media elements, and inside this class it hides the
     * inherited field of the same name.
     */
    public static final String ATTR_AVATARID     = "AvatarId";
    public static final String ATTR_MEDIAXML     = "MediaXML";
    public static final String ATTR_DESCRIPTION  = "Description";
    public static final String ATTR_CHANNELNAME  = "ChannelName";
    public static final String ATTR_CHANNELID    = "ChannelId";
    public static final String ATTR_PUBLISHER    = "Publisher";
    public static final String ATTR_SIZE         = "Size";
    public static final String ATTR_CONTENTLENGTH = "ContentLength";
    public static final String ATTR_DURATION     = "Duration";
    public static final String ATTR_KEY          = "Key";
    public static final String ATTR_PLAYER       = "Player";
    public static final String ATTR_UPDATETIME   = "UpdateTime";
    public static final String ATTR_VIDEOFORMAT  = "VideoFormat";
    public static final String ATTR_STATUS       = "Status";
    public static final String ATTR_IMAGEURL     = "ImageUrl";
    public static final String ATTR_DOWNLOADPERCENT = "DownloadPercent";
    public static final String ATTR_BITRATE      = "BitRate";
    public static final String ATTR_MEDIANAME    = "MediaName";
    public static final String ATTR_SHOWADS      = "ShowAds";
    
    public MediaRequest() 
    {
        nodeName = "Media";
    }
    
    /**
     * Builds a map from avatar id to that media's attribute map, with one candidate entry per
     * child element of the reply element.
     */
    protected Object processGetResponse(Node respNode) 
    {
        Node n, node;
        // Outer keys are AvatarId values and inner keys are the ATTR_ constants, so a caller reads
        // a title as medias.get("42").get("Title").
        HashMap<String,HashMap<String,String>> medias = new HashMap<String,HashMap<String,String>>();

        // Every child element is treated as a media element and has its attributes read.
        node = respNode.getFirstChild(); 
        // The logged count includes whitespace text nodes, so it can exceed the number of media
        // elements. For example, three elements with line breaks around and between them report
        // seven nodes.
        logger.debug("Got into processGetResponse of MediaRequest "+respNode.getChildNodes().getLength()+" media nodes."); 
        
        // Walks siblings from the first child, so text and comment nodes come up in between
        // elements and must be filtered out.
        for (; node != null; node = node.getNextSibling()) {

            // Whitespace between the media elements of a formatted reply is skipped.
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            // A fresh map is made for each element, so attributes of one media never carry over
            // into the next.
            HashMap<String,String> media = new HashMap<String,String>();

            // Each lookup below copies one listed attribute when it is present. Attributes not in
            // this list are ignored.
            n = node.getAttributes().getNamedItem(ATTR_TITLE);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_TITLE, val);
            }

            n = node.getAttributes().getNamedItem(ATTR_DESCRIPTION);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_DESCRIPTION, val);
            }

            n = node.getAttributes().getNamedItem(ATTR_CHANNELNAME);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_CHANNELNAME, val);
            }
            
            n = node.getAttributes().getNamedItem(ATTR_VIDEOFORMAT);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_VIDEOFORMAT, val);
            }
            
            n = node.getAttributes().getNamedItem(ATTR_CHANNELID);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_CHANNELID, val);
            }
            
            n = node.getAttributes().getNamedItem(ATTR_PUBLISHER);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_PUBLISHER, val);
            }
            
            n = node.getAttributes().getNamedItem(ATTR_SIZE);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_SIZE, val);
            }
            
            n = node.getAttributes().getNamedItem(ATTR_CONTENTLENGTH);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_CONTENTLENGTH, val);
            }            
            
            n = node.getAttributes().getNamedItem(ATTR_DURATION);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_DURATION, val);
            }
            
            n = node.getAttributes().getNamedItem(ATTR_KEY);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_KEY, val);
            }
            
            n = node.getAttributes().getNamedItem(ATTR_PLAYER);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_PLAYER, val);
            }
            
            n = node.getAttributes().getNamedItem(ATTR_UPDATETIME);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_UPDATETIME, val);
            }
            
            n = node.getAttributes().getNamedItem(ATTR_STATUS);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_STATUS, val);
            }
            
            n = node.getAttributes().getNamedItem(ATTR_DOWNLOADPERCENT);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_DOWNLOADPERCENT, val);
            }
            
            n = node.getAttributes().getNamedItem(ATTR_IMAGEURL);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_IMAGEURL, val);
            }
            
            n = node.getAttributes().getNamedItem(ATTR_BITRATE);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_BITRATE, val);
            }
            
            // ShowAds, like every value here, is stored as the raw string, so callers must parse
            // it themselves.
            n = node.getAttributes().getNamedItem(ATTR_SHOWADS);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_SHOWADS, val);
            }
            
            n = node.getAttributes().getNamedItem(ATTR_MEDIANAME);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_MEDIANAME, val);
            }
                      
            // AvatarId is read last, so the map is complete before it is stored. An element
            // without AvatarId is dropped, and a later element with the same id replaces the
            // earlier one.
            n = node.getAttributes().getNamedItem(ATTR_AVATARID);
            if (n != null) {
                String val = n.getNodeValue();
                media.put(ATTR_AVATARID, val);
                logger.debug("Adding media : "+ val);
                medias.put(val, media);
            }

        }

        // When the reply element has no child elements, an empty map is returned, not null.
        return medias;
    }

}
