/*
 * Runs when activation finishes, and does nothing when it fails. On success it gathers device data
 * and hands it to BearingAgent.dispatchEvent. When LocationFetcher reports a stored key, it first
 * posts an address lookup, so the event is only sent after DeviceConfig.address is filled.
 */
package us.melretix.bearing;

import android.content.Context;

import us.melretix.bearing.core.ActivationCallback;
import us.melretix.bearing.core.AddressCallback;
import us.melretix.bearing.core.DeviceConfig;
import us.melretix.bearing.core.DeviceInfo;
import us.melretix.bearing.core.LocationFetcher;
import us.melretix.bearing.report.DeviceData;

final class ActivationListener implements ActivationCallback
{
	final Context context;

	ActivationListener(Context c)
	{
		this.context = c;
	}

	@Override
  public final void onActivationResult(boolean result)
  {
		if (result)
		{
			// The data is collected once, before the branch, and the callback captures it, so a
			// delayed send still carries the snapshot taken at activation.
			final DeviceData aData = DeviceInfo.collectDeviceData(context);
			if (LocationFetcher.hasBaiduAk(context))
			{
				DeviceConfig.baiduAk = LocationFetcher.getBaiduAk(context);
				BearingAgent.handler.post(new LocationFetcher(
            new AddressCallback() {
              @Override
              public final void onAddress(String address)
              {
                DeviceConfig.address = address;
                BearingAgent.dispatchEvent(context, aData);
              }
  	      }
        ));
			}
			else
			{
				BearingAgent.dispatchEvent(context, aData);
			}
		}
  }
}
