/*
 * Bridges SOAP 1.1 RPC-encoded calls from Apache SOAP into the gateway's WSIF request and response
 * model, and turns the gateway's answer back into a SOAP reply. Apache SOAP calls locate and then
 * invoke on the same instance, because locate fills the per-call fields that invoke and
 * constructSoapResponse read. locate names the service, builds the WSIF request and response,
 * opens a gateway context, and stores the channel, a message ID, caller identity, Basic
 * credentials and serializable SOAP headers in it. invoke copies the call parameters into the
 * request, runs it on a GatewayOperation session bean, audits it when the service's cached
 * properties say so, and marshals the reply. Errors go to the exception helper, and the context is
 * completed on every path out of invoke.
 */
package com.ibm.wsgw.channels.apachesoap;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;
import com.ibm.wsgw.WSGWException;
import com.ibm.wsgw.beans.GatewayOperation;
import com.ibm.wsgw.beans.GatewayOperationHome;
import com.ibm.wsgw.context.WSGWContext;
import com.ibm.wsgw.context.WSGWContextException;
import com.ibm.wsgw.context.WSGWContextFactory;
import com.ibm.wsgw.trace.Trace;
import com.ibm.wsgw.trace.TraceConstants;
import com.ibm.wsgw.util.EJBHelper;
import com.ibm.wsgw.util.ExceptionHandlerHelper;
import com.ibm.wsgw.util.MessageWarehouseHelper;
import com.ibm.wsgw.util.WebSphereJNDIHelper;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.server.UID;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.wsdl.Part;
import javax.xml.parsers.DocumentBuilder;

import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.Fault;
import org.apache.soap.Header;
import org.apache.soap.SOAPException;
import org.apache.soap.Utils;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.rpc.SOAPContext;
import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFMessage;
import org.apache.wsif.WSIFRequest;
import org.apache.wsif.WSIFResponse;
import org.apache.wsif.base.WSIFDefaultMessage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * WSGWRPCJavaProvider
 *
 * Provider for handling SOAP 1.1 RPC Encoded style messages.
 */

public class WSGWRPCJavaProvider implements org.apache.soap.util.Provider, TraceConstants
{
    public static final String copyright = " Materials - Property of Example "
                                      + "   (c) Copyright Example Corp. 2001, 2002 All Rights Reserved.    "
                                      + "US Government Users Restricted Rights - Use, duplication or "
                                      + "   disclosure restricted by GSA ADP Schedule Contract with    "
                                      + "Example Corp.    ";

    /**
     * Static helpers shared by every instance; the exception helper is built with the same message
     * warehouse helper that logs audited requests and responses.
     */
    private static WebSphereJNDIHelper jndiHelper = new WebSphereJNDIHelper();

    private static MessageWarehouseHelper msgHelper = new MessageWarehouseHelper();

    private static ExceptionHandlerHelper exceptionHelper =
        new ExceptionHandlerHelper(msgHelper);

    /**
     * Created lazily by getGatewayOperation and then reused for all later calls;
     * releaseGatewayOperation uses it, so it relies on a get having run first.
     */
    private static EJBHelper gatewayOperationEJBHelper;
    
    /**
     * Caches service properties, keyed by the local service name held in m_serviceID, for all
     * instances. invoke fills an entry on the first call for a service, and
     * servicePropertiesChanged replaces it. The check and the put in invoke are separate steps, so
     * two concurrent first calls may both fetch the properties; the later put wins.
     */
    private static Hashtable serviceProperties = new Hashtable();

    /**
     * Per-call state. locate sets it and invoke and constructSoapResponse read it, so an instance
     * carries one call at a time.
     */
    WSIFRequest request;
    WSIFResponse response;
    org.apache.soap.server.DeploymentDescriptor dd;
    Envelope envelope;
    Call call;
    String methodName;
    String targetObjectURI;
    WSGWContext _context;

