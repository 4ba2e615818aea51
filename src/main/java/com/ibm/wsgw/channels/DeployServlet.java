package com.ibm.wsgw.channels;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;
import com.ibm.wsgw.trace.Trace;
import com.ibm.wsgw.trace.TraceConstants;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Servlet to deploy and undeploy Web services.
 */
public abstract class DeployServlet extends HttpServlet implements TraceConstants {
  public static final String copyright = " Materials - Property of IBM " +
                                         "   (c) Copyright IBM Corp. 2001, 2002 All Rights Reserved. " +
                                         "   US Government Users Restricted Rights - Use, duplication or " +
                                         "   disclosure restricted by GSA ADP Schedule Contract with " +
                                         "   IBM Corp. " +
                                         "   ";

  /**
   * Trace logger
   */
  private static final RASTraceLogger m_traceLogger = Trace.createRASTraceLogger("IBM", "WebSphere", "WebServices Gateway", DeployServlet.class, "WebServices Gateway Trace Loggers");

  /**
   * Message logger
   */
  private static final RASMessageLogger m_msgLogger = Trace.createRASMessageLogger("IBM", "WebSphere", "WebServices Gateway", DeployServlet.class, "com.ibm.wsgw.ras.WSGWMessages");

  /**
   * Generates output to indicate that the action was performed properly
   * or not.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.entry(4L, this, "doPost", new Object[] { request, response });
    }
    
    if (m_traceLogger.isLoggable(16L))
      m_traceLogger.trace(16L, this, "doPost", "Deployment servlet called.");

    response.setContentType("text/html");

    // determine what is being done in this call
    String deploy, undeploy, admin, props, serviceName;
    
    admin = request.getParameter("check");
    if (admin != null) {
      if (m_traceLogger.isLoggable(16L))
        m_traceLogger.trace(16L, this, "doPost", "Checking servlet");
      
      // just check the servlet
      check(request, response);
    }
    else {
      deploy = request.getParameter("deploy");
      if (deploy != null) {
        if (m_traceLogger.isLoggable(16L))
          m_traceLogger.trace(16L, this, "doPost", "Deploying service");
        
        // Convert string into properties
        Properties javaProps = new Properties();

        // get the deployment descriptor
        deploy = stringToProperties(deploy, javaProps);

        // have the subclass deploy
        deploy(request, response, deploy, javaProps);
      }
      else {
        undeploy = request.getParameter("undeploy");
        if (undeploy != null) {
          if (m_traceLogger.isLoggable(16L))
            m_traceLogger.trace(16L, this, "doPost", "Undeploying service", new Object[] { undeploy });

          // the name of the service is passed here
          String namespace = request.getParameter("namespace");
          undeploy(request, response, undeploy, namespace);
        }
        else {
          admin = request.getParameter("channelname");
          if (admin != null) {
            if (m_traceLogger.isLoggable(16L))
              m_traceLogger.trace(16L, this, "doPost", "Setting channel name to", new Object[] { admin });
            
            // set the name of the channel
            setChannelName(request, response, admin);
          }
          else {
            props = request.getParameter("props");
            serviceName = request.getParameter("service");
            if (props != null && serviceName != null) {
              if (m_traceLogger.isLoggable(16L))
                m_traceLogger.trace(16L, this, "doPost", "Properties changed", new Object[] { serviceName, props });
              
              // convert the properties string and pass it on
              Properties javaProps = new Properties();
              stringToProperties(props, javaProps);
            
              servicePropertiesChanged(request, response, serviceName, javaProps);
            }
            else {
              // user didn't give us anything we recognize
              response.getWriter().println("Error: invalid servlet invocation");
            }
          }
        }
      }
    }
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.exit(4L, this, "doPost");
    }
    
 }

  /**
   * Calls doPost.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.entry(4L, this, "doGet", new Object[] { request, response });
    }
    doPost(request, response);
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.exit(4L, this, "doGet");
    }
  }
  

  /**
   * Simple method to verify that the servlet is responding.
   */
  protected void check(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.entry(4L, this, "check", new Object[] { request, response });
    }
    response.getWriter().println("OK");
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.exit(4L, this, "check");
    }
  }

  /**
   * Deploys a Web service.
   *
   * @exception   ServletException Thrown if there is a servlet error.
   * @exception   IOException  Thrown if there is an I/O error.
   */
  protected abstract void deploy(HttpServletRequest request, HttpServletResponse response, String serviceDescriptor, Properties javaProps) throws ServletException, IOException;

  /**
   * Undeploys a Web service.
   *
   * @exception   ServletException Thrown if there is a servlet error.
   * @exception   IOException  Thrown if there is an I/O error.
   */
  protected abstract void undeploy(HttpServletRequest request, HttpServletResponse response, String serviceName, String namespace) throws ServletException, IOException;

  /**
   * Sets the channel name of the SOAP channel.
   *
   * @exception   ServletException Thrown if there is a servlet error.
   * @exception   IOException  Thrown if there is an I/O error.
   */
  protected abstract void setChannelName(HttpServletRequest request, HttpServletResponse response, String channelName) throws ServletException, IOException;

  /**
   * Called when the properties for a service have been changed.  This is 
   * used to modify the Java properties.
   *
   * @exception   ServletException Thrown if there is a servlet error.
   * @exception   IOException  Thrown if there is an I/O error.
   */
  protected abstract void servicePropertiesChanged(HttpServletRequest request, HttpServletResponse response, String serviceName, Properties javaProps) throws ServletException, IOException;
  
  /**
   * Gets a Properties object from a string of name-value pairs
   * (technically on property per line) in the following format:
   *
   * propname1
   * propvalue1
   * propname2
   * propvalue2
   * ...
   *
   * The remainder of the string after the pairs, without its first
   * character, is returned.
   */
  public String stringToProperties(String nameValuePairs, Properties javaProps) {
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.entry(4L, this, "stringToProperties", new Object[] { nameValuePairs });
    }
    int index = nameValuePairs.indexOf("\n");
    String name, value;

    while (index > 0) {
      name = nameValuePairs.substring(0, index);
      index++;
      value = nameValuePairs.substring(index, (index = nameValuePairs.indexOf("\n", index)));
      javaProps.setProperty(name, value);
      nameValuePairs = nameValuePairs.substring(index+1);
      index = nameValuePairs.indexOf("\n");
    }

    // drop the leading newline character left before the remainder
    nameValuePairs = nameValuePairs.substring(1);

    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.exit(4L, this, "stringToProperties", new Object[] { javaProps, nameValuePairs });
    }
        
    return nameValuePairs;
  }
}
