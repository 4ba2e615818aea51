/*
 * Stand-in for the trace logger of IBM's RAS logging toolkit, which no
 * registry serves. It writes the trace to java.util.logging, to the logger
 * named after the traced class: types 4 (entry and exit) at FINER,
 * 8 (exceptions) at FINE, any other (16, trace) at FINEST.
 */
package com.ibm.ras;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RASTraceLogger {
  private final Logger logger;

  public RASTraceLogger(String name) {
    logger = Logger.getLogger(name);
  }

  public boolean isLoggable(long type) {
    return logger.isLoggable(level(type));
  }

  public void entry(long type, Object obj, String method) {
    entry(type, obj, method, null);
  }

  public void entry(long type, Object obj, String method, Object[] parms) {
    log(type, method, "ENTRY", parms);
  }

  public void exit(long type, Object obj, String method) {
    exit(type, obj, method, null);
  }

  public void exit(long type, Object obj, String method, Object[] result) {
    log(type, method, "RETURN", result);
  }

  public void trace(long type, Object obj, String method, String text) {
    trace(type, obj, method, text, null);
  }

  public void trace(long type, Object obj, String method, String text, Object[] parms) {
    log(type, method, text, parms);
  }

  public void exception(long type, Object obj, String method, Throwable exc) {
    logger.logp(level(type), logger.getName(), method, "THROW", exc);
  }

  private void log(long type, String method, String text, Object[] parms) {
    StringBuilder format = new StringBuilder(text);
    for (int i = 0; parms != null && i < parms.length; i++) {
      format.append(" {").append(i).append('}');
    }
    logger.logp(level(type), logger.getName(), method, format.toString(), parms);
  }

  private static Level level(long type) {
    return type == 4L ? Level.FINER : type == 8L ? Level.FINE : Level.FINEST;
  }
}