    /**
     * Trace level 4 is used for method entry and exit, 16 for detail and 8 for exceptions.
     */
    private static final RASTraceLogger m_traceLogger =
        Trace.createRASTraceLogger("IBM", "WebSphere",
                                   "WebServices Gateway",
                                   WSGWRPCJavaProvider.class,
                                   "WebServices Gateway Trace Loggers");

    private static final RASMessageLogger m_msgLogger =
        Trace.createRASMessageLogger("IBM", "WebSphere",
                                     "WebServices Gateway",
                                     WSGWRPCJavaProvider.class,
                                     "com.ibm.wsgw.ras.WSGWMessages");

    /**
     * Both stay null if locate fails before setting them, and are then passed as null to the
     * exception helper.
     */
    private String m_channelName = null;
    private String m_serviceID = null;


    /**
     * Sets up the WSIF request, response and context for the called service.
     */
    public void locate(org.apache.soap.server.DeploymentDescriptor dd, Envelope env, Call call, String methodName,
                       String targetObjectURI, SOAPContext reqContext)
            throws SOAPException
    {
        if (m_traceLogger.isLoggable(4L))
        {
            m_traceLogger.entry(4L, this, "locate", new Object[]{dd, env, call, methodName, targetObjectURI, reqContext});
        }

        // The ID is split at its last '#': "urn:ns#Svc" gives namespace "urn:ns" and service
        // "Svc". With no '#', substring(0, -1) throws before the try block, so that exception
        // leaves locate unhandled.
        String apacheServiceID = dd.getID();
        int index = apacheServiceID.lastIndexOf('#');
        String namespaceURI = apacheServiceID.substring(0, index);
        m_serviceID = apacheServiceID.substring(index + 1);

        javax.xml.namespace.QName serviceID = new javax.xml.namespace.QName(namespaceURI, m_serviceID);

        this.dd = dd;
        this.envelope = env;
        this.call = call;
        this.methodName = methodName;
        this.targetObjectURI = targetObjectURI;

        try
        {
            // The request and response carry the same service QName and operation name.
            request = new WSIFRequest(serviceID);
            request.setOperationName(methodName);
            response = new WSIFResponse(serviceID);
            response.setOperationName(methodName);

            // An empty context message is attached now; later lines and the called gateway code
            // can fill it.
            org.apache.wsif.WSIFMessage contextMsg = new WSIFDefaultMessage();
            request.setContextMessage(contextMsg);

            // The servlet from the SOAP context bag gives access to the servlet context, which
            // resolves this channel's name.
            Servlet servlet = (Servlet) reqContext.getProperty(Constants.BAG_HTTPSERVLET);
            try
            {
                m_channelName = ApacheSOAPDeployServlet.getChannelName(servlet.getServletConfig().getServletContext());

                // This must run after the request exists, because the context is obtained from the
                // request. It sets _context, which the lines below and completeContext use.
                beginContext();

                _context.set("com.ibm.wsgw.ReceivingChannelName", m_channelName);
                // A fresh UID gives each call its own message ID.
                _context.set("com.ibm.wsgw.MessageID", new UID().toString());

                // Pass on the authenticated principal if it can be serialized
                javax.servlet.http.HttpServletRequest hsr = (javax.servlet.http.HttpServletRequest)reqContext.getProperty(org.apache.soap.Constants.BAG_HTTPSERVLETREQUEST);
                java.security.Principal pr = hsr.getUserPrincipal();
                // Only a serializable principal is stored, and principals whose class name starts
                // with the given prefix are skipped even when they are serializable.
                if (pr != null && pr instanceof java.io.Serializable &&
                        !pr.getClass().getName().startsWith("com.ibm.ws.security.web.WebCollaborator"))
                {
                    _context.set("com.ibm.wsgw.AuthSubject", (java.io.Serializable)pr);
                }

                // look for auth header
                String auth =  hsr.getHeader("Authorization");
                // Upper-casing makes the scheme check case-insensitive, and the first six
                // characters are cut off before decoding. The decoded bytes are read as ISO-8859-1
                // and split at the first colon: "user:p:w" gives user "user" and password "p:w".
                // With no colon, dloc is -1, substring throws, and the outer catch handles it.
                if (auth != null && auth.toUpperCase().startsWith("BASIC "))
                {
                    try
                    {
                        String idpass = new String(org.apache.soap.encoding.soapenc.Base64.decode(auth.substring("BASIC ".length())), "8859_1");
                        int dloc = idpass.indexOf(':');
                        //the userid and password from the basic authentication header
                        //are passed on for the HTTP transport
                        _context.set("org.apache.wsif.http.UserName", idpass.substring(0, dloc));
                        _context.set("org.apache.wsif.http.Password", idpass.substring(dloc+1, idpass.length()));
                    }
                    catch (java.io.UnsupportedEncodingException e)
                    {
                        // Rethrown as a plain Exception so that the catch below completes the
                        // context before the error is passed on.
                        throw new Exception(e.toString());
                    }
                }

                // When a header is present, its serializable entries are stored as a Vector, which
                // may be empty. Other entries are only traced and then dropped. With no header,
                // the key is not set at all.
                Header soapHeader = env.getHeader();

                if (soapHeader!= null)
                {
                    Vector headerEntries = soapHeader.getHeaderEntries();
                    Vector serializableEntries = new Vector();
                    Iterator entryIterator = headerEntries.iterator();
                    while (entryIterator.hasNext())
                    {
                        Object entry = entryIterator.next();
                        if (m_traceLogger.isLoggable(16L))
                            m_traceLogger.trace(16L, this, "locate", "SOAP Header", new Object[] { entry, entry.getClass().getName() });

                        if (entry instanceof Serializable)
                        {
                            if (m_traceLogger.isLoggable(16L))
                                m_traceLogger.trace(16L, this, "locate", "SOAP Header is Serializable");

                            serializableEntries.add(entry);
                        }
                        else if (m_traceLogger.isLoggable(16L))
                             m_traceLogger.trace(16L, this, "locate", "SOAP Header is NOT Serializable");
                    }

                    _context.set("org.apache.wsif.soap.RequestHeaders", serializableEntries);
                }

            }
            catch (Exception e)
            {
                // Close the context before passing the error on
                completeContext();
                // The context begun above is completed before rethrowing, so a failed locate does
                // not leave it open. completeContext skips a null _context when beginContext
                // failed early.
                throw e;
            }
        }
        catch (Exception exc)
        {
            // The error is passed to the exception helper with auditing forced on and the caller's
            // remote host. locate then returns normally unless the helper itself throws. A throw
            // from the helper becomes a SOAPException with the Server fault code.
            try
            {
                HttpServletRequest hsr = (HttpServletRequest) reqContext.getProperty(Constants.BAG_HTTPSERVLETREQUEST);
                exceptionHelper.handleException(
                    m_channelName, 
                    m_serviceID, 
                    methodName,
                    hsr.getRemoteHost(),
                    true, 
                    request, 
                    response, 
                    exc);
            }
            catch (Exception exc2)
            {
                throw new SOAPException(Constants.FAULT_CODE_SERVER, exc2.toString(), exc2);
            }
        }

        if (m_traceLogger.isLoggable(4L))
        {
            m_traceLogger.exit(4L, this, "locate");
        }
    }


