/*
 * Stand-in for the gateway core's GatewayOperation session bean, which is
 * not rebuilt: the real one routes each request through filters to its
 * target service, with settings from the gateway's configuration store.
 * This one answers each operation with the incoming parts as the outgoing
 * parts, in the same order, and hands the request's SOAP headers back as
 * the response's. It holds no settings, so its service properties are
 * empty.
 */
package com.ibm.wsgw.standin;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;
import com.ibm.wsgw.trace.Trace;
import com.ibm.wsgw.trace.TraceConstants;

import java.util.Properties;

import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFMessage;
import org.apache.wsif.WSIFRequest;
import org.apache.wsif.WSIFResponse;
import org.apache.wsif.base.WSIFDefaultMessage;

public class GatewayOperationStandIn implements TraceConstants {

  /**
   * Trace logger
   */
  private static final RASTraceLogger m_traceLogger = Trace.createRASTraceLogger("IBM", "WebSphere", "WebServices Gateway", GatewayOperationStandIn.class, "WebServices Gateway Trace Loggers");

  /**
   * Message logger
   */
  private static final RASMessageLogger m_msgLogger = Trace.createRASMessageLogger("IBM", "WebSphere", "WebServices Gateway", GatewayOperationStandIn.class, "com.ibm.wsgw.ras.WSGWMessages");

  public Properties getServiceProperties(String serviceName) {
    return new Properties();
  }

  public WSIFResponse process(WSIFRequest request, WSIFResponse response) {
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.entry(4L, this, "process", new Object[] { request, response });
    }
    response.setOutgoingMessage(request.getIncomingMessage());

    WSIFMessage contextMessage = new WSIFDefaultMessage();
    try {
      contextMessage.setObjectPart("org.apache.wsif.soap.ResponseHeaders", request.getContextMessage().getObjectPart("org.apache.wsif.soap.RequestHeaders"));
    }
    catch (WSIFException e) {
      // the request has no SOAP headers
    }
    response.setContextMessage(contextMessage);

    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.exit(4L, this, "process");
    }
    return response;
  }
}
