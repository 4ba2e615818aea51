package com.ibm.wsgw.beans;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * <p>Home interface of the exception handler session bean.
 */
public interface ExceptionHandlerHome extends EJBHome {

  ExceptionHandler create() throws CreateException, RemoteException;
}
