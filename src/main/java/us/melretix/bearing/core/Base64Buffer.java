package us.melretix.bearing.core;

abstract class Base64Buffer {

	/**
	 * The decoded bits.
	 */
	public byte[] buffer;
	/**
	 * The number of valid bytes in {@code buffer}.
	 */
	public int length;

}
