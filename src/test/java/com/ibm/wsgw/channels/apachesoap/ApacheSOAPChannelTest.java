/*
 * Runs the web application of the project's web.xml in an embedded Jetty server, with the naming
 * entries of jetty-env.xml, and drives its deploy servlet by form posts and its rpcrouter by
 * Apache SOAP calls. Each test gets a new server on a free port and an empty resource folder. The
 * records captured from two loggers show what reached the message warehouse and the gateway
 * operation. Most tests post a channel name, deploy a service, then call its echo method.
 */
package com.ibm.wsgw.channels.apachesoap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.soap.Constants;
import org.apache.soap.Fault;
import org.apache.soap.Header;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.transport.http.SOAPHTTPConnection;
import org.apache.soap.util.xml.XMLParserUtils;
import org.apache.wsif.WSIFMessage;
import org.apache.wsif.WSIFRequest;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * The jobs of the channel, through the web application as web.xml joins it,
 * with the stand-in gateway core beans that stubs/jetty-env.xml binds.
 */
public class ApacheSOAPChannelTest {

  /** Keeps what is logged to a logger. */
  static class LogCapture extends Handler {
    /**
     * Records arrive on the server's request threads while the test thread reads them, so the list
     * must allow concurrent adds and iteration.
     */
    final List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();

    public void publish(LogRecord record) {
      records.add(record);
    }

    public void flush() {
    }

    public void close() {
    }
  }

  /**
   * Static fields keep these loggers reachable; java.util.logging holds loggers only weakly, and
   * one that was collected would come back without the handlers added to it.
   */
  static final Logger warehouseLog = Logger.getLogger("com.ibm.wsgw.standin.MessageWarehouseStandIn");
  static final Logger gatewayTrace = Logger.getLogger("com.ibm.wsgw.standin.GatewayOperationStandIn");

  @Rule
  public TemporaryFolder webappDir = new TemporaryFolder();

  LogCapture warehouse = new LogCapture();
  LogCapture gateway = new LogCapture();
  Server server;
  String servlets;

  @Before
  public void start() throws Exception {
    warehouseLog.addHandler(warehouse);
    gatewayTrace.addHandler(gateway);
    // Entry records are logged at FINER, below the default level; without this, contextAtGateway
    // would find none.
    gatewayTrace.setLevel(Level.FINER);

    // Port 0 lets the system choose a free port, which is read back from the connector once the
    // server has started.
    server = new Server(new InetSocketAddress("localhost", 0));
    WebAppContext webapp = new WebAppContext();
    webapp.setDescriptor("src/main/webapp/WEB-INF/web.xml");
    // Relative file names that the application resolves through getRealPath land in this temporary
    // folder, so each test starts with no saved state, while a stop and start inside one test
    // keeps it.
    webapp.setResourceBase(webappDir.getRoot().getPath());
    EnvConfiguration env = new EnvConfiguration();
    env.setJettyEnvXml(new File("stubs/jetty-env.xml").toURI().toURL());
    // Only these configurations run: the descriptor is read, the entries of jetty-env.xml are
    // bound, and the Plus configuration links them to the application.
    webapp.setConfigurations(new Configuration[] { new WebXmlConfiguration(), env, new PlusConfiguration() });
    server.setHandler(webapp);
    server.start();
    servlets = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/servlet/";
  }

  @After
  public void stop() throws Exception {
    // channelNameIsKeptOverARestart calls stop and start itself; removing the handlers here keeps
    // start from adding each one twice and recording every message twice.
    server.stop();
    warehouseLog.removeHandler(warehouse);
    gatewayTrace.removeHandler(gateway);
  }

  /**
   * Names and values alternate and only the values are URL-encoded, so post("undeploy", "Traffic",
   * "namespace", "urn:wsgw") sends undeploy=Traffic&namespace=urn%3Awsgw; the body comes back
   * trimmed, and an error status makes getInputStream throw instead.
   */
  String post(String... namesAndValues) throws Exception {
    StringBuilder form = new StringBuilder();
    for (int i = 0; i < namesAndValues.length; i += 2) {
      form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
    }
    HttpURLConnection http = (HttpURLConnection) new URL(servlets + "deploy").openConnection();
    http.setDoOutput(true);
    http.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
    try (InputStream in = http.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
    }
  }

