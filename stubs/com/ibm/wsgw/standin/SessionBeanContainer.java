/*
 * Stand-in for the EJB container of the gateway's host (WebSphere), which
 * is not rebuilt. A home made here is what the host's naming binds (see
 * stubs/jetty-env.xml): its create() gives a session object whose remote
 * methods run the same-named public methods of the bean, a plain object;
 * remove() ends the session. The other EJBObject and EJBHome methods are
 * not served.
 */
package com.ibm.wsgw.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SessionBeanContainer implements InvocationHandler {
  private final Object bean;

  private SessionBeanContainer(Object bean) {
    this.bean = bean;
  }

  /**
   * Makes a home of the named home interface for sessions on the bean.
   */
  public static Object home(String homeInterface, Object bean) throws ClassNotFoundException {
    ClassLoader loader = bean.getClass().getClassLoader();
    return Proxy.newProxyInstance(loader, new Class[] { Class.forName(homeInterface, false, loader) }, new SessionBeanContainer(bean));
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    if (method.getName().equals("create")) {
      Class remoteInterface = method.getReturnType();
      return Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class[] { remoteInterface }, this);
    }
    if (method.getName().equals("remove") && args == null) {
      return null;
    }
    try {
      // Unlike a real container, a method the bean lacks, such as getHandle, fails with
      // UndeclaredThrowableException.
      return bean.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(bean, args);
    }
    catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }
}