    /**
     * Passes the call to the gateway operation and builds the SOAP response.
     */
    public void invoke(SOAPContext reqContext, SOAPContext resContext)
            throws org.apache.soap.SOAPException
    {
        if (m_traceLogger.isLoggable(4L))
        {
            m_traceLogger.entry(4L, this, "invoke", new Object[]{reqContext, resContext});
        }

        // Starts true, so a failure before the service properties are read is handled as audited.
        boolean audited = true;

        try
        {
            Vector params = call.getParams();

            WSIFMessage inMessage = new WSIFDefaultMessage();
            request.setIncomingMessage(inMessage);

            // A null parameter vector leaves the incoming message empty.
            if (params != null)
            {
                for (Enumeration e = params.elements(); e.hasMoreElements();)
                {
                    Parameter     p = (Parameter) e.nextElement();
                    String partName = p.getName();

                    // The text up to the first colon is dropped: "ns1:amount" becomes part
                    // "amount".
                    if (partName.indexOf(":")>-1)
                    {
                        // omit namespace prefix
                        inMessage.setObjectPart(partName.substring(partName.indexOf(":")+1), p.getValue());
                    }
                    else
                    {
                        inMessage.setObjectPart(partName, p.getValue());
                    }
                }
            }

            GatewayOperation gatewayOpBean = null;
            // Read only when audited, and by then it holds the caller's remote host.
            String originator = "-";

            try
            {
                // Execute the request
                gatewayOpBean = getGatewayOperation();

                // Check to see if we need to audit the request
                Properties props = (java.util.Properties)serviceProperties.get(m_serviceID);
                //Get properties from EJB if not cached.
                if (props == null)
                {
                    if (m_traceLogger.isLoggable(16L))
                    {
                        m_traceLogger.trace(16L, this, "invoke", "No service properties, getting from GatewayOperation", new Object[]{m_serviceID});
                    }

                    props = gatewayOpBean.getServiceProperties(m_serviceID);

                    serviceProperties.put(m_serviceID, props);
                }

                if (m_traceLogger.isLoggable(16L))
                {
                    m_traceLogger.trace(16L, this, "invoke", "Service properties", new Object[]{props});
                }

                // Check the property for auditing
                audited = "true".equals(props.getProperty("audited", "false"));

                if (audited)
                {
                    HttpServletRequest hsr = (HttpServletRequest) reqContext.getProperty(Constants.BAG_HTTPSERVLETREQUEST);

                    originator = hsr.getRemoteHost();
                    msgHelper.logRequest(m_channelName, originator, m_serviceID, call.getMethodName(), request, new Serializable[0]);
                }

                // The bean's result replaces the response built in locate.
                response =  gatewayOpBean.process(request, response);
            }
            finally
            {
                // Ensure that we release the bean if we allocated it earlier
                releaseGatewayOperation(gatewayOpBean);
            }

            // The response is logged after the bean has been released, using the originator
            // recorded for the request.
            if (audited)
            {
                msgHelper.logResponse(m_channelName, originator, response, new Serializable[0]);
            }

            constructSoapResponse(resContext);
        }
        catch (Exception exc)
        {
            // After the exception helper has run, a reply is still built from the response as the
            // helper leaves it. Any throw during that becomes a SOAPException with the Server
            // fault code.
            if (m_traceLogger.isLoggable(8L))
                m_traceLogger.exception(8L, this, "invoke", exc);

            try
            {
                HttpServletRequest hsr = (HttpServletRequest) reqContext.getProperty(Constants.BAG_HTTPSERVLETREQUEST);
                exceptionHelper.handleException(
                    m_channelName, 
                    m_serviceID,
                    call.getMethodName(),
                    hsr.getRemoteHost(),
                    audited, 
                    request,
                    response,
                    exc);

                constructSoapResponse(resContext);
            }
            catch (Throwable e)
            {
                throw new org.apache.soap.SOAPException(org.apache.soap.Constants.FAULT_CODE_SERVER, e.toString(), e);
            }
        }
        finally
        {
            // Completes the context begun in locate on success, on handled errors and on rethrow.
            completeContext();
        }

        if (m_traceLogger.isLoggable(4L))
        {
            m_traceLogger.exit(4L, this, "invoke");
        }
    }

