package com.ibm.wsgw.context;

import org.apache.wsif.WSIFRequest;

/**
 * <p>Gives the context of a gateway request.
 */
public class WSGWContextFactory {

  /**
   * Gets the context that carries its values in the request's context
   * message.
   */
  public static WSGWContext getContext(WSIFRequest request) {
    return new WSGWContext(request);
  }
}
