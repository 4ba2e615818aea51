package com.ibm.wsgw.channels.apachesoap;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;
import com.ibm.wsgw.WSGWUtils;
import com.ibm.wsgw.channels.DeployServlet;
import com.ibm.wsgw.trace.Trace;
import com.ibm.wsgw.trace.TraceConstants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.soap.server.DeploymentDescriptor;
import org.apache.soap.server.ServiceManager;
import org.apache.soap.server.http.ServerHTTPUtils;

/**
 * <p>Servlet to deploy and undeploy Web services.
 */
public class ApacheSOAPDeployServlet extends DeployServlet implements TraceConstants {
  public static final String copyright = " Materials - Property of IBM " +
                                         "   (c) Copyright IBM Corp. 2001, 2002 All Rights Reserved. " +
                                         "   US Government Users Restricted Rights - Use, duplication or " +
                                         "   disclosure restricted by GSA ADP Schedule Contract with " +
                                         "   IBM Corp. " +
                                         "   ";

  public static final String CHANNEL_CONTEXT_NAME = "wsgwsoap.channelname";
  public static final String CHANNEL_FILE_NAME = "wsgwsoap.channelname.cfg";

  /**
   * Trace logger
   */
  private static final RASTraceLogger m_traceLogger = Trace.createRASTraceLogger("IBM", "WebSphere", "WebServices Gateway", ApacheSOAPDeployServlet.class, "WebServices Gateway Trace Loggers");

  /**
   * Message logger
   */
  private static final RASMessageLogger m_msgLogger = Trace.createRASMessageLogger("IBM", "WebSphere", "WebServices Gateway", ApacheSOAPDeployServlet.class, "com.ibm.wsgw.ras.WSGWMessages");

  /**
   * Deploys a Web service to Apache SOAP and passes its properties on
   * to the provider.
   *
   * @exception   ServletException Thrown if there is a servlet error.
   * @exception   IOException  Thrown if there is an I/O error.
   */
  protected void deploy(HttpServletRequest request, HttpServletResponse response, String serviceDescriptor, Properties javaProps) throws ServletException, IOException {
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.entry(4L, this, "deploy", new Object[] { request, response, serviceDescriptor, javaProps });
    }
    
    // convert the descriptor to a deployment descriptor
    DeploymentDescriptor dd = DeploymentDescriptor.fromXML(new StringReader(serviceDescriptor));
    
    // get the Apache SOAP service manager
    ServiceManager apacheSoapSvcMgr = ServerHTTPUtils.getServiceManagerFromContext(getServletContext());
    
    try {
      apacheSoapSvcMgr.deploy(dd);
      
      String id = dd.getID();
      String serviceID = id.substring(id.lastIndexOf('#') + 1);
      
      // set the properties on the provider after it is deployed
      WSGWRPCJavaProvider.servicePropertiesChanged(serviceID, javaProps);
      
      response.getWriter().println("OK");
    }
    catch (Exception e) {
      response.getWriter().println("Error deploying service to Apache SOAP: " + e);
      if (m_traceLogger.isLoggable(8L)) {
        m_traceLogger.exception(8L, this, "deploy", e);
      }
    }
    
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.exit(4L, this, "deploy");
    }
  }

  /**
   * Undeploys a Web service from Apache SOAP.
   *
   * @exception   ServletException Thrown if there is a servlet error.
   * @exception   IOException  Thrown if there is an I/O error.
   */
  protected void undeploy(HttpServletRequest request, HttpServletResponse response, String serviceName, String namespace) throws ServletException, IOException {
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.entry(4L, this, "undeploy", new Object[] { request, response, serviceName, namespace });
    }
    
    // get the Apache SOAP service manager
    ServiceManager apacheSoapSvcMgr = ServerHTTPUtils.getServiceManagerFromContext(getServletContext());
    
    try {
      // construct the Apache SOAP service ID
      String apacheServiceID = namespace + '#' + serviceName;
      
      // ask Apache SOAP to undeploy the service
      apacheSoapSvcMgr.undeploy(apacheServiceID);
      
      response.getWriter().println("OK");
    }
    catch (Exception e) {
      response.getWriter().println("Error undeploying service from Apache SOAP: " + e);
    }
    
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.exit(4L, this, "undeploy", new Object[] { request, response });
    }
 }

  /**
   * Sets the channel name of the SOAP channel.
   *
   * @exception   ServletException Thrown if there is a servlet error.
   * @exception   IOException  Thrown if there is an I/O error.
   */
  protected void setChannelName(HttpServletRequest request, HttpServletResponse response, String channelName) throws ServletException, IOException {
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.entry(4L, this, "setChannelName", new Object[] { request, response, channelName });
    }
    setChannelName(getServletContext(), channelName);
    response.getWriter().println("OK");
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.exit(4L, this, "setChannelName");
    }
  }

  /**
   * Called when the properties for a service have been changed.  This is 
   * used to modify the Java properties.
   *
   * @exception   ServletException Thrown if there is a servlet error.
   * @exception   IOException  Thrown if there is an I/O error.
   */
  protected void servicePropertiesChanged(HttpServletRequest request, HttpServletResponse response, String serviceName, Properties javaProps) throws ServletException, IOException {
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.entry(4L, this, "servicePropertiesChanged", new Object[] { request, response, serviceName, javaProps });
    }
    WSGWRPCJavaProvider.servicePropertiesChanged(serviceName, javaProps);

    response.getWriter().println("OK");
    
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.exit(4L, this, "servicePropertiesChanged");
    }
  }
  
  /**
   * Sets the channel name.
   *
   * @exception   IOException  Thrown if there is an I/O error.
   */
  static void setChannelName(ServletContext context, String channelName) throws IOException {
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.entry(4L, null, "setChannelName", new Object[] { context, channelName });
    }
    
    // Persist the name to the configuration file
    ObjectOutputStream configOut = 
      new ObjectOutputStream(
        new FileOutputStream(
          WSGWUtils.getFileFromNameAndContext(CHANNEL_FILE_NAME, context)));
    
    configOut.writeObject(channelName);
    configOut.close();
    
    // Set an attribute on the servlet context
    context.setAttribute(CHANNEL_CONTEXT_NAME, channelName);
    
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.exit(4L, null, "setChannelName");
    }
  }

  /**
   * Gets the channel name.
   *
   * @exception   IOException  Thrown if there is an I/O error.
   */
  static String getChannelName(ServletContext context) throws IOException {
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.entry(4L, null, "getChannelName", new Object[] { context });
    }

    String channelName = 
      (String) context.getAttribute(CHANNEL_CONTEXT_NAME);
      
    if (channelName == null) {
      // not in the context yet, read it from the configuration file
      try {
        ObjectInputStream configIn =
            new ObjectInputStream(
              new FileInputStream(
                WSGWUtils.getFileFromNameAndContext(CHANNEL_FILE_NAME, context)));
        
        channelName = (String) configIn.readObject();
        configIn.close();
      }
      catch (ClassNotFoundException exc) {
        if (m_traceLogger.isLoggable(8L)) {
          m_traceLogger.exception(8L, ApacheSOAPDeployServlet.class, " getChannelName ", exc);
        }
      }
    }

    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.exit(4L, null, "getChannelName", new Object[] { channelName });
    }
    
    return channelName;
 }
}
