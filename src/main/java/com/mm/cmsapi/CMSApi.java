package com.mm.cmsapi;

import com.mm.util.MMException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.log4j.Logger;

/**
 * <p>
 * This class summarizes various API calls supported between a Client and the CMS. This is primarily meant for
 * client (MediaPlayer) but maybe also used by the client simulators acting as a proxy for the CMS.<br>
 * All APIs to communicate with CMS only throw an MMException if there is an unrecoverable protocol error.
 * </p>
 * 
 */
public class CMSApi 
{
    private static Logger logger = Logger.getLogger (CMSApi.class);

    public static String DEFAULT_URL = "http://www.cms.example/system/cms";
    /**
     * Every request posts to this value. It is assigned only by setCMSUrl and shared by all
     * callers in the process.
     */
    private static String url;
    
    /**
     * This methods can be used to initialize the class with the url of the CMS.
     * @param cmsUrl
     */
    public static void setCMSUrl(String cmsUrl)
    {
        // Applies to every later request, since all API calls read this one static field.
        url = cmsUrl;
    }
    
    
    /**
     * This method can be used to get the URL of the CMS that is set from the previous initializations.
     * This helps in any further re-initializations.
     * 
     * @return URL of CMS which can be used to reinitialize.
     */
    public static String getCMSUrl() {
    	return url;
    }
    
    /**
     * Gets the allocated space for the given deviceId from the CMS.
     * 
     * @param deviceId - ID Obtained from the CMS upon registration
     * @return The allocated space in bytes
     * @throws MMException with context in case of any error
     */
    public static long getAllocatedSpace(int deviceId) throws MMException
    {
        // Every call follows the same steps: build a fresh request, generate its XML, post it,
        // then parse the reply with the same object. The operation and node name checked during
        // parsing therefore match what was sent.
        DiskUsageRequest req = new DiskUsageRequest();
        req.setDeviceId(deviceId);
        req.setOperation(DiskUsageRequest.OPERATION_GET);

        String reqDoc = req.generateRequestDoc();
        
        String respDoc = sendPostRequestToCMS(reqDoc);
        
        DiskUsage usage = (DiskUsage)req.processResponseDoc(respDoc);
        
        // -1 is DiskUsage's starting value, so a reply without an AllocatedSpace attribute counts
        // as no data rather than being returned.
        if (usage == null || usage.getAllocSpace() == -1) {
            throw new MMException("No data returned for allocated space from CMS");
        }
        
        return usage.getAllocSpace();
    }
    
    /**
     * Sends the total used space to the CMS
     * @param deviceId - ID obtained during registration
     * @param usedSpace
     * @throws MMException
     */
    public static void sendUsedSpace(int deviceId, long usedSpace) throws MMException
    {
        DiskUsageRequest req = new DiskUsageRequest();
        req.setDeviceId(deviceId);
        req.setOperation(DiskUsageRequest.OPERATION_SET);
        req.setUsedSpace(usedSpace);

        String reqDoc = req.generateRequestDoc();
        
        String respDoc = sendPostRequestToCMS(reqDoc);
        
        // The parsed result is discarded. The call only checks that the reply is a response
        // element wrapping a DiskUsage element.
        req.processResponseDoc(respDoc);
    }

    /**
     * Sends the disk usage info to the CMS
     * @param deviceId
     * @param usedSpace
     * @param freeSpace
     * @throws MMException
     */
    public static void sendDiskUsage(int deviceId, long usedSpace, long freeSpace) throws MMException
    {
        DiskUsageRequest req = new DiskUsageRequest();
        req.setDeviceId(deviceId);
        req.setOperation(DiskUsageRequest.OPERATION_SET);
        req.setUsedSpace(usedSpace);
        req.setFreeSpace(freeSpace);

        String reqDoc = req.generateRequestDoc();
        
        String respDoc = sendPostRequestToCMS(reqDoc);
        
        req.processResponseDoc(respDoc);    	
    }
    
    /**
     * Sets the specified status for a media
     * @param deviceId
     * @param avatarId
     * @param status
     * @throws MMException
     */
    public static void setMediaStatus(int deviceId, int avatarId, short status) throws MMException
    {
        MediaStatusRequest req = new MediaStatusRequest();
        req.setDeviceId(deviceId);
        // The avatar id travels as a string attribute, hence the conversion from int.
        req.setAvatarId(String.valueOf(avatarId));
        req.setOperation(MediaStatusRequest.OPERATION_SET);
        req.setStatus(status);
        
        String reqDoc = req.generateRequestDoc();
        
        String respDoc = sendPostRequestToCMS(reqDoc);
        
        req.processResponseDoc(respDoc);
    }
    
