/*
 * Records gateway requests, responses and exceptions in a message warehouse reached through an EJB
 * whose home is looked up once, in the constructor, under a fixed JNDI name. Each log method
 * checks the flag set by that lookup, stamps the current time, opens a fresh warehouse session,
 * forwards its arguments plus the stamp, and hands the session back to the EJB helper in a finally
 * block. Failures at lookup, logging or release go to the message logger rather than to the
 * caller, so gateway processing goes on when the warehouse is unavailable. Entry and exit are
 * traced only when the trace logger accepts the level.
 */
package com.ibm.wsgw.util;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;
import com.ibm.wsgw.WSGWException;
import com.ibm.wsgw.beans.MessageWarehouse;
import com.ibm.wsgw.beans.MessageWarehouseHome;
import com.ibm.wsgw.trace.Trace;
import com.ibm.wsgw.trace.TraceConstants;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.wsif.WSIFRequest;
import org.apache.wsif.WSIFResponse;

/**
 * Simple interface for using message warehouse from gateway service.
 * 
 */
public class MessageWarehouseHelper implements TraceConstants {

   public static final String copyright =
     " Materials - Property of IBM    "
   + "(c) Copyright IBM Corp. 2001, 2002 All Rights Reserved.    "
   + "US Government Users Restricted Rights - Use, duplication or    "
   + "disclosure restricted by GSA ADP Schedule Contract with    "
   + "IBM Corp.    ";

    /**
     * Passed to the EJB helper, which uses it to resolve the warehouse home.
     */
    private WebSphereJNDIHelper jndiHelper = new WebSphereJNDIHelper();
    /**
     * Assigned only in the constructor and shared by all three log methods for creating and
     * removing sessions.
     */
    private EJBHelper msgWarehouseEJBHelper = null;
    /**
     * Cleared when the home lookup fails and never set back to true, so a helper built while the
     * warehouse was unreachable skips logging for the rest of its life.
     */
    private boolean msgWarehouseOK = true;

   private static final RASTraceLogger m_traceLogger =
      Trace.createRASTraceLogger("IBM",
                                 "WebSphere",
                                 "WebServices Gateway",
                                 MessageWarehouseHelper.class,
                                 "WebServices Gateway Trace Loggers");

   private static final RASMessageLogger m_msgLogger =
      Trace.createRASMessageLogger("IBM",
                                   "WebSphere",
                                   "WebServices Gateway",
                                   MessageWarehouseHelper.class,
                                   "com.ibm.wsgw.ras.WSGWMessages");

    /**
     * constructor
     */
    public MessageWarehouseHelper() {

       // Checking the level first means the entry call is made only when the trace logger accepts
       // this level.
       if (m_traceLogger.isLoggable(4L)) {
          m_traceLogger.entry(4L, this, "MessageWarehouseHelper");
       }

       // Any failure while building the EJB helper or locating the home is caught below, so
       // constructing this class never throws.
       try {

          msgWarehouseEJBHelper =
                new EJBHelper(jndiHelper, "websphere/WSGW/MessageWarehouse", MessageWarehouseHome.class);
          // The home lookup happens here, so a missing or misconfigured warehouse is found at
          // construction rather than on the first log call.
          msgWarehouseEJBHelper.locateHome();

       }

       catch (Throwable t) {
          // Turns every later log call on this instance into a no-op apart from tracing.
          msgWarehouseOK = false;
          m_msgLogger.message(
            1L,
            this,
            "MessageWarehouseHelper",
            "WSGW0089I_key");
       }

       if (m_traceLogger.isLoggable(4L)) {
          m_traceLogger.exit(4L, this, "MessageWarehouseHelper");
       }

    }

    /**
     * Log the exception into the message warehouse
     *
     * @param channelName Name of transport channel
     * @param gatewayServiceName Name of gateway service
     * @param operationName Name of operation
     * @param request Request message context
     */
    public void logException (String channelName,
                              String originator,
                              String gatewayServiceName,
                              String operationName,
                              WSIFRequest request,
                              Throwable exception,
                              java.io.Serializable[] details) {

    if (m_traceLogger.isLoggable(4L)) {
       m_traceLogger.entry (
          4L,
          this,
          "logException",
          new Object[] {channelName, originator, gatewayServiceName, operationName, request, exception, details});
    }

       // When the warehouse was not found, nothing is logged and no message is written for this
       // call.
       if (msgWarehouseOK) {

          // Declared outside the try so the finally block can pass the session to remove whether
          // or not the log call succeeded.
          Object mw = null;

          try {

             // The time is taken before the session is created, so the stored stamp records when
             // logging began, not when the warehouse accepted it.
             Timestamp stamp = new Timestamp(System.currentTimeMillis());
             // A new session is created on each call and is not cached between calls.
             mw = msgWarehouseEJBHelper.createSession();
             ((MessageWarehouse)mw).logException(
               channelName, originator, gatewayServiceName, operationName, stamp, request, exception, details);

          }

          catch (Exception e) {
             // The exception stops here; the caller is not told that the exception record was not
             // stored.
             m_msgLogger.message(
             4L,
               this,
               "logException",
               "WSGW0081E_key",
               new Object[] {"logException", e});
          }

          finally {

             try {
                // Runs after both success and failure, including when createSession failed and mw
                // is still null.
                msgWarehouseEJBHelper.remove(mw);
             } catch (WSGWException e) {

               // A failure to release the session is logged under the same message key and is not
               // rethrown.
               m_msgLogger.message(
               4L,
                  this,
                  "logException",
                  "WSGW0081E_key",
                  new Object[] {"logException", e});

             }

          }

       }

       if (m_traceLogger.isLoggable(4L)) {
          m_traceLogger.exit (
            4L,
            this,
            "logException");
       }

    }

