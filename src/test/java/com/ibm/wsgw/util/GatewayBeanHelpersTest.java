/*
 * Binds plain objects in the naming through SessionBeanContainer.home under the names of the
 * warehouse and exception handler homes, then drives ExceptionHandlerHelper and
 * MessageWarehouseHelper against them. The warehouse is bound before every test and the handler
 * only where a test binds it; after each test both names are unbound. The tests check what each of
 * the four exception actions does to the response, whether the exception is rethrown and when it
 * is logged. They also check that the warehouse helper passes messages on, and that with no
 * warehouse bound it throws nothing and logs nothing.
 */
package com.ibm.wsgw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.wsgw.beans.ExceptionAction;
import com.ibm.wsgw.beans.ExceptionHandlerHome;
import com.ibm.wsgw.beans.MessageWarehouseHome;
import com.ibm.wsgw.standin.SessionBeanContainer;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.namespace.QName;

import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFMessage;
import org.apache.wsif.WSIFRequest;
import org.apache.wsif.WSIFResponse;
import org.apache.wsif.base.WSIFDefaultMessage;
import org.eclipse.jetty.jndi.NamingUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The helpers against the beans that the test binds in the naming.
 */
public class GatewayBeanHelpersTest {
  /**
   * The names under which the helpers are expected to find the two homes.
   */
  static final String WAREHOUSE = "websphere/WSGW/MessageWarehouse";
  static final String HANDLER = "websphere/WSGW/ExceptionHandler";

  /** A warehouse that keeps a line for each message it is given. */
  public static class RecordingWarehouse {
    /**
     * Each line keeps only what the assertions compare: the names, and the city part, the
     * temperature part or the exception message.
     */
    final List<String> logged = new ArrayList<String>();

    public void logRequest(String channelName, String originator, String serviceName, String operationName, Timestamp stamp, WSIFRequest request, Serializable[] details) throws WSIFException {
      logged.add("request " + channelName + " " + originator + " " + serviceName + " " + operationName + " " + request.getIncomingMessage().getObjectPart("city"));
    }

    public void logResponse(String channelName, String destination, Timestamp stamp, WSIFResponse response, Serializable[] details) throws WSIFException {
      logged.add("response " + channelName + " " + destination + " " + response.getOutgoingMessage().getObjectPart("temperature"));
    }

    public void logException(String channelName, String originator, String serviceName, String operationName, Timestamp stamp, WSIFRequest request, Throwable exception, Serializable[] details) {
      logged.add("exception " + channelName + " " + originator + " " + serviceName + " " + operationName + " " + exception.getMessage());
    }
  }

  /** An exception handler that always answers the same action. */
  public static class FixedActionHandler {
    final int action;

    public FixedActionHandler(int action) {
      this.action = action;
    }

    public ExceptionAction handleException(String channelName, String serviceName, String operationName, String originator, WSIFRequest request, Exception exc) {
      WSIFDefaultMessage faultMessage = new WSIFDefaultMessage();
      // The fault message carries the exception's message as the SOAP fault string part, which the
      // fault action turns into the response's fault message.
      faultMessage.setObjectPart("org.apache.wsif.soap.fault.string", exc.getMessage());
      return new ExceptionAction(action, faultMessage);
    }
  }

  RecordingWarehouse warehouse = new RecordingWarehouse();
  /**
   * JUnit makes a new instance for each test, so every test starts with its own request, response
   * and failure.
   */
  WSIFRequest request = new WSIFRequest(new QName("urn:weather", "Weather"));
  WSIFResponse response = new WSIFResponse(new QName("urn:weather", "Weather"));
  Exception failure = new Exception("target service down");

  @Before
  public void bindWarehouseAndMessages() throws Exception {
    bind(WAREHOUSE, MessageWarehouseHome.class, warehouse);
    WSIFDefaultMessage in = new WSIFDefaultMessage();
    in.setObjectPart("city", "Hursley");
    request.setIncomingMessage(in);
    WSIFDefaultMessage out = new WSIFDefaultMessage();
    out.setObjectPart("temperature", "12");
    response.setOutgoingMessage(out);
  }

  @After
  public void unbindAll() throws Exception {
    // Both names are tried: the handler is not bound in some tests, and
    // withoutWarehouseNothingFails has already unbound the warehouse, so a NamingException here is
    // ignored.
    for (String name : Arrays.asList(WAREHOUSE, HANDLER)) {
      try {
        new InitialContext().unbind(name);
      }
      catch (NamingException e) {
        // not bound
      }
    }
  }