  String deploy(String service, String props) throws Exception {
    // A newline follows the properties text, so with no properties the servlet sees an empty first
    // line, and pairs that end in a newline leave one empty line before the descriptor.
    return post("deploy", props + "\n<isd:service xmlns:isd=\"http://xml.apache.org/xml-soap/deployment\" id=\"urn:wsgw#" + service + "\">"
                + "<isd:provider type=\"com.ibm.wsgw.channels.apachesoap.WSGWRPCJavaProvider\" scope=\"Request\" methods=\"echo\"/></isd:service>");
  }

  Response call(String service, Header header, String user, Parameter... params) throws Exception {
    Call call = new Call();
    call.setTargetObjectURI("urn:wsgw#" + service);
    call.setMethodName("echo");
    call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
    Vector paramVector = new Vector();
    for (Parameter p : params) {
      paramVector.add(p);
    }
    call.setParams(paramVector);
    call.setHeader(header);
    SOAPHTTPConnection http = new SOAPHTTPConnection();
    http.setUserName(user);
    // With no user the password is null too; otherwise it is the user name with -password
    // appended.
    http.setPassword(user == null ? null : user + "-password");
    call.setSOAPTransport(http);
    return call.invoke(new URL(servlets + "rpcrouter"), "");
  }

  Response callEcho(String service) throws Exception {
    return call(service, null, null, new Parameter("city", String.class, "Hursley", null));
  }

  /** The context message of the last request that reached the gateway operation. */
  WSIFMessage contextAtGateway() {
    WSIFMessage context = null;
    for (LogRecord record : gateway.records) {
      // Each entry record overwrites the one before, so the request of the latest entry wins, or
      // null comes back when none was logged; the first parameter of an entry record is taken as
      // the request.
      if (record.getMessage().startsWith("ENTRY")) {
        context = ((WSIFRequest) record.getParameters()[0]).getContextMessage();
      }
    }
    return context;
  }

  List<String> warehouseLines() {
    List<String> lines = new ArrayList<String>();
    for (LogRecord record : warehouse.records) {
      // Cuts the warehouse's time stamp, from " at " to the colon that follows it, so the lines
      // compare the same whenever they were logged.
      lines.add(record.getMessage().replaceAll(" at [-0-9:. ]+:", ":"));
    }
    return lines;
  }

  @Test
  public void checkAnswersOK() throws Exception {
    assertEquals("OK", post("check", ""));
  }

  @Test
  public void anythingElseIsAnInvalidInvocation() throws Exception {
    // A service name without props matches no job of the servlet; with props it updates the
    // service, as changedPropertiesAuditTheNextCall shows.
    assertEquals("Error: invalid servlet invocation", post("service", "Weather"));
  }

  @Test
  public void deployedServiceAnswersWithItsPropertiesInForce() throws Exception {
    post("channelname", "SOAPChannel1");
    assertEquals("OK", deploy("Weather", "audited\ntrue\n"));

    assertEquals("Hursley", callEcho("Weather").getReturnValue().getValue());
    // Audited, so the warehouse gets the request from the local client and the response to it,
    // each naming the channel, the service and operation, and the part echo hands back.
    assertEquals(List.of("Request on channel SOAPChannel1 from 127.0.0.1: Weather.echo: {city=Hursley}",
                         "Response on channel SOAPChannel1 to 127.0.0.1: Weather.echo: {city=Hursley}"), warehouseLines());

    // Deploying under the id urn:xml-soap-service-management-service must fail, with the
    // SOAPException reported in the answer instead of OK.
    String refused = post("deploy", "\n<isd:service xmlns:isd=\"http://xml.apache.org/xml-soap/deployment\" id=\"urn:xml-soap-service-management-service\">"
                          + "<isd:provider type=\"com.ibm.wsgw.channels.apachesoap.WSGWRPCJavaProvider\" scope=\"Request\" methods=\"list\"/></isd:service>");
    assertTrue(refused, refused.startsWith("Error deploying service to Apache SOAP: [SOAPException"));
  }

