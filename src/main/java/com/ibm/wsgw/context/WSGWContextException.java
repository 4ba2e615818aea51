package com.ibm.wsgw.context;

/**
 * <p>Exception of a gateway request context.
 */
public class WSGWContextException extends Exception {

  public WSGWContextException(String message) {
    super(message);
  }
}
