/*
 * Uncaught-exception handler that first saves the check time. It then turns the throwable into an
 * ExceptionEvent holding the stack trace, message and string form, and dispatches it through
 * BearingAgent. Finally it passes the exception to the handler it wraps.
 */
package us.melretix.bearing;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import us.melretix.bearing.report.ExceptionEvent;

final class CrashHandler implements Thread.UncaughtExceptionHandler
{
  final Context context;
  final Thread.UncaughtExceptionHandler defaultHandler;
  
  CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler)
  {
    this.context = context;
    this.defaultHandler = defaultHandler;
  }
  
  @Override
  public final void uncaughtException(Thread thread, Throwable ex)
  {
    BearingAgent.saveCheckTime(this.context);
    ExceptionEvent aEvent = new ExceptionEvent();
    StringWriter stringWriter = new StringWriter();
    ex.printStackTrace(new PrintWriter(stringWriter));
    aEvent.callstack = stringWriter.toString();
    // getMessage can return null, so title may be null, while exception still holds the class name
    // from toString.
    aEvent.title = ex.getMessage();
    aEvent.exception = ex.toString();
    BearingAgent.dispatchEvent(this.context, aEvent);
    // Delegating last keeps the platform's normal crash handling after the event is dispatched.
    // defaultHandler must therefore be non-null.
    this.defaultHandler.uncaughtException(thread, ex);
  }
}
