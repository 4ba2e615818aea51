/*
 * Stand-in for Apache WSIF 2.0's WSIFException; no registry serves WSIF.
 */
package org.apache.wsif;

public class WSIFException extends Exception {

  public WSIFException(String message) {
    super(message);
  }
}
