package com.ibm.wsgw.trace;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;

/**
 * <p>Makes the trace and message loggers of the gateway's classes, each
 * named after the class it logs for.
 */
public class Trace {

  /**
   * Creates the trace logger of a class.
   */
  public static RASTraceLogger createRASTraceLogger(String organization, String product, String component, Class loggedClass, String group) {
    return new RASTraceLogger(loggedClass.getName());
  }

  /**
   * Creates the message logger of a class, which takes the texts of its
   * messages from the named resource bundle.
   */
  public static RASMessageLogger createRASMessageLogger(String organization, String product, String component, Class loggedClass, String bundleName) {
    return new RASMessageLogger(loggedClass.getName(), bundleName);
  }
}
