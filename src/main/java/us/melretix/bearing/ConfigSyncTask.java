/*
 * Runnable that posts the given JSON message to the push API. Before sending, it fills the device
 * identifiers in DeviceConfig from the context if any of them is still null.
 */
package us.melretix.bearing;

import android.content.Context;

import us.melretix.bearing.core.DeviceConfig;
import us.melretix.bearing.core.DeviceInfo;
import us.melretix.bearing.core.HttpUtil;

final class ConfigSyncTask implements Runnable
{
	final Context context;

	final String message;

	ConfigSyncTask(Context c, String jsonObject)
	{
		this.context = c;
		this.message = jsonObject;
	}

	@Override
  public final void run()
  {
		// All four identifiers are reloaded together when any one is missing, so a partial set is
		// replaced as a whole.
		if (DeviceConfig.applicationId == null || DeviceConfig.clientKey == null || DeviceConfig.channel == null || DeviceConfig.udid == null)
		{
			DeviceConfig.applicationId = DeviceInfo.getApplicationId(context);
			DeviceConfig.clientKey = DeviceInfo.getClientKey(context);
			DeviceConfig.channel = DeviceInfo.getChannel(context);
			DeviceConfig.udid = DeviceInfo.getUdid(context);
		}
		HttpUtil.postJson("https://api.push.example/api/v2/", message);
  }
}
