/*
 * Checks that stringToProperties reads alternating name and value lines into the given properties
 * up to the first empty line, and returns the text after that line.
 */
package com.ibm.wsgw.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.wsgw.channels.apachesoap.ApacheSOAPDeployServlet;

import java.util.Properties;

import org.junit.Test;

public class DeployServletTest {

  @Test
  public void stringToPropertiesReadsThePairsAndReturnsTheRest() {
    DeployServlet servlet = new ApacheSOAPDeployServlet();

    Properties props = new Properties();
    assertEquals("<descriptor/>", servlet.stringToProperties("audited\ntrue\nowner\nops\n\n<descriptor/>", props));
    assertEquals("true", props.getProperty("audited"));
    assertEquals("ops", props.getProperty("owner"));

    // A leading empty line means no pairs at all: the properties stay empty and everything after
    // it is returned.
    Properties none = new Properties();
    assertEquals("<descriptor/>", servlet.stringToProperties("\n<descriptor/>", none));
    assertTrue(none.isEmpty());
  }
}
