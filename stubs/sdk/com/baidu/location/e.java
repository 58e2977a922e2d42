// Stand-in for Baidu's location SDK client (com.baidu.location.e): reports the position Android's LocationManager last knew, with its city from Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class e {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private c listener;
	private k option;

	public e(Context context) {
		this.context = context;
	}

	/** Registers the listener that hears the results. */
	public void b(c listener) {
		this.listener = listener;
	}

	public void a(k option) {
		this.option = option;
	}

	/** Requests a fix; the listener hears it on the main thread. */
	public void b() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.a(locate());
				}
			}
		});
	}

	/** Stops: drops the requests not yet answered. */
	public void c() {
		handler.removeCallbacksAndMessages(null);
	}

	private a locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
					newest = fix;
				}
			}
		} catch (SecurityException ex) {
			return null;
		}
		if (newest == null) {
			return null;
		}
		String city = "";
		if (option != null && "all".equals(option.addrType)) {
			city = cityOf(newest);
		}
		return new a(newest.getLatitude(), newest.getLongitude(), city);
	}

	private String cityOf(Location fix) {
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
				return addresses.get(0).getLocality();
			}
		} catch (Exception ex) {
			// no geocoder or no network: no city
		}
		return "";
	}
}
