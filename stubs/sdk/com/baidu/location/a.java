// Stand-in for Baidu's location SDK result (com.baidu.location.a): a position, with b.b its address (the city).
package com.baidu.location;

public final class a {

	/** The address; b.b holds its text. */
	public final AddressInfo b;
	private final double latitude;
	private final double longitude;

	a(double latitude, double longitude, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.b = new AddressInfo(address);
	}

	/** Latitude in degrees. */
	public double b() {
		return latitude;
	}

	/** Longitude in degrees. */
	public double c() {
		return longitude;
	}

	public static final class AddressInfo {
		public final String b;

		AddressInfo(String b) {
			this.b = b;
		}
	}
}
