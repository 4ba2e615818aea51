/*
 * Stand-in for the message logger of IBM's RAS logging toolkit, which no
 * registry serves. It looks each message key up in the resource bundle
 * named when it was made, formats the arguments into the text, and writes
 * it to java.util.logging: type 4 (error) at SEVERE, others at INFO.
 */
package com.ibm.ras;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RASMessageLogger {
  private final Logger logger;
  private final String bundleName;

  public RASMessageLogger(String name, String bundleName) {
    this.logger = Logger.getLogger(name);
    this.bundleName = bundleName;
  }

  public void message(long type, Object obj, String method, String key) {
    message(type, obj, method, key, null);
  }

  public void message(long type, Object obj, String method, String key, Object[] parms) {
    String text = MessageFormat.format(ResourceBundle.getBundle(bundleName).getString(key), parms);
    logger.logp(type == 4L ? Level.SEVERE : Level.INFO, logger.getName(), method, text);
  }
}
