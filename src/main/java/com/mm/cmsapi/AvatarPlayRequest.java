/*
 * Builds the "AvatarPlay" request element. Each setter stores its value as a string property in
 * the shared reqProp table, which CMSRequest.prepareRequestNode later copies onto the element as
 * attributes. Three of the setters also keep the raw number for the getters, which return 0 until
 * set. Setters may be called in any order, since each one creates the table if it is absent.
 */
package com.mm.cmsapi;

import java.util.Properties;

/**
 * This is a helper class for sending Avatar related PlayTimes to CMS. It keeps the timestamp, play start
 * and play end values besides setting them as request properties.
 */
public class AvatarPlayRequest extends CMSRequest
{
	public static final String ATTR_TIMESTAMP  = "TimeStamp";
	public static final String ATTR_PLAY       = "PlayedMinutes";
	public static final String ATTR_PLAY_START = "PlayStart";	
	public static final String ATTR_PLAY_END   = "PlayEnd";	
	
	private long timestamp;
	private int playStart;
	private int playEnd;
	
	public AvatarPlayRequest() 
	{
		nodeName = "AvatarPlay";
	}
	
	public void setTimeStamp(long time)
	{
		timestamp = time;
		if (reqProp == null) {
			reqProp = new Properties();
		}
		reqProp.setProperty(ATTR_TIMESTAMP, Long.toString(time));
	}
	
	public void setPlayStart(int startTime)
	{
		playStart = startTime;
		if (reqProp == null) {
			reqProp = new Properties();
		}
		reqProp.setProperty(ATTR_PLAY_START, Integer.toString(startTime));
	}
	
	public void setPlayEnd(int endTime)
	{
		playEnd = endTime;
		if (reqProp == null) {
			reqProp = new Properties();
		}
		reqProp.setProperty(ATTR_PLAY_END, Integer.toString(endTime));
	}
	
	/**
	 * Only sets the PlayedMinutes property: no field records this value and no getter returns it.
	 */
	public void setPlayedMins(int time)
	{
		if (reqProp == null) {
			reqProp = new Properties();
		}
		reqProp.setProperty(ATTR_PLAY, Integer.toString(time));		
	}

	public int getPlayEnd() {
		return playEnd;
	}

	public int getPlayStart() {
		return playStart;
	}

	public long getTimeStamp() {
		return timestamp;
	}

	
}
