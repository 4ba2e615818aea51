/*
 * Stand-in for the gateway core's MessageWarehouse session bean, which is
 * not rebuilt: the real one stores the messages of audited services in the
 * message warehouse database. This one writes one line a message to the
 * server log.
 */
package com.ibm.wsgw.standin;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.logging.Logger;

import org.apache.wsif.WSIFRequest;
import org.apache.wsif.WSIFResponse;

public class MessageWarehouseStandIn {
  private static final Logger serverLog = Logger.getLogger(MessageWarehouseStandIn.class.getName());

  public void logRequest(String channelName, String originator, String gatewayServiceName, String operationName, Timestamp stamp, WSIFRequest request, Serializable[] details) {
    write("Request", channelName, "from " + originator, gatewayServiceName, operationName, stamp, request.getIncomingMessage());
  }

  public void logResponse(String channelName, String destination, Timestamp stamp, WSIFResponse response, Serializable[] details) {
    write("Response", channelName, "to " + destination, response.getServiceID().getLocalPart(), response.getOperationName(), stamp,
          response.getIsFault() ? response.getFaultMessage() : response.getOutgoingMessage());
  }

  public void logException(String channelName, String originator, String gatewayServiceName, String operationName, Timestamp stamp, WSIFRequest request, Throwable exception, Serializable[] details) {
    write("Exception", channelName, "from " + originator, gatewayServiceName, operationName, stamp, exception);
  }

  private void write(String kind, String channelName, String party, String serviceName, String operationName, Timestamp stamp, Object content) {
    serverLog.info(kind + " on channel " + channelName + " " + party + ": " + serviceName + "." + operationName + " at " + stamp + ": " + content);
  }
}
