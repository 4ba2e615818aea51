package com.ibm.wsgw.beans;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import org.apache.wsif.WSIFRequest;

/**
 * <p>Remote interface of the exception handler session bean, which decides
 * what a channel does with an exception raised by a request.
 */
public interface ExceptionHandler extends EJBObject {

  ExceptionAction handleException(String channelName, String gatewayServiceName, String operationName, String originator, WSIFRequest request, Exception exc) throws RemoteException;
}
