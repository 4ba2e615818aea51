package com.ibm.wsgw.beans;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Timestamp;

import javax.ejb.EJBObject;

import org.apache.wsif.WSIFRequest;
import org.apache.wsif.WSIFResponse;

/**
 * <p>Remote interface of the message warehouse session bean, which keeps
 * the requests, responses and exceptions of audited gateway services.
 */
public interface MessageWarehouse extends EJBObject {

  void logRequest(String channelName, String originator, String gatewayServiceName, String operationName, Timestamp stamp, WSIFRequest request, Serializable[] details) throws RemoteException;

  void logResponse(String channelName, String destination, Timestamp stamp, WSIFResponse response, Serializable[] details) throws RemoteException;

  void logException(String channelName, String originator, String gatewayServiceName, String operationName, Timestamp stamp, WSIFRequest request, Throwable exception, Serializable[] details) throws RemoteException;
}