  static void bind(String name, Class home, Object bean) throws Exception {
    // NamingUtil.bind creates the intermediate contexts of the name as needed; the tests that bind
    // the handler twice expect the second object to take the place of the first.
    NamingUtil.bind(new InitialContext(), name, SessionBeanContainer.home(home.getName(), bean));
  }

  /** Handles the failure with a new helper; gives what it threw, or null. */
  Exception handle(boolean audited, WSIFResponse responseMessage) {
    try {
      // New helpers on each call, so each call starts from what is bound at that moment; the
      // boolean before the request is the audited flag.
      new ExceptionHandlerHelper(new MessageWarehouseHelper()).handleException("SOAPChannel1", "Weather", "getTemperature", "client.example", audited, request, responseMessage, failure);
      return null;
    }
    catch (Exception e) {
      return e;
    }
  }

  @Test
  public void goOnAndFaultActionsAnswerWithoutRethrowing() throws Exception {
    bind(HANDLER, ExceptionHandlerHome.class, new FixedActionHandler(0));
    // Action 0 returns normally and leaves the response as it was, not a fault.
    assertEquals(null, handle(true, response));
    assertFalse(response.getIsFault());

    bind(HANDLER, ExceptionHandlerHome.class, new FixedActionHandler(1));
    // Action 1 also returns, but marks the response as a fault carrying the handler's fault
    // message.
    assertEquals(null, handle(true, response));
    assertTrue(response.getIsFault());
    WSIFMessage faultMessage = response.getFaultMessage();
    assertEquals("target service down", faultMessage.getObjectPart("org.apache.wsif.soap.fault.string"));

    // with no response to answer on, the fault action rethrows
    assertSame(failure, handle(true, null));
    // Neither action logs, even with audited true.
    assertEquals(0, warehouse.logged.size());
  }

  @Test
  public void rethrowActionsLogOnlyWhenAsked() throws Exception {
    bind(HANDLER, ExceptionHandlerHome.class, new FixedActionHandler(2));
    // Action 2 rethrows the very same exception and logs nothing, even when audited.
    assertSame(failure, handle(true, response));
    assertEquals(0, warehouse.logged.size());

    bind(HANDLER, ExceptionHandlerHome.class, new FixedActionHandler(3));
    // Action 3 logs the exception even though the service is not audited, then rethrows it.
    assertSame(failure, handle(false, response));
    assertEquals(Arrays.asList("exception SOAPChannel1 client.example Weather getTemperature target service down"), warehouse.logged);
  }

  @Test
  public void withoutHandlerTheExceptionIsLoggedWhenAuditedAndRethrown() {
    // With no handler bound, the exception is rethrown in both cases and logged only when the
    // service is audited.
    assertSame(failure, handle(false, response));
    assertEquals(0, warehouse.logged.size());

    assertSame(failure, handle(true, response));
    assertEquals(Arrays.asList("exception SOAPChannel1 client.example Weather getTemperature target service down"), warehouse.logged);
  }

  @Test
  public void requestResponseAndExceptionReachTheWarehouse() {
    MessageWarehouseHelper helper = new MessageWarehouseHelper();
    // Each call is passed straight on, so the warehouse holds one line for each call, in call
    // order.
    helper.logRequest("SOAPChannel1", "client.example", "Weather", "getTemperature", request, new Serializable[0]);
    helper.logResponse("SOAPChannel1", "client.example", response, new Serializable[0]);
    helper.logException("SOAPChannel1", "client.example", "Weather", "getTemperature", request, failure, new Serializable[0]);

    assertEquals(Arrays.asList(
        "request SOAPChannel1 client.example Weather getTemperature Hursley",
        "response SOAPChannel1 client.example 12",
        "exception SOAPChannel1 client.example Weather getTemperature target service down"), warehouse.logged);
  }

  @Test
  public void withoutWarehouseNothingFails() throws Exception {
    // With no warehouse bound, the helpers are expected to throw nothing and log nothing.
    new InitialContext().unbind(WAREHOUSE);
    MessageWarehouseHelper helper = new MessageWarehouseHelper();
    helper.logRequest("SOAPChannel1", "client.example", "Weather", "getTemperature", request, new Serializable[0]);
    helper.logResponse("SOAPChannel1", "client.example", response, new Serializable[0]);
    helper.logException("SOAPChannel1", "client.example", "Weather", "getTemperature", request, failure, new Serializable[0]);
    assertEquals(0, warehouse.logged.size());
  }
}