    /**
     * Sends the port for the CP Server to the CMS server.
     * @param deviceId
     * @param portNum
     * @throws MMException
     */
    public static void sendPort(int deviceId, int portNum) throws MMException
    {
    	PortRequest req = new PortRequest();
    	req.setOperation(PortRequest.OPERATION_SET);
    	req.setDeviceId(deviceId);
    	// The order of these setters does not matter; all of them only add request properties.
    	req.setPort(portNum);
    	
    	String reqDoc = req.generateRequestDoc();
    	
    	String resp = sendPostRequestToCMS(reqDoc);
    	req.processResponseDoc(resp);
    }
    
    /**
     * Sends the current total played minutes to the CMS server.
     * @param deviceId
     * @param playedMins
     * @throws MMException
     */
    public static void sendPlayedMins(int deviceId, int playedMins) throws MMException
    {
    	PlayTimeRequest req = new PlayTimeRequest();
    	req.setOperation(PlayTimeRequest.OPERATION_SET);
    	req.setDeviceId(deviceId);
    	req.setPlayTime(playedMins);
    	
    	String reqDoc = req.generateRequestDoc();
    	
        String respDoc = sendPostRequestToCMS(reqDoc);
        
        req.processResponseDoc(respDoc);
    }
    
    /**
     * Gets the current allocated and played minutes info from the CMS server.
     * @param deviceId
     * @return allocated minutes at index 0, played minutes at index 1
     * @throws MMException
     */
    public static int[] getPlayMins(int deviceId) throws MMException
    {
    	PlayTimeRequest req = new PlayTimeRequest();
    	req.setOperation(PlayTimeRequest.OPERATION_GET);
    	req.setDeviceId(deviceId);
    	
    	String reqDoc = req.generateRequestDoc();
    	
        String respDoc = sendPostRequestToCMS(reqDoc);
        
        PlayTime ret = (PlayTime)req.processResponseDoc(respDoc);
        
        // Index 0 holds allocated minutes and index 1 played minutes. A value the reply parser
        // does not fill keeps PlayTime's starting value of -1.
        return new int[] {ret.getAllocatedMins(), ret.getPlayedMins()};
    }
    
    /**
     * Sends the start-end instants played for the current avatar in the current playing session.
     * @param req
     * @throws MMException
     */
    public static void sendAvatarPlay(AvatarPlayRequest req) throws MMException
    {
    	// The caller builds the whole request, including device id and operation. With no
    	// operation set, parsing takes the set path, and the result is discarded here.
    	String reqDoc = req.generateRequestDoc();
    	
        String respDoc = sendPostRequestToCMS(reqDoc);
        
        req.processResponseDoc(respDoc);
    }

    /**
     * Gets the authorized mins for play. Convenience call to getPlayMins().
     * @param deviceId
     * @return
     * @throws MMException
     */
    public static int getAuthorizedMins(int deviceId) throws MMException
    {
        // Costs a full get round trip; the played minutes from the same reply are dropped.
        return getPlayMins(deviceId)[0];
    }
    
    /**
     * Gets the key, duration and size for an avatar
     * @param deviceId
     * @param avatarId
     * @return key, duration and size
     * @throws MMException
     */
    public static HashMap getKey(int deviceId, String avatarId) throws MMException
    {
        MediaKeysRequest req = new MediaKeysRequest();
        req.setOperation(MediaKeysRequest.OPERATION_GET);
        req.setDeviceId(deviceId);
        req.setAvatarId(avatarId);
        
        String reqDoc = req.generateRequestDoc();
        
        String respDoc = sendPostRequestToCMS(reqDoc);
        
        // Keys are MediaKeysRequest.ATTR_KEY, ATTR_DURATION and ATTR_SIZE, with string values. An
        // attribute missing from the reply is missing from the map.
        return (HashMap)req.processResponseDoc(respDoc);
    }
    
