package com.ibm.wsgw.util;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;
import com.ibm.wsgw.beans.ExceptionAction;
import com.ibm.wsgw.beans.ExceptionHandler;
import com.ibm.wsgw.beans.ExceptionHandlerHome;
import com.ibm.wsgw.trace.Trace;
import com.ibm.wsgw.trace.TraceConstants;

import java.io.Serializable;

import org.apache.wsif.WSIFRequest;
import org.apache.wsif.WSIFResponse;

/**
 * Simple interface for using Exception Handler from gateway service.
 * 
 */
public class ExceptionHandlerHelper implements TraceConstants {

   public static final String copyright =
     " Materials - Property of IBM    "
   + "(c) Copyright IBM Corp. 2001, 2002 All Rights Reserved.    "
   + "US Government Users Restricted Rights - Use, duplication or    "
   + "disclosure restricted by GSA ADP Schedule Contract with    "
   + "IBM Corp.    ";

    private WebSphereJNDIHelper jndiHelper = new WebSphereJNDIHelper();
    private MessageWarehouseHelper msgWarehouseHelper = null;
    private EJBHelper exceptionHandlerEJBHelper;
    private boolean exceptionHandlerOK = true;

   private static final RASTraceLogger m_traceLogger =
      Trace.createRASTraceLogger("IBM",
                                 "WebSphere",
                                 "WebServices Gateway",
                                 ExceptionHandlerHelper.class,
                                 "WebServices Gateway Trace Loggers");

   private static final RASMessageLogger m_msgLogger =
      Trace.createRASMessageLogger("IBM",
                                   "WebSphere",
                                   "WebServices Gateway",
                                   ExceptionHandlerHelper.class,
                                   "com.ibm.wsgw.ras.WSGWMessages");

    /**
     * constructor
     */
    public ExceptionHandlerHelper(MessageWarehouseHelper msgHelper) {

       if (m_traceLogger.isLoggable(4L)) {
          m_traceLogger.entry(4L, this, "ExceptionHandlerHelper");
       }

       msgWarehouseHelper = msgHelper;

       try {

          exceptionHandlerEJBHelper =
                new EJBHelper(jndiHelper, "websphere/WSGW/ExceptionHandler", ExceptionHandlerHome.class);
          exceptionHandlerEJBHelper.locateHome();

       }

       catch (Throwable t)

       {
          exceptionHandlerOK = false;
          m_msgLogger.message(
            1L,
            this,
            "ExceptionHandlerHelper",
            "WSGW0090I_key");
       }

       if (m_traceLogger.isLoggable(4L)) {
          m_traceLogger.exit(4L, this, "ExceptionHandlerHelper");
       }

    }

    /**
     * Handle exception delegating to the ExceptionHandler if configured
     * and available.
     *
     * @param channelName Name of transport channel
     * @param gatewayServiceName Name of gateway service
     * @param operationName Name of operation
     * @param originator Originator of the request
     * @param audited Is logging auditing enabled for this gateway service
     * @param requestMessage Request message context
     * @param responseMessage Response message context
     * @param exc exception to be processed
     * @throws Exception Rethrows exc or makes it a web service exception
     */
    public void handleException (String channelName,
                                 String gatewayServiceName,
                                 String operationName,
                                 String originator,
                                 boolean audited,
                                 WSIFRequest requestMessage,
                                 WSIFResponse responseMessage,
                                 Exception exc) throws Exception {

       if (m_traceLogger.isLoggable(4L)) {
          m_traceLogger.entry (
            4L,
            this,
            "handleException",
            new Object[] {channelName, gatewayServiceName, operationName, originator, new Boolean(audited), requestMessage, exc});
       }

       if (m_traceLogger.isLoggable(16L)) {
          m_traceLogger.trace (
               16L, this, "handleException", "ExceptionHandlerOK", new Object[] {new Boolean(exceptionHandlerOK)});
       }

       if (exceptionHandlerOK) {

          Object eh = null;

          try {

             eh = exceptionHandlerEJBHelper.createSession();
             ExceptionAction action =
                   ((ExceptionHandler) eh).handleException(channelName,
                                                           gatewayServiceName,
                                                           operationName,
                                                           originator,
                                                           requestMessage,
                                                           exc);

             switch (action.getAction()) {

                case 3:

                   logException(channelName, originator, gatewayServiceName, operationName, requestMessage, exc);

                   // fall through to final action
                case 2:
                   throw exc;

                case 1:

                   if (responseMessage != null) {

                      // Create fault message and populate as a response message
                      responseMessage.setFaultMessage(action.getFaultMessage());
                      responseMessage.setIsFault(true);
                      break;

                   }

                   // no response is possible, so rethrow
                   throw exc;

                default:

                // do nothing (ie. continue with processing)

             }

          }

          finally {

             exceptionHandlerEJBHelper.remove(eh);

          }

          if (m_traceLogger.isLoggable(4L)) {
             m_traceLogger.exit(
               4L,
               this,
               "handleException");
          }

       } else {

          // log the exception only if audited is requested
          if (audited) {
             logException(channelName, originator, gatewayServiceName, operationName, requestMessage, exc);
          }

          throw exc;

       }

}

    /**
     * Execute the logging.
     *
     * @param channelName Name of transport channel
     * @param originator Originator of the request
     * @param gatewayServiceName Name of gateway service
     * @param operationName Name of operation
     * @param request Request message context
     * @param exception exception to be processed
     */
    void logException (String channelName,
                       String originator,
    		           String gatewayServiceName,
                       String operationName,
                       WSIFRequest request,
                       Throwable exception) {

    if (m_traceLogger.isLoggable(4L)) {
       m_traceLogger.entry (
          4L,
          this,
          "logException",
          new Object[] {channelName, originator, gatewayServiceName, operationName, request, exception});
    }

       msgWarehouseHelper.logException(channelName, originator, gatewayServiceName, operationName, request, exception, new Serializable[] {});

       if (m_traceLogger.isLoggable(4L)) {
          m_traceLogger.exit (
            4L,
            this,
            "logException");
       }
    }



}
