package com.mm.cmsapi;

/**
 * Helper class to store the allocated and played minutes for this device.
 */
class PlayTime 
{
    /**
     * -1 means the reply did not supply the value. The fields are package-private, so code in this
     * package can also read them directly.
     */
    int allocMins;
    int playMins;

    public PlayTime() 
    {
        allocMins  = -1;
        playMins   = -1;
    }

    public void setAllocatedMins(int mins) 
    {
        allocMins = mins;
    }
    
    public void setPlayedMins(int mins) 
    {
        playMins = mins;
    }

    public int getAllocatedMins() 
    {
        return allocMins;
    }
    
    public int getPlayedMins() 
    {
        return playMins;
    }
}