    /**
     * constructSoapResponse
     *
     * build the apache SOAP response
    */
    private void constructSoapResponse(SOAPContext resContext)
        throws WSIFException, IOException, MessagingException
    {
        if (m_traceLogger.isLoggable(4L))
        {
            m_traceLogger.entry(4L, this, "constructSoapResponse", new Object[]{resContext});
        }

        Fault fault = null;

        // The known WSIF fault parts map to the fault code, string and actor. The fault object
        // part also sets the fault string, so whichever of the two comes later in iteration wins.
        // Other parts become detail entries: DOM elements as they are, and other values wrapped by
        // makeDetailElement. Null parts are skipped.
        if (response.getIsFault())
        {
            WSIFMessage faultMessage = response.getFaultMessage();
            fault = new Fault();
            Vector detailEntries = new Vector();
            Vector faultEntries = new Vector();

            for (Iterator itr = faultMessage.getPartNames(); itr.hasNext();)
            {
                String partName = (String) itr.next();
                Object objectPart = faultMessage.getObjectPart(partName);

                if (objectPart != null)
                {
                    if (partName.equals("org.apache.wsif.soap.fault.code"))
                    {
                        fault.setFaultCode(objectPart.toString());
                    }
                    else if (partName.equals("org.apache.wsif.soap.fault.string"))
                    {
                        fault.setFaultString(objectPart.toString());
                    }
                    else if (partName.equals("org.apache.wsif.soap.fault.actor"))
                    {
                        fault.setFaultActorURI(objectPart.toString());
                    }
                    else if (partName.equals("org.apache.wsif.soap.fault.object"))
                    {
                        fault.setFaultString(objectPart.toString());
                    }
                    else if (objectPart instanceof Element)
                    {
                        detailEntries.addElement(objectPart);
                    }
                    else
                    {
                        detailEntries.addElement(makeDetailElement(partName, objectPart.toString()));
                    }
                }
            }

            if (!detailEntries.isEmpty())
            {
                fault.setDetailEntries(detailEntries);
            }

            if (!faultEntries.isEmpty())
            {
                fault.setFaultEntries(faultEntries);
            }
        }

        Parameter retVal = null;
        Vector    retParams = null;

        // The first outgoing part becomes the return value and the rest become out parameters, in
        // iteration order.
        WSIFMessage outMessage = response.getOutgoingMessage();

        if (outMessage != null)
        {
            Iterator i = outMessage.getPartNames();

            if (i.hasNext())
            {
                // The type
                Class cls = null;

                // Set return value
                String name = (String) i.next();
                Object part = outMessage.getObjectPart(name);

                if (part != null)
                {
                    // The first part is the return parameter
                    if (part instanceof com.ibm.jrom.JROMValue)
                    {
                        cls = com.ibm.jrom.JROMValue.class;
                    }
                    else
                    {
                        cls = part.getClass();
                    }
                }
                else
                {

                    cls = getJavaTypeFromMessageDefinition(name, outMessage.getMessageDefinition());

                }

                retVal = new Parameter(name, cls , part, Constants.NS_URI_SOAP_ENC);
            }

            // retParams stays null when the message has only one part.
            if (i.hasNext())
            {
                retParams = new Vector();

                // Set out parameter if present
                for (; i.hasNext();)
                {
                    // The type
                    Class cls = null;

                    // Set out parameter value
                    String name = (String) i.next();

                    Object part = outMessage.getObjectPart(name);

                    if (part != null)
                    {
                        if (part instanceof com.ibm.jrom.JROMValue)
                        {
                            cls = com.ibm.jrom.JROMValue.class;
                        }
                        else
                        {
                            cls = part.getClass();
                        }
                    }
                    else
                    {
                        cls = getJavaTypeFromMessageDefinition(name, outMessage.getMessageDefinition());
                    }

                    retParams.add(new Parameter(name, cls, part, Constants.NS_URI_SOAP_ENC));
                }
            }
        }

        // With a fault, the return value is not used, but any out parameters are still passed.
        Response resp =
            (fault == null)?
                new Response(targetObjectURI,
                            call.getMethodName(),
                            retVal,
                            retParams,
                            null,
                            Constants.NS_URI_SOAP_ENC,
                            resContext) :
                new Response(targetObjectURI,
                            call.getMethodName(),
                            fault,
                            retParams,
                            null,
                            Constants.NS_URI_SOAP_ENC,
                            resContext);

        Envelope env = resp.buildEnvelope();

        // Check for context message
        WSIFMessage wsifContextMessage = response.getContextMessage();

        if (wsifContextMessage != null)
        {
            try {
                // Response headers in the context message may be an ArrayList, which is copied
                // into a Vector, or a Vector, which is used directly. Any other type, or a failed
                // lookup, leaves the envelope without a header.
                Object soapResponseHeadersObject = wsifContextMessage.getObjectPart("org.apache.wsif.soap.ResponseHeaders");

                if (soapResponseHeadersObject instanceof java.util.ArrayList)
                {
                    java.util.Vector responseHeaders = new java.util.Vector((java.util.ArrayList)soapResponseHeadersObject);

                    org.apache.soap.Header header = new org.apache.soap.Header();
                    header.setHeaderEntries(responseHeaders);
                    env.setHeader(header);
                }
                else if (soapResponseHeadersObject instanceof java.util.Vector)
                {
                    java.util.Vector responseHeaders = (java.util.Vector)soapResponseHeadersObject;

                    org.apache.soap.Header header = new org.apache.soap.Header();
                    header.setHeaderEntries(responseHeaders);
                    env.setHeader(header);
                }
            }
            catch (Exception e)
            {
                // Nothing to do.
            }
        }

        java.io.StringWriter sw = new java.io.StringWriter();

        // Marshalling uses the call's own mapping registry, so the reply is encoded with the same
        // type mappings as the request. The XML becomes the reply's root part.
        env.marshall(sw, call.getSOAPMappingRegistry(), resContext);

        resContext.setRootPart(sw.toString(), "text/xml;charset=utf-8");

        if (m_traceLogger.isLoggable(4L))
        {
            m_traceLogger.exit(4L, this, "constructSoapResponse");
        }
    }

