/*
 * Self-rescheduling task. Each run uploads the cache, then posts itself again on
 * BearingAgent.handler after the stored interval.
 */
package us.melretix.bearing;

import android.content.Context;
import android.content.SharedPreferences;

final class UploadCacheTask implements Runnable
{
	final Context context;

	UploadCacheTask(Context c)
	{
		this.context = c;
	}

	
	@Override
  public final void run()
  {
		BearingAgent.uploadCache( context );
		SharedPreferences aPreferences = context.getSharedPreferences(
				"bearing_pref", Context.MODE_PRIVATE);
		// The interval is in seconds and defaults to 60. For example, a stored 30 gives a delay of
		// 30 × 1000 = 30000 ms.
		int aInterval = aPreferences.getInt("_interval", 60);
		BearingAgent.handler.postDelayed(this, aInterval * 1000);
  }
}
