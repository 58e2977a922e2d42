/*
 * Declares a single no-argument action hook, onAction.
 */
package com.mellerex.ad;

public abstract interface Callback {
  public abstract void onAction();
}
