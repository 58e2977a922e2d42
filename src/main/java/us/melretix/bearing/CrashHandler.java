package us.melretix.bearing;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import us.melretix.bearing.report.ExceptionEvent;

final class CrashHandler implements Thread.UncaughtExceptionHandler
{
  final Context context;
  final Thread.UncaughtExceptionHandler defaultHandler;
  
  CrashHandler(Context paramContext, Thread.UncaughtExceptionHandler paramDefaultHandler)
  {
    this.context = paramContext;
    this.defaultHandler = paramDefaultHandler;
  }
  
  @Override
  public final void uncaughtException(Thread paramThread, Throwable paramThrowable)
  {
    BearingAgent.saveCheckTime(this.context);
    ExceptionEvent aEvent = new ExceptionEvent();
    StringWriter stringWriter = new StringWriter();
    paramThrowable.printStackTrace(new PrintWriter(stringWriter));
    aEvent.callstack = stringWriter.toString();
    aEvent.title = paramThrowable.getMessage();
    aEvent.exception = paramThrowable.toString();
    BearingAgent.dispatchEvent(this.context, aEvent);
    this.defaultHandler.uncaughtException(paramThread, paramThrowable);
  }
}
