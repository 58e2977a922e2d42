/*
 * Single-method callback interface through which implementers receive an address string.
 */
package us.melretix.bearing.core;

public interface AddressCallback {
	public void onAddress(String address);
}
