/*
 * Stand-in for Apache WSIF 2.0's WSIFResponse; no registry serves WSIF.
 * The response of an operation of a service: its outgoing message, or a
 * fault message when it is a fault, and its context message.
 */
package org.apache.wsif;

import javax.xml.namespace.QName;

public class WSIFResponse {
  private final QName serviceID;
  private String operationName;
  private WSIFMessage outgoingMessage;
  private WSIFMessage faultMessage;
  private boolean isFault = false;
  private WSIFMessage contextMessage;

  public WSIFResponse(QName serviceID) {
    this.serviceID = serviceID;
  }

  public QName getServiceID() {
    return serviceID;
  }

  public String getOperationName() {
    return operationName;
  }

  public void setOperationName(String operationName) {
    this.operationName = operationName;
  }

  public WSIFMessage getOutgoingMessage() {
    return outgoingMessage;
  }

  public void setOutgoingMessage(WSIFMessage outgoingMessage) {
    this.outgoingMessage = outgoingMessage;
  }

  public WSIFMessage getFaultMessage() {
    return faultMessage;
  }

  public void setFaultMessage(WSIFMessage faultMessage) {
    this.faultMessage = faultMessage;
  }

  public boolean getIsFault() {
    return isFault;
  }

  public void setIsFault(boolean isFault) {
    this.isFault = isFault;
  }

  public WSIFMessage getContextMessage() {
    return contextMessage;
  }

  public void setContextMessage(WSIFMessage contextMessage) {
    this.contextMessage = contextMessage;
  }
}
