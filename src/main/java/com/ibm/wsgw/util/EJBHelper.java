package com.ibm.wsgw.util;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;
import com.ibm.wsgw.WSGWException;
import com.ibm.wsgw.trace.Trace;
import com.ibm.wsgw.trace.TraceConstants;

import javax.ejb.EJBObject;

/**
 * Creates and removes the session beans of one home, found by its JNDI name.
 *
 */
public class EJBHelper implements TraceConstants {

    private WebSphereJNDIHelper jndiHelper;
    private String jndiName;
    private Class homeClass;
    private Object home = null;

   private static final RASTraceLogger m_traceLogger =
      Trace.createRASTraceLogger("IBM",
                                 "WebSphere",
                                 "WebServices Gateway",
                                 EJBHelper.class,
                                 "WebServices Gateway Trace Loggers");

   private static final RASMessageLogger m_msgLogger =
      Trace.createRASMessageLogger("IBM",
                                   "WebSphere",
                                   "WebServices Gateway",
                                   EJBHelper.class,
                                   "com.ibm.wsgw.ras.WSGWMessages");

    /**
     * constructor
     *
     * @param jndiHelper Helper that looks the home up
     * @param jndiName JNDI name of the home
     * @param homeClass Home interface, with a create() method
     */
    public EJBHelper(WebSphereJNDIHelper jndiHelper, String jndiName, Class homeClass) {
       this.jndiHelper = jndiHelper;
       this.jndiName = jndiName;
       this.homeClass = homeClass;
    }

    /**
     * Looks the home up.
     *
     * @throws WSGWException if nothing is bound under the JNDI name
     */
    public void locateHome() throws WSGWException {

       if (m_traceLogger.isLoggable(4L)) {
          m_traceLogger.entry(4L, this, "locateHome", new Object[] {jndiName});
       }

       try {
          home = jndiHelper.lookup(jndiName);
       }
       catch (Exception e) {
          throw new WSGWException("No home of " + homeClass.getName() + " is bound at " + jndiName, e);
       }

       if (m_traceLogger.isLoggable(4L)) {
          m_traceLogger.exit(4L, this, "locateHome");
       }
    }

    /**
     * Creates a session bean through the create() method of the home,
     * looking the home up first if it is not found yet.
     *
     * @return the remote interface of the new bean
     * @throws WSGWException if the home can't be found or the bean created
     */
    public Object createSession() throws WSGWException {

       if (m_traceLogger.isLoggable(4L)) {
          m_traceLogger.entry(4L, this, "createSession", new Object[] {jndiName});
       }

       if (home == null) {
          locateHome();
       }

       Object session;
       try {
          session = homeClass.getMethod("create").invoke(home);
       }
       catch (Exception e) {
          throw new WSGWException("No session bean could be created at " + jndiName, e);
       }

       if (m_traceLogger.isLoggable(4L)) {
          m_traceLogger.exit(4L, this, "createSession");
       }

       return session;
    }

    /**
     * Removes a session bean.
     *
     * @param session the bean, or null when none was created
     * @throws WSGWException if the bean can't be removed
     */
    public void remove(Object session) throws WSGWException {
       if (session != null) {
          try {
             ((EJBObject) session).remove();
          }
          catch (Exception e) {
             throw new WSGWException("The session bean could not be removed at " + jndiName, e);
          }
       }
    }

}
