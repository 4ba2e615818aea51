package com.ibm.wsgw.beans;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * <p>Home interface of the gateway operation session bean.
 */
public interface GatewayOperationHome extends EJBHome {

  GatewayOperation create() throws CreateException, RemoteException;
}
