/*
 * Stand-in for Apache WSIF 2.0's WSIFDefaultMessage; no registry serves
 * WSIF. Its parts stay in the order they were first set. It is made
 * without a WSDL definition.
 */
package org.apache.wsif.base;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.wsdl.Message;

import org.apache.wsif.WSIFException;
import org.apache.wsif.WSIFMessage;

public class WSIFDefaultMessage implements WSIFMessage {
  private final Map parts = new LinkedHashMap();

  public void setObjectPart(String name, Object part) {
    parts.put(name, part);
  }

  public Object getObjectPart(String name) throws WSIFException {
    if (!parts.containsKey(name)) {
      throw new WSIFException("The message has no part named " + name);
    }
    return parts.get(name);
  }

  public Iterator getPartNames() {
    return parts.keySet().iterator();
  }

  /**
   * Always null; WSIF returns the definition set by setMessageDefinition.
   */
  public Message getMessageDefinition() {
    return null;
  }

  public String toString() {
    return parts.toString();
  }
}
