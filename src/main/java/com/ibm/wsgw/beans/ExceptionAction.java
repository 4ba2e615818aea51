package com.ibm.wsgw.beans;

import java.io.Serializable;

import org.apache.wsif.WSIFMessage;

/**
 * <p>What the exception handler tells a channel to do with an exception.
 */
public class ExceptionAction implements Serializable {

  private final int action;
  private final WSIFMessage faultMessage;

  public ExceptionAction(int action, WSIFMessage faultMessage) {
    this.action = action;
    this.faultMessage = faultMessage;
  }

  /**
   * Gets the action: 0 go on, 1 answer with the fault message, 2 rethrow
   * the exception, 3 log the exception and rethrow it.
   */
  public int getAction() {
    return action;
  }

  /**
   * Gets the fault message to answer with.
   */
  public WSIFMessage getFaultMessage() {
    return faultMessage;
  }
}