    /**
     * Gets the media data for the specified avatarIds with their update times
     * @param deviceId
     * @param avatarIdsWithUpdateTime
     * @return
     * @throws MMException
     */
    public static HashMap getMediaData(int deviceId, String avatarIdsWithUpdateTime) throws MMException
    {
        // The returned map is keyed by avatar id; each value holds that media's attributes as
        // strings.
        logger.debug("Into CMSAPI : avatarIdsWithUpdateTime : "+avatarIdsWithUpdateTime);
    	MediaRequest req = new MediaRequest();
        req.setOperation(MediaRequest.OPERATION_GET);
        req.setDeviceId(deviceId);
        req.setAvatarIdsWithUpdateTime(avatarIdsWithUpdateTime);
        
        String reqDoc = req.generateRequestDoc();
        
        String respDoc = sendPostRequestToCMS(reqDoc);
        logger.debug("Into get MediaData : respDoc = "+respDoc);
        return (HashMap)req.processResponseDoc(respDoc);
    }
    
    
    /**
     * Gets the media for the device to sync the media
     * @param deviceId
     * @return
     * @throws MMException
     */
    public static HashMap syncMediaData(int deviceId) throws MMException
    {
    	// Same as getMediaData but without the avatarIdsWithUpdateTime attribute.
    	MediaRequest req = new MediaRequest();
        req.setOperation(MediaRequest.OPERATION_GET);
        req.setDeviceId(deviceId);
        
        String reqDoc = req.generateRequestDoc();
        
        String respDoc = sendPostRequestToCMS(reqDoc);
        
        return (HashMap)req.processResponseDoc(respDoc);
    }

    /**
     * Gets the list of avatar Ids that need to be deleted from the CMS.
     * @param deviceId
     * @return
     * @throws MMException
     */
    public static String[] getDeletedFileList(int deviceId) throws MMException
    {
        MediaOperationRequest req = new MediaOperationRequest();
        req.setDeviceId(deviceId);
        req.setOperation(MediaOperationRequest.OPERATION_GET);
        
        String reqDoc = req.generateRequestDoc();
        
        String respDoc = sendPostRequestToCMS(reqDoc);
        
        // Null when the reply lacks the DeletedMedia attribute. An empty attribute gives an empty
        // array.
        return (String[])req.processResponseDoc(respDoc);
    }
    
    /**
     * Sends the list of files confirmed deleted to the CMS.
     * @param deviceId
     * @param fileList
     * @throws MMException
     */
    public static void sendConfirmedFileList(int deviceId, String[] fileList) throws MMException
    {
        MediaOperationRequest req = new MediaOperationRequest();
        req.setDeviceId(deviceId);
        req.setOperation(MediaOperationRequest.OPERATION_SET);
        // The names are joined with commas. A null or empty array sends an empty attribute.
        req.setDeleteConfirmList(fileList);
        
        String reqDoc = req.generateRequestDoc();
        
        String respDoc = sendPostRequestToCMS(reqDoc);
        
        req.processResponseDoc(respDoc);
    }
    
    
    /**
     * Method that does the actual communication with the CMS
     * @param reqDoc
     * @return
     * @throws MMException
     */
    private static String sendPostRequestToCMS(String reqDoc) throws MMException
    {
        logger.debug("Sending ReqDoc to CMS: " + reqDoc);

        // A new client is created per call. The finally block releases the connection on success
        // and on every failure path.
        HttpClient client = new HttpClient();
        PostMethod method = new PostMethod(url);

        method.setRequestHeader(new Header("Content-Type", "text/xml"));
        method.setRequestHeader(new Header("client", "mmm"));
        method.setRequestEntity(new StringRequestEntity(reqDoc));

        try {
            int status = client.executeMethod(method);

            // Any status other than 200 is an error, including other 2xx codes. This MMException
            // is caught just below and wrapped again.
            if (status != HttpStatus.SC_OK) {
                logger.info("CMS Request " + reqDoc + " failed with status: " + status);
                throw new MMException("CMS Post Request failed with status: " + status);
            }

            // The body is read completely before the finally block releases the connection.
            String resp = parseISToString(method.getResponseBodyAsStream());

            logger.debug("Received Resp from CMS: " + resp);

            return resp;

        }
        catch (Exception e) {
            // Every failure, including the non-200 case above, reaches the caller as an
            // MMException.
            logger.error("Exception in CMS request for: " + reqDoc, e);
            throw new MMException(e);
        }
        finally {
            logger.debug("releasing connnection");
            method.releaseConnection();
        }
        
    	
    }
    
	/**
	 * Reads the contents of input stream into a string
	 */
	public static String parseISToString(InputStream is) throws Exception{
   	 
		// Reads to end of stream in 4096-byte chunks and decodes the whole as UTF-8, the
		// encoding that the request declares. The stream is not closed here.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		try {
			for (int n; (n = is.read(b)) != -1;) {
			    out.write(b, 0, n);
			}
		} catch (IOException e) {
			logger.error("Exception in CMS request for: parsing input stream", e );
			throw e;
		}
		return out.toString("UTF-8");
}

} // End class