    /**
     * getJavaTypeFromMessageDefinition
     *
     * look up the Java type of the named part from its schema type
     */
    private Class getJavaTypeFromMessageDefinition(String partName, javax.wsdl.Message messageDefinition)
    {
        // The type
        Class partClass = null;

        // Every part is scanned without stopping early, so the last part with a matching name
        // decides the type; null is returned when none matches.
        Iterator iterator = messageDefinition.getParts().values().iterator();

        while (iterator.hasNext())
        {
            Object o = iterator.next();

            if (o instanceof Part && partName.equals(((Part) o).getName()))
            {
                Part part = (Part) o;

                SOAPMappingRegistry registry = call.getSOAPMappingRegistry();
                javax.xml.namespace.QName qName = part.getTypeName();

                // The WSDL QName is converted to Apache SOAP's QName, and the type is looked up
                // under SOAP encoding.
                partClass = registry.queryJavaType(new org.apache.soap.util.xml.QName(qName.getNamespaceURI(), qName.getLocalPart()), Constants.NS_URI_SOAP_ENC);

            }
        }

        return (partClass);
    }

    /**
     * makeDetailElement
     *
     * wrap a fault part value in an element named after the part
     */
    private Element makeDetailElement(String partName, String objectPart)
    {
        // Each call creates a new document. The element takes the part name as its tag, so the
        // part name must be a legal XML name for createElement to accept it.
        DocumentBuilder docBuilder = org.apache.soap.util.xml.XMLParserUtils.getXMLDocBuilder();
        Document doc = docBuilder.newDocument();
        Element elem = doc.createElement(partName);

        Text txtNode = doc.createTextNode(Utils.cleanString(objectPart));
        elem.appendChild(txtNode);

        return elem;
    }

