package com.ibm.wsgw;

import java.io.File;

import javax.servlet.ServletContext;

/**
 * <p>Utilities of the Web Services Gateway.
 */
public class WSGWUtils {

  /**
   * Gets the file behind a configuration name: the name itself when it is
   * an absolute path, else the file of that name in the web application,
   * where the web application has its files on disk.
   */
  public static File getFileFromNameAndContext(String name, ServletContext context) {
    File file = new File(name);
    String realPath = context.getRealPath("/" + name);
    if (!file.isAbsolute() && realPath != null) {
      file = new File(realPath);
    }
    return file;
  }
}
