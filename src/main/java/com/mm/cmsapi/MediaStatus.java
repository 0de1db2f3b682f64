package com.mm.cmsapi;

/**
 * Helper class to store the status of the media.
 */
class MediaStatus 
{
    /**
     * Starts at 0, not -1 like the other helpers, so an absent Status reads as 0.
     */
    private long status;
    
    public MediaStatus() 
    {       
        status = 0;
    }
    
    public long getStatus() 
    {
        return status;
    }
    
    public void setStatus(long status) 
    {
        this.status = status;
    }
    
}
