/*
 * Wraps android.util.Log for the tag and priority held in each instance; the auth check also needs
 * ro.secure equal to "0" and the tag plus "-auth" loggable.
 */
package com.mellerex.ad;

import android.os.SystemProperties;
import android.util.Log;

final class AdLog {
  String tag;
  int priority;

  static void println(AdLog log, String message) {
    Log.println(log.priority, log.tag, message);
  }

  static boolean isLoggable(AdLog log) {
    return Log.isLoggable(log.tag, log.priority);
  }

  // Auth logging is only allowed on non-secure builds
  static boolean isAuthLoggable(AdLog log) {
    return "0".equals(SystemProperties.get("ro.secure"))
        && Log.isLoggable(log.tag + "-auth", log.priority);
  }
}
