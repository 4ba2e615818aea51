/*
 * Stand-in for the gateway core's ExceptionHandler session bean, which is
 * not rebuilt: the real one decides by the gateway's configured policies.
 * This one always answers action 1 with a SOAP fault made from the
 * exception: fault code, fault string, and a detail part naming the
 * exception's class.
 */
package com.ibm.wsgw.standin;

import com.ibm.wsgw.beans.ExceptionAction;

import org.apache.wsif.WSIFRequest;
import org.apache.wsif.base.WSIFDefaultMessage;

public class ExceptionHandlerStandIn {

  public ExceptionAction handleException(String channelName, String gatewayServiceName, String operationName, String originator, WSIFRequest request, Exception exc) {
    WSIFDefaultMessage faultMessage = new WSIFDefaultMessage();
    faultMessage.setObjectPart("org.apache.wsif.soap.fault.code", "SOAP-ENV:Server");
    faultMessage.setObjectPart("org.apache.wsif.soap.fault.string", exc.toString());
    faultMessage.setObjectPart("exception", exc.getClass().getName());
    return new ExceptionAction(1, faultMessage);
  }
}
