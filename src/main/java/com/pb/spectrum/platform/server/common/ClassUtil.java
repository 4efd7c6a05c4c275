package com.pb.spectrum.platform.server.common;

import java.net.URL;
import java.security.CodeSource;

public class ClassUtil {
  /**
   * @return the jar or classes directory the class was loaded from, null for a class without one (JDK classes)
   */
  public static URL getLocation(Class<?> clazz) {
    // getProtectionDomain can throw SecurityException when a security manager denies the
    // permission.
    CodeSource codeSource = clazz.getProtectionDomain().getCodeSource();
    return codeSource != null ? codeSource.getLocation() : null;
  }
}
