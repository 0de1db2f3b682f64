/*
 * Holds the allocated and used space read from a disk usage reply. Both start at -1, which
 * CMSApi.getAllocatedSpace treats as meaning the reply carried no allocated space.
 */
package com.mm.cmsapi;

/**
 * Helper class to store the disk usage info.
 */
class DiskUsage 
{
    private long allocSpace;
    private long usedSpace;
    
    public DiskUsage() 
    {
        allocSpace = -1;
        usedSpace = -1;
    }
    
    public long getAllocSpace() 
    {
        return allocSpace;
    }
    
    public long getUsedSpace() 
    {
        return usedSpace;
    }
    
    public void setAllocSpace(long aSpace) 
    {
        allocSpace = aSpace;
    }
    
    public void setUsedSpace(long uSpace)
    {
        usedSpace = uSpace;
    }
}
