package com.ibm.wsgw.beans;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.EJBObject;

import org.apache.wsif.WSIFRequest;
import org.apache.wsif.WSIFResponse;

/**
 * <p>Remote interface of the gateway operation session bean, which carries
 * the requests of the channels to their gateway services.
 */
public interface GatewayOperation extends EJBObject {

  /**
   * Gets the properties of a gateway service, such as "audited".
   */
  Properties getServiceProperties(String serviceName) throws RemoteException;

  /**
   * Processes a request to a gateway service and gives its response.
   */
  WSIFResponse process(WSIFRequest request, WSIFResponse response) throws RemoteException;
}
