/*
 * An immutable dotted Java package name, built one segment at a time. append returns a new
 * instance and leaves this one unchanged. toString adds a trailing dot so that a class name can be
 * concatenated directly.
 */
package com.pb.spectrum.platform.server.common;

/**
 * Defines Java namespace property and provides convenience methods.
 */
public final class Namespace {
  private final static String NAMESPACE_DELIMITER = ".";
  private final String namespace;

  public Namespace() {
    this.namespace = "";
  }

  public Namespace(Namespace n) {
    this.namespace = n.namespace;
  }

  private Namespace(String namespace) {
    this.namespace = namespace;
  }

  public String getNamespace() {
    return namespace;
  }

  public Namespace append(String pkg) {
    if (pkg == null || pkg.length() == 0) {
      throw new IllegalArgumentException("pkg must be specified");
    }
    StringBuilder newNamespace = new StringBuilder(namespace);
    // The first segment gets no leading dot: new Namespace().append("com").append("pb") gives
    // "com.pb", and its toString gives "com.pb.".
    if (namespace.length() > 0) {
      newNamespace.append(NAMESPACE_DELIMITER);
    }
    newNamespace.append(pkg);
    return new Namespace(newNamespace.toString());
  }

  /**
   * If displayed by itself, add namespace delimiter to end of string.
   */
  public String toString() {
    if (namespace.length() > 0) {
      return namespace + NAMESPACE_DELIMITER;
    } else {
      return "";
    }
  }
}
