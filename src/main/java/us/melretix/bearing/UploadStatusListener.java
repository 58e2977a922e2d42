/*
 * Upload status callback that sends freshly collected device data when the status is 424 or 433,
 * and ignores every other status.
 */
package us.melretix.bearing;

import android.content.Context;

import us.melretix.bearing.core.DeviceInfo;
import us.melretix.bearing.core.UploadCallback;

final class UploadStatusListener implements UploadCallback
{
	final Context context;

	UploadStatusListener(Context c)
	{
		this.context = c;
	}

	
	@Override
  public final void onStatus(int status)
  {
	  // Both handled codes take the same action, collecting the data anew at the time of the call.
	  switch (status)
    {
      case 424:
      	BearingAgent.dispatchEvent(context, DeviceInfo.collectDeviceData(context));
        break;
        
      case 433:
      	BearingAgent.dispatchEvent(context, DeviceInfo.collectDeviceData(context));
      	break;
    }
  }
}
