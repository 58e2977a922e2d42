/*
 * Callback through which ActivationChecker hands over the parsed activation flag.
 */
package us.melretix.bearing.core;

public interface ActivationCallback {
	public void onActivationResult(boolean result);
}
