/*
 * Collects classpath entries from directories, file URLs, classes or class names, and joins them
 * into one path string. Each add method turns its input into an absolute path and stores it in an
 * insertion-ordered set. Duplicates therefore collapse, and entries keep the order in which they
 * were first added.
 */
package com.pb.spectrum.platform.server.common;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class ClassPath {
  private Set<String> classPathSet = new LinkedHashSet<>();

  public void addDirectoryWildcard(File dir) {
    if ((dir != null) && dir.exists() && dir.isDirectory()) {
      // The trailing "*" makes the entry match the jars in that directory, as in the java
      // launcher's wildcard classpath syntax. A null, missing or non-directory argument is ignored
      // without error.
      classPathSet.add(dir.getAbsolutePath() + File.separatorChar + "*");
    }
  }

  public void addDirectory(File dir) {
    if ((dir != null) && dir.exists() && dir.isDirectory()) {
      classPathSet.add(dir.getAbsolutePath());
    }
  }

  public void add(URL url) {
    // Only file URLs map to filesystem paths, so jar or http URLs are rejected instead of being
    // added.
    if (!"file".equals(url.getProtocol())) {
      throw new IllegalArgumentException(
        "Unable to setup classpath. Classpath URL must use protocol of file: " + url.toExternalForm());
    }
    // Decoding turns escapes such as %20 back into spaces before the path is built.
    File file = new File(URLDecoder.decode(url.getPath()));
    String classpath = file.getAbsolutePath();
    classPathSet.add(classpath);
  }

  public void add(Class clazz) {
    URL url = ClassUtil.getLocation(clazz);
    if (url == null) {
      throw new IllegalArgumentException("no URL found for class " + clazz);
    }
    add(url);
  }

  public void add(String className) throws ClassNotFoundException {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    Class clazz = cl.loadClass(className);
    add(clazz);
  }

  public void add(ClassPath classpath) {
    if (classpath != null) {
      this.classPathSet.addAll(classpath.classPathSet);
    }
  }

  @Override
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    Iterator iterClassPathSet = this.classPathSet.iterator();
    while (iterClassPathSet.hasNext()) {
      buffer.append(iterClassPathSet.next());
      // The separator goes only between entries, so entries a and b give "a:b" on Unix, with no
      // trailing separator.
      if (iterClassPathSet.hasNext()) {
        buffer.append(File.pathSeparator);
      }
    }
    return buffer.toString();
  }
}