  @Test
  public void undeployedServiceIsRefused() throws Exception {
    post("channelname", "SOAPChannel1");
    deploy("Traffic", "");
    assertFalse(callEcho("Traffic").generatedFault());

    // Undeploy takes the service name and its namespace; after it, the router's fault calls the
    // service unknown, and a second undeploy reports an error.
    assertEquals("OK", post("undeploy", "Traffic", "namespace", "urn:wsgw"));
    assertTrue(callEcho("Traffic").getFault().getFaultString().contains("unknown"));

    String unknown = post("undeploy", "Traffic", "namespace", "urn:wsgw");
    assertTrue(unknown, unknown.startsWith("Error undeploying service from Apache SOAP: [SOAPException"));
  }

  @Test
  public void channelNameIsKeptOverARestart() throws Exception {
    assertEquals("OK", post("channelname", "SOAPChannel7"));
    deploy("Tides", "");
    stop();
    start();

    assertFalse(callEcho("Tides").generatedFault());
    // The receiving channel reaches the gateway as a part of the request's context message.
    assertEquals("SOAPChannel7", contextAtGateway().getObjectPart("com.ibm.wsgw.ReceivingChannelName"));
  }

  @Test
  public void changedPropertiesAuditTheNextCall() throws Exception {
    post("channelname", "SOAPChannel1");
    deploy("Pollen", "");
    callEcho("Pollen");
    assertEquals(0, warehouse.records.size());

    // The empty line after the pair ends the properties; the next call is audited and logs a
    // request and a response.
    assertEquals("OK", post("service", "Pollen", "props", "audited\ntrue\n\n"));
    callEcho("Pollen");
    assertEquals(2, warehouse.records.size());
  }

  @Test
  public void rpcCallAnswersWithReturnValueOutParametersAndHeaders() throws Exception {
    post("channelname", "SOAPChannel1");
    deploy("Forecast", "");
    // A header entry in its own namespace, which the response must carry back unchanged.
    Element trace = XMLParserUtils.getXMLDocBuilder().newDocument().createElementNS("urn:trace", "t:id");
    trace.appendChild(trace.getOwnerDocument().createTextNode("call-17"));
    Header header = new Header();
    header.setHeaderEntries(new Vector(List.of(trace)));

    Response response = call("Forecast", header, "alice",
                             new Parameter("city", String.class, "Hursley", null),
                             new Parameter("days", Integer.class, 3, null),
                             new Parameter("units", String.class, "metric", null));

    // echo returns its first parameter and sends the others back as out parameters, in order.
    assertEquals("Hursley", response.getReturnValue().getValue());
    Vector out = response.getParams();
    assertEquals(2, out.size());
    assertEquals(3, ((Parameter) out.get(0)).getValue());
    assertEquals("metric", ((Parameter) out.get(1)).getValue());
    Element echoed = (Element) response.getHeader().getHeaderEntries().get(0);
    assertEquals("call-17", echoed.getTextContent());

    // The transport's user name and password reach the gateway as parts of the context message.
    WSIFMessage context = contextAtGateway();
    assertEquals("alice", context.getObjectPart("org.apache.wsif.http.UserName"));
    assertEquals("alice-password", context.getObjectPart("org.apache.wsif.http.Password"));
  }

  @Test
  public void failedCallAnswersWithTheHandlersFault() throws Exception {
    // No channel name is posted in this test, and the call fails with a FileNotFoundException,
    // which comes back as a server fault whose detail element names it.
    deploy("Weather", "");

    Fault fault = callEcho("Weather").getFault();
    assertEquals("SOAP-ENV:Server", fault.getFaultCode());
    assertTrue(fault.getFaultString(), fault.getFaultString().startsWith("java.io.FileNotFoundException"));
    Element detail = (Element) fault.getDetailEntries().get(0);
    assertEquals("exception", detail.getTagName());
    assertEquals("java.io.FileNotFoundException", detail.getTextContent());
  }
}
