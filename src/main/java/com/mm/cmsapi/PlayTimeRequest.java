/*
 * Builds CMS requests for a player's play time: a PUT carries the minutes played as a request
 * property, and a GET response node's attributes are read into a PlayTime object.
 */
package com.mm.cmsapi;

import java.util.Properties;

import org.w3c.dom.Node;

/***********************************************************************
CMS request for player's play time
************************************************************************/
public class PlayTimeRequest extends CMSRequest {
    public final static String ATTR_PLAY   = "PlayedMinutes";
    public final static String ATTR_ALLOC  = "AllocatedMinutes";
    
    public PlayTimeRequest() {
        nodeName = "PlayTime";
    }
    
// set play time (for PUT)
    public void setPlayTime(int playedMins) {
        // The inherited property set is created only on first use, so a later setter call adds to
        // it instead of replacing it.
        if(reqProp == null)
            reqProp = new Properties();
        reqProp.setProperty(ATTR_PLAY, Integer.toString(playedMins));
    }
    
// get xml node. Return PlayTime value object
    protected Object processGetResponse(Node respNode) {
        Node n;
        PlayTime ret = new PlayTime();
        
        // Each attribute is optional, and a missing one leaves that PlayTime field unset; a value
        // such as "90" parses to 90, while a non-numeric one makes Integer.parseInt throw
        // NumberFormatException.
        n = respNode.getAttributes().getNamedItem(ATTR_ALLOC);
        if(n != null) {
            String allocMins = n.getNodeValue();
            ret.setAllocatedMins(Integer.parseInt(allocMins));
        }
        
        n = respNode.getAttributes().getNamedItem(ATTR_PLAY);
        if(n != null) {
            String playedMins = n.getNodeValue();
            ret.setPlayedMins(Integer.parseInt(playedMins));
        }
        return ret;
    }
}