    /**
     * Log the request into the message warehouse
     *
     * @param channelName Name of transport channel
     * @param gatewayServiceName Name of gateway service
     * @param operationName Name of operation
     * @param request Request message context
     */
    public void logRequest (String channelName,
                            String originator,
                            String gatewayServiceName,
                            String operationName,
                            WSIFRequest request,
                            java.io.Serializable[] details) {

    if (m_traceLogger.isLoggable(4L)) {
       m_traceLogger.entry (
          4L,
          this,
          "logRequest",
          new Object[] {channelName, originator, gatewayServiceName, operationName, request, details});
    }

       // Same guard as in logException: with the flag cleared, the request is not recorded.
       if (msgWarehouseOK) {

          Object mw = null;

          try {

             Timestamp stamp = new Timestamp(System.currentTimeMillis());
             // Unlike the exception path, no Throwable is forwarded; the warehouse gets the
             // routing names, the stamp, the request and the optional details.
             mw = msgWarehouseEJBHelper.createSession();
             ((MessageWarehouse)mw).logRequest(
               channelName, originator, gatewayServiceName, operationName, stamp, request, details);

          }

          catch (Exception e) {
             // Logging failures are reported with the method name as the first insert, matching
             // the other log methods.
             m_msgLogger.message(
             4L,
               this,
               "logRequest",
               "WSGW0081E_key",
               new Object[] {"logRequest", e});
          }

          finally {

             try {
                // Release happens whether or not logRequest on the session threw.
                msgWarehouseEJBHelper.remove(mw);
             } catch (WSGWException e) {

               m_msgLogger.message(
               4L,
                  this,
                  "logRequest",
                  "WSGW0081E_key",
                  new Object[] {"logRequest", e});

             }


          }

       }

       if (m_traceLogger.isLoggable(4L)) {
          m_traceLogger.exit (
            4L,
            this,
            "logRequest");
       }

    }

    /**
     * Log the response into the message warehouse
     *
     * @param channelName Name of transport channel
     * @param destination Detination of the response
     * @param response Response message context
     */
    public void logResponse (String channelName,
                             String destination,
                             WSIFResponse response,
                             java.io.Serializable[] details) {

    if (m_traceLogger.isLoggable(4L)) {
       m_traceLogger.entry (
          4L,
          this,
          "logResponse",
          new Object[] {channelName, destination, response, details});
    }

       // A cleared flag again makes this call skip the warehouse entirely.
       if (msgWarehouseOK) {

          Object mw = null;

          try {

             // Fully qualified here but the same Timestamp type the other methods use, built from
             // the current clock.
             java.sql.Timestamp stamp = new java.sql.Timestamp(System.currentTimeMillis());
             // Only the channel, destination, stamp, response and details are sent; there is no
             // originator, service or operation name on this path.
             mw = msgWarehouseEJBHelper.createSession();
             ((MessageWarehouse)mw).logResponse(channelName, destination, stamp, response, details);

          }

          catch (Exception e) {
             m_msgLogger.message(
             4L,
               this,
               "logResponse",
               "WSGW0081E_key",
               new Object[] {"logResponse", e});
          }

          finally {

             try {
                // Release runs after both success and failure, as in the other two log methods.
                msgWarehouseEJBHelper.remove(mw);
             } catch (WSGWException e) {

               m_msgLogger.message(
               4L,
                  this,
                  "logResponse",
                  "WSGW0081E_key",
                  new Object[] {"logResponse", e});

             }


          }

       }

       // Exit is traced whether or not the warehouse was used or any step failed.
       if (m_traceLogger.isLoggable(4L)) {
          m_traceLogger.exit (
            4L,
            this,
            "logResponse");
       }

    }

}
