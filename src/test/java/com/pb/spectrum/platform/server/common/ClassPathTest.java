/*
 * Checks that ClassPath joins its entries with the platform path separator and turns each kind of
 * input into a file path, and that it rejects inputs it cannot map to a file.
 */
package com.pb.spectrum.platform.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassPathTest {

  @Test
  void joinsDirectoriesUrlsAndClassLocations(@TempDir File dir) throws Exception {
    ClassPath classPath = new ClassPath();
    classPath.addDirectory(dir);
    // A directory that does not exist adds nothing; the expected string has no entry for it.
    classPath.addDirectory(new File(dir, "missing"));
    classPath.addDirectoryWildcard(dir);
    // The space in the name is percent-encoded in the URL yet comes back as a plain path.
    classPath.add(new File(dir, "a b.jar").toURI().toURL());
    classPath.add(ClassPathTest.class);
    // A class given by name adds the location it was loaded from, here the JUnit jar.
    classPath.add(Test.class.getName());

    String classes = new File(ClassUtil.getLocation(ClassPathTest.class).toURI()).getPath();
    String junit = new File(ClassUtil.getLocation(Test.class).toURI()).getPath();
    assertEquals(String.join(File.pathSeparator, dir.getPath(), dir.getPath() + File.separator + "*",
        dir.getPath() + File.separator + "a b.jar", classes, junit), classPath.toString());
  }

  @Test
  void rejectsUrlsThatAreNotFilesAndClassesWithoutLocation() {
    ClassPath classPath = new ClassPath();
    assertThrows(IllegalArgumentException.class, () -> classPath.add(new URL("http://localhost/a.jar")));
    // String has no code source, so ClassUtil.getLocation returns null and add refuses it.
    assertThrows(IllegalArgumentException.class, () -> classPath.add(String.class));
  }
}
