package com.ibm.wsgw.context;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;
import com.ibm.wsgw.trace.Trace;
import com.ibm.wsgw.trace.TraceConstants;

import java.io.Serializable;

import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFRequest;

/**
 * <p>The context of a request on its way through the gateway: between
 * begin and complete, each value set on it becomes a part of the request's
 * context message, which the gateway operation receives with the request.
 */
public class WSGWContext implements TraceConstants {

  /**
   * Trace logger
   */
  private static final RASTraceLogger m_traceLogger = Trace.createRASTraceLogger("IBM", "WebSphere", "WebServices Gateway", WSGWContext.class, "WebServices Gateway Trace Loggers");

  /**
   * Message logger
   */
  private static final RASMessageLogger m_msgLogger = Trace.createRASMessageLogger("IBM", "WebSphere", "WebServices Gateway", WSGWContext.class, "com.ibm.wsgw.ras.WSGWMessages");

  private final WSIFRequest request;

  /**
   * The name of whoever began the context; null when it is not begun.
   */
  private String owner = null;

  WSGWContext(WSIFRequest request) {
    this.request = request;
  }

  /**
   * Begins the context for its owner.
   */
  public void begin(String owner) {
    this.owner = owner;
  }

  /**
   * Sets a value as the part of that name of the request's context message.
   *
   * @exception   WSGWContextException Thrown if the context is not begun,
   *              or the part can't be set.
   */
  public void set(String name, Serializable value) throws WSGWContextException {
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.entry(4L, this, "set", new Object[] { owner, name });
    }
    if (owner == null) {
      throw new WSGWContextException("The context is not begun, so " + name + " can't be set");
    }
    try {
      request.getContextMessage().setObjectPart(name, value);
    }
    catch (WSIFException e) {
      throw new WSGWContextException(e.toString());
    }
    if (m_traceLogger.isLoggable(4L)) {
      m_traceLogger.exit(4L, this, "set");
    }
  }

  /**
   * Completes the context: no value can be set on it after.
   *
   * @exception   WSGWContextException Thrown if the context is not begun.
   */
  public void complete() throws WSGWContextException {
    if (owner == null) {
      throw new WSGWContextException("The context is not begun, so it can't be completed");
    }
    owner = null;
  }
}
