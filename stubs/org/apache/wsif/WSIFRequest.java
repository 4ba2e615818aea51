/*
 * Stand-in for Apache WSIF 2.0's WSIFRequest; no registry serves WSIF.
 * A request to an operation of a service: its incoming message, and its
 * context message with what the channel passes on beside the parts.
 */
package org.apache.wsif;

import javax.xml.namespace.QName;

public class WSIFRequest {
  private final QName serviceID;
  private String operationName;
  private WSIFMessage incomingMessage;
  private WSIFMessage contextMessage;

  public WSIFRequest(QName serviceID) {
    this.serviceID = serviceID;
  }

  public void setOperationName(String operationName) {
    this.operationName = operationName;
  }

  public WSIFMessage getIncomingMessage() {
    return incomingMessage;
  }

  public void setIncomingMessage(WSIFMessage incomingMessage) {
    this.incomingMessage = incomingMessage;
  }

  public WSIFMessage getContextMessage() {
    return contextMessage;
  }

  public void setContextMessage(WSIFMessage contextMessage) {
    this.contextMessage = contextMessage;
  }
}