    /**
     * getNextTagNameTextValuePair
     *
     * read the first tag name and text value from the string and return the rest
     */
    private String getNextTagNameTextValuePair(String targetString, StringBuffer name, StringBuffer value)
    {
        // name and value are output buffers that are cleared first. For "<a>1</a><b>2</b>", name
        // is "a", value is "1" and "<b>2</b>" is returned. For the last pair, "<b>2</b>", nothing
        // follows, so null is returned. Anything between '<' and '>', attributes included, becomes
        // the name.
        if (m_traceLogger.isLoggable(4L))
        {
            m_traceLogger.entry(4L, this, "getNextTagNameTextValuePair", new Object[]{targetString});
        }

        String newTargetString = null;

        name.setLength(0);
        value.setLength(0);

        if (!targetString.equals(""))
        {
            int openTagStart = targetString.indexOf("<");
            int openTagEnd = targetString.indexOf(">");

            if ((openTagStart > -1) && (openTagEnd > openTagStart))
            {
                name.insert(0, targetString.substring(openTagStart + 1, openTagEnd));

                int closeTagStart = targetString.indexOf("</" + name + ">");

                // Without a matching close tag, closeTagStart is -1 and value stays empty. The
                // chop below then starts just after the open tag's name length: for "<a>x" it
                // returns "x".
                if (closeTagStart > openTagEnd)
                {
                    value.insert(0, targetString.substring(openTagEnd + 1, closeTagStart));
                }

                // Chop off the first pair
                if (targetString.length() > (closeTagStart + name.length() + 3))
                {
                    newTargetString = targetString.substring(closeTagStart + name.length() + 3);
                }
            }
        }

        if (m_traceLogger.isLoggable(4L))
        {
            m_traceLogger.exit(4L, this, "getNextTagNameTextValuePair", new Object[]{name, value, newTargetString});
        }

        return newTargetString;
    }

