/*
 * Stand-in for IBM's JROM value type, which no registry serves: the type
 * that the provider checks the parts of an outgoing message against.
 */
package com.ibm.jrom;

public interface JROMValue {
}
