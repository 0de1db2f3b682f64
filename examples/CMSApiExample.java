import com.mm.cmsapi.CMSApi;

import java.util.Arrays;

/**
 * A caller of the library: sets the CMS URL, then makes a few calls and prints what comes back.
 * Run: java -cp "target/classes:target/lib/*" examples/CMSApiExample.java CMS_URL DEVICE_ID
 */
public class CMSApiExample
{
    public static void main(String[] args) throws Exception
    {
        CMSApi.setCMSUrl(args[0]);
        int deviceId = Integer.parseInt(args[1]);

        System.out.println("allocated space: " + CMSApi.getAllocatedSpace(deviceId));
        CMSApi.sendDiskUsage(deviceId, 1000000, 2000000);
        CMSApi.sendPlayedMins(deviceId, 30);
        System.out.println("allocated and played minutes: " + Arrays.toString(CMSApi.getPlayMins(deviceId)));
        System.out.println("media: " + CMSApi.syncMediaData(deviceId));

        String[] deleted = CMSApi.getDeletedFileList(deviceId);
        System.out.println("deleted on the CMS: " + Arrays.toString(deleted));
        CMSApi.sendConfirmedFileList(deviceId, deleted);
        System.out.println("deleted after confirming: " + Arrays.toString(CMSApi.getDeletedFileList(deviceId)));
    }
}
