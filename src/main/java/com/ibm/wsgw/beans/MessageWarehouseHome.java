package com.ibm.wsgw.beans;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * <p>Home interface of the message warehouse session bean.
 */
public interface MessageWarehouseHome extends EJBHome {

  MessageWarehouse create() throws CreateException, RemoteException;
}
