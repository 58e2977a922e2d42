// Stand-in for Baidu's location SDK options (com.baidu.location.k): only the address option changes what the stand-in reports.
package com.baidu.location;

public final class k {

	String addrType;

	/** No meaning for the stand-in. */
	public void a() {
	}

	/** Coordinate type; the stand-in reports the device's coordinates as they are. */
	public void a(String coorType) {
	}

	/** "all" asks for the address with each result. */
	public void b(String addrType) {
		this.addrType = addrType;
	}

	/** No meaning for the stand-in. */
	public void b() {
	}

	/** No meaning for the stand-in. */
	public void c() {
	}
}
