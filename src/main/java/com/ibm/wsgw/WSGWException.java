package com.ibm.wsgw;

/**
 * <p>Exception of the Web Services Gateway.
 */
public class WSGWException extends Exception {

  public WSGWException(String message, Throwable cause) {
    super(message, cause);
  }
}