    /**
     * getGatewayOperation
     *
     * create a gateway operation session bean
     */
    private final GatewayOperation getGatewayOperation()
        throws WSGWException
    {
        // The check and the assignment are not synchronized, so concurrent first calls may each
        // build a helper; the last assignment is kept.
        if (gatewayOperationEJBHelper == null)
        {
            gatewayOperationEJBHelper =
                new EJBHelper(
                    jndiHelper,
                    "GatewayOperationBean",
                    GatewayOperationHome.class);
        }

        // Each call creates a new session bean, which releaseGatewayOperation removes.
        return (GatewayOperation) gatewayOperationEJBHelper.createSession();
    }

    /**
     * releaseGatewayOperation
     *
     * remove the gateway operation session bean
     */
    private final void releaseGatewayOperation(GatewayOperation gwOp) throws WSGWException
    {
        gatewayOperationEJBHelper.remove(gwOp);
    }

    private void beginContext() throws WSGWContextException
    {
        _context = WSGWContextFactory.getContext(request);
        // The context is begun under this class's name; completeContext ends it.
        _context.begin(this.getClass().getName());
    }

    private void completeContext()
    {
        if (_context!=null)
        {
            try
            {
                // A failure to complete is ignored, so it cannot replace the error or reply
                // already under way.
                _context.complete();
            }
            catch (WSGWContextException e)
            {
                // Ignore
            }
        }
    }

    /**
     * Replaces the cached entry, so the next invoke for that service uses the new properties
     * without asking the bean. Hashtable rejects a null props value with a NullPointerException.
     */
    static void servicePropertiesChanged(String serviceName, java.util.Properties props)
    {
        if (m_traceLogger.isLoggable(4L))
        {
            m_traceLogger.entry(16L, null, "servicePropertiesChanged", new Object[] {serviceName, props});
        }
        
        // Replace the cached properties for the service.
        serviceProperties.put(serviceName, props);
        
        if (m_traceLogger.isLoggable(4L))
        {
            m_traceLogger.exit(16L, null, "servicePropertiesChanged");
        }
    }
}
