package com.ibm.wsgw.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks names up in the naming service of the host (WebSphere), through
 * a JNDI initial context.
 *
 */
public class WebSphereJNDIHelper {

    /**
     * Looks up the object bound under a name.
     *
     * @param name JNDI name
     * @throws NamingException if nothing is bound under the name
     */
    public Object lookup(String name) throws NamingException {
       return new InitialContext().lookup(name);
    }

}
