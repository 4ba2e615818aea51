/*
 * Stand-in for Apache WSIF 2.0's WSIFMessage; no registry serves WSIF.
 * A message is a set of named parts, kept in the order they were set.
 */
package org.apache.wsif;

import java.util.Iterator;

import javax.wsdl.Message;

public interface WSIFMessage {

  void setObjectPart(String name, Object part) throws WSIFException;

  /**
   * Gets the part of that name; fails when the message has none.
   */
  Object getObjectPart(String name) throws WSIFException;

  Iterator getPartNames();

  /**
   * Gets the WSDL definition of the message, null where it has none.
   */
  Message getMessageDefinition();
}
